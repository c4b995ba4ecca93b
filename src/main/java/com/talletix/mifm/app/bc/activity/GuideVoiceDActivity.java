/*
 * Runs the voice check step of the guide. The wave moves slowly on open, and the first tap on
 * send_voice speeds it up, plays local sound 4 through VoiceUtil, and relabels both buttons. The
 * send_voice label records which tap this is. The next button records "lc_3", marks the device
 * connected and opens the main screen, and a disconnect runs the back logic.
 */
package com.talletix.mifm.app.bc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.widget.Wave;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.common_util.VoiceUtil;

public class GuideVoiceDActivity extends PluginBaseActivity implements View.OnClickListener {

    private TextView send_voice;
    private Wave wave;
    private TextView next;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_guide_voice_detection);
    }

    @Override
    public void initView() {
        send_voice = findViewById(R.id.send_voice);
        wave = findViewById(R.id.voice_detection_wave);
        next = findViewById(R.id.next);

        send_voice.setOnClickListener(this);
        next.setOnClickListener(this);
        wave.startSlowWave();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the wave and any playback started by the first tap when the screen goes away.
        wave.destroy();
        VoiceUtil.getInstance().stopSpeak(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_voice) {

            String stext = send_voice.getText().toString();
            String sendV = getString(R.string.send_voice_fail);
            // First tap: the label differs from the fail text, so the screen switches labels and
            // plays the sound. Second tap: the label now matches, so the user returns to the FM
            // step to pick another channel.
            if (stext.equals(sendV)) {
                startActivityInLeft(GuideFMSetActivity.class);
                finish();
            } else {

                wave.startFastWave();
                send_voice.setText(sendV);
                next.setText(getString(R.string.send_voice_success));
                VoiceUtil.getInstance().playLocal(4);
            }

        } else if (id == R.id.next) { // 进入主页
            DataManager.getInstance().writeMsg("lc_3");
            // The device is marked connected before the main screen opens, whatever its link
            // state.
            if (!BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
                BTInfoUtil.setIsConnect(Constant.DEVICE_BC);
            }
            startActivityInRight(BCMainActivity.class);
            finish();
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

    @Override
    public void onConnectChange(int tag) {
        // Only a disconnect reacts, running the same back logic as the back button.
        if (tag == Constant.DISCONNECTED) {
            onPressedBack();
        }
    }

}
