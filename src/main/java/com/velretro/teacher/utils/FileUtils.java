/*
 * File helpers: a new uniquely named image file for the camera to write into, and reading a whole
 * file into memory.
 */
package com.velretro.teacher.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /** A new, uniquely named JPEG file in Pictures/banxue on external storage (file_paths.xml's root) for the camera's output; null on failure. */
    public static File createImageFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/banxue");
        // A fixed locale keeps the timestamp in ASCII digits whatever the device language is;
        // createTempFile adds a random part, so two files made in the same second still differ.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        try {
            // The folder is created only when it is missing, and a failed create returns null.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The file's bytes; empty when it can't be read. */
    public static byte[] fileToBytes(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // Copies 8 KB at a time until read returns -1 at the end of the file.
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file counts as an IOException too, so callers can't tell a failure from an
            // empty file.
            return new byte[0];
        } finally {
            // The stream is closed on success and on failure; a failed close is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
