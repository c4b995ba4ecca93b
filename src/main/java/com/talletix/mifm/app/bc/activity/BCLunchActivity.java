/*
 * Launch screen that loads app and channel data through DataManager and starts location lookup,
 * then opens the next screen. It goes to the main screen when the BC device is connected,
 * otherwise to the start-up guide or the install guide depending on getHaveAutoStart.
 */
package com.talletix.mifm.app.bc.activity;

import android.os.Bundle;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.loc.LocationUtil;

/**
 * 启动界面
 */
public class BCLunchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.getInstance().getBWRApp();
        DataManager.getInstance().setChannels();
        DataManager.getInstance().getChannelByCity(null);
        // the city it finds is the one the next launch asks channels for
        LocationUtil.of().start();
        if (BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
            startActivityInRight(BCMainActivity.class);
        } else {
            if (DataManager.getInstance().getHaveAutoStart(BCLunchActivity.this)) {
                startActivityInRight(GuideStartUpActivity.class);
            } else {
                startActivityInRight(GuideInstallActivity.class);
            }
        }
        // Finishing right after the hand-off keeps Back from returning to this empty launch
        // screen.
        finish();
    }

    @Override
    public void initView() {
    }

}
