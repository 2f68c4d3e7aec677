/*
 * Static builders that return a fresh Animation on each call, with all pivots and offsets measured
 * in the view's own size. Enter styles zoom, bounce, rotate or spin about the center; exits and
 * named slides are picked by number or name; every duration is set through timed().
 */
package com.tnkfactory.ad.pub;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The enter, exit and toggle animations of ad views.
 */
final class AnimationFactory {
    private static final int SELF = Animation.RELATIVE_TO_SELF;

    static Animation zoomIn() {
        return timed(new ScaleAnimation(0, 1, 0, 1, SELF, 0.5f, SELF, 0.5f), 300);
    }

    static Animation bungee() {
        // Starts at 30% size so that the bounce interpolator settles it at full size over 600 ms.
        Animation anim = new ScaleAnimation(0.3f, 1, 0.3f, 1, SELF, 0.5f, SELF, 0.5f);
        anim.setInterpolator(new BounceInterpolator());
        return timed(anim, 600);
    }

    static Animation rotateIn() {
        // The set shares one interpolator between the quarter turn and the fade-in.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new RotateAnimation(-90, 0, SELF, 0.5f, SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0, 1));
        return timed(set, 400);
    }

    static Animation spinIn() {
        return timed(new RotateAnimation(0, 360, SELF, 0.5f, SELF, 0.5f), 400);
    }

    /**
     * The exit of each enter style: a fade, or a zoom out for the styles that zoom or spin in.
     */
    static Animation exitAnimation(int style) {
        // Styles 3 to 9 inclusive shrink to a fifth while fading over 300 ms, so style 5 zooms
        // out; every other value, 0 to 2 and negatives included, only fades, in 200 ms.
        if (style >= 3 && style <= 9) {
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new ScaleAnimation(1, 0.2f, 1, 0.2f, SELF, 0.5f, SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(1, 0));
            return timed(set, 300);
        }
        return timed(new AlphaAnimation(1, 0), 200);
    }

    /**
     * A slide in from the named side (top, right, bottom or left), or a fade for "fade"; null for
     * any other name.
     */
    static Animation fromName(String name) {
        if (name == null) {
            return null;
        }
        // The name is trimmed but case-sensitive: " left " slides in from the left, while "Left"
        // gives null.
        switch (name.trim()) {
            case "top": return slide(0, 0, -1, 0);
            case "right": return slide(1, 0, 0, 0);
            case "bottom": return slide(0, 0, 1, 0);
            case "left": return slide(-1, 0, 0, 0);
            case "fade": return timed(new AlphaAnimation(0, 1), 300);
            default: return null;
        }
    }

    static Animation slideOutTop() {
        return slide(0, 0, 0, -1);
    }

    static Animation slideOutRight() {
        return slide(0, 1, 0, 0);
    }

    static Animation slideOutBottom() {
        return slide(0, 0, 0, 1);
    }

    static Animation slideOutLeft() {
        return slide(0, -1, 0, 0);
    }

    /**
     * Offsets are fractions of the view's size, so slide(0, 0, -1, 0) starts one full height above
     * and ends in place.
     */
    private static Animation slide(float fromX, float toX, float fromY, float toY) {
        return timed(new TranslateAnimation(SELF, fromX, SELF, toX, SELF, fromY, SELF, toY), 300);
    }

    private static Animation timed(Animation anim, long millis) {
        anim.setDuration(millis);
        return anim;
    }
}
