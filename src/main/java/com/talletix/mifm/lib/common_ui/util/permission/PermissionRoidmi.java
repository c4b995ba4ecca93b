/*
 * Wraps AndPermission runtime permission requests in a fluent builder. A constructor binds an
 * Option to an Activity or Fragment, permission() stores a PermissionRequest, and request()
 * attaches the callbacks and starts it. Denials are split into permissions the library reports as
 * always denied, which come with a settings request, and ordinary denials. permission() must be
 * called before request(), or permissionRequest is still null there.
 */
package com.talletix.mifm.lib.common_ui.util.permission;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.option.Option;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

public class PermissionRoidmi {

    private final Option option;

    private final Activity mContext;

    private PermissionRequest permissionRequest;

    PermissionRoidmi(Activity context) {
        this.mContext = context;
        this.option = AndPermission.with(context);
    }

    PermissionRoidmi(Fragment fragment) {
        // getActivity() returns null when the fragment is not yet attached, so mContext would then
        // be null when a denial is checked.
        this.mContext = fragment.getActivity();
        this.option = AndPermission.with(fragment);
    }

    public PermissionRoidmi permission(String... permissions) {
        // Each call replaces the previous request, so only the permissions from the last call are
        // requested.
        permissionRequest = option.runtime().permission(permissions);
        return this;
    }

    public PermissionRoidmi permission(String[]... permissions) {
        permissionRequest = option.runtime().permission(permissions);
        return this;
    }

    public void request(onPermissionResultListener listener) {
        permissionRequest.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // A null listener still lets the request run; its outcome is then ignored.
                if (listener != null) {
                    listener.onGranted();
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // When the denied permissions are reported as always denied, the listener gets
                // onAlwaysDenied with a SettingRequest built from the same Option instead of
                // onDenied.
                if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                    if (listener != null) {
                        listener.onAlwaysDenied(option.runtime().setting());
                    }
                } else {
                    if (listener != null) {
                        listener.onDenied();
                    }
                }
            }
        }).start();
    }
}
