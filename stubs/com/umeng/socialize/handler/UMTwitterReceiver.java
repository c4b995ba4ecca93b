package com.umeng.socialize.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UMeng share SDK's UMTwitterReceiver, the broadcast receiver that takes the
 * results of Twitter shares. No Twitter share runs behind this stand-in, so a broadcast that
 * reaches it carries nothing to act on.
 */
public class UMTwitterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
