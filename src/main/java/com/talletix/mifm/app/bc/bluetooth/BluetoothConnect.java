/*
 * Contract for a Bluetooth link: connect to a device with a protocol, disconnect, send raw command
 * bytes, query state and device type, and run an OTA update.
 */
package com.talletix.mifm.app.bc.bluetooth;

import android.bluetooth.BluetoothDevice;

interface BluetoothConnect {
    void connect(BluetoothDevice device, BluetoothProtocol bluetoothProtocol);

    void disconnect();

    boolean getConnectState();

    int getBluetoothDeviceType();

    void sendCommand(byte[] comm);

    /*ota*/
    void startOTA(int type, byte[] data, String path);

    byte[] getCRC();

    void startOTAUpdate();
}
