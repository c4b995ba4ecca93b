/*
 * Settings screen for the connected purifier, covering buzzer, turbo, mirror flip, screen light,
 * sleep timer and firmware updates. It reads state from the shared DeviceInfo and sends changes
 * through PluginBluetoothManager. Clicks only send commands; switches and texts refresh when the
 * device answers through onDataGet, and again on each resume. A firmware check goes through
 * DataManager, and its result returns as an UPDATE_FIRMWARE_* data type that firmwareUpdateTip
 * turns into a toast, a version refresh or the update screen. A disconnect closes the screen, and
 * so does a lost link seen on resume.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.app.carpurifier_pro.DataManager;
import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.BluetoothProtocol;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.firmware.FirmwareUpdate;
import com.talletix.mifm.lib.base.oneClick;
import com.talletix.mifm.lib.common_ui.adapter.DialogListAdapter;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.SwitchButton;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;

public class CarPurifierProSetActivity extends PluginTitleBaseActivity
        implements View.OnClickListener {

    private TextView sleepTip;
    private SwitchButton voiceStatus;
    private TextView deviceVersion;
    private TextView screenStatus;
    private View updateTip;
    private SwitchButton turboModeStatus;
    private DialogListAdapter lightAdapter;
    private DialogListAdapter sleepAdapter;
    /**
     * Labels for the screen-light choice; index 0 stands for screen on and index 1 for off, both
     * in the dialog and in the status text.
     */
    String[] listLight;
    private RoidmiDialog lightDialog;
    private RoidmiDialog sleepDialog;
    /**
     * Sleep labels; position 5 is the dialog row for a sleep value of 0, and it is also the tip
     * text for any value updateSleepTip does not map.
     */
    String[] listSleep;
    private SwitchButton mirrorFlipStatus;
    /**
     * True only while a firmware check started from the update row is pending. It decides whether
     * an UPDATE_FIRMWARE_* result is reported to the user or only refreshes the version display.
     */
    private boolean isChecking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpurifier_pro_more);
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateSleepTip also closes the screen when the link is down, so resume needs no separate
        // connection check.
        updateSleepTip();
        updateScreenLight();
        updateMirrorFlip();
    }


    @Override
    public void initView() {
        super.initView();

        setTitleMain(R.string.settings);
        setTitleBackground(R.color.min_bg_good);
        //初始化获取灯光按键
        PluginBluetoothManager.instance.readSwitchState();

        voiceStatus = (SwitchButton) findViewById(R.id.voice_status);
        turboModeStatus = (SwitchButton) findViewById(R.id.turbo_mode_status);
        mirrorFlipStatus = (SwitchButton) findViewById(R.id.mirror_flip_status);
        screenStatus = (TextView) findViewById(R.id.screen_status);
        updateTip = findViewById(R.id.device_version_tip);
        sleepTip = (TextView) findViewById(R.id.sleep_tip);
        deviceVersion = (TextView) findViewById(R.id.device_update_version);
        View help = findViewById(R.id.help);
        findViewById(R.id.tip_ota).setVisibility(View.GONE);
        // The update, voice, turbo and mirror-flip rows go through oneClick wrappers, with 3000,
        // no argument, 500 and 800 respectively. Help, filter list, screen light and sleep
        // register this activity's onClick directly.
        findViewById(R.id.device_update).setOnClickListener(new oneClick(this, 3000L));
        help.setOnClickListener(this);
        findViewById(R.id.filter_list).setOnClickListener(this);
        findViewById(R.id.screen_light).setOnClickListener(this);
        findViewById(R.id.device_sleep).setOnClickListener(this);
        findViewById(R.id.setting_voice).setOnClickListener(new oneClick(this));
        findViewById(R.id.setting_turbo).setOnClickListener(new oneClick(this, 500L));
        findViewById(R.id.setting_mirror_flip).setOnClickListener(new oneClick(this, 800L));

        setVoiceStatus();
        setTurboModeStatus();

        showUpdateInfo();

        listLight = getResources().getStringArray(R.array.light_type);
        lightAdapter = new DialogListAdapter(activity(), listLight, 80);
        // The dialog's starting row comes from the device state at creation; afterwards it moves
        // only when the user picks a row.
        if (DeviceInfo.getInstance().isScreenState()) {
            lightAdapter.initSelectPosition(0);
        } else {
            lightAdapter.initSelectPosition(1);
        }
        lightDialog = new RoidmiDialog(activity())
                .setTitleText(R.string.screen_light)
                .setMaxShowItems(2)
                .setAdapter(lightAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lightAdapter.setSelectPosition(which);
                    }
                })
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm sends the picked row: position 0 turns the screen on and any
                        // other position turns it off. The status text changes only once the
                        // device reports back with stall data.
                        if (lightAdapter.getSelectPosition() == 0) {
                            PluginBluetoothManager.instance.setScreenLight(true);
                        } else {
                            PluginBluetoothManager.instance.setScreenLight(false);
                        }
                    }
                });

        listSleep = getResources().getStringArray(R.array.sleep_type);
        sleepAdapter = new DialogListAdapter(activity(), listSleep, 80);
        // The sleep dialog's starting row is not set here; onClick sets it from the current sleep
        // value each time the dialog opens.
        sleepDialog = new RoidmiDialog(activity())
                .setTitleText(R.string.sleep)
                .setMaxShowItems(6)
                .setAdapter(sleepAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sleepAdapter.setSelectPosition(which);
                    }
                })
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected row position itself is sent as the gear, so reordering
                        // sleep_type would change which gear each label sends.
                        PluginBluetoothManager.instance.setSleepGear(sleepAdapter.getSelectPosition());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.setting_voice) {
            // Sends the opposite of the last known buzzer state; the switch follows when the
            // device reports back.
            PluginBluetoothManager.instance.setBuzzer(!DeviceInfo.getInstance().isBuzzerState());

        } else if (i == R.id.setting_turbo) {
            PluginBluetoothManager.instance.setTurboState(!DeviceInfo.getInstance().isTurboState());

        } else if (i == R.id.filter_list) {
            startActivityInRight(CarPurifierProFilterListActivity.class);

        } else if (i == R.id.screen_light) {
            if (!lightDialog.isShowing()) {
                lightDialog.show();
            }

        } else if (i == R.id.device_update) {
            // The check needs network. With no device version read yet, it requests one and asks
            // the user to wait. A tap while a check is pending only repeats that toast.
            if (PhoneState.checkNet()) {
                if (StringUtil.isEmpty(PluginBluetoothManager.instance.getNowVersion())) {
                    showToast(R.string.device_getting_version);
                    PluginBluetoothManager.instance.readOtaVersion();
                } else {
                    if (isChecking) {
                        showToast(R.string.device_getting_version);
                    } else {
                        isChecking = true;
                        DataManager.getInstance().getFirmwareUpdate();
                    }
                }
            } else {
                // Going offline clears any pending check, so a later result is not reported as one
                // the user asked for.
                isChecking = false;
                showToast(R.string.Net_not_connected);
            }

        } else if (i == R.id.device_sleep) {
            if (!sleepDialog.isShowing()) {
                // -1 means the sleep value is not known yet; instead of opening the dialog, the
                // user is told to wait and the stall data is requested again.
                if (DeviceInfo.getInstance().getSleepTimeFilter() != -1L) {
                    // Maps the stored value to a dialog row: 60, 120, 240 and 360 go to rows 1 to
                    // 4, and 0 goes to row 5. Anything else, 30 included, goes to row 0.
                    switch ((int) DeviceInfo.getInstance().getSleepTimeFilter()
                    ) {
                        case 60:
                            sleepAdapter.initSelectPosition(1);
                            break;
                        case 120:
                            sleepAdapter.initSelectPosition(2);
                            break;
                        case 240:
                            sleepAdapter.initSelectPosition(3);
                            break;
                        case 360:
                            sleepAdapter.initSelectPosition(4);
                            break;
                        case 0:
                            sleepAdapter.initSelectPosition(5);
                            break;
                        default:
                            sleepAdapter.initSelectPosition(0);
                            break;
                    }
                    sleepDialog.show();
                } else {
                    showToast(R.string.wait);
                    PluginBluetoothManager.instance.readStall();
                }
            }

        } else if (i == R.id.setting_mirror_flip) {
            // Toggles only when the manager reports that the device answers mirror-flip commands;
            // otherwise the user gets a hint toast.
            if (PluginBluetoothManager.instance.isMirrorFlipIsRespond()) {
                PluginBluetoothManager.instance.setMirrorFlip(!DeviceInfo.getInstance().isMirrorFlipState());
            } else {
                showToast(R.string.click_tip);
            }
        } else if (i == R.id.help) {
            gotoPage(17, null, R.color.min_bg_good);

        } else if (i == R.id.tip_ota) {//OTA教程
            new AlertDialog.Builder(activity())
                    .setMessage("将蓝牙固件改名为xxx.ble\n将MCU固件改名为xxx.mcu\n将固件放至手机根目录\n名字可以随便取但是后缀必须是.ble或者.mcu")
                    .setPositiveButton(R.string.got_it, null).create().show();

        }
    }

    /**
     * 提示音
     */
    private void setVoiceStatus() {
        // Mirrors the cached buzzer state; called at start and for any data type onDataGet does
        // not list.
        voiceStatus.setSwitch(DeviceInfo.getInstance().isBuzzerState());
    }

    public void updateMirrorFlip() {
        mirrorFlipStatus.setSwitch(DeviceInfo.getInstance().isMirrorFlipState());
    }
    /**
     * 涡轮模式
     */
    public void setTurboModeStatus() {
        turboModeStatus.setSwitch(DeviceInfo.getInstance().isTurboState());
    }

    /**
     * 显示固件版本
     */
    private void showUpdateInfo() {
        // An empty display version clears the text and leaves the update tip as it was.
        if (StringUtil.isEmpty(PluginBluetoothManager.instance.getShowVersion())) {
            deviceVersion.setText("");
        } else {
            deviceVersion.setText(PluginBluetoothManager.instance.getShowVersion());
            if (PluginBluetoothManager.instance.isFirmwareUpdate()) {//需要升级
                updateTip.setVisibility(View.VISIBLE);
            } else {
                updateTip.setVisibility(View.GONE);
            }
        }
    }
    private void updateSleepTip() {
        if (PluginBluetoothManager.instance.isConnected()) {
            int index = 0;
            // Converts the sleep value into a number for the label. 30 stays 30 and is shown as
            // minutes. 60, 120, 240 and 360 become 1, 2, 4 and 6 and are shown as hours; for
            // example, 240 gives index 4, shown through unit_hour1. Anything else, including 0 and
            // -1, leaves index 0 and shows listSleep[5].
            switch ((int) DeviceInfo.getInstance().getSleepTimeFilter()) {
                case 30:
                    index = 30;
                    break;
                case 60:
                    index = 1;
                    break;
                case 120:
                    index = 2;
                    break;
                case 240:
                    index = 4;
                    break;
                case 360:
                    index = 6;
                    break;
            }
            if (index == 0) {
                sleepTip.setText(listSleep[5]);
            } else if (index == 30) {
                sleepTip.setText(getString(R.string.time_minute, index));
            } else {
                sleepTip.setText(getString(R.string.unit_hour1, index));
            }
        } else {
            // A dropped link found here closes the screen.
            finishOutRight();
        }
    }
    private void updateScreenLight() {
        if (DeviceInfo.getInstance().isScreenState()) {
            screenStatus.setText(listLight[0]);
        } else {
            screenStatus.setText(listLight[1]);
        }
    }
    /**
     * For a user check, a new version opens the update screen, and "latest version" or error
     * results show a toast; each of these branches clears isChecking first. For a background
     * result, only a new version has an effect: it refreshes the version text and the update tip.
     */
    private void firmwareUpdateTip(int code) {
        switch (code) {
            case Constant.UPDATE_FIRMWARE_YES:
                if (isChecking) {
                    isChecking = false;
                    startActivityInRight(CarPurifierProUpdateActivity.class);
                } else {
                    showUpdateInfo();
                }


                break;
            case Constant.UPDATE_FIRMWARE_NO:
                if (isChecking) {
                    isChecking = false;
                    showToast(R.string.device_latest_version);
                }

                break;
            case Constant.UPDATE_FIRMWARE_ERROR:
                if (isChecking) {
                    isChecking = false;
                    // The error detail comes from FirmwareUpdate's static error code. The first
                    // two codes show Net_error_code with the fixed texts given, the third shows a
                    // timeout, and any other shows a general failure.
                    switch (FirmwareUpdate.getErrorCode()) {
                        case Constant.FIRMWARE_ERROR_CODE1:
                            showToast(getString(R.string.Net_error_code, "500"));

                            break;
                        case Constant.FIRMWARE_ERROR_CODE2:
                            showToast(getString(R.string.Net_error_code, "1001"));

                            break;
                        case Constant.FIRMWARE_ERROR_CODE3:
                            showToast(R.string.Net_time_out);

                            break;
                        default:
                            showToast(R.string.device_get_version_fail);

                            break;
                    }
                }
                break;

        }
    }
    @Override
    public void onDataGet(int dataType, byte[] data) {
        // Reached on the UI thread through the base class. Stall data carries the screen and
        // mirror-flip state, and filter-id data is ignored here. The three firmware result codes
        // arrive through this same method, and every other type refreshes the buzzer, turbo and
        // sleep tip.
        switch (dataType) {
            case BluetoothProtocol.BLUE_TYPE_OTA_VERSION:
                showUpdateInfo();
                break;
            case BluetoothProtocol.BLUE_TYPE_STALL:
                //显示屏幕开关
                updateScreenLight();
                updateMirrorFlip();
                break;
            case BluetoothProtocol.BLUE_TYPE_FILTER_ID:
                break;
            case Constant.UPDATE_FIRMWARE_YES:
            case Constant.UPDATE_FIRMWARE_NO:
            case Constant.UPDATE_FIRMWARE_ERROR:

                firmwareUpdateTip(dataType);
                break;
            default:
                setVoiceStatus();
                setTurboModeStatus();

                updateSleepTip();
                break;

        }
    }
    @Override
    public void onConnectChange(int connectType) {
        // Any disconnect closes the settings screen.
        if (connectType == Constant.DISCONNECTED) {
            finishOutRight();
        }
    }
}
