/*
 * Gathers the shared constants of the Bluetooth layer: device type ids, connection and OTA status
 * codes, method ids passed to IPluginBluetoothManager.invokeMethod, and keys and values for OTA
 * and web screen extras. IPluginBluetoothManager implements this interface, so its subclasses use
 * these names unqualified. The annotation types only feed lint checks, because their SOURCE
 * retention drops them before runtime.
 */
package com.talletix.mifm.lib.base.bluetooth;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import com.talletix.mifm.lib.common_util.FileUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Constant {
    /**
     * 车充05
     */
    int DEVICE_CASS05 = 0x01;
    int DEVICE_BU = 0x02;
    /**
     * 0x121 is 289 in decimal. That is the number embedded in the METHOD_BC_ ids below and in
     * BTInfoUtil's key for this device, "289.is.connected".
     */
    int DEVICE_BC = 0x121;
    /**
     * 搜索不到可用设备
     */
    int DEVICE_NO = -1;

    @IntDef({DEVICE_CASS05, DEVICE_BU, DEVICE_BC})
    @Retention(RetentionPolicy.SOURCE)
    @interface DeviceType {
    }

    /**
     * 连接状态
     */
    int SEARCHING = 900;
    /**
     * These 900-range states differ from DeviceState's CONNECTING, CONNECTED and DISCONNECTED (0,
     * 1, 2), so the two sets must not be mixed.
     */
    int CONNECTED = 901;
    int DISCONNECTED = 902;
    int CONNECTING = 903;
    /**
     * 连接失败
     */
    int CONNECT_FAILED = 904;

    @IntDef({SEARCHING, CONNECTED, DISCONNECTED, CONNECTING, CONNECT_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    @interface ConnectState {
    }

    //进入OTA模式失败
    int FIRMWARE_ERROR_CODE1 = 90001;
    //升级失败
    int FIRMWARE_ERROR_CODE2 = 90002;
    //超时
    int FIRMWARE_ERROR_CODE3 = 90003;

    /**
     * 当前OTA的状态
     */
    //有新固件
    int UPDATE_FIRMWARE_YES = 911;
    //没有固件
    int UPDATE_FIRMWARE_NO = 912;
    //固件检查更新失败
    int UPDATE_FIRMWARE_ERROR = 913;
    //下载失败
    int UPDATE_DOWNLOAD_FAIL = 914;
    //下载成功
    int UPDATE_DOWNLOAD_SUCCESS = 915;
    //下载中
    int UPDATE_DOWNLOADING = 916;
    //更新失败
    int OTA_FAIL = 917;
    //更新成功
    int OTA_SUCCESS = 918;
    //更新中
    int OTA_RUNNING = 919;
    //超时
    int OTA_TIMEOUT = 920;

    /**
     * Lint flags only literals outside this list; at runtime any int is accepted.
     */
    @IntDef({UPDATE_FIRMWARE_YES, UPDATE_FIRMWARE_NO, UPDATE_FIRMWARE_ERROR, UPDATE_DOWNLOAD_FAIL, UPDATE_DOWNLOAD_SUCCESS, UPDATE_DOWNLOADING, OTA_FAIL, OTA_SUCCESS, OTA_RUNNING, OTA_TIMEOUT})
    @Retention(RetentionPolicy.SOURCE)
    @interface OTAState {

    }

    /**
     * 用于前端调用Adapter调用的方法
     */
    String METHOD_BC_CLOSE_DB = "method.289.close.db";
    String METHOD_BC_SHAKE = "method.289.shake";
    String METHOD_BC_VOLTAGE = "method.289.voltage";
    String METHOD_CONNECT = "method.connect";

    /**
     * MethodID marks the method argument of invokeMethod, so lint rejects other string literals
     * passed there.
     */
    @StringDef({METHOD_BC_CLOSE_DB, METHOD_BC_SHAKE, METHOD_BC_VOLTAGE, METHOD_CONNECT})
    @Retention(RetentionPolicy.SOURCE)
    @interface MethodID {
    }

    String WEB_ACTION = "roidmi.action.WebActivity";
    /**
     * 固件保存的根目录
     */
    String PATH_SAVE_FIRMWARE = FileUtil.getBasePath() + "firmware";
    /*************ota 的数据集合*****************/
    String OTA_TYPE = "ota_type";
    String OTA_PATH = "ota_path";
    String OTA_NAME = "ota_name";
    String WEB_TYPE = "Web_Type";
    int SOURCE_TYPE_SD = 1;
    int SOURCE_TYPE_AS = 2;
    String OTA_SOURCE = "ota_soure";
    int OTA_TYPE_BT = 1001;
    int OTA_TYPE_MCU = 1002;
    String WEB_TITLE_BG = "Web_title_bg";
    /*************ota 的数据集合end****************/
    int WEB_TYPE_SHOP_BC = 3;
    int UPDATE_VIEW = 0xdb;

    /**
     * 发射器，消息推送的id
     */
    String LUNCH_ID = "ble.lunch.id";
}
