/*
 * Base for purifier screens with a title bar. It drops connection and data callbacks for other
 * device types, moves the rest to the UI thread and hands them to the one-argument hooks, which do
 * nothing unless overridden. Every activity here that has a title extends it.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.TitleBaseActivity;

abstract class PluginTitleBaseActivity extends TitleBaseActivity {

    @Override
    public void onConnectChange(final int deviceType, final int connectType) {
        // Events whose device type differs from the manager's are dropped, so subclasses only ever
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

    public void onConnectChange(int connectType) {

    }

    /**
     * Subclass hook, always called on the UI thread with the data type and the raw bytes.
     */
    public void onDataGet(int dataType, byte[] data) {

    }
}
