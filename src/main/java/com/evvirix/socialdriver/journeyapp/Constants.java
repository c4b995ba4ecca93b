/*
 * Holds fixed defaults and strings for the journey app. These are the GPS, accelerometer and
 * journey-detection tuning values that JourneyConfig returns when no stored setting overrides
 * them. It also holds intent action names, the foreground notification id, and two parallel tables
 * of journey labels and numeric type codes that JourneyData converts between.
 */
package com.evvirix.socialdriver.journeyapp;

import android.os.Environment;

final public class Constants {

    /**
     * The private constructor, together with final on the class, stops this holder of static
     * values from being instantiated or extended.
     */
    private Constants() {
    }

    public static final String JSON_FILE_NAME = "JourneyJson.txt";
    public static final boolean USE_ACTIVITY_MONITORING = true;

    //--------------GPS Configurations-----------------------------------//
    public static final float GPS_SIGNAL_THRESHOLD = 15.0f;
    public static final int GPS_MIN_SATS = 4;
    public static final int GPS_TIMEOUT_LOW_SIGNAL = 20;
    public static final int GPS_TIMEOUT_HIGH_SIGNAL = 60;
    public static final int GPS_UPDATE_INTERVAL = 60;
    public static final int GPS_OLD_FIX_VALID_TIME = 300;
    /**
     * Unlike its neighbours, this field and GPS_DISPLACEMENT are not final, so any code can
     * reassign them at runtime and every later reader sees the new value.
     */
    public static int GPS_FASTEST_INTERVAL = 10000;
    public static int GPS_DISPLACEMENT = 10;
    public static final int GPS_TIME_CHECK_SNR = 10;

    //-------------Activity Recognition Constants------------------------//
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 2000L;

    //--------------Acceleration Constants-------------------------------//
    // Accelerometer scale (earth gravity sea level @ 9.80665-9.8099)
    public static final double ACCELERATION_G_VALUE = 9.90f;
    /**
     * 0.375G
     */
    public static final float ACCELERATION_THRESHOLD = 0.375f;
    public static final float BRAKING_THRESHOLD = 0.375f;
    // Accelerometer timeout in milliseconds
    public static final int ACCEL_DETECTION_TIMEOUT = 300;
    public static final int ACCEL_EVENT_REPEAT_TIMEOUT = 5000;
    // acceleration calibration
    public static final int ACCEL_CALIBRATION_COUNTER = 20;
    public static final float ACCEL_CALIBRATION_THRESHOLD = 0.95f;

    //---------------Journey Detection Constants----------------------------//
    public static final long JOURNEY_ACTIVITY_TimeoutStart = 20 * 1000;
    /**
     * This evaluates to 180000, and the start window above to 20000. Both are the defaults for
     * JourneyConfig.getJourneyTimeoutStart/Stop, which JourneyDetection hands to
     * AlarmTimeouts.startJourneyTimeout.
     */
    public static final long JOURNEY_ACTIVITY_TimeoutStop = 3 * 60 * 1000;
    /**
     * Starting a journey needs an IN_VEHICLE confidence of at least 95, while extending one that
     * is running needs only 85. JourneyDetection compares with >=, so exactly 95 or 85 qualifies.
     */
    public static final int JOURNEY_ACTIVITY_confidenceThresholdStart = 95;
    public static final int JOURNEY_ACTIVITY_confidenceThresholdStop = 85;
    /**
     * These are compared with Location.getSpeed(), in metres per second. A fix at 7.0 starts a
     * journey, and during a journey any fix at 2.5 or more re-arms the stop timeout.
     */
    public static final float JOURNEY_GPS_speedThresholdStart_ms = 7;//Approximately 15.6 mph
    public static final float JOURNEY_GPS_speedThresholdStop_ms = 2.5f;//Approimately 5.6 mph

    /**
     * Evaluates to 5000 and serves as the default returned by JourneyConfig.getJourneyStopTimer.
     */
    public static final int JOURNEY_STOP_TIMER = 1000 * 5;

    public interface ACTION {
        String MAIN_ACTION = "com.evvirix.socialdriver.journeyapp.action.mainActivity";
        String MONITORING_START = "com.evvirix.socialdriver.journeyapp.journeymonitoring.action.start";
        String MONITORING_STOP = "com.evvirix.socialdriver.journeyapp.journeymonitoring.action.stop";
    }

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 10133;
    }

    /**
     * Each label here pairs with the code of the same member name in JOURNEY_TYPE.
     * JourneyData.fillTypeField and fillJourneyField map one to the other, so a new kind needs an
     * entry in both interfaces and both methods.
     */
    public interface JOURNEY_STRINGS {
        String START = "Start";
        String STOP = "Stop";
        String TIMED = "In Progress";
        String HIGH_ACCEL = "HighAccel";
        String HIGH_BRAKING = "HighBraking";
    }

    public interface JOURNEY_TYPE {
        String TIMED = "1";
        String START = "3";
        String STOP = "4";
        String HIGH_ACCEL = "51";
        String HIGH_BRAKING = "52";
    }

    /**
     * Both paths are built once, when the class is first loaded, by appending a file name to the
     * external storage directory.
     */
    public static final String LOG_FILE_NAME = Environment.getExternalStorageDirectory() + "/Activity_log.txt";
    public static final String LOG_FILE_NAME_2 = Environment.getExternalStorageDirectory() + "/Journey_log.txt";
}
