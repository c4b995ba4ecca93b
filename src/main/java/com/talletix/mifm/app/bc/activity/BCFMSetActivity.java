/*
 * FM channel page: the dial view and the channel text stay in step, and the chosen frequency is
 * sent to the device. The change button either steps through the stored channel list or, on some
 * devices, starts an empty-frequency search. Bluetooth callbacks (onConnectChange, onDataGet) and
 * the dial view post message codes to BCFMHandler on the main looper. That handler moves the dial,
 * switches which button is shown as active, turns the isClick gate on or off, and closes the page
 * on disconnect. The handler is released in onStop only when the page is finishing.
 */
package com.talletix.mifm.app.bc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.app.bc.BCConstant;
import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.app.bc.widget.ChannelNumView;
import com.talletix.mifm.app.bc.widget.FmDialView;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * FM 频道编辑页
 * 1，拖动刻度尺同步显示频道
 * 2.点击改变按钮从已经设置的频道列表选择下一个频道
 */
public class BCFMSetActivity extends PluginTitleBaseActivity {


    /**
     * Holds the selected frequency as text. The dial view writes to it after setChannelText, and
     * onResume, the confirm action and the channel cycling read it back with Float.parseFloat.
     */
    private ChannelNumView mChannelText = null;
    private TextView changeButton = null;
    private ImageView confirmButton = null;
    private FmDialView mDialView = null;
    private BCFMHandler mHandler;
    /**
     * Gate for both buttons. Only MSG_SEND_OK and MSG_SEND_NOT from the dial view change it,
     * through the handler. It starts true, so the buttons work before any such message arrives.
     */
    private boolean isClick = true;
    //搜索
    private boolean isSearch = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_channel_set);
    }


    @Override
    public void onResume() {
        // updateView runs first, then the active button is chosen. If the shown text equals
        // String.valueOf of the stored current channel, the change button is shown as active;
        // otherwise the confirm button is, matching MSG_NOT_SEND and MSG_HINT_SEND in the handler.
        super.onResume();
        //刷新页面
        updateView();
        //设置按钮状态
        if (mChannelText.getText().toString().equals(String.valueOf(BCInfoUtil.getCurrentChannel()))) {
            changeButton.setPressed(true);
            changeButton.setFocusable(true);
            confirmButton.setPressed(false);
            confirmButton.setFocusable(false);
        } else {
            changeButton.setPressed(false);
            changeButton.setFocusable(false);
            confirmButton.setPressed(true);
            confirmButton.setFocusable(true);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Cleanup happens only while finishing. The dial view is destroyed, queued messages are
        // dropped, and mHandler is set to null so onConnectChange and onDataGet do nothing
        // afterwards.
        if (isFinishing()) {
            mDialView.onDestroy();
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
        //设置标题
        setTitleMain(R.string.channel_set_title);
        //设置标题背景色
        setTitleBackground(R.color.BT_bc_link);
        // Created before setChannelHandler below, so the dial view gets a live handler.
        mHandler = new BCFMHandler(this);
        DataManager.getInstance().writeMsg("lc_5");
        //设置下边提示
        if ("zh".equalsIgnoreCase(getLanguage()) || "en".equalsIgnoreCase(getLanguage())) {
            setTitleSubtitle(R.string.channel_prompt);
        }

        //蓝牙未连接时退出
        if (!PluginBluetoothManager.instance.getBtState()) {
            // finish() does not return from initView, so the views below are still found and wired
            // even when Bluetooth is not connected.
            showToast(R.string.bt_not_connect);
            finish();
        }
        //获取当前频率显示实例
        mChannelText = findViewById(R.id.channel_set_text);
        //改变按钮，可以改变当前所设置的频率为频率列表里其他的
        changeButton = findViewById(R.id.channel_change_button);
        //确认按钮，将当前频率设置为固件当前频率
        confirmButton = findViewById(R.id.channel_confirm_button);
        //FM滑动实例
        mDialView = findViewById(R.id.channel_set_dial_view);
        //获取当前频率
        mChannelText.setText(String.valueOf(BCInfoUtil.getCurrentChannel()));
        changeButton.setOnClickListener(this);
        findViewById(R.id.channel_confirm).setOnClickListener(this);
        channels = DataManager.getInstance().getChannels();
        // If DataManager has no channels, a one-item list holding 96.4 is used, so channels.get(0)
        // in onClick always has an element.
        if (channels == null || channels.isEmpty()) {
            channels = new ArrayList<>();
            channels.add(96.4f);
        }
        mDialView.setChannelText(mChannelText);
        mDialView.setChannelHandler(mHandler);
        //当前频率显示实例初始化
        mDialView.load();
        mDialView.closeScroll(false);
    }

    /**
     * Frequencies the change button cycles through, in list order. It is never null or empty after
     * initView.
     */
    private List<Float> channels;//频率列表

    private void updateView() {
        //需要时将改变按钮显示出来
        if (DataManager.getInstance().isShowChangeButton()) {
            changeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        //将设置的频率设置为固件的频率
        if (id == R.id.channel_confirm) {
            if (isClick) {
                changeButton.setPressed(true);
                changeButton.setFocusable(true);
                // The shown value is parsed and used three times: sent with writeMsg, saved as the
                // current channel, and stored in PluginBluetoothManager. Float.valueOf makes the
                // sent text Float.toString form, such as "96.4".
                DataManager.getInstance().writeMsg("lc_5", "" + Float.valueOf(mChannelText.getText().toString()));
                BCInfoUtil.setCurrentChannel(Float.parseFloat(mChannelText.getText().toString()));
                //记录 当前记忆的频率
                PluginBluetoothManager.instance.setChannel(Float.parseFloat(mChannelText.getText().toString()));
                showToast(R.string.fm_set_note);
            }
        //改变当前设置频率
        } else if (id == R.id.channel_change_button) {
            if (isClick) {
                // When both checks pass, the button searches for an empty frequency instead of
                // cycling. isSearch is cleared and a Timer sets it back after 3000 ms, so presses
                // inside that window do nothing.
                if (PluginBluetoothManager.instance.isNewDevice() && PluginBluetoothManager.instance.isEmptyFindDevice()) {
                    //搜索空频率，3秒内不重复搜索
                    if (isSearch) {
                        isSearch = false;
                        PluginBluetoothManager.instance.findEmptyFM();
                        showToast(R.string.channel_find_empty);
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isSearch = true;
                            }
                        }, 3000);
                    }
                } else {
                    confirmButton.setPressed(true);
                    confirmButton.setFocusable(true);
                    // Finds the shown value in channels by exact float equality and takes the next
                    // entry, wrapping to the first; if nothing matches, the first entry is kept.
                    // Example: channels [87.5, 96.4, 101.1] with 101.1 shown gives index 3, which
                    // equals the size, so 87.5 is chosen.
                    float nextChannel = channels.get(0);
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i) == Float.parseFloat(mChannelText.getText().toString())) {
                            int index = i + 1;
                            if (index < channels.size()) {
                                nextChannel = channels.get(index);
                            } else {
                                nextChannel = channels.get(0);
                            }
                            break;
                        }
                    }
                    mDialView.moveTo(nextChannel, true);
                }
            }
        }
    }

    @Override
    public void onConnectChange(int connectState) {
        // The connection state is used directly as the message code, so it shares the code space
        // of BCFMHandler; only Constant.DISCONNECTED acts on it there.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(connectState);
        }
    }


    @Override
    public void onDataGet(int type, byte[] data) {
        // Copied to a local so the null check and the sends below use the same reference, even if
        // onStop clears the field.
        BCFMHandler handler = mHandler;
        if (handler == null) {
            return;
        }
        switch (type) {
            case BCConstant.FM_EMPTY_SEARCH:
                handler.sendEmptyMessage(BCConstant.FM_EMPTY_SEARCH);
                break;
            case BCConstant.FM_EMPTY:// 记忆频率
                // Bytes 3 and 4 are turned into text by ByteUtil.toHexString, parsed with
                // Float.parseFloat and divided by ten; empty text falls back to 96.4. Example:
                // text "1075" gives 107.5. data must hold at least five bytes.
                String frequency = ByteUtil.toHexString(new byte[]{data[3], data[4]});
                float f = StringUtil.isEmpty(frequency) ? 96.4f : Float.parseFloat(frequency) / 10;
                Message msg = handler.obtainMessage(BCConstant.FM_EMPTY);
                msg.obj = f;
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the main looper, so UI changes run on the main thread whichever thread posts. The
     * activity is held weakly, and messages arriving after it is collected are ignored.
     */
    private static class BCFMHandler extends Handler {
        private final WeakReference<BCFMSetActivity> mOuter;

        BCFMHandler(BCFMSetActivity activity) {
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BCFMSetActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // msg.obj is the boxed Float built in onDataGet. The confirm button is made active
                // and the dial moves to that frequency.
                case BCConstant.FM_EMPTY:
                    activity.confirmButton.setPressed(true);
                    activity.confirmButton.setFocusable(true);
                    activity.mDialView.moveTo((float) msg.obj, true);
                    break;
                case FmDialView.MSG_SEND_OK:
                    activity.isClick = true;
                    break;
                case FmDialView.MSG_SEND_NOT:
                    activity.isClick = false;
                    break;
                case FmDialView.MSG_NOT_SEND:
                    activity.changeButton.setPressed(true);
                    activity.changeButton.setFocusable(true);
                    activity.confirmButton.setPressed(false);
                    activity.confirmButton.setFocusable(false);
                    break;
                case FmDialView.MSG_HINT_SEND:
                    activity.changeButton.setPressed(false);
                    activity.changeButton.setFocusable(false);
                    activity.confirmButton.setPressed(true);
                    activity.confirmButton.setFocusable(true);
                    break;
                case Constant.DISCONNECTED:// 断开连接
                    activity.showToast(R.string.bc_bt_lost);
                    activity.finishOutRight();
                    break;
                // Re-runs updateView, which can only make the change button visible and never
                // hides it.
                case BCConstant.FM_EMPTY_SEARCH:
                    activity.updateView();
                    break;
                default:
                    break;
            }
        }
    }

}
