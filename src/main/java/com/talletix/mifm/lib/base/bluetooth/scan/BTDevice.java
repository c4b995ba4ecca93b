/*
 * Snapshots a BLE scan result's name, address and signal strength together with the product id the
 * caller supplies, and orders devices by signal.
 */
package com.talletix.mifm.lib.base.bluetooth.scan;

import android.bluetooth.le.ScanResult;

public class BTDevice implements Comparable<BTDevice> {
    private final String name;
    private final String mac;
    private final int productId;
    private final int rss;

    BTDevice(ScanResult result, int productId) {
        this.productId = productId;
        this.name = result.getDevice().getName();
        this.mac = result.getDevice().getAddress();
        this.rss = result.getRssi();
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getProductId() {
        return productId;
    }

    int getRss() {
        return rss;
    }

    @Override
    public int compareTo(BTDevice o) {
        // The reversed comparison puts stronger signals first: -40 dBm sorts before -70 dBm.
        return Integer.compare(o.getRss(), this.rss);
    }
}
