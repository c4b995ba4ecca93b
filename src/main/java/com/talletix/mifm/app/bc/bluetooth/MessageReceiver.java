/*
 * Handles an app-defined broadcast and Bluetooth A2DP connection-state broadcasts by calling into
 * PluginBluetoothManager, with a static flag that stops A2DP forwarding once the app broadcast
 * arrives.
 */
package com.talletix.mifm.app.bc.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talletix.mifm.lib.common_util.LogUtil;

public class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_APP_BC = "com.talletix.mifm.APP";
    /**
     * Static, so it is shared by every instance; nothing here sets it back to true, so it stays
     * false for the rest of the process.
     */
    private static boolean launchFlag = true;
    public MessageReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action){
                case ACTION_APP_BC:
                    // Cleared before the disconnect, so any A2DP state change delivered afterwards
                    // is no longer forwarded.
                    launchFlag = false;
                    PluginBluetoothManager.instance.disConnect();
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    LogUtil.e("车充","蓝牙连接状态改变");
                    if (launchFlag){
                        PluginBluetoothManager.instance.connectStateChange();
                    }
                    break;
            }
        }
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_APP_BC);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
    }

    public void unregisterReceiver() {

    }
}
