/*
 * Unbound Android service that hosts an AutoTravelManager for automatic journey detection. Each
 * start command holds a partial wake lock and starts location delivery, and onDestroy stops the
 * client and releases the lock.
 */
package com.evvirix.chinaubi.journey;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class AutoTravelService extends Service
{
    private static final String TAG = "AutoTravelService";
    private AutoTravelManager mAutoTravelManager = null;
    private PowerManager.WakeLock wakeLock = null;
    // 获取 WakeLock 以保持服务在运行中
    private void acquireWakeLock()
    {
        // Only one wake lock is created, so repeated start commands don't acquire it again.
        if (wakeLock == null)
        {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, getClass()
                            .getCanonicalName());

            if (wakeLock != null)
            {
                wakeLock.acquire();
            }
        }
    }

    // 释放 WakeLock
    private void releaseWakeLock()
    {
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
            // Cleared after release so a later start command can create and acquire a new lock.
            wakeLock = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        if (mAutoTravelManager == null)
        {
            // onStartCommand repeats this check, so the manager exists whichever callback runs
            // first.
            mAutoTravelManager = new AutoTravelManager(AutoTravelService.this);
        }
    }

    // 将服务关闭，注销监听器
    @Override
    public void onDestroy()
    {
        if (mAutoTravelManager != null)
        {
            mAutoTravelManager.removeWifiListener();
        }

        releaseWakeLock();

        super.onDestroy();
    }

    // 保持唤醒并开始定位
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        acquireWakeLock();
        if (mAutoTravelManager == null)
        {
            mAutoTravelManager = new AutoTravelManager(AutoTravelService.this);
        }
        // START_STICKY restarts can pass a null intent, in which case location delivery is not
        // started here.
        if (intent != null)
        {
            mAutoTravelManager.startWifiMonitoring();
        }

        return START_STICKY;
    }
}
