/*
 * Setup-guide step that GuideActivity opens on MIUI. One button sends the miui OP_AUTO_START
 * action to reach the system auto-start permission screen. Next records the step with
 * GuideTracker, then moves to GuideInstallActivity and closes this screen.
 */
package com.talletix.mifm.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.stats.tracker.GuideTracker;
import com.talletix.mifm.utils.SettingsPrefs;

public class GuideStartUpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_start_up);
        baseInit();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.guide_start_up).setOnClickListener(this);
        findViewById(R.id.guide_next).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (SettingsPrefs.isFirstRun()) {
            finish();
        } else {
            finishOutRight();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_start_up:
                Intent intent = new Intent();
                intent.setAction("miui.intent.action.OP_AUTO_START");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Opened without finishing, so the user comes back here after changing the
                // setting.
                this.startActivityInRight(intent);
                break;
            case R.id.guide_next:
                // The step is recorded before leaving, as the Bluetooth step does before its Next.
                GuideTracker.recordStep(activity());
                startActivityInRight(null, GuideInstallActivity.class);
                finish();
                break;
        }
    }
}
