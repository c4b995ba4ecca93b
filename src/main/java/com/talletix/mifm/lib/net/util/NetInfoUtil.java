/*
 * Stores the network area id, login state and login token in the SharedPreferences supplied by
 * SharedPreferencesManager. Every getter and setter goes through getSharedPreferences, which
 * stamps the store with a schema version under VERSION_KEY. When the stored version is lower than
 * VERSION, it runs onUpdateSP before restamping. If no preferences object is available, setters do
 * nothing and getters return defaults: 0 for area and login state, null for the token.
 */
package com.talletix.mifm.lib.net.util;

import android.content.SharedPreferences;

import com.talletix.mifm.lib.common_util.SharedPreferencesManager;

public class NetInfoUtil {

    private static final String VERSION_KEY = "net.version";

    private static final String KEY_USER_AREA ="area";

    private static final String KEY_LOGIN_STATE = "U2FsdGVkX1.ver";

    private static final String KEY_TOKEN = "roidmi.mifm.token.key";


    private static SharedPreferences getSharedPreferences() {
        SharedPreferences sp = SharedPreferencesManager.getSharedPreferences();
        if (sp == null) {
            return null;
        }
        // A store without a version key is stamped with VERSION inside getVersion, so a fresh
        // store reads as current and skips the upgrade. A store stamped 0 would run onUpdateSP(sp,
        // 0) and then be stamped 1.
        int oldVersion = getVersion(sp);
        int newVersion = VERSION;
        if (newVersion > oldVersion) {
            onUpdateSP(sp, oldVersion);
            setVersion(sp);
        }
        return sp;
    }

    private static void onUpdateSP(SharedPreferences sp, int oldVersion) {
    }

    private static final int VERSION = 1;

    private static void setVersion(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VERSION_KEY, VERSION);
        editor.apply();
    }

    private static int getVersion(SharedPreferences sp) {
        if (!sp.contains(VERSION_KEY)) {
            setVersion(sp);
        }
        // apply updates the in-memory values immediately, so a version written just above is read
        // back here; the default is also VERSION.
        return sp.getInt(VERSION_KEY, VERSION);
    }


    static void setArea(int area) {
        SharedPreferences sp =getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_USER_AREA, area);
            editor.apply();
        }
    }

    static int getArea() {
        SharedPreferences sp =getSharedPreferences();
        if (sp == null) {
            return 0;
        }
        // 0 is the not-selected value that AreaUtils.isEmpty checks for.
        return sp.getInt(KEY_USER_AREA, 0);
    }


    /**
     * 0未登录 1登录成功
     */
    public static void setLoginState(int state) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_LOGIN_STATE, state);
            editor.apply();
        }
    }

    /**
     * 0未登录 1登录成功
     */
    public static int getLoginState() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getInt(KEY_LOGIN_STATE, 0);
        }
        return 0;
    }

    /**
     * 保存登录凭证
     */
    public static void setToken(String uuid) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_TOKEN, uuid);
            editor.apply();
        }
    }

    /**
     * 返回登录凭证
     */
    public static String getToken() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString(KEY_TOKEN, null);
        }
        return null;
    }


}
