/*
 * Exposes each SDK action and extra name through a static method that reads the matching
 * XmBluetoothManager constant at call time. Callers can register receivers and read intent extras
 * without referring to the SDK class themselves.
 */
package com.talletix.mifm.lib.base.bluetooth;

import com.miot.api.bluetooth.XmBluetoothManager;

/**
 * 小米蓝牙SDK广播的action与extra名称
 * (the broadcasts the MIOT BLE SDK sends for connection status and notified values)
 */
public class XmConstant {

    /**
     * 连接状态变化，状态值见 KEY_CONNECT_STATUS
     */
    public static String ACTION_CONNECT_STATUS_CHANGED() {
        return XmBluetoothManager.ACTION_CONNECT_STATUS_CHANGED;
    }

    /**
     * 通知通道收到数据
     */
    public static String ACTION_CHARACTER_CHANGED() {
        return XmBluetoothManager.ACTION_CHARACTER_CHANGED;
    }

    /**
     * These are extra names only; taking the values out of a received intent, with the matching
     * type, is left to the receiver.
     */
    public static String KEY_DEVICE_ADDRESS() {
        return XmBluetoothManager.KEY_DEVICE_ADDRESS;
    }

    /**
     * 0x10 已连接，0x20 已断开
     */
    public static String KEY_CONNECT_STATUS() {
        return XmBluetoothManager.KEY_CONNECT_STATUS;
    }

    public static String KEY_SERVICE_UUID() {
        return XmBluetoothManager.KEY_SERVICE_UUID;
    }

    public static String KEY_CHARACTER_UUID() {
        return XmBluetoothManager.KEY_CHARACTER_UUID;
    }

    public static String KEY_CHARACTER_VALUE() {
        return XmBluetoothManager.KEY_CHARACTER_VALUE;
    }
}
