/*
 * Only EaseInOutQuad; MPAndroidChart's EasingOption lists many more curves.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can follow.
 */
public class Easing {

    /**
     * The easing curves, each one usable as the interpolator of an animation.
     */
    public enum EasingOption implements TimeInterpolator {
        /** Speeds up quadratically over the first half and slows down over the second. */
        EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 2f * t * t;
            }
            float rest = 1f - t;
            return 1f - 2f * rest * rest;
        }
    }
}
