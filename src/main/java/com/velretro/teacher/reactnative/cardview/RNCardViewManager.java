package com.velretro.teacher.reactnative.cardview;

import android.support.v7.widget.CardView;

import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Gives JavaScript the support library's CardView as "RNCardView". Sizes come in dp, as React
 * Native sizes are, and are set in pixels.
 */
public class RNCardViewManager extends ViewGroupManager<CardView> {

    @Override
    public String getName() {
        return "RNCardView";
    }

    @Override
    protected CardView createViewInstance(ThemedReactContext reactContext) {
        return new CardView(reactContext);
    }

    @ReactProp(name = "cornerRadius")
    public void setCornerRadius(CardView view, float cornerRadius) {
        view.setRadius(PixelUtil.toPixelFromDIP(cornerRadius));
    }

    @ReactProp(name = "cardElevation")
    public void setCardElevation(CardView view, float elevation) {
        view.setCardElevation(PixelUtil.toPixelFromDIP(elevation));
    }
}
