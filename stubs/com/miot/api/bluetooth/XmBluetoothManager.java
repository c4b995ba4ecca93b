package com.miot.api.bluetooth;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the MIOT SDK's XmBluetoothManager: names the broadcasts the BLE layer sends
 * (connection status and notified characteristic values, see BluetoothManager) and keeps the
 * local login tokens that secureConnect makes, one per device address.
 */
public class XmBluetoothManager {

    /**
     * Sent when a connected device's link goes up or down; extras KEY_DEVICE_ADDRESS and
     * KEY_CONNECT_STATUS (0x10 connected, 0x20 disconnected).
     */
    public static final String ACTION_CONNECT_STATUS_CHANGED = "com.miot.api.bluetooth.action.CONNECT_STATUS_CHANGED";
    /**
     * Sent for each notification of an enabled characteristic; extras KEY_DEVICE_ADDRESS,
     * KEY_SERVICE_UUID and KEY_CHARACTER_UUID (UUID), KEY_CHARACTER_VALUE (byte[]).
     */
    public static final String ACTION_CHARACTER_CHANGED = "com.miot.api.bluetooth.action.CHARACTER_CHANGED";
    public static final String KEY_DEVICE_ADDRESS = "key_device_address";
    public static final String KEY_CONNECT_STATUS = "key_connect_status";
    public static final String KEY_SERVICE_UUID = "key_service_uuid";
    public static final String KEY_CHARACTER_UUID = "key_character_uuid";
    public static final String KEY_CHARACTER_VALUE = "key_character_value";

    private static final XmBluetoothManager INSTANCE = new XmBluetoothManager();

    private final Map<String, byte[]> tokens = new ConcurrentHashMap<>();

    public static XmBluetoothManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps a token for the device the first time it is securely connected.
     */
    void saveToken(String mac) {
        if (!tokens.containsKey(mac.toUpperCase())) {
            byte[] token = new byte[12];
            new SecureRandom().nextBytes(token);
            tokens.put(mac.toUpperCase(), token);
        }
    }

    /**
     * Forgets the device's token, so the next secure connection logs in afresh.
     */
    public void clearLocalToken(String mac) {
        tokens.remove(mac.toUpperCase());
    }
}
