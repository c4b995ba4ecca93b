/*
 * Shows the install step of the setup guide and records "lc_1" through DataManager.writeMsg when
 * the view is set up. Its button opens the Bluetooth-link step and closes this screen, and
 * onDestroy stops the InstallView.
 */
package com.talletix.mifm.app.bc.activity;

import android.os.Bundle;
import android.view.View;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.widget.InstallView;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;

public class GuideInstallActivity extends PluginBaseActivity implements View.OnClickListener {

    private InstallView insView = null;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_guide_install);
    }

    @Override
    public void onPressedBack() {
        // Back uses the base handling only when the device is connected; otherwise the screen
        // simply closes.
        if (BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
            super.onPressedBack();
        } else {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_install_ok) {
            startActivityInRight(GuideLinkBTActivity.class);
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initView assigned the view.
        if (insView != null) {
            insView.stop();
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.guide_install_ok).setOnClickListener(this);
        insView = findViewById(R.id.ins_view);
        DataManager.getInstance().writeMsg("lc_1");
    }
}
