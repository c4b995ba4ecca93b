/*
 * Persists the launch-screen advert state (id, jump flag, begin time and end time) and the raw
 * banner response in the advert SharedPreferences store. Every getter and setter gets the store
 * through getSharedPreferences, which runs the version check first. When the store is null,
 * getters return 0, false or an empty string and setters write nothing. Setters use apply, so each
 * write is queued rather than committed before the method returns.
 */
package com.talletix.mifm.advert;

import android.content.SharedPreferences;

import com.talletix.mifm.lib.common_util.SharedPreferencesManager;

public class AdvertInfoUtil {
    /**
     * Key for the schema version stored alongside the advert values; it is compared with VERSION
     * to decide whether onUpdateSP runs.
     */
    private static final String VERSION_KEY = "advert.version";
    private static final String ADVERT_KEY_LAUNCH_ID = "launch.id";


    private static final String ADVERT_KEY_LAUNCH_JUMP = "launch.jump";
    private static final String ADVERT_KEY_LAUNCH_BEGIN = "launch.begin";
    private static final String ADVERT_KEY_LAUNCH_OVERTIME = "launch.overtime";
    /**
     * Holds the whole banner response JSON as received, not a parsed list; BannerList parses it
     * again when it loads.
     */
    private static final String ADVERT_BANNER_KEY = "banner";

    //当前版本
    private static final int VERSION = 1;

    /**
     * Fetches the store and, when the stored version is lower than VERSION, calls onUpdateSP with
     * the old and new numbers and then records VERSION, so the upgrade runs once. Callers must
     * handle a null result.
     */
    private static SharedPreferences getSharedPreferences() {
        SharedPreferences sp = SharedPreferencesManager.getAdvertSP();
        if (null != sp) {
            if (VERSION > getVersion(sp)) {
                // update
                onUpdateSP(sp, getVersion(sp), VERSION);
                //更新版本号
                setVersion(sp, VERSION);
            }
        }
        return sp;
    }


    private static void onUpdateSP(SharedPreferences sp, int oldVer, int newVer) {
    }

    /**
     * 设置版本
     */
    private static void setVersion(SharedPreferences sp, int ver) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VERSION_KEY, ver);
        editor.apply();
    }

    /**
     * 获取当前版本
     */
    private static int getVersion(SharedPreferences sp) {
        // A missing key is first written as the current VERSION, so a fresh store reads back
        // VERSION and getSharedPreferences finds no upgrade to run.
        if (!sp.contains(VERSION_KEY)) {
            setVersion(sp, VERSION);
        }
        return sp.getInt(VERSION_KEY, VERSION);
    }

    static String getBannerList() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString(ADVERT_BANNER_KEY, "");
        }
        return "";
    }

    static void setBannerList(String json) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(ADVERT_BANNER_KEY, json);
            editor.apply();
        }
    }

    /**
     * 获取启动页id
     */
    public static int getLaunchID() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getInt(ADVERT_KEY_LAUNCH_ID, 0);
        }
        return 0;
    }

    /**
     * 更新启动页id
     */
    static void setLaunchID(int id) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(ADVERT_KEY_LAUNCH_ID, id);
            editor.apply();
        }
    }

    public static boolean getLaunchJump() {
        SharedPreferences sp = getSharedPreferences();
        // Returns false both when the store is unavailable and when no launch advert has been
        // saved.
        return sp != null && sp.getBoolean(ADVERT_KEY_LAUNCH_JUMP, false);
    }

    static void setLaunchJump(boolean hasJump) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(ADVERT_KEY_LAUNCH_JUMP, hasJump);
            editor.apply();
        }
    }

    public static long getLaunchBeginTime() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getLong(ADVERT_KEY_LAUNCH_BEGIN, 0);
        }
        return 0;
    }

    static void setLaunchBeginTime(long beginTime) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(ADVERT_KEY_LAUNCH_BEGIN, beginTime);
            editor.apply();
        }
    }

    public static long getLaunchOverTime() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            // Holds the server's endTime unchanged; AdvertManager compares it with the clock only
            // after multiplying by 1000. It is 0 when unset.
            return sp.getLong(ADVERT_KEY_LAUNCH_OVERTIME, 0);
        }
        return 0;
    }

    static void setLaunchOverTime(long overTime) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(ADVERT_KEY_LAUNCH_OVERTIME, overTime);
            editor.apply();
        }
    }

}
