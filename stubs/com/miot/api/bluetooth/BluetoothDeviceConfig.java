package com.miot.api.bluetooth;

/**
 * Stand-in for the MIOT SDK's BluetoothDeviceConfig: which product (id and model) the app
 * connects and how it binds it; handed to BluetoothManager.setDeviceConfig.
 */
public class BluetoothDeviceConfig {
    public BindStyle bindStyle;
    public int productId;
    public String model;
}
