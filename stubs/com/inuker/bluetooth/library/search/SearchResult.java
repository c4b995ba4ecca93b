package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/**
 * Stand-in for the BLE search library's SearchResult: one device seen during a search, made from
 * the Android ScanResult that BluetoothLeScanner delivered.
 */
public class SearchResult {

    /**
     * The Android scan result this one was made from.
     */
    public final ScanResult scanResult;

    /**
     * Lacks the library's rssi field; scanResult.getRssi() gives it.
     */
    public final BluetoothDevice device;

    /**
     * The raw advertisement bytes (empty when the scan result carried none).
     */
    public final byte[] scanRecord;

    public SearchResult(ScanResult scanResult) {
        this.scanResult = scanResult;
        this.device = scanResult.getDevice();
        this.scanRecord = scanResult.getScanRecord() != null && scanResult.getScanRecord().getBytes() != null
                ? scanResult.getScanRecord().getBytes() : new byte[0];
    }
}
