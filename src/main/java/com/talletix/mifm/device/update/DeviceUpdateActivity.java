/*
 * Runs a firmware update for a connected Bluetooth device and shows its progress. Setup checks the
 * int "type" extra and FirmwareUpdater.deviceInfo, then asks FirmwareUpdater.downloadBin for a
 * file named after the device's model and version. FirmwareUpdater and the OTA callbacks report
 * back through Message codes posted to one Handler, so all view changes run on the thread that
 * created the activity. When code 196 delivers a file path, the file's size picks a mode for
 * BluetoothManager.startOta. The shared `updating` flag blocks back presses and the restart button
 * during a run, and `state` records the Bluetooth link so that a drop closes the page when the
 * device type no longer matches.
 */
package com.talletix.mifm.device.update;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.EventTracker;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.device.DeviceRegistry;
import com.talletix.mifm.util.NetworkUtil;
import com.talletix.mifm.widget.CircleProgressBar;

import java.io.File;

public class DeviceUpdateActivity extends BaseActivity implements View.OnClickListener {
    private View backgroundView, startView;
    private ImageView iconView;
    private TextView titleText, numText;
    private CircleProgressBar circleProgress;
    private ProgressBar successProgress;
    /**
     * Set to 2 when Bluetooth connects and to 3 when it drops; the handler reads it on message 4.
     */
    private int state = 1;
    /**
     * Stays -1 when the intent has no "type" extra, which stops setup; otherwise it is compared
     * with BluetoothManager.getDeviceType() to detect a different device.
     */
    private int type = -1;
    /**
     * Built from model and version, e.g. model "A1" and version "2" give
     * "DeviceUpdateBin_A1_2.bin"; the same name is passed to both downloadBin and startOta.
     */
    private String binName = null;
    /**
     * True from the start of a download or update check until failure, completion or code 193;
     * while true, back and the restart view do nothing.
     */
    private boolean updating = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    // Code 4 comes from setState; only a lost link triggers the device-type check.
                    if (state == 3) {
                        checkBluetoothLost();
                    } else {
                        onIdle();
                    }
                    break;
                case 5:
                    showToast(R.string.device_update_success);
                    closePage();
                    break;
                case 6:
                    // Failure look: the restart view reappears so onClick can start a new attempt.
                    startView.setVisibility(View.VISIBLE);
                    backgroundView.setBackgroundResource(R.color.BT_link_not);
                    iconView.setImageResource(R.drawable.icon_device_update_fail);
                    circleProgress.setVisibility(View.VISIBLE);
                    successProgress.setVisibility(View.GONE);
                    circleProgress.setColor(getResources().getColor(R.color.LED_red));
                    numText.setText(R.string.device_update_fail);
                    break;
                case 7:
                    updateProgress(msg.arg1);
                    break;
                case 190:
                    // Rebuilds the name from current deviceInfo, in case it changed since setup,
                    // then downloads again with this handler.
                    binName = "DeviceUpdateBin_" + FirmwareUpdater.deviceInfo.getModel() + "_" + FirmwareUpdater.deviceInfo.getVersion() + ".bin";
                    FirmwareUpdater.downloadBin(handler, binName);
                    break;
                case 191:
                case 192:
                case 195:
                    onOTAFailed();
                    break;
                case 196:
                    String pathNamePath = (String) msg.obj;
                    File newVerBin = new File(pathNamePath);
                    // The limit is 140 * 1024 = 143360 bytes, e.g. a 150000-byte file gives mode 2
                    // and a 100000-byte file gives mode 1.
                    int om = (newVerBin.length() > 140 * 1024) ? 2 : 1;//判断固件大小，来选择升级
                    BluetoothManager.getInstance().startOta(binName, om);
                    break;
                case 197:
                    // Incoming values are divided by 4 with integer division, e.g. 400 becomes 100
                    // and 199 becomes 49, then reposted as code 7.
                    onOTAProgress(msg.arg1 / 4);
                    break;
                case 198:
                    showToast(R.string.Data_fail);
                    closePage();
                    break;
                case 193:
                    // Only unlocks back and restart; the progress views keep their last state.
                    updating = false;
                    showToast(R.string.Net_time_out);
                    break;

            }
        }
    };

    @Override
    public void onBackPressed() {
        if (!updating) {//在升级中按钮无效
            closePage();
        }
    }

    @Override
    public void onBtDisConnected() {
        setState(3);
    }

    @Override
    public void onBtConnected() {
        setState(2);
    }

    private void initViews() {
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", -1);
        }

        if ((-1 == type) || FirmwareUpdater.deviceInfo.isEmpty()) {//判断获取到的型号是否为空，如果是-1为空，就不能升级
            showToast(R.string.Data_fail);
            closePage();
        } else {
            backgroundView = findViewById(R.id.device_updete_bg);
            startView = findViewById(R.id.device_update_rstart);
            titleText = (TextView) findViewById(R.id.device_updete_title);
            titleText.setText(R.string.device_update_title);
            numText = (TextView) findViewById(R.id.device_updete_num);
            circleProgress = (CircleProgressBar) findViewById(R.id.device_updete_progressBar);
            successProgress = (ProgressBar) findViewById(R.id.device_updete_success_progressBar);
            iconView = (ImageView) findViewById(R.id.device_updete_icon);
            startView.setOnClickListener(this);
            // Shows "0%" on the circle before any download progress arrives.
            updateProgress(0);

            if (!updating) {
                // Set before the download starts so back presses are ignored from the first
                // message on.
                updating = true;
                binName = "DeviceUpdateBin_" + FirmwareUpdater.deviceInfo.getModel() + "_" + FirmwareUpdater.deviceInfo.getVersion() + ".bin";
                FirmwareUpdater.downloadBin(handler, binName);
            }
        }
    }

    /**
     * Writes the value to the circle and to the "n%" text; at exactly 100 the circle is swapped
     * for successProgress and the text switches to the updating string while the device finishes.
     */
    private void updateProgress(int progress) {
        circleProgress.setProgress(progress);
        numText.setText(getString(R.string.device_update_num, (progress) + "%"));
        if (progress == 100) {
            circleProgress.setVisibility(View.GONE);
            successProgress.setVisibility(View.VISIBLE);
            numText.setText(R.string.device_updating);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_update);
        // Order matters: initViews looks up views that exist only after setContentView.
        baseInit();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // [统计] 页面进入
        EventTracker.getInstance().onEvent(1314220);
        // Re-reads the link on every resume, so a drop while the page was hidden still closes it.
        checkState();
    }

    private void setState(int newState) {
        state = newState;
        handler.sendEmptyMessage(4);
    }

    /**
     * Unlike setState, this acts at once rather than posting message 4.
     */
    private void checkState() {
        if (BluetoothManager.getInstance().isConnected()) {
            state = 2;
            onIdle();
        } else {                               //没有连接设备
            state = 3;
            checkBluetoothLost();
        }
    }

    private void onIdle() {

    }

    /**
     * Closes only when the connected type differs from the extra, e.g. extra 3 with device type 3
     * keeps the page open.
     */
    private void checkBluetoothLost() {
        if (BluetoothManager.getInstance().getDeviceType() != type) {
            showToast(R.string.bt_lost);
            closePage();
        }
    }

    public void closePage() {
        finishOutRight();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_update_rstart:
                if (!updating) {
                    startUpdate();
                }
                break;
        }
    }

    /**
     * Needs a network and a known device model with a DeviceRegistry entry; checkUpdate then
     * reports through the handler, e.g. 190 to start a download, while the views switch back to
     * the in-progress look.
     */
    private void startUpdate() {
        if (NetworkUtil.isConnected()) {
            if (BluetoothManager.getInstance().getDeviceModel() == -1 || DeviceRegistry.getDevice(BluetoothManager.getInstance().getDeviceModel()) == null) {
                showToast(R.string.device_get_version_unknow);
            } else {
                updating = true;
                FirmwareUpdater.checkUpdate(handler);
                startView.setVisibility(View.GONE);
                backgroundView.setBackgroundResource(R.color.BT_bc_link);
                iconView.setImageResource(R.drawable.icon_device_update);
                circleProgress.setColor(getResources().getColor(R.color.white_50));
                updateProgress(0);
            }
        } else {
            showToast(R.string.Net_not_connected);
        }

    }

    /**
     * Can be called off the main thread, so the value travels as message 7 and the views are
     * changed in handleMessage.
     */
    @Override
    public void onOTAProgress(int progress) {
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onOTAFailed() {
        // The guard means one failure shows the fail view once; later failure codes in the same
        // run are dropped.
        if (updating == true) {
            updating = false;
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onOTACompleted() {
        // Completion clears the flag regardless of its state; message 5 shows a toast and closes
        // the page.
        updating = false;
        handler.sendEmptyMessage(5);
    }

}
