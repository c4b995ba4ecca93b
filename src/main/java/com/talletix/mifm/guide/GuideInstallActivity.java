/*
 * Setup-guide step reached from the start-up step or directly from the splash. Its OK button opens
 * GuideLinkBTActivity and closes this screen, and its InstallView is stopped when the screen is
 * destroyed.
 */
package com.talletix.mifm.guide;

import android.os.Bundle;
import android.view.View;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.utils.SettingsPrefs;
import com.talletix.mifm.widget.InstallView;

public class GuideInstallActivity extends BaseActivity implements View.OnClickListener {
    private InstallView installView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_install);
        setActivityName("GuideInstallActivity");
        baseInit();
        findViewById(R.id.guide_install_ok).setOnClickListener(this);
        installView = (InstallView) findViewById(R.id.ins_view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (installView != null)
            installView.stop();

    }

    @Override
    public void onBackPressed() {
        // On the first run back simply finishes; later runs slide out with finishOutRight.
        if (SettingsPrefs.isFirstRun()) {
            finish();
        } else {
            finishOutRight();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_install_ok:
                startActivityInRight(null, GuideLinkBTActivity.class);
                finish();
                break;

        }

    }
}
