/*
 * Samples GPS in windows: startGpsMonitoring requests GPS updates at an interval in seconds,
 * registers satellite-status and NMEA listeners and starts a one-second timer toward a fix
 * timeout. NMEA sentences fill the dilution-of-precision and DGPS fields, and satellite reports
 * can lengthen the timeout. A GPS location with a bearing, or any near the timeout, is tagged with
 * those fields and posted on the EventBus as NewLocationEvent (throttled) and SpeedEvent (when it
 * has a speed). At the configured interval the listeners are then removed and
 * AlarmTimeouts.startGpsTimeout is called, as on a fix timeout. The manager, config, speed and
 * intervals are static and shared by every instance.
 */
package com.evvirix.socialdriver.journeyapp.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.JourneyConfig;
import com.evvirix.socialdriver.journeyapp.events.NewLocationEvent;
import com.evvirix.socialdriver.journeyapp.events.SpeedEvent;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;
import com.evvirix.socialdriver.journeyapp.timeouts.AlarmTimeouts;
import com.evvirix.socialdriver.journeyapp.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class GpsManager implements GpsStatus.Listener, GpsStatus.NmeaListener, LocationListener {

    private static final String TAG = "GpsManager";
    /**
     * Static so that getLastGps can use it without an instance; it stays null until a GpsManager
     * is constructed.
     */
    private static LocationManager gpsLocationManager = null;
    /**
     * Speed in m/s of the last accepted GPS location that had a speed; read through
     * getCurrentSpeed.
     */
    private static float lastSpeed = 0.0f;
    /**
     * Interval in seconds of the current location request. Comparing it with
     * gpsConfig.updateInterval tells the configured interval apart from a requested one.
     */
    private static long updateInterval = 0;
    /**
     * Pending interval in seconds from the static request methods. 0 means none is pending. It is
     * applied on the next NMEA sentence or the next start.
     */
    private static long newUpdateInterval=0;
    /**
     * Latest values parsed from NMEA sentences, copied into each accepted location's extras; the
     * three DOP strings are cleared after each use.
     */
    protected String latestHdop, latestPdop, latestVdop, geoIdHeight, ageOfDgpsData, dgpsId;
    protected Context mContext;

    /**
     * Ticks once a second while waiting for a fix, and is null when not running.
     */
    protected Timer timerTimeout = null;

    private int lastSatellitesInFix = 0;
    /**
     * Seconds since the current wait for a fix began. The timer thread writes it and the location
     * and satellite callbacks read it.
     */
    private int elapsedSeconds = 0;
    /**
     * Seconds to wait for a fix. Each start resets it to the low timeout, and enough strong
     * satellites raise it to the high one.
     */
    private int gpsTimeoutForFix = 120;
    private static JourneyConfig.GpsConfig gpsConfig;

    /**
     * SystemClock.elapsedRealtime of the last posted location. Starting at 0 lets the first
     * accepted location through once uptime exceeds the interval.
     */
    private long lastTimeLocUsed = 0;

    /**
     * Sets the shared location manager and GPS config that the static methods rely on, replacing
     * any an earlier instance set.
     */
    public GpsManager(Context mContext) {
        super();
        this.mContext = mContext;
        gpsLocationManager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
        gpsConfig = JourneyConfig.getGpsConfiguration();
    }

    public static float getCurrentSpeed() {
        return lastSpeed;
    }

    /**
     * Returns null before any constructor has run. Otherwise it returns the last known GPS fix. If
     * that fix is missing or older than oldGpsValidTime seconds, it returns a location with zero
     * speed, latitude and longitude instead. A stale fix is zeroed in place rather than replaced.
     */
    public static Location getLastGps() {

        if (gpsLocationManager == null) {
            return null;
        }

        Location location = gpsLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (!isLocationValid(location)) {
            if (location == null)
                location = new Location("NOPROVIDER");
            location.setSpeed(0);
            location.setLatitude(0.0d);
            location.setLongitude(0.0d);
            Logging.i(TAG, "GPS location not available");
        }
        return location;

    }

    private static boolean isLocationValid(Location location) {

        boolean ret = true;
        if (null == location)
            ret = false;
        else {
            // Compares wall-clock time with the fix time: with oldGpsValidTime 60, a fix taken 61
            // s ago is treated as invalid.
            if (((System.currentTimeMillis() - location.getTime()) > (gpsConfig.oldGpsValidTime * 1000L)))
                ret = false;
        }

        return ret;
    }

    /**
     * Ends the current window by stopping the fix timer first, then location updates and the
     * status/NMEA listeners. Runs on the timer thread when a fix times out.
     */
    private void removeGpsListener() {

        Log.i(TAG, "Stopping GPS location updates");

        stopTimeoutForFix();

        gpsLocationManager.removeUpdates(this);
        removeStatusListeners();
    }

    /**
     * Only records the interval. It takes effect when the next NMEA sentence arrives or monitoring
     * next starts.
     */
    public static void requestNewUpdateInterval(long newInterval) {

        Log.i(TAG, "new interval requested: " + String.valueOf(newInterval));
        newUpdateInterval = newInterval;

    }

    /**
     * Queues a return to the configured interval through the same deferred path.
     */
    public static void requestOriginalUpdateInterval() {

        Log.i(TAG, "old config interval requested");
        newUpdateInterval = gpsConfig.updateInterval;

    }

    /**
     * Replaces any running timer so that only one counts at a time, then restarts the count at
     * zero with the low fix timeout.
     */
    private void startTimeoutForFix() {
        if (timerTimeout == null) {
            timerTimeout = new Timer();
        } else {
            stopTimeoutForFix();
            timerTimeout = new Timer();
        }

        elapsedSeconds = 0;
        gpsTimeoutForFix = gpsConfig.fixTimeoutLow;

        // Ticks once per second; gives up waiting for a fix once the timeout is reached
        timerTimeout.schedule(new TimerTask() {
            @Override
            public void run() {

                elapsedSeconds++;

                // Only a wait at the configured interval gives up here; under a requested interval
                // listening continues past the timeout. With fixTimeoutLow 30, the listeners go on
                // the 30th tick, and startGpsTimeout gets updateInterval*1000 ms.
                if ((elapsedSeconds >= gpsTimeoutForFix) && (gpsConfig.updateInterval == updateInterval)) {

                    Log.i(TAG, "wait for fix timeout reached, no location available");
                    removeGpsListener();
                    AlarmTimeouts.startGpsTimeout(mContext, gpsConfig.updateInterval * 1000);
                }
            }
        }, (1 * 1000), (1 * 1000));

    }

    private void stopTimeoutForFix() {

        if (null != timerTimeout) {
            // Discards the scheduled ticks. Nulling the field afterwards lets startTimeoutForFix
            // see that no timer is running.
            timerTimeout.cancel();
            timerTimeout.purge();
            timerTimeout = null;
        }

    }

    /**
     * Restarting also resets the fix timer and the elapsed count for the new interval.
     */
    public void changeUpdateInterval(long interval) {

        Log.i(TAG, "changing update interval");
        stopGpsMonitoring();
        startGpsMonitoring(interval);

    }

    /**
     * Only the satellite-status event changes state; start, first fix and stop just log. From API
     * 24 the GNSS callback below forwards those three events here.
     */
    @Override
    public void onGpsStatusChanged(int event) {

        String sat_data = "";
        int snr = 0;
        int satCount = 0;
        int usedSats = 0;

        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                //Called when the GPS has started up but before it gets a fix.
                Log.i(TAG, "GPS started, waiting for fix");
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
                //Called once whenever the first time GPS has a 'fix' to calculate location.
                Log.i(TAG, "GPS Event First Fix");
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                //Called when the GPS has been stopped
                Log.i(TAG, "GPS Event Stopped");
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                // Reads a fresh GpsStatus from the manager for this report.
                GpsStatus status = gpsLocationManager.getGpsStatus(null);
                Iterable<GpsSatellite> satellites = status.getSatellites();
                Iterator<GpsSatellite> satI = satellites.iterator();

                satCount = 0;
                snr = 0;

                while (satI.hasNext()) {
                    GpsSatellite gs = satI.next();

                    // Only satellites above SNR 3 can add to usedSats; the SNR-threshold count
                    // below looks at every satellite.
                    if (gs.getSnr() > 3.0f) {

                        if (gs.usedInFix()) {
                            usedSats++;
                        }

                        sat_data = sat_data + gs.getPrn();
                        sat_data = sat_data + "-";
                        sat_data = sat_data + gs.getSnr();
                        if (gs.hasAlmanac()) sat_data = sat_data + "A";
                        if (gs.hasAlmanac()) sat_data = sat_data + "E";
                        sat_data = sat_data + ", ";

                        satCount++;
                    }

                    // Count satellites at or above the SNR threshold
                    if (gs.getSnr() >= gpsConfig.snrThreshold)
                        snr++;

                }

                // After timeCheckSnr seconds of waiting, enough satellites at the threshold extend
                // the wait to fixTimeoutHigh. With minSatsCnt 4, four strong satellites are
                // enough. The longer timeout holds until the next start.
                if (elapsedSeconds > gpsConfig.timeCheckSnr) {
                    if (snr >= gpsConfig.minSatsCnt) {
                        gpsTimeoutForFix = gpsConfig.fixTimeoutHigh;
                    }
                }

                // A report with no satellites in the fix keeps the previous count for the SATSUSED
                // extra.
                if (usedSats > 0) { // Ensure this was the last report with fix
                    lastSatellitesInFix = usedSats;
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {

            // Location null
            if (null == location)
                return;

            // Gps location
            if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {

                // Has bearing, or the wait for a fix is about to time out
                if ((true == location.hasBearing()) || ((elapsedSeconds + 2) > gpsTimeoutForFix)) {

                    // At the configured interval, one accepted location ends the window and hands
                    // over to AlarmTimeouts. Under a requested interval the listener stays on and
                    // keeps accepting locations.
                    if (gpsConfig.updateInterval == updateInterval) {
                        removeGpsListener();
                        AlarmTimeouts.startGpsTimeout(mContext, gpsConfig.updateInterval * 1000);
                    }

                    // The extras carry the latest NMEA values and satellite count. Fields not yet
                    // parsed are null, and the DOP fields are empty after a previous use until new
                    // NMEA arrives.
                    Bundle bundle = new Bundle();
                    bundle.putString("HDOP", latestHdop);
                    bundle.putString("PDOP", latestPdop);
                    bundle.putString("VDOP", latestVdop);
                    bundle.putString("GEOIDHEIGHT", geoIdHeight);
                    bundle.putString("AGEOFDGPSDATA", ageOfDgpsData);
                    bundle.putString("DGPSID", dgpsId);
                    bundle.putBoolean("PASSIVE", false);
                    bundle.putString("LISTENER", "GPS");
                    bundle.putInt("SATSUSED", lastSatellitesInFix);

                    location.setExtras(bundle);

                    // Post at most one location per update interval
                    if (SystemClock.elapsedRealtime() - lastTimeLocUsed >= (gpsConfig.updateInterval * 1000)) {
                        lastTimeLocUsed = SystemClock.elapsedRealtime();
                        EventBus.getDefault().post(new NewLocationEvent(location));
                    }

                    // Cleared so that a later location does not carry DOP values from an older
                    // sentence; the other NMEA fields are kept.
                    latestHdop = "";
                    latestPdop = "";
                    latestVdop = "";

                    if (location.hasSpeed()) {
                        // Math.round sends whole m/s to SpeedEvent: 13.6 m/s is posted as 14,
                        // while lastSpeed keeps 13.6. SpeedEvent is not throttled like
                        // NewLocationEvent.
                        EventBus.getDefault().post(new SpeedEvent(Math.round(location.getSpeed())));
                        lastSpeed = location.getSpeed();
                    }
                }
            }
        } catch (Exception lostException) {
            Log.e(TAG, "GeneralLocationListener.onLocationChanged", lostException);
        }
    }

    /**
     * Also applies a pending interval: a non-zero request that differs from the current one
     * restarts monitoring with it.
     */
    @Override
    public void onNmeaReceived(long timestamp, String nmea) {

        if (newUpdateInterval != updateInterval)
            if (newUpdateInterval != 0){
                updateInterval = newUpdateInterval;
                changeUpdateInterval(newUpdateInterval);
            }

        if (!Utils.IsNullOrEmpty(nmea)) {

            // The last field still carries the *checksum suffix, which is cut off where that field
            // is read.
            String[] nmeaParts = nmea.split(",");

            // Only $GPGSA and $GPGGA match, compared case-insensitively, so other talker prefixes
            // are ignored. In GSA, field 15 is PDOP, 16 HDOP and 17 VDOP. An empty field keeps the
            // older value.
            if (nmeaParts[0].equalsIgnoreCase("$GPGSA")) {
                if ((nmeaParts.length > 15) && (!Utils.IsNullOrEmpty(nmeaParts[15])))
                    latestPdop = nmeaParts[15];
                if ((nmeaParts.length > 16) && (!Utils.IsNullOrEmpty(nmeaParts[16])))
                    latestHdop = nmeaParts[16];
                // VDOP runs straight into the checksum: "1.2*4F" yields "1.2". A field holding
                // only the checksum is skipped.
                if ((nmeaParts.length > 17) && (!Utils.IsNullOrEmpty(nmeaParts[17])) && (!nmeaParts[17].startsWith("*")))
                    latestVdop = nmeaParts[17].split("\\*")[0];
            }

            // In GGA, field 8 is HDOP, which overwrites any GSA value; 11 is geoid height, 13 age
            // of DGPS data and 14 DGPS station id.
            if (nmeaParts[0].equalsIgnoreCase("$GPGGA")) {
                if ((nmeaParts.length > 8) && (!Utils.IsNullOrEmpty(nmeaParts[8])))
                    latestHdop = nmeaParts[8];
                if ((nmeaParts.length > 11) && (!Utils.IsNullOrEmpty(nmeaParts[11])))
                    geoIdHeight = nmeaParts[11];
                if ((nmeaParts.length > 13) && (!Utils.IsNullOrEmpty(nmeaParts[13])))
                    ageOfDgpsData = nmeaParts[13];
                if ((nmeaParts.length > 14) && (!Utils.IsNullOrEmpty(nmeaParts[14])) && (!nmeaParts[14].startsWith("*")))
                    dgpsId = nmeaParts[14].split("\\*")[0];
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG, "Provider disabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "Provider enabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        if (status == LocationProvider.OUT_OF_SERVICE) {
            Log.i(TAG, provider + " is out of service");
        }

        if (status == LocationProvider.AVAILABLE) {
            Log.i(TAG, provider + " is available");
        }

        if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            Log.i(TAG, provider + " is temporarily unavailable");
        }
    }

    /**
     * Starts with the configured interval unless a pending request overrides it.
     */
    public void startGpsMonitoring() {
        startGpsMonitoring(gpsConfig.updateInterval);
    }

    /**
     * A pending non-zero interval replaces the argument and is then cleared. Intervals are in
     * seconds, and the request takes milliseconds with a 0 m minimum distance, so 10 becomes 10000
     * ms.
     */
    public void startGpsMonitoring(long interval) {

        if (newUpdateInterval != interval)
            if (newUpdateInterval != 0)
                interval = newUpdateInterval;

        updateInterval = interval;
        newUpdateInterval = 0;

        Log.i(TAG, "Requesting GPS location updates: " + interval);
        gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (interval * 1000), 0, this);
        addStatusListeners();
        startTimeoutForFix();
    }

    /**
     * Cancels the pending GPS alarm as well as the listeners, whereas the stop after a fix or
     * timeout arms one.
     */
    public void stopGpsMonitoring() {
        AlarmTimeouts.stopGpsTimeout();
        removeGpsListener();
    }

    /**
     * Created once on first registration and reused, so that removeStatusListeners unregisters the
     * same objects.
     */
    private GnssStatus.Callback mGnssStatusCallback = null;
    private OnNmeaMessageListener mNmeaMessageListener = null;

    /**
     * From API 24 the GNSS status callback and the NMEA message listener feed the same handlers
     * as the GpsStatus listeners, which apps targeting Android 12 or later may no longer use.
     */
    private void addStatusListeners() {
        if (Build.VERSION.SDK_INT >= 24) {
            if (mGnssStatusCallback == null) {
                mGnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onStarted() {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
                    }

                    @Override
                    public void onStopped() {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                    }

                    @Override
                    public void onFirstFix(int ttffMillis) {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        // Same counts as the GPS_EVENT_SATELLITE_STATUS case, with C/N0 as the SNR.
                        int snr = 0;
                        int usedSats = 0;
                        for (int i = 0; i < status.getSatelliteCount(); i++) {
                            // Unlike the legacy loop, the C/N0 > 3 test only feeds usedSats, and
                            // no satellite list is built.
                            if (status.getCn0DbHz(i) > 3.0f && status.usedInFix(i))
                                usedSats++;
                            if (status.getCn0DbHz(i) >= gpsConfig.snrThreshold)
                                snr++;
                        }
                        if ((elapsedSeconds > gpsConfig.timeCheckSnr) && (snr >= gpsConfig.minSatsCnt))
                            gpsTimeoutForFix = gpsConfig.fixTimeoutHigh;
                        if (usedSats > 0)
                            lastSatellitesInFix = usedSats;
                    }
                };
                mNmeaMessageListener = new OnNmeaMessageListener() {
                    @Override
                    public void onNmeaMessage(String message, long timestamp) {
                        onNmeaReceived(timestamp, message);
                    }
                };
            }
            // A null handler delivers callbacks on the looper of the thread that registers them.
            gpsLocationManager.registerGnssStatusCallback(mGnssStatusCallback, null);
            gpsLocationManager.addNmeaListener(mNmeaMessageListener, null);
        } else {
            // Below API 24 this object itself serves as the GpsStatus and NMEA listener.
            gpsLocationManager.addGpsStatusListener(this);
            gpsLocationManager.addNmeaListener(this);
        }
    }

    private void removeStatusListeners() {
        if (Build.VERSION.SDK_INT >= 24) {
            // Skipped when the callback was never created, meaning the listeners were never added.
            if (mGnssStatusCallback != null) {
                gpsLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                gpsLocationManager.removeNmeaListener(mNmeaMessageListener);
            }
        } else {
            gpsLocationManager.removeGpsStatusListener(this);
            gpsLocationManager.removeNmeaListener(this);
        }
    }
}
