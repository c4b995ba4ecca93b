/*
 * Factory methods that return view animations already set with duration and start delay, which
 * callers then start on a view themselves. All Y translations go through one private builder that
 * uses self-relative units. The alpha, bobbing and colour helpers are built separately. The creat*
 * methods only forward to their create* counterparts, so the behaviour lives in one place.
 */
package com.talletix.mifm.lib.common_ui.util;

import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.core.content.ContextCompat;

/**
 * 常用动画
 * <p>
 * Durations and offsets are in milliseconds. Y values of the translate animations are fractions
 * of the view's own height, so -1 is one view height above its place.
 */
public class AnimationUtils {

    /**
     * 从 fromY 移入到原位置
     */
    public static TranslateAnimation createTranslateInY(float fromY, long duration, long startOffset) {
        // For example, fromY -1 starts the view one height above its place and slides it down to
        // rest.
        return createTranslateY(fromY, 0, duration, startOffset);
    }

    /**
     * 从原位置移出到 toY
     */
    public static TranslateAnimation createTranslateOutY(float toY, long duration, long startOffset) {
        // For example, toY 1 slides the view down by its own height. No fill-after is set, so by
        // default the view snaps back when the animation ends.
        return createTranslateY(0, toY, duration, startOffset);
    }

    /**
     * Same as createTranslateInY.
     */
    public static TranslateAnimation creatTranslateInY(float fromY, long duration, long startOffset) {
        return createTranslateInY(fromY, duration, startOffset);
    }

    /**
     * Same as createTranslateOutY.
     */
    public static TranslateAnimation creatTranslateOutY(float toY, long duration, long startOffset) {
        return createTranslateOutY(toY, duration, startOffset);
    }

    private static TranslateAnimation createTranslateY(float fromY, float toY, long duration, long startOffset) {
        // X is 0 at both ends, so only vertical movement happens; RELATIVE_TO_SELF multiplies the
        // Y values by the view's height.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        return animation;
    }

    /**
     * 透明度动画, from and to between 0 (transparent) and 1 (opaque).
     */
    public static AlphaAnimation createAlpha(float from, float to, long duration, long startOffset) {
        // Returned unstarted and without fill-after, so the view's opacity comes back after the
        // run unless the caller changes that.
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        return animation;
    }

    /**
     * Same as createAlpha.
     */
    public static AlphaAnimation creatAlpha(float from, float to, long duration, long startOffset) {
        return createAlpha(from, to, duration, startOffset);
    }

    /**
     * 上下浮动(提示可滑动)
     * <p>
     * Moves the view by distance pixels (negative is up) and back, over and over, each way taking
     * duration.
     */
    public static TranslateAnimation upAndDown(long duration, float distance) {
        // This constructor takes absolute pixel deltas, unlike the self-relative translations
        // above. For example, distance -20 moves the view 20px up and then back.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, distance);
        animation.setDuration(duration);
        // REVERSE with an infinite count plays forward, then backward, endlessly, so the caller
        // has to cancel it.
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * 颜色渐变动画
     * <p>
     * Animates the int colour property propertyName (e.g. "backgroundColor") of target to
     * toColor. The start is the view's current background colour when the background is a plain
     * colour; otherwise the animator reads the start from the property's getter.
     */
    public static ObjectAnimator ofArgb(View target, String propertyName, long duration, int toColor) {
        ObjectAnimator animator;
        Drawable background = target.getBackground();
        // Only a ColorDrawable exposes a readable colour. Other backgrounds fall back to the
        // one-value form, where the animator reads its start from the property getter when it
        // starts.
        if (background instanceof ColorDrawable) {
            animator = ObjectAnimator.ofArgb(target, propertyName,
                    ((ColorDrawable) background).getColor(), toColor);
        } else {
            animator = ObjectAnimator.ofArgb(target, propertyName, toColor);
        }
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Same as ofArgb, with the colour given as a colour resource.
     */
    public static ObjectAnimator ofArgbRes(View target, String propertyName, long duration, int toColorRes) {
        return ofArgb(target, propertyName, duration, ContextCompat.getColor(target.getContext(), toColorRes));
    }
}
