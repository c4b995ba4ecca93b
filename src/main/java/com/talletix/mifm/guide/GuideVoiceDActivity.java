/*
 * Runs the voice-detection step of the guide. A wave animation plays until the user taps the send
 * button. That tap stops the wave, sends command 4 through GuideManager and relabels both buttons.
 * From then on the send button's label is the state flag, so a second tap leaves for the FM guide,
 * while the next button goes to the main screen. The first-run setting decides how back exits and
 * whether the next button clears that setting.
 */
package com.talletix.mifm.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.service.stats.GuideTracker;
import com.talletix.mifm.util.GuideManager;
import com.talletix.mifm.util.SettingsPrefs;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.widget.Wave;

public class GuideVoiceDActivity extends BaseActivity implements View.OnClickListener {

    private TextView                    sendVoiceView;
    private Wave                        voiceWave;
    private TextView                    nextView;

    @Override
    public void onBackPressed() {
        if (SettingsPrefs.isFirstRun()){
            finish();
        }else {
            finishOutRight();
        }
    }

    private void initViews() {
        sendVoiceView = (TextView) findViewById(R.id.send_voice);
        voiceWave = (Wave) findViewById(R.id.voice_detection_wave);
        nextView = (TextView) findViewById(R.id.next);

        sendVoiceView.setOnClickListener(this);
        nextView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_voice_detection);
        setActivityName("GuideVoiceDActivity");
        baseInit();
        initViews();
        // voiceWave is only assigned inside initViews, so this call depends on the line above
        // having run.
        voiceWave.startAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        voiceWave.release();
        // GuideManager is switched back on whenever this screen is destroyed, whichever way it was
        // left.
        GuideManager.getInstance().setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_voice:
                // a second tap after the voice was sent moves on to the FM guide
                if (sendVoiceView.getText().toString().equals(getString(R.string.send_voice_fail))){
                    GuideTracker.trackVoiceFailed(activity());
                    startActivity(null, GuideFMSActivity.class);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    finish();
                }else {
                    GuideTracker.trackSendVoice(activity());
                    voiceWave.stopAnimation();
                    sendVoiceView.setText(getString(R.string.send_voice_fail));
                    nextView.setText(getString(R.string.send_voice_success));
                    GuideManager.getInstance().sendCommand(4);
                }
                break;
            case R.id.next:
                // The first-run setting is cleared only through this button; leaving by back or by
                // the FM guide path keeps it set.
                if (SettingsPrefs.isFirstRun()){
                    SettingsPrefs.clearFirstRun();
                }
                startActivityInRight(null, MainActivity.class);
                finish();
                break;
        }
    }
}
