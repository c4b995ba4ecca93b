/*
 * Keeps one wake lock reference for the whole process in a lazily created singleton. The static
 * wake lock getter and setter both go through getInstance, so whichever runs first creates the
 * session under the class lock.
 */
package com.evvirix.socialdriver.journeyapp.utils;

import android.os.PowerManager;

/**
 * Process-wide session state of the journey library. It outlives service instances, so a
 * recreated JourneyService finds and releases the wake lock an earlier instance acquired.
 */
public class Session {

    private static Session sInstance = null;

    private PowerManager.WakeLock mWakeLock = null;

    private Session() {
    }

    /**
     * The single session of this process, created on first use.
     */
    public static synchronized Session getInstance() {
        if (sInstance == null) {
            sInstance = new Session();
        }
        return sInstance;
    }

    /**
     * The wake lock kept for the monitoring service, or null if none was set yet.
     */
    public static PowerManager.WakeLock getWakeLockInstance() {
        return getInstance().mWakeLock;
    }

    public static void setWakeLockInstance(PowerManager.WakeLock wakeLock) {
        // Only replaces the stored reference; a lock held under the old reference stays held, so
        // release it before setting another.
        getInstance().mWakeLock = wakeLock;
    }
}
