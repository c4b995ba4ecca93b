/*
 * Keeps the last crash upload time in the analytics shared preferences, and both accessors go
 * through a helper that first checks a stored schema version. When the stored version is below the
 * current one, the helper calls the upgrade hook and then records the new version. If the
 * preferences are null, the setter does nothing and the getter returns 0.
 */
package com.talletix.mifm.lib.analytics;

import android.content.SharedPreferences;

import com.talletix.mifm.lib.common_util.SharedPreferencesManager;

class AnalyticsInfoUtil {

    private static final String VERSION_KEY = "analytics.version";
    private static final int VERSION = 1;

    private static final String KEY_CRASH_UPLOAD_TIME = "crash.upload.time";


    private static SharedPreferences getSharedPreferences() {
        SharedPreferences sp = SharedPreferencesManager.getAnalyticsSP();
        // A missing version key is first written as VERSION, so a fresh store skips the upgrade; a
        // stored 0 against VERSION 1 would call onUpdateSP(sp, 0, 1).
        if (sp != null && VERSION > getVersion(sp)) {
            onUpdateSP(sp, getVersion(sp), VERSION);
            setVersion(sp, VERSION);
        }
        return sp;
    }

    private static void setVersion(SharedPreferences sp, int version){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(VERSION_KEY, version);
        editor.apply();
    }

    private static int getVersion(SharedPreferences sp){
        if (!sp.contains(VERSION_KEY)) {
            setVersion(sp, VERSION);
        }
        return sp.getInt(VERSION_KEY, VERSION);
    }

    private static void onUpdateSP(SharedPreferences sp, int oldVersion, int newVersion) {
    }

    static void setCrashUploadTime(long uploadTime){
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(KEY_CRASH_UPLOAD_TIME, uploadTime);
            editor.apply();
        }
    }

    static long getCrashUploadTime(){
        SharedPreferences sharedPreferences = getSharedPreferences();
        // A result of 0 means no time was ever stored or the preferences were null.
        if (sharedPreferences != null) return sharedPreferences.getLong(KEY_CRASH_UPLOAD_TIME, 0L);
        return 0;
    }
}
