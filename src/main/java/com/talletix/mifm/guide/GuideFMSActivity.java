/*
 * Shows the setup guide's FM frequency on a dial and a text field and sends it to the Bluetooth
 * device. On create, it registers a receiver for the fm.empty broadcast that reports to
 * messageHandler. It then restores the frequency, either by asking the device when FM is ready or
 * from the saved frequency list. The restore path and message 502 both set previousFreq and
 * currentFreq, push currentFreq to the device and settings, and run a two-second animation that
 * moves dial and text from the previous value to the current one.
 */
package com.talletix.mifm.guide;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.broadcastReceiver.FmEmptyReceiver;
import com.talletix.mifm.utils.SettingsPrefs;
import com.talletix.mifm.widget.FMCirdrl;

import java.text.DecimalFormat;
import java.util.List;

public class GuideFMSActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Frequencies in MHz. 96.4 is the default current value, and previousFreq is only the
     * animation's starting point.
     */
    private float previousFreq, currentFreq = 96.4f;

    private FMCirdrl dialView;
    private TextView frequencyText;
    private DecimalFormat format;
    /**
     * Registered once in onCreate and unregistered in onDestroy.
     */
    private FmEmptyReceiver emptyReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_fm_setting);
        setActivityName("GuideFMSActivity");
        baseInit();
        initViews();
        registerEmptyReceiver();
        restoreFrequency();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEmptyReceiver();
    }

    private void registerEmptyReceiver() {
        if (emptyReceiver == null) {

            emptyReceiver = new FmEmptyReceiver(messageHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("roidmi.action.fm.empty");
            registerReceiver(emptyReceiver, filter);
        }
    }

    private void unregisterEmptyReceiver() {
        unregisterReceiver(emptyReceiver);
        emptyReceiver = null;
    }

    private void initViews() {
        // Always shows one decimal place: 96.4 prints as 96.4 and 100 as 100.0.
        format = new DecimalFormat("###.0");
        dialView = (FMCirdrl) findViewById(R.id.fm_setting_view);
        frequencyText = (TextView) findViewById(R.id.fm);
        findViewById(R.id.next).setOnClickListener(this);
    }

    private List<String> saveList;

    private void restoreFrequency() {
        if (BluetoothManager.getInstance().isFmReady()) {
            // When FM is ready, the device is asked for its frequency while the saved value is
            // shown.
            BluetoothManager.getInstance().requestFrequency();
            frequencyText.setText(format.format(SettingsPrefs.getFrequency()));
        } else {
            // Index 0 holds the current frequency and index 1 the previous one. A missing or
            // out-of-band current value becomes 96.4, and a missing or out-of-band previous value
            // becomes current minus 6.4. An empty list animates from 90.0 up to 96.4.
            saveList = AppConfig.getInstance().getSavedFrequencies();
            if (saveList != null && saveList.size() > 0) {
                currentFreq = Float.valueOf(saveList.get(0));
            }
            if (saveList != null && saveList.size() > 1) {
                previousFreq = Float.valueOf(saveList.get(1));
            } else {
                previousFreq = currentFreq - 6.4f;
            }
            if (currentFreq < 87.5f || currentFreq > 108.0f)
                currentFreq = 96.4f;
            if (previousFreq < 87.5f || previousFreq > 108.0f)
                previousFreq = currentFreq - 6.4f;

            dialView.setDefalut_Value(currentFreq);
            dialView.setPreValue(previousFreq);
            animateDial();
            BluetoothManager.getInstance().setFrequency(currentFreq);
            SettingsPrefs.saveFrequency(currentFreq);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 502:
                    if (msg.obj != null) {
                        currentFreq = (Float) msg.obj;
                        previousFreq = SettingsPrefs.getFrequency();
                    } else {
                        currentFreq = SettingsPrefs.getFrequency();
                        previousFreq = currentFreq - 6.4f;
                    }
                    dialView.setDefalut_Value(currentFreq);
                    dialView.setPreValue(previousFreq);
                    animateDial();
                    BluetoothManager.getInstance().setFrequency(currentFreq);
                    SettingsPrefs.saveFrequency(currentFreq);
                    break;
                default:
                    break;
            }
        }
    };

    public void animateDial() {
        // Each frame passes the 0–1 fraction to updateFrequency, so dial and text move together
        // over 2000 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取 0.0f ~ 1.0f 的偏移量值
                float percent = (Float) animation.getAnimatedValue();
                updateFrequency(percent);
            }
        });
        animator.setDuration(2000);
        animator.start();
    }


    /**
     * With previous 90.0 and current 96.4, percent 0.5 gives 93.2, and percent 1 shows 96.4.
     */
    public void updateFrequency(float percent) {
        // 根据百分比值更新当前频率值
        double currentValue = previousFreq + (currentFreq - previousFreq) * percent;

        // 设置自定义View和文本框的值
        dialView.setProgress(percent);
        frequencyText.setText(format.format(currentValue));
    }

    @Override
    public void onBackPressed() {
        // AppConfig restores its frequencies before leaving. On the first run back simply
        // finishes; later runs use finishOutRight.
        AppConfig.getInstance().restoreFrequencies();
        if (SettingsPrefs.isFirstRun()) {
            finish();
        } else {
            finishOutRight();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // This screen finishes after opening GuideVoiceDActivity, so it is no longer on
                // the back stack.
                startActivityInRight(null, GuideVoiceDActivity.class);
                finish();
                break;
        }
    }
}
