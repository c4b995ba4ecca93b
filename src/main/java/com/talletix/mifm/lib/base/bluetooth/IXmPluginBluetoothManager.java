/*
 * Connects to one BLE device through the Miot bluetooth manager, turns its notifications and reads
 * into data callbacks for subclasses, and retries failed links. connect() starts a secure or plain
 * connection with one shared response object. On success, that response registers a broadcast
 * receiver and enables notifications on each notify UUID. Notifications and read results both go
 * through DataGet, and the first packet is what marks the link as connected. Subclasses supply the
 * data and OTA handlers and the hooks that run before connecting, after connecting and on
 * disconnect.
 */
package com.talletix.mifm.lib.base.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;

import com.miot.api.MiotManager;
import com.miot.api.bluetooth.BluetoothManager;
import com.miot.api.bluetooth.XmBluetoothManager;
import com.miot.api.bluetooth.response.BleConnectResponse;
import com.miot.api.bluetooth.response.BleNotifyResponse;
import com.miot.api.bluetooth.response.BleReadResponse;
import com.miot.api.bluetooth.response.BleWriteResponse;
import com.talletix.mifm.lib.base.R;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.data.BluetoothBean;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BroadcastUtil;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.lib.common_util.ToastManager;

import java.util.Arrays;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class IXmPluginBluetoothManager extends IPluginBluetoothManager {

    private BluetoothManager getBluetoothManager() {
        return MiotManager.getBluetoothManager();
    }

    private final boolean isNeedDataCheck;
    //通知UUID
    private UUID[] UUID_NOTIFIES;
    //service UUID
    private final UUID UUID_SERVICE = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");

    /**
     * Counts scheduled reconnect attempts in the non-build-app path. It is reset to 0 by a
     * successful connect response, by the first received data and by disConnect.
     */
    private int conCount = 0;
    /**
     * Time of the last write that write() accepted, used for its 200 ms throttle. Dropped writes
     * do not move it.
     */
    private long lastActionTime = 0;

    /**
     * Timer cancelled and cleared both when the first data arrives and on disconnect.
     */
    protected Timer connectCheck = null;

    protected boolean isReg = false;
    /**
     * Becomes true on the first packet after each connect and false again in disConnect, so
     * DataGet runs its connected setup once per link. It is volatile because packets arrive on
     * callback and broadcast threads.
     */
    protected volatile boolean isRead = false;

    /**
     * Without notify UUIDs, getNotifyUUID returns an empty array, so enableNotify subscribes to
     * nothing.
     */
    protected IXmPluginBluetoothManager(int deviceType, boolean isBuildApp) {
        super(deviceType, isBuildApp);
        isNeedDataCheck = false;
    }

    protected IXmPluginBluetoothManager(int deviceType, UUID[] UUID_NOTIFIES, boolean isBuildApp) {
        super(deviceType, isBuildApp);
        isNeedDataCheck = false;
        this.UUID_NOTIFIES = UUID_NOTIFIES;
    }

    /**
     * Single entry point for incoming bytes from both read() results and notifications. On the
     * first packet after a connect, it cancels connectCheck, sends the search-close broadcast and
     * sets the state to connected but not connecting before calling onBTConnected. Every packet,
     * including the first, is then passed to onDataGet.
     */
    public void DataGet(UUID uuid, byte[] bytes) {
        if (!isRead) {
            conCount = 0;
            isRead = true;
            appTestInfo(TimeUtil.getPrecisionTime()).appTestInfo(": 收到第一条数据").appTestInfo("\n");
            if (connectCheck != null) {
                connectCheck.cancel();
                connectCheck = null;
            }
            BroadcastUtil.send("roidmi.action.bt.search.close");
            isReg = false;
            isConnecting = false;
            isConnected = true;
            onBTConnected();
        }
        onDataGet(uuid, bytes);
    }

    /**
     * Defaults to secure connect. It also decides whether clearToken does anything.
     */
    private boolean isSecureConnect = true;

    /**
     * 设置连接模式
     * true：安全连接，有些设备不用走安全连接
     */
    protected void setSecureConnect(boolean secureConnect) {
        isSecureConnect = secureConnect;
    }

    /**
     * Synchronized so that the delayed retry runnables and callers cannot start two connections at
     * once. isConnecting is set before the bluetooth-state check and reset on every early return,
     * so a failed guard leaves no half-started state behind. mMac is stored only once every guard
     * has passed.
     */
    public synchronized void connect(final String mac) {
        if (isConnected || isConnecting) {
            return;
        }
        isConnecting = true;
        if (!isBtOpenState()) {
            isConnecting = false;
            return;
        }

        if (StringUtil.isEmpty(mac)) {
            isConnecting = false;
            isConnected = false;
            LogUtil.e(TAG, "mac为空");
            return;
        }
        if (getBluetoothManager() == null) {
            ToastManager.getInstance().show(R.string.bt_restart_app);
            isConnecting = false;
            return;
        }

        mMac = mac;

        UIManager.getInstance().onConnectChange(deviceType, CONNECTING);
        LogUtil.e(TAG, "连接中:" + mMac);
        appTestInfo(TimeUtil.getPrecisionTime()).appTestInfo(": 开始链接").appTestInfo(mac).appTestInfo("\n");
        // The response must exist before secureConnect or connect is handed it, and it is reused
        // across retries.
        createBleConnectResponse();
        //做一些连接前的处理
        connectedStart();
        if (isSecureConnect) {
            LogUtil.e(TAG, conCount + "安全连接");
            appTestInfo(conCount + "安全连接" + "\n");
            getBluetoothManager().secureConnect(mMac, bleConnectResponse);
        } else {
            LogUtil.e(TAG, conCount + "普通连接");
            appTestInfo(conCount + "普通连接" + "\n");
            getBluetoothManager().connect(mMac, bleConnectResponse);
        }
    }

    /**
     * Dropping the response makes the next connect build a fresh one through
     * createBleConnectResponse.
     */
    public void destroy() {
        bleConnectResponse = null;
    }

    private BleConnectResponse bleConnectResponse;

    /**
     * One anonymous response is shared by every connect call. On code 0 it registers the receiver,
     * then enables notifications and runs connectedDo. On failure it acts only while a connect is
     * in progress and not yet connected.
     */
    private void createBleConnectResponse() {
        //只创建一次bleConnectResponse
        if (bleConnectResponse != null) {
            return;
        }
        bleConnectResponse = new BleConnectResponse() {
            @Override
            public void onResponse(int code, Bundle data) {
                if (code == 0) {
                    conCount = 0;
                    LogUtil.e(TAG, "蓝牙连接成功:" + mMac);
                    appTestInfo(TimeUtil.getPrecisionTime()).appTestInfo(":蓝牙连接成功").appTestInfo(mMac).appTestInfo("\n");
                    registerReceiver();
                    enableNotify();
                    connectedDo();
                    // After 2 s, onBTConnected runs only if a flag change has left isConnecting
                    // and isConnected both true. DataGet clears isConnecting, so this runnable
                    // does nothing once the first packet has arrived.
                    ThreadPool.timer(new Runnable() {
                        @Override
                        public void run() {
                            if (isConnecting && isConnected) {
                                onBTConnected();
                            }
                        }
                    }, 2000, TimeUnit.MILLISECONDS);
                } else {
                    LogUtil.e(TAG, "蓝牙连接失败" + mMac + "  code：" + code);
                    appTestInfo(TimeUtil.getPrecisionTime()).appTestInfo(":蓝牙连接失败").appTestInfo(mMac).appTestInfo("\n");
                    if (isConnecting && !isConnected) {
                        isConnecting = false;
                        // Build-app mode clears the token and keeps retrying every 1.5 s with no
                        // limit. The other mode reports a disconnect and hands off to
                        // processConnect's counted retries.
                        if (isBuildApp) {
                            clearToken();
                            ThreadPool.timer(new Runnable() {
                                @Override
                                public void run() {
                                    connect(mMac);
                                }
                            }, 1500, TimeUnit.MILLISECONDS);
                        } else {
                            isReg = false;
                            //清除Token
                            clearToken();
                            onBTDisconnected();
                            processConnect();
                        }
                    }
                }
            }
        };
    }

    public boolean isCodeSuccess(int code) {
        return code == 0;
    }


    /**
     * Resets isRead and conCount so that the next link goes through DataGet's first-packet setup
     * again. The subclass hook runs before notifications are turned off and the device is
     * disconnected. Flags are cleared before onBTDisconnected, so listeners see a disconnected
     * state.
     */
    @Override
    public void disConnect() {
        conCount = 0;

        isRead = false;
        if (connectCheck != null) {
            connectCheck.cancel();
            connectCheck = null;
        }
        disConnectDo();

        if (getBluetoothManager() != null) {
            unNotify();
            if (!StringUtil.isEmpty(mMac)) {
                getBluetoothManager().disconnect(mMac);
            }
            //清除Token
            clearToken();
        }
        isOtaUpdating = false;
        isConnected = false;
        isConnecting = false;
        onBTDisconnected();
        unregisterReceiver();
    }

    /**
     * Only secure connections hold a local token, so plain mode and an empty mac skip this.
     */
    private void clearToken() {
        if (isSecureConnect && !StringUtil.isEmpty(mMac)) {
            LogUtil.e(TAG, "清除TOKEN：");
            XmBluetoothManager.getInstance().clearLocalToken(mMac);
        }
    }

    /**
     * Unlike write, reads are allowed while still connecting. A successful result goes through
     * DataGet, so a read can be what completes the connection. Any exception, including one from
     * uuid handling, is swallowed.
     */
    public void read(final UUID uuid) {
        try {
            if (StringUtil.isEmpty(mMac) || (!isConnected && !isConnecting)) {
                return;
            }
            if (isOtaUpdating || getBluetoothManager() == null) {
                return;
            }
            getBluetoothManager().read(mMac, UUID_SERVICE, uuid, new BleReadResponse() {

                @Override
                public void onResponse(int code, byte[] bytes) {
                    LogUtil.i(TAG, "UUID:" + uuid.toString() + "\n"
                            + "code:" + code + "\n"
                            + "bytes:" + ByteUtil.toHexStringArray(bytes));
                    if (code == 0) {
                        DataGet(uuid, bytes);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throttled write whose result is ignored. Calls within 200 ms of the last accepted write are
     * dropped. For example, with writes at 1000, 1150 and 1250 ms, only 1000 and 1250 are sent.
     */
    public void write(final UUID uuid, final byte[] bytes) {
        try {
            if (StringUtil.isEmpty(mMac) || !isConnected) {
                return;
            }
            if (isOtaUpdating || getBluetoothManager() == null) {
                return;
            }
            if (System.currentTimeMillis() - lastActionTime < 200) {
                return;
            }
            lastActionTime = System.currentTimeMillis();
            getBluetoothManager().write(mMac, UUID_SERVICE, uuid, bytes, new BleWriteResponse() {

                @Override
                public void onResponse(int i, Void aVoid) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeAlways(final UUID uuid, final byte[] bytes) {
        writeAlways(uuid, bytes, null);
    }

    /**
     * Same guards as write but with no throttle, and it reports the result code to an optional
     * listener.
     */
    public void writeAlways(final UUID uuid, final byte[] bytes, final BleWriteListener listener) {
        try {
            if (StringUtil.isEmpty(mMac) || !isConnected || isOtaUpdating || getBluetoothManager() == null) {
                return;
            }
            getBluetoothManager().write(mMac, UUID_SERVICE, uuid, bytes, new BleWriteResponse() {
                @Override
                public void onResponse(int code, Void aVoid) {
                    if (listener != null) {
                        listener.onResponse(code);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BleWriteListener {
        void onResponse(int code);
    }

    protected interface BleNotifyListener {
        void onResponse(int code);
    }

    /**
     * Writes to a caller-chosen service and does not check isOtaUpdating, so it still works while
     * an OTA transfer is blocking write and writeAlways.
     */
    protected void writeOTA(final UUID service, final UUID uuid, final byte[] bytes, final BleWriteListener listener) {
        try {
            if (StringUtil.isEmpty(mMac) || !isConnected || getBluetoothManager() == null) {
                return;
            }

            getBluetoothManager().write(mMac, service, uuid, bytes, new BleWriteResponse() {
                @Override
                public void onResponse(int code, Void aVoid) {
                    if (listener != null) {
                        listener.onResponse(code);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the constructor's UUIDs or an empty array, never null.
     */
    protected UUID[] getNotifyUUID() {
        if (UUID_NOTIFIES != null) {
            return UUID_NOTIFIES;
        }
        return new UUID[]{};
    }

    /**
     * Subscribes on a pool thread, pausing 50 ms before each UUID, so three UUIDs take at least
     * about 150 ms. An interrupt is logged and that UUID is skipped, but the loop goes on.
     */
    private void enableNotify() {
        try {
            if (getBluetoothManager() != null) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        //开启通道
                        for (final UUID uuid : getNotifyUUID()) {
                            try {
                                Thread.sleep(50);
                                IXmPluginBluetoothManager.this.notify(UUID_SERVICE, uuid, null);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null response for each notify UUID. An exception is logged and stops the remaining
     * UUIDs.
     */
    private void unNotify() {
        try {
            if (getBluetoothManager() != null) {
                //关闭通道
                for (UUID uuid : UUID_NOTIFIES) {
                    getBluetoothManager().notify(mMac, UUID_SERVICE, uuid, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's listener gets the code before the success or failure is logged. Both UUID
     * arguments must be non-null for the logging to work.
     */
    protected void notify(UUID serviceUuid, final UUID notifyUuid, final BleNotifyListener listener) {
        getBluetoothManager().notify(mMac, serviceUuid, notifyUuid, new BleNotifyResponse() {

            @Override
            public void onResponse(int code, Void value) {
                if (listener != null) {
                    listener.onResponse(code);
                }
                if (code == 0) {
                    LogUtil.e("广播注册成功", notifyUuid.toString());
                    appTestInfo(TimeUtil.getPrecisionTime()).appTestInfo(": 广播注册成功").appTestInfo(notifyUuid.toString()).appTestInfo("\n");
                } else {
                    LogUtil.e("广播注册失败", notifyUuid.toString() + " code:" + code);
                }
            }
        });
    }

    //region 数据接收部分
    private class BtMsgReceiver extends BroadcastReceiver {

        /**
         * Passes only the two Xm actions on to the outer onReceive, which does the mac filtering.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtil.isEmpty(action)) {
                return;
            }
            if (action.equals(XmConstant.ACTION_CONNECT_STATUS_CHANGED())
                    || action.equals(XmConstant.ACTION_CHARACTER_CHANGED())) {
                IXmPluginBluetoothManager.this.onReceive(intent);
            }
        }
    }

    /**
     * Ignores broadcasts until a mac is set, and ignores those for any other device, comparing the
     * address case-insensitively. A characteristic change without both UUIDs is dropped, though a
     * null value is passed on.
     */
    public void onReceive(Intent intent) {
        try {
            if (intent == null) {
                return;
            }
            if (StringUtil.isEmpty(mMac)) {
                return;
            }

            String address = intent.getStringExtra(XmConstant.KEY_DEVICE_ADDRESS());
            if (StringUtil.isEmpty(address)) {
                return;
            }
            if (!address.equalsIgnoreCase(mMac)) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals(XmConstant.ACTION_CHARACTER_CHANGED())) {
                UUID serviceUuid = (UUID) intent.getSerializableExtra(XmConstant.KEY_SERVICE_UUID());
                UUID characterUuid = (UUID) intent.getSerializableExtra(XmConstant.KEY_CHARACTER_UUID());
                byte[] value = intent.getByteArrayExtra(XmConstant.KEY_CHARACTER_VALUE());
                if (serviceUuid == null || characterUuid == null) {
                    return;
                }
                processNotify(serviceUuid, characterUuid, value);
            } else if (action.equals(XmConstant.ACTION_CONNECT_STATUS_CHANGED())) {
                // A missing status extra gives 5. That matches neither branch in
                // processConnectStatusChanged, so it is only logged.
                int status = intent.getIntExtra(XmConstant.KEY_CONNECT_STATUS(), 5);
                processConnectStatusChanged(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Characteristics the subclass marks as data go to DataGet, which may complete the connection.
     * All others are treated as OTA traffic.
     */
    private void processNotify(UUID serviceUuid, UUID characterUuid, byte[] value) {
        LogUtil.i(TAG, "service:" + serviceUuid + "\n"
                + "character:" + characterUuid + "\n"
                + "value:" + ByteUtil.toHexStringArray(value));
        if (isDataUUID(characterUuid)) {
            DataGet(characterUuid, value);
        } else {
            processOTANotify(serviceUuid, characterUuid, value);
        }
    }

    /**
     * Status broadcasts are acted on only when already connected; otherwise they just clear
     * isConnecting. 0x10 is only logged. 0x20 runs a full disConnect, which resets conCount, and
     * then starts processConnect's retries.
     */
    private void processConnectStatusChanged(int status) {
        LogUtil.e("连接状态值", status + "");
        if (!isConnected) {
            isConnecting = false;
            return;
        }
        if (status == 0x10) {
            LogUtil.i(TAG, "status:连接成功" + status);
            appTestInfo(TimeUtil.getPrecisionTime()).appTestInfo(": 收到连接成功的广播").appTestInfo("\n");
        } else if (status == 0x20) {
            //需要重新注册
            LogUtil.e(TAG, mMac + "收到断开连接的广播，请重新注册" + status);
            disConnect();
            processConnect();
        }
    }

    /**
     * Build-app mode reconnects at once. Otherwise up to seven attempts are made, 1 s apart. With
     * conCount at 0 through 6, it increments and schedules connect. At 7 it reports CONNECT_FAILED
     * and resets the count to 0.
     */
    public void processConnect() {
        if (isBuildApp) {
            connect(mMac);
        } else {
            if (conCount < 7) {
                conCount++;
                ThreadPool.timer(new Runnable() {
                    @Override
                    public void run() {
                        connect(mMac);
                    }
                }, 1000, TimeUnit.MILLISECONDS);
            } else {
                isConnected = false;
                isConnecting = false;
                UIManager.getInstance().onConnectChange(deviceType, CONNECT_FAILED);
                conCount = 0;
            }
        }
    }

    /**
     * Registers once per instance while btMsgReceiver is non-null, so repeated successful connects
     * do not stack receivers.
     */
    private void registerReceiver() {
        try {
            if (btMsgReceiver == null) {
                btMsgReceiver = new BtMsgReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(XmConstant.ACTION_CHARACTER_CHANGED());
                intentFilter.addAction(XmConstant.ACTION_CONNECT_STATUS_CHANGED());
                ApplicationInstance.getInstance().registerReceiver(btMsgReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BtMsgReceiver btMsgReceiver;

    /**
     * The field is cleared even if unregistering throws, which lets registerReceiver register
     * again next time.
     */
    private void unregisterReceiver() {
        try {
            if (btMsgReceiver != null) {
                ApplicationInstance.getInstance().unregisterReceiver(btMsgReceiver);
            }
            btMsgReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region
    private final StringBuilder testInfo = new StringBuilder();

    /**
     * Returns the live builder rather than a snapshot. It stays empty unless LogUtil.isDebug is
     * set.
     */
    public StringBuilder getTestInfo() {
        return testInfo;
    }

    protected void clearTestInfo() {
        testInfo.delete(0, testInfo.length());
    }

    /**
     * Returns this so that log fragments can be chained, and appends only in debug builds.
     */
    protected IXmPluginBluetoothManager appTestInfo(String info) {
        if (LogUtil.isDebug) {
            testInfo.append(info);
        }
        return this;
    }

    protected SparseArray<BluetoothBean> dataMap = new SparseArray<>();

    /**
     * Stores the bean unless an entry for requestId already holds equal data bytes. A new key, a
     * null bean, null data or changed bytes all replace the entry, so repeated identical data
     * keeps the first bean.
     */
    protected synchronized void isNewDate(int requestId, BluetoothBean bean) {
        if (dataMap.indexOfKey(requestId) == -1 ||
                bean == null || bean.getData() == null || dataMap.get(requestId) == null
                || !Arrays.equals(dataMap.get(requestId).getData(), bean.getData())) {
            dataMap.put(requestId, bean);
        }
    }

    public SparseArray<BluetoothBean> getDataMap() {
        return dataMap;
    }
//endregion

    //region abstract
    protected abstract void onDataGet(UUID uuid, byte[] bytes);

    /**
     * Receives every notification whose characteristic isDataUUID rejects.
     */
    protected abstract void processOTANotify(UUID serviceUuid, UUID characterUuid, byte[] value);

    /**
     * Decides for processNotify whether a characteristic goes to DataGet or to processOTANotify.
     */
    protected abstract boolean isDataUUID(UUID uuid);

    //连接前的一些处理
    protected abstract void connectedStart();

    //连接成功之后的处理
    protected abstract void connectedDo();

    //处理断开连接的一个操作等
    protected abstract void disConnectDo();
    //endregion
}
