/*
 * Picks the FM channel for the setup guide and animates the dial and frequency text from a
 * previous value to it. initView creates the handler and formatter, then initData works in one of
 * two ways. When PluginBluetoothManager reports isEmptyFindDevice, it calls findEmptyFM and leaves
 * the dial for GuideHandler's FM_EMPTY branch. Otherwise it reads stored channels, keeps them
 * within 87.5–108 MHz, starts the animation and sends the channel to the device. Device replies
 * and connection changes reach GuideHandler, which is bound to the main looper, so every view
 * update runs on the main thread.
 */
package com.talletix.mifm.app.bc.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.app.bc.BCConstant;
import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.app.bc.widget.FMCircle;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class GuideFMSetActivity extends PluginBaseActivity implements View.OnClickListener {
    private FMCircle view;
    /**
     * Target frequency in MHz that the animation ends on. 96.4f is a float widened to double
     * (about 96.4000015), and df rounds it back to "96.4".
     */
    private double defaultFM = 96.4f; // 默认值
    /**
     * Start frequency of the animation. It stays 0 when no channel list is returned, and the range
     * check in initData then replaces it.
     */
    private double pre; // 前一个值，调节频率值
    private TextView fm;
    private DecimalFormat df;
    private GuideHandler mHandler;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_guide_fm_setting);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The handler is cleared only when the activity is really finishing, so replies can still
        // be handled during an ordinary stop.
        if (isFinishing()) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    @Override
    public void initView() {
        mHandler = new GuideHandler(this);
        // Always one decimal place: 96.4 gives "96.4", and 100 gives "100.0".
        df = new DecimalFormat("###.0");
        view = findViewById(R.id.fm_setting_view);
        fm = findViewById(R.id.fm);
        findViewById(R.id.next).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // On this path the text shows the stored current channel until an FM_EMPTY message sets
        // the dial.
        if (PluginBluetoothManager.instance.isEmptyFindDevice()) {
            PluginBluetoothManager.instance.findEmptyFM();
            setFMValue(df.format(BCInfoUtil.getCurrentChannel()));
            return;
        }
        // The first entry is the new channel and the second is the previous one. With one entry,
        // pre starts 6.4 lower: 96.4 gives 90.0.
        List<Float> channels = DataManager.getInstance().getChannelByIndex();
        if (channels != null) {
            if (!channels.isEmpty()) {
                defaultFM = channels.get(0);
            }
            if (channels.size() > 1) {
                pre = channels.get(1);
            } else {
                pre = defaultFM - 6.4f;
            }
        }
        // Values outside 87.5–108 fall back. This also catches pre still at 0 when channels is
        // null: pre = 96.4 - 6.4 = 90.0.
        if (defaultFM < 87.5 || defaultFM > 108) {
            defaultFM = 96.4f;
        }
        if (pre < 87.5 || pre > 108) {
            pre = defaultFM - 6.4f;
        }
        view.setCurValue(defaultFM);
        view.setPreValue(pre);
        startAn();

        // The channel is stored and sent only after the animation starts; the animation itself
        // changes only the view.
        BCInfoUtil.setCurrentChannel((float) defaultFM);
        PluginBluetoothManager.instance.setChannel((float) defaultFM);
    }


    private void refresh(float fract) {
        view.refresh(fract);
        // Linear interpolation: with pre=90.0, defaultFM=96.4 and fract=0.5, the result is 90.0 +
        // 6.4*0.5 = 93.2.
        double tem = pre + (defaultFM - pre) * fract;
        setFMValue(df.format(tem));
    }

    private void setFMValue(String value) {
        SpannableStringBuilder spanText = new SpannableStringBuilder(value + "MHz");
        // The 25 dip size (true means dip units) covers only the three "MHz" characters after the
        // number, which keeps the TextView's own size.
        spanText.setSpan(new AbsoluteSizeSpan(25, true), value.length(), spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fm.setText(spanText);
    }

    public void startAn() {
        // Each call starts a new animator from 0 to 1 over 2000 ms and passes each frame's
        // fraction to refresh.
        ValueAnimator a = ValueAnimator.ofFloat(0, 1);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                refresh((Float) arg0.getAnimatedValue());
            }
        });
        a.setDuration(2000);
        a.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            startActivityInRight(GuideVoiceDActivity.class);
            finish();
        }

    }

    @Override
    public void onPressedBack() {
        // The channel index is reset on every back press, whether or not the device is connected.
        DataManager.getInstance().resetChannelIndex();
        if (BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
            super.onPressedBack();
        } else {
            finish();
        }
    }

    @Override
    public void onConnectChange(int tag) {
        if (mHandler != null) {
            // The tag becomes the message's what, with obj left null, so handleMessage branches on
            // it on the main looper.
            mHandler.sendEmptyMessage(tag);
        }
    }

    @Override
    public void onDataGet(int msg, byte[] value) {
        switch (msg) {
            case BCConstant.FM_EMPTY:
                // Bytes 3 and 4 must exist in value. Their hex text is parsed as a decimal number
                // and divided by 10, so text "0964" gives 964 / 10 = 96.4.
                String hex = ByteUtil.toHexString(new byte[]{value[3], value[4]});
                // 87.5 is kept only when the hex text is empty.
                float f = 87.5f;
                if (!StringUtil.isEmpty(hex)) {
                    f = Float.parseFloat(hex) / 10;
                }
                // The field is read once, so the null check and the send use the same reference
                // even if onStop clears it in between.
                GuideHandler handler = mHandler;
                if (handler == null) {
                    break;
                }
                Message message = handler.obtainMessage();
                message.what = msg;
                // f is boxed as a Float, and handleMessage casts it back with (float).
                message.obj = f;
                handler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    /**
     * Static class with a weak reference, so queued messages do not keep a finished activity
     * reachable. Messages are dropped once the activity is gone.
     */
    private static class GuideHandler extends Handler {
        private final WeakReference<GuideFMSetActivity> reference;

        GuideHandler(GuideFMSetActivity activity) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GuideFMSetActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case BCConstant.FM_EMPTY:
                    // With a received frequency, the animation moves from the stored current
                    // channel to it. Without one, it ends on the current channel and starts 6.4
                    // below.
                    if (msg.obj != null) {
                        activity.defaultFM = (float) msg.obj;
                        activity.pre = BCInfoUtil.getCurrentChannel();
                    } else {
                        activity.defaultFM = BCInfoUtil.getCurrentChannel();
                        activity.pre = activity.defaultFM - 6.4f;
                    }
                    activity.view.setCurValue(activity.defaultFM);
                    activity.view.setPreValue(activity.pre);
                    activity.startAn();

                    BCInfoUtil.setCurrentChannel((float) activity.defaultFM);
                    PluginBluetoothManager.instance.setChannel((float) activity.defaultFM);
                    break;
                case Constant.DISCONNECTED:
                    // The back logic resets the channel index and, when not connected, finishes
                    // the activity.
                    activity.onPressedBack();
                    break;
                default:
                    break;

            }
        }
    }
}
