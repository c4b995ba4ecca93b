/*
 * Runs Bluetooth LE scans through the Miot bluetooth manager and turns the advertisements it finds
 * into scan events for the UI and registered listeners. Callers use the shared `instance`.
 * `startScan` and `tryStartScan` wait on a pool thread until `MiotManager.getBluetoothManager()`
 * is available, then submit a 60 second LE search with `bleSearchResponse` as the callback. Each
 * found device's scan record is parsed into a Miot packet and, depending on `isScanToConnectNow`
 * and `SearchDeviceId`, reported straight to listeners or stored once per MAC in `scanResultMap`
 * before notifying. Every change of `isScanning` is copied into `DeviceManager`.
 */
package com.talletix.mifm.lib.base.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.miot.api.MiotManager;
import com.talletix.mifm.lib.base.DeviceManager;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.IXmPluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.resolve.BleAdvertiseItem;
import com.talletix.mifm.lib.base.bluetooth.resolve.BleAdvertisement;
import com.talletix.mifm.lib.base.bluetooth.resolve.MiotBleAdvPacket;
import com.talletix.mifm.lib.base.bluetooth.resolve.MiotPacketParser;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothScanManager {
    /**
     * Shared scanner; the constructor is package-private, so code outside this package reaches the
     * scanner only through this field.
     */
    public static BluetoothManager instance = new BluetoothManager();

    /**
     * Callbacks fired by the private dispatch methods below; the no-argument `onBTScan` carries no
     * data, so listeners read `getScanResult()` for the devices.
     */
    public interface OnScanListener {
        void onBTScan();
        void onBTScan(int productId, String address);
        void onBTScanStart();
        void onBTScanStop();
    }

    /**
     * Only the scanning side does work; the connection, data and OTA hooks of the base class are
     * empty overrides.
     */
    public static class BluetoothManager extends IXmPluginBluetoothManager {
        /**
         * Keyed by the MAC address from `result.device.getAddress()` and cleared when a scan
         * starts, so it holds at most one `BTDevice` per address per scan.
         */
        private final ConcurrentHashMap<String, BTDevice> scanResultMap = new ConcurrentHashMap<>();
        /**
         * Milliseconds passed to `searchBluetoothLeDevice`, so one search lasts up to 60 seconds.
         */
        private final int SCAN_PERIOD = 60000;
        /**
         * Guards against submitting a second search while one runs; the search callbacks and
         * `stopScan` reset it.
         */
        private boolean isScanning = false;
        private SearchRequest mRequest = null;
        /**
         * -1 disables product filtering, so every device with a Miot packet reaches the recording
         * path.
         */
        private int SearchDeviceId = -1;
        /**
         * When true, needed products are sent to listeners with their address and bypass
         * `scanResultMap`.
         */
        private boolean isScanToConnectNow =true;


        /**
         * A null default adapter means the device has no Bluetooth, which reports false here.
         */
        public boolean isBTOpen() {
            return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
        }

        BluetoothManager() {
            super(-1, true);
        }

        /**
         * Returns the live map rather than a copy, so callers see entries added while a scan runs.
         */
        public ConcurrentHashMap<String, BTDevice> getScanResult() {
            return scanResultMap;
        }

        public int getSearchDeviceId() {
            return SearchDeviceId;
        }

        public void setSearchDeviceId(int deviceId) {
            this.SearchDeviceId = deviceId;
        }

        public BTDevice getBTDevice(String mac) {
            return scanResultMap.get(mac);
        }

        public boolean isScanning() {
            return isScanning;
        }

        /**
         * Keeps the current filter and mode. If the Miot manager is not ready, a pool thread polls
         * every 100 ms with no timeout until it appears or the thread is interrupted.
         */
        public void startScan() {
            if (MiotManager.getBluetoothManager() != null) {
                searchAction();
            } else {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (MiotManager.getBluetoothManager() == null) {
                                Thread.sleep(100);
                            }
                            searchAction();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Unlike the two-argument `startScan`, this does not fire `onBTScanStart` itself;
         * listeners hear of the start only through `bleSearchResponse.onSearchStarted`.
         */
        private void searchAction(){
            if (!isScanning) {
                LogUtil.e("BLE搜索", "startScan");
                isScanning = true;
                DeviceManager.getInstance().setIsScanning(isScanning);
                // Cleared before the new search so addresses from an earlier scan don't block this
                // scan's duplicate check.
                scanResultMap.clear();
                mRequest = new SearchRequest.Builder().searchBluetoothLeDevice(SCAN_PERIOD).build();
                if (MiotManager.getBluetoothManager() != null) {
                    MiotManager.getBluetoothManager().search(mRequest, bleSearchResponse);
                }
            }
        }

        /**
         * Same wait-then-start pattern as `startScan()`, but also sets the product filter and the
         * connect-now mode for the coming scan.
         */
        public void tryStartScan(final int deviceId,final boolean isScanToConnectNow) {
            if (MiotManager.getBluetoothManager() != null) {
                startScan(deviceId,isScanToConnectNow);
            } else {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (MiotManager.getBluetoothManager() == null) {
                                Thread.sleep(100);
                            }
                            startScan(deviceId,isScanToConnectNow);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        private void startScan(int deviceId, boolean isScanToConnectNow) {
            LogUtil.e("BLE搜索", "startScan1 :" + isScanning);
            // If a scan is already running the whole call is ignored, including the new `deviceId`
            // and mode, which are not stored.
            if (MiotManager.getBluetoothManager() != null && !isScanning) {
                this.SearchDeviceId = deviceId;
                this.isScanToConnectNow=isScanToConnectNow;
                LogUtil.e("BLE搜索", "startScan2");
                isScanning = true;
                DeviceManager.getInstance().setIsScanning(isScanning);
                scanResultMap.clear();
                mRequest = new SearchRequest.Builder().searchBluetoothLeDevice(SCAN_PERIOD).build();
                if (MiotManager.getBluetoothManager() != null) {
                    MiotManager.getBluetoothManager().search(mRequest, bleSearchResponse);
                    // Fires the start event at once; if the library later calls `onSearchStarted`,
                    // listeners receive a second start event.
                    onBTScanStart();
                }
            }
        }

        public void stopScan() {
            LogUtil.e("BLE搜索", "stopScan");
            // The flag is cleared first. With Bluetooth on, `onSearchStopped` runs directly, which
            // notifies listeners, and then the library search is stopped. With Bluetooth off,
            // listeners are only notified and `mRequest` is left as it was.
            isScanning = false;
            DeviceManager.getInstance().setIsScanning(isScanning);
            if (isBTOpen()) {
                mRequest = null;
                if (bleSearchResponse != null) {
                    bleSearchResponse.onSearchStopped();
                }
                if (MiotManager.getBluetoothManager() != null) {
                    MiotManager.getBluetoothManager().stopSearch();
                }
            } else {
                onBTScanStop();
            }
        }

        SearchResponse bleSearchResponse = new SearchResponse() {

            @Override
            public void onSearchStarted() {
                LogUtil.e("BLE搜索", "onSearchStarted");
                isScanning = true;
                DeviceManager.getInstance().setIsScanning(isScanning);
                onBTScanStart();
            }

            @Override
            public void onDeviceFounded(SearchResult result) {
                BleAdvertisement advertisement = new BleAdvertisement(result.scanRecord);
                MiotBleAdvPacket miotBleAdvPacket = parseMiotBleAdvPacket(result, advertisement);
                if (miotBleAdvPacket != null ) {
                    LogUtil.i("onDeviceFounded",
                            "MAC:" + result.device.getAddress() + "\nproductId:" + miotBleAdvPacket.productId);
                    // A needed product in connect-now mode is reported with its address.
                    // Otherwise, including connect-now with an unneeded product, the device is
                    // recorded if no filter is set or `SearchDeviceId` accepts it. For example,
                    // with connect-now false and `SearchDeviceId` -1, every Miot device is
                    // recorded once.
                    if (isScanToConnectNow &&DeviceManager.getInstance().isNeedDevice(miotBleAdvPacket.productId)) {
                        onBTScan(miotBleAdvPacket.productId, result.device.getAddress());
                    } else if(SearchDeviceId==-1 || DeviceManager.getInstance().isNeedDevice(SearchDeviceId,miotBleAdvPacket.productId)){
                        onBTScan(result, miotBleAdvPacket.productId);
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                LogUtil.e("BLE搜索", "onSearchStopped");
                mRequest = null;
                isScanning = false;
                DeviceManager.getInstance().setIsScanning(isScanning);
                onBTScanStop();
            }

            @Override
            public void onSearchCanceled() {
                LogUtil.e("BLE搜索", "onSearchCanceled");
                mRequest = null;
                isScanning = false;
                DeviceManager.getInstance().setIsScanning(isScanning);
                onBTScanStop();
            }
        };

        // Returns the first advertisement item that parses as a Miot packet
        private MiotBleAdvPacket parseMiotBleAdvPacket(SearchResult result, BleAdvertisement advertisement) {
            // Any parse exception is swallowed. The loop breaks on the first non-null packet, so a
            // throw leaves null and returns null, as do no items or no match.
            MiotBleAdvPacket miotBleAdvPacket = null;
            try {
                for (BleAdvertiseItem item : advertisement.getItems()) {
                    miotBleAdvPacket = MiotPacketParser.parse(item);
                    if (miotBleAdvPacket != null) {
                        break;
                    }
                }
            } catch (Exception e) {
            }
            return miotBleAdvPacket;
        }

        /**
         * These base-class hooks have empty bodies or return false, so connection events, data,
         * OTA notifications and method calls do nothing in this manager.
         */
        @Override
        protected void reSetData() {

        }

        @Override
        protected boolean isDataUUID(UUID uuid) {
            return false;
        }

        @Override
        protected void onDataGet(UUID uuid, byte[] data) {
        }

        @Override
        protected void processOTANotify(UUID s, UUID ch, byte[] data){
            //监听OTA通知
        }

        @Override
        protected void connectedStart() {

        }

        @Override
        protected void connectedDo() {

        }

        @Override
        protected void disConnectDo() {

        }

        @Override
        public void invokeMethod(String s, Object... args) {

        }

        /**
         * Copy-on-write lets the dispatch loops iterate while other threads register or remove
         * listeners.
         */
        private final CopyOnWriteArrayList<OnScanListener> mListeners = new CopyOnWriteArrayList<>();

        /**
         * A listener already present is skipped, so each receives one call per event.
         */
        public void register(OnScanListener listener) {
            if (mListeners.contains(listener)) {
                return;
            }
            mListeners.add(listener);
        }

        public void remove(OnScanListener listener) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }

        public void removeAll() {
            mListeners.clear();
        }

        /**
         * The UI is told before listeners; neither gets device data.
         */
        private void onBTScan(){
            UIManager.getInstance().onBTScan();
            for(OnScanListener listener:mListeners){
            listener.onBTScan();
        }
        }

        /**
         * Connect-now path; the UI manager is not told and nothing is stored.
         */
        private void onBTScan(int productId, String address){
            for(OnScanListener listener:mListeners){
                listener.onBTScan(productId,address);
            }
        }
        /**
         * Synchronized so the containment check, the put and the `mHits` update act as one step
         * across concurrent found callbacks; a repeated MAC returns without any event.
         */
        private synchronized void onBTScan(SearchResult result, int id){
            if(scanResultMap.containsKey(result.device.getAddress())){
                return;
            }else{
            scanResultMap.put(result.device.getAddress(),new BTDevice(result.scanResult,id));
                // Shifts the timestamps left and appends the newest, so after hits at 1000 and
                // 1500 ms the array is {1000, 1500}, and a hit at 2000 ms makes it {1500, 2000}.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                onBTScan();
            }
        }
        /**
         * Uptime of the last two recorded devices, oldest first; both slots start at zero.
         */
        private final long[] mHits = new long[2];
        private void onBTScanStart(){
            UIManager.getInstance().onBTScanStart();
            for(OnScanListener listener:mListeners){
                listener.onBTScanStart();
            }
        }
        /**
         * Runs on stop, cancel, or `stopScan` with Bluetooth off; the UI is told before listeners.
         */
        private void onBTScanStop(){
            UIManager.getInstance().onBTScanStop();
            for(OnScanListener listener:mListeners){
                listener.onBTScanStop();
            }
        }
    }
}
