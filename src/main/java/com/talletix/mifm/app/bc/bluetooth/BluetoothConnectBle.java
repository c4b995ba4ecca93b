/*
 * Finds a Bluetooth LE device by scanning for one whose address matches the requested one from its
 * seventh character on, then opens a GATT connection to it. Once connected, a dedicated looper
 * thread writes queued commands to the data characteristic at least one second apart, and
 * notifications from that characteristic go to the protocol parser. Service discovery picks out
 * the command and firmware characteristics. A firmware update reads a file, may send a start
 * command first, and streams the file in 20-byte packets on a separate thread. isConnected records
 * that a link is wanted, so an unexpected drop reconnects, while isBleConnected tracks the live
 * GATT link reported by getConnectState.
 */
package com.talletix.mifm.app.bc.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class BluetoothConnectBle implements BluetoothConnect {
    private static final String TAG = "车充ble";

    // 透传秘钥服务
    private final UUID BLE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic that receives firmware packets during an update; it is set to write without
     * response once discovered.
     */
    private final UUID OTA_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * Set while a scan is running, so a second connect during a scan does not start another one.
     */
    private boolean scanning = false;
    /**
     * True from connect until disconnect; while true, a GATT disconnect makes the callback
     * reconnect to the same device.
     */
    private boolean isConnected = false;
    /**
     * Set on the first STATE_CONNECTED callback and cleared on STATE_DISCONNECTED or by
     * disconnect; the checks on it keep each transition from being handled twice.
     */
    private boolean isBleConnected = false;

    /**
     * Stays -1 while there is no link, otherwise Constant.DEVICE_BU or Constant.DEVICE_BC, chosen
     * from the device name when the link comes up.
     */
    private int device_type = -1;

    private BluetoothDevice mMiFM = null;
    private String address = null;
    private BluetoothProtocol mProtocol = null;

    /**
     * Time of the last command write in milliseconds; the starting value of -1 lets the first
     * command go without waiting.
     */
    private long lastCommTime = -1;
    private static final int SEND_COMMAND_DIS_TIME = 1000;

    /**
     * Message code for a command whose bytes ride in the message bundle under
     * MSG_SEND_COMMAND_KEY.
     */
    private static final int MSG_SEND_COMMAND = -1;
    private static final String MSG_SEND_COMMAND_KEY = "msg_send_command_key";

    /**
     * A scan is stopped after 20 seconds whether or not a match was seen.
     */
    private static final long SCAN_PERIOD = 20000;

    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Both characteristics stay null until onServicesDiscovered finds them, so commands queued
     * before that are skipped and an OTA transfer reports failure.
     */
    private BluetoothGattCharacteristic mBluetoothChar = null;
    private BluetoothGattCharacteristic mOTAChar = null;

    private LooperThread mWriteThread = null;
    /**
     * Handler of the writer thread; it is null until that thread has prepared its looper and again
     * after a disconnect.
     */
    private Handler mCommHandler = null;

    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * Firmware file being sent, and the size of one OTA write.
     */
    private byte[] otaData = null;
    /**
     * A 1000-byte file goes out in 50 writes of this size.
     */
    private static final int OTA_PACKET_SIZE = 20;

    public BluetoothConnectBle() {
    }

    @Override
    public void connect(BluetoothDevice device, BluetoothProtocol bluetoothProtocol) {
        isConnected = true;
        mProtocol = bluetoothProtocol;
        address = device.getAddress();
        scanLeDevice(true);
    }

    private synchronized void scanLeDevice(final boolean enable) {
        if (enable) {
            if (scanning) {
                return;
            }

            // The scanner is null when the adapter is off, in which case nothing is scanned and
            // connect has no further effect.
            bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (bluetoothLeScanner == null) {
                LogUtil.e(TAG, "bluetoothLeScanner is null");
                return;
            }

            // Stops scanning after a pre-defined scan period.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothLeScanner != null) {
                        scanning = false;
                        bluetoothLeScanner.stopScan(leScanCallback);
                    }
                }
            }, SCAN_PERIOD);

            LogUtil.e(TAG, "startLeScan");

            // The flag is set before startScan so a nested call returns early.
            scanning = true;
            bluetoothLeScanner.startScan(leScanCallback);
        } else {
            if (bluetoothLeScanner != null) {
                scanning = false;
                bluetoothLeScanner.stopScan(leScanCallback);
            }
        }
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            if (device == null) {
                LogUtil.e(TAG, "device is null");
                return;
            }

            // Passes the part of each address from index 6 on to isSameDevice; for an address like
            // AA:BB:CC:DD:EE:FF that is CC:DD:EE:FF.
            if (DataManager.getInstance().isSameDevice(device.getAddress().substring(6), address.substring(6, device.getAddress().length()))) {
                LogUtil.e(TAG, "onLeScan success");
                // Stops the scan as soon as a match arrives so later results do not open a second
                // connection.
                scanLeDevice(false);

                // The scanned address replaces the requested one, so getRemoteDevice and later
                // reconnects use the address the device actually reported.
                address = device.getAddress();

                try {
                    // mMiFM is kept for the name check on connection and for the reconnect after a
                    // drop.
                    mMiFM = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                    Application con = ApplicationInstance.getInstance().getApplication();
                    // From API 26 on the connection asks for the LE 1M PHY; older versions use the
                    // overload without a PHY argument.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mBluetoothGatt = device.connectGatt(con, false, mGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
                    } else {
                        mBluetoothGatt = device.connectGatt(con, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                    }
                } catch (IllegalArgumentException exception) {
                    LogUtil.w(TAG, "Device not found with provided address.  Unable to connect.");
                    mMiFM = null;
                    mBluetoothGatt = null;
                }
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A repeated STATE_CONNECTED while already connected is ignored.
                if (!isBleConnected) {
                    LogUtil.e(TAG, "STATE_CONNECTED");
                    isBleConnected = true;

                    // Devices whose name passes isLUName are DEVICE_BU; unnamed or other devices
                    // are DEVICE_BC.
                    if (mMiFM != null && mMiFM.getName() != null && DataManager.getInstance().isLUName(mMiFM.getName())) {
                        device_type = Constant.DEVICE_BU;
                    } else {
                        device_type = Constant.DEVICE_BC;
                    }

                    PluginBluetoothManager.instance.onBTConnected();

                    // Quits any writer thread left from an earlier connection before making a new
                    // one, so one thread drains the command queue.
                    if (mWriteThread != null) {
                        try {
                            mWriteThread.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mWriteThread = null;
                    }

                    // The writer thread prepares its own looper and only then publishes
                    // mCommHandler; commands sent before that moment are dropped by sendCommand.
                    mWriteThread = new LooperThread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            looper = Looper.myLooper();
                            mCommHandler = new Handler(looper) {

                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == MSG_SEND_COMMAND) {
                                        Bundle bundle = msg.getData();
                                        byte[] command = bundle.getByteArray(MSG_SEND_COMMAND_KEY);

                                        // Sleeps in 100 ms steps until a second has passed since
                                        // the last write; for example, with a write at t=1000 and
                                        // a message handled at t=1350 it waits until about t=2000,
                                        // and each queued message waits its turn the same way.
                                        while (System.currentTimeMillis() - lastCommTime < SEND_COMMAND_DIS_TIME) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        LogUtil.v(TAG, "write_command");

                                        // Before service discovery the command is dropped and
                                        // lastCommTime is left unchanged, so the next command does
                                        // not wait for it.
                                        if (mBluetoothChar != null && mBluetoothGatt != null) {
                                            mBluetoothChar.setValue(command);
                                            mBluetoothGatt.writeCharacteristic(mBluetoothChar);

                                            lastCommTime = System.currentTimeMillis();
                                        }
                                    }
                                }
                            };
                            Looper.loop();
                        }
                    };
                    mWriteThread.start();

                    // Discovery starts after the writer thread so that queued commands can be
                    // written once the characteristic appears.
                    mBluetoothGatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Teardown runs once per live link; after disconnect has already cleared
                // isBleConnected it is skipped.
                if (isBleConnected) {
                    LogUtil.e(TAG, "STATE_DISCONNECTED");

                    isBleConnected = false;
                    device_type = -1;

                    PluginBluetoothManager.instance.disConnect();

                    if (mWriteThread != null) {
                        try {
                            mWriteThread.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mWriteThread = null;
                    }

                    mCommHandler = null;

                }

                // While a link is still wanted, this GATT object is closed and a new one is opened
                // to mMiFM with autoConnect off.
                if (isConnected) {
                    gatt.close();
                    mBluetoothGatt = mMiFM.connectGatt(ApplicationInstance.getInstance().getApplication(), false, mGattCallback);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On a failed discovery both characteristics keep their previous values.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService gattService : gatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        LogUtil.e(TAG, "Service UUID: " + characteristic.getUuid().toString());
                        // The data characteristic is written with response, and notifications are
                        // enabled locally and by writing ENABLE_NOTIFICATION_VALUE to each of its
                        // descriptors.
                        if (characteristic.getUuid().equals(BLE_UUID)) {
                            LogUtil.e(TAG, "Characteristic UUID 判定通过");

                            mBluetoothChar = characteristic;
                            mBluetoothChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                            gatt.setCharacteristicNotification(characteristic, true);
                            //5.接收Notification返回的数据
                            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                //启用远程设备通知客户端
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }

                        } else if (characteristic.getUuid().equals(OTA_UUID)) {
                            mOTAChar = characteristic;
                            mOTAChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        }
                    }
                }
            }
        }

        // Each notified value goes to the protocol parser with its full length.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            //此方法将在中心远程更新特征时调用
            mProtocol.parseData(characteristic.getValue(), characteristic.getValue().length);
        }

        // Write completions are only logged; command pacing relies on elapsed time, not on this
        // callback.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.i(TAG, "onCharacteristicWrite:" + status);
        }
    };

    /**
     * path is the firmware file. A start command (JR) is sent first and the file follows
     * when the device accepts it (OTAUpdate); without one the file goes at once.
     */
    @Override
    public void startOTA(int type, byte[] data, String path) {
        // The file is kept in otaData so startOTAUpdate and getCRC can use it later; an unreadable
        // file reports failure at once.
        otaData = readFile(path);
        if (otaData == null) {
            PluginBluetoothManager.instance.onOTAFailed();
        } else if (data != null) {
            // The start command goes through the paced writer queue, so it can wait up to a second
            // before it is written.
            sendCommand(data);
        } else {
            startOTAUpdate();
        }
    }

    /**
     * Writes the file to the OTA characteristic in 20-byte packets on its own thread, reporting
     * each new percent. The device then tells it has the whole file, and the CRC frame follows.
     */
    @Override
    public void startOTAUpdate() {
        // A local copy of the reference means a later startOTA does not change the file of a
        // transfer already running.
        final byte[] file = otaData;
        if (file == null) {
            return;
        }
        new Thread(() -> {
            int sent = 0;
            int percent = -1;
            while (sent < file.length) {
                // The fields are read again for each packet; once disconnect clears mBluetoothGatt
                // the transfer stops and reports failure.
                BluetoothGatt gatt = mBluetoothGatt;
                BluetoothGattCharacteristic ota = mOTAChar;
                if (gatt == null || ota == null) {
                    PluginBluetoothManager.instance.onOTAFailed();
                    return;
                }
                int len = Math.min(OTA_PACKET_SIZE, file.length - sent);
                ota.setValue(Arrays.copyOfRange(file, sent, sent + len));
                // writeCharacteristic returns false while an earlier operation is still pending;
                // the same packet is then retried after 10 ms without advancing.
                if (gatt.writeCharacteristic(ota)) {
                    sent += len;
                    // Progress is reported only when the whole percent changes; a 1000-byte file
                    // reaches 2 after the first 20-byte packet, giving 50 reports up to 100, and
                    // starting at -1 makes the first one always go out.
                    if (sent * 100 / file.length != percent) {
                        percent = sent * 100 / file.length;
                        PluginBluetoothManager.instance.onOTAProgress(percent);
                    }
                } else {
                    // busy: the same packet again
                    SystemClock.sleep(10);
                }
            }
        }).start();
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    static byte[] readFile(String path) {
        // Reads in 4096-byte chunks until read returns no more bytes; an empty file gives an empty
        // array, while a missing or unreadable file gives null.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of the data, high byte first.
     */
    static byte[] crc16(byte[] data) {
        // Starting from 0xFFFF, an empty array yields the bytes FF FF.
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Bits above 16 collect in the int but are never shifted back down, so they do not
                // change the result, which keeps only the low two bytes.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }

    @Override
    public void disconnect() {

        LogUtil.e(TAG, "断开连接");

        if (!isConnected) {
            return;
        }

        isConnected = false;
        device_type = -1;
        scanLeDevice(false);

        // The manager is told here because after close the GATT callback may not report the
        // disconnect, and isBleConnected is cleared so that callback skips teardown if it does
        // fire.
        PluginBluetoothManager.instance.disConnect();

        if (mBluetoothGatt != null) {
            isBleConnected = false;

            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mBluetoothChar = null;

        }
    }

    @Override
    public void sendCommand(byte[] command) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(MSG_SEND_COMMAND_KEY, command);

        Message message = Message.obtain();
        message.what = MSG_SEND_COMMAND;
        message.setData(bundle);

        if (mCommHandler != null) {
            mCommHandler.sendMessage(message);
        }
    }

    /**
     * CRC of the file being sent, null before startOTA.
     */
    @Override
    public byte[] getCRC() {
        // The CRC is recomputed over the whole file on each call.
        return otaData == null ? null : crc16(otaData);
    }

    @Override
    public boolean getConnectState() {
        return isBleConnected;
    }

    @Override
    public int getBluetoothDeviceType() {
        return device_type;
    }

    /**
     * cancel quits the looper, which discards messages still queued; if run has not prepared the
     * looper yet, cancel has no effect.
     */
    private static abstract class LooperThread extends Thread {
        /** The writer thread's own looper, prepared in run */
        volatile Looper looper;

        private void cancel() {
            if (looper != null) {
                looper.quit();
            }
        }
    }

}
