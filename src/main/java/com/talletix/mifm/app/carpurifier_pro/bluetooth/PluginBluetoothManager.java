/*
 * Drives a Bluetooth LE car air purifier through one shared BluetoothManager. On connect it issues
 * reads for the switch, gear, filter and version characteristics. Each reply is decoded by
 * characteristic type in onDataGet into the DeviceInfo singleton, and the raw bytes are then
 * passed to UIManager and DeviceInfo is asked to upload. Setters build fixed frames and write them
 * to the switch, gear or filter-ID characteristic; gear frames fill the fields they don't change
 * from DeviceInfo's last reported values. MCU firmware is sent package by package, each next
 * package only after the MCU notifies on its OTA characteristic, while Bluetooth-module firmware
 * is handed to XmBluetoothUpdate; reSetData clears the per-connection state between devices.
 */
package com.talletix.mifm.app.carpurifier_pro.bluetooth;

import android.content.Intent;

import com.talletix.mifm.app.carpurifier_pro.DataManager;
import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.util.CpProInfoUtil;
import com.talletix.mifm.app.carpurifier_pro.util.TestLog;
import com.talletix.mifm.app.carpurifier_pro.util.p8OtaFileUtils;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.IXmPluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.XmBluetoothUpdate;
import com.talletix.mifm.lib.base.bluetooth.data.BluetoothBean;
import com.talletix.mifm.lib.base.bluetooth.util.BluetoothUtil;
import com.talletix.mifm.lib.base.firmware.FirmwareInfo;
import com.talletix.mifm.lib.base.firmware.FirmwareUpdate;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BroadcastUtil;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.ToastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Holds the one shared manager and the action names its setters pass to sendTestBroadcast.
 */
public class PluginBluetoothManager {
    /**
     * Created once when the class loads. The constructor is package-private, so code outside this
     * package uses this field rather than building its own manager.
     */
    public static BluetoothManager instance = new BluetoothManager();

    public static final String URL_SHOP_CP = "";
    public static final String URL_SHOP_CP_LX = "https://item.jd.com/61647980804.html";

    /**********************发送给测试********************************/
    public static final String ACTION_BUZZER_SET = "action.test.set.buzzer";
    /**
     * Each action name is paired with the setter that passes it to sendTestBroadcast: buzzer,
     * turbo, gear speed, screen, sleep, mirror flip and first-use time.
     */
    public static final String ACTION_TURBO_SET = "action.test.set.turbo";
    public static final String ACTION_ROTATE_SPEED_SET = "action.test.set.rotate_speed";
    public static final String ACTION_SCREEN_LIGHT_SET = "action.test.set.screen_light";
    public static final String ACTION_SLEEP_SET = "action.test.set.sleep";
    public static final String ACTION_MIRROR_FLIP_SET = "action.test.set.mirror_flip";
    public static final String ACTION_FIRST_USE_TIME = "action.test.time.first_use";

    /**
     * Keeps per-connection device state (versions, hardware type, OTA progress), decodes every
     * data packet and encodes every command. It uses the base class's connection flags
     * (isConnected, isConnecting, isOtaUpdating) and its read/write calls.
     */
    public static class BluetoothManager extends IXmPluginBluetoothManager {

        /**
         * Kinds of test-log entry; writeTestLog uses the kind to pick which DeviceInfo fields it
         * records.
         */
        private static final int TEST_CONNECT = 1;
        private static final int TEST_DISCONNECT = 2;
        private static final int TEST_MODE = 3;
        private static final int TEST_GEAR = 4;
        private static final int TEST_WARN = 5;
        private static final int TEST_VOLTAGE = 6;

        /**
         * Source-only marker on writeTestLog's int parameter. It has no members and does not
         * restrict values at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        private @interface TestType {

        }

        /**
         * Hands the base class the device type, the notify UUID list and a flag. The MIOT
         * initialisation then runs once, because the single instance is built once.
         */
        BluetoothManager() {
            super(653, BluetoothProtocol.UUID_NOTIFIES, false);
            // the MIOT BLE SDK this plug-in talks through starts with its manager
            BluetoothUtil.initializeMiot();
        }

        @Override
        protected boolean isDataUUID(UUID uuid) {
            // Only characteristics that BluetoothProtocol maps to a type count as data. UUIDtoType
            // returns -1 for any other UUID, so those packets are not treated as device data.
            return BluetoothProtocol.UUIDtoType(uuid) != -1;
        }

        @Override
        protected void disConnectDo() {

        }

        @Override
        protected void connectedDo() {
            // Fallback in case the connection stalls. If, 3.5 s after connectedDo, the switch
            // state still has not been read and the link is still connecting but not yet
            // connected, the switch read is issued again. Once connected or read, the timer does
            // nothing.
            ThreadPool.timer(new Runnable() {
                @Override
                public void run() {
                    if (!isRead && isConnecting && !isConnected) {
                        readSwitchState();
                    }
                }
            }, 3500, TimeUnit.MILLISECONDS);
        }

        @Override
        protected void onBTDisconnected() {
            // The base handling runs first, so the connection flags are already updated when the
            // disconnect entry is logged.
            super.onBTDisconnected();

            writeTestLog(TEST_DISCONNECT);
        }

        @Override
        protected void onBTConnected() {
            // The base handling runs first so isConnected and mMac are set before anything below
            // uses them.
            super.onBTConnected();

            writeTestLog(TEST_CONNECT);
            CpProInfoUtil.setFirstConnect();
            // DeviceInfo loads its stored data for this MAC before the reads go out, so the
            // replies decoded in onDataGet land on this device's record.
            DeviceInfo.getInstance().initLoadData(mMac);
            // These four reads fetch the switch report, filter efficiency, filter ID and
            // filter-timeout report. The switch report in turn triggers the gear read from
            // onDataGet.
            readSwitchState();
            readEfficiency();
            readFilterId();
            readFilterTimeout();
            // The version read waits two seconds and is skipped if the link dropped meanwhile. Its
            // reply sets the versions and starts the firmware check.
            ThreadPool.timer(new Runnable() {
                @Override
                public void run() {
                    if (isConnected) {
                        readOtaVersion();
                    }
                }
            }, 2, TimeUnit.SECONDS);
        }

        @Override
        protected void connectedStart() {

        }

        @Override
        public void invokeMethod(String action, Object... args) {
            // Only "method.connect" is handled, with the MAC string as args[0]. Any other action
            // is ignored.
            switch (action) {
                case "method.connect": {
                    String mac = (String) args[0];
                    connect(mac);
                    break;
                }
            }
        }

        /**
         * True once a gear report long enough to carry the mirror-flip byte has arrived since the
         * last setMirrorFlip. It is volatile, so a write on one thread is seen by reads on
         * another.
         */
        private volatile boolean mirrorFlipIsRespond = false;

        public boolean isMirrorFlipIsRespond() {
            return mirrorFlipIsRespond;
        }

        public void setMirrorFlipIsRespond(boolean mirrorFlipIsRespond) {
            this.mirrorFlipIsRespond = mirrorFlipIsRespond;
        }

        private String mcuVersion;//mcu版本号
        private String btVersion;//蓝牙模块的固件版本号
        /**
         * Hardware type from the version report. It also serves as the start index for MCU OTA and
         * is stepped by solveMCUOTA when the MCU rejects a start.
         */
        private byte hardwareType = 0;

        public String getMcuVersion() {
            return mcuVersion;
        }

        public String getBtVersion() {
            return btVersion;
        }

        @Override
        protected void reSetData() {
            // Returns every per-connection value to its empty state: the versions, OTA progress,
            // firmware-check results, hardware type, test info and cached packets. This stops one
            // device's values from showing after a switch to another.
            DeviceInfo.getInstance().reSetData();
            mirrorFlipIsRespond = false;
            currProgress = 0;
            nowVersion = null;
            latestVersion = null;
            downloadUrl = null;
            changeLog = null;
            mcuVersion = "";//mcu版本号
            btVersion = "";//蓝牙模块的固件版本号
            hardwareType = 0;
            clearTestInfo();
            dataMap.clear();
        }

        @Override
        protected void onDataGet(UUID uuid, byte[] data) {

            // The UUID is mapped to its type for decoding. The same packet, tagged with its UUID
            // string, is then handed to isNewDate.
            onDataGet(BluetoothProtocol.UUIDtoType(uuid), data);
            isNewDate(BluetoothProtocol.UUIDtoType(uuid), new BluetoothBean(uuid.toString(), data));

        }

        public void onDataGet(int uuidType, byte[] data) {
            // Byte offsets below are fixed per report type. Each case reads its first bytes
            // without a length check, so a shorter packet ends in an
            // ArrayIndexOutOfBoundsException. After any case, including unknown types, the packet
            // goes to UIManager and DeviceInfo uploads.
            switch (uuidType) {
                case BluetoothProtocol.BLUE_TYPE_SWITCH://开关状态
                    // Bytes 1 to 5 are on/off flags for power, buzzer, pilot lamp, turbo and
                    // sleep. A value other than 0 or 1 leaves that DeviceInfo field as it was.
                    switch (data[1]) {
                        case 0:
                            DeviceInfo.getInstance().setPowerState(false);
                            LogUtil.e(TAG, "");
                            break;
                        case 1:
                            DeviceInfo.getInstance().setPowerState(true);
                            LogUtil.e(TAG, "");
                            break;
                    }
                    switch (data[2]) {
                        case 0:
                            DeviceInfo.getInstance().setBuzzerState(false);
                            LogUtil.i(TAG, "");
                            break;
                        case 1:
                            DeviceInfo.getInstance().setBuzzerState(true);
                            LogUtil.i(TAG, "");
                            break;
                    }
                    switch (data[3]) {
                        case 0:
                            DeviceInfo.getInstance().setPilotlampState(false);
                            LogUtil.i(TAG, "");
                            break;
                        case 1:
                            DeviceInfo.getInstance().setPilotlampState(true);
                            LogUtil.i(TAG, "");
                            break;
                    }
                    switch (data[4]) {
                        case 0:
                            LogUtil.i(TAG, "");
                            DeviceInfo.getInstance().setTurboState(false);
                            break;
                        case 1:
                            LogUtil.i(TAG, "");
                            DeviceInfo.getInstance().setTurboState(true);
                            break;
                    }

                    switch (data[5]) {
                        case 0:
                            LogUtil.i(TAG, "自动待机关闭");
                            // With sleep off, the stored sleep time is zeroed so a stale time is
                            // not shown.
                            DeviceInfo.getInstance().setSleepTimeFilter(0);
                            DeviceInfo.getInstance().setSleepState(false);
                            break;
                        case 1:
                            DeviceInfo.getInstance().setSleepState(true);
                            LogUtil.i(TAG, "自动待机开启");
                            break;
                    }
                    // With sleep on, the time is ByteUtil.sumASC over byte 6 up to the end of the
                    // packet. A packet of exactly six bytes therefore sums an empty range.
                    if (DeviceInfo.getInstance().isSleepState()) {
                        LogUtil.e(TAG, "收到自动待机数据" + ByteUtil.toHexStringArray(data));
                        DeviceInfo.getInstance().setSleepTimeFilter(ByteUtil.sumASC(data, 6, data.length));
                        LogUtil.i(TAG, "自动待机时间" + DeviceInfo.getInstance().getSleepTimeFilter() + "");
                    }
                    // Each switch report is followed by a gear read, so screen, mirror and speed
                    // are refreshed together with the switches.
                    readStall();
                    writeTestLog(TEST_MODE);
                    break;
                case BluetoothProtocol.BLUE_TYPE_OTA_VERSION://版本号

                    // Version report: two marker bytes, then the Bluetooth version as 7 ASCII
                    // bytes (2 to 8), then the MCU version as 7 ASCII bytes (11 to 17) when the
                    // packet has at least 18 bytes.
                    LogUtil.e("", ByteUtil.toHexStringArray(data));
                    //版本号
                    if (data[0] == 118 && data[1] == 95) {//判断开头
                        btVersion = new String(Arrays.copyOfRange(data, 2, 9), StandardCharsets.US_ASCII);
                        LogUtil.e(TAG, "蓝牙模块的固件版本号：" + btVersion);
                        if (data.length >= 18) {
                            mcuVersion = new String(Arrays.copyOfRange(data, 11, 18), StandardCharsets.US_ASCII);
                            LogUtil.e(TAG, "MCU固件版本号：" + mcuVersion);
                            // A 20-byte packet carries the hardware type at byte 19, and an
                            // 18-byte packet sets it to 0x30. Lengths 19 or above 20 leave the
                            // hardware type unchanged.
                            if (data.length == 20) {
                                hardwareType = data[19];
                                LogUtil.e(TAG, "" + ByteUtil.toHexString(hardwareType));
                            } else if (data.length == 18) {
                                hardwareType = 0x30;
                            }
                        }
                    } else {
                        // Without the markers, both versions fall back to fixed strings, so
                        // setNowVersion still gets non-empty values and the firmware check still
                        // runs.
                        LogUtil.e(TAG, "获取版本号失败");
                        btVersion = "0.0.2.1";
                        mcuVersion = "0.0.1.8";
                    }
                    setNowVersion();
                    break;
                case BluetoothProtocol.BLUE_TYPE_STALL://档位
                    LogUtil.e(TAG, "" + ByteUtil.toHexStringArray(data));
                    // Gear report: byte 2 is the mode (0 auto, 1 silent, 2 custom), bytes 3 and 4
                    // the fan speed, byte 5 the screen and byte 6 the mirror flip. The optional
                    // bytes are read only if the packet is long enough.
                    switch (data[2]) {
                        case 0:
                            DeviceInfo.getInstance().setNowGear(0);
                            LogUtil.i(TAG, "当前档位为：自动");
                            break;
                        case 1:
                            DeviceInfo.getInstance().setNowGear(1);
                            LogUtil.i(TAG, "当前档位为：静音");
                            break;
                        case 2:
                            DeviceInfo.getInstance().setNowGear(2);
                            LogUtil.i(TAG, "当前档位为：自定义");
                            break;
                    }
                    if (data.length >= 6)
                        switch (data[5]) {
                            // The screen byte is inverted: 0 means lit (state true) and 1 means
                            // dark. setScreenLight and setNowGear encode it the same way.
                            case 0:
                                LogUtil.i(TAG, "");
                                DeviceInfo.getInstance().setScreenState(true);
                                break;
                            case 1:
                                LogUtil.i(TAG, "");
                                DeviceInfo.getInstance().setScreenState(false);
                                break;
                        }
                    if (data.length >= 7) {
                        // Marks that the device has answered with a mirror-flip value.
                        // setMirrorFlip clears the flag just before writing.
                        mirrorFlipIsRespond = true;
                        switch (data[6]) {
                            case 0:
                                LogUtil.i(TAG, "");
                                DeviceInfo.getInstance().setMirrorFlipState(false);
                                break;
                            case 1:
                                LogUtil.i(TAG, "镜像翻转打开");
                                DeviceInfo.getInstance().setMirrorFlipState(true);
                                break;
                        }
                    }
                    // Speed is summed from bytes 3 and 4 and then cast to int; setNowGear sends it
                    // back split into a high and a low byte.
                    DeviceInfo.getInstance().setRotateSpeed((int) ByteUtil.sumASC(data, 3, 5));
                    writeTestLog(TEST_GEAR);
                    writeTestLog(TEST_MODE);
                    break;
                case BluetoothProtocol.BLUE_TYPE_REAL_TIME://实时工作时间
                    // Current working time is ByteUtil.sumASC over bytes 2 to 4; the total-time
                    // case below reads the same span.
                    DeviceInfo.getInstance().setTimeWork(ByteUtil.sumASC(data, 2, 5));
                    break;
                case BluetoothProtocol.BLUE_TYPE_TOTAL_TIME://总时间
                    DeviceInfo.getInstance().setTimeTotal(ByteUtil.sumASC(data, 2, 5));
                    LogUtil.i(TAG, "净化器时间为 " + DeviceInfo.getInstance().getTimeTotal());
                    break;
                case BluetoothProtocol.BLUE_TYPE_FILTER_TIME://滤芯使用时间
                    // Byte 1 holds the remaining time, and bytes 2 to 4 hold the filter's used
                    // time.
                    DeviceInfo.getInstance().setRemainingTime(ByteUtil.toInt(data[1]));
                    DeviceInfo.getInstance().setTimeFilter(ByteUtil.sumASC(data, 2, 5));
                    LogUtil.i(TAG, "滤芯使用时间为 " + DeviceInfo.getInstance().getTimeFilter());
                    // Packets of 17 bytes or more carry four further 3-byte values, at 5 to 7, 8
                    // to 10, 11 to 13 and 14 to 16, stored by index 0 to 3.
                    if (data.length >= 17) {
                        DeviceInfo.getInstance().addTimeFilterDis(0, ByteUtil.sumASC(data, 5, 8));
                        DeviceInfo.getInstance().addTimeFilterDis(1, ByteUtil.sumASC(data, 8, 11));
                        DeviceInfo.getInstance().addTimeFilterDis(2, ByteUtil.sumASC(data, 11, 14));
                        DeviceInfo.getInstance().addTimeFilterDis(3, ByteUtil.sumASC(data, 14, 17));
                    }
                    break;
                case BluetoothProtocol.BLUE_TYPE_FILTER_TIMEOUT://滤芯到期及异常状态
                    LogUtil.e(TAG, "" + ByteUtil.toHexStringArray(data));
                    // Only packets whose first byte is 0x4D are decoded; any other packet still
                    // reaches UIManager and the upload below.
                    if (data[0] == 0x4D) {
                        switch (data[1]) {
                            case 0:
                                LogUtil.e(TAG, "");
                                DeviceInfo.getInstance().setFilterState(false);
                                break;
                            case 1:
                                LogUtil.e(TAG, "");
                                DeviceInfo.getInstance().setFilterState(true);
                                break;
                        }
                        // Flags: byte 1 RFID read state, 2 filter expired, 3 voltage, 4
                        // temperature, 5 fan. Each is 0 or 1, and any other value leaves the
                        // stored flag as it was.
                        switch (data[2]) {
                            case 0:
                                DeviceInfo.getInstance().setCpTimeOutState(false);
                                LogUtil.i(TAG, "");
                                break;
                            case 1:
                                DeviceInfo.getInstance().setCpTimeOutState(true);
                                LogUtil.i(TAG, "");
                                break;
                        }
                        switch (data[3]) {
                            case 0:
                                DeviceInfo.getInstance().setVoltageAbn(false);
                                LogUtil.i(TAG, "");
                                break;
                            case 1:
                                DeviceInfo.getInstance().setVoltageAbn(true);
                                LogUtil.i(TAG, "");
                                break;
                        }
                        switch (data[5]) {
                            case 0:
                                DeviceInfo.getInstance().setFanAbn(false);
                                LogUtil.i(TAG, "");
                                break;
                            case 1:
                                DeviceInfo.getInstance().setFanAbn(true);
                                LogUtil.i(TAG, "");
                                break;
                        }
                        switch (data[4]) {
                            case 0:
                                LogUtil.i(TAG, "");
                                DeviceInfo.getInstance().setTemperatureState(false);
                                break;
                            case 1:
                                LogUtil.i(TAG, "");
                                DeviceInfo.getInstance().setTemperatureState(true);
                                break;
                        }
                        // Bytes 6 and 7 hold the voltage in tenths, formatted with one decimal.
                        // For example, a sum of 125 gives 12.5 and then "12.5", and a sum of 7
                        // gives "0.7".
                        double val = (double) ByteUtil.sumASC(data, 6, 8) / 10;
                        DecimalFormat df = new DecimalFormat("######0.0");
                        DeviceInfo.getInstance().setVoltage(df.format(val));
                        writeTestLog(TEST_WARN);
                        writeTestLog(TEST_VOLTAGE);
                    }
                    break;
                case BluetoothProtocol.BLUE_TYPE_PM://PM值
                    // The PM level comes from bytes 2 and 3 and is capped at 999. The tip depends
                    // on the band: 1 to 50 good, 51 to 100 generally good, above 100 poor. For
                    // example, 75 gets the generally-good tip. At 0 or below, the message goes out
                    // with no description.
                    int level = (int) ByteUtil.sumASC(data, 2, 4);
                    LogUtil.i(TAG, "" + level);
                    level = Math.min(level, 999);
                    PushInfo info = new PushInfo();
                    info.setType(PushInfo.PUSH_DEVICE_MSG);
                    if (level > 0 && level <= 50) {
                        info.setDescription(ApplicationInstance.getInstance().getString(R.string.air_good_tip));
                    } else if (level > 50 && level <= 100) {
                        info.setDescription(ApplicationInstance.getInstance().getString(R.string.air_generally_good_tip));
                    } else if (level > 100) {
                        info.setDescription(ApplicationInstance.getInstance().getString(R.string.air_poor_tip));
                    }

                    UIManager.getInstance().onMessage(deviceType, info);
                    DeviceInfo.getInstance().addAirLevel(level);
                    // Packets of 13 bytes or more carry three 3-byte values, at 4 to 6, 7 to 9 and
                    // 10 to 12, stored by index 0 to 2.
                    if (data.length >= 13) {
                        LogUtil.i(TAG, "" + Arrays.toString(data));
                        DeviceInfo.getInstance().addPmFilterDis(0, ByteUtil.sumASC(data, 4, 7));
                        DeviceInfo.getInstance().addPmFilterDis(1, ByteUtil.sumASC(data, 7, 10));
                        DeviceInfo.getInstance().addPmFilterDis(2, ByteUtil.sumASC(data, 10, 13));
                    }
                    break;
                case BluetoothProtocol.BLUE_TYPE_FILTER_ID://滤芯ID
                    // The filter ID is the first two bytes as ASCII plus bytes 2 to 6 as two-digit
                    // lowercase hex. For example, bytes 0x0A and 0x1B add "0a1b".
                    if (data[1] == 0x4D) {
                        String rfid = new String(Arrays.copyOfRange(data, 0, 2), StandardCharsets.US_ASCII);
                        byte[] bytes = Arrays.copyOfRange(data, 2, 7);
                        String id = "";
                        for (byte aByte : bytes) {
                            String str = Integer.toHexString(ByteUtil.toInt(aByte));
                            if (str.length() == 1) {
                                id += "0" + str;
                            } else {
                                id += str;
                            }
                        }
                        rfid += id;
                        DeviceInfo.getInstance().setFilterId(rfid.replace(" ", ""));
                        byte type = data[7];
                        DeviceInfo.getInstance().setFilterType(ByteUtil.toInt(type));
                        // Bytes 8 to 11 hold the first-use time. Arrays.copyOfRange pads past the
                        // packet end with zeros, so a 12-byte range is always returned, and a
                        // shorter packet reads as unset.
                        byte[] timeDateBytes = Arrays.copyOfRange(data, 8, 12);
                        if (!ByteUtil.isZero(timeDateBytes)) {
                            if (timeDateBytes.length == 4) {
                                DeviceInfo.getInstance().setFirstUserTime(ByteUtil.bytes2Time(timeDateBytes));
                            } else {
                                setFirstUseTime(System.currentTimeMillis());
                            }
                        } else {
                            // An unset time makes the app write the current time to the device.
                            // The read that setFirstUseTime triggers on success then returns a
                            // non-zero time, and the time is stored without another write.
                            setFirstUseTime(System.currentTimeMillis());
                        }
                        LogUtil.e(TAG, "" + rfid);
                        LogUtil.e(TAG, "滤芯首次使用时间" + ByteUtil.toHexStringArray(Arrays.copyOfRange(data, 8, data.length)));
                    }
                    break;
                case BluetoothProtocol.BLUE_TYPE_FILTER_EFFICIENCY://滤芯效率
                    LogUtil.e(TAG, "" + ByteUtil.toHexStringArray(data));
                    // The whole efficiency packet is stored, and DeviceInfo decodes it.
                    DeviceInfo.getInstance().addFilterEfficiency(data);
                    break;
                default:
                    break;
            }
            // Runs after every type, including unknown ones. The UI gets the raw bytes, and
            // DeviceInfo uploads whatever the case above changed.
            UIManager.getInstance().onDataGet(deviceType, uuidType, data);
            DeviceInfo.getInstance().uploadData();
        }

        /**
         * Each read method asks for one characteristic. The reply is decoded by type in onDataGet.
         */
        public void readSwitchState() {
            read(BluetoothProtocol.UUID_SWITCH);
        }

        //mcu版本号和蓝牙硬件固件版本号
        public void readOtaVersion() {
            read(BluetoothProtocol.UUID_OTA_VERSION);
        }

        public void readStall() {
            read(BluetoothProtocol.UUID_STALL);
        }

        public void readRealTime() {
            read(BluetoothProtocol.UUID_REAL_TIME);
        }

        public void readTotalTime() {
            read(BluetoothProtocol.UUID_TOTAL_TIME);
        }

        public void readFilterTime() {
            read(BluetoothProtocol.UUID_FILTER_TIME);
        }

        public void readFilterTimeout() {
            read(BluetoothProtocol.UUID_FILTER_TIMEOUT);
        }

        public void readPM() {
            read(BluetoothProtocol.UUID_PM);
        }

        public void readFilterId() {
            read(BluetoothProtocol.UUID_FILTER_ID);
        }

        public void readMac() {
            read(BluetoothProtocol.UUID_MAC);
        }

        public void readEfficiency() {
            read(BluetoothProtocol.UUID_EFFICIENCY);
        }


        /**
         * The switch writes (ffd1) take the sleep write's form (setSleepGear): 0x42, 0x01, the
         * switch's place in the switch report read in onDataGet (1 power, 2 buzzer, 3 pilot lamp,
         * 4 turbo, 5 sleep), then its value, 1 on and 0 off.
         */
        public void setPower(boolean state) {
            // Power is switch 1. The frame is eight bytes long, with zeros after the value.
            byte[] bytes = new byte[]{0x42, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
            if (state) {
                bytes = new byte[]{0x42, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00};
            }
            write(BluetoothProtocol.UUID_SWITCH, bytes);
        }

        public void setPilotlamp(boolean state) {
            // Pilot lamp is switch 3.
            byte[] bytes = new byte[]{0x42, 0x01, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00};
            if (state) {
                bytes = new byte[]{0x42, 0x01, 0x03, 0x01, 0x00, 0x00, 0x00, 0x00};
            }
            write(BluetoothProtocol.UUID_SWITCH, bytes);
        }

        public void setBuzzer(boolean state) {
            // Buzzer is switch 2, and the new state goes to the matching test broadcast.
            byte[] bytes = new byte[]{0x42, 0x01, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00};
            if (state) {
                bytes = new byte[]{0x42, 0x01, 0x02, 0x01, 0x00, 0x00, 0x00, 0x00};
            }
            write(BluetoothProtocol.UUID_SWITCH, bytes);
            sendTestBroadcast(ACTION_BUZZER_SET, state);
        }

        public void setTurboState(boolean state) {
            // Turbo is switch 4.
            byte[] bytes = new byte[]{0x42, 0x01, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00};
            if (state) {
                bytes = new byte[]{0x42, 0x01, 0x04, 0x01, 0x00, 0x00, 0x00, 0x00};
            }
            write(BluetoothProtocol.UUID_SWITCH, bytes);
            sendTestBroadcast(ACTION_TURBO_SET, state);
        }

        public void setNowGear(final int gear) {
            // Keeps the speed DeviceInfo last reported, so changing only the mode does not reset
            // the custom speed.
            setNowGear(gear, DeviceInfo.getInstance().getRotateSpeed());
        }

        public void setNowGear(int gear, int rotateSpeed) {
            // Only custom mode (2) clamps the speed, to 1000 to 9999. For example, 12000 becomes
            // 9999 (0x270F), which is sent as high byte 0x27 and low byte 0x0F. Other modes send
            // the speed unclamped, and only its low 16 bits fit in the two bytes.
            if (gear == 2) {
                if (rotateSpeed < 1000) {
                    rotateSpeed = 1000;
                }
                if (rotateSpeed >= 10000) {
                    rotateSpeed = 9999;
                }
            }
            byte speedHigh = (byte) ((rotateSpeed >> 8) & 0xFF);
            byte speedLow = (byte) (rotateSpeed & 0xFF);
            // screen and mirror flip as last reported, as setScreenLight and setMirrorFlip send them
            byte screen = (byte) (DeviceInfo.getInstance().isScreenState() ? 0x00 : 0x01);
            byte mirror = (byte) (DeviceInfo.getInstance().isMirrorFlipState() ? 0x01 : 0x00);
            byte[] gearByte = new byte[]{0x42, 0x01, (byte) gear, speedHigh, speedLow, screen, mirror, 0x00};
            write(BluetoothProtocol.UUID_STALL, gearByte);
            LogUtil.e("", ByteUtil.toHexStringArray(gearByte));
            sendTestBroadcast(ACTION_ROTATE_SPEED_SET, speedHigh, speedLow);
        }

        /**
         * 屏幕亮度设置
         *
         * @param state true 亮
         */
        public void setScreenLight(boolean state) {
            // The gear writes (ffd3) carry the whole gear report read in onDataGet: 0x42, 0x01,
            // gear, speed (2 bytes), screen (0 lit, 1 dark), mirror flip (1 on); the screen and
            // mirror writes keep the other values as the device last reported them.
            int speed = DeviceInfo.getInstance().getRotateSpeed();
            // The frame keeps the reported gear and speed; only byte 5 changes, 0x00 to light the
            // screen and 0x01 to dark.
            byte gear = (byte) DeviceInfo.getInstance().getNowGear();
            byte mirror = (byte) (DeviceInfo.getInstance().isMirrorFlipState() ? 0x01 : 0x00);
            if (state) {
                write(BluetoothProtocol.UUID_STALL, new byte[]{0x42, 0x01, gear, (byte) (speed >> 8), (byte) speed, 0x00, mirror, 0x00});
            } else {
                write(BluetoothProtocol.UUID_STALL, new byte[]{0x42, 0x01, gear, (byte) (speed >> 8), (byte) speed, 0x01, mirror, 0x00});
            }
            sendTestBroadcast(ACTION_SCREEN_LIGHT_SET, state);
        }


        public void setMirrorFlip(boolean state) {
            // Cleared before the write, so isMirrorFlipIsRespond reports true again only after a
            // gear report that carries byte 6.
            mirrorFlipIsRespond = false;
            // the gear write's form, as setScreenLight
            int speed = DeviceInfo.getInstance().getRotateSpeed();
            byte gear = (byte) DeviceInfo.getInstance().getNowGear();
            // The screen byte comes from DeviceInfo in the inverted form the device reports, so
            // the screen keeps its current state.
            byte screen = (byte) (DeviceInfo.getInstance().isScreenState() ? 0x00 : 0x01);
            if (state) {
                write(BluetoothProtocol.UUID_STALL, new byte[]{0x42, 0x01, gear, (byte) (speed >> 8), (byte) speed, screen, 0x01, 0x00});
            } else {
                write(BluetoothProtocol.UUID_STALL, new byte[]{0x42, 0x01, gear, (byte) (speed >> 8), (byte) speed, screen, 0x00, 0x00});
            }
            sendTestBroadcast(ACTION_MIRROR_FLIP_SET, state);
        }

        public void setFirstUseTime(long time) {
            // The first-use write is 0x52, 0x01 and then the four time bytes from
            // ByteUtil.time2Bytes, sent to the filter-ID characteristic.
            byte[] codeBytes = ByteUtil.time2Bytes(time);
            byte[] bytes = new byte[]{0x52, 0x01,
                codeBytes[0], codeBytes[1], codeBytes[2], codeBytes[3]};
            // The write is skipped without a MAC, during an OTA update or when not connected.
            // writeAlways is used, and only on success is the filter ID read back to store the
            // time.
            if (!StringUtil.isEmpty(mMac) &&
                !isOtaUpdating && isConnected()) {//当前连接上的设备
                String str = ByteUtil.toHexStringArray(bytes);
                LogUtil.e("写首次使用时间", Arrays.toString(bytes));
                LogUtil.e("写首次使用时间", str);
                writeAlways(BluetoothProtocol.UUID_FILTER_ID, bytes, new BleWriteListener() {
                    @Override
                    public void onResponse(int code) {
                        if (isCodeSuccess(code)) {
                            readFilterId();
                        }
                    }
                });
                sendTestBroadcast(ACTION_FIRST_USE_TIME, codeBytes);
            }
        }

        /****************************自动待机********************************/
        public void setSleepGear(int gear) {
            LogUtil.e(TAG, "设置自动待机时间档位" + gear);
            // Maps the gear index to minutes: 0 to 30, 1 to 60, 2 to 120, 3 to 240, 4 to 360. Any
            // other index leaves 0, which turns sleep off.
            int timeMin = 0;
            switch (gear) {
                case 0:
                    timeMin = 30;
                    break;
                case 1:
                    timeMin = 60;
                    break;
                case 2:
                    timeMin = 120;
                    break;
                case 3:
                    timeMin = 240;
                    break;
                case 4:
                    timeMin = 360;
                    break;
                default:
                    break;
            }
            // off: the sleep switch (5) at 0
            byte[] bytes = new byte[]{0x42, 0x01, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00};
            if (timeMin != 0) {
                // The minutes go into bytes 4 and 5 as the two bytes from ByteUtil.parseBytes. The
                // sleep report read in onDataGet takes its time from byte 6 on.
                byte[] timeBytes = ByteUtil.parseBytes(timeMin, 2);
                bytes = new byte[]{0x42, 0x01, 0x05, 0x01, timeBytes[0], timeBytes[1], 0x00, 0x00};
            }
            LogUtil.e(TAG, "设置自动待机时间" + ByteUtil.toHexStringArray(bytes));
            write(BluetoothProtocol.UUID_SWITCH, bytes);
            sendTestBroadcast(ACTION_SLEEP_SET, timeMin);
        }

        public String getShowVersion() {
            // Returns empty until both versions are known. Otherwise it returns the Bluetooth and
            // MCU version numbers joined with a dot.
            if (StringUtil.isEmpty(btVersion) || StringUtil.isEmpty(mcuVersion)) {
                return "";
            }
            String version;
            if (hardwareType == 0x31) {
                version = StringUtil.getVersionNum(btVersion) + "." + StringUtil.getVersionNum(mcuVersion);
            } else {
                version = StringUtil.getVersionNum(btVersion) + "." + StringUtil.getVersionNum(mcuVersion);
            }
            return version;
        }

        /**
         * 转换相关的版本号
         */
        private void setNowVersion() {
            // Needs both versions, which the version report sets. nowVersion must stay a decimal
            // integer string, because isFirmwareUpdate reads it with Integer.parseInt.
            if (StringUtil.isEmpty(btVersion) || StringUtil.isEmpty(mcuVersion)) {
                return;
            }
            nowVersion = String.valueOf(StringUtil.getVersionNum(btVersion) + StringUtil.getVersionNum(mcuVersion));
            DeviceInfo.getInstance().setFirmwareVersion(
                StringUtil.getVersionNum(btVersion),
                StringUtil.getVersionNum(mcuVersion)
            );
            // Runs only after nowVersion is set, so the firmware check sees the current version.
            DataManager.getInstance().getFirmwareUpdate();// 设置完之后 触发固件更新得请求
        }

        public boolean isFirmwareUpdate() {
            // 没有固件或者固件不正确 或者 请求未成功 不显示更新
            if (StringUtil.isEmpty(latestVersion) || StringUtil.isEmpty(nowVersion)) {
                return false;
            }
            // A newer version is offered only when the server's version is numerically greater.
            // For example, "25" against "24" gives true, and an equal version gives false.
            if (Integer.parseInt(latestVersion) > Integer.parseInt(nowVersion)) {
                return true;
            }
            return false;
        }

        public void getFirmwareUpdate() {
            // Without both versions nowVersion is not set, so no request is made. The reply fills
            // latestVersion, downloadUrl and changeLog for isFirmwareUpdate and the UI.
            if (StringUtil.isEmpty(mcuVersion) || StringUtil.isEmpty(btVersion)) {
                return;
            }
            FirmwareUpdate.getUpdate(deviceType, "23", nowVersion,
                new FirmwareUpdate.FirmwareUpdateCallBack() {
                    @Override
                    public void onMessage(FirmwareInfo firmwareInfo) {
                        latestVersion = firmwareInfo.getVersion();
                        downloadUrl = firmwareInfo.getUrl();
                        changeLog = firmwareInfo.getDesc();
                    }
                });
        }

        /*****************mcu升级模块*********************/
        private p8OtaFileUtils p8McuOTAFile;
        private boolean isMcuUpdating = false;
        private boolean isStartMcu = false;

        private void sendMcuData(byte[] value) {
            // Failed writes are only logged. The transfer moves on only when the MCU notifies on
            // its OTA characteristic, which is handled in solveMCUOTA.
            writeAlways(BluetoothProtocol.UUID_MCU_OTA, value, new BleWriteListener() {
                @Override
                public void onResponse(int code) {
                    if (!BluetoothManager.this.isCodeSuccess(code)) {
                        LogUtil.e(TAG, "" + code);
                    }
                }
            });
        }

        public void startMCUOTA(String otaFile) {
            // A missing file fails at once and never reaches p8OtaFileUtils.
            if (!FileUtil.judgeFileExists(otaFile)) {
                isMcuUpdating = false;
                ToastManager.getInstance().show("");
                UIManager.getInstance().onOTAChange(OTA_FAIL);
                return;
            }
            p8McuOTAFile = new p8OtaFileUtils(otaFile);
            // The first start attempt uses the hardware type from the version report; solveMCUOTA
            // may retry with other values.
            startMCUOTA(hardwareType);
        }

        private void startMCUOTA(byte index) {
            // A null start frame means the file could not produce one, so the update fails.
            // Otherwise, the flags mark an update in progress that has not yet been accepted.
            byte[] startData = p8McuOTAFile.startOTA(index);
            if (startData != null) {
                isMcuUpdating = true;
                isStartMcu = false;
                sendMcuData(startData);
                LogUtil.e(TAG, "" + ByteUtil.toHexStringArray(startData));
            } else {
                ToastManager.getInstance().show("");
                UIManager.getInstance().onOTAChange(OTA_FAIL);
            }
        }

        private void solveMCUOTA(byte[] receiveBytes) {
            // Notifications outside an update, or any not exactly 8 bytes long starting with 0x55,
            // are ignored. The transfer state only changes on a valid reply.
            if (!isMcuUpdating) {
                return;
            }

            LogUtil.e(TAG, "收到MCU返回的数据" + ByteUtil.toHexStringArray(receiveBytes));
            if (receiveBytes.length != 8 || receiveBytes[0] != (byte) 0x55) {
                return;
            }
            int progress;
            switch (receiveBytes[1]) {
                // The first 0x60 accepts the start, and package 1 opens OTA. Later 0x60 and 0x61
                // replies report progress and send package getBagI()+1, until getBagI reaches
                // getBagMax.
                case 0x60:
                    if (!isStartMcu) {
                        isStartMcu = true;
                        sendMcuData(p8McuOTAFile.getOtaData(1));//开启OTA功能
                    } else {
                        // Progress is a percentage of packages sent. For example, 37 of 50 gives
                        // (int)(0.74 × 100) = 74.
                        progress = (int) ((double) p8McuOTAFile.getBagI() / p8McuOTAFile.getBagMax() * 100);
                        UIManager.getInstance().onUpdateProgress(progress);
                        if (p8McuOTAFile.getBagI() < p8McuOTAFile.getBagMax()) {
                            sendMcuData(p8McuOTAFile.getOtaData(p8McuOTAFile.getBagI() + 1));
                        }
                    }
                    break;
                case 0x61:
                    progress = (int) ((double) p8McuOTAFile.getBagI() / p8McuOTAFile.getBagMax() * 100);
                    UIManager.getInstance().onUpdateProgress(progress);
                    if (p8McuOTAFile.getBagI() < p8McuOTAFile.getBagMax()) {
                        sendMcuData(p8McuOTAFile.getOtaData(p8McuOTAFile.getBagI() + 1));
                    }
                    break;
                case 0x58:
                    isMcuUpdating = false;
                    // A rejection before the start was accepted makes the next hardware index be
                    // tried: 0 → 1 → 0x30 → 0x31, with any other value also going to 0x31. A
                    // rejection at 0x31 resets the type to 0 and fails.
                    if (!isStartMcu) {
                        if (hardwareType == (byte) 0x31) {
                            hardwareType = 0;
                            UIManager.getInstance().onOTAChange(OTA_FAIL);
                            LogUtil.e(TAG, "");
                        } else {
                            if (hardwareType == 0) {
                                hardwareType = 1;
                            } else if (hardwareType == 1) {
                                hardwareType = 0x30;
                            } else {
                                hardwareType = 0x31;
                            }
                            startMCUOTA(hardwareType);
                        }
                    } else {
                        // A rejection after the transfer has started ends the update as failed,
                        // with no retry.
                        isStartMcu = false;
                        UIManager.getInstance().onOTAChange(OTA_FAIL);
                        LogUtil.e(TAG, "");
                    }
                    break;
                case (byte) 0xFF:
                    isMcuUpdating = false;
                    UIManager.getInstance().onOTAChange(OTA_SUCCESS);
                    // After success, it waits 4 s and then disconnects and reconnects if still
                    // connected, so the device is read again with its new firmware.
                    ThreadPool.timer(new Runnable() {
                        @Override
                        public void run() {
                            if (isConnected) {
                                disConnect();
                                processConnect();
                            }
                        }
                    }, 4000, TimeUnit.MILLISECONDS);
                    break;
            }
        }


        /*****************蓝牙升级模块*********************/
        private XmBluetoothUpdate xmBluetoothUpdate;

        public void startOtaUpdate(String otaFile) {
            // One XmBluetoothUpdate is created on first use and reused for later updates.
            if (xmBluetoothUpdate == null) {
                xmBluetoothUpdate = new XmBluetoothUpdate(this);
            }

            xmBluetoothUpdate.startOtaUpdate(otaFile, true);
        }

        @Override
        protected void processOTANotify(UUID uuidService, UUID uuidCharacteristic, byte[] value) {
            // MCU OTA notifications are identified by characteristic alone. Bluetooth OTA status
            // needs both the OTA service and its status characteristic.
            if (uuidCharacteristic.equals(BluetoothProtocol.UUID_MCU_OTA)) {
                solveMCUOTA(value);
            } else if (uuidService.equals(XmBluetoothUpdate.UUID_OTA_SERVICE) && uuidCharacteristic.equals(XmBluetoothUpdate.UUID_OTA_SERV_STATUS)) {
                xmBluetoothUpdate.processBtOtaCode(value);
            }
        }

        private void writeTestLog(@TestType int type) {
            // Each kind writes a line for the current MAC, built from DeviceInfo's values at the
            // time of the call.
            switch (type) {
                case TEST_CONNECT:
                    TestLog.getInstance().writeMessage("", mMac);
                    break;
                case TEST_DISCONNECT:
                    TestLog.getInstance().writeMessage("", mMac);
                    break;
                case TEST_MODE:
                    //开关状态数据
                    TestLog.getInstance().writeMessage("" + DeviceInfo.getInstance().isPowerState() + "" +
                        " ，屏幕亮度是否为亮：" + DeviceInfo.getInstance().isScreenState() +
                        " ，镜像翻转是否开启：" + DeviceInfo.getInstance().isMirrorFlipState() +
                        " ，自动待机是否开启：" + DeviceInfo.getInstance().isSleepState() +
                        DeviceInfo.getInstance().isTurboState(), mMac);
                    break;
                case TEST_GEAR:
                    //风机档位
                    switch (DeviceInfo.getInstance().getNowGear()) {
                        case 0:
                            TestLog.getInstance().writeMessage("档位为：自动", mMac);
                            LogUtil.i(TAG, "当前档位为：自动");
                            break;
                        case 1:
                            TestLog.getInstance().writeMessage("档位为：静音", mMac);
                            break;
                        case 2:
                            TestLog.getInstance().writeMessage("档位为：最爱模式", mMac);
                            break;
                    }
                    break;
                case TEST_WARN:
                    //风机，电压异常，滤芯是否到期，RFID读取是否异常，
                    TestLog.getInstance().writeMessage("风机是否异常：" + DeviceInfo.getInstance().isFanAbn() +
                        " ，电压是否异常：" + DeviceInfo.getInstance().isVoltageAbn() +
                        " ，滤芯是否到期：" + DeviceInfo.getInstance().isCpTimeOutState() +
                        " ，RFID读取是否异常：" + DeviceInfo.getInstance().isFilterState() +
                        " ，温度是否异常：" + DeviceInfo.getInstance().isTemperatureState(), mMac);

                    break;
                case TEST_VOLTAGE:
                    TestLog.getInstance().writeMessage(DeviceInfo.getInstance().getVoltage() + "", mMac);
                    break;
            }
        }

        private void sendTestBroadcast(Intent intent) {
            // Restricting the intent to this app's package keeps it from being delivered to other
            // apps.
            intent.setPackage("com.talletix.mifm.app.carpurifier_pro");
            BroadcastUtil.send(intent);
        }

        private void sendTestBroadcast(String action, boolean state) {
        }

        private void sendTestBroadcast(String action, int time) {
        }

        private void sendTestBroadcast(String action, byte byte0, byte byte1) {
        }

        private void sendTestBroadcast(String action, byte[] data) {
        }
    }
}
