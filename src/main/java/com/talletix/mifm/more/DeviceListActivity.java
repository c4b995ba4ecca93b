/*
 * Shows three device rows and, on every resume and after each Bluetooth connect or disconnect
 * callback, restyles them by the connected device type that BluetoothManager reports. Each row
 * whose number matches that type is drawn at full opacity with the linked text, and every other
 * row is dimmed with the not-linked text. The callbacks only post message 1 to the handler, so the
 * restyling runs on the thread that owns the handler. Tapping any row opens DeviceBlueCActivity,
 * and the title back button or the system back key leaves through finishOutRight.
 */
package com.talletix.mifm.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.device.blueC.DeviceBlueCActivity;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView tyIcon, luIcon, lcIcon;
    private ImageView tyArrow, luArrow, lcArrow;
    private TextView tyTitle, luTitle, lcTitle;
    private TextView tyStatus, luStatus, lcStatus;
    private View tyLayout, luLayout, lcLayout;

    /**
     * The handler is created in a field initializer while the activity is built on the main
     * thread, so the no-argument Handler binds to the main Looper. refreshStatus, which touches
     * views, therefore runs on the UI thread even when a Bluetooth callback arrives on another
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, and any other message is ignored. Connect and disconnect
            // both post 1 because refreshStatus works out the state itself.
            switch (msg.what) {
                case 1: // 蓝牙连接成功或断开
                    refreshStatus();
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        baseInit();
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_main)).setText(R.string.my_device);
        findViewById(R.id.title_back).setOnClickListener(this);
        lcLayout = findViewById(R.id.device_lc);
        lcIcon = (ImageView) findViewById(R.id.device_lc_icon);
        lcArrow = (ImageView) findViewById(R.id.device_lc_arrow);
        lcTitle = (TextView) findViewById(R.id.device_lc_title);
        lcStatus = (TextView) findViewById(R.id.device_lc_statue);

        luLayout = findViewById(R.id.device_lu);
        luIcon = (ImageView) findViewById(R.id.device_lu_icon);
        luArrow = (ImageView) findViewById(R.id.device_lu_arrow);
        luTitle = (TextView) findViewById(R.id.device_lu_title);
        luStatus = (TextView) findViewById(R.id.device_lu_statue);

        tyLayout = findViewById(R.id.device_ty);
        tyIcon = (ImageView) findViewById(R.id.device_ty_icon);
        tyArrow = (ImageView) findViewById(R.id.device_ty_arrow);
        tyTitle = (TextView) findViewById(R.id.device_ty_title);
        tyStatus = (TextView) findViewById(R.id.device_ty_statue);

        // Only the row containers get listeners, and they stay clickable whether or not their
        // device is linked.
        lcLayout.setOnClickListener(this);
        luLayout.setOnClickListener(this);
        tyLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state is re-read on every resume, not only at creation, so the rows show the
        // connection type at the moment the screen becomes visible.
        refreshStatus();
    }

    /** 刷新蓝牙连接状态 */
    private void refreshStatus() {
        // Each of the three blocks compares the type with its own number: 0 for the lc row, 1 for
        // lu and 2 for ty. For example, if the type is 1, lu is drawn at alpha 1.0 with
        // bt_link_ok, while lc and ty are drawn at 0.35 with bt_link_fail. The type is fetched
        // again for each comparison.
        if (BluetoothManager.getInstance().getConnectedDeviceType() == 0) {
            lcIcon.setAlpha(1.0f);
            lcArrow.setAlpha(1.0f);
            lcTitle.setAlpha(1.0f);
            lcStatus.setAlpha(1.0f);
            lcStatus.setText(R.string.bt_link_ok);
        } else {
            // All four parts of the row are dimmed together, so the icon, arrow, title and status
            // always share one opacity.
            lcIcon.setAlpha(0.35f);
            lcArrow.setAlpha(0.35f);
            lcTitle.setAlpha(0.35f);
            lcStatus.setAlpha(0.35f);
            lcStatus.setText(R.string.bt_link_fail);
        }
        if (BluetoothManager.getInstance().getConnectedDeviceType() == 1) {
            luIcon.setAlpha(1.0f);
            luArrow.setAlpha(1.0f);
            luTitle.setAlpha(1.0f);
            luStatus.setAlpha(1.0f);
            luStatus.setText(R.string.bt_link_ok);
        } else {
            luIcon.setAlpha(0.35f);
            luArrow.setAlpha(0.35f);
            luTitle.setAlpha(0.35f);
            luStatus.setAlpha(0.35f);
            luStatus.setText(R.string.bt_link_fail);
        }
        if (BluetoothManager.getInstance().getConnectedDeviceType() == 2) {
            tyIcon.setAlpha(1.0f);
            tyArrow.setAlpha(1.0f);
            tyTitle.setAlpha(1.0f);
            tyStatus.setAlpha(1.0f);
            tyStatus.setText(R.string.bt_link_ok);
        } else {
            tyIcon.setAlpha(0.35f);
            tyArrow.setAlpha(0.35f);
            tyTitle.setAlpha(0.35f);
            tyStatus.setAlpha(0.35f);
            tyStatus.setText(R.string.bt_link_fail);
        }
    }

    public void goBack() {
        // The back button in the title bar and the system back key both close the screen through
        // this one method.
        finishOutRight();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                goBack();
                break;
            case R.id.device_lu:
            case R.id.device_ty:
            case R.id.device_lc:
                // All three rows open the same screen with an empty Intent, and no extra says
                // which row was tapped.
                startActivityInRight(new Intent(), DeviceBlueCActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBtConnected() {
        // Only a signal is posted here. The view update itself happens in the handler.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onBtDisConnected() {
        // Uses the same message as a connect, because refreshStatus derives every row from the
        // current type.
        handler.sendEmptyMessage(1);
    }
}
