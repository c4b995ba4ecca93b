/*
 * Persists a set of user settings in the SharedPreferences supplied by SharedPreferencesManager.
 * Every accessor goes through getSharedPreferences, which also runs a one-time migration when the
 * stored schema number is below VERSION and then records the new number. Setters write with
 * apply(), so values are visible in memory at once and saved to disk in the background. When no
 * SharedPreferences is available, setters do nothing and getters return their defaults.
 */
package com.talletix.mifm.lib.common_util;

import android.content.SharedPreferences;

/**
 * 存储信息
 */

public class LibInfoUtil {

    /**
     * VERSION_KEY stores the schema number compared with VERSION; raising VERSION makes onUpdateSP
     * run once per store, receiving the old number.
     */
    private static final String VERSION_KEY = "base.version";
    private static final int VERSION = 1;

    /**
     * These strings are the stored names; changing one leaves values saved under the old name
     * unread.
     */
    private static final String LOCATION_PERMISSION = "roidmi.location.permission.key";
    private static final String CURRENT_CITY = "roidmi.mifm.city.key";
    private static final String CLICK_IN_KEY = "roidmi.mifm.click.in.key";
    private static final String MAIN_SHOW_KEY = "roidmi.mifm.main.show.key";
    private static final String KEY_CURRENT_LAUNCH_MODE = "roidmi.mifm.player.launch.key";
    private static final String CURRENT_COUNTRY = "roidmi.mifm.country.key";
    private static final String CURRENT_PROVINCE = "roidmi.mifm.province.key";
    private static final String VOICE_RESTRICTION_MODE_KEY = "roidmi.mifm.voice.restriction.mode.key";
    private static final String LANGUAGE_KEY = "roidmi.mifm.language.key";


    private static SharedPreferences getSharedPreferences() {
        SharedPreferences sharedPreferences = SharedPreferencesManager.getSharedPreferences();
        // A stored 0 with VERSION 1 calls onUpdateSP with 0 and then stores 1, so later calls skip
        // the migration.
        if (sharedPreferences != null && VERSION > getVersion(sharedPreferences)) {
            onUpdateSP(sharedPreferences, getVersion(sharedPreferences));
            setVersion(sharedPreferences);
        }
        return sharedPreferences;
    }

    /**
     * 更新SharedPreferences
     *
     * @param sharedPreferences SharedPreferences
     * @param version           版本
     */
    private static void onUpdateSP(SharedPreferences sharedPreferences, int version) {
    }

    private static void setVersion(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() updates memory immediately, so getVersion reads the new value right after this
        // call.
        editor.putInt(VERSION_KEY, VERSION);
        editor.apply();
    }

    private static int getVersion(SharedPreferences sharedPreferences) {
        // A store without the key is stamped with the current VERSION first, so a fresh store
        // never triggers migration.
        if (!sharedPreferences.contains(VERSION_KEY)) {
            setVersion(sharedPreferences);
        }
        return sharedPreferences.getInt(VERSION_KEY, VERSION);
    }


    public static boolean getLocationPermission() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // Defaults to false when never set.
            return sharedPreferences.getBoolean(LOCATION_PERMISSION, false);
        }
        return false;
    }

    public static void setLocationPermission(boolean permission) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (getSharedPreferences() != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(LOCATION_PERMISSION, permission);
            editor.apply();
        }
    }


    public static void setCity(String city) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CURRENT_CITY, city);
            editor.apply();
        }
    }

    public static String getCity() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // Gives an empty string when no city is stored or preferences are unavailable.
            return sharedPreferences.getString(CURRENT_CITY, "");
        }
        return "";
    }

    public static void setIsClickIn(boolean b) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Each setter opens its own editor and applies a single key.
            editor.putBoolean(CLICK_IN_KEY, b);
            editor.apply();
        }
    }

    public static boolean isClickIn() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(CLICK_IN_KEY, false);
        } else {
            return false;
        }
    }

    public static void setMainShow(boolean b) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(MAIN_SHOW_KEY, b);
            editor.apply();
        }
    }

    public static boolean getMainShow() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(MAIN_SHOW_KEY, false);
        } else {
            return false;
        }
    }

    //true是喜欢模式，默认为false
    public static void setCurrentLaunchMode(boolean isLike) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(KEY_CURRENT_LAUNCH_MODE, isLike);
            editor.apply();
        }
    }

    //true是喜欢模式，默认为false
    public static boolean getCurrentLaunchMode() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(KEY_CURRENT_LAUNCH_MODE, false);
        } else {
            return false;
        }
    }

    public static void setCountry(String country) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CURRENT_COUNTRY, country);
            editor.apply();
        }
    }

    public static String getCountry() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // Gives an empty string when no country is stored or preferences are unavailable.
            return sharedPreferences.getString(CURRENT_COUNTRY, "");
        }
        return "";
    }

    public static void setProvince(String province) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CURRENT_PROVINCE, province);
            editor.apply();
        }
    }

    //限行语音提醒，默认开启
    public static void setCurrentVoiceRestrictionMode(boolean mode) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(VOICE_RESTRICTION_MODE_KEY, mode);
            editor.apply();
        }
    }

    //限行语音提醒，默认开启
    public static boolean getCurrentVoiceRestrictionMode() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            // A missing value and missing preferences both read as true, unlike the other boolean
            // settings here, which default to false.
            return sharedPreferences.getBoolean(VOICE_RESTRICTION_MODE_KEY, true);
        } else {
            return true;
        }
    }

    /**
     * 语言，如"zh_CN"、"en"；"default"为跟随系统
     */
    public static void setLanguage(String language) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Any string is stored as given, with no check against known language codes.
            editor.putString(LANGUAGE_KEY, language);
            editor.apply();
        }
    }

    /**
     * Returns "default" (follow the system) when nothing has been stored.
     */
    public static String getLanguage() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return sharedPreferences.getString(LANGUAGE_KEY, "default");
        }
        return "default";
    }

}
