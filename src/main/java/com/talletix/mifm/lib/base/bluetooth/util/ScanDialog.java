/*
 * Shows a reconnect prompt when a Bluetooth connection is not made within 30 seconds.
 * checkConnectTimeOut arms a one-shot timer; if it fires before cancelConnectTimeOutCheck, the
 * task disconnects and showSearchTip posts an indefinite snackbar whose action opens the device
 * scan screen for deviceId. isShowSearchDialog suppresses new timers and prompts while that screen
 * is treated as open, and rShowSnackBar clears it. When isBuildApp is true, the timer, cancel and
 * prompt methods do nothing.
 */
package com.talletix.mifm.lib.base.bluetooth.util;

import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.base.R;
import com.talletix.mifm.lib.base.bluetooth.IXmPluginBluetoothManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * bluetooth 连接超时 提示
 */
public class ScanDialog {
    private final int deviceId;
    private final boolean isBuildApp;
    /**
     * Set when the user taps the snackbar action, cleared by rShowSnackBar.
     */
    private boolean isShowSearchDialog = false;
    private Snackbar snackbar = null;
    /**
     * The pending timer, or null when no timeout is armed; read and replaced under this object's
     * lock.
     */
    private Timer connectTimeOutCheck = null;
    public ScanDialog(int deviceId,boolean isBuildApp) {
        this.deviceId = deviceId;
        this.isBuildApp = isBuildApp;
    }

    /**
     * 启动连接超时计时器，超时后断开并显示重新连接提示
     */
    public synchronized void checkConnectTimeOut(IXmPluginBluetoothManager bluetoothManager, BaseActivity activity, View parent) {
        if (!isBuildApp) {
            //当前无对话框弹出
            if (!isShowSearchDialog) {
                // A timer already pending is kept, so repeated calls do not restart the 30-second
                // window.
                if (this.connectTimeOutCheck == null) {
                    //关闭已有提示
                    dismissSnackBar();
                    final Timer timer = new Timer();
                    connectTimeOutCheck = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (ScanDialog.this) {
                                // Cancelling clears the field, so a task whose timer is no longer
                                // current exits without disconnecting. Only the check and clear
                                // hold the lock; disconnect and prompt run outside it.
                                if (connectTimeOutCheck != timer) {
                                    return;
                                }
                                connectTimeOutCheck = null;
                            }
                            // Ends the timer's thread now that its only task has run.
                            timer.cancel();
                            // 主动断开
                            bluetoothManager.disConnect();
                            showSearchTip(activity, parent);
                        }
                    }, 30000);
                }
            }
        }

    }

    public synchronized void cancelConnectTimeOutCheck() {
        if (!isBuildApp) {
            if (connectTimeOutCheck != null) {
                connectTimeOutCheck.cancel();
                connectTimeOutCheck = null;
            }
            dismissSnackBar();
        }
    }


    /**
     * snackbar 重新显示
     */
    public void rShowSnackBar() {
        isShowSearchDialog = false;
        if (snackbar != null) {
            snackbar.show();
        }
    }


    /**
     * 显示重新连接提示
     */
    public void showSearchTip(final BaseActivity activity, final View parent) {
        // The timer task calls this on a background thread, while the Snackbar must be built and
        // shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isBuildApp) {
                    if (!isShowSearchDialog) {
                        // Reuses an existing snackbar; dismissSnackBar nulls it, so the next
                        // prompt is built against the parent passed at that time.
                        if (snackbar == null) {
                            snackbar = Snackbar.make(parent, activity.getString(R.string.bt_connect_timeout_tip_title),
                                    Snackbar.LENGTH_INDEFINITE);
                        }
                        snackbar.setAction(activity.getString(R.string.bt_connect_timeout_tip_do), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isShowSearchDialog = true;
                                Intent intent = new Intent();
                                intent.setAction("roidmi.action.BluetoothDeviceScanActivity");
                                intent.putExtra("deviceId", deviceId);
                                activity.startActivityInRight(intent);
                                // Shows the snackbar again after opening the scan screen, since
                                // tapping a Snackbar action dismisses it.
                                snackbar.show();


                            }
                        });
                        snackbar.show();
                    }
                }
            }
        });
    }

    /**
     * The reference is cleared even when not shown, so a cancel followed by a new timeout always
     * starts with a fresh snackbar.
     */
    private void dismissSnackBar() {
        if (snackbar != null) {
            if (snackbar.isShown()) {
                snackbar.dismiss();
            }
            snackbar = null;
        }
    }

}
