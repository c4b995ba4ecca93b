/*
 * Declares the protocol contract for a device over Bluetooth. Integer command codes are turned
 * into outgoing byte frames by getComm, two methods build OTA frames, and parseData decodes
 * incoming bytes. TAG is the log tag that BluetoothProtocolNew also uses.
 */
package com.talletix.mifm.app.bc.bluetooth;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

interface BluetoothProtocol {
    String TAG = "车充数据";

    /**
     * len is the count of bytes in bArr that belong to the frame being decoded.
     */
    void parseData(byte[] bArr, int i);

    /**
     * These codes are plain int keys for getComm. Each must stay distinct, because an
     * implementation switches on them and two equal codes cannot both be case labels.
     */
    int COMM_READ_MODEL              = 18000;//读设备识别码
    int COMM_READ_CHIP_CONS          = 18100;//读设别当前所用芯片型号
    int COMM_READ_VERSION            = 18300;//读固件版本号
    int COMM_READ_DEVI_ID            = 18500;//读设备ID
    int COMM_READ_COLOR              = 28100;//读设备的灯颜色
    int COMM_WRITE_COLOR             = 20100;//设置设备的灯颜色
    int COMM_READ_FM                 = 58100;//读FM频率
    int COMM_WRITE_FM                = 50100;//写FM频率
    int COMM_FIND_EMPTY_FM           = 58200;//寻找空台
    int COMM_READ_FM_POWER           = 58600;//读FM发射功率
    int COMM_WRITE_FM_POWER          = 50600;//写FM发射功率

    int COMM_PREV                   = 40101;//上一首歌曲
    int COMM_PLAY                   = 40102;//播放歌曲
    int COMM_NEXT                   = 40103;//下一首歌曲
    int COMM_STOP                   = 40120;//停止播放
    int COMM_PLAY_STOP              = 40122;//播放或者暂停

    int COMM_READ_BELL              = 48204;//读取来电铃声投射开关
    int COMM_OPEN_BELL              = 40204;//打开来电铃声投射
    int COMM_CLOSE_BELL             = 40240;//关闭来电铃声投射
    int COMM_READ_MIC               = 48205;//获取麦克风开关
    int COMM_CHANGE_MIC             = 40255;//切换麦克风开关
    int COMM_CHANGE_SOUND_STATE     = 40277;//切换蓝牙连接提示音开关
    int COMM_READ_SOUND_STATE       = 48207;//读取蓝牙连接提示音开关
    int COMM_PICK_UP_PHONE          = 40201;//接听电话
    int COMM_HANG_UP_PHONE          = 40202;//挂断电话

    int COMM_READ_VOLTAGE           = 68100;//读取当前电压值
    int COMM_READ_VOLTAGE_ALERT     = 68400;//读取电压警报开关
    int COMM_CHANGE_VOLTAGE_ALERT   = 60400;//电压警报开关

    /**
     * Source retention removes the marker after compilation, and it lists no allowed values, so
     * getComm still accepts any int at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CommType {
    }

    /**
     * o carries extra arguments that some codes need, read by position.
     */
    byte[] getComm(@CommType int type, Object... o);

    /**
     * time is the attempt number; the implementation uses it to pick among its start frames.
     */
    byte[] getOTAStartComm(int time);

    byte[] getOTAUpdateCompComm(byte[] data);
}
