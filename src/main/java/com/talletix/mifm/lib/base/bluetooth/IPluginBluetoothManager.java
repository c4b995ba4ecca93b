/*
 * Forms the abstract base for a device's Bluetooth manager: it keeps the MAC, connection flags and
 * firmware version info, and reports connect and disconnect events to UIManager under its device
 * type. Subclasses supply the link itself through invokeMethod and disConnect, and clear their own
 * data in reSetData, which the disconnect path calls before notifying the UI.
 */
package com.talletix.mifm.lib.base.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.talletix.mifm.lib.base.UIManager;

/**
 * 藍芽操作類
 *
 */

public abstract class IPluginBluetoothManager implements Constant {

    /**
     * Log tag built from deviceType, for example "BluetoothManager_289" for DEVICE_BC; both the
     * constructor and setDeviceType rebuild it.
     */
    protected String TAG;

    protected int deviceType;

    protected boolean isBuildApp;

    protected String mMac = "";

    /**
     * volatile so Bluetooth callback threads and UI threads see each other's updates to these
     * flags.
     */
    protected volatile boolean isConnected = false;
    protected volatile boolean isConnecting = false;
    protected volatile boolean isOtaUpdating = false;

    protected int currProgress = 0;
    //當前應用版本
    protected String nowVersion = "";
    //服務器最新的版本
    protected String latestVersion;
    //文件下載地址
    protected String downloadUrl;
    //更新信息
    protected String changeLog;

    protected IPluginBluetoothManager(@DeviceType int deviceType, boolean isBuildApp) {
        TAG = "BluetoothManager_" + deviceType;
        this.deviceType = deviceType;
        this.isBuildApp = isBuildApp;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(@DeviceType int deviceType) {
        this.TAG = "BluetoothManager_" + deviceType;
        this.deviceType = deviceType;
    }

    public boolean isBtOpenState() {
        boolean state = false;
        try {
            // Any exception from the adapter is swallowed and the method reports false, the same
            // answer as for a device with no adapter.
            state = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
        } catch (Exception ignored) {
        }
        return state;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public boolean isReadConnect() {
        // True only when idle: neither connected nor in the middle of connecting.
        return !isConnected && !isConnecting;
    }

    /**
     * 清理數據
     */
    protected abstract void reSetData();


    /**
     * 藍芽連接成功
     */
    protected void onBTConnected() {
        // Only notifies the UI; isConnected and isConnecting are left as they are.
        UIManager.getInstance().onConnectChange(deviceType, CONNECTED);
    }

    /**
     * 藍芽斷開成功
     */
    protected void onBTDisconnected() {
        // Flags are cleared and subclass data reset before the UI hears DISCONNECTED, so a
        // listener that queries this manager sees the idle state.
        isConnecting = false;
        isConnected = false;
        reSetData();
        UIManager.getInstance().onConnectChange(deviceType, DISCONNECTED);
    }


    public String getNowVersion() {
        return nowVersion == null ? "" : nowVersion;
    }

    public void setNowVersion(String version) {
        this.nowVersion = version;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public abstract void invokeMethod(@MethodID String method, Object... values);

    public abstract void disConnect();

}
