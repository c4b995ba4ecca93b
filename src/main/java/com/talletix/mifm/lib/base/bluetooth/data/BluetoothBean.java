/*
 * Pairs a UUID string with a byte array; the array is not copied in or out, so changes to it show
 * through.
 */
package com.talletix.mifm.lib.base.bluetooth.data;

/**
 * 蓝牙收到的一条数据：特征值UUID和数据
 */
public class BluetoothBean {
    private final String uuid;
    private final byte[] data;

    public BluetoothBean(String uuid, byte[] data) {
        this.uuid = uuid;
        this.data = data;
    }

    public String getUuid() {
        return uuid;
    }

    public byte[] getData() {
        return data;
    }
}
