/*
 * Configures the Mi IoT SDK for Bluetooth weak binding to the product stored in BTInfoUtil.
 * initializeMiot sets up the SDK with the application and app configuration, applies the Bluetooth
 * device config, then opens the SDK on a pool thread. setConnectDevice changes the stored product
 * and applies the config again. setBluetoothType is the shared step: it reads the stored product
 * ID, maps it to a model string and hands the config to the SDK.
 */
package com.talletix.mifm.lib.base.bluetooth.util;

import com.miot.api.MiotManager;
import com.miot.api.bluetooth.BindStyle;
import com.miot.api.bluetooth.BluetoothDeviceConfig;
import com.miot.common.config.AppConfiguration;
import com.miot.common.exception.MiotException;
import com.miot.common.people.People;
import com.miot.common.people.PeopleFactory;
import com.talletix.mifm.lib.base.DeviceManager;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;

/**
 * 设置弱绑定
 */
public class BluetoothUtil {
    /**
     * 配置需要连接的设备
     */
    public static void setConnectDevice(int deviceId) {
        // Ids that DeviceManager does not report as needed are ignored, so neither the stored
        // device nor the SDK config changes.
        if (DeviceManager.getInstance().isNeedDevice(deviceId)) {
            BTInfoUtil.setConnectDevice(deviceId);
            setBluetoothType();
        }
    }



    /**
     * xiaomi 初始化
     */
    public static void initializeMiot() {
        try {
            MiotManager.getInstance().initialize(ApplicationInstance.getInstance().getApplication());
            // Applied right after initialize with whatever product ID BTInfoUtil already holds; an
            // unrecognised ID leaves the SDK config untouched.
            setBluetoothType();
            AppConfiguration appConfig = new AppConfiguration();
            appConfig.setAppId(0L);
            appConfig.setAppKey("APP_KEY_PLACEHOLDER");
            MiotManager.getInstance().setAppConfig(appConfig);
            // open() runs off the calling thread and its result is only logged; the empty user is
            // saved after it, and only in debug builds.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("绑定",""+MiotManager.getInstance().open());
                    if (LogUtil.isDebug){
                        LogUtil.e("savepeople","空用户");
                        saveInfo();
                    }
                }
            });
        } catch (Exception e) {
            // Any failure during setup is printed and swallowed, so callers get no signal that
            // initialization failed.
            e.printStackTrace();
        }
    }

    /**
     * 保存空用户信息
     */
    private static void saveInfo() {
        try {
            People people = PeopleFactory.createOauthPeople("", "", 0, "", "");
            people.setUserName("");
            people.setIcon("");
            people.setIcon75("");

            people.setIcon90("");
            people.setIcon120("");
            people.setIcon320("");
            // Saving is skipped when the SDK returns no people manager; a MiotException is printed
            // and otherwise ignored.
            if (MiotManager.getPeopleManager() != null) {
                MiotManager.getPeopleManager().savePeople(people);
            }
        } catch (MiotException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置xiaomi连接模式
     */
    private static void setBluetoothType() {
        if (MiotManager.getBluetoothManager() != null) {
            BluetoothDeviceConfig config = new BluetoothDeviceConfig();
            //绑定类型：弱绑定
            config.bindStyle = BindStyle.WEAK;
            config.productId = BTInfoUtil.getConnectDevice();
            // Only four product IDs map to a model; any other ID returns before setDeviceConfig,
            // so any config applied earlier stays in effect. For example productId 332 sends model
            // "roidmi.carairpuri.v1" with WEAK binding.
            switch (config.productId) {
                case 584:
                    config.model = "roidmi.vacuum.v1";
                    break;
                case 332:
                    config.model = "roidmi.carairpuri.v1";
                    break;
                case 653:
                    config.model = "roidmi.carairpuri.pro";
                    break;
                case 1108:
                    config.model = "roidmi.cleaner.v1";
                    break;
                default:
                    return;
            }

            if (MiotManager.getBluetoothManager() != null) {
                MiotManager.getBluetoothManager().setDeviceConfig(config);
            }
        }
    }

}
