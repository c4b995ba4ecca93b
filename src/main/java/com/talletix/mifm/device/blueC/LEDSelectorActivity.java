/*
 * Dialog screen for picking the device LED color from five choices, each marked by an arrow beside
 * the current pick. The pick lives in selectedColor until OK sends it through
 * BluetoothManager.setLed and stores it in SettingsPrefs. Cancel, back, a tap on the outer layout,
 * a touch release not consumed by a child, or a lost Bluetooth link all go through closeSelector.
 * closeSelector animates the panel out and then finishes. The codes 1, 2, 3, 5 and 8 match those
 * drawn by DeviceBlueCActivity.updateLedState.
 */
package com.talletix.mifm.device.blueC;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talletix.mifm.DialogBaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.h.AnimationUtil;
import com.talletix.mifm.h.SettingsPrefs;

public class LEDSelectorActivity extends DialogBaseActivity implements View.OnClickListener {

    private View topLayout;
    private ImageView redArrow, greenArrow, blueArrow, qingArrow, closeArrow;
    /**
     * Limits the background fade and the entrance animation to the first onResume.
     */
    private boolean firstResume = true;
    /**
     * True until the first closeSelector call, so later close requests are ignored while the exit
     * is under way.
     */
    private boolean closing = true;
    private int selectedColor;

    //*********************************** 选择颜色 ***************************************************
    private void selectColor(int ledStatus) {
        // The value is kept even when no case matches, in which case every arrow stays hidden and
        // OK would send that value as is.
        selectedColor = ledStatus;
        redArrow.setVisibility(View.GONE);
        greenArrow.setVisibility(View.GONE);
        blueArrow.setVisibility(View.GONE);
        qingArrow.setVisibility(View.GONE);
        closeArrow.setVisibility(View.GONE);
        switch (ledStatus) {
            case 1:
                redArrow.setVisibility(View.VISIBLE);
                break;
            case 2:
                greenArrow.setVisibility(View.VISIBLE);
                break;
            case 3:
                blueArrow.setVisibility(View.VISIBLE);
                break;
            case 5:
                qingArrow.setVisibility(View.VISIBLE);
                break;
            case 8:
                closeArrow.setVisibility(View.VISIBLE);
                break;
        }
    }
    //***************************************************************************************************************************

    //***************************************** 初始化界面 **********************************************************************
    private void initViews() {
        topLayout = findViewById(R.id.LED_base_layout);

        redArrow = (ImageView) findViewById(R.id.LED_red_arrow);
        greenArrow = (ImageView) findViewById(R.id.LED_green_arrow);
        blueArrow = (ImageView) findViewById(R.id.LED_blue_arrow);
        qingArrow = (ImageView) findViewById(R.id.LED_qing_arrow);
        closeArrow = (ImageView) findViewById(R.id.LED_close_arrow);

        // A tap on the outer layout closes the dialog just like cancel.
        topLayout.setOnClickListener(this);
        findViewById(R.id.LED_red).setOnClickListener(this);
        findViewById(R.id.LED_green).setOnClickListener(this);
        findViewById(R.id.LED_blue).setOnClickListener(this);
        findViewById(R.id.LED_qing).setOnClickListener(this);
        findViewById(R.id.LED_close).setOnClickListener(this);
        findViewById(R.id.LED_cannel).setOnClickListener(this);
        findViewById(R.id.LED_ok).setOnClickListener(this);
    }
    //***************************************************************************************************************************

    //*************************************** 关闭界面 **************************************************************************
    public void closeSelector() {
        if (closing) {
            closing = false;

            // The out animation lasts 200 ms, and the background thread sleeps the same 200 ms
            // before calling finish.
            topLayout.startAnimation(AnimationUtil.createOutAnimation(1.0f,
                    200L, 0L));
            topLayout.setVisibility(View.GONE);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200L);
                        finish();
                    } catch (InterruptedException localInterruptedException) {
                        localInterruptedException.printStackTrace();
                    }

                }
            });
            thread.start();
        }
    }

    @Override
    public void onBackPressed() {
        closeSelector();
    }
    //***************************************************************************************************************************

    //************************************* 蓝牙状态 ********************************************************************************
    @Override
    public void onBtDisConnected() {
        // The callback only queues message 0; the handler re-checks the connect state before
        // closing.
        handler.sendEmptyMessage(0);
    }
    //***************************************************************************************************************************

    //*************************************** 处理蓝牙的handler *****************************************************************
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // A nonzero connect state means disconnected, which shows a toast and closes
                    // the dialog. If the link is back by the time the message runs, nothing
                    // happens.
                    if (BluetoothManager.getInstance().getConnectState() != 0) {
                        showToast(R.string.bc_bt_lost);
                        closeSelector();
                    }
                    break;
            }
        }
    };
    //***************************************************************************************************************************

    //**************************************** 点击事件 ********************************************************************************
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LED_red:
                selectColor(1);
                break;
            case R.id.LED_green:
                selectColor(2);
                break;
            case R.id.LED_blue:
                selectColor(3);
                break;
            case R.id.LED_qing:
                selectColor(5);
                break;
            case R.id.LED_close:
                selectColor(8);
                break;
            case R.id.LED_ok:
                // OK sends and saves the pick, then falls through into the cancel case so it also
                // closes.
                BluetoothManager.getInstance().setLed(selectedColor);
                SettingsPrefs.setLedColor(selectedColor);
                // 确定后同样关闭界面
            case R.id.LED_cannel:
                closeSelector();
                break;
        }
    }
    //***************************************************************************************************************************

    //************************************** 启动与退出 ******************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledselector);
        setActivityName("LEDSelectorActivity");
        baseInit();
        initViews();
        // Opens with the stored color marked, so cancelling leaves the saved value unchanged.
        selectColor(SettingsPrefs.getLedColor());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            fadeInBackground();
            topLayout.startAnimation(AnimationUtil.createInAnimation(1.0f,
                    200L, 10L));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        boolean ret = false;
        // Action 1 is ACTION_UP, so lifting a finger on an area no child view consumed closes the
        // dialog.
        if (1 == paramMotionEvent.getAction()) {
            closeSelector();
            ret = true;
        } else {
            ret = super.onTouchEvent(paramMotionEvent);
        }
        return ret;
    }
    //***************************************************************************************************************************
}
