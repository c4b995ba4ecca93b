/*
 * Shows the status screen for a Bluetooth FM device. It covers the connection state, a phone
 * charging estimate, the device voltage, and toggles for auto-open, phone voice, transmit power,
 * mic, shake, LED and firmware version. The broadcast receivers registered in onCreate and the
 * Bluetooth connect callbacks send integer codes to one Handler, which calls the matching update
 * method, and onResume repaints everything through updateBluetoothState. Toggles write the new
 * value to SettingsPrefs and, for phone voice, power and mic, also send it through the
 * BluetoothManager singleton, while the rows redraw their switch images from SettingsPrefs. The
 * clickEnabled and versionCheckEnabled flags block repeated taps until the next resume or a
 * version result.
 */
package com.talletix.mifm.device.blueC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.EventTracker;
import com.talletix.mifm.R;
import com.talletix.mifm.TitleBaseActivity;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.broadcastReceiver.BatteryReceiver;
import com.talletix.mifm.broadcastReceiver.FmEmptyReceiver;
import com.talletix.mifm.device.DeviceRegistry;
import com.talletix.mifm.device.blueC.widget.DeviceLinearLayout;
import com.talletix.mifm.device.blueC.widget.FmWaveView;
import com.talletix.mifm.device.update.DeviceUpdateActivity;
import com.talletix.mifm.device.update.FirmwareUpdater;
import com.talletix.mifm.dialog.BottomDialogActivity;
import com.talletix.mifm.h.AnimationUtil;
import com.talletix.mifm.h.DurationFormatter;
import com.talletix.mifm.h.NetworkUtil;
import com.talletix.mifm.h.SettingsPrefs;
import com.talletix.mifm.more.WebActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

public class DeviceBlueCActivity extends TitleBaseActivity {

    /**
     * Both receivers are created and registered together in registerReceivers and set back to null
     * in unregisterReceivers, so a null value means not registered.
     */
    private FmEmptyReceiver deviceReceiver = null;
    private BatteryReceiver batteryReceiver = null;

    //***************************************** 界面视图 *****************************************
    private DeviceLinearLayout linkLayout;
    private FmWaveView waveView = null;
    private View topBar;            // 顶部条
    private View linkNotLayout;     // 蓝牙未连接界面
    private View linkLayoutOk;      // 蓝牙连接上界面
    private View chargingLayout;    // 充电视图
    private TextView chargingTip1;  // 充电提示1
    private TextView chargingTip2;  // 充电提示2
    private View voltageLayout;     // 电压视图
    private TextView voltageTitle;  // 电压标题
    private TextView voltageTip;    // 电压提示
    private ImageView openAppState;         // 自动打开app状态
    private ImageView phoneVoiceState;      // 手机播放声音通过调频状态
    private View changePowerLayout;         // 转换功率
    private ImageView changePowerState;     // 转换功率状态
    private View micLayout;                 // mic
    private ImageView micState;             // mic状态
    private TextView shakeStatus;            // 震动状态
    private TextView shakeTip;              // 晃动提示
    private View ledIcon, versionTipLayout, versionLayout;
    private TextView ledColorText, versionName;
    //********************************************************************************************

    //***************************************** 被用到的变量 *****************************************
    private int usbChargeCurrent = 500;     // usb充电电流
    /**
     * acChargeCurrent and usbChargeCurrent are passed as the usageHours argument of
     * estimateRemainingHours, chosen by plug type in updateBatteryInfo. The larger AC value gives
     * a shorter estimate because it raises avgPowerMah, the divisor.
     */
    private int acChargeCurrent = 1000;     // ac充电电流
    // 充电时计算剩余时间用
    private int batteryScale, batteryLevel, powerEstimateFailed;
    // 功率档位，[0] 为开关关闭时的值
    private int[] powerStates = {18, 0};
    /**
     * Cleared when a tap opens another screen, so a second tap cannot open it twice. onResume sets
     * it back to true when this screen returns.
     */
    private boolean clickEnabled = true;
    /**
     * False while a firmware version check is in flight. The early exits of checkDeviceVersion and
     * handler cases 190 to 193 set it back to true.
     */
    private boolean versionCheckEnabled = true;
    //********************************************************************************************

    //***************************************** 处理蓝牙的handler *****************************************
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Bound to the looper of the thread that builds the activity, so each case may touch
        // views. The handler is handed to both receivers and to FirmwareUpdater.checkVersion, and
        // each code maps to a single refresh.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by both onBtConnected and onBtDisConnected. The slide layout is reset
                // before updateBluetoothState redraws either the connected or the disconnected
                // panel.
                case 4:
                    linkLayout.reset();
                    updateBluetoothState();
                    break;
                case 103:
                    updateDeviceVersion();
                    break;
                // Cases 190 to 193 each re-enable versionCheckEnabled, ending the lock set by a
                // tap on the version row. Only 190 opens the update screen, passing type 1 in the
                // intent.
                case 190:
                    versionCheckEnabled = true;
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    startActivityInRight(intent, DeviceUpdateActivity.class);
                    break;
                case 191:
                    versionCheckEnabled = true;
                    showToast(R.string.device_latest_version);
                    break;
                case 192:
                    versionCheckEnabled = true;
                    showToast(R.string.device_get_version_fail);
                    break;
                case 193:
                    versionCheckEnabled = true;
                    showToast(R.string.Net_time_out);
                    break;
                case 201:
                    updateLedState();
                    break;
                case 424:
                    // Passing false only redraws the switch from the stored value, without writing
                    // it back or sending a command to the device.
                    setPhoneVoiceState(SettingsPrefs.isPhoneVoice(), false);
                    break;
                case 425:
                    updateMicState(SettingsPrefs.isMicOn());
                    updateShakeState();
                    break;
                case 506:
                    // Passing false draws the switch only, so a power value reported from outside
                    // is not sent back to the device.
                    updatePowerState(SettingsPrefs.getPower(), false);
                    break;
                case 601:
                    updateVoltage();
                    break;
                case 1001:
                    // The object in obj is cast unchecked to a Map that updateBatteryInfo reads
                    // for scale, level, status and plugType. Any other object type fails here with
                    // ClassCastException.
                    Map<String, Object> mapBattery = (Map<String, Object>) msg.obj;
                    updateBatteryInfo(mapBattery);
                    break;
                default:
                    break;
            }
        }
    };
    //***************************************************************************************************************************

    //***************************************************************************************************************************
    // 估计充电剩余时间，通过反射读取系统 PowerProfile
    private int estimateRemainingHours(int usageHours) {

        // Starts at 0, so a failure anywhere in the try block returns 0 hours.
        double numHours = 0.0D;
        try {
            // PowerProfile is a hidden Android class, so it is reached by reflection. A missing
            // class or method, or a return value that is not a Double, lands in the catch below.
            Class mPowerProfile = Class.forName("com.android.internal.os.PowerProfile");
            Constructor mPowerProfile_constructor = mPowerProfile
                    .getConstructor(new Class[]{Context.class});
            // 实例化 PowerProfile对象
            Object mPowerProfile_ = mPowerProfile_constructor.newInstance(activity());
            Method method_getAveragePower = mPowerProfile.getDeclaredMethod(
                    "getBatteryCapacity", new Class[0]);
            Method method_getAveragePower2 = mPowerProfile.getDeclaredMethod("getAveragePower",
                    new Class[]{String.class});
            // 电池容量
            double totalCapacity = (Double) method_getAveragePower.invoke(mPowerProfile_);
            double speakerOn = (Double) method_getAveragePower2.invoke(mPowerProfile_,
                    "screen.on");
            // 蓝牙
            double btOn = (Double) method_getAveragePower2.invoke(mPowerProfile_,
                    "bluetooth.active");
            // usageHours receives a charge current (500 or 1000). For example, 500 gives
            // mobileBackground 600, and with btOn 0, avgPowerMah is 600 / 3600 ≈ 0.1667.
            double mobileBackground = usageHours * 1.2;
            // 单位耗电量
            float avgPowerMah = (float) ((mobileBackground - btOn) / 3600.0D);
            // An empty custom capacity uses the PowerProfile capacity. The remaining fraction
            // works in integer percent first: level 40 of scale 100 gives (100 - 40) * 0.01 = 0.6,
            // and 0.6 * 3000 / 0.1667 ≈ 10800 before the int cast.
            if (SettingsPrefs.getCustomCapacity().equals("")) {
                // 估算剩余时间
                numHours = (100 - batteryLevel * 100 / batteryScale) * 0.01f * totalCapacity / avgPowerMah;
            } else {
                // 使用用户输入的容量估算剩余时间
                if (SettingsPrefs.getCustomCapacity().length() == 4) {
                    // A four-character custom capacity is used as is, so "3000" gives 3000. Other
                    // lengths are divided by 1000 in integer arithmetic, so "3000000" also gives
                    // 3000. A non-numeric value throws NumberFormatException and goes to the
                    // catch.
                    numHours = Integer.parseInt(SettingsPrefs.getCustomCapacity()) / 1 * ((100 - batteryLevel * 100 / batteryScale) * 0.01f) / avgPowerMah;
                } else {
                    numHours = Integer.parseInt(SettingsPrefs.getCustomCapacity())
                            / 1000 * ((100 - batteryLevel * 100 / batteryScale) * 0.01f) / avgPowerMah;
                }
            }
        } catch (Exception e) {
            // Nothing in this class sets the flag back to 0, so after one failed estimate
            // updateBatteryInfo keeps hiding the charging panel for this activity instance.
            powerEstimateFailed = 1;
        }

        // The cast truncates toward zero, so 10800.9 becomes 10800.
        return (int) numHours;
    }
    //***************************************************************************************************************************

    //**************************************** 根据蓝牙更新界面 ****************************************************
    // 更新功率切换状态
    private void updatePowerState(int dbValue, boolean isClick) {

        // The power row is shown only when the device reports support for power change. Otherwise
        // the row is hidden and nothing is stored or sent, even on a tap.
        if (BluetoothManager.getInstance().supportsPowerChange()) {
            changePowerLayout.setVisibility(View.VISIBLE);
            // powerStates[0] (18) is the value drawn as switched off. Any other value, such as
            // powerStates[1] (0), draws the switch on.
            if (dbValue == powerStates[0]) {
                changePowerState.setImageResource(R.drawable.switch_off);
            } else {
                changePowerState.setImageResource(R.drawable.switch_on);
            }

            // Only user taps persist the value and send it to the device. Refreshes from the
            // handler and from updateBluetoothState pass false.
            if (isClick) {
                SettingsPrefs.setPower(dbValue);
                BluetoothManager.getInstance().setPower(dbValue);
            }
        } else {
            changePowerLayout.setVisibility(View.GONE);
        }
    }

    // 更新电池信息
    private void updateBatteryInfo(Map<String, Object> map) {
        // Each value is turned into a string and parsed, so both Integer and String entries work.
        // A missing key becomes "null" and throws NumberFormatException.
        batteryScale = Integer.parseInt("" + map.get("scale"));
        batteryLevel = Integer.parseInt("" + map.get("level"));
        int batPer = Integer.parseInt("" + map.get("status"));
        Float f = batteryLevel * 100 / (float) batteryScale;
        if (f != null) {
            // b is the integer percent, so level 57 of scale 100 gives 57 and full charge gives
            // exactly 100.
            int b = batteryLevel * 100 / batteryScale;
            if (batPer == BatteryManager.BATTERY_STATUS_CHARGING) {
                // The slide-in animation runs only when the panel goes from hidden to shown, so
                // repeated battery broadcasts while charging do not replay it.
                if (chargingLayout.getVisibility() == View.GONE) {
                    chargingLayout.startAnimation(AnimationUtil.createInAnimation(-1.f, 500L, 0L));
                    chargingLayout.setVisibility(View.VISIBLE);
                }
                // 充满电不计算充电时间
                if (b == 100) {
                    chargingTip1.setText(R.string.charging_full_tip);
                    chargingTip2.setVisibility(View.GONE);
                } else {
                    String s;
                    // plugType is compared as a string against the USB plug constant. Any other
                    // value, including AC or wireless, uses the AC current in the estimate.
                    if (map.get("plugType").equals(BatteryManager.BATTERY_PLUGGED_USB + "")) {
                        s = DurationFormatter.formatDuration(estimateRemainingHours(usbChargeCurrent));
                    } else {
                        s = DurationFormatter.formatDuration(estimateRemainingHours(acChargeCurrent));
                    }
                    // estimateRemainingHours runs first and may set powerEstimateFailed, so this
                    // check must follow it. The texts are still filled in even when the panel is
                    // hidden.
                    if (powerEstimateFailed == 1) {
                        chargingLayout.setVisibility(View.GONE);
                    }
                    chargingTip1.setText(getString(R.string.charging_tip1, s));
                    chargingTip2.setText(getString(R.string.charging_tip2, b + "%"));
                    chargingTip2.setVisibility(View.VISIBLE);
                }
            } else if (batPer == BatteryManager.BATTERY_STATUS_FULL) {
                if (chargingLayout.getVisibility() == View.GONE) {
                    chargingLayout.startAnimation(AnimationUtil.createInAnimation(-1.f, 500L, 0L));
                    chargingLayout.setVisibility(View.VISIBLE);
                }
                // When the phone reports full, the panel is hidden if an earlier estimate failed.
                // Otherwise it shows the full message without a time.
                if (powerEstimateFailed == 1) {
                    chargingLayout.setVisibility(View.GONE);
                }
                chargingTip1.setText(R.string.charging_full_tip);
                chargingTip2.setVisibility(View.GONE);
            } else if (chargingLayout.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtil.createOutAnimation(-1.f, 500L, 0L);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chargingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                chargingLayout.startAnimation(animation);
            }
        }
    }
    //***************************************************************************************************************************

    //*************************************** 根据设置，更新界面 **********************************************************************
    // 设置打开app状态
    private void setOpenAppState(boolean b) {
        // Only stored locally: unlike phone voice, power and mic, no Bluetooth command is sent for
        // this setting.
        if (b) {
            openAppState.setImageResource(R.drawable.switch_on);
        } else {
            openAppState.setImageResource(R.drawable.switch_off);
        }
        SettingsPrefs.setOpenApp(b);
    }

    // 设置打开手机通过调频播放状态
    private void setPhoneVoiceState(boolean b, boolean refreshUi) {
        if (b) {
            phoneVoiceState.setImageResource(R.drawable.switch_on);
        } else {
            phoneVoiceState.setImageResource(R.drawable.switch_off);
        }
        // This flag decides whether the value is saved and sent to the device. It is true on a
        // user tap and false when only redrawing from SettingsPrefs.
        if (refreshUi) {
            SettingsPrefs.setPhoneVoice(b);
            if (b) {
                BluetoothManager.getInstance().openPhoneVoice();
            } else {
                BluetoothManager.getInstance().closePhoneVoice();
            }
        }
    }
    //***************************************************************************************************************************

    //**************************************** 初始化界面后就要作注册与取消注册 *****************************************************************
    private void registerReceivers() {
        // The null checks make a second call do nothing, so each receiver is registered once until
        // unregisterReceivers clears it.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver(handler);
            IntentFilter batteryfilter = new IntentFilter();
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state right after registration rather than waiting for a change.
            batteryfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, batteryfilter);
        }

        if (deviceReceiver == null) {
            // Listens for the device actions below and reports to the same handler as the battery
            // receiver.
            deviceReceiver = new FmEmptyReceiver(handler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("roidmi.action.device.version");
            filter.addAction("roidmi.action.device.led");
            filter.addAction("roidmi.action.device.phone.ring");
            filter.addAction("roidmi.action.device.mic");
            filter.addAction("roidmi.action.device.voltage");
            filter.addAction("roidmi.action.fm.power");
            registerReceiver(deviceReceiver, filter);
        }
    }

    private void updateMicState(boolean b) {
        if (BluetoothManager.getInstance().supportsMic()) {
            // The voice button in the title bar is shown only for a mic-capable device when the
            // system language is Chinese. The mic row itself shows in any locale.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                setRightVisibility(View.VISIBLE);
            } else {
                setRightVisibility(View.GONE);
            }
            micLayout.setVisibility(View.VISIBLE);
            if (b) {
                micState.setImageResource(R.drawable.switch_on);
            } else {
                micState.setImageResource(R.drawable.switch_off);
            }
            // The stored mic flag is written only on supported devices. Callers that pass the
            // current stored value rewrite it unchanged.
            SettingsPrefs.setMicOn(b);
        } else {
            setRightVisibility(View.GONE); // 隐藏语音按钮
            micLayout.setVisibility(View.GONE);
        }
    }

    private void unregisterReceivers() {
        // Both calls expect registerReceivers to have run, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(batteryReceiver);

        unregisterReceiver(deviceReceiver);

        // Clearing the fields lets registerReceivers register fresh receivers if it is called
        // again.
        batteryReceiver = null;
        deviceReceiver = null;
    }
    //***************************************************************************************************************************

    //*************************************** 初始化界面与点击事件 **********************************************************************
    private void initViews() {

        //************** 标题 ***************
        setTitleMain(R.string.device_bc);
        setTitleSubtitle(R.string.bt_link_ok);
        setRightImg(R.drawable.button_speech_selector);
        // Hidden at start; updateMicState later decides whether the voice button appears.
        setRightVisibility(View.GONE);

        //************** 滑动 ***************
        linkLayout = (DeviceLinearLayout) findViewById(R.id.device_layout_base);

        // ************** 条 ***************
        topBar = findViewById(R.id.bc_top);

        //************** 波形 **************
        waveView = (FmWaveView) findViewById(R.id.bc_wave);

        //************** 连接状态 **************
        linkNotLayout = findViewById(R.id.bc_statue_link_not);
        linkLayoutOk = findViewById(R.id.bc_statue_link);

        //************** 充电 **************
        chargingLayout = findViewById(R.id.bc_charging);
        chargingTip1 = (TextView) findViewById(R.id.bc_charging_tip1);
        chargingTip2 = (TextView) findViewById(R.id.bc_charging_tip2);

        // ************** 电压电量 ***************
        voltageLayout = findViewById(R.id.bc_valtage);
        voltageTitle = (TextView) findViewById(R.id.bc_valtage_title);
        voltageTip = (TextView) findViewById(R.id.bc_valtage_tip);

        // ************** 自动打开APP ***************
        openAppState = (ImageView) findViewById(R.id.bc_open_app_state);

        // ************** 手机通话通过调频播放 ***************
        phoneVoiceState = (ImageView) findViewById(R.id.bc_phone_voice_state);

        // *************切换功率*****************
        changePowerLayout = findViewById(R.id.bc_change_power);
        changePowerState = (ImageView) findViewById(R.id.bc_change_power_state);

        // ************** mic ***************
        micLayout = findViewById(R.id.bc_mic);
        micState = (ImageView) findViewById(R.id.bc_mic_state);

        // ************** 晃动 ***************
        shakeTip = (TextView) findViewById(R.id.bc_shake_tip);
        shakeStatus = (TextView) findViewById(R.id.bc_shake_statue);

        // ************** LED ***************
        ledIcon = findViewById(R.id.bc_LED_icon);
        ledColorText = (TextView) findViewById(R.id.bc_LED_color);

        // ************* 版本 ****************
        versionTipLayout = findViewById(R.id.device_version_tip);
        versionLayout = findViewById(R.id.bc_device_version);
        versionName = (TextView) findViewById(R.id.bc_device_version_name);

        //******** 点击事件 ***************
        openAppState.setOnClickListener(this);
        // The activity itself is the listener for these views, and onClick dispatches by view id.
        phoneVoiceState.setOnClickListener(this);
        changePowerState.setOnClickListener(this);
        micState.setOnClickListener(this);
        findViewById(R.id.bc_shop).setOnClickListener(this);            //商城
        findViewById(R.id.bc_link_BT).setOnClickListener(this);         //连接蓝牙
        findViewById(R.id.bc_channel_change).setOnClickListener(this);  //频道调整
        findViewById(R.id.bc_valtage).setOnClickListener(this);         //电压电量
        findViewById(R.id.bc_shake).setOnClickListener(this);           //晃动
        findViewById(R.id.bc_LED).setOnClickListener(this);             //LED
        findViewById(R.id.bc_device_version).setOnClickListener(this);     //检查版本

        //******** 波形 ***************
        waveView.setClickListener(new FmWaveView.OnWaveClickListener() {
            @Override
            public void onClick() {
                // Connect state 0 is treated as connected throughout this class. Tapping the wave
                // then opens channel settings once, until onResume re-arms clickEnabled.
                if (BluetoothManager.getInstance().getConnectState() == 0) {
                    if (clickEnabled) {
                        clickEnabled = false;
                        startActivityInRight(null, ChannelSetActivity.class);
                    }
                } else {
                    showToast(R.string.bc_no_Link);
                }
            }
        });
    }
    //***************************************************************************************************************************

    //*********************************************** 更新设备状态显示 **********************************************************************
    // 更新电压电量
    private void updateVoltage() {
        float valtage = SettingsPrefs.getVoltage();
        // A stored voltage of 0 is treated as no reading. The row is also hidden when the device
        // cannot change power.
        if (valtage != 0 && BluetoothManager.getInstance().supportsPowerChange()) {
            voltageLayout.setVisibility(View.VISIBLE);
            // The normal case shows a green title. The abnormal case shows a red title and appends
            // an extra warning to the same voltage tip.
            if (DeviceRegistry.isVoltageNormal(valtage)) {
                voltageTitle.setText(R.string.valtage_normal);
                voltageTitle.setTextColor(getResources().getColor(R.color.color_61a356));
                voltageTip.setText(getString(R.string.valtage_tip, valtage));
            } else {
                voltageTitle.setText(R.string.valtage_abnormal);
                voltageTitle.setTextColor(getResources().getColor(R.color.color_f65a6b));
                voltageTip.setText(getString(R.string.valtage_tip, valtage) + getString(R.string.valtage_abnormal_tip));
            }
        } else {
            voltageLayout.setVisibility(View.GONE);
        }
    }

    private void updateShakeState() {
        String[] shake = getResources().getStringArray(R.array.shake_type);
        int position = SettingsPrefs.getShakeType();
        // Position 2 shows the generic close label instead of the array entry. Other positions
        // index R.array.shake_type directly, so a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        if (position == 2) {
            shakeStatus.setText(R.string.btn_close);
        } else {
            shakeStatus.setText(shake[position]);
        }

        // The mic tip is used only under the same condition that shows the voice button: Chinese
        // locale and a mic-capable device.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh") && BluetoothManager.getInstance().supportsMic()) {
            shakeTip.setText(R.string.shake_type_tip);
        } else {
            shakeTip.setText(R.string.shake_type_tip_no_mic);
        }
    }

    private void updateLedState() {
        // The codes 1, 2, 3, 5 and 8 match those LEDSelectorActivity stores. Code 8 means off and
        // clears the icon background to transparent, and any other value leaves the icon and text
        // as they were.
        switch (SettingsPrefs.getLedColor()) {
            case 1:
                ledIcon.setBackgroundResource(R.drawable.led_red_circle);
                ledColorText.setText(R.string.LED_red);
                break;
            case 2:
                ledIcon.setBackgroundResource(R.drawable.led_green_circle);
                ledColorText.setText(R.string.LED_green);
                break;
            case 3:
                ledIcon.setBackgroundResource(R.drawable.led_blue_circle);
                ledColorText.setText(R.string.LED_blue);
                break;
            case 5:
                ledIcon.setBackgroundResource(R.drawable.led_qing_circle);
                ledColorText.setText(R.string.LED_qing);
                break;
            case 8:
                ledIcon.setBackgroundColor(0);
                ledColorText.setText(R.string.LED_close);
                break;
        }
    }

    private void updateDeviceVersion() {
        // A device that reports no version hides the version row. The new-version badge is decided
        // separately from FirmwareUpdater's update info.
        if (DurationFormatter.isEmpty(BluetoothManager.getInstance().getDeviceVersion())) {
            versionLayout.setVisibility(View.GONE);
        } else {
            versionLayout.setVisibility(View.VISIBLE);
            versionName.setText(BluetoothManager.getInstance().getDeviceVersion());
        }

        if (FirmwareUpdater.updateInfo.hasNewVersion()) {
            versionTipLayout.setVisibility(View.VISIBLE);
        } else {
            versionTipLayout.setVisibility(View.GONE);
        }
    }

    private void updateBluetoothState() {
        // The connected branch redraws every row from SettingsPrefs without sending anything to
        // the device, since each call here either only draws or passes its no-send flag.
        if (BluetoothManager.getInstance().getConnectState() == 0) {
            setTitleSubtitle(R.string.bt_link_ok);
            topBar.setBackgroundResource(R.color.BT_bc_link);
            waveView.resume();
            linkLayoutOk.setVisibility(View.VISIBLE);
            linkNotLayout.setVisibility(View.GONE);
            updateVoltage();
            setOpenAppState(SettingsPrefs.isOpenApp());
            setPhoneVoiceState(SettingsPrefs.isPhoneVoice(), false);
            updatePowerState(SettingsPrefs.getPower(), false);
            updateMicState(SettingsPrefs.isMicOn());
            updateShakeState();
            updateLedState();
            updateDeviceVersion();
        } else {
            // When disconnected, the voice button is hidden and the wave is paused. The rows keep
            // their last drawn state behind the hidden panel.
            setRightVisibility(View.GONE);  // 隐藏语音按钮
            setTitleSubtitle(R.string.bt_link_fail);
            topBar.setBackgroundResource(R.color.BT_link_not);
            waveView.pause();
            linkLayoutOk.setVisibility(View.GONE);
            linkNotLayout.setVisibility(View.VISIBLE);
        }
    }
    //***************************************************************************************************************************

    //************************************* 检测版本 *******************************************************************************
    private void checkDeviceVersion() {
        // Each early exit re-enables versionCheckEnabled itself, since it never reaches
        // FirmwareUpdater.checkVersion. Only the path that calls checkVersion leaves the flag
        // false for the handler cases to clear.
        if (NetworkUtil.isConnected()) {
            // A device id of -1 and an id not found in DeviceRegistry both get the same
            // unknown-version toast.
            if (BluetoothManager.getInstance().getDeviceId() != -1) {
                // 获取对应设备ID
                if (DeviceRegistry.getDevice(BluetoothManager.getInstance().getDeviceId()) != null) {
                    FirmwareUpdater.checkVersion(handler);
                } else {
                    versionCheckEnabled = true;
                    showToast(R.string.device_get_version_unknow);
                }
            } else {
                versionCheckEnabled = true;
                showToast(R.string.device_get_version_unknow);
            }
        } else {
            versionCheckEnabled = true;
            showToast(R.string.Net_not_connected);
        }
    }
    //***************************************************************************************************************************

    //************************************* 界面基础操作 *******************************************************************************
    @Override
    protected void LeftClick() {
        exit();
    }

    @Override
    protected void RightClick() {
        // Dims this window to 0.2 alpha before opening the voice screen over it. clickEnabled
        // stops a double tap from opening two.
        if (clickEnabled) {
            clickEnabled = false;
            AppConfig.getInstance().setBackgroundAlpha(activity(), 0.2f);
            startActivityAlphain(null, VoiceActivity.class);
        }
    }

    /**
     * The back key and the left title button both leave through finishOutRight.
     */
    public void exit() {
        finishOutRight();
    }

    @Override
    public void onBackPressed() {
        exit();
    }
    //***************************************************************************************************************************

    //*************************************** 蓝牙状态监听 **********************************************************************
    @Override
    public void onBtConnected() {
        // 蓝牙连接上
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onBtDisConnected() {
        // 蓝牙断开
        handler.sendEmptyMessage(4);
    }
    //***************************************************************************************************************************

    //*************************************** 点击处理 ***************************************************************************
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bc_shop:
                if (clickEnabled) {
                    clickEnabled = false;
                    Intent intent = new Intent();
                    intent.putExtra("Web_Type", 3);
                    startActivityInRight(intent, WebActivity.class);
                }
                break;
            case R.id.bc_link_BT:
                // Opens the system Bluetooth settings. This case has no clickEnabled guard, unlike
                // the others that start screens.
                startActivityInRight(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.bc_channel_change:
                if (clickEnabled) {
                    clickEnabled = false;
                    startActivityInRight(null, ChannelSetActivity.class);
                }
                break;
            case R.id.bc_valtage:
                if (clickEnabled) {
                    clickEnabled = false;
                    startActivityInRight(null, VoltageActivity.class);
                }
                break;
            case R.id.bc_open_app_state:
                setOpenAppState(!SettingsPrefs.isOpenApp());
                break;
            case R.id.bc_phone_voice_state:
                setPhoneVoiceState(!SettingsPrefs.isPhoneVoice(), true);
                break;
            case R.id.bc_change_power_state:
                // Toggles between the two entries of powerStates: from 18 to 0, and from any other
                // stored value to 18.
                if (SettingsPrefs.getPower() == powerStates[0]) {
                    updatePowerState(powerStates[1], true);
                } else {
                    updatePowerState(powerStates[0], true);
                }
                break;
            case R.id.bc_mic_state:
                // Turning the mic off is immediate and sends closeMic. Turning it on only opens a
                // bottom dialog in mode 14 and leaves the switch unchanged here.
                if (SettingsPrefs.isMicOn()) {
                    updateMicState(!SettingsPrefs.isMicOn());
                    BluetoothManager.getInstance().closeMic();
                } else {
                    if (clickEnabled) {
                        clickEnabled = false;
                        Intent MicIntent = new Intent();
                        MicIntent.putExtra("DIALOG_BOTTOM_MODE", 14);
                        startActivity(MicIntent, BottomDialogActivity.class);
                    }
                }
                break;
            case R.id.bc_shake:
                if (clickEnabled) {
                    clickEnabled = false;
                    startActivityInRight(null, ShakeSettingActivity.class);
                }
                break;
            case R.id.bc_LED:
                if (clickEnabled) {
                    clickEnabled = false;
                    startActivity(null, LEDSelectorActivity.class);
                }
                break;
            case R.id.bc_device_version:
                // A tap while a check is pending only shows the in-progress toast.
                if (versionCheckEnabled) {
                    versionCheckEnabled = false;
                    checkDeviceVersion();
                } else {
                    showToast(R.string.device_geting_version);
                }
                break;
        }
    }
    //***************************************************************************************************************************

    //***************************************** 打开与关闭界面 *******************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_blue_c);
        setActivityName("DeviceBlueCActivity");
        // Views are looked up here before any update method runs; the first full redraw happens in
        // onResume.
        baseInit();

        // 初始化界面与注册事件
        initViews();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        // waveView.pause is wrapped in a try so that any exception from it does not escape
        // onDestroy.
        super.onDestroy();
        unregisterReceivers();
        try {
            waveView.pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms taps after returning from any screen opened here, then records an event and
        // redraws from the current connection state.
        clickEnabled = true;
        EventTracker.getInstance().onEvent(1314220);
        updateBluetoothState();
    }
    //***************************************************************************************************************************
}
