/*
 * Extends BaseActivity with a Bluetooth permission request that picks the permissions by Android
 * version. It hands them, with a reason text and a denial text, to the activity's
 * requestPermission, whose listener receives the result.
 */
package com.talletix.mifm.lib.base.bluetooth.util

import android.Manifest
import android.os.Build
import com.talletix.mifm.lib.base.BaseActivity
import com.talletix.mifm.lib.base.R
import com.talletix.mifm.lib.base.permission.onPermissionResultListener

fun BaseActivity.requestBLEPermission(onListener: onPermissionResultListener) {
    // From Android 12 (API 31), scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
    // older releases gate BLE scanning behind fine location instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val permissions =
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val reason = getString(R.string.ble_permission_tip_api12)
        requestPermission(
            onListener,
            reason,
            getString(R.string.permission_denied) + getString(R.string.ble_open_setting_api12),
            *permissions
        )
    } else {
        val reason = getString(R.string.ble_permission_tip)
        requestPermission(
            onListener,
            reason,
            getString(R.string.permission_denied) + getString(R.string.ble_open_setting),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
}
