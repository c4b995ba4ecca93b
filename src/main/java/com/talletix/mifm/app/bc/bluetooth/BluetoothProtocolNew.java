/*
 * Implements the device protocol. Request frames are either stored arrays or built per call, and
 * reply frames are decoded in parseData. In every frame declared or built here, the last byte is
 * the low 8 bits of the sum of the bytes before it, and the first byte equals the frame length
 * minus two; checkSum enforces the sum rule on input. parseData branches on the second byte, then
 * on the third byte read as decimal from its hex text. It writes decoded values into
 * PluginBluetoothManager.instance and reports a status plus the frame through onDataGet. The OTA
 * helpers match whole replies against the stored OTA frames.
 */
package com.talletix.mifm.app.bc.bluetooth;

import android.util.Log;

import com.talletix.mifm.app.bc.BCConstant;
import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.LogUtil;

class BluetoothProtocolNew implements BluetoothProtocol {
    /**
     * The stored request frames already carry their checksum, e.g. 0x02 + 0x01 + 0x80 = 0x83 here.
     */
    private final byte[] READ_MODEL_COMM = {0x02, 0x01, (byte) 0x80, (byte) 0x83};//读设备识别码
    private final byte[] READ_CHIP_CONS_COMM = {0x02, 0x01, (byte) 0x81, (byte) 0x84};//读设备当前所用芯片型号
    private final byte[] READ_VERSION_COMM = {0x02, 0x01, (byte) 0x83, (byte) 0x86};//读固件版本号
    private final byte[] READ_DEVI_ID_COMM = {0x02, 0x01, (byte) 0x85, (byte) 0x88};//读取设备ID
    private final byte[] READ_COLOR_COMM = {0x02, 0x02, (byte) 0x81, (byte) 0x85};//读设备当前的灯颜色

    private final byte[] PREV_SONG_COMM = {0x03, 0x04, 0x01, 0x01, 0x09};//上一首歌
    private final byte[] NEXT_SONG_COMM = {0x03, 0x04, 0x01, 0x03, 0x0B};//下一首歌
    private final byte[] PLAY_MUSIC_COMM = {0x03, 0x04, 0x01, 0x02, 0x0A};//播放歌曲
    private final byte[] STOP_MUSIC_COMM = {0x03, 0x04, 0x01, 0x20, 0x28};//停止播放
    private final byte[] PLAY_STOP_MUSIC_COMM = {0x03, 0x04, 0x01, 0x22, 0x2A};//播放暂停

    private final byte[] PICK_UP_PHONE_COMM = {0x03, 0x04, 0x02, 0x01, 0x0A};//接听电话
    private final byte[] HANG_UP_PHONE_COMM = {0x03, 0x04, 0x02, 0x02, 0x0B};//挂断电话

    private static final byte[] BELL_READ_COMM = {0x03, 0x04, (byte) 0x82, 0x04, (byte) 0x8D};//读取来电铃声投射开关
    private static final byte[] BELL_COMM = {0x03, 0x04, 0x02, 0x04, 0x0D};//打开来电铃声投射
    private static final byte[] NO_BELL_COMM = {0x03, 0x04, 0x02, 0x40, 0x49};//关闭来电铃声投射
    private static final byte[] MIC_STATE_COMM = {0x03, 0x04, (byte) 0x82, 0x05, (byte) 0x8E};//读取麦克风开关
    private static final byte[] MIC_CHANGE_COMM = {0x03, 0x04, 0x02, 0x55, 0x5E};//麦克风开关切换

    private static final byte[] SOUND_STATE_COMM = {0x03, 0x04, (byte) 0x82, 0x07, (byte) 0x90};//读取蓝牙连接提示音开关
    private static final byte[] SOUND_OPEN_COMM = {0x03, 0x04, 0x02, 0x07, 0x10};//打开蓝牙连接提示音
    private static final byte[] SOUND_CLOSE_COMM = {0x03, 0x04, 0x02, 0x70, 0x79};//关闭蓝牙连接提示音

    private static final byte[] READ_FM_COMM = {0x02, 0x05, (byte) 0x81, (byte) 0x88};//读FM频率
    private static final byte[] FIND_EMPTY_FM_COMM = {0x02, 0x05, (byte) 0x82, (byte) 0x89};//寻找空台
    private static final byte[] READ_FM_POWER_COMM = {0x02, 0x05, (byte) 0x86, (byte) 0x8D};//读取FM发射功率

    private static final byte[] READ_VOLTAGE_COMM = {0x02, 0x06, (byte) 0x81, (byte) 0x89};//读取当前电压值
    private static final byte[] READ_VOLTAGE_ALERT_COMM = {0x02, 0x06, (byte) 0x84, (byte) 0x8C};//读取电压警报开关
    private final byte[] OPEN_VOLTAGE_ALERT_COMM = {0x03, 0x06, 0x04, 0x01, 0x0E};//打开电压警报
    private final byte[] CLOSE_VOLTAGE_ALERT_COMM = {0x03, 0x06, 0x04, 0x00, 0x0D};//关闭电压警报

    /**
     * getOTAStartComm chooses among these three start frames by attempt number.
     */
    private static final byte[] OTA_START_ONE_COMM = {0x04, 0x04, (byte) 0x80, 0x01, 0x01, (byte) 0x8A};//进入OTA模式(第一次)
    private static final byte[] OTA_START_TWO_COMM = {0x04, 0x04, (byte) 0x80, 0x01, 0x02, (byte) 0x8B};//进入OTA模式(第二次)
    private static final byte[] OTA_START_THREE_COMM = {0x04, 0x04, (byte) 0x80, 0x01, 0x03, (byte) 0x8C};//进入OTA模式(第三次)
    /**
     * checkOTAStart compares this frame byte for byte with a whole reply.
     */
    private static final byte[] OTA_START_COMPLETE_COMM = {0x04, 0x04, (byte) 0x80, 0x01, 0x01, (byte) 0x8A};//进入OTA模式回传
    private static final byte[] OTA_SEND_COMPLETE_COMM = {0x04, 0x04, 0x0, 0x02, 0x01, 0x0B};//发送升级文件完成
    /**
     * This is the head of the 7-byte frame built in getOTAUpdateCompComm, which appends two caller
     * bytes and a checksum.
     */
    private static final byte[] OTA_COMPLETE_COMM_HEAD = {0x05, 0x04, (byte) 0x80, 0x02};//升级文件回传命令头
    private static final byte[] OTA_RIGHT_COMM = {0x04, 0x04, (byte) 0x80, 0x02, 0x01, (byte) 0x8B};//升级文件校验成功
    private static final byte[] OTA_WRONG_COMM = {0x04, 0x04, (byte) 0x80, 0x02, 0x00, (byte) 0x8A};//升级文件校验失败

    /**
     * Decodes the first len bytes of number. Unless the input is rejected first, it ends with
     * onDataGet. dataStatus stays -1 when the type or sub-code is unknown, or when a length guard
     * breaks out early.
     */
    @Override
    public void parseData(byte[] number, int len) {
        // A null buffer, a negative len or a len past the buffer returns without onDataGet. After
        // this check the copy below holds exactly len bytes.
        if (number == null || len < 0 || len > number.length) return;
        byte[] data = new byte[len];
        System.arraycopy(number, 0, data, 0, len);
        LogUtil.e(TAG, "data:" + ByteUtil.toHexStringArray(data));
        // A frame shorter than 4 bytes or with a wrong last byte is dropped without onDataGet.
        // Passing this check also guarantees that data[0] to data[3] exist, so the unguarded reads
        // of data[3] below are in range.
        if (!checkSum(data, len)) return;
        LogUtil.v(TAG, "parseData:" + data[1]);
        int dataStatus = -1;
        //data[2]的十六进制字符串按十进制数解析
        switch (data[1]) {
            case 1:
                // A third byte of 0x80 gives the text "80", decimal 80, which equals 0x50. A third
                // byte whose hex text holds a letter makes parseInt throw NumberFormatException
                // out of parseData.
                int code = Integer.parseInt(ByteUtil.toHexString(data[2]));
                switch (code) {
                    case 0x50:
                        String model = ByteUtil.toHexString(data[3]);
                        LogUtil.e(TAG, "设备识别号" + model);
                        // Only these five model texts reach setDeviModel; any other model is just
                        // logged.
                        if ("3A".equals(model) || "3B".equals(model) || "04".equals(model) || "4A".equals(model) || "4B".equals(model)) {
                            PluginBluetoothManager.instance.setDeviModel(model);
                        }
                        dataStatus = BCConstant.FM_EMPTY_SEARCH;
                        break;
                    case 0x51:
                    case 0x52:
                    case 0x53:
                        // data[4] and data[6] are read below, so at least 7 bytes are needed; a
                        // shorter frame leaves dataStatus at -1. If data[4] is neither 2 nor 3,
                        // the factory type is left unchanged.
                        if (len < 7) break;
                        if (data[4] == 2) {
                            LogUtil.e(TAG, "FAC:BLUETOOTH_FACTORY_JR");
                            PluginBluetoothManager.instance.setFactoryType(PluginBluetoothManager.BLUETOOTH_FACTORY_JR);
                        } else if (data[4] == 3) {
                            LogUtil.e(TAG, "FAC:BLUETOOTH_FACTORY_JL");
                            PluginBluetoothManager.instance.setFactoryType(PluginBluetoothManager.BLUETOOTH_FACTORY_JL);
                        }
                        LogUtil.e(TAG, "固件版本:" + data[6]);
                        // The version is stored as the hex text of data[6], while the log line
                        // above prints it as a signed decimal byte.
                        PluginBluetoothManager.instance.setDeviceVersion(ByteUtil.toHexString(data[6]));
                        dataStatus = BCConstant.DEVICE_VERSION;
                        break;
                    case 0x55:
                        LogUtil.v(TAG, "DEVICEID: " + data[3]);
                        break;
                }
                break;
            case 2:
                if (len < 6) break;
                // The colour bytes become a six-character hex text, e.g. bytes FF 00 00 give
                // "FF0000", which is stored as 1. The values 1, 2, 3, 5 and 8 stored here are the
                // colorState numbers that setColorComm turns back into frames.
                String color = ByteUtil.toHexString(data[3]) + ByteUtil.toHexString(data[4]) + ByteUtil.toHexString(data[5]);
                LogUtil.e(TAG, "指示灯颜色:" + color);
                switch (color) {
                    case "FF0000":
                        PluginBluetoothManager.instance.setLedColor(1);
                        break;
                    case "00FF00":
                        PluginBluetoothManager.instance.setLedColor(2);
                        break;
                    case "0000FF":
                        PluginBluetoothManager.instance.setLedColor(3);
                        break;
                    case "00FFFF":
                        PluginBluetoothManager.instance.setLedColor(5);
                        break;
                    // Any other text, including "000000", is stored as 8.
                    default:
                        PluginBluetoothManager.instance.setLedColor(8);
                        break;
                }
                dataStatus = BCConstant.DEVICE_LED;
                break;
            case 4:
                // A third byte of 0x82 gives the text "82", decimal 82, which equals 0x52. 0x82 is
                // also the third byte of BELL_READ_COMM, MIC_STATE_COMM and SOUND_STATE_COMM,
                // whose fourth bytes 0x04, 0x05 and 0x07 are the sub-cases below.
                int fmPos = Integer.parseInt(ByteUtil.toHexString(data[2]));
                if (fmPos == 0x52) {
                    if (len < 5) break;
                    switch (data[3]) {
                        case 0x4://来电铃声投射开关
                            // Only data[4] == 1 counts as on; any other value is stored as off.
                            PluginBluetoothManager.instance.setOpenPhoneVoice(data[4] == 1);
                            LogUtil.e(TAG, "来电铃声投射:" + PluginBluetoothManager.instance.isOpenPhoneVoice());
                            // Of the three switches, only the bell state triggers a DataManager
                            // update.
                            DataManager.getInstance().BCUpdate();
                            dataStatus = BCConstant.DEVICE_PHONE_RING;
                            break;
                        case 0x5://麦克风开关
                            PluginBluetoothManager.instance.setOpenMic(data[4] == 1);
                            LogUtil.e(TAG, "麦克风开关:" + PluginBluetoothManager.instance.isOpenMic());
                            dataStatus = BCConstant.DEVICE_MIC;
                            break;
                        case 0x7://蓝牙连接提示音开关
                            PluginBluetoothManager.instance.setSoundTip();
                            PluginBluetoothManager.instance.setSoundState(data[4] == 1);
                            LogUtil.e(TAG, "蓝牙连接提示音开关:" + PluginBluetoothManager.instance.getSoundState());
                            dataStatus = BCConstant.DEVICE_SOUND;
                            break;
                    }
                } else {
                    // Every other third byte goes to whole-frame OTA matching. The checks run in
                    // this order, and at most one callback fires per frame. For example, the
                    // 6-byte reply 04 04 80 02 00 8A matches OTA_WRONG_COMM and reports a failed
                    // check.
                    if (checkOTAStart(data, len)) {
                        PluginBluetoothManager.instance.OTAUpdate();
                    } else if (checkOTAWrong(data, len)) {
                        PluginBluetoothManager.instance.onOTAFailed();
                        Log.e("蓝充升级", "OTA校验失败");
                    } else if (checkOTASendFinish(data, len)) {
                        PluginBluetoothManager.instance.OTAUpdateComplete();
                    } else if (checkOTAFinish(data, len)) {
                        PluginBluetoothManager.instance.onOTACompleted();
                    }
                }
                break;
            case 5:
                fmPos = Integer.parseInt(ByteUtil.toHexString(data[2]));
                switch (fmPos) {
                    case 0x51://fm频率
                        if (len < 5) break;
                        // The two bytes' hex text is read as a decimal count of tenths, e.g. the
                        // text "1005" sets channel 100.5. Text containing a letter makes
                        // parseFloat throw NumberFormatException.
                        String freStr = ByteUtil.toHexString(new byte[]{data[3], data[4]});
                        LogUtil.e(TAG, "频率: " + freStr);
                        BCInfoUtil.setCurrentChannel(Float.parseFloat(freStr) / 10.0f);
                        dataStatus = BCConstant.FM_CHANNEL;
                        break;
                    // No value is stored for this sub-code; listeners get only the status and the
                    // raw frame through onDataGet.
                    case 0x52://空台扫描
                        LogUtil.e(TAG, "空台扫描:" + ByteUtil.toHexString(data));
                        dataStatus = BCConstant.FM_EMPTY;
                        break;
                    case 0x56://发射功率
                        // Only data[3] is read, and checkSum has already guaranteed that it
                        // exists.
                        int power = ByteUtil.toInt(data[3]);
                        LogUtil.e(TAG, "发射功率:" + power);
                        PluginBluetoothManager.instance.setPowerMode(power);
                        dataStatus = BCConstant.FM_POWER;
                        break;
                }
                break;
            case 6:
                fmPos = Integer.parseInt(ByteUtil.toHexString(data[2]));
                switch (fmPos) {
                    // Sub-code 0x01 (byte 0x01) and sub-code 0x51 (byte 0x81) are both read as
                    // voltage. The hex text counts hundredths, e.g. "1250" gives 12.5.
                    case 0x01:
                    case 0x51://当前电压
                        if (len < 5) break;
                        String voltage = ByteUtil.toHexString(new byte[]{data[3], data[4]});
                        LogUtil.e(TAG, "当前电压:" + voltage);
                        PluginBluetoothManager.instance.setVoltageValue(Float.parseFloat(voltage) / 100f);
                        dataStatus = BCConstant.DEVICE_VOLTAGE;
                        break;
                    case 0x54://警报开关
                        LogUtil.e(TAG, "电压警报开关状态");
                        // Only data[3] == 1 turns the alert on.
                        PluginBluetoothManager.instance.setVoltageTip(data[3] == 1);
                        dataStatus = BCConstant.DEVICE_VOLTAGE_TIP;
                        break;
                }
                break;
        }
        // This runs for every frame that passed checkSum and threw nothing, including unrecognised
        // ones, which arrive with status -1.
        PluginBluetoothManager.instance.onDataGet(dataStatus, data);
    }

    //最后一个字节为之前所有字节之和的低8位
    private boolean checkSum(byte[] data, int len) {
        // Fewer than 4 bytes are rejected. For example, 02 06 81 89 passes because 0x02 + 0x06 +
        // 0x81 = 0x89. The byte cast keeps only the low 8 bits, so a sum of 0x107 compares as
        // 0x07.
        if (data == null || len < 4) return false;
        int sum = 0;
        for (int i = 0; i < len - 1; i++) {
            sum += ByteUtil.toInt(data[i]);
        }
        return data[len - 1] == (byte) sum;
    }

    /**
     * Maps a command code to its frame. Fixed commands return the stored array itself rather than
     * a copy, so writing into the result changes every later send of that command. An unknown code
     * gives an empty array. COMM_WRITE_COLOR and COMM_WRITE_FM_POWER need an Integer in o[0],
     * COMM_WRITE_FM needs a Float, and the sound and voltage-alert change codes need a Boolean. A
     * missing argument throws ArrayIndexOutOfBoundsException, a null throws NullPointerException
     * on unboxing, and another type throws ClassCastException.
     */
    @Override
    public byte[] getComm(@CommType int type, Object... o) {
        byte[] comm;
        switch (type) {
            case COMM_READ_MODEL:
                comm = READ_MODEL_COMM;
                break;
            case COMM_READ_CHIP_CONS:
                comm = READ_CHIP_CONS_COMM;
                break;
            case COMM_READ_VERSION:
                comm = READ_VERSION_COMM;
                break;
            case COMM_READ_DEVI_ID:
                comm = READ_DEVI_ID_COMM;
                break;
            case COMM_READ_COLOR:
                comm = READ_COLOR_COMM;
                break;
            case COMM_WRITE_COLOR:
                comm = setColorComm((int) o[0]);
                break;
            case COMM_PREV:
                comm = PREV_SONG_COMM;
                break;
            case COMM_NEXT:
                comm = NEXT_SONG_COMM;
                break;
            case COMM_PLAY:
                comm = PLAY_MUSIC_COMM;
                break;
            case COMM_PLAY_STOP:
                comm = PLAY_STOP_MUSIC_COMM;
                break;
            case COMM_STOP:
                comm = STOP_MUSIC_COMM;
                break;
            case COMM_OPEN_BELL:
                comm = BELL_COMM;
                break;

            case COMM_CLOSE_BELL:
                comm = NO_BELL_COMM;
                break;

            case COMM_FIND_EMPTY_FM:
                comm = FIND_EMPTY_FM_COMM;
                break;

            case COMM_READ_FM:
                comm = READ_FM_COMM;
                break;

            case COMM_READ_BELL:
                comm = BELL_READ_COMM;
                break;

            case COMM_CHANGE_MIC:
                comm = MIC_CHANGE_COMM;
                break;

            case COMM_READ_MIC:
                comm = MIC_STATE_COMM;
                break;

            case COMM_PICK_UP_PHONE:
                comm = PICK_UP_PHONE_COMM;
                break;

            case COMM_HANG_UP_PHONE:
                comm = HANG_UP_PHONE_COMM;
                break;

            case COMM_CHANGE_SOUND_STATE:
                if ((boolean) o[0]) {
                    comm = SOUND_OPEN_COMM;
                } else {
                    comm = SOUND_CLOSE_COMM;
                }
                break;

            case COMM_READ_SOUND_STATE:
                comm = SOUND_STATE_COMM;
                break;

            case COMM_WRITE_FM:
                comm = setChannelComm((float) o[0]);
                break;

            case COMM_READ_FM_POWER:
                comm = READ_FM_POWER_COMM;
                break;

            case COMM_WRITE_FM_POWER:
                comm = setFMPowerComm((int) o[0]);
                break;

            case COMM_READ_VOLTAGE:
                comm = READ_VOLTAGE_COMM;
                break;

            case COMM_READ_VOLTAGE_ALERT:
                comm = READ_VOLTAGE_ALERT_COMM;
                break;

            case COMM_CHANGE_VOLTAGE_ALERT:
                if ((boolean) o[0]) {
                    comm = OPEN_VOLTAGE_ALERT_COMM;
                } else {
                    comm = CLOSE_VOLTAGE_ALERT_COMM;
                }
                break;

            default:
                comm = new byte[0];
        }
        return comm;
    }

    /**
     * colorState uses the numbering that parseData stores via setLedColor. The values 1, 2, 3 and
     * 5 produce the frames whose colour bytes read "FF0000", "00FF00", "0000FF" and "00FFFF"; any
     * other value produces all zeros. A new array is built each call, and its checksum wraps, e.g.
     * 0x05 + 0x02 + 0x01 + 0xFF = 0x107 is kept as 0x07.
     */
    private byte[] setColorComm(int colorState) {
        byte[] color;
        switch (colorState) {
            case 1:
                color = new byte[]{0x05, 0x02, 0x01, (byte) 0xFF, 0x00, 0x00, 0x07};
                break;
            case 2:
                color = new byte[]{0x05, 0x02, 0x01, (byte) 0x00, (byte) 0xFF, 0x00, 0x07};
                break;
            case 3:
                color = new byte[]{0x05, 0x02, 0x01, (byte) 0x00, (byte) 0x00, (byte) 0xFF, 0x07};
                break;
            case 5:
                color = new byte[]{0x05, 0x02, 0x01, (byte) 0x00, (byte) 0xFF, (byte) 0xFF, 0x6};
                break;
            case 8:
            default:
                color = new byte[]{0x05, 0x02, 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0x08};
                break;
        }
        return color;
    }

    /**
     * Builds a new 6-byte frame. Positions 3 and 4 take the first two bytes of
     * ByteUtil.channel2Byte(fre), and byte 5 is the checksum over bytes 0 to 4.
     */
    private byte[] setChannelComm(float fre) {
        byte[] data = new byte[6];
        data[0] = 0x04;
        data[1] = 0x05;
        data[2] = 0x01;
        byte[] freBytes = ByteUtil.channel2Byte(fre);
        data[3] = freBytes[0];
        data[4] = freBytes[1];
        int sum = 0;
        for (int i = 0; i <= 4; i++) {
            sum += ByteUtil.toInt(data[i]);
        }
        data[5] = (byte) sum;

        return data;
    }

    /**
     * The cast keeps only the low byte of fMPower, so 258 is sent the same as 2. For a power of 2
     * the checksum is 0x03 + 0x05 + 0x06 + 0x02 = 0x10.
     */
    private byte[] setFMPowerComm(int fMPower) {
        byte[] data = new byte[5];
        data[0] = 0x03;
        data[1] = 0x05;
        data[2] = 0x06;
        data[3] = (byte) fMPower;
        int sum = 0;
        for (int i = 0; i <= 3; i++) {
            sum += ByteUtil.toInt(data[i]);
        }
        data[4] = (byte) sum;

        return data;
    }

    /**
     * A time of 2 or 3 selects the second or third start frame. Any other value, including 1, 0 or
     * a negative, selects the first.
     */
    @Override
    public byte[] getOTAStartComm(int time) {
        byte[] comm;
        switch (time) {
            case 2:
                comm = OTA_START_TWO_COMM;
                break;
            case 3:
                comm = OTA_START_THREE_COMM;
                break;
            default:
                comm = OTA_START_ONE_COMM;
        }
        return comm;
    }

    /**
     * data must hold at least two bytes, and only data[0] and data[1] are used. They sit between
     * the 4-byte head and a checksum over bytes 0 to 5, in a new 7-byte frame.
     */
    @Override
    public byte[] getOTAUpdateCompComm(byte[] data) {
        byte[] comm = new byte[7];
        System.arraycopy(OTA_COMPLETE_COMM_HEAD, 0, comm, 0, 4);
        comm[4] = data[0];
        comm[5] = data[1];
        int sum = 0;
        for (int i = 0; i <= 5; i++) {
            sum += ByteUtil.toInt(comm[i]);
        }
        comm[6] = (byte) sum;
        return comm;
    }

    /**
     * Returns true only when len equals the stored frame's length and all len bytes are equal. Any
     * other length returns false before data is read.
     */
    private boolean checkOTAStart(byte[] data, int len) {
        if (OTA_START_COMPLETE_COMM.length == len) {
            for (int i = 0; i < len; i++) {
                if (OTA_START_COMPLETE_COMM[i] != data[i]) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Uses the same whole-frame match, against OTA_WRONG_COMM. The three log calls run on every
     * frame that reaches this check, before the length test.
     */
    private boolean checkOTAWrong(byte[] data, int len) {
        LogUtil.e("校验长度", len + "");
        LogUtil.e("校验1", ByteUtil.toHexStringArray(data));
        LogUtil.e("校验2", ByteUtil.toHexStringArray(OTA_WRONG_COMM));
        if (OTA_WRONG_COMM.length == len) {
            for (int i = 0; i < len; i++) {
                if (OTA_WRONG_COMM[i] != data[i]) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Matches the verified-upgrade reply. parseData tries it last, after the send-finished frame.
     */
    private boolean checkOTAFinish(byte[] data, int len) {
        if (OTA_RIGHT_COMM.length == len) {
            for (int i = 0; i < len; i++) {
                if (OTA_RIGHT_COMM[i] != data[i]) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Matches OTA_SEND_COMPLETE_COMM, whose third byte 0x00 parses as decimal 0, so it never takes
     * the 0x52 branch in parseData.
     */
    private boolean checkOTASendFinish(byte[] data, int len) {
        if (OTA_SEND_COMPLETE_COMM.length == len) {
            for (int i = 0; i < len; i++) {
                if (OTA_SEND_COMPLETE_COMM[i] != data[i]) {
                    return false;
                }
            }
            LogUtil.v(TAG, "checkOTASendFinish ！");
        } else {
            return false;
        }
        return true;
    }

}
