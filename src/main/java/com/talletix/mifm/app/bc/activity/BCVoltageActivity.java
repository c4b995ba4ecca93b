/*
 * Battery voltage warning page with one switch. The switch shows the value cached in
 * PluginBluetoothManager; a tap sends the inverse of that cached value to the device.
 * DEVICE_VOLTAGE_TIP data makes the handler re-read the cached value and redraw without sending.
 * Disconnection shows a toast and closes the page.
 */
package com.talletix.mifm.app.bc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.talletix.mifm.app.bc.BCConstant;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_ui.ui.widget.SwitchButton;

import java.lang.ref.WeakReference;

/**
 * 电池电压预警
 */
public class BCVoltageActivity extends PluginTitleBaseActivity {

    private SwitchButton state;
    private BCVHandler mHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voltage);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The handler is released only when finishing, so a page stopped in the background keeps
        // receiving events.
        if (isFinishing()) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }
    /**
     * 初始化
     */
    @Override
    public void initView() {
        super.initView();
        //设置标题背景色
        setTitleBackground(R.color.BT_bc_link);
        //设置标题
        setTitleMain(R.string.valtage);
        mHandler = new BCVHandler(this);
        //开关按钮
        state = findViewById(R.id.voltage_tip_state);
        //设置点击事件
        findViewById(R.id.voltage_tip).setOnClickListener(this);
        //设置当前开关显示状态
        setVoltageMode(PluginBluetoothManager.instance.getVoltageTip(), false);
        // The switch first shows the cached value with sending off, then getVoltageAlertState is
        // called on the manager.
        PluginBluetoothManager.instance.getVoltageAlertState();
    }

    /**
     * 设置当前开关显示状态
     *
     * @param newState 开关状态
     * @param toast    是否同时发送到设备
     */
    private void setVoltageMode(boolean newState, boolean toast) {
        state.setSwitch(newState);
        if (toast) {
            PluginBluetoothManager.instance.setVoltageAlertState(newState);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.voltage_tip) {
            // The new state is the inverse of the manager's cached value, not of the switch as
            // drawn.
            boolean tip = PluginBluetoothManager.instance.getVoltageTip();
            setVoltageMode(!tip, true);
        }
    }

    @Override
    public void onDataGet(int dataType, byte[] data) {
        // The data bytes are not read here; the handler reads the state back from
        // PluginBluetoothManager instead.
        switch (dataType) {
            //电池电压预警状态
            case BCConstant.DEVICE_VOLTAGE_TIP:
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(BCConstant.DEVICE_VOLTAGE_TIP);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onConnectChange(int connectState) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(connectState);
        }
    }

    /**
     * Holds the activity weakly on the main looper, so posted messages do not keep a closed page
     * alive.
     */
    private static class BCVHandler extends Handler {
        private final WeakReference<BCVoltageActivity> reference;

        BCVHandler(BCVoltageActivity activity) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BCVoltageActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case BCConstant.DEVICE_VOLTAGE_TIP:
                    // Sending is off here, so redrawing from device data does not write the same
                    // state back.
                    activity.setVoltageMode(PluginBluetoothManager.instance.getVoltageTip(),false);
                    break;
                case Constant.DISCONNECTED:// 断开连接
                    activity.showToast(R.string.bc_bt_lost);
                    activity.finishOutRight();
                    break;
                default:
                    break;
            }
        }
    }
}
