/*
 * Handles a notification click. It unwraps the activity intent carried in the "realIntent" extra
 * and drops the click unless that intent resolves to an activity in this app's own package. It
 * then clears any URI permission grant flags, reports type 102 clicks to NotifyEventHandler with
 * the "create" extra, and starts the activity.
 */
package com.talletix.mifm.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talletix.mifm.event.NotifyEventHandler;

/**
 * Description: 业务提醒点击的接收器 <br>
 *
 */
public class NotifyClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
        // This check comes before any use of realIntent, so a missing extra or an intent that
        // resolves to another package is never launched or reported.
        if (!isOwnActivity(context, realIntent)) {
            return;
        }
        // Clearing these four flags means launching the activity cannot hand out read, write,
        // persistable or prefix URI access through this intent.
        realIntent.setFlags(realIntent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        int messageType = intent.getIntExtra("notify_type", -1);
        switch (messageType) {
            case 102:
                NotifyEventHandler mEventHandler = new NotifyEventHandler();
                // A missing "create" extra is passed as 0L.
                mEventHandler.onNotifyClick(realIntent.getLongExtra("create", 0L));
                break;
            default:
                break;
        }
        context.startActivity(realIntent);
    }

    /**
     * Returns false for a null intent, for one that no activity can handle, and for one that
     * resolves to another app's package.
     */
    private static boolean isOwnActivity(Context context, Intent target) {
        if (target == null) {
            return false;
        }
        ComponentName component = target.resolveActivity(context.getPackageManager());
        return component != null && context.getPackageName().equals(component.getPackageName());
    }
}
