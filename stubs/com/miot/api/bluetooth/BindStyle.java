package com.miot.api.bluetooth;

/**
 * Stand-in for the MIOT SDK's BindStyle: how the app binds the device it connects to (set in
 * BluetoothDeviceConfig).
 */
public enum BindStyle {
    /**
     * Weak binding: the device is remembered on the phone only.
     */
    WEAK
}
