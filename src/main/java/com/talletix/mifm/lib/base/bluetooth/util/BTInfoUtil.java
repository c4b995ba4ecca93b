/*
 * Persists Bluetooth facts in a dedicated SharedPreferences file: which product id was chosen for
 * connecting, and per-device-type flags recording that a device has connected before. Every public
 * method goes through getSharedPreferences and falls back to a default (false or
 * Constant.DEVICE_NO) when that file is unavailable. Writes use apply, so later reads in the
 * process see them at once while the disk write happens asynchronously.
 */
package com.talletix.mifm.lib.base.bluetooth.util;

import android.content.SharedPreferences;

import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_util.SharedPreferencesManager;

/**
 * 藍芽緩存信息
 *
 */
@SuppressWarnings("ALL")
public class BTInfoUtil {
    private static final int VERSION = 1;
    private static final String VERSION_KEY = "bt.version";

    /**
     * 信息緩存的隱藏文件
     */
    private static SharedPreferences getSharedPreferences() {
        // May return null; every caller below checks for that before reading or writing.
        SharedPreferences sp = SharedPreferencesManager.getBTSP();
        if (sp != null && VERSION > getVersion(sp)) {
            onUpdateSP(sp, getVersion(sp));
            setVersion(sp);
        }
        return sp;
    }


    /**
     * 藍芽緩存版本更新
     */
    private static void onUpdateSP(SharedPreferences sharedPreferences, int version) {

    }

    private static void setVersion(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VERSION_KEY, VERSION);
        editor.apply();
    }

    private static int getVersion(SharedPreferences sp) {
        boolean isExist = sp.contains(VERSION_KEY);
        if (isExist) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(VERSION_KEY, VERSION);
            editor.apply();
        }
        return sp.getInt(VERSION_KEY, VERSION);
    }

    private static final String KEY_IS_CONNECTED = ".is.connected";

    /**
     * 該方法記錄會記錄藍芽是否連接過，判斷依據是KEY_IS_CONNECTED後面的值
     */
    public static void setIsConnect(@Constant.DeviceType int deviceType) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key is the device type followed by the suffix; for example, DEVICE_BC (289)
            // gives "289.is.connected".
            editor.putBoolean((deviceType + KEY_IS_CONNECTED), true);
            editor.apply();
        }
    }

    public static boolean isConnect(@Constant.DeviceType int deviceType) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // For DEVICE_BC only: if the flag is unset and getIsFirst returns false, the flag is
            // written here first, so the call then returns true. With getIsFirst true, the flag
            // stays false until setIsConnect runs.
            if (deviceType == Constant.DEVICE_BC && !sharedPreferences.getBoolean((deviceType + KEY_IS_CONNECTED), false) && !getIsFirst()) {
                setIsConnect(deviceType);
            }
            return sharedPreferences.getBoolean((deviceType + KEY_IS_CONNECTED), false);
        }
        return false;
    }

    private static final String KEY_CONNECT_DEVICE = "connect.device";

    /**
     * 记录需要连接的设备（产品ID）
     */
    public static void setConnectDevice(int productId) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(KEY_CONNECT_DEVICE, productId);
            editor.apply();
        }
    }

    /**
     * 需要连接的设备（产品ID），未记录时为 Constant.DEVICE_NO
     */
    public static int getConnectDevice() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(KEY_CONNECT_DEVICE, Constant.DEVICE_NO);
        }
        return Constant.DEVICE_NO;
    }

    /**
     * 是否还没有记录过需要连接的设备（未绑定设备）
     */
    public static boolean isFirstConnect() {
        // True whenever no product id is stored or the preferences file is unavailable.
        return getConnectDevice() == Constant.DEVICE_NO;
    }

    private static boolean getIsFirst() {
        // Reads the general preferences from SharedPreferencesManager, not the Bluetooth file. An
        // absent key gives true, but null preferences give false.
        SharedPreferences sharedPreferences = SharedPreferencesManager.getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean("roidmi.mifm.is.first.key", true);
        }
        return false;
    }
}
