/*
 * Triggers device vibration through the Vibrator from ApplicationInstance, and does nothing when
 * none is available.
 */
package com.talletix.mifm.lib.common_util;

import android.os.Vibrator;

public class VibratorUtil {

    /**
     * 震动
     *
     * @param milliseconds 震动时长
     */
    public static void vibrate(long milliseconds) {
        Vibrator mVibrator = ApplicationInstance.getInstance().getVibrator();
        if (mVibrator != null) {
            mVibrator.vibrate(milliseconds);
        }
    }


    /**
     * 震动
     *
     * @param pattern           震动模式
     * @param isRepeat          是否重复
     */
    public static void vibrate(long[] pattern, boolean isRepeat) {
        Vibrator mVibrator = ApplicationInstance.getInstance().getVibrator();
        if (mVibrator != null) {
            // Repeat index 1 restarts from the pattern's second entry, skipping the initial delay
            // at index 0, and keeps looping until cancelled; -1 plays the pattern once.
            mVibrator.vibrate(pattern, isRepeat ? 1 : -1);
        }
    }
}
