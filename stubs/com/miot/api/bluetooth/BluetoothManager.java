/*
 * Links live in one map keyed by the upper-cased MAC, and the connection-state, service-discovery
 * and notification callbacks first check that their Connection is still that map entry, so a link
 * that has been replaced or closed stays silent. Reads, writes and notify fail at once with -1
 * until service discovery has succeeded and set ready. Each request's answer is posted to the main
 * thread and becomes a failure if the link closed in the meantime. A search keeps only its latest
 * callback, so a scan that has been superseded reports nothing.
 */
package com.miot.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.miot.api.bluetooth.response.BleConnectResponse;
import com.miot.api.bluetooth.response.BleNotifyResponse;
import com.miot.api.bluetooth.response.BleReadResponse;
import com.miot.api.bluetooth.response.BleWriteResponse;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the MIOT SDK's BLE manager (MiotManager.getBluetoothManager()). Everything hands
 * on to Android's own Bluetooth API: connect/secureConnect open a BluetoothGatt and discover its
 * services, read/write/notify run one at a time per device on that BluetoothGatt and are answered
 * on the main thread once the device has answered, and search
 * runs BluetoothLeScanner for the requested time. Link changes and notified values are sent as
 * the broadcasts named in XmBluetoothManager, to this app only.
 */
public class BluetoothManager {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAIL = -1;
    private static final int STATUS_CONNECTED = 0x10;
    private static final int STATUS_DISCONNECTED = 0x20;
    /**
     * Client Characteristic Configuration descriptor, written to switch notifications on.
     */
    private static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDeviceConfig deviceConfig;

    private volatile ScanCallback scanCallback;
    private volatile SearchResponse searchResponse;
    private final Runnable searchEnd = new Runnable() {
        @Override
        public void run() {
            endSearch(false);
        }
    };

    /**
     * Made by MiotManager.initialize.
     */
    public BluetoothManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The product the app connects (id, model, bind style).
     */
    public void setDeviceConfig(BluetoothDeviceConfig config) {
        this.deviceConfig = config;
    }

    public void connect(String mac, BleConnectResponse response) {
        open(mac, response, false);
    }

    /**
     * Connects like connect() and keeps a local login token for the device (see
     * XmBluetoothManager.clearLocalToken).
     */
    public void secureConnect(String mac, BleConnectResponse response) {
        open(mac, response, true);
    }

    /**
     * Closes the device's link; no answer or broadcast follows.
     */
    public void disconnect(String mac) {
        Connection connection = connections.remove(key(mac));
        if (connection != null) {
            connection.close();
        }
    }

    public void read(String mac, UUID service, UUID character, final BleReadResponse response) {
        Connection connection = ready(mac);
        if (connection == null) {
            response.onResponse(CODE_FAIL, null);
            return;
        }
        connection.enqueue(new Operation(service, character) {
            @Override
            boolean start(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                return gatt.readCharacteristic(characteristic);
            }

            @Override
            void done(int code, byte[] value) {
                response.onResponse(code, value);
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void write(String mac, UUID service, UUID character, final byte[] bytes, final BleWriteResponse response) {
        Connection connection = ready(mac);
        if (connection == null) {
            response.onResponse(CODE_FAIL, null);
            return;
        }
        connection.enqueue(new Operation(service, character) {
            @Override
            boolean start(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                characteristic.setValue(bytes);
                return gatt.writeCharacteristic(characteristic);
            }

            @Override
            void done(int code, byte[] value) {
                response.onResponse(code, null);
            }
        });
    }

    /**
     * Switches on notifications of the characteristic; each notified value then comes as an
     * ACTION_CHARACTER_CHANGED broadcast. The response may be null.
     */
    @SuppressWarnings("deprecation")
    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        Connection connection = ready(mac);
        if (connection == null) {
            if (response != null) {
                response.onResponse(CODE_FAIL, null);
            }
            return;
        }
        connection.enqueue(new Operation(service, character) {
            @Override
            boolean start(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }

            @Override
            void done(int code, byte[] value) {
                if (response != null) {
                    response.onResponse(code, null);
                }
            }
        });
    }

    /**
     * Runs a BLE search for the request's time. A search already running is cancelled first.
     * With Bluetooth off the search ends at once (onSearchStopped).
     */
    public void search(SearchRequest request, SearchResponse response) {
        endSearch(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            response.onSearchStopped();
            return;
        }
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                SearchResponse current = searchResponse;
                if (scanCallback == this && current != null) {
                    current.onDeviceFounded(new SearchResult(result));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                if (scanCallback == this) {
                    endSearch(false);
                }
            }
        };
        synchronized (this) {
            scanCallback = callback;
            searchResponse = response;
        }
        response.onSearchStarted();
        scanner.startScan(callback);
        handler.postDelayed(searchEnd, request.getDuration());
    }

    /**
     * Stops the running search early (onSearchCanceled).
     */
    public void stopSearch() {
        endSearch(true);
    }

    private void endSearch(boolean canceled) {
        ScanCallback callback;
        SearchResponse response;
        synchronized (this) {
            callback = scanCallback;
            response = searchResponse;
            scanCallback = null;
            searchResponse = null;
        }
        handler.removeCallbacks(searchEnd);
        if (callback == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(callback);
        }
        if (canceled) {
            response.onSearchCanceled();
        } else {
            response.onSearchStopped();
        }
    }

    /**
     * Ends the search and closes every link (MiotManager.close()).
     */
    public void closeAll() {
        endSearch(true);
        for (String mac : connections.keySet()) {
            disconnect(mac);
        }
    }

    private void open(String mac, BleConnectResponse response, boolean secure) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mac == null || adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(key(mac))) {
            response.onResponse(CODE_FAIL, null);
            return;
        }
        Connection old = connections.get(key(mac));
        if (old != null && old.ready) {
            response.onResponse(CODE_SUCCESS, new Bundle());
            return;
        }
        disconnect(mac);
        Connection connection = new Connection(key(mac), response, secure);
        connections.put(key(mac), connection);
        BluetoothGatt gatt = adapter.getRemoteDevice(key(mac)).connectGatt(context, false, connection);
        if (gatt == null) {
            connections.remove(key(mac), connection);
            response.onResponse(CODE_FAIL, null);
        } else if (connection.gatt == null) {
            connection.gatt = gatt;
        }
    }

    private Connection ready(String mac) {
        Connection connection = mac == null ? null : connections.get(key(mac));
        return connection != null && connection.ready ? connection : null;
    }

    private static String key(String mac) {
        return mac.toUpperCase();
    }

    private void sendBroadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * One GATT request on a characteristic of a service.
     */
    private abstract static class Operation {
        final UUID service;
        final UUID character;

        Operation(UUID service, UUID character) {
            this.service = service;
            this.character = character;
        }

        /**
         * Starts the request; false when it could not be sent.
         */
        abstract boolean start(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        abstract void done(int code, byte[] value);
    }

    /**
     * The link to one device: its BluetoothGatt callbacks and its queue of requests (GATT runs
     * one request at a time).
     */
    private class Connection extends BluetoothGattCallback {
        private final String mac;
        private final boolean secure;
        private BleConnectResponse connectResponse;
        private BluetoothGatt gatt;
        private volatile boolean ready = false;
        private final ArrayDeque<Operation> queue = new ArrayDeque<>();
        private Operation current;

        Connection(String mac, BleConnectResponse connectResponse, boolean secure) {
            this.mac = mac;
            this.connectResponse = connectResponse;
            this.secure = secure;
        }

        private boolean isActive() {
            return connections.get(mac) == this;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (!isActive()) {
                return;
            }
            this.gatt = gatt;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    fail();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasReady = ready;
                fail();
                if (wasReady) {
                    sendStatus(STATUS_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!isActive()) {
                return;
            }
            this.gatt = gatt;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail();
                return;
            }
            ready = true;
            if (secure) {
                XmBluetoothManager.getInstance().saveToken(mac);
            }
            BleConnectResponse response = takeConnectResponse();
            if (response != null) {
                response.onResponse(CODE_SUCCESS, new Bundle());
            }
            sendStatus(STATUS_CONNECTED);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            complete(status, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            complete(status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            complete(status, null);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!isActive()) {
                return;
            }
            Intent intent = new Intent(XmBluetoothManager.ACTION_CHARACTER_CHANGED);
            intent.putExtra(XmBluetoothManager.KEY_DEVICE_ADDRESS, mac);
            intent.putExtra(XmBluetoothManager.KEY_SERVICE_UUID, characteristic.getService().getUuid());
            intent.putExtra(XmBluetoothManager.KEY_CHARACTER_UUID, characteristic.getUuid());
            intent.putExtra(XmBluetoothManager.KEY_CHARACTER_VALUE, characteristic.getValue());
            sendBroadcast(intent);
        }

        private void sendStatus(int status) {
            Intent intent = new Intent(XmBluetoothManager.ACTION_CONNECT_STATUS_CHANGED);
            intent.putExtra(XmBluetoothManager.KEY_DEVICE_ADDRESS, mac);
            intent.putExtra(XmBluetoothManager.KEY_CONNECT_STATUS, status);
            sendBroadcast(intent);
        }

        private synchronized BleConnectResponse takeConnectResponse() {
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            return response;
        }

        /**
         * The link failed or dropped: it is closed, and a connect still waiting is answered.
         */
        private void fail() {
            connections.remove(mac, this);
            close();
            BleConnectResponse response = takeConnectResponse();
            if (response != null) {
                response.onResponse(CODE_FAIL, null);
            }
        }

        void close() {
            ready = false;
            synchronized (this) {
                queue.clear();
                current = null;
            }
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        synchronized void enqueue(Operation operation) {
            queue.add(operation);
            if (current == null) {
                next();
            }
        }

        private synchronized void next() {
            while (current == null && !queue.isEmpty() && gatt != null) {
                Operation operation = queue.poll();
                current = operation;
                BluetoothGattService service = gatt.getService(operation.service);
                BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(operation.character);
                if (characteristic == null || !operation.start(gatt, characteristic)) {
                    if (current == operation) {
                        current = null;
                    }
                    answer(operation, CODE_FAIL, null);
                }
            }
        }

        private void complete(int status, byte[] value) {
            Operation operation;
            synchronized (this) {
                operation = current;
                current = null;
            }
            if (operation != null) {
                answer(operation, status == BluetoothGatt.GATT_SUCCESS ? CODE_SUCCESS : CODE_FAIL, value);
            }
            next();
        }

        /**
         * A link closed before the answer is delivered fails the request.
         */
        private void answer(final Operation operation, final int code, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ready) {
                        operation.done(code, value);
                    } else {
                        operation.done(CODE_FAIL, null);
                    }
                }
            });
        }
    }
}
