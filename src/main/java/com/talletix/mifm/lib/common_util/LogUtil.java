/*
 * Wraps android.util.Log so that messages at every level are written only when debug logging is
 * enabled and the message is not empty. Otherwise each call does nothing, and every public method
 * shares the same gate in isDebug().
 */
package com.talletix.mifm.lib.common_util;

import android.util.Log;

public class LogUtil {

    /**
     * Public switch read on each log call; setting it to true enables output for any user.
     */
    public static boolean isDebug = false;


    private static boolean isDebug() {
        // The cached user ID is read on every call, so output also turns on when that ID equals
        // the fixed value here, even with the flag false.
        return isDebug || "10002".equals(UserInfoCache.getUserID());
    }

    public static void v(String tag, String msg) {
        // Messages that StringUtil.isEmpty reports as empty are dropped even when logging is
        // enabled; the tag is passed through unchecked.
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isDebug() && !StringUtil.isEmpty(msg)) {
            Log.e(tag, msg, tr);
        }
    }

}
