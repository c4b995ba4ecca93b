/*
 * Callback for a permission request, giving denied permission names on denial.
 */
package com.talletix.mifm.lib.base.permission;

import java.util.List;

public interface onPermissionResultListener {
    void onGranted();

    void onDenied(List<String> deniedPermission);
}
