/*
 * Base for purifier screens without a title bar. It drops connection and data callbacks for other
 * device types, moves the rest to the UI thread and hands them to the one-argument hooks. Those
 * hooks do nothing unless a subclass overrides them.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.BaseActivity;

abstract class PluginBaseActivity extends BaseActivity {

    @Override
    public void onConnectChange(final int deviceType, final int connectType) {
        // Events whose device type differs from the manager's are dropped, so the hooks only ever
        // see this purifier.
        if (deviceType == PluginBluetoothManager.instance.getDeviceType()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectChange(connectType);
                }
            });
        }
    }

    @Override
    public void onDataGet(final int deviceType, final int dataType, final byte[] data) {
        if (deviceType == PluginBluetoothManager.instance.getDeviceType()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDataGet(dataType, data);
                }
            });
        }
    }

    /**
     * Subclass hook, always called on the UI thread with the connection state.
     */
    public void onConnectChange(int connectType) {

    }

    public void onDataGet(int dataType, byte[] data) {

    }
}
