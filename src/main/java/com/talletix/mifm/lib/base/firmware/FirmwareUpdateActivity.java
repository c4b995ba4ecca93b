/*
 * Base screen for a device firmware update, combining an optional download with the OTA transfer
 * itself, which subclasses carry out. initView either reads a locally chosen image from the intent
 * or uses downUrl and deviceType set by initValue, then calls downLoadFirmware. Progress, OTA
 * state and connection events arrive through the UIManager-style callbacks and are forwarded to
 * FirmwareUpdateHandler, which applies them to the views on the main thread. The isUpdating flag
 * gates restarts, progress display and leaving the screen. Every path that ends the update clears
 * it before calling onPressedBack, because back is refused while it is set.
 */
package com.talletix.mifm.lib.base.firmware;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.base.R;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_ui.ui.widget.CircleProgressBar;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.lang.ref.WeakReference;

public abstract class FirmwareUpdateActivity extends TitleBaseActivity implements Constant {

    //下载的地址
    protected String downUrl;

    //固件的升级日志
    protected String changeLog;

    private View bg;

    private TextView updateLogView;
    private View updatingView;
    private TextView num;
    private CircleProgressBar mProgressBar;
    private ProgressBar mProgressBarSuccess;
    private ImageView icon;
    private TextView updateButton;
    private TextView updateTip;

    /**
     * isUpdating is true from the start of a download or OTA until it succeeds, fails, times out
     * or disconnects; isDownLoading selects how incoming progress is scaled.
     */
    private boolean isUpdating = false;
    private boolean isDownLoading = false;

    /**
     * Overwritten from the intent only for a local update; subclasses set deviceType, downUrl and
     * isZip in initValue.
     */
    protected int otaSource = SOURCE_TYPE_SD;//固件来源 1:本地路径 2:assets
    protected int otaType = OTA_TYPE_BT;//固件类型 1001:ble 1002:mcu
    protected int deviceType = -1;//哪个设备升级
    private String otaInfo;//ota路径，可能是路径，也可能是名称
    protected boolean isZip = false;//是否是zip文件

    /**
     * Created in initView and set to null in onDestroy; the send helpers and callbacks check for
     * null so events after destruction are dropped.
     */
    private FirmwareUpdateHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops queued state messages so none run against a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.BT_bc_link);
        setTitleMain(R.string.device_update_title);
        setTitleSubtitle(R.string.device_update_hint);
        // Created before initValue and the download start, so events that arrive from then on have
        // a handler.
        mHandler = new FirmwareUpdateHandler(this);

        bg = findViewById(R.id.firmware_update_bg);
        updateLogView = findViewById(R.id.firmware_changLog);
        updatingView = findViewById(R.id.firmware_view_updating);
        num = findViewById(R.id.firmware_update_num);
        mProgressBar = findViewById(R.id.firmware_update_progressBar);
        mProgressBarSuccess = findViewById(R.id.firmware_update_success_progressBar);
        icon = findViewById(R.id.firmware_update_icon);
        updateButton = findViewById(R.id.firmware_update_button);
        updateTip = findViewById(R.id.firmware_update_tip);
        updateButton.setOnClickListener(this);
        // Has no visible effect here because isUpdating is still false.
        setUpdateProgress(0);
        initValue();
        if (getLocalUpdate()) {
            otaSource = getIntent().getIntExtra("ota_soure", SOURCE_TYPE_SD);
            // Defaults to 0 here, not to the field's OTA_TYPE_BT, when the extra is missing.
            otaType = getIntent().getIntExtra("ota_type", 0);
            if (otaSource == SOURCE_TYPE_SD) {//本地路径
                otaInfo = getIntent().getStringExtra("ota_path");
            } else {//assets
                otaInfo = getIntent().getStringExtra("ota_name");
            }
            // With no path or name the screen stays idle after the toast and no update starts.
            if (StringUtil.isEmpty(otaInfo)) {
                showToast("固件本地升级数据为空！");
                return;
            }
        }
        downLoadFirmware();

    }

    private void downLoadFirmware() {
        // Re-entry guard: a second call while an update runs is ignored.
        if (isUpdating) return;
        isUpdating = true;
        isDownLoading = true;
        num.setText(getString(R.string.device_update_num, "0%"));
        updateLogView.setVisibility(View.GONE);
        updatingView.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        // A local image needs no download, so isDownLoading is cleared at once and progress is
        // scaled to the 10–100 band.
        if (getLocalUpdate()) {
            isDownLoading = false;
            startOta(otaInfo);
        }else if (isLackParam()) {
            // Missing URL or device type fails immediately through the same path as a failed
            // download.
            OTAFailed();
        } else {
            // A false result means no network; a started download reports back later through
            // onDataGet or onOTAChange.
            if (!FirmwareUpdate.downLoadOTA(activity(), deviceType, isZip, downUrl)) {
                OTAFailed();//下载失败
            }
        }


    }

    /**
     * Checks the download URL first, then whether deviceType is still the -1 default.
     */
    private boolean isLackParam() {
        if (StringUtil.isEmpty(downUrl)) {
            LogUtil.e("固件升级", "缺下载链接");
            return true;
        }
        if (deviceType == -1) {
            LogUtil.e("固件升级", "缺设备类型");
            return true;
        }
        return false;
    }

    //断开连接
    private void disconnect() {
        showToast(R.string.bt_lost);
        isUpdating = false;
        isDownLoading = false;
        // Flags are cleared first, otherwise onPressedBack would refuse to leave.
        onPressedBack();
    }

    //设置升级进度
    private void setUpdateProgress(int value) {
        // Progress is ignored when no update is running, so late reports after a failure do not
        // move the bar.
        if (!isUpdating) return;
        mProgressBar.setProgress(value);
        num.setText(getString(R.string.device_update_num, value + "%"));
        // At 100 the circular bar is swapped for the indeterminate one and the subclass is told
        // through progress100.
        if (value == 100) {
            mProgressBar.setVisibility(View.GONE);
            mProgressBarSuccess.setVisibility(View.VISIBLE);
            num.setText(R.string.device_updating);
            progress100();
        }

    }

    //进度到达100时调用
    protected abstract void progress100();

    //升级失败时调用
    protected abstract void updateFail();

    //OTA失败
    private void OTAFailed() {
        updateButton.setText(R.string.device_update_rstart);
        updateButton.setVisibility(View.VISIBLE);
        bg.setBackgroundResource(R.color.BT_link_not);
        setTitleBackground(R.color.BT_link_not);
        icon.setImageResource(R.drawable.icon_device_update_fail);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBarSuccess.setVisibility(View.GONE);
        mProgressBar.setColor(Color.RED);
        num.setText(R.string.device_update_fail);
        // Clearing isUpdating here re-enables the retry button path in onClick and allows leaving
        // the screen.
        isUpdating = false;
        isDownLoading = false;
        updateFail();
    }

    //OTA超时
    private void OTATimeOut() {
        setTitleBackground(R.color.BT_link_not);
        updateButton.setText(R.string.device_update_rstart);
        updateButton.setVisibility(View.VISIBLE);
        bg.setBackgroundResource(R.color.BT_link_not);
        icon.setImageResource(R.drawable.icon_device_update_fail);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBarSuccess.setVisibility(View.GONE);
        mProgressBar.setColor(Color.RED);
        num.setText(R.string.ota_time_out);
        isUpdating = false;
        isDownLoading = false;
        // The failure UI is set first, then the screen is closed, which works because isUpdating
        // was just cleared.
        onPressedBack();
        showToast(R.string.device_update_fail);
    }


    private void OTASuccess() {
        showToast(R.string.device_update_success);
        // Cleared before onPressedBack for the same reason as in disconnect.
        isUpdating = false;
        isDownLoading = false;
        onPressedBack();
    }

    //重新下载固件
    private void reDownloadFirmware() {
        setUpdateProgress(0);
        if (!FirmwareUpdate.downLoadOTA(activity(), deviceType, isZip, downUrl)) {
            // Goes through the handler so the failure UI is applied by OTAFailed on the main
            // thread.
            mHandler.sendEmptyMessage(OTA_FAIL);
        } else {
            isUpdating = true;
            isDownLoading = true;
            startOtaUi();
        }
    }

    private void startOtaUi() {
        bg.setBackgroundResource(R.color.BT_bc_link);
        setTitleBackground(R.color.BT_bc_link);
        updateButton.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.icon_device_update);
        mProgressBar.setColor(ContextCompat.getColor(this, R.color.white_50));
        num.setText(getString(R.string.device_update_num, "0%"));
    }

    //获取是否本地升级
    protected abstract boolean getLocalUpdate();

    //开始进行ota升级
    protected abstract void startOta(String path);

    protected void sendMessage(Message message) {
        // Messages sent after onDestroy are silently dropped.
        if (mHandler == null) return;
        mHandler.sendMessage(message);
    }

    //发送空message
    protected void sendEmptyMessage(int what) {
        if (mHandler == null) return;
        mHandler.sendEmptyMessage(what);
    }

    //设置升级状态提示
    protected void setUpdateTip(int id) {
        setUpdateTip(getString(id));
    }

    protected void setUpdateTip(String text) {
        updateTip.setText(text);
    }

    //初始化值
    protected abstract void initValue();

    @Override
    public void onPressedBack() {
        // Back is refused while an update runs, so the transfer cannot be abandoned from this
        // screen.
        if (isUpdating) return;
        super.onPressedBack();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.firmware_update_button) {
            // The button's current label decides the action: the update-now label starts the
            // normal flow, and any other label is treated as a retry.
            if (getString(R.string.device_update_now).equals(updateButton.getText().toString())) {//立即更新点击
                downLoadFirmware();
            } else {
                // A retry is ignored while an update is still running.
                if (isUpdating) return;
                if (getLocalUpdate()) {
                    isUpdating = true;
                    startOta(otaInfo);
                    startOtaUi();
                } else {
                    reDownloadFirmware();
                }
            }
        }
    }

    //升级进度
    @Override
    public void onUpdateProgress(int progress) {
        if (mHandler != null) {
            // Progress is split into two bands: during download 0–100 maps to 0–10, for example 50
            // becomes 5; during OTA it maps to 10–100, for example 50 becomes 55.
            Message msg = mHandler.obtainMessage(OTA_RUNNING);
            if (isDownLoading) {
                msg.arg1 = progress / 10;
            } else {
                msg.arg1 = progress * 9 / 10 + 10;
            }
            // Called directly, not queued; handleMessage itself moves the UI work onto the main
            // thread.
            mHandler.handleMessage(msg);
        }
    }

    //OTA状态改变：下载失败、升级成功、超时
    @Override
    public void onOTAChange(int type) {
        switch (type) {
            case OTA_FAIL:
                // A failure is handled only once; repeated OTA_FAIL reports after the first are
                // ignored.
                if (!isUpdating) return;
                isUpdating = false;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OTA_FAIL);
                }
                break;
            case OTA_SUCCESS:
                // Cleared before posting so that OTASuccess can leave the screen through
                // onPressedBack.
                isUpdating = false;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OTA_SUCCESS);
                }
                break;
            case OTA_TIMEOUT:
                // isUpdating is left as is here; OTATimeOut clears it when the message runs.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(OTA_TIMEOUT);
                }
                break;
            default:
                break;

        }
    }

    //下载升级固件成功
    @Override
    public void onDataGet(int type, int code, byte[] data) {
        // Reports for other device types, and other codes such as the update-check results, are
        // ignored.
        if (type == deviceType && code == UPDATE_DOWNLOAD_SUCCESS && mHandler != null) {
            LogUtil.e("固件升级", "下载固件成功");
            // Cleared before downloadSuccess so that progress from the following OTA is scaled
            // into the 10–100 band.
            isDownLoading = false;
            downloadSuccess();
        }
    }

    //下载固件成功需要处理的额外操作
    protected abstract void downloadSuccess();

    //蓝牙连接状态改变
    @Override
    public void onConnectChange(int type, int state) {
        if (deviceType == type && mHandler != null) {
            // The connection state value is used directly as the message code; only DISCONNECTED
            // has a case in the handler.
            mHandler.sendEmptyMessage(state);
        }
    }

    private static class FirmwareUpdateHandler extends Handler {
        private final WeakReference<FirmwareUpdateActivity> mOuter;

        FirmwareUpdateHandler(FirmwareUpdateActivity outer) {
            // Bound to the main looper, and holds the activity only weakly so queued messages do
            // not keep a finished activity alive.
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            FirmwareUpdateActivity outer = mOuter.get();
            if (outer == null) return;
            // handleMessage is also called directly from onUpdateProgress on the caller's thread,
            // so the view updates are posted to the UI thread here.
            outer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (msg.what) {
                        case DISCONNECTED:
                            outer.disconnect();
                            break;
                        case OTA_RUNNING:
                            outer.setUpdateProgress(msg.arg1);
                            break;
                        case OTA_TIMEOUT:
                            outer.OTATimeOut();
                            break;
                        case OTA_SUCCESS:
                            outer.OTASuccess();
                            break;
                        case OTA_FAIL:
                            outer.OTAFailed();
                            break;
                        case UPDATE_DOWNLOAD_SUCCESS:
                            outer.startOta((String) msg.obj);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

}
