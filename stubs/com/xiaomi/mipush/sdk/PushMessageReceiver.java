package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver: the broadcast receiver through which
 * the push service reports to the app, one callback per kind of report, each one for the app to
 * override. No push service stands behind this stand-in, so no broadcast carries a report and
 * onReceive has nothing to hand on.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Unlike the SDK's receiver, which dispatches each push broadcast to the matching callback
     * below, this empty onReceive calls none.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * A notification message reached the device.
     */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /**
     * The user tapped a notification message.
     */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /**
     * A pass-through message (not shown as a notification) arrived.
     */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /**
     * The result of registering with the push service.
     */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * The result of any other command, such as a topic subscription.
     */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
