/*
 * Callback contract for objects that receive OTA, progress, connection, Bluetooth scan, data and
 * message notifications.
 */
package com.talletix.mifm.lib.base;

public interface ActivityObserver {

    void onOTAChange(int upgrade_code);

    void onUpdateProgress(int type);

    void onConnectChange(int connect_code, int channel);

    void onBTScanStart();

    void onBTScan();

    void onBTScanStop();

    void onDataGet(int channel, int data_type, byte[] data);

    void onMessage();
}
