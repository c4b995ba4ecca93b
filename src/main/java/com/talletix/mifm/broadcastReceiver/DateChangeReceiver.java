/*
 * Periodic work run each time this receiver fires. First, if a handler was given and the DEVICE_BC
 * device is connected, it posts a voltage request to that handler. Then, only for the China
 * server, it bumps a counter that triggers a location-permission check on every 241st call, and
 * hands the rest to a background thread. That thread retries the statistics upload once an hour
 * has passed since the last failure. After 8 pm with reminders on, it also posts a notification
 * about tomorrow's traffic restriction, read from the local database.
 */
package com.talletix.mifm.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.bean.LimitLineBean;
import com.talletix.mifm.database.MIFMDatabase;
import com.talletix.mifm.lib.base.DeviceManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.notification.MIFMNotification;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.traffic.TrafficControlsActivity;
import com.talletix.mifm.traffic.TrafficHelper;
import com.talletix.mifm.util.InfoUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

public class DateChangeReceiver extends BroadcastReceiver {
    private final Handler mHandler;
    /**
     * Counts calls since the last permission check. The value persists across broadcasts only
     * while the same receiver instance handles them.
     */
    private int time = 0;

    public DateChangeReceiver(Handler hanlder) {
        mHandler = hanlder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 901 is compared as the connection state of device 289; only then is a voltage request
        // posted to the handler (MainService gives none: it asks for the voltage itself).
        if (mHandler != null && DeviceManager.getInstance().getConnectState(Constant.DEVICE_BC) == Constant.CONNECTED) {
            Message message = mHandler.obtainMessage(289);
            message.obj = "method.289.voltage";
            mHandler.sendMessage(message);
        }

        if (!AreaUtils.isChinaServer()) {//非大陆App服务器直接返回
            return;
        }
        int timeScale = 240;
        // Because of the pre-increment, the check runs when time reaches 241, then the counter
        // restarts from 0.
        if (++time > timeScale) {//检测权限
            time = 0;
            AndPermission.hasPermissions(context, Permission.Group.LOCATION);
        }


        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // This local time shadows the field and holds the last upload failure in
                // milliseconds. For example, a failure 90 minutes ago gives 5,400,000 / 60,000 =
                // 90, which is at least 60, so the upload runs if getUploadTj is false. A stored
                // value of 0 also gives a huge difference and triggers the attempt.
                long time = MIFMDataManager.getInstance().upload_failed_time;
                long diff_minute = (System.currentTimeMillis() - time) / (1000 * 60);

                if (diff_minute >= 60) {
                    if (!InfoUtil.getUploadTj()) {
                        MIFMDataManager.getInstance().uploadStatic();

                    }
                }

                if (!TimeUtil.isBeforeEightPm() && TrafficHelper.isTip()) {//晚上8点后并且开启了提醒
                    if (TrafficHelper.sureTraffic(TimeUtil.getTomorrowTime(), false)) {

                        // The stamp saved by the last notification equals TimeUtil.getNowTime(),
                        // so this firing skips the notification. This return ends the whole
                        // background task.
                        if (InfoUtil.getnotification().equals(TimeUtil.getNowTime())) {
                            return;
                        }

                        try {

                            // If no row exists for the city and tomorrow's date, nothing is shown
                            // and the stamp stays unchanged, so the next firing looks again.
                            LimitLineBean bean = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(TrafficHelper.getCityType(context, true), TimeUtil.getTomorrowTime());
                            if (bean != null) {
                                PushInfo info = new PushInfo();
                                info.setTitle((InfoUtil.getTcity() + context.getString(R.string.torrowtraffic)));
                                info.setDescription(context.getString(R.string.trafficwei) + bean.getNumber());
                                info.setType(PushInfo.PUSH_TRAFFIC);
                                info.setIco(R.drawable.roidmi_ic_launcher);
                                info.setIntent(new Intent(context, TrafficControlsActivity.class));
                                // The stamp is written before the notification is shown, so a
                                // failure in showNotify still suppresses repeats while it matches
                                // getNowTime().
                                InfoUtil.setnotification(TimeUtil.getNowTime());
                                MIFMNotification.getInstance().registerReceiver();
                                MIFMNotification.getInstance().showNotify(info);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });


    }
}
