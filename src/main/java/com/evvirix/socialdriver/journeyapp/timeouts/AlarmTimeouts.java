/*
 * All state is static: the registered application context and one PendingIntent per timeout,
 * guarded by the class lock that the synchronized methods and the receiver share. Starting a
 * timeout goes through schedule, which registers sReceiver on first use and sets a wakeup alarm.
 * Stopping goes through cancel. When an alarm fires, the receiver clears that timeout's handle and
 * then posts its event on the default EventBus.
 */
package com.evvirix.socialdriver.journeyapp.timeouts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.events.GpsGetNewFixEvent;
import com.evvirix.socialdriver.journeyapp.events.JourneyTimeoutEvent;

import de.greenrobot.event.EventBus;

/**
 * The library's two timeouts, kept as AlarmManager alarms so they fire with the device asleep:
 * the journey timeout posts a JourneyTimeoutEvent, the GPS timeout a GpsGetNewFixEvent. Each
 * alarm is a broadcast to a receiver registered here at first use; starting a timeout that is
 * already armed replaces it. Times are in milliseconds from now.
 */
public final class AlarmTimeouts {

    private static final String TAG = "AlarmTimeouts";
    private static final String ACTION_JOURNEY_TIMEOUT = "com.evvirix.socialdriver.journeyapp.timeouts.JOURNEY_TIMEOUT";
    private static final String ACTION_GPS_TIMEOUT = "com.evvirix.socialdriver.journeyapp.timeouts.GPS_TIMEOUT";

    private static Context sContext = null;
    private static PendingIntent sJourneyTimeout = null;
    private static PendingIntent sGpsTimeout = null;

    /**
     * The two timeouts are told apart by action, and any other action is ignored.
     */
    private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_JOURNEY_TIMEOUT.equals(intent.getAction())) {
                // Cleared before posting, so a subscriber that restarts the timeout from the event
                // keeps its new alarm.
                synchronized (AlarmTimeouts.class) {
                    sJourneyTimeout = null;
                }
                Log.i(TAG, "journey timeout reached");
                EventBus.getDefault().post(new JourneyTimeoutEvent());
            } else if (ACTION_GPS_TIMEOUT.equals(intent.getAction())) {
                synchronized (AlarmTimeouts.class) {
                    sGpsTimeout = null;
                }
                Log.i(TAG, "gps timeout reached");
                EventBus.getDefault().post(new GpsGetNewFixEvent());
            }
        }
    };

    private AlarmTimeouts() {
    }

    /**
     * Cancels a pending journey alarm first, so only one is ever armed. For example, 60000 fires
     * one minute after this call.
     */
    public static synchronized void startJourneyTimeout(Context context, long timeoutMs) {
        stopJourneyTimeout();
        sJourneyTimeout = schedule(context, ACTION_JOURNEY_TIMEOUT, timeoutMs);
    }

    public static synchronized void stopJourneyTimeout() {
        cancel(sJourneyTimeout);
        sJourneyTimeout = null;
    }

    /**
     * True from startJourneyTimeout until the alarm fires or stopJourneyTimeout runs.
     */
    public static synchronized boolean isJourneyTimeoutActive() {
        return sJourneyTimeout != null;
    }

    public static synchronized void startGpsTimeout(Context context, long timeoutMs) {
        stopGpsTimeout();
        sGpsTimeout = schedule(context, ACTION_GPS_TIMEOUT, timeoutMs);
    }

    public static synchronized void stopGpsTimeout() {
        cancel(sGpsTimeout);
        sGpsTimeout = null;
    }

    private static PendingIntent schedule(Context context, String action, long timeoutMs) {
        // A context without an application context is used as it is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The receiver lives in the application context, registered once per application.
        if (sContext != app) {
            sContext = app;
            IntentFilter filter = new IntentFilter(ACTION_JOURNEY_TIMEOUT);
            filter.addAction(ACTION_GPS_TIMEOUT);
            if (Build.VERSION.SDK_INT >= 33) {
                sContext.registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                sContext.registerReceiver(sReceiver, filter);
            }
        }
        // setPackage keeps the broadcast inside this app. The action and request code 0 identify
        // the PendingIntent, so the two timeouts never replace each other.
        Intent intent = new Intent(action).setPackage(sContext.getPackageName());
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent. FLAG_IMMUTABLE is required for
        // PendingIntents from API 31.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(sContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime counts time asleep and matches ELAPSED_REALTIME_WAKEUP, so changes to
        // the wall clock don't move the alarm.
        long triggerAt = SystemClock.elapsedRealtime() + timeoutMs;
        // Exact alarms need the user's consent from Android 12; without it the alarm is inexact.
        if (Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * Does nothing before the first schedule, since sContext is still null. Otherwise it cancels
     * both the alarm and the PendingIntent.
     */
    private static void cancel(PendingIntent pendingIntent) {
        if (pendingIntent != null && sContext != null) {
            ((AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
