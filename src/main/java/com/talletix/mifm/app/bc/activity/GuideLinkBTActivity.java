/*
 * Shows the Bluetooth-link step of the guide and switches between a connected and a not-connected
 * layout. onResume calls connectStateChange on PluginBluetoothManager and then reads
 * getConnectState. Each onConnectChange reads it again, so coming back from system settings or a
 * state change redraws the screen. When connected, the user continues to the FM step. When not
 * connected, the user can open Bluetooth settings or skip straight to the main screen.
 */
package com.talletix.mifm.app.bc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.widget.WaterCircleView;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;

public class GuideLinkBTActivity extends PluginBaseActivity implements View.OnClickListener {

    private TextView title;
    private WaterCircleView waterCircle;
    private View linkInfo;
    private TextView titleInfo;
    private View BTSetting;
    private View progressBar;
    private ImageView icon;
    private View go_to;
    private View next;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_guide_link_bt);
    }

    @Override
    public void initView() {
        title = findViewById(R.id.guide_title);
        titleInfo = findViewById(R.id.guide_info);
        linkInfo = findViewById(R.id.guide_link_info);
        BTSetting = findViewById(R.id.guide_link);
        go_to = findViewById(R.id.go_to);
        next = findViewById(R.id.guide_next);
        icon = findViewById(R.id.guide_link_icon);
        progressBar = findViewById(R.id.guide_link_progressBar);
        waterCircle = findViewById(R.id.guide_link_WeaterCircle);

        BTSetting.setOnClickListener(this);
        go_to.setOnClickListener(this);
        next.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        PluginBluetoothManager.instance.connectStateChange();
        checkBTState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (waterCircle != null) {
            waterCircle.stop();
        }
    }

    @Override
    public void onPressedBack() {
        if (BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
            super.onPressedBack();
        } else {
            finish();
        }
    }

    /**
     * BTLink and BTNot each set the same nine views, so switching between the layouts leaves no
     * stale visibility behind.
     */
    private void checkBTState() {
        boolean isLink = PluginBluetoothManager.instance.getConnectState();
        if (isLink) {
            BTLink();
        } else {
            BTNot();
        }
    }

    private void BTLink() {
        title.setText(R.string.guide_bt_success);
        titleInfo.setText(R.string.guide_bt_success_info);
        icon.setImageResource(R.drawable.guide_link_ok);
        // INVISIBLE keeps the layout space of the progress bar and link info, while GONE removes
        // the settings link and skip button completely.
        progressBar.setVisibility(View.INVISIBLE);
        waterCircle.setVisibility(View.VISIBLE);
        linkInfo.setVisibility(View.INVISIBLE);
        BTSetting.setVisibility(View.GONE);
        next.setVisibility(View.VISIBLE);
        go_to.setVisibility(View.GONE);
    }

    private void BTNot() {
        title.setText(R.string.guide_bt);
        titleInfo.setText(R.string.guide_bt_info);
        icon.setImageResource(R.drawable.guide_link_bt);

        // This is the reverse of BTLink: the progress bar, link info, settings link and skip
        // button are shown, and the water circle and next button are removed.
        waterCircle.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        linkInfo.setVisibility(View.VISIBLE);
        BTSetting.setVisibility(View.VISIBLE);
        next.setVisibility(View.GONE);
        go_to.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guide_link) {
            Intent BTIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            // This screen stays open, so onResume checks the state again when the user returns
            // from system Bluetooth settings.
            startActivityInRight(BTIntent);
        } else if (id == R.id.go_to) {
            // Skipping records "lc_2" and marks the device as connected in BTInfoUtil even if no
            // link exists. It then opens the main screen and bypasses the FM and voice steps.
            DataManager.getInstance().writeMsg("lc_2");
            if (!BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
                BTInfoUtil.setIsConnect(Constant.DEVICE_BC);
            }
            startActivityInRight(BCMainActivity.class);
            finish();
        } else if (id == R.id.guide_next) {
            startActivityInRight(GuideFMSetActivity.class);
            finish();
        }
    }

    @Override
    public void onConnectChange(int tag) {
        // The tag is ignored; the state is always read again from PluginBluetoothManager.
        checkBTState();
    }


}
