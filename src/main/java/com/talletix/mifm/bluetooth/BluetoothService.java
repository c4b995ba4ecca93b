/*
 * Android service that connects plugin-managed devices in response to Bluetooth scan results and
 * adapter broadcasts. On creation it may promote itself to the foreground, then subscribes to the
 * shared scan manager and registers a receiver for adapter state changes and two custom search
 * actions. When the adapter turns on, checkScanBLe decides whether to scan. When it turns off, or
 * in onDestroy, every plugin is disconnected. Each scan hit goes to connectDevice, which acts only
 * on the device type already recorded as connected and sends that plugin a connect call 1.5
 * seconds later. Whatever onCreate registers is undone in onDestroy.
 */
package com.talletix.mifm.bluetooth;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.IPluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.scan.BluetoothScanManager;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.base.bluetooth.util.BluetoothUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.message.ForeGroundMode;
import com.talletix.mifm.main.PluginFactory;

import java.util.concurrent.TimeUnit;

public class BluetoothService extends Service implements BluetoothScanManager.OnScanListener {
    private final String TAG = "BluetoothService";

    private BluetoothServiceReceiver mBtReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG, "Service启动");
        Log.e("sdk", "" + Build.VERSION.SDK_INT);
        // Notification channels need API 26, so on older systems no foreground notification is
        // posted. On newer ones it is posted only when the launch-mode flag is true and the
        // DEVICE_BC device reports connected.
        if (Build.VERSION.SDK_INT >= 26) {
            if (LibInfoUtil.getCurrentLaunchMode()) {
                if(BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
                    try {
                        // IMPORTANCE_MIN keeps the notification silent and out of the status bar.
                        // The builder below must use the same channel id string.
                        NotificationChannel channel = new NotificationChannel("ROIDMI-2", getString(R.string.Notice_bluetooth), NotificationManager.IMPORTANCE_MIN);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            manager.createNotificationChannel(channel);
                        }
                        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "ROIDMI-2");
                        builder.setContentTitle(getString(R.string.music_mode)).setContentText("Is working");
                        startForeground(11202611, builder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Scan results from this point on arrive in the onBTScan overloads of this service.
        BluetoothScanManager.instance.register(this);
        registerReceiver();
    }


    @Override
    public void onBTScanStart() {

    }

    @Override
    public void onBTScan() {

    }

    @Override
    public void onBTScan(int typeDevice, String mac) {
        // Every reported device type and MAC is forwarded, and connectDevice does the filtering.
        connectDevice(typeDevice, mac);

    }

    @Override
    public void onBTScanStop() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e("BluetoothService", "onStartCommand");
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until something starts it again.
        return Service.START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.e("BluetoothService", "onBind");
        // A bare Binder exposes no interface, so bound clients hold the service but cannot call
        // into it.
        return new Binder();
    }


    @Override
    public void onDestroy() {
        LogUtil.e("BluetoothService", "onDestroy");
        super.onDestroy();
        // The receiver goes first, so no late adapter broadcast can start a scan or disconnect
        // again while plugins are being disconnected and scan listeners removed.
        unregisterReceiver();
        onBTDisConnected();
        BluetoothScanManager.instance.removeAll();
    }


    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // The null check makes repeat calls harmless, and unregisterReceiver resets the field so
        // registration can happen again.
        if (mBtReceiver == null) {
            mBtReceiver = new BluetoothServiceReceiver();

            final IntentFilter filter = new IntentFilter();

            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //蓝牙状态变化
            filter.addAction("roidmi.action.bt.search.open");
            filter.addAction("roidmi.action.bt.search.close");
            registerReceiver(mBtReceiver, filter);
        }
    }

    /**
     * 注销广播接收器
     */
    private void unregisterReceiver() {
        if (mBtReceiver != null) {
            unregisterReceiver(mBtReceiver);
            // Clearing the field prevents a second unregister, which Android rejects with
            // IllegalArgumentException.
            mBtReceiver = null;
        }
    }


    private class BluetoothServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts with no action are ignored. The try block keeps exceptions from the
                // scan manager or plugins from escaping onReceive.
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    switch (action) {
                        case BluetoothAdapter.ACTION_STATE_CHANGED: {//蓝牙状态广播
                            // ERROR is the default when the extra is missing, so that case, like
                            // the TURNING_ON and TURNING_OFF states, falls through to default and
                            // does nothing.
                            int blueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                            switch (blueToothState) {
                                case BluetoothAdapter.STATE_ON: {
                                    Log.e(TAG, "蓝牙打开广播");
                                    checkScanBLe();
                                    break;
                                }
                                case BluetoothAdapter.STATE_OFF: {
                                    Log.e(TAG, "蓝牙断开广播");
                                    BluetoothScanManager.instance.stopScan();
                                    onBTDisConnected();
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        case "roidmi.action.bt.search.open"://开启蓝牙搜索
                            LogUtil.e("BLE搜索", "收到开始搜索广播");
                            // This path skips the foreground, adapter and bonded-device checks
                            // that checkScanBLe applies.
                            BluetoothScanManager.instance.tryStartScan(-1, true);
                            break;
                        case "roidmi.action.bt.search.close"://关闭蓝牙搜索
                            BluetoothScanManager.instance.stopScan();
                            break;
                        default://其他广播
                            break;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void checkScanBLe() {
        // A scan starts only when all of these hold: auto start is off or the app is in the
        // foreground, an enabled default adapter exists, a device is already bound (isFirstConnect
        // is false), and getSearchDeviceId returns -1. For example, with auto start on while the
        // app is in the background, it returns without scanning.
        if (!ForeGroundMode.getInstance().getAutoStart() || ForeGroundMode.getInstance().getIsForeground()) {
                LogUtil.e(TAG, "开始搜索");
                if ((BluetoothAdapter.getDefaultAdapter() != null) && BluetoothAdapter.getDefaultAdapter().isEnabled()) {//如果蓝牙模块已经打开则判断是否绑定了设备
                    if (!BTInfoUtil.isFirstConnect()) {//绑定了设备
                        if ((BluetoothScanManager.instance.getSearchDeviceId() == -1)) {
                            BluetoothScanManager.instance.startScan();
                        }
                    }
                }
        }
    }


    /**
     * Synchronized on the service, so concurrent scan callbacks check and record the connected
     * device one at a time.
     */
    private synchronized void connectDevice(int type, String mac) {
        // Hits for any type other than the recorded one are dropped, as are hits whose plugin is
        // missing or not isReadConnect.
        if (BTInfoUtil.getConnectDevice() == type) {
            IPluginBluetoothManager pluginManager = PluginFactory.getById(type);
            if (pluginManager != null && pluginManager.isReadConnect()) {
                BluetoothUtil.setConnectDevice(type);
                // The plugin and MAC are captured now, and method.connect is invoked on the
                // ThreadPool timer 1500 ms later.
                ThreadPool.timer(new Runnable() {
                    @Override
                    public void run() {
                        pluginManager.invokeMethod("method.connect", mac);
                    }
                }, 1500, TimeUnit.MILLISECONDS);
            }
        }
    }


    private void onBTDisConnected() {
        // Used both when the adapter turns off and when the service is destroyed.
        PluginFactory.disConnectAll();
    }
}
