package com.talletix.mifm.main;

import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.IPluginBluetoothManager;

/**
 * 插件工厂
 */
public class PluginFactory {

    /**
     * 获取插件实体类
     */
    public static IPluginBluetoothManager getById(int productId) {
        // Product ids 289 (FM transmitter) and 653 (purifier) map to a manager. Any other id returns
        // null, so callers must check for it.
        if (productId == 289) {
            return PluginBluetoothManager.instance;
        }
        if (productId == 653) {
            return com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager.instance;
        }
        return null;
    }

    /**
     * 手机蓝牙关闭所有设备都需要断开
     */
    public static void disConnectAll() {
        PluginBluetoothManager.instance.disConnect();
        com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager.instance.disConnect();
    }
}
