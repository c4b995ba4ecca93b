/*
 * Reads and writes tunable parameters through a shared PersistentSettings store, passing the
 * matching Constants value as the default for each key. init must run first, because it captures
 * the settings instance and creates the single GpsConfig object the other methods use, and no
 * method checks for it. Each scalar setter first reads the current effective value and skips the
 * write when the value is unchanged, still returning true. GPS values travel together as one
 * GpsConfig: getGpsConfiguration reloads all seven fields into the shared object, and
 * setGpsConfiguration writes all seven only when at least one differs from the stored value.
 */
package com.evvirix.socialdriver.journeyapp;

import android.content.Context;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.utils.PersistentSettings;

import static com.evvirix.socialdriver.journeyapp.Constants.*;

/**
 * Wrapper class around persisted settings for configuration of the application
 */
public class JourneyConfig {

    private static final String TAG = "Configuration";


    /**
     * Set only by init. Every getter and setter dereferences it, so any call made before init
     * throws NullPointerException.
     */
    private static PersistentSettings mSettings;

    public static void init(Context context) {
        mSettings = PersistentSettings.getInstance(context);
        // The null check stops a repeated init call from replacing a GpsConfig that a caller may
        // still hold or that setGpsConfiguration installed.
        if (mGpsConfig == null) {
            mGpsConfig = new GpsConfig();
        }
    }

    // -------------ACCELERATION CONFIGURATION----------------------------//
    // accel settings string tags
    public interface config {

        /**
         * Keys into PersistentSettings. Each key is read and written here with a single typed
         * accessor (float, integer or long), so any other code touching a key must use the same
         * type.
         */
        String AccelThreshold = "ConfAccelThreshold"; // float
        String AccelerationExceedTime = "ConfAccelerationExceedTimeout";
        String AccelerationIgnoreTime = "ConfAccelerationIgnoreTime";

        String BrakingThreshold = "ConfBrakingThreshold"; // float - currently same as acceleration
        String AccelCalibrationCounter = "ConfAccelCalibrationCounter"; // integer (20)
        String AccelCalibrationGravityThreshold = "ConfAccelCalibrationGravityThreshold"; // float (0.95)

        String GpsFixTimeoutLow = "ConfGpsFixTimeoutLow";
        String GpsFixTimeoutHigh = "ConfGpsFixTimeoutHigh";
        String GpsSnrThreshold = "ConfGpsSnrThreshold";
        String GpsMinSatCnt = "ConfGpsMinSatCnt";
        String GpsUpdateInterval = "ConfGpsUpdateInterval";
        String GpsOldValidTime = "ConfGpsOldValidTime";
        String GpsTimeCheckSnr = "ConfGpsTimeCheckSnr";

        String JourneyTimeoutStart = "ConfJourneyTimeoutStart";
        String JourneyTimeoutStop = "ConfJourneyTimeoutStop";
        String ActivityConfidenceHigh = "ConfActivityConfidenceHigh";
        String ActivityConfidenceLow = "ConfActivityConfidenceLow";
        String GpsSpeedHigh = "ConfGpsSpeedHigh";
        String GpsSpeedLow = "ConfGpsSpeedLow";
        String JourneyStopTimer = "ConfJourneyStopTimer";

    }


    // GETTING acceleration settings
    public static float getAccelerationThreshold() {
        // The second argument is the Constants default handed to PersistentSettings. Nothing in
        // this class ever writes a default back to the store.
        return mSettings.getFloat(config.AccelThreshold, ACCELERATION_THRESHOLD);
    }

    public static int getAccelerationExceedTime() {
        return mSettings.getInteger(config.AccelerationExceedTime, ACCEL_DETECTION_TIMEOUT);
    }

    public static int getAccelerationIgnoreTime() {
        return mSettings.getInteger(config.AccelerationIgnoreTime, ACCEL_EVENT_REPEAT_TIMEOUT);
    }

    public static float getBrakingThreshold() {
        return mSettings.getFloat(config.BrakingThreshold, BRAKING_THRESHOLD);
    }

    public static int getAccelCalibrationCounter() {
        return mSettings.getInteger(config.AccelCalibrationCounter, ACCEL_CALIBRATION_COUNTER);
    }

    public static float getAccelCalibrationGravityThreshold() {
        return mSettings.getFloat(config.AccelCalibrationGravityThreshold, ACCEL_CALIBRATION_THRESHOLD);
    }


    // SETTING acceleration settings
    public static boolean setAccelerationThreshold(float value) {
        // Because the comparison is against the effective value, setting a value equal to the
        // current default returns true without storing anything. Floats are compared with ==, so
        // passing 0.375f when 0.375f is already in effect skips the write. Otherwise the result of
        // PersistentSettings.setFloat is returned. Every scalar setter below follows this pattern.
        return value == getAccelerationThreshold() ? true : mSettings.setFloat(config.AccelThreshold, value);
    }

    public static boolean setAccelerationExceedTime(int value) {
        return value == getAccelerationExceedTime() ? true : mSettings.setInteger(config.AccelerationExceedTime, value);
    }

    public static boolean setAccelerationIgnoreTime(int value) {
        return value == getAccelerationIgnoreTime() ? true : mSettings.setInteger(config.AccelerationIgnoreTime, value);
    }

    public static boolean setBrakingThreshold(float value) {
        return value == getBrakingThreshold() ? true : mSettings.setFloat(config.BrakingThreshold, value);
    }

    public static boolean setAccelCalibrationCounter(int value) {
        return value == getAccelCalibrationCounter() ? true : mSettings.setInteger(config.AccelCalibrationCounter, value);
    }


    /**
     * Stored as a float, the type getAccelCalibrationGravityThreshold reads from the same key.
     */
    public static boolean setAccelCalibrationGravityThreshold(float value) {
        return value == getAccelCalibrationGravityThreshold() ? true : mSettings.setFloat(config.AccelCalibrationGravityThreshold, value);
    }

    // ------------- GPS CONFIGURATION ITEMS --------------------------//
    public static class accelConfig{
        /**
         * Has no members, and its private constructor means nothing outside JourneyConfig can
         * create an instance.
         */
        private accelConfig() {}
    }

    /**
     * Mutable holder for the seven GPS settings. Its private constructor means instances come only
     * from JourneyConfig, so callers take the object from getGpsConfiguration, edit its fields and
     * pass it back to setGpsConfiguration.
     */
    public static class GpsConfig {
        public int fixTimeoutLow;
        public int fixTimeoutHigh;
        public float snrThreshold;
        public int minSatsCnt;
        public int timeCheckSnr;
        public int updateInterval;
        public int oldGpsValidTime;

        private  GpsConfig (){}
    }

    /**
     * Created by init and replaced by setGpsConfiguration with the caller's object.
     * getGpsConfiguration dereferences it without a null check.
     */
    private static GpsConfig mGpsConfig = null;

    //GET GPS configuration
    public static GpsConfig getGpsConfiguration() {

        // Overwrites the fields of the shared instance in place and returns that same object. Any
        // caller holding it sees the reloaded values, and edits not yet passed to
        // setGpsConfiguration are overwritten.
        mGpsConfig.fixTimeoutLow = mSettings.getInteger(config.GpsFixTimeoutLow, GPS_TIMEOUT_LOW_SIGNAL);
        mGpsConfig.fixTimeoutHigh = mSettings.getInteger(config.GpsFixTimeoutHigh, GPS_TIMEOUT_HIGH_SIGNAL);
        mGpsConfig.snrThreshold = mSettings.getFloat(config.GpsSnrThreshold, GPS_SIGNAL_THRESHOLD);
        mGpsConfig.minSatsCnt = mSettings.getInteger(config.GpsMinSatCnt, GPS_MIN_SATS);
        mGpsConfig.timeCheckSnr = mSettings.getInteger(config.GpsTimeCheckSnr, GPS_TIME_CHECK_SNR);
        mGpsConfig.updateInterval = mSettings.getInteger(config.GpsUpdateInterval, GPS_UPDATE_INTERVAL);
        mGpsConfig.oldGpsValidTime = mSettings.getInteger(config.GpsOldValidTime, GPS_OLD_FIX_VALID_TIME);

        return mGpsConfig;
    }


    /**
     * Compares each of the seven fields with its stored or default value and returns true if any
     * differs. For an empty store and a config whose fields all equal the Constants GPS defaults,
     * it returns false.
     */
    private static boolean isGpsConfigChanged(GpsConfig newConfig) {

        boolean isNewConfig = false;

        // The ternary keeps an earlier true, so once one field differs, later matching fields
        // cannot reset the flag.
        isNewConfig = newConfig.minSatsCnt != mSettings.getInteger(config.GpsMinSatCnt, GPS_MIN_SATS) ? true : isNewConfig;
        isNewConfig = newConfig.oldGpsValidTime != mSettings.getInteger(config.GpsOldValidTime, GPS_OLD_FIX_VALID_TIME) ? true : isNewConfig;
        isNewConfig = newConfig.timeCheckSnr != mSettings.getInteger(config.GpsTimeCheckSnr, GPS_TIME_CHECK_SNR) ? true : isNewConfig;
        isNewConfig = newConfig.snrThreshold != mSettings.getFloat(config.GpsSnrThreshold, GPS_SIGNAL_THRESHOLD) ? true : isNewConfig;
        isNewConfig = newConfig.fixTimeoutLow != mSettings.getInteger(config.GpsFixTimeoutLow, GPS_TIMEOUT_LOW_SIGNAL) ? true : isNewConfig;
        isNewConfig = newConfig.fixTimeoutHigh != mSettings.getInteger(config.GpsFixTimeoutHigh, GPS_TIMEOUT_HIGH_SIGNAL) ? true : isNewConfig;
        isNewConfig = newConfig.updateInterval != mSettings.getInteger(config.GpsUpdateInterval, GPS_UPDATE_INTERVAL) ? true : isNewConfig;

        return isNewConfig;
    }

    // SET GPS configuration
    public static boolean setGpsConfiguration(GpsConfig newConfig) {

        if (isGpsConfigChanged(newConfig)) {
            // The caller's object becomes the shared instance before the writes, so later
            // getGpsConfiguration calls return it even if a write below fails.
            mGpsConfig = newConfig;

            // The writes are chained with &&, so after the first failed write the remaining keys
            // are skipped and the method returns false.
            boolean ret = mSettings.setInteger(config.GpsFixTimeoutLow,
                    mGpsConfig.fixTimeoutLow);
            ret = ret && mSettings.setInteger(config.GpsFixTimeoutHigh,
                    mGpsConfig.fixTimeoutHigh);
            ret = ret && mSettings.setFloat(config.GpsSnrThreshold,
                    mGpsConfig.snrThreshold);
            ret = ret && mSettings.setInteger(config.GpsMinSatCnt,
                    mGpsConfig.minSatsCnt);
            ret = ret && mSettings.setInteger(config.GpsTimeCheckSnr,
                    mGpsConfig.timeCheckSnr);
            ret = ret && mSettings.setInteger(config.GpsUpdateInterval,
                    mGpsConfig.updateInterval);
            ret = ret && mSettings.setInteger(config.GpsOldValidTime,
                    mGpsConfig.oldGpsValidTime);


            if (ret)
                Log.i(TAG, "Gps config updated");

            return ret;
        } else {
            // When every field matches, nothing is written, mGpsConfig keeps its current object,
            // and true is returned.
            Log.i(TAG, "Gps config same as before");
            return true;

        }

    }

    // =-----------JourneyDetection configuration---------------------//

    // get journey configuration
    public static long getJourneyTimeoutStart() {
        // These keys hold long values, unlike the int and float keys. JourneyDetection copies the
        // timeouts and confidence thresholds once in its constructor, so a change made here
        // reaches only detectors created afterwards.
        return mSettings.getLong(config.JourneyTimeoutStart, JOURNEY_ACTIVITY_TimeoutStart);
    }

    public static long getJourneyTimeoutStop() {
        return mSettings.getLong(config.JourneyTimeoutStop, JOURNEY_ACTIVITY_TimeoutStop);
    }

    public static int getActivityConfidenceHigh() {
        return mSettings.getInteger(config.ActivityConfidenceHigh, JOURNEY_ACTIVITY_confidenceThresholdStart);
    }

    public static int getActivityConfidenceLow() {
        return mSettings.getInteger(config.ActivityConfidenceLow, JOURNEY_ACTIVITY_confidenceThresholdStop);
    }

    /**
     * JourneyDetection.newGpsLocation reads this on every fix, so unlike the timeouts a change
     * applies from the next fix.
     */
    public static float getGpsSpeedStartThreshold() {
        return mSettings.getFloat(config.GpsSpeedHigh, JOURNEY_GPS_speedThresholdStart_ms);
    }

    public static float getGpsSpeedStopThreshold() {
        return mSettings.getFloat(config.GpsSpeedLow, JOURNEY_GPS_speedThresholdStop_ms);
    }

    public static int getJourneyStopTimer() {
        return mSettings.getInteger(config.JourneyStopTimer, JOURNEY_STOP_TIMER);
    }


    // Set journey configurations
    public static boolean setJourneyTimeoutStart(Long value) {
        // Long.equals receives the boxed result of the getter, so numeric equality decides whether
        // the write is skipped. A null argument throws NullPointerException.
        return value.equals(getJourneyTimeoutStart()) ? true : mSettings.setLong(config.JourneyTimeoutStart, value);
    }

    public static boolean setJourneyTimeoutStop(Long value) {
        return value.equals(getJourneyTimeoutStop()) ? true : mSettings.setLong(config.JourneyTimeoutStop, value);
    }

    /**
     * No range is checked, so any int is stored. JourneyDetection compares confidences against
     * this value with >=.
     */
    public static boolean setActivityConfidenceHigh(int value) {
        return value == getActivityConfidenceHigh() ? true : mSettings.setInteger(config.ActivityConfidenceHigh, value);
    }

    public static boolean setActivityConfidenceLow(int value) {
        return value == getActivityConfidenceLow() ? true : mSettings.setInteger(config.ActivityConfidenceLow, value);
    }

    public static boolean setGpsSpeedStartThreshold(float value) {
        return value == getGpsSpeedStartThreshold() ? true : mSettings.setFloat(config.GpsSpeedHigh, value);
    }

    public static boolean setGpsSpeedStopThreshold(float value) {
        return value == getGpsSpeedStopThreshold() ? true : mSettings.setFloat(config.GpsSpeedLow, value);
    }

    public static boolean setJourneyStopTimer(int value) {
        return value == getJourneyStopTimer() ? true : mSettings.setInteger(config.JourneyStopTimer, value);
    }

}
