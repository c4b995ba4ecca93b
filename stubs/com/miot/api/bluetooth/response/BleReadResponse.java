package com.miot.api.bluetooth.response;

/**
 * Stand-in for the MIOT SDK's BleReadResponse: the answer to
 * BluetoothManager.read; data is the characteristic value. Code 0 is success, any
 * other value a failure.
 */
public interface BleReadResponse {

    void onResponse(int code, byte[] data);
}
