/*
 * Stores flags for the car purifier in the SharedPreferences supplied by SharedPreferencesManager:
 * first connection, turbo state, guide state, a per-device filter tip marker and a HIX
 * confirmation flag. Every accessor goes through getSharedPreferences, which checks the stored
 * version before handing out the store. When no store is available, getters return false or an
 * empty string and setters write nothing. Writes use apply, so they reach memory at once and disk
 * later.
 */
package com.talletix.mifm.app.carpurifier_pro.util;

import android.content.SharedPreferences;

import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.common_util.SharedPreferencesManager;
import com.talletix.mifm.lib.common_util.TimeUtil;

public class CpProInfoUtil {
    private static final int VERSION = 1; //版本号，各信息字符串有调整需修改版本号

    private static final String VERSION_KEY = "cp_pro.version";
    private static final String KEY_FIRST_CONNECT = "first.connect";
    private static final String KEY_TURBO_STATUS = "turbo.status";
    private static final String KEY_GUID_STATUS = "guid.status";
    private static final String FILTER_TIP_TIME = "roidmi.carpurfierpro.filtertipttime.key";
    private static final String KEY_HIX = "hix_sure";

    /**
     * Returns null when SharedPreferencesManager has no store; otherwise, if VERSION is greater
     * than what getVersion reports, passes old and new numbers to onUpdateSP before saving
     * VERSION, so the upgrade step runs before the new number is recorded.
     */
    private static SharedPreferences getSharedPreferences() {
        SharedPreferences sp = SharedPreferencesManager.getCpProSP();
        if (sp != null) {
            if (VERSION > getVersion(sp)) {
                onUpdateSP(sp, getVersion(sp), VERSION);
                setVersion(sp, VERSION);
            }
        }
        return sp;
    }

    private static void onUpdateSP(SharedPreferences sp, int lastVersion, int newVersion) {

    }

    private static void setVersion(SharedPreferences sp, int version) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(VERSION_KEY, version);
        edit.apply();
    }

    private static int getVersion(SharedPreferences sp) {
        if (sp.contains(VERSION_KEY)) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt(VERSION_KEY, 1);
            edit.apply();
        }
        return sp.getInt(VERSION_KEY, 1);
    }


    /**
     * 保存|第一次连接
     */
    public static boolean isFirstConnect() {
        SharedPreferences sp = getSharedPreferences();
        return sp != null && sp.getBoolean(KEY_FIRST_CONNECT, false);
    }

    /**
     * Only ever stores true and no shown method clears the flag, so isFirstConnect stays true once
     * this has run.
     */
    public static void setFirstConnect() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(KEY_FIRST_CONNECT, true);
            edit.apply();
        }
    }

    /**
     * 保存|涡轮状态
     */
    public static boolean getTurboStatus() {
        SharedPreferences sp = getSharedPreferences();
        return sp != null && sp.getBoolean(KEY_TURBO_STATUS, false);
    }

    public static void setTurboStatus(boolean turboStatus) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(KEY_TURBO_STATUS, turboStatus);
            edit.apply();
        }

    }

    /**
     * 保存|引导页的状态
     */
    public static boolean getGuidStatus() {
        SharedPreferences sp = getSharedPreferences();
        return sp != null && sp.getBoolean(KEY_GUID_STATUS, false);
    }

    public static void setGuidStatus(boolean status) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(KEY_GUID_STATUS, status);
            edit.apply();
        }
    }

    /**
     * 记录当天第一次蓝牙连接日期
     */
    public static void setFilterTipTime() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(FILTER_TIP_TIME + PluginBluetoothManager.instance.getMac() + TimeUtil.getNowTimeshort
                    (), TimeUtil.getNowTimeshort());
            edit.apply();
        }
    }

    /**
     * Builds the key the same way as setFilterTipTime, so it returns the stored time string only
     * after a write with the same MAC and the same getNowTimeshort value, and an empty string
     * otherwise.
     */
    public static String getFilterTipTime() {
        SharedPreferences sp = getSharedPreferences();
        String time = "";
        if (sp != null) {
            time = sp.getString(FILTER_TIP_TIME + PluginBluetoothManager.instance.getMac() + TimeUtil
                    .getNowTimeshort(), "");
        }
        return time;
    }
    /**
     * 确认是HIX的设备,处理版本判断
     */
    public static boolean isHixSure() {
        SharedPreferences sp = getSharedPreferences();
        return sp != null && sp.getBoolean(KEY_HIX, false);
    }

    /**
     * isHix must not be null, because it is unboxed for putBoolean.
     */
    public static void setHix(Boolean isHix) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(KEY_HIX, isHix);
            edit.apply();
        }
    }

}
