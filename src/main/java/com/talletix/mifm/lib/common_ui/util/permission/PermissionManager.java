/*
 * Entry point for runtime permission requests: with returns a new PermissionRoidmi builder bound
 * to the activity, ready for chaining.
 */
package com.talletix.mifm.lib.common_ui.util.permission;

import android.app.Activity;

/**
 * 运行时权限申请入口
 * <p>
 * PermissionManager.with(activity).permission(...).request(listener)
 */
public class PermissionManager {

    /**
     * Each call starts a new request builder for the activity.
     */
    public static PermissionRoidmi with(Activity activity) {
        return new PermissionRoidmi(activity);
    }
}
