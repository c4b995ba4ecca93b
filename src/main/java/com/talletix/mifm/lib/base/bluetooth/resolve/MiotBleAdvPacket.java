/*
 * Holds the product id from one advertisement; only classes in this package can construct it.
 */
package com.talletix.mifm.lib.base.bluetooth.resolve;

/**
 * 小米(MIOT)设备广播包
 */
public class MiotBleAdvPacket {
    /**
     * 产品ID，例如 653 车载净化器Pro
     */
    public final int productId;

    MiotBleAdvPacket(int productId) {
        this.productId = productId;
    }
}
