/*
 * Receives the outcome of PermissionRoidmi.request: granted, denied, or always denied with a
 * SettingRequest.
 */
package com.talletix.mifm.lib.common_ui.util.permission;

import com.yanzhenjie.permission.runtime.setting.SettingRequest;

public interface onPermissionResultListener {

    void onGranted();

    void onDenied();

    void onAlwaysDenied(SettingRequest settingRequest);
}
