/*
 * Wraps the NotificationChannel and ShortcutInfo.Builder constructors in static methods marked
 * with their minimum API levels, so that callers such as MainService reach them only from
 * version-checked code.
 */
package com.talletix.mifm.main;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * 隔离高版本 API 引用（NotificationChannel、ShortcutInfo.Builder）。
 */
public final class ApiHelper {

    /**
     * Callers must first check that SDK_INT is at least O, as MainService.onStartCommand does.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public static ShortcutInfo.Builder newShortcutBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }

    public static void placeholder() {
    }
}
