/*
 * Firmware update page built on FirmwareUpdateActivity. initValue fills the device type, change
 * log and download URL from PluginBluetoothManager. startOta picks an upgrade mode from the device
 * model and the firmware file size, then starts OTA. downloadSuccess hands the saved firmware path
 * back through the base class message flow.
 */
package com.talletix.mifm.app.bc.activity;

import android.os.Message;

import com.talletix.mifm.app.bc.BuildConfig;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.firmware.FirmwareUpdateActivity;

import java.io.File;

/**
 * 固件升级界面
 */

public class BCUpdateActivity extends FirmwareUpdateActivity {

    @Override
    protected void initValue() {
        deviceType = DEVICE_BC;
        changeLog = PluginBluetoothManager.instance.getChangeLog();
        downUrl = PluginBluetoothManager.instance.getDownloadUrl();
    }

    @Override
    protected boolean getLocalUpdate() {
        return BuildConfig.localUpdate();
    }

    /**
     * 固件更新
     *
     * @param path 固件路径
     */
    @Override
    protected void startOta(String path) {
        File file = new File(path);
        // Mode for model "4A": 2 only when the file is exactly 491008 bytes, otherwise 1. Other
        // models: 1 up to 150 * 1024 = 153600 bytes, 2 above. Example: a 200000-byte file on
        // another model gives 2. A missing file has length 0 and gives 1.
        int ver = 1;
        //根据机型和固件大小选择升级方式
        if ("4A".equals(PluginBluetoothManager.instance.getDeviModel())) {
            if (file.length() != 491008L) {
                ver = 1;
            } else {
                ver = 2;
            }
        } else {
            if (file.length() <= 150 * 1024) {
                ver = 1;
            } else {
                ver = 2;
            }
        }
        PluginBluetoothManager.instance.OTAStart(path, ver);
    }

    @Override
    public void onUpdateProgress(final int progress) {
        super.onUpdateProgress(progress);
    }

    @Override
    protected void progress100() {

    }

    @Override
    protected void updateFail() {

    }
    /**
     * 下载完成后直接显示完成
     */
    @Override
    protected void downloadSuccess() {
        // If the saved firmware exists, its path is sent with UPDATE_DOWNLOAD_SUCCESS; otherwise
        // OTA_FAIL is sent.
        File file = new File(PATH_SAVE_FIRMWARE + "/" + deviceType);
        if (file.exists()) {
            Message msg = new Message();
            msg.what = UPDATE_DOWNLOAD_SUCCESS;
            msg.obj = file.getPath();
            sendMessage(msg);
        } else {
            sendEmptyMessage(OTA_FAIL);
        }
    }
}
