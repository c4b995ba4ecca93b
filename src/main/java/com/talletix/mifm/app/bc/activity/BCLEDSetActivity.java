/*
 * LED colour picker. Tapping a colour stores a numeric code and shows the arrow for it; nothing
 * reaches the device until the OK button sends the stored code through
 * PluginBluetoothManager.setColor. The cancel button closes the page without sending. A
 * main-looper handler receives connection changes and closes the page on disconnect.
 */
package com.talletix.mifm.app.bc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;

import java.lang.ref.WeakReference;

/**
 * 设置灯光
 * 表示色块颜色是否选中
 */
public class BCLEDSetActivity extends PluginTitleBaseActivity implements View.OnClickListener {

    //红，绿，蓝，青，关
    private ImageView red_arrow, green_arrow, blue_arrow, qing_arrow, close_arrow;
    //选择颜色
    private int selectColor;
    private MyHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledselector);
    }

    /**
     * Drops queued messages and clears the handler, so later onConnectChange calls do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void initView() {
        super.initView();
        // finish() does not stop initView, so the views are still found and the handler is still
        // created when Bluetooth is off.
        if (!PluginBluetoothManager.instance.getBtState()) {
            showToast(R.string.bt_not_connect);
            finish();
        }
        mHandler = new MyHandler(this);
        //设置标题
        setTitleMain(R.string.LED_title);
        //设置标题背景色
        setTitleBackground(R.color.title_bg);

        red_arrow = findViewById(R.id.LED_red_arrow);
        green_arrow = findViewById(R.id.LED_green_arrow);
        blue_arrow = findViewById(R.id.LED_blue_arrow);
        qing_arrow = findViewById(R.id.LED_qing_arrow);
        close_arrow = findViewById(R.id.LED_close_arrow);
        findViewById(R.id.LED_red).setOnClickListener(this);
        findViewById(R.id.LED_green).setOnClickListener(this);
        findViewById(R.id.LED_blue).setOnClickListener(this);
        findViewById(R.id.LED_qing).setOnClickListener(this);
        findViewById(R.id.LED_close).setOnClickListener(this);
        findViewById(R.id.LED_cannel).setOnClickListener(this);
        findViewById(R.id.LED_ok).setOnClickListener(this);
        // The starting selection comes from the colour cached in PluginBluetoothManager.
        setLED(PluginBluetoothManager.instance.getLedColor());
    }

    /**
     * 显示当前被选择的颜色
     */
    private void setLED(int color) {
        // All five arrows are hidden, then one is shown by code: 1 red, 2 green, 3 blue, 5 qing, 8
        // close. Any other code shows no arrow but is still stored in selectColor and would be
        // sent on OK.
        selectColor = color;
        red_arrow.setVisibility(View.GONE);
        green_arrow.setVisibility(View.GONE);
        blue_arrow.setVisibility(View.GONE);
        qing_arrow.setVisibility(View.GONE);
        close_arrow.setVisibility(View.GONE);
        switch (color) {
            case 1:
                red_arrow.setVisibility(View.VISIBLE);
                break;
            case 2:
                green_arrow.setVisibility(View.VISIBLE);
                break;
            case 3:
                blue_arrow.setVisibility(View.VISIBLE);
                break;
            case 5:
                qing_arrow.setVisibility(View.VISIBLE);
                break;
            case 8:
                close_arrow.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Colour taps change only the local selection. LED_ok sends selectColor and leaves the
        // page open.
        if (id == R.id.LED_red) {// 红灯
            setLED(1);
        } else if (id == R.id.LED_green) {// 绿灯
            setLED(2);
        } else if (id == R.id.LED_blue) {// 蓝灯
            setLED(3);
        } else if (id == R.id.LED_qing) {// 青灯
            setLED(5);
        } else if (id == R.id.LED_close) {// 关闭
            setLED(8);
        } else if (id == R.id.LED_cannel) {
            //退出
            finish();
        } else if (id == R.id.LED_ok) {
            // 设置
            PluginBluetoothManager.instance.setColor(selectColor);
        }
    }

    @Override
    public void onConnectChange(int connectState) {
        // The connection state is posted as the message code; MyHandler acts only on
        // Constant.DISCONNECTED.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(connectState);
        }
    }

    /**
     * Holds the activity weakly on the main looper. On disconnect it calls finish() after the
     * toast.
     */
    private static class MyHandler extends Handler {
        WeakReference<BCLEDSetActivity> mOuter;

        MyHandler(BCLEDSetActivity activity) {
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BCLEDSetActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                //设备断开连接
                case Constant.DISCONNECTED:
                    activity.showToast(R.string.bc_bt_lost);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
