/*
 * Drives a Bluetooth car air purifier from one screen, showing connection state, power, gear, PM
 * reading, filter life and fault flags on a fan widget, four mode buttons, a scrollable info panel
 * and a tip banner. Bluetooth callbacks (onDataGet, onConnectChange, scan start/stop) route each
 * packet type or connection change to a matching update method, which reads the singleton
 * DeviceInfo and redraws only its own part. Taps on the power and gear buttons send commands
 * through PluginBluetoothManager and show a pending subtitle until the device reports its new
 * state back. Scrolling the panel away from the top starts staggered entry animations run by one
 * shared Timer, and finishDo releases dialogs, animators, timer tasks and the shared DataManager
 * state when the screen goes away.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talletix.mifm.app.carpurifier_pro.DataManager;
import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.BluetoothProtocol;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.carpurifier_pro.dialog.GuideDialog;
import com.talletix.mifm.app.carpurifier_pro.dialog.RotateSpeedDialog;
import com.talletix.mifm.app.carpurifier_pro.util.CpProInfoUtil;
import com.talletix.mifm.app.carpurifier_pro.widget.FanView;
import com.talletix.mifm.lib.base.DeviceManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BluetoothUtil;
import com.talletix.mifm.lib.base.bluetooth.util.ScanDialog;
import com.talletix.mifm.lib.base.oneClick;
import com.talletix.mifm.lib.common_ui.ui.dialog.AdsDialog;
import com.talletix.mifm.lib.common_ui.ui.dialog.MJMenuDialog;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.CircleSpreadView;
import com.talletix.mifm.lib.common_ui.ui.widget.ShareScrollView;
import com.talletix.mifm.lib.common_ui.util.AnimationUtils;
import com.talletix.mifm.lib.common_ui.util.TypefaceManager;
import com.talletix.mifm.lib.common_ui.util.permission.PermissionManager;
import com.talletix.mifm.lib.common_ui.util.permission.onPermissionResultListener;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.VibratorUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.runtime.setting.SettingRequest;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener for the buttons, the arrow and the tip banner, and as long-click
 * listener for the favorite button only.
 */
public class CarPurifierProActivity extends PluginTitleBaseActivity implements View.OnLongClickListener {
    /**
     * Parallel title/value rows. Index 0 and 1 are filled with weather by DataManager, 2 with
     * remaining filter days, 3 with the air-quality word from updateBackground, 4 with voltage, 5
     * with address or city.
     */
    private final View[] infoTitle = new View[6];
    private final TextView[] infoValue = new TextView[6];
    /**
     * Two bottom groups: index 0 is run time (updateRunTime), index 1 is air volume
     * (updateAirVolume); each group has an icon, a title and a tip.
     */
    private final View[] bottomIcon = new View[2];
    private final TextView[] bottomTitle = new TextView[2];
    private final TextView[] bottomTip = new TextView[2];
    /**
     * Used both as the duration of fixed colour transitions and as the upper clamp for the
     * PM-driven transition in updateBackground.
     */
    private final int bgDuration = 1500;
    private CircleSpreadView cpProPower;
    private CircleSpreadView cpProAuto;
    private CircleSpreadView cpProSilent;
    private CircleSpreadView cpProFavorite;
    private View cpProBackground;
    private FanView fanView;
    private ShareScrollView layoutInfo;
    private View layoutInfoDetail;
    private View layoutInfoBottom;
    private ImageView bottomImg;
    private View tipView;
    private TextView tipTitle;
    private TextView tipComment;
    private ImageView tipArrow;
    private MJMenuDialog mjMenuDialog;
    private AdsDialog adsDialog;

    private GuideDialog guideDialog;

    /**
     * Last gear the buttons were styled for. -1 means none, which forces updateWindMode to restyle
     * on the next report; clicks also compare against it to skip resending the active gear.
     */
    private int currStall = -1;

    private AnimatorSet animators;
    private RotateSpeedDialog windSpeedDialog;

    /**
     * Guards the one-shot height copy in the layout listener.
     */
    private boolean isFirstLayout = true;
    /**
     * Mirrors the device power flag, read in updatePowerSwitch and forced false by disConnectView;
     * gear buttons and the long-click dialog only act while it is true.
     */
    private boolean isRunning = false;
    /**
     * True while scrollToBottom animates. It blocks touches and repeated arrow taps, and the
     * scroll listener clears it once the panel bottom is reached.
     */
    private boolean isMovingUp = false;
    /**
     * Share-button latch: set false when a share starts, back to true when the delayed share call
     * finishes or the screen resumes.
     */
    private boolean isClick = true;

    /**
     * Tip flags. 0 filter life low or used up, 1 voltage abnormal, 2 filter in use for 365 days or
     * more, 3 temperature flag, 4 filter flag. showTip turns them into one banner.
     */
    private final boolean[] tipStates = new boolean[]{false, false, false, false, false};

    /**
     * One timer thread shared by both stagger tasks; created lazily by startAnim1/startAnim2 and
     * cancelled in finishDo.
     */
    private Timer mainTimer;
    private ScanDialog scanDialog;

    /**
     * Latest scroll offset, kept so the share callback knows whether the panel is still at the
     * top.
     */
    private int moveY = 0;

    /**
     * Shared by updateRemainTime and updateFilterMessage so at most one filter dialog appears per
     * connection; disConnectView resets it.
     */
    private boolean isShowFile = false;
    private final int REQUEST_BT = 24357;
    /**
     * Keeps checkBt from launching the enable-Bluetooth request again until connectView clears it.
     */
    private boolean isShowOpenBT = false;

    /**
     * Target background colour computed from PM; it is also handed to the share page.
     */
    private int toColor;
    private final int goodColor = Color.parseColor("#4e92df");
    private final int badColor = Color.parseColor("#65788d");
    /**
     * Keyframe holders reused by every stagger animator: scale 0 to 1, translationY 50 to 0 and
     * alpha 0.1 to 1, each reaching its end at the second keyframe and holding it.
     */
    private final PropertyValuesHolder valueScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1f, 1f);
    private final PropertyValuesHolder valueScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1f, 1f);
    private final PropertyValuesHolder valueMoveY = PropertyValuesHolder.ofFloat("translationY", 50, 0, 1f);
    private final PropertyValuesHolder valueAlpha = PropertyValuesHolder.ofFloat("alpha", 0.1f, 1f, 1f);
    /**
     * Stagger state for the info rows. The flag allows one start per trip away from the top, and
     * the index is the next row to reveal; the scroll listener resets both at offset 0.
     */
    private TimerTask animTask1;
    private boolean isRunAnima1 = true;
    private int anima1Index = 0;
    private boolean isRunAnima2 = true;
    private int anima2Index = 0;
    private TimerTask animTask2;
    /**
     * RGB parts of goodColor and badColor, split once in initView so updateBackground can blend
     * between them channel by channel.
     */
    private int goodRed;
    private int goodGreen;
    private int goodBlue;
    private int badRed;
    private int badGreen;
    private int badBlue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeAutoInit();
        setContentView(R.layout.activity_carpurifier_pro);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms sharing in case a share left the latch closed when the screen was left.
        isClick = true;
        // Redraws the whole connected or disconnected state, since Bluetooth state may have
        // changed while the screen was paused.
        updateView();
        if (fanView != null) {
            fanView.resume();
        }
        if (scanDialog != null) {
            scanDialog.rShowSnackBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fanView != null) {
            fanView.pause();
        }
        // finishDo can run from onPause, onStop and onDestroy. The null checks and nulling make
        // the view, animator and timer steps run only once, but the DataManager calls repeat on
        // every pass.
        if (isFinishing()) {
            finishDo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isFinishing()) {
            finishDo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishDo();
    }

    /**
     * Releases everything the screen holds. The whole body is wrapped so an exception is printed
     * and swallowed; any steps after the failing one are skipped for that pass.
     */
    private void finishDo() {
        try {
            cancelConnectTimeOutCheck();
            // Passing the activity lets the shared manager drop what it holds for this screen
            // before its share cache is cleared.
            DataManager.getInstance().onDestroy(activity(), true);
            DataManager.getInstance().clearShareCache();
            if (mjMenuDialog != null) {
                mjMenuDialog.onDestroy();
                mjMenuDialog = null;
            }
            if (fanView != null) {
                fanView.onDestroy();
                fanView = null;

            }

            if (layoutInfo != null) {
                layoutInfo.destroy();
                layoutInfo = null;
            }
            // A running set is cancelled before its listeners are removed and the reference
            // dropped.
            if (animators != null) {
                if (animators.isRunning()) {
                    animators.cancel();
                }
                animators.removeAllListeners();
                animators = null;
            }
            if (animTask1 != null) {
                animTask1.cancel();
                animTask1 = null;
            }
            if (animTask2 != null) {
                animTask2.cancel();
                animTask2 = null;
            }
            // Cancelling the Timer after its tasks also ends its background thread; a later
            // stagger would create a new one.
            if (mainTimer != null) {
                mainTimer.cancel();
                mainTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives DataManager the result first, then handles two local codes: returning from app
     * settings and returning from the enable-Bluetooth request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DataManager.getInstance().initShare();
        DataManager.getInstance().onActivityResult(activity(), requestCode, resultCode, data);
        // 102 is the code passed to settingRequest.start in onAlwaysDenied, so permission is
        // rechecked after the user comes back from settings, and a grant goes on to enable
        // Bluetooth or scan.
        if (requestCode == 102) {
            if (AndPermission.hasPermissions(this, Permission.Group.LOCATION)) {
                LibInfoUtil.setLocationPermission(true);
                checkBt(true);
            }
        } else if (requestCode == REQUEST_BT) {
            // 0 is Activity.RESULT_CANCELED, meaning the user declined to turn Bluetooth on.
            if (resultCode == 0) {
                showToast(R.string.bt_not_open);
            }
        }
    }

    /**
     * Binds views, installs listeners and fills the panel from the cached DeviceInfo. When
     * connected it asks the device for missing data; otherwise it starts the connect timeout
     * check.
     */
    @Override
    public void initView() {
        super.initView();

        // Only when no link exists or is being made: it sets the device to connect to and requests
        // location permission, whose grant leads to checkBt(true) and a scan.
        if (!PluginBluetoothManager.instance.isConnected() && !PluginBluetoothManager.instance.isConnecting()) {
            BluetoothUtil.setConnectDevice(653);
            requestLocationPermissions();
        }

        updateRightImg();
        setTitleMain(R.string.device_cp_rm);
        cpProBackground = findViewById(R.id.cp_pro_background);
        layoutInfo = findViewById(R.id.layout_info);
        fanView = findViewById(R.id.fan_view);

        layoutInfoDetail = findViewById(R.id.layout_info_detial);
        layoutInfoBottom = findViewById(R.id.layout_info_bottom);

        // Each title view is paired with its value view at the same index; the stagger and
        // allVisible loops depend on this pairing.
        infoTitle[0] = findViewById(R.id.car_out_comfort_t);
        infoValue[0] = findViewById(R.id.car_out_comfort);
        infoTitle[1] = findViewById(R.id.car_out_air_t);
        infoValue[1] = findViewById(R.id.car_out_air);
        infoTitle[2] = findViewById(R.id.day_t);
        infoValue[2] = findViewById(R.id.day);
        infoTitle[3] = findViewById(R.id.tem_t);
        infoValue[3] = findViewById(R.id.tem);
        infoTitle[4] = findViewById(R.id.voltage_t);
        infoValue[4] = findViewById(R.id.voltage);
        infoTitle[5] = findViewById(R.id.car_sensor_t);
        infoValue[5] = findViewById(R.id.car_sensor);

        bottomIcon[0] = findViewById(R.id.run_time_icon);
        bottomTitle[0] = findViewById(R.id.run_time_title);
        bottomTip[0] = findViewById(R.id.run_time_tip);
        bottomIcon[1] = findViewById(R.id.air_volume_icon);
        bottomTitle[1] = findViewById(R.id.air_volume_title);
        bottomTip[1] = findViewById(R.id.air_volume_tip);
        bottomImg = findViewById(R.id.bottom_img);

        tipView = findViewById(R.id.tip_view);
        tipTitle = findViewById(R.id.tip_title);
        tipComment = findViewById(R.id.tip_comment);
        tipArrow = findViewById(R.id.tip_arrow);

        cpProPower = findViewById(R.id.cp_pro_power);
        cpProAuto = findViewById(R.id.cp_pro_auto);
        cpProSilent = findViewById(R.id.cp_pro_silent);
        cpProFavorite = findViewById(R.id.cp_pro_favorite);

        // Only the day count and the voltage use the numeric typeface.
        infoValue[2].setTypeface(TypefaceManager.getInstance().getTypefaceNum(this));
        infoValue[4].setTypeface(TypefaceManager.getInstance().getTypefaceNum(this));

        findViewById(R.id.filter_remain).setOnClickListener(this);
        bottomImg.setOnClickListener(this);
        tipView.setOnClickListener(this);

        // The four mode buttons go through a oneClick wrapper around this activity, while the
        // other three clickable views use the activity directly.
        cpProPower.setOnClickListener(new oneClick(this));
        cpProAuto.setOnClickListener(new oneClick(this));
        cpProSilent.setOnClickListener(new oneClick(this));
        cpProFavorite.setOnClickListener(new oneClick(this));
        // Long-press on the favorite button opens the rotate-speed dialog; see onLongClick.
        cpProFavorite.setOnLongClickListener(this);

        fanView.setOnFanClickListener(new FanView.FanClickListener() {
            @Override
            public void onFanClick(FanView fanView) {
                // The chart screen opens only after the device has delivered a non-empty
                // efficiency list.
                if (DeviceInfo.getInstance().getFilterEfficiency() == null || DeviceInfo.getInstance().getFilterEfficiency().size() == 0) {
                    return;
                }
                startActivityInRight(CarPurifierProChartActivity.class);
            }
        });

        // Runs on the first layout pass only. It copies the scroll view's height to the fan view
        // and the detail panel so each fills one viewport of the scroll, then the listener removes
        // itself.
        layoutInfo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isFirstLayout) {
                    isFirstLayout = false;
                    int height = bottom - top;
                    ((LinearLayout.LayoutParams) fanView.getLayoutParams()).height = height;
                    fanView.requestLayout();

                    ((LinearLayout.LayoutParams) layoutInfoDetail.getLayoutParams()).height = height;
                    layoutInfoDetail.requestLayout();

                    layoutInfo.removeOnLayoutChangeListener(this);
                }
            }
        });
        // Drives the panel from the scroll offset: the top state at offset 0, row staggers after
        // leaving it, bottom staggers once the bottom block is in view, and the fan view's offset
        // on every call.
        layoutInfo.setScrollViewListener(new ShareScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ShareScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The viewport bottom lining up with the detail panel's bottom means the
                // auto-scroll has arrived, so touches are accepted again.
                if (isMovingUp && scrollView.getBottom() + y == layoutInfoDetail.getBottom()) {
                    isMovingUp = false;
                }
                // Back at the top: the info stagger is cancelled and its rows hidden so they
                // animate in again next time, and the bouncing arrow and tip banner come back.
                if (y == 0) {
                    if (animTask1 != null) {
                        animTask1.cancel();
                        animTask1 = null;
                    }
                    isRunAnima1 = true;
                    anima1Index = 0;
                    for (int i = 0; i < infoTitle.length; i++) {
                        infoTitle[i].setVisibility(View.GONE);
                        infoValue[i].setVisibility(View.GONE);
                    }
                    if (PluginBluetoothManager.instance.isConnected()) {
                        if (bottomImg.getVisibility() == View.GONE) {
                            bottomImg.setVisibility(View.VISIBLE);
                            bottomImg.setAnimation(AnimationUtils.upAndDown(800, -getResources().getDimensionPixelOffset(R.dimen.dp18)));
                        }
                    }
                    showTip();
                } else {
                    // The first move away from the top starts the info-row stagger; later scroll
                    // events leave it alone until the offset returns to 0.
                    if (isRunAnima1) {
                        isRunAnima1 = false;
                        startAnim1();
                    }
                    // Once the viewport bottom passes the top of the bottom block, the bottom
                    // stagger starts once; scrolling back above that line hides those views again
                    // and re-arms it.
                    if (scrollView.getBottom() + y > scrollView.getHeight() + layoutInfoBottom.getTop()) {//按钮完全出现
                        if (isRunAnima2) {
                            isRunAnima2 = false;
                            startAnim2();
                        }
                    } else if (scrollView.getBottom() + y <= scrollView.getHeight() + layoutInfoBottom.getTop()) {
                        isRunAnima2 = true;
                        anima2Index = 0;
                        for (int i = 0; i < bottomIcon.length; i++) {
                            if (bottomIcon[i].getVisibility() == View.VISIBLE) {
                                bottomIcon[i].setVisibility(View.INVISIBLE);
                            }
                            if (bottomTitle[i].getVisibility() == View.VISIBLE) {
                                bottomTitle[i].setVisibility(View.INVISIBLE);
                            }
                            if (bottomTip[i].getVisibility() == View.VISIBLE) {
                                bottomTip[i].setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // Away from the top, the tip banner and the arrow are always hidden; showTip
                    // only shows the banner again at offset 0.
                    tipView.setVisibility(View.GONE);
                    if (bottomImg.getVisibility() == View.VISIBLE) {//箭头消失
                        bottomImg.clearAnimation();
                        bottomImg.setVisibility(View.GONE);
                    }
                }
                // The fan view gets the raw offset on every scroll event.
                fanView.moveY(y);
                moveY = y;
            }
        });
        // Returning true consumes the touch so the scroll view does not move. That happens while
        // disconnected, during auto-scroll, once the fan view is gone, or when the fan view claims
        // the event.
        layoutInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !PluginBluetoothManager.instance.isConnected() || isMovingUp ||
                        fanView == null || fanView.dispatchTouch(event);
            }
        });

        // Split once here; updateBackground needs these before its first PM packet.
        goodRed = Color.red(goodColor);
        goodGreen = Color.green(goodColor);
        goodBlue = Color.blue(goodColor);
        badRed = Color.red(badColor);
        badGreen = Color.green(badColor);
        badBlue = Color.blue(badColor);

        // Fills the panel from whatever DeviceInfo already holds, so a re-opened screen shows data
        // before new packets arrive.
        updateRemainTime();
        updateRunTime();
        updateAirVolume();
        updateErrorView();
        DataManager.getInstance().getWeatherInfo(infoValue[0], infoValue[1]);
        DataManager.getInstance().getAddress(infoValue[5]);

        // When connected, missing efficiency data is requested at once and a missing filter record
        // half a second later, so the two reads are not sent together.
        if (PluginBluetoothManager.instance.isConnected()) {
            if (DeviceInfo.getInstance().getFilterEfficiency() == null) {
                PluginBluetoothManager.instance.readEfficiency();
            }
            if (DeviceInfo.getInstance().getFilterBean() == null) {
                // read the filter id after a short delay
                ThreadPool.timer(new Runnable() {
                    @Override
                    public void run() {
                        PluginBluetoothManager.instance.readFilterId();
                    }
                }, 500, TimeUnit.MILLISECONDS);
            }
        } else {
            // Not connected yet, so the scan dialog watches for a connect timeout.
            checkConnectTimeOut();
        }
        // Does nothing unless connected; it can open the shelf-life dialog at start-up.
        updateFilterMessage();
    }

    /**
     * One ScanDialog is created lazily and reused, so cancelConnectTimeOutCheck and showSearchTip
     * act on the same instance that started the check.
     */
    private void checkConnectTimeOut() {
        if (scanDialog == null) {
            scanDialog = new ScanDialog(653, false);
        }
        scanDialog.checkConnectTimeOut(PluginBluetoothManager.instance, this, findViewById(R.id.bottom_view));
    }

    private void cancelConnectTimeOutCheck() {
        if (scanDialog != null) {
            scanDialog.cancelConnectTimeOutCheck();
        }
    }

    /**
     * Has no effect if no connect timeout check was ever started, because the dialog is still
     * null.
     */
    private void showSearchTip() {
        if (scanDialog != null) {
            scanDialog.showSearchTip(this, findViewById(R.id.bottom_view));
        }
    }

    /**
     * Shows or hides every row of both panels at once; the share flow uses it so the captured
     * layout has all items visible.
     */
    private void allVisible(int visibility) {
        for (int i = 0; i < infoTitle.length; i++) {
            infoTitle[i].setVisibility(visibility);
            infoValue[i].setVisibility(visibility);
        }
        for (View view : bottomIcon) {
            view.setVisibility(visibility);
        }
        for (TextView view : bottomTitle) {
            view.setVisibility(visibility);
        }
        for (TextView view : bottomTip) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Title-bar end button: opens settings when connected; otherwise a dialog explains that a
     * connection is needed, and its button only closes it.
     */
    @Override
    protected void onEndClick() {
        if (PluginBluetoothManager.instance.isConnected()) {
            startActivityInRight(CarPurifierProSetActivity.class);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity());
            builder.setMessage(R.string.device_connect_tip);
            builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
    }

    /**
     * Shares the panel. The latch blocks repeat taps until the delayed call on the UI thread has
     * handed layoutInfo and toColor to DataManager.
     */
    @Override
    protected void onEndSecondClick() {
        if (isClick) {
            isClick = false;
            allVisible(View.VISIBLE);

            // show all items before the share page captures the layout
            ThreadPool.timer(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataManager.getInstance().goSharePage(CarPurifierProActivity.this, layoutInfo, toColor);
                            // At the top the rows are normally hidden, so they are hidden again
                            // after the capture; a scrolled panel keeps them visible.
                            if (moveY == 0) {
                                allVisible(View.GONE);
                            }
                            isClick = true;
                        }
                    });
                }
            }, 300, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Handles the arrow, the power and gear buttons, and the tip banner. Gear commands go out only
     * while connected and running, and each tap restarts the button's spread effect.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bottom_img) {
            // Ignored while an auto-scroll is already running or after the scroll view was
            // released.
            if (!isMovingUp && layoutInfo != null) {
                isMovingUp = true;
                scrollToBottom();
            }
        } else if (v.getId() == R.id.cp_pro_power) {
            // Power has three gates: the stored location-permission flag, a Bluetooth adapter
            // being present, and a live connection. When the adapter is off, the toast is shown
            // and the connection check then decides.
            if (!LibInfoUtil.getLocationPermission()) {
                showToast(R.string.bt_not_location_permission);
                return;
            }
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                return;
            } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                showToast(R.string.bluetooth_tip);
            }
            if (!PluginBluetoothManager.instance.isConnected()) {
                return;
            }

            cpProPower.start();
            VibratorUtil.vibrate(200);
            // The subtitle updates before the device answers, and when starting, the fan is marked
            // normal and the background fades to goodColor; updatePowerSwitch later applies the
            // state the device reports.
            if (isRunning) {
                setTitleSubtitle(R.string.in_standby);
            } else {
                setTitleSubtitle(R.string.startuping);
                fanView.setNormal(true);
                AnimationUtils.ofArgb(cpProBackground, "backgroundColor", bgDuration, goodColor).start();
            }
            // Requests the opposite of the current power state, so two quick taps send opposite
            // commands.
            PluginBluetoothManager.instance.setPower(!isRunning);
        } else if (v.getId() == R.id.cp_pro_auto) {
            if (!PluginBluetoothManager.instance.isConnected()) {
                return;
            }
            // Gear numbers match updateWindMode: 0 auto, 1 silent, 2 favorite. The command is
            // skipped when currStall already shows that gear.
            if (isRunning) {
                cpProAuto.start();
                VibratorUtil.vibrate(200);
                if (currStall != 0) {
                    setTitleSubtitle(R.string.statu_changeing);
                    PluginBluetoothManager.instance.setNowGear(0);
                }
            }
        } else if (v.getId() == R.id.cp_pro_silent) {
            if (!PluginBluetoothManager.instance.isConnected()) {
                return;
            }
            if (isRunning) {
                cpProSilent.start();
                VibratorUtil.vibrate(200);
                if (currStall != 1) {
                    setTitleSubtitle(R.string.statu_changeing);
                    PluginBluetoothManager.instance.setNowGear(1);
                }
            }
        } else if (v.getId() == R.id.cp_pro_favorite) {
            if (!PluginBluetoothManager.instance.isConnected()) {
                return;
            }
            if (isRunning) {
                cpProFavorite.start();
                VibratorUtil.vibrate(200);
                if (currStall != 2) {
                    setTitleSubtitle(R.string.statu_changeing);
                    PluginBluetoothManager.instance.setNowGear(2);
                }
            }
        } else if (v.getId() == R.id.tip_view) {
            // The banner opens a purchase page only for the filter-life and shelf-life tips (flags
            // 0 and 2).
            if (tipStates[0] || tipStates[2]) {
                openWeb("https://item.jd.com/61647980804.html");
            }
        }
    }

    /**
     * Opens the speed dialog only for the favorite button while connected and running; the dialog
     * is built once and reused.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.cp_pro_favorite
                && PluginBluetoothManager.instance.isConnected() && isRunning) {
            if (windSpeedDialog == null) {
                windSpeedDialog = new RotateSpeedDialog(this);
            }
            windSpeedDialog.show();
        }
        // Returning false leaves the long press unconsumed, so the view's click handling can still
        // run on release.
        return false;
    }

    /**
     * Checks the adapter. When it is off, it asks the system to enable it, at most once until
     * connectView clears isShowOpenBT. When it is on and scan is true, it opens the scan screen by
     * action string with the device id as an extra.
     */
    private void checkBt(boolean scan) {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                if (!isShowOpenBT) {
                    isShowOpenBT = true;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_BT);
                }
            } else {
                if (scan) {
                    LogUtil.e("BLE搜索", "发送开始搜索广播");
                    Intent intent = new Intent();
                    intent.setAction("roidmi.action.BluetoothDeviceScanActivity");
                    intent.putExtra("deviceId", 653);
                    startActivityInRight(intent);
                }
            }
        } else {
            // No adapter means the phone has no Bluetooth, so only a toast is shown.
            showToast(R.string.bt_not_support);
        }
    }

    /**
     * Called on resume; Bluetooth callbacks call connectView and disConnectView directly.
     */
    private void updateView() {
        if (PluginBluetoothManager.instance.isConnected()) {
            connectView();
        } else {
            disConnectView();
        }
    }

    /**
     * Resets the screen to its unconnected look and forgets all device-driven state. It clears
     * every tip flag, closes all device dialogs and the share view, and re-arms the one-time
     * filter dialog.
     */
    private void disConnectView() {
        isRunning = false;
        // The background uses the not-connected colour resource rather than the PM colour.
        AnimationUtils.ofArgbRes(cpProBackground, "backgroundColor", bgDuration, R.color.min_bg_connect_not).start();
        if (layoutInfo != null) {
            layoutInfo.fullScroll(View.FOCUS_UP);
        }
        if (fanView != null) {
            // The fan shows the connecting mode while a connection is being made and the
            // disconnected mode otherwise; both are marked normal so no fault look remains.
            if (PluginBluetoothManager.instance.isConnecting()) {
                fanView.setMode(FanView.MODE_CONNECTING);
            } else {
                fanView.setMode(FanView.MODE_DISCONNECTED);
            }
            fanView.setNormal(true);
        }
        bottomImg.clearAnimation();
        bottomImg.setVisibility(View.GONE);
        // With no connection this greys the power button, and updateWindMode, seeing isRunning
        // false, greys the gear buttons and resets currStall to -1.
        updatePowerSwitch();
        tipStates[4] = false;
        tipStates[3] = false;
        tipStates[2] = false;
        tipStates[1] = false;
        tipStates[0] = false;
        showTip();
        // Subtitle precedence: connecting, then scanning, then disconnected.
        if (PluginBluetoothManager.instance.isConnecting()) {
            setTitleSubtitle(R.string.bt_connecting);
        } else if (DeviceManager.getInstance().isScanning()) {
            setTitleSubtitle(R.string.device_searching);
        } else {
            setTitleSubtitle(R.string.bt_disconnected);
        }

        if (adsDialog != null) {
            adsDialog.dismiss();
        }
        if (windSpeedDialog != null) {
            windSpeedDialog.dismiss();
        }

        // false only prompts to enable Bluetooth; it does not open the scan screen.
        checkBt(false);
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        if (mjMenuDialog != null) {
            mjMenuDialog.dismiss();
        }
        if (adsDialog != null) {
            adsDialog.dismiss();
        }
        DataManager.getInstance().dismissShare();
        // Allows the filter dialog to appear again on the next connection.
        isShowFile = false;
        tipView.setVisibility(View.GONE);
        updateRightImg();
    }

    /**
     * Brings up the connected look: it stops the timeout check, allows a new enable prompt, shows
     * the arrow only at scroll offset 0, recomputes colour and buttons, and shows the guide once
     * per install via a stored flag.
     */
    private void connectView() {
        cancelConnectTimeOutCheck();
        updateRightImg();

        isShowOpenBT = false;
        // The arrow is added only when hidden and the panel is at the top, so an arrow that is
        // already animating is not restarted.
        if (bottomImg.getVisibility() == View.GONE && layoutInfo.getScrollY() == 0) {
            bottomImg.setVisibility(View.VISIBLE);
            bottomImg.setAnimation(AnimationUtils.upAndDown(800, -getResources().getDimensionPixelOffset(R.dimen.dp18)));
        }
        if (!isRunning) {
            setTitleSubtitle(R.string.Standby);
        }
        showTip();
        updateBackground();
        updatePowerSwitch();

        // The flag is stored right after showing, so the guide never reappears even if it is
        // dismissed at once.
        if (!CpProInfoUtil.getGuidStatus()) {
            guideDialog = new GuideDialog(this);
            guideDialog.show();
            CpProInfoUtil.setGuidStatus(true);
        }
    }

    /**
     * The share button is always visible. The end icon shows the plain menu icon, a menu icon with
     * a tip mark when a firmware update is flagged, or a tip-button selector when disconnected,
     * and the menu dialog's tip marker follows.
     */
    private void updateRightImg() {
        setEndSecondVisibility(View.VISIBLE);
        setEndImgSecond(R.drawable.title_bar_share);
        if (PluginBluetoothManager.instance.isConnected()) {
            setEndVisibility(View.VISIBLE);
            if (PluginBluetoothManager.instance.isFirmwareUpdate()) {
                setEndImg(R.drawable.more_tip);
                if (mjMenuDialog != null) {
                    mjMenuDialog.setTipPosition(1);
                }
            } else {
                setEndImg(R.drawable.more);
                if (mjMenuDialog != null) {
                    mjMenuDialog.setTipPosition(-1);
                }
            }
        } else {
            setEndVisibility(View.VISIBLE);
            setEndImg(R.drawable.button_tip_selector);
            if (mjMenuDialog != null) {
                mjMenuDialog.setTipPosition(-1);
            }
        }
    }

    /**
     * Sets the fan's air levels and, unless the fan has a fault, blends the background between
     * goodColor and badColor by PM and sets the air-quality word.
     */
    private void updateBackground() {//实时室内空气状态
        fanView.setAirLevel(DeviceInfo.getInstance().getAirLevelArrays());
        // A fan fault keeps the fault colour set by updateErrorView, so neither the colour nor the
        // air-quality word is touched.
        if (DeviceInfo.getInstance().isFanAbn()) {
            return;
        }
        int pmin = DeviceInfo.getInstance().getPM();
        // PM up to 50 gives goodColor, above 250 badColor, and values in between blend linearly.
        // For example, PM 150 gives old 100; red is 78 + 23*100/200 = 89, green 146 - 13 = 133 and
        // blue 223 - 41 = 182, with integer division.
        if (pmin <= 50) {
            toColor = goodColor;
        } else if (pmin <= 250) {
            int old = pmin - 50;
            int newRed = goodRed + (badRed - goodRed) * old / 200;
            int newGreen = goodGreen + (badGreen - goodGreen) * old / 200;
            int newBlue = goodBlue + (badBlue - goodBlue) * old / 200;
            toColor = Color.rgb(newRed, newGreen, newBlue);
        } else {
            toColor = badColor;
        }
        // mutate keeps the colour read from being shared with other users of the same drawable;
        // the cast assumes the background is a plain ColorDrawable.
        ColorDrawable cd = (ColorDrawable) cpProBackground.getBackground().mutate();
        int fromColor = cd.getColor();
        if (fromColor != toColor) {
            // Duration is the raw difference of the two packed ARGB ints divided by 1000, clamped
            // to 1..bgDuration ms; nearby colours animate fast, distant ones up to 1500 ms.
            int dur = Math.abs(fromColor - toColor) / 1000;
            if (dur <= 0) {
                dur = 1;
            } else if (dur > bgDuration) {
                dur = bgDuration;
            }
            AnimationUtils.ofArgb(cpProBackground, "backgroundColor", dur, toColor).start();
        }

        // The word uses different cut-offs from the colour: up to 50 good, 51 to 100 common, above
        // 100 bad. A negative PM leaves the previous text.
        if (pmin >= 0 && pmin <= 50) {
            infoValue[3].setText(R.string.air_good);
        } else if (pmin > 50 && pmin <= 100) {
            infoValue[3].setText(R.string.air_commonly);
        } else if (pmin > 100) {
            infoValue[3].setText(R.string.air_bad);
        }
    }

    /**
     * Divides getTimeWork by 60 for the hour figure and that by 24 for the day figure; for
     * example, 1500 gives 25 hours and about 1.04 days before formatting.
     */
    private void updateRunTime() {
        double hour = (double) DeviceInfo.getInstance().getTimeWork() / 60;
        bottomTitle[0].setText(getString(R.string.run_time_title, StringUtil.parseString(hour)));
        bottomTip[0].setText(getString(R.string.run_time_tip, StringUtil.parseString(hour / 24)));
    }

    /**
     * Builds three figures from getTimeTotal: the title gets total*37/60, the tip gets that
     * divided by 2000, and the large figure is that times 2000 (the division by 0.0005) scaled to
     * a unit.
     */
    private void updateAirVolume() {
        // For example, total 60 gives 37 for the title, 0.0185 for the tip and vol 74000. Chinese
        // shows 7.4 with unit_wan; other languages show 74 with a space and unit_qian.
        double vol = (double) DeviceInfo.getInstance().getTimeTotal() * 37 / 60 / 0.0005;
        double as;
        String char4 = "";
        // Chinese steps units by 10^4 and 10^8; other languages step by 10^3, 10^6 and 10^9. Only
        // the smallest range keeps no unit.
        boolean isCN = "zh".equalsIgnoreCase(getLanguage());
        if (isCN) {
            if (vol < 10000) {
                as = Math.ceil(vol);
            } else if (vol < 100000000) {
                vol = vol / 10000f;
                char4 = getString(R.string.unit_wan);
                as = vol;
            } else {
                vol = vol / 100000000f;
                char4 = getString(R.string.unit_yi);
                as = vol;
            }
        } else {
            if (vol < 1000) {
                as = Math.ceil(vol);
            } else if (vol < 1000000) {
                vol = vol / 1000f;
                char4 = " " + getString(R.string.unit_qian);
                as = vol;
            } else if (vol < 1000000000) {
                vol = vol / 1000000f;
                char4 = " " + getString(R.string.unit_baiwan);
                as = vol;
            } else {
                vol = vol / 1000000000f;
                char4 = " " + getString(R.string.unit_shiyi);
                as = vol;
            }
        }
        // Repeats the round-up for the unit-less case; values with a unit keep their fraction for
        // StringUtil to format.
        if (StringUtil.isEmpty(char4)) {
            as = Math.ceil(vol);
        }
        // The tip figures are recomputed from getTimeTotal rather than taken from vol, because vol
        // may have been scaled above.
        bottomTip[1].setText(getString(R.string.air_volume_tip, StringUtil.parseString((double) DeviceInfo.getInstance().getTimeTotal() * 37 / 60 / 2000), StringUtil.parseString(as) + char4));
        bottomTitle[1].setText(getString(R.string.air_volume_title, StringUtil.parseString((double) DeviceInfo.getInstance().getTimeTotal() * 37 / 60)));
    }

    /**
     * Styles the power button from the connection and the device power flag. isRunning changes
     * here only when connected; disConnectView sets it false itself.
     */
    private void updatePowerSwitch() {
        if (PluginBluetoothManager.instance.isConnected()) {
            cpProPower.setImageResource(R.drawable.dj_on);
            cpProPower.setColorId(R.color.black_20);
            // The fan mode follows the real power state; when off, the subtitle is forced to
            // standby.
            isRunning = DeviceInfo.getInstance().isPowerState();
            if (isRunning) {
                fanView.setMode(FanView.MODE_WORK);
                cpProPower.setText(R.string.Standby);
            } else {
                fanView.setMode(FanView.MODE_STANDBY);
                cpProPower.setText(R.string.startup);
                setTitleSubtitle(R.string.Standby);
            }
        } else {
            // Disconnected look: the greyed image, lighter fill and faded text.
            cpProPower.setImageResource(R.drawable.standy_unuse);
            cpProPower.setColorId(R.color.black_10);
            cpProPower.setText(R.string.Standby);
            cpProPower.setTextColorId(R.color.black_50);
        }
        // Always called last so the gear buttons follow the power state just applied.
        updateWindMode();
    }

    /**
     * While running, lights the button of the device's current gear and dims the other two, only
     * when the gear differs from currStall, so repeat reports do not replay the effect. While off,
     * all three are greyed.
     */
    private void updateWindMode() {
        if (isRunning) {
            int curr = DeviceInfo.getInstance().getNowGear();

            switch (curr) {
                case 2:
                    // currStall is updated before restyling; later clicks on this gear are then
                    // skipped in onClick.
                    if (currStall != curr) {
                        currStall = curr;
                        cpProFavorite.setImageResource(R.drawable.heart_on);
                        cpProFavorite.setColorId(R.color.min_btn_bottom);
                        cpProFavorite.setTextColorId(R.color.min_bg_good_50);
                        cpProFavorite.start();

                        cpProAuto.setImageResource(R.drawable.auto_off);
                        cpProAuto.setColorId(R.color.black_20);
                        cpProAuto.setTextColorId(R.color.black_50);

                        cpProSilent.setImageResource(R.drawable.jy_offs);
                        cpProSilent.setColorId(R.color.black_20);
                        cpProSilent.setTextColorId(R.color.black_50);

                        setTitleSubtitle(R.string.custom_mode);
                    }
                    break;
                case 1:
                    if (currStall != curr) {
                        currStall = curr;
                        cpProSilent.setImageResource(R.drawable.jy_on);
                        cpProSilent.setColorId(R.color.min_btn_bottom);
                        cpProSilent.setTextColorId(R.color.min_bg_good_50);
                        cpProSilent.start();

                        cpProAuto.setImageResource(R.drawable.auto_off);
                        cpProAuto.setColorId(R.color.black_20);
                        cpProAuto.setTextColorId(R.color.black_50);

                        cpProFavorite.setImageResource(R.drawable.heart_off);
                        cpProFavorite.setColorId(R.color.black_20);
                        cpProFavorite.setTextColorId(R.color.black_50);

                        setTitleSubtitle(R.string.silent_mode);
                    }
                    break;
                case 0:
                    if (currStall != curr) {
                        currStall = curr;
                        cpProAuto.setImageResource(R.drawable.auto_on);
                        cpProAuto.setColorId(R.color.min_btn_bottom);
                        cpProAuto.setTextColorId(R.color.min_bg_good_50);
                        cpProAuto.start();

                        cpProSilent.setImageResource(R.drawable.jy_offs);
                        cpProSilent.setColorId(R.color.black_20);
                        cpProSilent.setTextColorId(R.color.black_50);

                        cpProFavorite.setImageResource(R.drawable.heart_off);
                        cpProFavorite.setColorId(R.color.black_20);
                        cpProFavorite.setTextColorId(R.color.black_50);

                        setTitleSubtitle(R.string.automatic_type);
                    }
                    break;
                // Gear values other than 0 to 2 leave the buttons and currStall as they are.
                default:
                    break;
            }
        } else {//关机
            // -1 makes the next running report restyle whatever gear it carries, even one equal to
            // the last gear before power-off.
            currStall = -1;
            cpProAuto.setImageResource(R.drawable.auto_unuse);
            cpProAuto.setColorId(R.color.black_10);
            cpProAuto.setTextColorId(R.color.black_50);

            cpProSilent.setImageResource(R.drawable.jy_unuse);
            cpProSilent.setColorId(R.color.black_10);
            cpProSilent.setTextColorId(R.color.black_50);

            cpProFavorite.setImageResource(R.drawable.heart_unuse);
            cpProFavorite.setColorId(R.color.black_10);
            cpProFavorite.setTextColorId(R.color.black_50);
        }
    }

    /**
     * Applies fan-fault and voltage flags. The fault look is applied only on the normal-to-fault
     * change; clearing it fades back to goodColor only when the background still shows the fault
     * colour. Tip flags 1, 3 and 4 are then refreshed.
     */
    private void updateErrorView() {
        if (fanView == null) {
            return;
        }
        if (DeviceInfo.getInstance().isFanAbn()) {
            LogUtil.i("PUITAG", "风机异常");
            // isNormal makes this a one-time transition, so repeated fault packets do not restart
            // the colour animation.
            if (fanView.isNormal()) {
                fanView.setNormal(false);
                setTitleSubtitle(R.string.in_standby);
                AnimationUtils.ofArgbRes(cpProBackground, "backgroundColor", bgDuration, R.color.abn_color).start();
            }
        } else {
            fanView.setNormal(true);
            ColorDrawable cd = (ColorDrawable) cpProBackground.getBackground().mutate();
            // The exact fault colour is compared so a PM colour already applied is not
            // overwritten; the next PM packet then replaces goodColor with the PM blend.
            if (cd.getColor() == getResources().getColor(R.color.abn_color)) {
                AnimationUtils.ofArgb(cpProBackground, "backgroundColor", bgDuration, goodColor).start();
            }
        }
        // Empty voltage text leaves the previous value on screen.
        if (!StringUtil.isEmpty(DeviceInfo.getInstance().getVoltage())) {
            infoValue[4].setText(DeviceInfo.getInstance().getVoltage());
        }
        if (DeviceInfo.getInstance().isVoltageAbn()) {
            ((TextView) infoTitle[4]).setTextColor(Color.parseColor("#ffe400"));
            infoValue[4].setTextColor(Color.parseColor("#ffe400"));
        } else {
            ((TextView) infoTitle[4]).setTextColor(Color.parseColor("#80ffffff"));
            infoValue[4].setTextColor(Color.parseColor("#E6FFFFFF"));
        }
        // These three flags come straight from DeviceInfo on each call, while flags 0 and 2 are
        // set by the filter methods.
        tipStates[1] = DeviceInfo.getInstance().isVoltageAbn();
        tipStates[3] = DeviceInfo.getInstance().isTemperatureState();
        tipStates[4] = DeviceInfo.getInstance().isFilterState();
        showTip();
    }

    /**
     * Shows remaining filter days and sets tip flag 0 when they reach 5 or fewer. The first time
     * that happens on a connection, it opens a filter-life dialog whose picture depends on
     * language and country.
     */
    private void updateRemainTime() {//实时室内滤芯剩余寿命
        if (PluginBluetoothManager.instance.isConnected()) {
            int fileOver = DeviceInfo.getInstance().getRemainingTime();
            // -1 means no reading yet, so nothing is changed, not even the tip flag.
            if (fileOver == -1) {
                return;
            }
            fanView.setFilterRemain(fileOver);
            // Zero or less shows the expired text; 1 to 5 shows the number and still raises the
            // tip.
            if (fileOver <= 0) {
                infoValue[2].setText(getString(R.string.expired_filter));
                tipStates[0] = true;
            } else {

                infoValue[2].setText(String.valueOf(fileOver));
                if (fileOver <= 5) {
                    tipStates[0] = true;
                } else {
                    tipStates[0] = false;
                }
            }
            // The check is made after both branches, so a value that first arrives low also opens
            // the dialog.
            if (tipStates[0] && !isShowFile) {
                isShowFile = true;

                adsDialog = new AdsDialog(activity());
                adsDialog.setContentDes(getString(R.string.des_filter_life));
                // Chinese with country CN, Chinese elsewhere and every other language each get
                // their own picture.
                if ("zh".equalsIgnoreCase(getLanguage())) {
                    if ("CN".equalsIgnoreCase(getCountry())) {
                        adsDialog.setPicId(R.drawable.rm_cp_filter_life_low);
                    } else {
                        adsDialog.setPicId(R.drawable.rm_cp_filter_life_low_ft);
                    }
                } else {
                    adsDialog.setPicId(R.drawable.rm_cp_filter_life_low_en);
                }
                adsDialog.show(activity());
            }
            showTip();
        }
    }

    /**
     * Sets tip flag 2 when the filter has been in use for a year. Nothing here clears it; only
     * disConnectView does. The dialog shares isShowFile with updateRemainTime.
     */
    private void updateFilterMessage() {//过期
        if (!PluginBluetoothManager.instance.isConnected()) {
            return;
        }
        if (isExpired()) {
            tipStates[2] = true;
            // If the filter-life dialog already appeared on this connection, only the banner
            // reflects the expiry.
            if (!isShowFile) {
                isShowFile = true;
                adsDialog = new AdsDialog(activity());
                adsDialog.setContentDes(getString(R.string.des_filter_shelf_life));
                if ("zh".equalsIgnoreCase(getLanguage())) {
                    if ("CN".equalsIgnoreCase(getCountry())) {
                        adsDialog.setPicId(R.drawable.rm_cp_filter_life_expired);
                    } else {
                        adsDialog.setPicId(R.drawable.rm_cp_filter_life_expired_ft);
                    }
                } else {
                    adsDialog.setPicId(R.drawable.rm_cp_filter_life_expired_en);
                }
                adsDialog.show(activity());
                // The time is recorded only when the dialog was actually shown.
                CpProInfoUtil.setFilterTipTime();
            }
            showTip();
        }
    }

    /**
     * No filter record, or a first-use time of 0, counts as not expired.
     */
    private boolean isExpired() {
        if (DeviceInfo.getInstance().getFilterBean() == null || DeviceInfo.getInstance().getFilterBean().getFirstUserTime() == 0) {
            return false;
        } else {
            // Elapsed whole days since first use. The divisor 86,400,000 fits in an int, and the
            // difference is a long, so the division is done in long before the cast; 400 days
            // returns true, 364 returns false.
            int usedDay = (int) ((System.currentTimeMillis() - DeviceInfo.getInstance().getFilterBean().getFirstUserTime()) / (1000 * 60 * 60 * 24));
            if (usedDay >= 365) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Chooses one banner from the five flags. Voltage, temperature and filter-state tips win over
     * filter life and shelf life, and among them voltage wins over temperature over filter state;
     * filter life wins over shelf life.
     */
    private void showTip() {
        try {
            // With no flag set the banner is hidden whatever the scroll offset.
            if (!tipStates[4] && !tipStates[3] && !tipStates[2] && !tipStates[1] && !tipStates[0]) {
                tipView.setVisibility(View.GONE);
            } else {
                // Only the voltage branch hides the arrow; the temperature and filter-state
                // branches leave it as it was.
                if (tipStates[1] || tipStates[4] || tipStates[3]) {
                    if (tipStates[1]) {
                        tipTitle.setText(R.string.tip_voltage);
                        if (!StringUtil.isEmpty(DeviceInfo.getInstance().getVoltage())) {
                            tipComment.setText(getString(R.string.tip_voltage_com, DeviceInfo.getInstance().getVoltage()));
                        }
                        tipArrow.setVisibility(View.GONE);
                    } else if (tipStates[3]) {
                        tipTitle.setText(R.string.abn_temp);
                        tipComment.setText("");
                    } else {
                        tipTitle.setText(R.string.errpr_filter_read_not);
                        tipComment.setText(R.string.error_filter_not_read_tip);
                    }
                } else {
                    // Flags 0 and 2 show the arrow because they are the tips that open the
                    // purchase page in onClick.
                    if (tipStates[0]) {
                        tipTitle.setText(R.string.des_filter_life);
                        tipComment.setText("没有滤芯点击购买");
                        tipArrow.setVisibility(View.VISIBLE);
                    } else {
                        tipTitle.setText(R.string.des_filter_shelf_life);
                        tipComment.setText("没有滤芯点击购买");
                        tipArrow.setVisibility(View.VISIBLE);
                    }
                }
                // The banner is made visible only at the top; scrolled, the text is updated but it
                // stays hidden until the scroll listener calls showTip at offset 0.
                if (layoutInfo.getScrollY() == 0) {
                    tipView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates scrollY to the scroll view's own height over one second. The set is kept in
     * animators so finishDo can cancel it, and isMovingUp is cleared by the scroll listener when
     * the bottom is reached.
     */
    private void scrollToBottom() {
        ObjectAnimator animator = ObjectAnimator.ofInt(layoutInfo, "scrollY", layoutInfo.getHeight());
        // Each arrow tap makes a new set; isMovingUp stops a second one from starting while the
        // first runs.
        animators = new AnimatorSet();
        animators.setDuration(1000);
        animators.playTogether(animator);
        animators.start();
    }

    /**
     * Every 100 ms on the shared timer, the next info row is revealed on the UI thread: the title
     * slides up and fades in, and the value scales up. After index 5 the task cancels itself, so
     * the six rows start at 0 to 500 ms.
     */
    private void startAnim1() {
        animTask1 = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The index is read and advanced only on the UI thread, so the scroll
                        // listener's reset to 0 and this tick do not race on it.
                        infoTitle[anima1Index].setVisibility(View.VISIBLE);
                        ObjectAnimator.ofPropertyValuesHolder(infoTitle[anima1Index], valueMoveY, valueAlpha)
                                .setDuration(800).start();
                        infoValue[anima1Index].setVisibility(View.VISIBLE);
                        ObjectAnimator.ofPropertyValuesHolder(infoValue[anima1Index], valueScaleX, valueScaleY)
                                .setDuration(1000).start();
                        // The task stops itself after the last row; the scroll listener can also
                        // cancel it early at offset 0.
                        if (anima1Index < infoValue.length - 1) {
                            anima1Index++;
                        } else {
                            if (animTask1 != null) {
                                animTask1.cancel();
                                animTask1 = null;
                            }
                        }
                    }
                });
            }
        };
        // Reuses the one timer so both staggers run on the same background thread.
        if (mainTimer == null) {
            mainTimer = new Timer();
        }
        mainTimer.schedule(animTask1, 0, 100);
    }

    /**
     * Same stagger as startAnim1 for the two bottom groups, moving icon and title and fading the
     * tip, so it finishes after the second tick at 100 ms.
     */
    private void startAnim2() {
        animTask2 = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomIcon[anima2Index].setVisibility(View.VISIBLE);
                        ObjectAnimator.ofPropertyValuesHolder(bottomIcon[anima2Index], valueMoveY, valueAlpha)
                                .setDuration(800).start();

                        bottomTitle[anima2Index].setVisibility(View.VISIBLE);
                        ObjectAnimator.ofPropertyValuesHolder(bottomTitle[anima2Index], valueMoveY, valueAlpha)
                                .setDuration(800).start();

                        bottomTip[anima2Index].setVisibility(View.VISIBLE);
                        ObjectAnimator.ofPropertyValuesHolder(bottomTip[anima2Index], valueAlpha)
                                .setDuration(1000).start();

                        // Stops after the last group; the scroll listener resets anima2Index when
                        // the block leaves view.
                        if (anima2Index < bottomIcon.length - 1) {
                            anima2Index++;
                        } else {
                            if (animTask2 != null) {
                                animTask2.cancel();
                                animTask2 = null;
                            }
                        }
                    }
                });
            }
        };
        if (mainTimer == null) {
            mainTimer = new Timer();
        }
        mainTimer.schedule(animTask2, 0, 100);
    }

    /**
     * *************************************** 蓝牙回调****************************************
     */
    @Override
    public void onDataGet(int type, byte[] data) {
        // Dispatches each packet type to the one update that depends on it; the update methods
        // read the parsed values from DeviceInfo.
        switch (type) {
            case Constant.UPDATE_FIRMWARE_YES:
                updateRightImg();
                break;
            case BluetoothProtocol.BLUE_TYPE_SWITCH:
                updatePowerSwitch();
                break;
            case BluetoothProtocol.BLUE_TYPE_STALL:
                updateWindMode();
                break;
            case BluetoothProtocol.BLUE_TYPE_REAL_TIME:
                updateRunTime();
                break;
            case BluetoothProtocol.BLUE_TYPE_TOTAL_TIME:
                updateAirVolume();
                break;
            case BluetoothProtocol.BLUE_TYPE_FILTER_TIME:
                updateRemainTime();
                break;
            case BluetoothProtocol.BLUE_TYPE_FILTER_TIMEOUT:
                updateErrorView();
                break;
            case BluetoothProtocol.BLUE_TYPE_PM:
                updateBackground();
                break;
            case BluetoothProtocol.BLUE_TYPE_FILTER_ID:
                updateFilterMessage();
                break;
            case Constant.UPDATE_VIEW:
                // The city name has one character removed before display, and an empty city leaves
                // the current text.
                if (infoValue[5] != null && !StringUtil.isEmpty(LibInfoUtil.getCity())) {
                    infoValue[5].setText(LibInfoUtil.getCity().replace("市", ""));
                }
                break;
            default:
                break;
        }
    }

    /**
     * CONNECTED redraws the connected look. SEARCHING only changes the subtitle. CONNECTING starts
     * the timeout check and then also runs disConnectView, which shows the connecting fan mode and
     * subtitle. CONNECT_FAILED shows the search tip.
     */
    @Override
    public void onConnectChange(int type) {
        switch (type) {
            case Constant.CONNECTED:
                connectView();
                break;
            case Constant.SEARCHING:
                setTitleSubtitle(R.string.device_searching);
                break;
            case Constant.CONNECTING:
                checkConnectTimeOut();
                // falls through
            case Constant.DISCONNECTED:
                disConnectView();
                break;
            // Shows the tip only if a timeout check created the scan dialog earlier.
            case Constant.CONNECT_FAILED:
                showSearchTip();
                break;
            default:
                break;
        }
    }

    /**
     * The subtitle change is posted to the UI thread.
     */
    @Override
    public void onBTScanStart() {
        super.onBTScanStart();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitleSubtitle(R.string.device_searching);
            }
        });
    }

    @Override
    public void onBTScanStop() {
        super.onBTScanStop();
        // Does not overwrite the subtitle when the scan ended because a connection started or
        // finished.
        if (!PluginBluetoothManager.instance.isConnected() && !PluginBluetoothManager.instance.isConnecting()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitleSubtitle(R.string.bt_disconnected);
                }
            });
        }
    }

    /**
     * Requests the location permission group and stores the result in LibInfoUtil, which the power
     * button checks before acting.
     */
    public void requestLocationPermissions() {
        PermissionManager.with(this)
                .permission(Permission.Group.LOCATION)
                .request(new onPermissionResultListener() {

                    @Override
                    public void onGranted() {
                        // A grant moves straight on to enabling Bluetooth or opening the scan
                        // screen.
                        LibInfoUtil.setLocationPermission(true);
                        checkBt(true);
                    }

                    @Override
                    public void onDenied() {
                        LibInfoUtil.setLocationPermission(false);
                        showToast(R.string.bt_not_location_permission);
                        setTitleSubtitle(R.string.bt_disconnected);
                    }

                    @Override
                    public void onAlwaysDenied(SettingRequest settingRequest) {
                        // A permanent denial offers a dialog that opens app settings with request
                        // code 102; onActivityResult rechecks the permission when the user
                        // returns.
                        LibInfoUtil.setLocationPermission(false);
                        setTitleSubtitle(R.string.bt_disconnected);
                        new RoidmiDialog(activity())
                                .setTitleText(R.string.permission_tip)
                                .setMessage(R.string.bt_not_location_permission)
                                .setRight(R.string.settings_go)
                                .setRightListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The code must match the 102 checked in onActivityResult.
                                        settingRequest.start(102);
                                    }
                                })
                                .show();
                    }
                });
    }
}
