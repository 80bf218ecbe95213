package com.velretro.teacher.graffiti;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the photo editor is opened with: the image's path, whether it came from the album, and the
 * tilt in degrees it was taken at.
 */
public class GraffitiParams implements Parcelable {

    public String mImagePath;
    public boolean mIsFromAlbum;
    public double mDegrees;

    public GraffitiParams() {
    }

    protected GraffitiParams(Parcel in) {
        mImagePath = in.readString();
        mIsFromAlbum = in.readByte() != 0;
        mDegrees = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
        dest.writeByte((byte) (mIsFromAlbum ? 1 : 0));
        dest.writeDouble(mDegrees);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GraffitiParams> CREATOR = new Creator<GraffitiParams>() {
        @Override
        public GraffitiParams createFromParcel(Parcel in) {
            return new GraffitiParams(in);
        }

        @Override
        public GraffitiParams[] newArray(int size) {
            return new GraffitiParams[size];
        }
    };
}
