/*
 * Holds one device's identity and status for the UI: a product id fixed at construction, plus a
 * MAC, a connect state and device info text that callers update through setters. The isConnect
 * flag and connectState are stored separately, and neither setter changes the other.
 */
package com.talletix.mifm.lib.base.bluetooth;

import android.content.Context;

import androidx.annotation.IntDef;

import com.talletix.mifm.lib.base.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceState {

    private final int productId;
    private boolean isConnect;

    public DeviceState(int productId) {
        this.productId = productId;
    }

    public String getName(Context context) {
        return context.getString(getNameResId());
    }

    /**
     * Returns the same string resource whatever the product id; getName resolves it through the
     * given Context.
     */
    public int getNameResId() {
        return R.string.device_bc;
    }

    public int getProductId() {
        return productId;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public static final int CONNECTING = 0x00;
    public static final int CONNECTED = 0x01;
    public static final int DISCONNECTED = 0x02;

    /**
     * open = true lets lint accept values beyond these three.
     */
    @IntDef(value = {CONNECTING, CONNECTED, DISCONNECTED}, open = true)
    @Retention(RetentionPolicy.SOURCE)
    private @interface ConnectState {
    }

    private String mMac = "";
    /**
     * volatile so a state written on one thread is seen by readers on another; it starts as
     * DISCONNECTED.
     */
    private volatile int connectState = DISCONNECTED;

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int state) {
        this.connectState = state;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    /*设备信息*/
    private String cardMsg = "";

    public String getCardMsg() {
        return cardMsg;
    }

    public void setCardMsg(String cardMsg) {
        this.cardMsg = cardMsg;
    }
}
