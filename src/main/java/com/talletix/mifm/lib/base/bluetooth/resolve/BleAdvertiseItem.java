/*
 * Package-private holder built by BleAdvertisement and read by MiotPacketParser; its fields are
 * visible only inside this package.
 */
package com.talletix.mifm.lib.base.bluetooth.resolve;

/**
 * 广播数据中的一项：类型(AD type)和数据
 */
public class BleAdvertiseItem {
    /**
     * AD type, e.g. 0x16 service data with a 16-bit UUID
     */
    final int type;
    /**
     * The item's data, without the length and type bytes
     */
    final byte[] bytes;

    BleAdvertiseItem(int type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }
}
