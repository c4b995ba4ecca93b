/*
 * Maps the purifier's Bluetooth UUIDs to small integer type codes. Each UUID is defined once as a
 * constant, UUID_NOTIFIES groups the ones listed for notifications, and UUIDtoType turns an
 * incoming UUID back into a BLUE_TYPE code by comparing it with each constant in turn.
 */
package com.talletix.mifm.app.carpurifier_pro.bluetooth;

import java.util.UUID;

public class BluetoothProtocol {
    /**
     * All twelve UUIDs use the standard Bluetooth base UUID and differ only in the 16-bit part,
     * ffd1 to ffdc; only UUID_OTA_VERSION is public, and the rest are visible within this package.
     */
    static final UUID UUID_SWITCH = UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_OTA_VERSION = UUID.fromString("0000ffd2-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_STALL = UUID.fromString("0000ffd3-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_REAL_TIME = UUID.fromString("0000ffd4-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_TOTAL_TIME = UUID.fromString("0000ffd5-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_FILTER_TIME = UUID.fromString("0000ffd6-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_FILTER_TIMEOUT = UUID.fromString("0000ffd7-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_PM = UUID.fromString("0000ffd8-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_FILTER_ID = UUID.fromString("0000ffd9-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_MAC = UUID.fromString("0000ffda-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_EFFICIENCY = UUID.fromString("0000ffdb-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_MCU_OTA = UUID.fromString("0000ffdc-0000-1000-8000-00805f9b34fb");
    /**
     * Holds ten of the twelve UUIDs, starting with UUID_MCU_OTA; UUID_OTA_VERSION and UUID_MAC are
     * not in it.
     */
    static final UUID[] UUID_NOTIFIES = {UUID_MCU_OTA,UUID_SWITCH, UUID_STALL, UUID_REAL_TIME, UUID_FILTER_TIMEOUT, UUID_PM, UUID_TOTAL_TIME, UUID_FILTER_TIME, UUID_EFFICIENCY, UUID_FILTER_ID};


    /**
     * Codes 1 to 11 follow the UUID order ffd1 to ffdb, for example ffd8 maps to 8 and ffdb to 11,
     * while UUID_MCU_OTA (ffdc) has no code.
     */
    public static final int BLUE_TYPE_SWITCH=1;
    public static final int BLUE_TYPE_OTA_VERSION=2;
    public static final int BLUE_TYPE_STALL=3;
    public static final int BLUE_TYPE_REAL_TIME=4;
    public static final int BLUE_TYPE_TOTAL_TIME=5;
    public static final int BLUE_TYPE_FILTER_TIME=6;
    public static final int BLUE_TYPE_FILTER_TIMEOUT=7;
    public static final int BLUE_TYPE_PM=8;
    public static final int BLUE_TYPE_FILTER_ID=9;
    public static final int BLUE_TYPE_MAC=10;
    public static final int BLUE_TYPE_FILTER_EFFICIENCY =11;

    /**
     * Compares with equals, so any UUID object with the same value matches. Returns -1 for null,
     * for any unknown UUID and for UUID_MCU_OTA, which has no branch; for example the ffd5 UUID
     * gives BLUE_TYPE_TOTAL_TIME, 5.
     */
    static int UUIDtoType(UUID uuid) {
        if (uuid == null) return -1;
        if (UUID_SWITCH.equals(uuid)) {
            return BLUE_TYPE_SWITCH;
        } else if (UUID_OTA_VERSION.equals(uuid)) {
            return BLUE_TYPE_OTA_VERSION;
        } else if (UUID_STALL.equals(uuid)) {
            return BLUE_TYPE_STALL;
        } else if (UUID_REAL_TIME.equals(uuid)) {
            return BLUE_TYPE_REAL_TIME;
        } else if (UUID_TOTAL_TIME.equals(uuid)) {
            return BLUE_TYPE_TOTAL_TIME;
        } else if (UUID_FILTER_TIME.equals(uuid)) {
            return BLUE_TYPE_FILTER_TIME;
        } else if (UUID_FILTER_TIMEOUT.equals(uuid)) {
            return BLUE_TYPE_FILTER_TIMEOUT;
        } else if (UUID_PM.equals(uuid)) {
            return BLUE_TYPE_PM;
        } else if (UUID_FILTER_ID.equals(uuid)) {
            return BLUE_TYPE_FILTER_ID;
        }  else if (UUID_MAC.equals(uuid)) {
            return BLUE_TYPE_MAC;
        }  else if (UUID_EFFICIENCY.equals(uuid)) {
            return BLUE_TYPE_FILTER_EFFICIENCY;
        }
        return -1;
    }
}
