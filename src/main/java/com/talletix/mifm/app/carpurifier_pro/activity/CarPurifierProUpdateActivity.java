/*
 * Purifier firmware update screen built on the shared FirmwareUpdateActivity. It takes the device
 * type, change log and download URL from the Bluetooth manager and treats the download as a zip.
 * After download, it picks one firmware file to flash, choosing Bluetooth firmware before MCU
 * firmware. startOta then sends that file to the manager's matching OTA call.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import android.os.Message;

import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.firmware.FirmwareUpdateActivity;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.io.File;

public class CarPurifierProUpdateActivity extends FirmwareUpdateActivity {

    @Override
    protected void initValue() {
        isZip = true;
        deviceType = PluginBluetoothManager.instance.getDeviceType();
        changeLog = PluginBluetoothManager.instance.getChangeLog();
        downUrl = PluginBluetoothManager.instance.getDownloadUrl();
    }

    @Override
    protected boolean getLocalUpdate() {
        return false;
    }

    @Override
    protected void updateFail() {

    }

    @Override
    protected void downloadSuccess() {
        String path = null;
        // Firmware files are read from a folder named after the device type under
        // PATH_SAVE_FIRMWARE.
        File file = new File(PATH_SAVE_FIRMWARE + "/" + deviceType + "/");
        if (file.listFiles() != null && file.listFiles().length > 0) {
            // firmware files are named <version>.ble and <version>.mcu
            int[] versions = new int[2];
            for (File newFilePath : file.listFiles()) {
                // Each name is split at dots: the first part is parsed as an integer version, and
                // the second picks the slot. A slot stays 0 when no file has that suffix, and a
                // later file with the same suffix overwrites an earlier one.
                String[] s = newFilePath.getName().split("\\.");
                if (s[1].equals("ble")) {
                    versions[0] = Integer.parseInt(s[0]);
                }
                if (s[1].equals("mcu")) {
                    versions[1] = Integer.parseInt(s[0]);
                }
            }

            // The device's current Bluetooth and MCU versions, converted to numbers for comparison
            // with the file versions.
            int versionBle = StringUtil.getVersionNum(PluginBluetoothManager.instance.getBtVersion());
            int versionMcu = StringUtil.getVersionNum(PluginBluetoothManager.instance.getMcuVersion());

            // Only one file is chosen per run, and a newer Bluetooth file wins. Example: with
            // files 12.ble and 7.mcu and device versions BT 12 and MCU 5, 12 is not below 12 but 5
            // is below 7, so .../7.mcu is chosen with OTA_TYPE_MCU. If nothing is newer, path
            // stays null and OTA_FAIL is sent.
            if (versionBle < versions[0]) {
                path = file.getPath() + "/" + versions[0] + ".ble";
                otaType = OTA_TYPE_BT;
            } else if (versionMcu < versions[1]) {
                otaType = OTA_TYPE_MCU;
                path = file.getPath() + "/" + versions[1] + ".mcu";
            }
            if (!StringUtil.isEmpty(path)) {
                Message msg = new Message();
                msg.what = UPDATE_DOWNLOAD_SUCCESS;
                msg.obj = path;
                sendMessage(msg);
                return;
            }
        }
        sendEmptyMessage(OTA_FAIL);
    }

    @Override
    protected void progress100() {

    }

    @Override
    protected void startOta(String path) {
        // otaType, set in downloadSuccess, picks which manager call flashes the file; any other
        // value starts nothing.
        switch (otaType) {
            case OTA_TYPE_BT:
                PluginBluetoothManager.instance.startOtaUpdate(path);
                break;
            case OTA_TYPE_MCU:
                PluginBluetoothManager.instance.startMCUOTA(path);
                break;
        }
    }
}
