/*
 * Handles the tap broadcasts from MIFMNotification by starting the wrapped "realIntent", from the
 * top activity if there is one, otherwise from the receiver's context in a new task.
 */
package com.talletix.mifm.lib.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.base.UIManager;

public class NotifyClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent i = intent.getParcelableExtra("realIntent");
            BaseActivity activity = UIManager.getInstance().getTopActivity();
            if(activity != null) {
                activity.startActivityInAlpha(i, null);
            } else {
                // A non-activity context needs NEW_TASK to start an activity; setFlags replaces
                // the intent's earlier flags.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
