/*
 * Shows the first guide step. One button opens the MIUI auto-start management screen through an
 * intent action with the default category. The other button moves to the install step and closes
 * this screen.
 */
package com.talletix.mifm.app.bc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;

public class GuideStartUpActivity extends PluginBaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_guide_start_up);
    }

    @Override
    public void initView() {
        findViewById(R.id.guide_start_up).setOnClickListener(this);
        findViewById(R.id.guide_next).setOnClickListener(this);
    }

    @Override
    public void onPressedBack() {
        // Back uses the base handling only when the device is connected; otherwise the screen just
        // closes.
        if (BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
            super.onPressedBack();
        } else {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guide_start_up) {
            Intent intent = new Intent();
            // 打开MIUI自启动管理页面
            intent.setAction("miui.intent.action.OP_AUTO_START");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // This activity is not finished, so the user comes back here after the auto-start
            // page.
            startActivityInRight(intent);
        } else if (id == R.id.guide_next) {
            startActivityInRight(GuideInstallActivity.class);
            finish();
        }

    }

}
