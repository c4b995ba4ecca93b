package com.miot.api.bluetooth.response;

import android.os.Bundle;

/**
 * Stand-in for the MIOT SDK's BleConnectResponse: the answer to
 * BluetoothManager.connect or secureConnect; data is an empty Bundle. Code 0 is success, any
 * other value a failure.
 */
public interface BleConnectResponse {

    void onResponse(int code, Bundle data);
}
