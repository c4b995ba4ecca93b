/*
 * Stores the radio's settings in the shared preferences from SharedPreferencesManager: the current
 * frequency, the default music app, the shake on/off value and the shake size. Every accessor goes
 * through getSharedPreferences, which can run a data-version upgrade step before returning the
 * store. When no store is available, setters do nothing and getters return fixed defaults: 96.4
 * for the frequency, an empty string for the app, 1 for shake and 0 for shake size.
 */
package com.talletix.mifm.app.bc.util;

import android.content.SharedPreferences;

import com.talletix.mifm.lib.common_util.SharedPreferencesManager;
import com.talletix.mifm.lib.common_util.StringUtil;

/**
 * BC信息工具类
 */
public class BCInfoUtil {

    // SP最新版本号
    private static final int VERSION = 1;
    // SP版本号key
    private static final String VERSION_KEY = "bc.version";

    // 收音机当前频率
    private static final String KEY_CURRENT_CHANNEL = "roidmi.mifm.current.channel.key";
    // 默认电台
    private static final float DEFAULT_CHANNEL = 96.4f;

    // 音乐APP key
    private static final String KEY_DEFAULT_MUSIC_APP = "roidmi.mifm.default.app.key";

    // 是否需要摇一摇
    private static final String KEY_SHAKE = "roidmi.mifm.shake.key";
    // 摇一摇大小
    private static final String KEY_SHAKE_SIZE = "roidmi.mifm.shake.size.key";

    /**
     * Every public accessor gets the store here, so an upgrade check runs before any read or
     * write, and a null store is passed through for callers to handle.
     */
    private static SharedPreferences getSharedPreferences() {
        SharedPreferences preferences = SharedPreferencesManager.getSharedPreferences();

        // The upgrade hook runs only when the VERSION constant is above the stored version, and
        // the new number is saved afterwards so the same upgrade does not run again.
        if (preferences != null && VERSION > getVersion(preferences)){
            onUpdateSP(preferences, getVersion(preferences), VERSION);
            setVersion(preferences, VERSION);
        }

        return preferences;
    }

    /**
     * 更新版本号
     */
    private static void setVersion(SharedPreferences sharedPreferences, int newVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION_KEY, newVersion);
        editor.apply();
    }

    /**
     * Returns the stored data version, with 1 as the default when no version key is saved.
     */
    private static int getVersion(SharedPreferences sharedPreferences) {
        if (sharedPreferences.contains(VERSION_KEY)){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(VERSION_KEY, 1);
            editor.apply();
        }

        return sharedPreferences.getInt(VERSION_KEY, 1);
    }

    /**
     * SP数据版本处理
     */
    private static void onUpdateSP(SharedPreferences preferences, int oldVersion, int newVersion) {

    }

    /**
     * 保存当前频率
     */
    public static void setCurrentChannel(float currentChannel) {
        // Without a store the value is dropped silently, and apply() writes it to disk
        // asynchronously.
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(KEY_CURRENT_CHANNEL, currentChannel);
        editor.apply();
    }

    /**
     * 获取当前频率
     */
    public static float getCurrentChannel() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return DEFAULT_CHANNEL;
        }

        // Falls back to the default station 96.4 both when there is no store and when no frequency
        // has been saved yet.
        return sharedPreferences.getFloat(KEY_CURRENT_CHANNEL, DEFAULT_CHANNEL);
    }

    /**
     * 保存默认音乐APP
     */
    public static void setDefaultMusicApp(String defaultMusicApp) {
        // Empty names and names equal to the saved one are skipped, so writes happen only on a
        // real change; the comparison already reads the store once through getDefaultMusicApp.
        if (StringUtil.isEmpty(defaultMusicApp) || defaultMusicApp.equals(getDefaultMusicApp())){
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_DEFAULT_MUSIC_APP, defaultMusicApp);
        editor.apply();
    }

    /**
     * 获取默认音乐APP
     */
    public static String getDefaultMusicApp() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return "";
        }

        // An empty string means that no default app is set.
        return sharedPreferences.getString(KEY_DEFAULT_MUSIC_APP, "");
    }

    /**
     * 更新是否需要摇一摇
     */
    public static void setShake(int shake){
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_SHAKE, shake);
        editor.apply();
    }

    /**
     * 是否需要摇一摇
     */
    public static int getShake(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return 1;
        }

        // Stored values of 2 or more are read back as 1, so saving 5 returns 1; values below 2,
        // including negatives, are returned as saved.
        int shake = sharedPreferences.getInt(KEY_SHAKE, 1);
        if (shake >= 2){
            shake = 1;
        }

        return shake;
    }

    /**
     * 更新摇一摇幅度
     */
    public static void setShakeSize(int shakeSize){
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_SHAKE_SIZE, shakeSize);
        editor.apply();
    }

    /**
     * 摇一摇幅度
     */
    public static int getShakeSize(){
        // No store and no saved size both give 0.
        if (getSharedPreferences() == null) {
            return 0;
        }

        return getSharedPreferences().getInt(KEY_SHAKE_SIZE, 0);
    }
}
