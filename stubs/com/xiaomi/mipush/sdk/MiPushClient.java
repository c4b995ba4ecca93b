package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient, the entry point the app calls for its
 * registration id and topic subscriptions. No push service stands behind this stand-in: the app
 * is never registered, so it has no registration id, and subscriptions have nowhere to go.
 */
public class MiPushClient {

    /**
     * @return null: without a push service the app never gets a registration id
     */
    public static String getRegId(Context context) {
        // Always null, unlike the SDK, which gives the id once registration has succeeded.
        return null;
    }

    /**
     * Nothing to subscribe with: there is no push service behind this stand-in.
     */
    public static void subscribe(Context context, String topic, String category) {
    }

    /**
     * Nothing to unsubscribe from: there is no push service behind this stand-in.
     */
    public static void unsubscribe(Context context, String topic, String category) {
    }
}
