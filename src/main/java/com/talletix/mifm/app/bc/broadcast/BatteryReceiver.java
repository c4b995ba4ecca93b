/*
 * Turns each battery-changed broadcast into a map of battery readings and posts it to the handler
 * given to the constructor. Every value is stored as a String under the BatteryManager extra name,
 * except the plug type. The message carries what set to BATTERY_INFO so the handler can tell it
 * apart. The same map instance is reused across broadcasts.
 */
package com.talletix.mifm.app.bc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class BatteryReceiver extends BroadcastReceiver {

    /**
     * One map is shared by all broadcasts: it is cleared and refilled on each one, so a receiver
     * of an earlier message sees the newer values.
     */
    private final Map<String, Object> map = new HashMap<>();

    /**
     * Value placed in Message.what so the handler can tell battery messages from others.
     */
    public static final int BATTERY_INFO = 1001;

    private final Handler mHandler;

    public BatteryReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so registering for more actions sends nothing extra.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            map.clear();
            // Prefixing "" turns each int into a String; a missing level reads as "0".
            map.put(BatteryManager.EXTRA_LEVEL, "" + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
            map.put(BatteryManager.EXTRA_SCALE, "" + intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
            // A missing technology extra becomes the text "null" through string concatenation.
            map.put(BatteryManager.EXTRA_TECHNOLOGY, "" + intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            map.put(BatteryManager.EXTRA_STATUS, "" + intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
            // The plug type goes under the literal key "plugType" rather than an extra name.
            map.put("plugType", "" + intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            map.put(BatteryManager.EXTRA_HEALTH, "" + intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
            map.put(BatteryManager.EXTRA_VOLTAGE, "" + intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
            map.put(BatteryManager.EXTRA_TEMPERATURE, "" + intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));

            Message message = mHandler.obtainMessage();
            message.what = BATTERY_INFO;
            message.obj = map;
            mHandler.sendMessage(message);
        }
    }
}
