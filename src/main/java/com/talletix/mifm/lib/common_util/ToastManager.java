/*
 * Shows short or long Android toasts through one shared instance, and cancels the toast it showed
 * last before each new one so that messages replace each other instead of queueing. Overloads
 * without a Context fall back to the application from ApplicationInstance, and the resource-id
 * overloads resolve the text through it first.
 */
package com.talletix.mifm.lib.common_util;

import android.content.Context;
import android.widget.Toast;

/**
 *
 * 信息提示
 *
 */
public class ToastManager {

    private static ToastManager instance;

    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /**
     * Holds the last toast that show made, kept only so the next show or cancel can dismiss it.
     */
    private Toast mToast = null;

    public void cancel() {
        if (null != mToast) {
            mToast.cancel();
        }
    }

    public void show(Context context, String message, int duration) {
        cancel();
        mToast = Toast.makeText(context, message, duration);
        mToast.show();
    }

    /**
     * 显示信息提示
     *
     * @param message<br>
     *            信息提示内容
     * @param duration<br>
     *            显示时长
     */
    public void show(String message, int duration) {
        show(ApplicationInstance.getInstance().getApplication(), message, duration);
    }

    public void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public void show(int resId) {
        show(ApplicationInstance.getInstance().getString(resId));
    }

    public void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public void showLong(int resId) {
        showLong(ApplicationInstance.getInstance().getString(resId));
    }

    /**
     * Appends the code in parentheses and shows the result for the long duration, e.g. a string
     * "Load failed" with code 500 shows "Load failed(500)".
     */
    public void showMsgWithCode(int resId, int code) {
        showLong(ApplicationInstance.getInstance().getString(resId) + "(" + code + ")");
    }

}
