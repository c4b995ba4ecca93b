/*
 * Long-running service that keeps the Bluetooth plugin with product id 289 connected and feeds it
 * events. On creation it registers broadcast receivers, asks the plugin to connect and starts
 * listening to the accelerometer. From then on, Bluetooth changes, minute ticks and sensor
 * readings are forwarded as named method calls through PluginFactory. On Android O and later, each
 * start puts up a foreground notification, and the launch mode decides whether the system should
 * recreate the service after it is killed. onDestroy undoes the receiver, plugin and sensor setup,
 * and LocalBinder hands the live instance to in-process clients.
 */
package com.talletix.mifm.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.talletix.mifm.R;
import com.talletix.mifm.broadcastReceiver.DateChangeReceiver;
import com.talletix.mifm.lib.base.DeviceManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.IPluginBluetoothManager;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.message.ForeGroundMode;

public class MainService extends Service {


    private final String TAG = "MainService";
    /**
     * Non-null exactly while the receivers are registered; registerBcReceiver and
     * unregisterReceiver both test it, so it also guards dateChangeReceiver.
     */
    private MessageReceiver messageReceiver;
    private DateChangeReceiver dateChangeReceiver;

    public MainService() {
    }

    /**
     * The channel id and name are fixed strings, so every call describes the same channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationChannel getNotificationChannel() {
        return ApiHelper.newNotificationChannel("魔洁兔", "正在为自动播放保驾护航", NotificationManager.IMPORTANCE_DEFAULT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG, "MainService启动");
        // Registering first means that an A2DP connection change arriving after this connect
        // attempt triggers another attempt.
        registerBcReceiver();
        connectBC();
        //开启摇一摇
        startShake();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e(TAG, "onStartCommand");
        // Started with startForegroundService (at boot): it must show itself as foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getNotificationChannel();
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, channel.getId()).setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(channel.getName()).build());
        }
        if (intent == null) {
            LogUtil.e(TAG, "自启动 flag:" + flags + " startId:" + startId);
            //intent 为空说明是系统重新启动的服务
            ForeGroundMode.getInstance().setAutoStart(true);
        } else {
            ForeGroundMode.getInstance().setAutoStart(false);
            LogUtil.e(TAG, "手动启动 flag:" + flags + " startId:" + startId);
        }
        //根据启动模式告诉系统Service被杀后是否自启动
        if (LibInfoUtil.getCurrentLaunchMode()) {
            LogUtil.e(TAG, "服务被杀后自动启动");
            return Service.START_STICKY;
        } else {
            LogUtil.e(TAG, "服务被杀后不会自动启动");
            return Service.START_NOT_STICKY;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.e(TAG, "onBind");
        // Every client receives the same LocalBinder instance.
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG, "onDestroy");
        // Receivers are removed before the plugins disconnect, so no later broadcast or tick can
        // call connectBC against a disconnected plugin.
        unregisterReceiver();
        PluginFactory.disConnectAll();
        //注销监听
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
    }

    /**
     * 管理插件
     */
    private void PluginManagerControl(int ProductId, String methodName, Object... args) {
        // An unknown id gives null and the call is silently dropped; the method name string is
        // passed through unchecked.
        IPluginBluetoothManager manager = PluginFactory.getById(ProductId);
        if (manager != null) {
            manager.invokeMethod(methodName, args);
        }
    }

    //连接
    private void connectBC() {
        // Uses product id 289, the only id this service drives.
        PluginManagerControl(289, "method.connect");
    }

    /**
     * 注册广播
     */
    private void registerBcReceiver() {
        // The null check keeps repeated calls from registering the receivers twice.
        if (messageReceiver == null) {
            LogUtil.e(TAG, "registerBcReceiver");
            messageReceiver = new MessageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            //蓝牙状态变化
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            //蓝牙连接状态变化
            intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            //系统每分钟
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            // The Bluetooth and tick receiver is exported, while the second receiver, which hears
            // only the same minute tick, is not.
            ContextCompat.registerReceiver(this, messageReceiver, intentFilter, RECEIVER_EXPORTED);
            // tomorrow's restriction reminder is checked on the same minute tick
            dateChangeReceiver = new DateChangeReceiver(null);
            ContextCompat.registerReceiver(this, dateChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK), RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * 广播接收
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    // Any A2DP connection change, whether to connected or disconnected, starts a
                    // new connect attempt.
                    connectBC();
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra falls back to ERROR, which is not STATE_OFF, so such intents
                    // change nothing.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        LogUtil.e(TAG, "蓝牙已关闭");
                        //手机蓝牙关闭所有设备都需要断开
                        PluginFactory.disConnectAll();
                    }
                    break;
                case Intent.ACTION_TIME_TICK:
                    LogUtil.e(TAG, "每分钟定时");
                    // The voltage request is sent only while the device is connected, so at most
                    // once per minute.
                    if (DeviceManager.getInstance().getConnectState(Constant.DEVICE_BC) == Constant.CONNECTED) {
                        PluginManagerControl(289, "method.289.voltage");
                    }
                    break;
            }
        }
    }

    private void unregisterReceiver() {
        if (messageReceiver != null) {
            // Both receivers are unregistered under one check because registerBcReceiver registers
            // them together; clearing messageReceiver lets a later registerBcReceiver run again.
            unregisterReceiver(messageReceiver);
            unregisterReceiver(dateChangeReceiver);
            messageReceiver = null;
        }
    }


    public class LocalBinder extends Binder {
        /**
         * Works only for clients in the same process, which cast the IBinder from onBind to
         * LocalBinder to reach this instance directly.
         */
        public MainService getService() {
            // Return this instance of MainService so clients can call public methods
            return MainService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * 摇一摇
     */

    private SensorManager sensorManager = null;
    private SensorEventListener shakeListener = null;


    private void startShake() {
        LogUtil.e(TAG, "摇一摇初始化");
        // 获取传感器管理器
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        } else {
            if (shakeListener != null) {
                sensorManager.unregisterListener(shakeListener);
            }
        }
        // 加速传感器
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                shakeListener = new ShakeSensorListener();
                // SENSOR_DELAY_GAME gives a fairly high event rate, and every event lands in
                // onSensorChanged.
                sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    private class ShakeSensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Raw accelerometer events are forwarded with an extra 0 argument only while the
            // device is connected; this listener does no shake detection itself.
            if (DeviceManager.getInstance().getConnectState(Constant.DEVICE_BC) == Constant.CONNECTED) {
                PluginManagerControl(289, "method.289.shake", event, 0);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }


}
