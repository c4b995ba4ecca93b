/*
 * Runs a screen that asks for location permission, checks GPS and the Bluetooth switch, scans for
 * devices through the shared BluetoothScanManager and connects to the one the user taps. Control
 * flows from requestLocationPermissions to request, then openOrScanBT, then startScan, and the
 * manager's scan callbacks refresh the adapter on the UI thread. A tap arms a 30-second Timer,
 * stops the scan and passes the MAC to the device's plugin after 1.5 seconds. onConnectChange then
 * finishes the activity or shows the failure view. destroyView releases the shared state: the
 * receiver, the timer and the manager's search device id.
 */
package com.talletix.mifm.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.IPluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.scan.BluetoothScanManager;
import com.talletix.mifm.lib.base.bluetooth.scan.ScanResultAdapter;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.base.bluetooth.util.BluetoothUtil;
import com.talletix.mifm.lib.base.notification.MIFMNotification;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.CircleProgressButton;
import com.talletix.mifm.lib.common_ui.util.permission.PermissionManager;
import com.talletix.mifm.lib.common_ui.util.permission.onPermissionResultListener;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.main.PluginFactory;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.runtime.setting.SettingRequest;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙扫描页面
 */
public class BluetoothDeviceScanActivity extends BaseActivity implements View.OnClickListener {
    private CircleProgressButton cpButton;  // 扫描按钮
    private View topView;
    private ImageView ico;
    private TextView title;
    private TextView backSearch;
    private View linkLayout;    // 连接蓝牙布局
    /**
     * Read from the launching Intent's deviceId extra, and -1 when that extra is absent. It is
     * also handed to the scan manager and used for both connect and disconnect.
     */
    private int searchId;       // 搜索的蓝牙id
    private BluetoothOCReceiver mBtReceiver;    // 蓝牙开关广播
    private ScanResultAdapter adapter;  // listView 适配器
    /**
     * Non-null only while a timeout is pending, and guarded by the activity's monitor. A pending
     * task compares this field with its own Timer to learn whether it was cancelled.
     */
    private Timer connectTimeOutChecks = null;  // 连接超时处理

    /**
     * Request codes for onActivityResult. They must differ from each other and from 102, which the
     * permission settings screen uses.
     */
    private final int REQUEST_BT = 24358;       // 开启蓝牙请求
    private final int REQUEST_GPS = 24359;      // 开启GPS请求

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedTitleBar(false);
        setContentView(R.layout.activity_bluetooth_scan);
        this.initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // destroyView can run from onPause, onStop and onDestroy. The receiver and timer steps
        // null their fields, so a second call skips them.
        if (this.isFinishing()) {
            destroyView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.isFinishing()) {
            destroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyView();
    }

    private void destroyView() {
        unregisterReceiver();
        cancelConnectTimeOutCheck();
        MIFMNotification.getInstance().unregisterReceiver();
        if (BluetoothScanManager.instance.isBTOpen()) {
            BluetoothScanManager.instance.stopScan();
        }
        // -1 matches the default searchId used when no deviceId extra is supplied.
        BluetoothScanManager.instance.setSearchDeviceId(-1);
    }

    @Override
    public void initView() {
        searchId = getIntent().getIntExtra("deviceId", -1);
        BluetoothScanManager.instance.setSearchDeviceId(searchId);
        cpButton = findViewById(R.id.start_scan);
        topView = findViewById(R.id.topView);
        cpButton.setTextColor(getResources().getColor(R.color.black_80));
        cpButton.setOnClickListener(this);

        ico = findViewById(R.id.guide_link_icon);

        ListView deviceList = findViewById(R.id.device_list);
        linkLayout = findViewById(R.id.link_layout);
        backSearch = findViewById(R.id.back_link);
        title = findViewById(R.id.title_main);
        backSearch.setOnClickListener(this);

        adapter = new ScanResultAdapter(this, false);
        deviceList.setAdapter(adapter);
        // On a tap, refuse when Bluetooth is off. Otherwise arm the 30-second timeout before
        // stopping the scan, so the failure view appears even if no connect state ever arrives.
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!BluetoothScanManager.instance.isBTOpen()) {
                    showToast(R.string.bt_not_open);
                    return;
                }
                checkConnectTimeOut();
                BluetoothScanManager.instance.stopScan();
                connectingView();
                connectDevice(searchId, adapter.getItem(position).getMac());

            }
        });

        // A granted permission starts the scan chain. The receiver is registered so that a later
        // Bluetooth enable triggers startScan.
        requestLocationPermissions();
        registerReceiver();
    }

    private void connectingView() {
        // backSearch is visible only on the failure view set by disConnectView. Returning here
        // leaves that view in place until back_link hides backSearch again.
        if (backSearch.getVisibility() == View.VISIBLE) {
            return;
        }
        LogUtil.e("BluetoothDeviceScanActivity", "连接中");
        title.setText(R.string.bt_connecting);
        backSearch.setVisibility(View.GONE);
        linkLayout.setVisibility(View.VISIBLE);
        topView.setVisibility(View.GONE);
        ico.setImageResource(R.drawable.guide_link_bt);
        findViewById(R.id.guide_link_progressBar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.guide_link_info)).setText(getString(R.string.bt_dialog_connecting_tip));


    }

    private void disConnectView() {
        // Posted to the UI thread because the timeout Timer calls this from its own background
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("BluetoothDeviceScanActivity", "连接失败");
                linkLayout.setVisibility(View.VISIBLE);
                topView.setVisibility(View.GONE);
                ico.setImageResource(R.drawable.icon_device_update_fail);
                backSearch.setVisibility(View.VISIBLE);
                title.setText(R.string.bt_connected_failed);
                findViewById(R.id.guide_link_progressBar).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.guide_link_info)).setText(getString(R.string.bt_dialog_connect_falid_tip));
            }
        });
    }

    /**
     * 连接蓝牙
     *
     * @param deviceId 连接的设备id
     * @param mac      mac地址
     */
    public synchronized void connectDevice(int deviceId, String mac) {
        // Proceeds only when the id BTInfoUtil reports equals deviceId and that device's plugin
        // exists and reports isReadConnect. Otherwise it returns without connecting.
        if (BTInfoUtil.getConnectDevice() == deviceId) {
            final IPluginBluetoothManager bluetoothManager = PluginFactory.getById(deviceId);
            if (bluetoothManager == null) {
                return;
            }
            if (!bluetoothManager.isReadConnect()) {
                return;
            }
            // The connect device is recorded first. The connect call itself runs 1500 ms later on
            // ThreadPool, off the caller's thread.
            BluetoothUtil.setConnectDevice(deviceId);
            ThreadPool.timer(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothManager.invokeMethod("method.connect", mac);
                        }
                    },
                    // 搜索后停留时间
                    1500L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 断开连接
     *
     * @param deviceId deviceId
     */
    public void disConnect(int deviceId) {
        final IPluginBluetoothManager manager = PluginFactory.getById(deviceId);
        if (manager != null) {
            manager.disConnect();
        }
    }

    /**
     * 检查连接超时
     */
    private synchronized void checkConnectTimeOut() {
        // At most one timeout is pending at a time: a second tap while one is armed does not
        // restart the 30 seconds.
        if (connectTimeOutChecks == null) {
            final Timer timer = new Timer();
            connectTimeOutChecks = timer;
            // 隔30秒,若没有连接上停止
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Holding the same lock as cancelConnectTimeOutCheck, the task continues only
                    // if its timer is still current. For example, a cancel at 10 s sets the field
                    // to null, so a task already running sees a mismatch and returns.
                    synchronized (BluetoothDeviceScanActivity.this) {
                        if (connectTimeOutChecks != timer) {
                            return;
                        }
                        connectTimeOutChecks = null;
                    }
                    // Cancelling ends the Timer's thread. The disconnect and the failure view then
                    // run outside the lock.
                    timer.cancel();
                    disConnect(searchId);
                    disConnectView();
                }
            }, 30 * 1000);
        }
    }

    /**
     * 取消超时检查
     */
    private synchronized void cancelConnectTimeOutCheck() {
        if (connectTimeOutChecks != null) {
            // Nulling after cancel lets checkConnectTimeOut arm a new timer, and tells a racing
            // task to stop.
            connectTimeOutChecks.cancel();
            connectTimeOutChecks = null;
        }
    }

    /**
     * 打开或者扫描蓝牙
     */
    private void openOrScanBT() {
        if (BluetoothScanManager.instance.isBTOpen()) {
            // 蓝牙已打开，开始搜索
            startScan();
        } else {
            // Scanning is not started from the result of this request. When the user enables
            // Bluetooth, the STATE_ON broadcast calls startScan.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BT);
        }
    }

    /**
     * 开始搜索
     */
    private void startScan() {
        // Skips when a scan is already running. Otherwise it clears stale results before
        // tryStartScan, so the list shows only this scan's devices.
        if (!BluetoothScanManager.instance.isScanning()) {
            BluetoothScanManager.instance.stopScan();
            if (adapter != null) {
                adapter.clearData();
            }
            BluetoothScanManager.instance.tryStartScan(searchId, false);
        }
    }

    /**
     * 请求GPS
     */
    private void request() {
        // The GPS prompt appears only on API 23 and above. Below that, or with GPS already on,
        // control goes straight to openOrScanBT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PhoneState.isGPSOpen(activity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity());
                builder.setTitle(R.string.scan_bluetooth);
                builder.setMessage(R.string.bt_dialog_gps_tip);
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel still goes on to Bluetooth without GPS.
                        openOrScanBT();
                    }
                });
                builder.setPositiveButton(R.string.open_gps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // On return, onActivityResult with REQUEST_GPS scans only if GPS is now
                        // on.
                        startActivityForResult(intent, REQUEST_GPS);
                    }
                });
                builder.create().show();
            } else {
                openOrScanBT();
            }
        } else {
            openOrScanBT();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Restarting the scan goes back through the permission request, so a revoked
            // permission is asked for again.
            case R.id.start_scan:
                // 点击开始扫描
                requestLocationPermissions();
                break;
            // Restores the scan view and hides backSearch, which lets connectingView draw again on
            // the next tap.
            case R.id.back_link:
                // 返回扫描
                linkLayout.setVisibility(View.GONE);
                topView.setVisibility(View.VISIBLE);
                title.setText(R.string.scan_bluetooth);
                backSearch.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 102 is the request code passed to settingRequest.start in onAlwaysDenied. The
            // permission is checked again after the user leaves the settings screen.
            case 102:
                if (AndPermission.hasPermissions(this, Permission.Group.LOCATION)) {
                    LibInfoUtil.setLocationPermission(true);
                    request();
                }
                break;
            case REQUEST_BT:
                // 0 is Activity.RESULT_CANCELED, meaning the user declined to enable Bluetooth.
                if (resultCode == 0) {
                    showToast(R.string.bt_not_open);
                }
                break;
            case REQUEST_GPS:
                if (PhoneState.isGPSOpen(activity())) {
                    openOrScanBT();
                }
                break;
        }
    }

    @Override
    public void onBTScan() {
        // Adapter updates are posted to the UI thread, since list adapters must be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setScanResultMap(BluetoothScanManager.instance.getScanResult());
                }
            }
        });
    }

    @Override
    public void onBTScanStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cpButton != null) {
                    // 50 marks an active scan on the button. The check avoids setting it again on
                    // repeated start callbacks.
                    if (cpButton.getProgress() != 50) {
                        cpButton.setProgress(50);
                    }
                }
            }
        });
    }

    @Override
    public void onBTScanStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cpButton != null) {
                    // Progress 0 marks idle, and the list is refreshed with the final results.
                    cpButton.setProgress(0);
                    adapter.setScanResultMap(BluetoothScanManager.instance.getScanResult());
                }
            }
        });
    }

    @Override
    public void onConnectChange(int deviceId, int connectState) {
        super.onConnectChange(deviceId, connectState);
        switch (connectState) {
            // Finishing triggers onPause with isFinishing true, and its destroyView cancels the
            // pending timeout.
            case Constant.CONNECTED:
                // 已连接
                finish();
                break;
            // Cancels the timeout first, so the Timer does not later disconnect and redraw the
            // failure view a second time.
            case Constant.CONNECT_FAILED:
                // 已断开
                cancelConnectTimeOutCheck();
                disConnectView();
                break;
        }
    }

    /**
     * 动态请求位置信息权限
     */
    private void requestLocationPermissions() {
        // A grant records the flag and continues to the GPS check. A denial records false and only
        // shows a toast, so no scan is started.
        PermissionManager.with(this)
                .permission(Permission.Group.LOCATION)
                .request(new onPermissionResultListener() {
                    @Override
                    public void onGranted() {
                        LibInfoUtil.setLocationPermission(true);
                        request();
                    }

                    @Override
                    public void onDenied() {
                        LibInfoUtil.setLocationPermission(false);
                        showToast(R.string.bt_not_location_permission);
                    }

                    @Override
                    public void onAlwaysDenied(final SettingRequest settingRequest) {
                        LibInfoUtil.setLocationPermission(false);
                        new RoidmiDialog(activity())
                                .setTitleText(R.string.permission_tip)
                                .setMessage(R.string.bt_not_location_permission)
                                .setRight(R.string.settings_go)
                                .setRightListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 102 routes the return from the settings screen to
                                        // onActivityResult.
                                        settingRequest.start(102);
                                    }
                                })
                                .show();
                    }
                });
    }

    // region 蓝牙开关广播
    private void registerReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (mBtReceiver == null) {
            mBtReceiver = new BluetoothOCReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mBtReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (mBtReceiver != null) {
            // Nulling lets repeated destroyView calls skip this step; Android throws when
            // unregistering a receiver that is not registered.
            unregisterReceiver(mBtReceiver);
            mBtReceiver = null;
        }
    }

    public class BluetoothOCReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // The default 0 matches neither STATE_OFF nor STATE_ON, so an intent without the
                // extra is ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        LogUtil.e("蓝牙广播", "蓝牙关闭");
                        // When Bluetooth turns off, stop the scan, drop the device connection and
                        // cancel the timeout. The failure view is shown and the list cleared only
                        // if the connecting or failure layout is visible.
                        BluetoothScanManager.instance.stopScan();
                        disConnect(searchId);
                        cancelConnectTimeOutCheck();
                        if (linkLayout.getVisibility() == View.VISIBLE) {
                            disConnectView();
                            if (adapter != null) {
                                adapter.clearData();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtil.e("蓝牙广播", "蓝牙打开");
                        // Scanning resumes here after the user accepts the enable request from
                        // openOrScanBT.
                        startScan();
                        break;
                }
            }
        }
    }
    // endregion
}
