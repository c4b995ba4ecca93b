/*
 * Shows, cancels and handles taps on system notifications built from PushInfo, through a single
 * lazily created instance that holds the NotificationManager. showNotify builds each notification
 * on a channel named after ID_LOG. Unless the id equals ID_LOG, tapping the notification sends a
 * broadcast limited to this package, with the PushInfo.NOTIFICATION action, the push type and the
 * wrapped intent. registerReceiver must run first for those broadcasts to reach
 * NotifyClickReceiver, and unregisterReceiver releases it.
 */
package com.talletix.mifm.lib.base.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.common_util.ApplicationInstance;

public class MIFMNotification  {
    /**
     * Used two ways: its decimal string names the channel, and a notification posted with this id
     * gets no tap action.
     */
    private static final int ID_LOG = 1314110;
    private final NotificationManager manager;
    private static MIFMNotification notification;

    private MIFMNotification() {
        manager = (NotificationManager)ApplicationInstance.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static MIFMNotification getInstance() {
        if(notification == null) {
            notification = new MIFMNotification();
        }
        return notification;
    }

    public void showNotify(PushInfo pushInfo) {
        // The push type doubles as the notification id, so a new push of the same type replaces
        // the one already shown.
        showNotify(pushInfo, pushInfo.getType());
    }

    public void showNotify(PushInfo pushInfo, int id) {
        if(pushInfo == null || manager == null) {
            return;
        }
        try {
            Application application = ApplicationInstance.getInstance().getApplication();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(application, String.valueOf(ID_LOG));

            // An icon value of 0 means none was given, so the small icon is left unset.
            if(pushInfo.getIco() != 0) {
                mBuilder.setSmallIcon(pushInfo.getIco());
            }
            mBuilder.setContentTitle(pushInfo.getTitle())
                    .setContentText(pushInfo.getDescription())
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX);

            if(ID_LOG != id){
                Intent clickIntent = new Intent(PushInfo.NOTIFICATION);
                // Limiting the broadcast to this package lets the non-exported receiver below
                // still get it.
                clickIntent.setPackage(application.getPackageName());
                clickIntent.putExtra("notify_type",pushInfo.getType());
                if(pushInfo.getIntent() != null) {
                    clickIntent.putExtra("realIntent", pushInfo.getIntent());
                }
                // Each tap intent uses the notification id as its request code with
                // FLAG_UPDATE_CURRENT, so only a notification with the same id has its extras replaced.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(application, id,
                        clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                mBuilder.setContentIntent(pendingIntent);
            }
            Notification notification = mBuilder.build();
            notification.defaults = Notification.DEFAULT_ALL;
            // DEFAULT_ALL turns on default sound, vibration and lights, and FLAG_AUTO_CANCEL
            // removes the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            manager.notify(id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void cancel(int i) {
        if(manager != null) {
            manager.cancel(i);
        }
    }

    public void cancelAll() {
        // Clears only the ids of these two push types, which works because showNotify(PushInfo)
        // posts under the type; notifications with other ids stay.
        cancel(PushInfo.PUSH_TRAFFIC);
        cancel(PushInfo.VC_ERROR);
    }

    /**
     * Static, so one receiver serves the whole process; null means none is registered.
     */
    private static NotifyClickReceiver notifyClickReceiver;

    public void registerReceiver() {
        // The null check stops repeated calls from registering a second receiver.
        if(notifyClickReceiver == null) {
            notifyClickReceiver = new NotifyClickReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PushInfo.NOTIFICATION);
            ContextCompat.registerReceiver(ApplicationInstance.getInstance().getApplication(),
                    notifyClickReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public void unregisterReceiver() {
        if(notifyClickReceiver != null) {
            ApplicationInstance.getInstance().getApplication().unregisterReceiver(notifyClickReceiver);
            notifyClickReceiver = null;
        }
    }


}
