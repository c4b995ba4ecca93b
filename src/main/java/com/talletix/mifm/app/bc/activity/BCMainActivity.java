/*
 * Drives the main screen for one device of this plugin: it copies state read from
 * PluginBluetoothManager into rows of switches and labels, and sends the user's toggles back to
 * it. Connection changes and device data are forwarded as message codes to BCHandler. BCHandler
 * runs on the main looper, also takes battery info maps under BATTERY_INFO, and passes each code
 * through myHandleMessage to the matching refresh method. updateView repaints every row on each
 * resume and on each connect or disconnect message. Firmware checks, a forced-update dialog,
 * launcher shortcuts and a shake listener for local-update builds hang off that refresh path, and
 * finishDo tears down the receiver, handler and timer.
 */
package com.talletix.mifm.app.bc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.app.bc.BCConstant;
import com.talletix.mifm.app.bc.BuildConfig;
import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.broadcast.BatteryReceiver;
import com.talletix.mifm.app.bc.dialog.LEDSelectorDialog;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.app.bc.widget.DeviceLinearLayout;
import com.talletix.mifm.app.bc.widget.FmWaveView;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BtPermissionXKt;
import com.talletix.mifm.lib.base.firmware.FirmwareUpdate;
import com.talletix.mifm.lib.base.oneClick;
import com.talletix.mifm.lib.base.permission.onPermissionResultListener;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.SwitchButton;
import com.talletix.mifm.lib.common_ui.util.AnimationUtils;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.VoiceUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most rows are shown or hidden from capability checks on PluginBluetoothManager, so the same
 * layout serves devices with and without phone ring, FM power, mic or sound-tip support.
 */
public class BCMainActivity extends PluginTitleBaseActivity {
    private DeviceLinearLayout deviceBase;

    private View BCTop;
    private FmWaveView mWaveView;
    private TextView chargingTip1;
    private View charging;
    private View voltage;
    private TextView voltageTitle;
    private TextView voltageTip;
    private View BT_Link_Not;
    private View BT_Link;
    private SwitchButton musicState;
    private View phoneVoice;
    private SwitchButton phoneVoiceState;
    private View power;
    private SwitchButton powerState;
    private View mic;
    private SwitchButton micState;
    private View soundTip;
    private SwitchButton soundState;
    private TextView shakeState;
    private View LEDIcon;
    private TextView LEDColor;
    private View versionUpdate;
    private View version;
    private TextView versionName;
    private TextView appDefName;

    /**
     * Built once in initView. Its dismiss listener posts DEVICE_LED so the LED row re-reads the
     * colour that the dialog may have changed.
     */
    private LEDSelectorDialog ledDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeAutoInit();
        setContentView(R.layout.activity_device_blue_c);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the guard that blocks a second launch of a sub-screen. The dial, channel,
        // voltage and shake entries clear it before they start an activity, so extra taps are
        // ignored until this screen resumes again.
        isClick = true;
        updateView();
        if (mWaveView != null) {
            mWaveView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWaveView != null) {
            mWaveView.pause();
        }
        // A finishing activity is torn down here already, so the handler and timer stop before
        // onStop or onDestroy. finishDo can therefore run up to three times.
        if(isFinishing()){
            finishDo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(isFinishing()){
            finishDo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // finishDo nulls each field it releases, so a repeated call after onPause or onStop finds
        // nothing left to release and does nothing more.
        finishDo();
    }

    /**
     * Releases what this screen set up. Once mHandler is null, onConnectChange and onDataGet drop
     * their events rather than posting to a dead screen.
     */
    private void finishDo(){
        unregisterReceiver();

        try {
            if (mWaveView != null) {
                mWaveView.destroy();
            }

            if (charging != null) {
                charging.clearAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mHandler != null) {
            // The null token removes every pending message and callback. Queued battery, firmware
            // or connection messages therefore never reach myHandleMessage after teardown.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if(otaVersionCheck!=null){
            otaVersionCheck.cancel();
            otaVersionCheck = null;
        }
    }


    @Override
    public void initView() {
        super.initView();
        // The handler must exist before registerReceiver below, because BatteryReceiver is given
        // this handler when it is constructed.
        mHandler = new BCHandler(this);
        setTitleMain(R.string.device_bc);
        setTitleSubtitle(R.string.bt_connected);

        deviceBase = findViewById(R.id.device_layout_base);
        BCTop = findViewById(R.id.bc_top);
        mWaveView = findViewById(R.id.bc_wave);
        BT_Link_Not = findViewById(R.id.bc_state_link_not);
        BT_Link = findViewById(R.id.bc_state_link);
        charging = findViewById(R.id.bc_charging);
        chargingTip1 = findViewById(R.id.bc_charging_tip1);
        voltage = findViewById(R.id.bc_voltage);
        voltageTitle = findViewById(R.id.bc_voltage_title);
        voltageTip = findViewById(R.id.bc_voltage_tip);
        musicState = findViewById(R.id.bc_open_app_state);
        phoneVoice = findViewById(R.id.bc_phone_voice);
        phoneVoiceState = findViewById(R.id.bc_phone_voice_state);
        power = findViewById(R.id.bc_change_power);
        powerState = findViewById(R.id.bc_change_power_state);
        mic = findViewById(R.id.bc_mic);
        micState = findViewById(R.id.bc_mic_state);
        soundTip = findViewById(R.id.bc_sound_tip);
        soundState = findViewById(R.id.bc_sound_tip_state);
        shakeState = findViewById(R.id.bc_shake_state);
        LEDIcon = findViewById(R.id.bc_LED_icon);
        LEDColor = findViewById(R.id.bc_LED_color);
        versionUpdate = findViewById(R.id.device_version_tip);
        version = findViewById(R.id.bc_device_version);
        versionName = findViewById(R.id.bc_device_version_name);

        phoneVoice.setOnClickListener(this);
        power.setOnClickListener(this);
        mic.setOnClickListener(this);
        soundTip.setOnClickListener(this);
        // Unlike the other rows, clicks on the version row go through oneClick, built with this
        // activity and 2000L, rather than straight to this listener.
        version.setOnClickListener(new oneClick(this, 2000L));
        findViewById(R.id.bc_link_BT).setOnClickListener(this);
        findViewById(R.id.bc_channel_change).setOnClickListener(this);
        findViewById(R.id.bc_voltage).setOnClickListener(this);
        findViewById(R.id.bc_open_player).setOnClickListener(this);
        findViewById(R.id.bc_auto_start).setOnClickListener(this);
        findViewById(R.id.bc_shake).setOnClickListener(this);
        findViewById(R.id.bc_LED).setOnClickListener(this);
        findViewById(R.id.help).setVisibility(View.GONE);
        findViewById(R.id.music_auto_start_tip).setOnClickListener(this);

        View appDef = findViewById(R.id.bc_app_def);
        // From API 30 the default-player row is hidden and appDefName stays null, which turns
        // setDefaultApp into a no-op. setupShortcuts leaves out the player shortcut on the same
        // API levels.
        if (Build.VERSION.SDK_INT >= 30) {
            appDef.setVisibility(View.GONE);
        } else {
            appDef.setVisibility(View.VISIBLE);
            appDef.setOnClickListener(this);
            appDefName = findViewById(R.id.bc_app_def_name);
        }

        mWaveView.setClickListener(new FmWaveView.DialViewClickListener() {
            @Override
            public void onDialViewClick() {
                // Tapping the dial opens channel setup only while the device is connected, and it
                // shares the isClick guard with the channel row.
                if (PluginBluetoothManager.instance.isConnected()) {
                    if (isClick) {
                        isClick = false;
                        startActivityInRight(BCFMSetActivity.class);
                    }
                } else {
                    showToast(R.string.bc_no_Link);
                }
            }
        });

        ledDialog = new LEDSelectorDialog(this);
        ledDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.sendEmptyMessage(BCConstant.DEVICE_LED);
            }
        });
        registerReceiver();

        setupShortcuts();

        // Only local-update builds show the connection counter. The btInfo null check keeps the
        // row from being wired twice if initView runs again.
        if(BuildConfig.localUpdate()){
            if(btInfo==null){
                findViewById(R.id.bt_state).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_state).setOnClickListener(this);
                btInfo = findViewById(R.id.bt_info);
            }
        }
    }

    /**
     * Publishes two launcher shortcuts on API 25 and above, LED colour and FM channel, plus a
     * player shortcut below API 30. setDynamicShortcuts replaces the whole dynamic list on each
     * call. Any exception is printed and ignored, so the screen still opens if shortcuts fail.
     */
    private void setupShortcuts() {
        try {
            if (Build.VERSION.SDK_INT >= 25) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                List<ShortcutInfo> list = new ArrayList<>();

                Intent intent1 = new Intent(ApplicationInstance.getInstance().getApplication(),

                        BCLEDSetActivity.class);//点击后需要打开的界面
                intent1.setAction(Intent.ACTION_VIEW);

                // NEW_TASK is set because the launcher starts these intents outside any task of
                // this app. The same holds for the other two shortcut intents.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ShortcutInfo syncShortcut = new ShortcutInfo.Builder(
                        ApplicationInstance.getInstance().getApplication(), "set color")

                        .setShortLabel(getString(R.string.LED_title))
                        .setLongLabel(getString(R.string.LED_title))
                        .setIcon(Icon.createWithResource(ApplicationInstance.getInstance().getApplication(), R.drawable.set_color)) //快捷方式展示的图标
                        .setIntent(intent1).build();
                list.add(syncShortcut);

                Intent intent2 = new Intent(ApplicationInstance.getInstance().getApplication(),

                        BCFMSetActivity.class);//点击后需要打开的界面
                intent2.setAction(Intent.ACTION_VIEW);

                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ShortcutInfo queryShortcut = new ShortcutInfo.Builder(
                        ApplicationInstance.getInstance().getApplication(), "set chanel")

                        .setShortLabel(getString(R.string.channel_set_title))
                        .setLongLabel(getString(R.string.channel_set_title))
                        .setIcon(Icon.createWithResource(ApplicationInstance.getInstance().getApplication(), R.drawable.set_chanel)) //快捷方式展示的图标
                        .setIntent(intent2).build();
                list.add(queryShortcut);

                if(Build.VERSION.SDK_INT<30){
                    Intent intent3 = new Intent(ApplicationInstance.getInstance().getApplication(),

                            PlayerChoseActivity.class);//点击后需要打开的界面
                    intent3.setAction(Intent.ACTION_VIEW);

                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ShortcutInfo clearShortcut = new ShortcutInfo.Builder(
                            ApplicationInstance.getInstance().getApplication(), "add player")

                            .setShortLabel(getString(R.string.music_set_title))
                            .setLongLabel(getString(R.string.music_set_title))
                            .setIcon(Icon.createWithResource(ApplicationInstance.getInstance().getApplication(), R.drawable.set_player)) //快捷方式展示的图标
                            .setIntent(intent3).build();
                    list.add(clearShortcut);
                }


                // getSystemService can return null. In that case the list is built but never
                // published.
                if (shortcutManager != null) {
                    shortcutManager.setDynamicShortcuts(list);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The batteryReceiver null check keeps a second call from registering a duplicate receiver.
     * unregisterReceiver clears the field, so the two calls can alternate freely.
     */
    private void registerReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver(mHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }


    /**
     * The connected branch re-reads every value from PluginBluetoothManager. The change flags
     * passed to setPhoneVoiceMode and setFMPower are false, so this refresh only updates the UI
     * and sends no commands.
     */
    private void updateView() {
        if (PluginBluetoothManager.instance.isConnected()) {
            setTitleSubtitle(R.string.bt_connected);
            if(BuildConfig.localUpdate()){
                setEndImg(R.drawable.icon_device_update);
            }
            BCTop.setBackgroundResource(R.color.BT_bc_link);
            mWaveView.connected();
            BT_Link.setVisibility(View.VISIBLE);
            BT_Link_Not.setVisibility(View.GONE);
            setVoltage();
            setDefaultApp();
            setMusicMode(LibInfoUtil.getCurrentLaunchMode());
            setPhoneVoiceMode(PluginBluetoothManager.instance.isOpenPhoneVoice(), false);
            setFMPower(PluginBluetoothManager.instance.getPowerMode(), false);
            setMicMode(PluginBluetoothManager.instance.isOpenMic());
            setSoundTipMode(PluginBluetoothManager.instance.getSoundState());
            setShake();
            setLEDColor();
            setVersionName();
            // One-shot retry: three seconds after a connected refresh, if the version row is still
            // hidden because no version string has arrived, it asks the device for its version
            // once. The task cancels the timer and clears the field itself, so a later updateView
            // can schedule another retry.
            if(otaVersionCheck==null){
                otaVersionCheck = new Timer();
                otaVersionCheck.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        otaVersionCheck.cancel();
                        if(version.getVisibility()==View.GONE){
                            PluginBluetoothManager.instance.getVersionCode();//获取不到，尝试读取一次
                        }
                        otaVersionCheck = null;
                    }
                },3000L);
            }

        } else {
            setTitleSubtitle(R.string.bt_disconnected);
            if(BuildConfig.localUpdate()){
                setEndVisibility(View.GONE);
            }
            BCTop.setBackgroundResource(R.color.BT_link_not);
            mWaveView.disconnected();
            BT_Link.setVisibility(View.GONE);
            BT_Link_Not.setVisibility(View.VISIBLE);

            // On disconnect, dialogs that act on the device are closed: the LED picker, and the
            // forced-update prompt if it is showing.
            ledDialog.dismiss();
            if (updateTipDialog != null && updateTipDialog.isShowing()) {
                updateTipDialog.dismiss();
            }
        }
    }


    private void setVoltage() {
        float vv = PluginBluetoothManager.instance.getVoltageValue();
        // A reading of exactly 0, or a device that isn't a new device, hides the whole voltage row
        // instead of showing a value.
        if (vv == 0 || !PluginBluetoothManager.instance.isNewDevice()) {
            voltage.setVisibility(View.GONE);
        } else {
            voltage.setVisibility(View.VISIBLE);
            if (DataManager.getInstance().voltageIsNormal(vv)) {
                voltageTitle.setText(R.string.valtage_normal);
                voltageTitle.setTextColor(ContextCompat.getColor(this, R.color.color_61a356));

                voltageTip.setText(getString(R.string.valtage_tip, StringUtil.parseString(vv)));
            } else {
                // Only abnormal readings are recorded through writeMsg, with the raw float turned
                // into text. Normal readings just get the green title and the value tip.
                DataManager.getInstance().writeMsg("lc_11", "" + vv);

                voltageTitle.setText(R.string.valtage_abnormal);
                voltageTitle.setTextColor(ContextCompat.getColor(this, R.color.color_f65a6b));

                String tip = getString(R.string.valtage_tip, StringUtil.parseString(vv));
                StringBuilder builder = new StringBuilder(tip).append(getString(R.string.valtage_abnormal_tip));
                voltageTip.setText(builder);
            }
        }
    }

    /**
     * If no default player is stored, getMusicApps runs and the stored value is read a second
     * time. If it is still empty, the label keeps its current text. If the package lookup throws,
     * for example for a package that is no longer installed, the label falls back to the
     * music_choose text.
     */
    private void setDefaultApp() {
        if (appDefName != null) {
            try {
                String def = BCInfoUtil.getDefaultMusicApp();
                if (StringUtil.isEmpty(def)) {
                    DataManager.getInstance().getMusicApps(activity());
                    def = BCInfoUtil.getDefaultMusicApp();
                }
                if (!StringUtil.isEmpty(def)) {
                    PackageInfo info = getPackageManager().getPackageInfo(def, PackageManager.GET_ACTIVITIES);
                    if (info != null && info.applicationInfo != null) {
                        appDefName.setText(info.applicationInfo.loadLabel(getPackageManager()).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                appDefName.setText(R.string.music_choose);
            }
        }
    }

    /**
     * Persists the auto-start setting and records it as "1" or "0". updateView calls this with the
     * stored value, so each connected refresh writes the same value back.
     */
    private void setMusicMode(boolean open) {
        musicState.setSwitch(open);
        LibInfoUtil.setCurrentLaunchMode(open);
        if (open) {
            DataManager.getInstance().writeMsg("lc_10", "1");
        } else {
            DataManager.getInstance().writeMsg("lc_10", "0");
        }
    }

    /**
     * The change flag separates a user toggle, which sends the ring open or close command, from a
     * refresh after device data, which only sets the switch and records the value.
     */
    private void setPhoneVoiceMode(boolean open, boolean change) {
        if (PluginBluetoothManager.instance.isPhoneVoice()) {
            phoneVoice.setVisibility(View.VISIBLE);
            phoneVoiceState.setSwitch(open);
            if (open) {
                DataManager.getInstance().writeMsg("lc_12", "1");
            } else {
                DataManager.getInstance().writeMsg("lc_12", "0");
            }
            if (change) {
                if (open) {
                    PluginBluetoothManager.instance.openPhoneRing();
                } else {
                    PluginBluetoothManager.instance.closePhoneRing();
                }
            }
        } else {
            phoneVoice.setVisibility(View.GONE);
        }
    }

    private void setFMPower(int mode, boolean change) {
        if (PluginBluetoothManager.instance.isFMPower()) {
            power.setVisibility(View.VISIBLE);
            // The switch is on only when mode equals powerValue[0]. Any other mode, including
            // powerValue[1], shows it off and is recorded as "1" rather than "0".
            powerState.setSwitch(mode == powerValue[0]);

            if (mode == powerValue[0]) {
                DataManager.getInstance().writeMsg("lc_14", "0");
            } else {
                DataManager.getInstance().writeMsg("lc_14", "1");
            }
            if (change) {
                PluginBluetoothManager.instance.setFMPower(mode);
            }
        } else {
            power.setVisibility(View.GONE);
        }
    }

    private void setMicMode(boolean open) {
        if (PluginBluetoothManager.instance.isMicDevice()) {
            mic.setVisibility(View.VISIBLE);
            micState.setSwitch(open);
            if (open) {
                DataManager.getInstance().writeMsg("lc_13", "1");
            } else {
                DataManager.getInstance().writeMsg("lc_13", "0");
            }

            // Unlike phone voice and FM power, the open state is written to the manager on every
            // call, including refreshes from updateView and DEVICE_MIC. The device command itself
            // is sent by micChange in onClick.
            PluginBluetoothManager.instance.setOpenMic(open);
        } else {
            mic.setVisibility(View.GONE);
        }
    }

    /**
     * The switch mirrors the value from getSoundState directly. After a toggle, onClick re-reads
     * it rather than inverting it locally.
     */
    private void setSoundTipMode(boolean none) {
        if (PluginBluetoothManager.instance.isSoundTip()) {
            soundTip.setVisibility(View.VISIBLE);
            soundState.setSwitch(none);
        } else {
            soundTip.setVisibility(View.GONE);
        }
    }

    private void setShake() {
        try {
            String[] shake = getResources().getStringArray(R.array.shake_type);
            // Value 1 shows the close label. Any other value indexes shake_type, so 0 shows
            // shake[0] and 2 shows shake[2]. An index past the array end throws, the exception is
            // caught, and the previous label stays.
            if (BCInfoUtil.getShake() == 1) {
                shakeState.setText(R.string.btn_close);
            } else {
                shakeState.setText(shake[BCInfoUtil.getShake()]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLEDColor() {
        // The dialog's own selection is synced first, so reopening it after a device update shows
        // the current colour.
        if (ledDialog != null) {
            ledDialog.setLED();
        }
        // Only codes 1, 2, 3, 5 and 8 are mapped. Any other code leaves the icon and label as they
        // were. Code 8 shows the close text and a fully transparent background.
        switch (PluginBluetoothManager.instance.getLedColor()) {
            case 1:
                LEDIcon.setBackgroundResource(R.drawable.led_red_circle);
                LEDColor.setText(R.string.LED_red);
                break;
            case 2:
                LEDIcon.setBackgroundResource(R.drawable.led_green_circle);
                LEDColor.setText(R.string.LED_green);
                break;
            case 3:
                LEDIcon.setBackgroundResource(R.drawable.led_blue_circle);
                LEDColor.setText(R.string.LED_blue);
                break;
            case 5:
                LEDIcon.setBackgroundResource(R.drawable.led_cyan_circle);
                LEDColor.setText(R.string.LED_cyan);
                break;
            case 8:
                LEDIcon.setBackgroundColor(0x00000000);
                LEDColor.setText(R.string.LED_close);
                break;
        }
    }

    private void setVersionName() {
        // An empty version string hides the row. The delayed retry in updateView checks that same
        // visibility to decide whether to ask for the version again.
        if (StringUtil.isEmpty(PluginBluetoothManager.instance.getNowVersion())) {
            version.setVisibility(View.GONE);
        } else {
            version.setVisibility(View.VISIBLE);
            versionName.setText(PluginBluetoothManager.instance.getNowVersion());
        }

        // When an update is flagged, the badge is shown and showUpdateForce runs. That method
        // opens a dialog only if the update is also forced.
        if (PluginBluetoothManager.instance.isFirmwareUpdate()) {
            versionUpdate.setVisibility(View.VISIBLE);
            showUpdateForce();
        } else {
            versionUpdate.setVisibility(View.GONE);
        }
    }


    private RoidmiDialog updateTipDialog;
    private boolean isClick = true;
    private boolean isChecking = false;

    /**
     * Opens a bottom dialog that the user cannot dismiss, and only while isForceUpdate is true. If
     * one is already showing it returns early, so repeated DEVICE_VERSION or UPDATE_FIRMWARE_YES
     * messages don't stack dialogs.
     */
    private void showUpdateForce() {
        if (PluginBluetoothManager.instance.isForceUpdate()) {
            LogUtil.e("TAG", "showUpdateForce");
            if (updateTipDialog != null && updateTipDialog.isShowing()) {
                return;
            }
            updateTipDialog = new RoidmiDialog(activity())
                    .setGravity(Gravity.BOTTOM)
                    .setCanDismiss(false)
                    .setTitleText(R.string.device_update_foce_title)
                    .setMessage(R.string.device_update_foce_tip)
                    .setButton(R.string.device_update_now)
                    .setButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Tells BCUpdateActivity which device type to update. The plain launch
                            // in firmwareUpdateTip passes no extra.
                            intent.putExtra("type", Constant.DEVICE_BC);
                            startActivityInRight(intent, BCUpdateActivity.class);
                        }
                    });
            if (!updateTipDialog.isShowing()) {
                updateTipDialog.show();
            }
        }
    }

    /**
     * isChecking marks a result that the user asked for by tapping the version row. Only such
     * results produce navigation or toasts. An unrequested YES just refreshes the version row,
     * which can in turn bring up the forced dialog.
     */
    private void firmwareUpdateTip(int msg) {
        switch (msg) {
            case Constant.UPDATE_FIRMWARE_YES: {
                if (isChecking) {
                    isChecking = false;
                    startActivityInRight(BCUpdateActivity.class);
                } else {
                    setVersionName();
                }
                break;
            }
            case Constant.UPDATE_FIRMWARE_NO: {
                if (isChecking) {
                    isChecking = false;
                    showToast(R.string.device_latest_version);
                }
                break;
            }
            case Constant.UPDATE_FIRMWARE_ERROR: {
                if (isChecking) {
                    isChecking = false;
                    // The error code read from FirmwareUpdate chooses the toast. The first two
                    // codes fill the Net_error_code text with "500" or "1001", the third shows a
                    // timeout, and any other code shows a generic failure.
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
    }

    /**
     * Local-update builds skip the network path and hand off to FirmwareUpdate.localUpdate at
     * once. Otherwise a request is sent only when the network is up, the device version is known
     * and no check is in progress. isChecking stays true until firmwareUpdateTip handles the
     * result.
     */
    private void checkFirmwareUpdate() {
        if (BuildConfig.localUpdate()) {
            FirmwareUpdate.localUpdate(PluginBluetoothManager.instance.getDeviceType(),this,BCUpdateActivity.class);
            return;
        }
        if (PhoneState.isNetworkUsed(this)) {
            if (StringUtil.isEmpty(PluginBluetoothManager.instance.getNowVersion())) {
                showToast(R.string.device_getting_version);
            } else {
                if (isChecking) {
                    showToast(R.string.device_getting_version);
                } else {
                    isChecking = true;
                    DataManager.getInstance().getFirmwareUpdate();
                }
            }
        } else {
            isChecking = false;
            showToast(R.string.Net_not_connected);
        }
    }

    /**
     * Expects a map with scale, level, status and, when charging, plugType. Each value is turned
     * into text and parsed, so a missing key becomes "null" and parseInt throws. Scale must be
     * nonzero, since it divides. Example: level 87 with scale 100 gives df = 87 by integer
     * division.
     */
    private void updateBatteryMessage(Map<String, Object> result) {
        max = Integer.parseInt(result.get("scale") + "");
        min = Integer.parseInt(result.get("level") + "");

        int state = Integer.parseInt(result.get("status") + "");
        int df = min * 100 / max;
        if (state == BatteryManager.BATTERY_STATUS_CHARGING) {
            updateChargingView(View.VISIBLE);
            if (df == 100) {
                chargingTip1.setText(R.string.charging_full_tip);
            } else {
                int time;
                // The plugType value is compared with the string "2". On a match, half the base
                // figure goes to getBatteryTime: 500 instead of 1000.
                if ("2".equals(result.get("plugType"))) {
                    time = getBatteryTime(1000 / 2);
                } else {
                    time = getBatteryTime(1000);
                }
                String tip = StringUtil.passTimeStr(getResources(),time);

                // batterySure becomes 1 once the PowerProfile reflection in getBatteryTime fails.
                // From then on, the charging banner is hidden right after being made visible, in
                // the charging and full branches alike.
                if(batterySure==1){
                    charging.setVisibility(View.GONE);
                }

                chargingTip1.setText(getString(R.string.charging_tip1, tip, df + "%"));
            }
        } else if (state == BatteryManager.BATTERY_STATUS_FULL) {
            updateChargingView(View.VISIBLE);
            if(batterySure==1){
                charging.setVisibility(View.GONE);
            }

            chargingTip1.setText(R.string.charging_full_tip);

        } else {
            updateChargingView(View.GONE);
        }
    }

    /**
     * Hold the last scale and level from updateBatteryMessage. getBatteryTime reads them to work
     * out the share of charge still missing.
     */
    private int max;
    private int min;
    /**
     * On API 28 and above, a non-negative platform estimate in milliseconds is returned as
     * seconds. Otherwise battery capacity and bluetooth.active power come from PowerProfile by
     * reflection, with 3000 and 30 when they are missing. Example: I=1000, level 50/100 gives C =
     * (1200-30)/3600 = 0.325, and 3000*0.5/0.325 returns 4615.
     */
    private int getBatteryTime(int I) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BatteryManager mBatteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            if(mBatteryManager!=null){
                long time = mBatteryManager.computeChargeTimeRemaining();
                if(time>=0){
                    return (int) (time/1000);
                }
            }
        }
        double total = 0;
        double power = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.os.PowerProfile");
            Constructor<?> con = c.getConstructor(Context.class);
            Object o = con.newInstance(activity());
            Method m1 = c.getDeclaredMethod("getBatteryCapacity");
            Method m2 = c.getDeclaredMethod("getAveragePower", String.class);
            Object c1 = m1.invoke(o);
            if (c1 != null) {
                total = (double) c1;
            }
            Object c2 = m2.invoke(o, "bluetooth.active");
            if (c2 != null) {
                power = (double) c2;
            }
        } catch (Exception e) {
            batterySure = 1;
        }
        if (power == 0) {
            power = 30;
        }
        if (total == 0) {
            total = 3000;
        }
        double C = (float) ((I * 1.2 - power) / 3600.0);
        return (int) (total * ((100.0 - min * 100.0 / max) * 0.01f) / C);
    }

    private int batterySure = 0;
    //0 显示充电中，1 不显示充电中
    private void updateChargingView(final int visible) {
        // Animates only when the visibility actually changes. On show, the view is made visible at
        // once so the slide-in can be seen. On hide, it stays visible until onAnimationEnd sets
        // GONE, so the slide-out plays out.
        if (charging.getVisibility() != visible) {
            final Animation noticeView;
            if (visible == View.VISIBLE) {
                noticeView = AnimationUtils.createTranslateInY(-1f, 500, 0);
            } else {
                noticeView = AnimationUtils.createTranslateOutY(-1f, 500, 0);
            }
            noticeView.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (visible == View.GONE) {
                        charging.setVisibility(visible);
                    }
                    if (charging != null) {
                        charging.clearAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            charging.startAnimation(noticeView);
            if (visible == View.VISIBLE) {
                charging.setVisibility(visible);
            }
        }
    }


    /**
     * Both dialogs are built on first use and reused. Checking isShowing before show prevents a
     * second show while one is open.
     */
    private RoidmiDialog micTipDialog;
    private RoidmiDialog autoPlayDialog;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.bc_channel_change) {
            if (isClick) {
                isClick = false;
                startActivityInRight(BCFMSetActivity.class);

            }
        } else if (id == R.id.bc_voltage) {
            if (isClick) {
                isClick = false;
                startActivityInRight(BCVoltageActivity.class);
            }
        } else if (id == R.id.bc_app_def) {
            startActivityInRight(PlayerChoseActivity.class);

        } else if (id == R.id.bc_open_player) {
            // Plays local voice cue 1 and then launches the stored default player. An empty
            // package name or a missing launch intent does nothing. For one specific package name,
            // the intent's action is replaced and NEW_TASK is set before launching.
            String packageName = BCInfoUtil.getDefaultMusicApp();
            if (!StringUtil.isEmpty(packageName)) {
                VoiceUtil.getInstance().playLocal(1);
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    if ("fm.qingting.qtradio".equals(packageName)) {
                        intent.setAction("fm.qingting.qtradio.CAR_PLAY");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivityInRight(intent);
                }
            }
        } else if (id == R.id.bc_auto_start) {
            // Toggles the stored launch mode. Only when it turns on, and only on API 26 and above,
            // an explanatory dialog is shown, with its image chosen by whether getLanguage is
            // "zh".
            setMusicMode(!LibInfoUtil.getCurrentLaunchMode());
            if (LibInfoUtil.getCurrentLaunchMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (autoPlayDialog == null) {
                    View v = LayoutInflater.from(activity()).inflate(R.layout.dialog_autoplay, null);
                    ImageView imageView = v.findViewById(R.id.img);
                    if ("zh".equalsIgnoreCase(getLanguage())) {
                        imageView.setImageResource(R.drawable.backround_notify_cn);
                    } else {
                        imageView.setImageResource(R.drawable.backround_notify);
                    }
                    autoPlayDialog = new RoidmiDialog(this)
                            .setMsgView(v)
                            .setButton(R.string.got_it);
                }
                if (!autoPlayDialog.isShowing()) {
                    autoPlayDialog.show();
                }
            }
        } else if (id == R.id.bc_phone_voice) {
            setPhoneVoiceMode(!PluginBluetoothManager.instance.isOpenPhoneVoice(), true);

        } else if (id == R.id.bc_change_power) {
            // Switches between the two powerValue entries. A current mode of 18 sends 0, and any
            // other mode, not just 0, sends 18. The true change flag makes setFMPower send the
            // command.
            int mod = PluginBluetoothManager.instance.getPowerMode();
            if (mod == powerValue[0]) {
                setFMPower(powerValue[1], true);
            } else {
                setFMPower(powerValue[0], true);
            }
        } else if (id == R.id.bc_mic) {
            // Turning the mic off takes effect at once. Turning it on first needs the right button
            // of a confirmation dialog, and only then does setMicMode(true) run, followed by
            // micChange.
            if (PluginBluetoothManager.instance.isOpenMic()) {
                setMicMode(false);
                PluginBluetoothManager.instance.micChange();
            } else {
                if (micTipDialog == null) {
                    micTipDialog = new RoidmiDialog(this)
                            .setTitleText(R.string.MIC_open_title)
                            .setMessage(R.string.MIC_open_tip)
                            .setRightListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setMicMode(true);
                                    PluginBluetoothManager.instance.micChange();
                                }
                            });
                }
                if (!micTipDialog.isShowing()) {
                    micTipDialog.show();
                }
            }
        } else if (id == R.id.bc_sound_tip) {
            PluginBluetoothManager.instance.soundStateChange();
            setSoundTipMode(PluginBluetoothManager.instance.getSoundState());
        } else if (id == R.id.bc_shake) {
            if (isClick) {
                isClick = false;
                startActivityInRight(BCShakeSetActivity.class);

            }
        } else if (id == R.id.bc_LED) {
            ledDialog.show();
        } else if (id == R.id.bc_device_version) {
            checkFirmwareUpdate();
        } else if (id == R.id.bc_link_BT) {
            startActivityInRight(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
        } else if (id == R.id.music_auto_start_tip) {
            new RoidmiDialog(activity())
                    .setGravity(Gravity.CENTER)
                    .setTitleText(R.string.music_mode)
                    .setMessage(R.string.music_start_play_tip)
                    .setMessageGravity(Gravity.TOP | Gravity.START)
                    .setButton(R.string.got_it).show();
        } else if (id == R.id.bt_state) {
            // Resets the connect and disconnect counters that updateConnectNum increments, and
            // shows the zeroed counts at once.
            conNum = 0;
            disNum = 0;
            btInfo.setText("连上"+conNum+"次,断开"+disNum+"次");
        }
    }

    /**
     * Runs on the main thread through BCHandler. Device-data codes re-read their value from
     * PluginBluetoothManager instead of using a payload. Only BATTERY_INFO carries data, a Map in
     * msg.obj.
     */
    private void myHandleMessage(Message msg) {
        switch (msg.what) {
            case BCConstant.DEVICE_VOLTAGE: {
                setVoltage();
                break;
            }
            case BCConstant.FM_POWER: {
                setFMPower(PluginBluetoothManager.instance.getPowerMode(), false);
                break;
            }
            case BCConstant.DEVICE_SOUND: {
                setSoundTipMode(PluginBluetoothManager.instance.getSoundState());
                break;
            }
            case BCConstant.DEVICE_LED: {
                setLEDColor();
                break;
            }
            case BCConstant.DEVICE_PHONE_RING: {
                setPhoneVoiceMode(PluginBluetoothManager.instance.isOpenPhoneVoice(), false);
                break;
            }
            case Constant.UPDATE_FIRMWARE_YES:
            case Constant.UPDATE_FIRMWARE_NO:
            case Constant.UPDATE_FIRMWARE_ERROR: {
                firmwareUpdateTip(msg.what);
                break;
            }
            case BCConstant.DEVICE_MIC: {
                setMicMode(PluginBluetoothManager.instance.isOpenMic());
                // A mic change also refreshes the shake label, since both are shown together after
                // this message.
                setShake();
                break;
            }
            case BCConstant.DEVICE_VERSION:
                setVersionName();
                break;
            case BatteryReceiver.BATTERY_INFO: {
                updateBatteryMessage((Map) msg.obj);
                break;
            }
            case Constant.DISCONNECTED: {
                // After a disconnect, BLE permission is requested, and connectStateChange is
                // called only if it is granted. A denial is ignored, and the view refresh below
                // happens either way.
                BtPermissionXKt.requestBLEPermission(this, new onPermissionResultListener() {
                    @Override
                    public void onGranted() {
                        PluginBluetoothManager.instance.connectStateChange();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            }
            // falls through: the view is refreshed as for 901
            case Constant.CONNECTED: {
                // Both connection states end here. The device layout and every row are refreshed.
                // Local-update builds also restart the shake listener and count this event.
                deviceBase.refresh();
                updateView();
                if(BuildConfig.localUpdate()){
                    startShake();
                    updateConnectNum();
                }
                break;
            }
        }
    }

    /*
     * 摇一摇处理
     * */
    private SensorManager sensorManager;
    /**
     * Holds the listener registered last, so startShake can unregister it before registering a new
     * one and avoid duplicate listeners across reconnects.
     */
    private SensorEventListener shakeListener;
    /**
     * Each connect or disconnect message re-registers a fresh accelerometer listener at
     * SENSOR_DELAY_GAME. If the device has no accelerometer, or the sensor service is missing,
     * nothing is registered.
     */
    private void startShake() {
        Log.e("摇一摇初始化","开始");
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        } else {
            if (shakeListener != null) {
                sensorManager.unregisterListener(shakeListener);
            }
        }
        if (sensorManager != null) {
            Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mSensor != null) {
                shakeListener = new ShakeSensorListener();
                sensorManager.registerListener(shakeListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Static, so it keeps no reference to the activity. Each accelerometer event is passed to
     * shakeJudgment with argument 0, but only while the device is connected.
     */
    private
    static class ShakeSensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (PluginBluetoothManager.instance.isConnected()) {
                DataManager.getInstance().shakeJudgment(event, 0);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    private int conNum = 0;
    private int disNum = 0;
    private TextView btInfo;

    /**
     * Counts by the connection state at the moment the message is handled, not by which message
     * arrived. Two messages handled while connected both raise conNum.
     */
    private void updateConnectNum(){
        if(PluginBluetoothManager.instance.isConnected()){
            conNum++;
        }else {
            disNum++;
        }
        btInfo.setText("连上"+conNum+"次,断开"+disNum+"次");
    }

    /**
     * Non-null only while the three-second version retry from updateView is pending. The task and
     * finishDo both cancel the timer and clear the field.
     */
    private Timer otaVersionCheck;
    @Override
    public void onConnectChange(int state) {
        if (mHandler != null)
            mHandler.sendEmptyMessage(state);
    }

    /**
     * The byte payload is not used. Only the listed action codes are posted, as empty messages
     * whose handling reads fresh values from the manager. Every other action is ignored.
     */
    @Override
    public void onDataGet(int action, byte[] data) {
        switch(action){
            case BCConstant.DEVICE_VERSION:
            case BCConstant.DEVICE_LED:
            case BCConstant.DEVICE_SOUND:
            case BCConstant.FM_POWER:
            case BCConstant.DEVICE_VOLTAGE:
            case BCConstant.DEVICE_PHONE_RING:
            case BCConstant.DEVICE_MIC:
            case Constant.UPDATE_FIRMWARE_YES:
            case Constant.UPDATE_FIRMWARE_NO:
            case Constant.UPDATE_FIRMWARE_ERROR:
                if(mHandler!=null){
                    mHandler.sendEmptyMessage(action);
                }
                break;
        }
    }

    private BCHandler mHandler;
    /**
     * Two power modes that the FM power row switches between. Index 0 is the one shown as on.
     */
    private final int[] powerValue = new int[]{18, 0};
    private BatteryReceiver batteryReceiver = null;

    /**
     * Bound to the main looper, so posts from any thread run on the UI thread. The weak reference
     * lets a finished activity be collected while messages are still queued, and once it is gone
     * those messages are dropped.
     */
    private static class BCHandler extends Handler {
        private final WeakReference<BCMainActivity> mOuter;

        BCHandler(BCMainActivity bactivity) {
            super(Looper.getMainLooper());
            this.mOuter = new WeakReference<>(bactivity);
        }

        @Override
        public void handleMessage(final Message msg) {
            BCMainActivity activity = mOuter.get();
            if (activity != null)
                activity.myHandleMessage(msg);
        }
    }
}
