/*
 * A single instance wraps one SharedPreferences file opened from the application context.
 * getInstance creates or replaces it, and the typed getters and setters go straight to that file.
 */
package com.evvirix.socialdriver.journeyapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the journey library kept in a private SharedPreferences file. Each getter returns
 * the given default while its key has never been written; each setter commits at once and
 * returns whether the write reached storage.
 */
public class PersistentSettings {

    private static final String PREFS_NAME = "com.evvirix.socialdriver.journeyapp.settings";

    private static PersistentSettings sInstance = null;

    /**
     * getInstance compares this by identity, and a different application context replaces the
     * instance.
     */
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private PersistentSettings(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a null context returns the existing one.
     */
    public static synchronized PersistentSettings getInstance(Context context) {
        // A null context before any instance exists returns null.
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (sInstance == null || sInstance.mContext != app) {
                sInstance = new PersistentSettings(app);
            }
        }
        return sInstance;
    }

    public float getFloat(String key, float defaultValue) {
        // As with SharedPreferences, reading a key stored under another type throws
        // ClassCastException.
        return mPrefs.getFloat(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public boolean setFloat(String key, float value) {
        // commit writes synchronously on the calling thread and returns false when the write
        // fails. Each setter makes its own commit, so several values are never written together.
        return mPrefs.edit().putFloat(key, value).commit();
    }

    public boolean setInteger(String key, int value) {
        return mPrefs.edit().putInt(key, value).commit();
    }

    public boolean setLong(String key, long value) {
        return mPrefs.edit().putLong(key, value).commit();
    }

    public boolean setBoolean(String key, boolean value) {
        return mPrefs.edit().putBoolean(key, value).commit();
    }
}
