/*
 * Factory methods for slide animations; each one fixes the direction and the edge, and the shared
 * helper sets the units and duration.
 */
package com.velretro.teacher.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The control bars slide out of view past their own edge of the screen, and back in.
 */
public class SlideAnimationUtils {

    /**
     * Duration of each slide in milliseconds.
     */
    private static final long DURATION = 300;

    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        // RELATIVE_TO_SELF makes 1 equal to the view's own width or height, so -1 on Y places the
        // view exactly one height above its spot. fillAfter is not set, so the view snaps back
        // when the animation ends, and after an out animation the caller must also hide it.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation makeTopInAnimation() {
        return slide(0, 0, -1, 0);
    }

    public static Animation makeTopOutAnimation() {
        return slide(0, 0, 0, -1);
    }

    public static Animation makeLeftInAnimation() {
        return slide(-1, 0, 0, 0);
    }

    public static Animation makeLeftOutAnimation() {
        return slide(0, -1, 0, 0);
    }

    public static Animation makeBottomInAnimation() {
        return slide(0, 0, 1, 0);
    }

    public static Animation makeBottomOutAnimation() {
        return slide(0, 0, 0, 1);
    }

    public static Animation makeRightInAnimation() {
        return slide(1, 0, 0, 0);
    }

    public static Animation makeRightOutAnimation() {
        return slide(0, 1, 0, 0);
    }
}
