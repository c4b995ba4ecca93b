package com.talletix.mifm.util;

import android.content.SharedPreferences;

import com.talletix.mifm.lib.common_util.SharedPreferencesManager;

/**
 * Wrapper around the shared preferences store. Every accessor goes through getSharedPreferences()
 * so the stored schema version is checked before any read or write.
 */
public class InfoUtil {
    private static final String VOICE_MODE_KEY = "roidmi.mifm.voice.mode.key";
    private static final String CLICK_UPDATE_NOTIFY_KEY = "roidmi.mifm.update.notify.click.key";
    private static final String FORCE_UPDATE_KEY = "roidmi.mifm.force.update.key";
    private static final String IGNORE_UPDATE_KEY = "roidmi.mifm.ignore.update.key";
    private static final String PUSH_LAST_KEY = "roidmi.mifm.push.last.key";
    private static final String KEY_PRIVACY_VERSION = "version.privacy";
    private static final String KEY_GUIDE_LOGIN = "guide.login";

    /**
     * getPrivacyVersion() returns 1 when nothing is stored, so a user who never saved a version
     * reads lower than this value.
     */
    public static final int PRIVACY_VERSION = 2;

    private static final String VERSION_KEY = "roidmi.mifm.sharedpreferences.version";
    /**
     * Only a stored version below this triggers onUpdateSP. A fresh store is seeded with this
     * value, so new installs never run the upgrade.
     */
    private static final int VERSION = 5;  //更新SharedPreferences时修改

    private static SharedPreferences getSharedPreferences(){
        SharedPreferences sharedPreferences = SharedPreferencesManager.getSharedPreferences();
        if(sharedPreferences != null){
            // getVersion() is called twice. The first call may seed the key, and apply() updates
            // the in-memory map at once, so both calls return the same number.
            if(VERSION > getVersion(sharedPreferences)){
                onUpdateSP(sharedPreferences,getVersion(sharedPreferences));
                setVersion(sharedPreferences);
            }
        }
        return sharedPreferences;
    }

    /**
     * Receives the stored version before setVersion() overwrites it with VERSION.
     */
    private static void onUpdateSP(SharedPreferences sharedPreferences, int oldVersion){
    }

    private static void setVersion(SharedPreferences sharedPreferences){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION_KEY,VERSION);
        editor.apply();
    }

    //默认版本为VERSION
    private static int getVersion(SharedPreferences sharedPreferences){
        // A missing key counts as the current version, so a first run is treated as already up to
        // date.
        if( !sharedPreferences.contains(VERSION_KEY) ){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(VERSION_KEY,VERSION);
            editor.apply();
        }

        return sharedPreferences.getInt(VERSION_KEY,VERSION);
    }

    public static void setCurrentVoiceMode(boolean mode){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(VOICE_MODE_KEY,mode);
        editor.apply();
    }

    public static boolean getCurrentVoiceMode(){
        SharedPreferences sp = getSharedPreferences();
        // Defaults to true when never set.
        return sp.getBoolean(VOICE_MODE_KEY,true);
    }

    public static void setClickUpdateNotify(boolean notify){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLICK_UPDATE_NOTIFY_KEY,notify);
        editor.apply();
    }

    public static boolean getClickUpdateNotify(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(CLICK_UPDATE_NOTIFY_KEY,true);
    }

    public static void setForceUpdate(String v){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FORCE_UPDATE_KEY,v);
        editor.apply();
    }

    public static String getForceUpdate(){
        SharedPreferences sp = getSharedPreferences();
        // Returns an empty string when nothing is stored.
        return sp.getString(FORCE_UPDATE_KEY,"");
    }

    public static void setIgnoreUpdate(String v){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(IGNORE_UPDATE_KEY,v);
        editor.apply();
    }

    public static String getIgnoreUpdate(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(IGNORE_UPDATE_KEY,"");
    }

    public static void setPushLast(long time){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PUSH_LAST_KEY,time);
        editor.apply();
    }

    public static long getPushLast(){
        SharedPreferences sp = getSharedPreferences();
        // Returns 0 when no push time has been stored.
        return sp.getLong(PUSH_LAST_KEY,0);
    }

    /**
     * 隐私政策版本
     */
    public static void setPrivacyVersion(int version){
        SharedPreferences sp = getSharedPreferences();
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_PRIVACY_VERSION,version);
            editor.apply();
        }
    }

    /**
     * 隐私政策版本
     */
    public static int getPrivacyVersion(){
        SharedPreferences sp = getSharedPreferences();
        if(sp != null){
            // Defaults to 1 whether or not the store is available.
            return sp.getInt(KEY_PRIVACY_VERSION,1);
        }
        return 1;
    }

    /**
     * This can only write true, and nothing here clears the flag once it is set.
     */
    public static void setGuideLogin(){
        SharedPreferences sp = getSharedPreferences();
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_GUIDE_LOGIN,true);
            editor.apply();
        }
    }

    public static boolean getGuideLogin(){
        SharedPreferences sp = getSharedPreferences();
        if(sp != null){
            return sp.getBoolean(KEY_GUIDE_LOGIN,false);
        }
        return false;
    }
}
