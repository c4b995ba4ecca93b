package com.miot.api.bluetooth.response;

/**
 * Stand-in for the MIOT SDK's BleWriteResponse: the answer to
 * BluetoothManager.write; no data. Code 0 is success, any
 * other value a failure.
 */
public interface BleWriteResponse {

    void onResponse(int code, Void data);
}
