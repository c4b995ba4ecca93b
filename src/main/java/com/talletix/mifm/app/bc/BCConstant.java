package com.talletix.mifm.app.bc;

/**
 * Command codes that onDataGet receives from the device; activities switch on them, and FM_EMPTY
 * and FM_EMPTY_SEARCH are reused as handler message codes, so each value must stay distinct.
 */
public class BCConstant {

    public static final int DEVICE_VERSION = 0x67;
    public static final int DEVICE_LED = 0xC9;
    public static final int DEVICE_MIC = 0x1A9;
    public static final int DEVICE_PHONE_RING = 0x1A8;
    public static final int DEVICE_SOUND = 0x1AB;


    public static final int FM_CHANNEL = 0x1F5;
    public static final int FM_POWER = 0x1FA;
    public static final int FM_EMPTY = 0x1F6;
    public static final int FM_EMPTY_SEARCH = 0x1FB;

    public static final int DEVICE_VOLTAGE = 0x259;
    public static final int DEVICE_VOLTAGE_TIP = 0x25C;
}
