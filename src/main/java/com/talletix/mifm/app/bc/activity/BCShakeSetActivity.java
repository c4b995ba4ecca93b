/*
 * Vibration feedback settings page with two list dialogs, one for vibration type and one for
 * strength. Each dialog is reset to the value saved in BCInfoUtil before it opens. Its confirm
 * button saves the pick, refreshes the label and writes a message through DataManager. While the
 * saved type is 1 the strength dialog cannot open. A main-looper handler, recreated in onStart and
 * dropped in onStop, closes the page on disconnect.
 */
package com.talletix.mifm.app.bc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_ui.adapter.DialogListAdapter;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;

import java.lang.ref.WeakReference;

/**
 * 震动反馈设置页面
 */

public class BCShakeSetActivity extends PluginTitleBaseActivity {

    //震动类型，震动强度显示
    private TextView shakeType, shakeSize;
    //震动类型，震动强度设置选项Dialog
    private RoidmiDialog shakeTypeDialog, shakeSizeDialog;
    //震动类型，震动强度设置选项adapter
    private DialogListAdapter adapterType, adapterSize;
    /**
     * Created in initView and again in onStart when null, and set to null in every onStop.
     * onConnectChange treats null as "drop the event".
     */
    private ShakeHandler mHandler = null;
    //震动类型
    private String[] shakeTypes;

    String mac;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
    }
    /**
     * The handler is released on every stop, not only when finishing. It is created again on start,
     * so connection changes are still delivered after the page returns from the background.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mHandler == null) {
            mHandler = new ShakeHandler(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 界面初始化
     */
    @Override
    public void initView() {
        super.initView();
        mac = PluginBluetoothManager.instance.getMac();
        mHandler = new ShakeHandler(this);
        //设置标题背景色
        setTitleBackground(R.color.BT_bc_link);
        //设置标题
        setTitleMain(R.string.shake);
        shakeType = findViewById(R.id.shake_type_state);
        shakeSize = findViewById(R.id.shake_size_state);
        findViewById(R.id.shake_type).setOnClickListener(this);
        findViewById(R.id.shake_size).setOnClickListener(this);
        // Only entry 0 of this array is shown as a label by setShakeType.
        shakeTypes = getResources().getStringArray(R.array.shake_type);
        //设置震动类型显示
        setShakeType();
        //设置震动强度显示
        setShakeSize();
        //震动类型设置选项adapter初始化
        adapterType = new DialogListAdapter(this, shakeTypes, 80);
        //设置当前被选中选项
        adapterType.initSelectPosition(0);
        //震动类型设置选项Dialog初始化
        shakeTypeDialog = new RoidmiDialog(this).setTitleText(R.string.shake_type)
                //设置选项contentVidw
                .setAdapter(adapterType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //设置当前被选中的选项
                        adapterType.setSelectPosition(which);
                    }
                })
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the chosen index with "lc_15", then saves it, then refreshes the
                        // label. The save must come before setShakeType because the label reads
                        // BCInfoUtil.
                        int type = adapterType.getSelectPosition();
                        DataManager.getInstance().writeMsg("lc_15",""+ type);
                        //保存选中震动方式
                        BCInfoUtil.setShake(type);
                        //设置改变后的震动方式
                        setShakeType();
                    }
                });
        //震动强度设置选项adapter初始化
        adapterSize = new DialogListAdapter(this, getResources().getStringArray(R.array.shake_size), 80);
        // Strength entries are picked by their position in the shake_size array, and that position
        // is what gets saved.
        adapterSize.initSelectPosition(BCInfoUtil.getShakeSize());
        //震动强度设置选项Dialog初始化
        shakeSizeDialog = new RoidmiDialog(this).setTitleText(R.string.shake_size)
                //设置选项contentVidw
                .setAdapter(adapterSize, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //设置当前被选中的选项
                        adapterSize.setSelectPosition(which);
                    }
                })
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //保存选中震动强度
                        BCInfoUtil.setShakeSize(adapterSize.getSelectPosition());
                        //设置改变后的震动强度
                        setShakeSize();
                        // The index is saved and the label refreshed before the message is sent,
                        // so the page already shows the new strength; the sent text is the same
                        // index.
                        DataManager.getInstance().writeMsg("lc_16", "" + adapterSize.getSelectPosition());
                    }
                });
    }

    /**
     * 设置震动类型选择结果文案显示
     */
    private void setShakeType() {
        // Saved type 1 shows the btn_close text; any other value shows shakeTypes[0].
        if (BCInfoUtil.getShake()==1) {
            shakeType.setText(R.string.btn_close);
        } else {
            shakeType.setText(shakeTypes[0]);

        }
    }

    /**
     * 设置震动强度选择结果文案显示
     */
    private void setShakeSize() {

        String[] sizeType = getResources().getStringArray(R.array.shake_size);
        // The saved strength is used directly as an array index, so it must lie between 0 and the
        // length of shake_size minus 1.
        shakeSize.setText(sizeType[BCInfoUtil.getShakeSize()]);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        //选择震动方式
        if (id == R.id.shake_type) {
            // The isShowing check stops a second show. The selection is reset to the saved type on
            // each open, so a choice left without confirming is discarded.
            if (shakeTypeDialog != null && !shakeTypeDialog.isShowing()) {
                adapterType.initSelectPosition(BCInfoUtil.getShake());
                shakeTypeDialog.show();
            }
        //选择震动强度
        } else if (id == R.id.shake_size) {
            // The same value 1 that setShakeType labels as closed blocks the strength dialog and
            // shows a toast instead.
            if (BCInfoUtil.getShake() == 1) {
                showToast(R.string.shake_open_tip);
            } else {
                if (shakeSizeDialog != null && !shakeSizeDialog.isShowing()) {
                    adapterSize.initSelectPosition(BCInfoUtil.getShakeSize());
                    shakeSizeDialog.show();
                }
            }
        }
    }

    @Override
    public void onConnectChange(int connectState) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(connectState);
        }
    }

    /**
     * Holds the activity weakly on the main looper and ignores messages once it is gone.
     */
    private static class ShakeHandler extends Handler {
        private final WeakReference<BCShakeSetActivity> mOuter;

        ShakeHandler(BCShakeSetActivity activity) {
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BCShakeSetActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                //设备断开连接
                case Constant.DISCONNECTED:
                    activity.showToast(R.string.bc_bt_lost);
                    activity.finishOutRight();
                    break;
                default:
                    break;
            }
        }

    }

}
