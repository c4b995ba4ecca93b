/*
 * Sends global broadcasts through the Application held by ApplicationInstance; before init has
 * been called there is no context and every send is silently skipped.
 */
package com.talletix.mifm.lib.common_util;

import android.content.Context;
import android.content.Intent;

/**
 * 广播发送
 */

public class BroadcastUtil {

    /**
     * 发送广播
     *
     * @param action 广播名称
     */
    public static void send(String action) {
        Context context = ApplicationInstance.getInstance().getApplication();
        if (context != null) {
            // The Intent carries only the action, with no extras or target component.
            context.sendBroadcast(new Intent(action));
        }
    }

    /**
     * 发送广播
     *
     * @param intent 广播
     */
    public static void send(Intent intent) {
        Context context = ApplicationInstance.getInstance().getApplication();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
