package com.miot.api.bluetooth.response;

/**
 * Stand-in for the MIOT SDK's BleNotifyResponse: the answer to
 * BluetoothManager.notify; no data. Code 0 is success, any
 * other value a failure.
 */
public interface BleNotifyResponse {

    void onResponse(int code, Void data);
}
