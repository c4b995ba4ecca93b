/*
 * Decides when a journey starts and stops from activity-recognition results and GPS speed, posting
 * JourneyStartEvent(true or false) on the default EventBus. A journey starts on a GPS speed at or
 * above the start threshold, or on a second high-confidence IN_VEHICLE reading that arrives while
 * the start timeout from the first is still active. During a journey, qualifying readings re-arm
 * the stop timeout through AlarmTimeouts, and a JourneyTimeoutEvent delivered to onEvent ends the
 * journey. While forced mode is on, ActivityDetected, newGpsLocation and onEvent all leave the
 * journey state alone.
 */
package com.evvirix.socialdriver.journeyapp;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;
import com.evvirix.socialdriver.journeyapp.events.JourneyStartEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyTimeoutEvent;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;
import com.evvirix.socialdriver.journeyapp.timeouts.AlarmTimeouts;

import de.greenrobot.event.EventBus;

public class JourneyDetection {

    private final String TAG = "Journey";
    Context mContext;
    private boolean inJourney = false;
    private boolean forcedMode = false;
    private int confidenceThresholdStart;
    private int confidenceThresholdStop;
    private long journeyStartTimeout;
    private long journeyStopTimeout;

    public JourneyDetection(Context context) {
        mContext = null;
        mContext = context;
        // Registers this object for the JourneyTimeoutEvent handled by onEvent. The thresholds and
        // timeouts are copied once here, so later JourneyConfig changes do not reach this
        // instance.
        EventBus.getDefault().register(this);
        confidenceThresholdStart = JourneyConfig.getActivityConfidenceHigh();
        confidenceThresholdStop = JourneyConfig.getActivityConfidenceLow();
        journeyStartTimeout = JourneyConfig.getJourneyTimeoutStart();
        journeyStopTimeout = JourneyConfig.getJourneyTimeoutStop();
    }

    private void startDetected() {
        Logging.i2(TAG, "Journey START");
        EventBus.getDefault().post(new JourneyStartEvent(true));
        inJourney = true;
    }

    private void stopDetected() {
        inJourney = false;
        Logging.i2(TAG, "Journey STOP");
        EventBus.getDefault().post(new JourneyStartEvent(false));
    }

    public void ActivityDetected(int activityType, int confidence) {

        // activities are ignored in forced mode
        if (!forcedMode) {
            if (!inJourney) {
                if (activityType == DetectedActivity.IN_VEHICLE && confidence >= confidenceThresholdStart) {
                    // A second confident IN_VEHICLE reading while the start window is still
                    // running confirms the journey. The window is replaced by the longer stop
                    // timeout before the start is announced.
                    if (AlarmTimeouts.isJourneyTimeoutActive()) {
                        AlarmTimeouts.stopJourneyTimeout();
                        AlarmTimeouts.startJourneyTimeout(mContext, journeyStopTimeout);
                        startDetected();
                        inJourney = true;
                    } else {
                        // The first reading only opens the start window. If that window expires,
                        // onEvent finds inJourney false and does nothing.
                        AlarmTimeouts.startJourneyTimeout(mContext, journeyStartTimeout);
                    }
                }
            } else {
                // The lower stop confidence keeps a journey alive on weaker readings: a reading of
                // 90 extends a journey but would not start one.
                if (activityType == DetectedActivity.IN_VEHICLE && confidence >= confidenceThresholdStop) {
                    AlarmTimeouts.startJourneyTimeout(mContext, journeyStopTimeout);
                }
            }
        }
    }

    public void forceStart() {
        forcedMode = true;
        Log.i(TAG, "forced startJourneyTimeout");
        startDetected();
    }

    public void forceStop() {
        // Both forced calls turn forced mode on, so automatic detection stays off after a forced
        // stop as well, until setForcedMode(false) is called.
        forcedMode = true;
        Log.i(TAG, "forced stopJourneyTimeout");
        stopDetected();
    }

    public boolean isInJourney() {
        return inJourney;
    }

    public void setForcedMode(boolean mode) {
        forcedMode = mode;
    }

    /**
     * A timeout ends an active journey unless forced mode holds it; outside a journey an expiring
     * start window does nothing.
     */
    public void onEvent(JourneyTimeoutEvent evt) {

        Log.i(TAG, evt.toString());
        if (inJourney && !forcedMode)
            stopDetected();

    }

    public boolean newGpsLocation(Location location) {
        boolean ret = false;
        if (!forcedMode) {

            if (location != null) {
                if (!inJourney) {
                    // Location.getSpeed returns 0 for a fix without speed, so such a fix never
                    // starts a journey while the start threshold is positive.
                    if (location.getSpeed() >= JourneyConfig.getGpsSpeedStartThreshold()) {
                        AlarmTimeouts.startJourneyTimeout(mContext, journeyStopTimeout);
                        startDetected();
                        ret = true;
                    }
                } else {
                    if (location.getSpeed() >= JourneyConfig.getGpsSpeedStopThreshold()) {
                        AlarmTimeouts.startJourneyTimeout(mContext, journeyStopTimeout);
                    }
                }
            }
        }
        // Returns true only when this fix started a journey.
        return ret;
    }

}
