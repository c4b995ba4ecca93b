/*
 * Starts the app's main service after the device finishes booting, but only when the current
 * launch-mode setting is on and the BC Bluetooth device reports as connected. Before starting, it
 * checks the running-service list so that a service already running is not started again. On
 * Android O and later it uses a foreground start.
 */
package com.talletix.mifm.broadcastReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LibInfoUtil;

import java.util.List;

public class LaunchReceiver extends BroadcastReceiver {

    static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_MAIN_SERVICE = "roidmi.mifm.intent.action.MAIN_SERVICE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (LibInfoUtil.getCurrentLaunchMode() && BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
                Intent serviceIntent = new Intent(ACTION_MAIN_SERVICE);
                // Setting the package makes the implicit action intent resolve only within this
                // app.
                serviceIntent.setPackage(context.getPackageName());
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean serviceRunning = isServiceRunning("com.talletix.mifm.main.MainService");
                if (!serviceRunning) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A service started this way must call startForeground soon after it
                        // starts, or the system stops it.
                        context.startForegroundService(new Intent(serviceIntent));
                    } else {
                        context.startService(new Intent(serviceIntent));
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a service whose class name equals serviceName is among the first 100
     * running services reported. Any exception, such as a null ActivityManager, is logged and
     * yields false.
     */
    public boolean isServiceRunning(String serviceName) { //判断后台的服务是否开启

        try {
            // 最多查询100条
            int QUERY_CNT = 100;
            ActivityManager am = (ActivityManager) ApplicationInstance.getInstance().getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(QUERY_CNT);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
                if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

}
