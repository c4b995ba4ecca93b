/*
 * Runs the launch screen. When the stored accepted privacy version is older than the built-in one,
 * a privacy dialog must be agreed first; otherwise the area is picked from the country and showBG
 * runs at once. showBG may decode a cached advert image, scaled and cropped to the screen, then
 * starts a worker thread that loads install and traffic data and waits at least two seconds before
 * calling comeIn. The skip button, the timer and a resume after a back press all lead to comeIn,
 * which runs once and opens login or main.
 */
package com.talletix.mifm;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.talletix.mifm.advert.AdvertInfoUtil;
import com.talletix.mifm.advert.AdvertManager;
import com.talletix.mifm.broadcastReceiver.MainUpdateReceiver;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.common_ui.util.DisplayUtil;
import com.talletix.mifm.lib.common_ui.util.permission.PermissionManager;
import com.talletix.mifm.lib.common_ui.util.permission.onPermissionResultListener;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.login.LoginActivity;
import com.talletix.mifm.login.LoginManager;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.more.ProtocolActivity;
import com.talletix.mifm.traffic.TrafficHelper;
import com.talletix.mifm.util.InfoUtil;
import com.talletix.mifm.util.PrivacyDialog;
import com.talletix.mifm.widget.GuideView;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.runtime.setting.SettingRequest;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 启动界面
 */
public class GuideActivity extends BaseActivity {

    /**
     * 是否单击了跳过
     */
    private boolean isClick = false;
    /**
     * Set by the first comeIn so a later trigger (timer, skip or resume) cannot start a second
     * activity.
     */
    private boolean isComeIn = false;

    /**
     * Registered once in initView and unregistered in onDestroy; null whenever it is not
     * registered.
     */
    private MainUpdateReceiver updateMainRec = null;
    private MainHandler mHandler;
    /**
     * Non-null only while an in-date advert image file exists; onPressedBack reads it to decide
     * whether back is allowed.
     */
    private File launchPic;
    /**
     * At most one countdown thread exists: showBG cancels any previous one before starting
     * another, and onDestroy cancels the last.
     */
    private StartThread mStartThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT closes this instance before any layout
        // is set.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setNeedTitleBar(true);
        setContentView(R.layout.activity_guide);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isClick comes from onPressedBack; comeIn's isComeIn guard keeps this from entering
        // twice.
        if (isClick) {
            comeIn();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateMainRec != null) {
            unregisterReceiver(updateMainRec);
            updateMainRec = null;
        }
        if (mHandler != null) {
            // Clearing queued messages before dropping the handler keeps a late message from
            // calling showBG or locationFail on a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        cancelThread();
    }

    @Override
    public void initView() {

        // Created before the receiver, which is given this handler.
        mHandler = new MainHandler(this);

        if (updateMainRec == null) {
            updateMainRec = new MainUpdateReceiver(mHandler);
            IntentFilter intentFilter = new IntentFilter();
            registerReceiver(updateMainRec, intentFilter);
        }
        //同意协议版本
        int privacyVersion = InfoUtil.PRIVACY_VERSION;
        // E.g. built-in version 3 against stored 2 shows the dialog; agreeing stores 3, so next
        // launch 3 > 3 is false and it is skipped.
        if (privacyVersion > InfoUtil.getPrivacyVersion()) {
            //未同意协议
            PrivacyDialog dialog = new PrivacyDialog(this);
            dialog.setListener(new PrivacyDialog.onPrivacyDialogListener() {
                @Override
                public void onAgree() {
                    InfoUtil.setPrivacyVersion(privacyVersion);
                    AreaUtils.setSelectIdByCountry(getCountry());
                    showBG();
                }

                @Override
                public void onSeePrivacy() {
                    startActivityInRight(ProtocolActivity.class);
                }

                @Override
                public void onCancel() {
                    // Refusing closes the screen without starting the countdown thread.
                    finish();
                }
            });
            dialog.show();
        } else {
            AreaUtils.setSelectIdByCountry(getCountry());
            showBG();
        }
        // Set whether or not the dialog was shown or agreed.
        LibInfoUtil.setIsClickIn(true);

    }

    /**
     * 有启动页时禁用返回键
     */
    @Override
    public void onPressedBack() {
        try {
            //有启动页不能返回
            if (launchPic == null) {
                isClick = true;
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    private void showBG() {
        setRootView(null);
        //根据广告信息设置背景
        if (AdvertInfoUtil.getLaunchBeginTime() * 1000L <= System.currentTimeMillis() && AdvertInfoUtil.getLaunchOverTime() * 1000L > System.currentTimeMillis()) {
            File file = new File(AdvertManager.PATH_LAUNCH_ACTIVE + "/Launch_Pic");
            if (file.exists() && file.isFile()) {
                launchPic = file;
            }
            if (launchPic != null) {
                GuideView imageView = findViewById(R.id.guide_active_img);
                BitmapFactory.Options options = new BitmapFactory.Options();
                //如果设置为true，不获取图片，不分配内存，但会返回图片的高宽度信息。
                options.inJustDecodeBounds = true;
                // This pass fills only outWidth and outHeight.
                BitmapFactory.decodeFile(launchPic.getPath(), options);
                int screenWidth = DisplayUtil.getScreenWidth();
                int screenHeight = DisplayUtil.getScreenHeight();

                //计算图片缩放比例
                options.inSampleSize = (options.outWidth / screenWidth);
                // Second pass decodes pixels downsampled by the width ratio; e.g. a 2160-wide
                // image on a 1080 screen gives 2, halving each side, and values of 1 or less
                // decode at full size.
                options.inJustDecodeBounds = false;
                Bitmap map = BitmapFactory.decodeFile(launchPic.getPath(), options);
                if (map != null) {
                    //处理9比16以外的屏幕剪切
                    if (screenWidth * 16 != screenHeight * 9) {
                        float size = (float) screenWidth / map.getWidth();
                        // size fits the bitmap to screen width and increase is how many screen
                        // rows the scaled image overhangs; e.g. a 1080x1920 bitmap on 1080x1800
                        // gives size 1.0 and increase 120, on 1080x2340 it is negative and nothing
                        // is cut.
                        int increase = (int) (map.getHeight() * size) - screenHeight;
                        if (increase > 0) {
                            int inSampleSize = Math.max(options.inSampleSize, 1);
                            //如果按比例缩放获取图片，涨的太长的情况下，要裁剪.
                            increase = (int) (increase / size);
                            // Both limits are divided by inSampleSize so they keep the same share
                            // of a downsampled image.
                            int MAX_CUT = 392 / inSampleSize;
                            int MI1_MAX_CUT = 360 / inSampleSize;
                            if (increase > MAX_CUT) {
                                //裁剪
                                int startPointT = 196 / inSampleSize;
                                // E.g. inSampleSize 1 and increase 500: startPointT 196, endPoint
                                // min(304, 360) = 304, so rows 196 to height-108 are kept and 196
                                // overhanging rows remain.
                                int endPoint = Math.min(increase - startPointT, MI1_MAX_CUT);
                                map = Bitmap.createBitmap(map, 0, startPointT, map.getWidth(), map.getHeight() - endPoint);
                            } else {
                                // A smaller overhang is split evenly, e.g. 120 rows drop 60 from
                                // the top and 60 from the bottom.
                                map = Bitmap.createBitmap(map, 0, increase / 2, map.getWidth(), map.getHeight() - increase);
                            }
                        }
                    }
                    imageView.setImageBitmap(map);
                    imageView.setLister(new GuideView.OnMyListener() {
                        @Override
                        public void onSkip() {
                            comeIn();
                        }

                        @Override
                        public void onClick() {
                            // A tap opens the advert link only when jumping is enabled and the id
                            // is positive; it does not leave the splash.
                            if (AdvertInfoUtil.getLaunchJump() && AdvertInfoUtil.getLaunchID() > 0) {
                                String webUrl = AdvertManager.getInstance().getJumpUrl(1, AdvertInfoUtil.getLaunchID());
                                openWeb(webUrl);
                            }
                        }
                    });
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
        //线程倒计时后进入
        cancelThread();
        mStartThread = new StartThread();
        mStartThread.start();

    }

    /**
     * 进入系统
     */
    private void comeIn() {
        if (isComeIn) {
            return;
        }
        isComeIn = true;
        Intent intent = new Intent();
        // With no area set the user always goes to login; otherwise being logged in, then
        // UIManager's isTest flag, selects main, and login is the fallback.
        if (AreaUtils.isEmpty()) {
            intent.setClass(activity(), LoginActivity.class);
        } else {
            if (LoginManager.getInstance().isLogin()) {
                intent.setClass(activity(), MainActivity.class);
            } else if (UIManager.getInstance().isTest) {
                intent.setClass(activity(), MainActivity.class);
            } else {
                intent.setClass(activity(), LoginActivity.class);
            }
        }
        startActivityInRight(intent);
        finish();
    }

    private void cancelThread() {
        if (mStartThread != null) {
            // If the thread has not yet passed its sleep, the interrupt makes sleep throw, so it
            // ends without calling comeIn.
            mStartThread.interrupt();
        }
        mStartThread = null;
    }


    /**
     * 申请定位权限
     */
    private void requestPermissionLocation() {
        //先申请权限后定位
        PermissionManager.with(this).permission(Permission.Group.LOCATION).request(new onPermissionResultListener() {

            @Override
            public void onGranted() {
                //获取到定位权限
                setLocationResult(true);
            }

            @Override
            public void onDenied() {
                setLocationResult(false);
            }

            @Override
            public void onAlwaysDenied(SettingRequest request) {
                setLocationResult(false);
            }
        });

    }

    /**
     * Stores the outcome; granted shows the locating view and waits for a handler message, denied
     * falls back to the country-based area via locationFail.
     */
    private void setLocationResult(boolean isAllPermission) {
        LibInfoUtil.setLocationPermission(isAllPermission);
        if (isAllPermission) {
            //显示定位中界面
            findViewById(R.id.logining).setVisibility(View.VISIBLE);
        } else {
            //定位失败
            locationFail();
        }
    }

    /**
     * 定位失败
     */
    private void locationFail() {
        //不定位
        AreaUtils.setSelectIdByCountry(getCountry());
        showBG();
    }

    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; bound
     * to the main looper so showBG touches views on the UI thread.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<GuideActivity> mOuter;

        MainHandler(GuideActivity outer) {
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(outer);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuideActivity activity = mOuter.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //定位成功
                    case 1516:
                        // 1516 takes the country stored in LibInfoUtil, while 1517 goes through
                        // locationFail, which uses the activity's getCountry.
                        AreaUtils.setSelectIdByCountry(LibInfoUtil.getCountry());
                        activity.showBG();
                        break;
                    //定位失败
                    case 1517:
                        activity.locationFail();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Runs off the UI thread, so entry is posted back with runOnUiThread.
     */
    private class StartThread extends Thread {
        @Override
        public void run() {
            try {
                long time = System.currentTimeMillis();
                FileUtil.getInstallInfo();
                TrafficHelper.getTrafficByCity(activity(), false);
                // Pads the work to two seconds: loading in 700 ms sleeps 1300 ms, loading over
                // 2000 ms does not sleep.
                if (System.currentTimeMillis() - time < 2000) {
                    Thread.sleep(2000 - (System.currentTimeMillis() - time));
                }
                // isClick means back was pressed and the activity is finishing, so no next screen
                // is started.
                if (!isClick) {
                    runOnUiThread(GuideActivity.this::comeIn);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
