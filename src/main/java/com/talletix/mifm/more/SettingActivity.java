/*
 * Shows a settings screen with two switches and an entry that opens a text-input dialog. initView
 * reads both stored modes and passes them through the setters, which update the switch and write
 * the value back to storage. Clicks invert the stored value and call the same setters. The
 * restriction setter also logs an "app_22" statistics event on each call, including the one made
 * on opening the screen.
 */
package com.talletix.mifm.more;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.analytics.statistics.StatisticsManager;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.SwitchButton;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.util.InfoUtil;

/**
 * 设置界面
 *
 */
public class SettingActivity extends TitleBaseActivity {
    /**
     * Assigned in initView; null before it runs.
     */
    private SwitchButton voiceState, voiceRestrictionState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.settings);

        voiceState = findViewById(R.id.setting_voice_state);
        voiceRestrictionState = findViewById(R.id.setting_voice_restriction_state);
        voiceState.setOnClickListener(this);
        voiceRestrictionState.setOnClickListener(this);
        findViewById(R.id.setting_url).setOnClickListener(this);
        setVoiceMode(InfoUtil.getCurrentVoiceMode());
        setVoiceRestrictionMode(LibInfoUtil.getCurrentVoiceRestrictionMode());
    }


    /**
     * Keeps the shown switch and the stored voice mode equal; setting an unchanged value just
     * writes it again.
     */
    private void setVoiceMode(boolean b) {
        voiceState.setSwitch(b);
        InfoUtil.setCurrentVoiceMode(b);
    }

    private void setVoiceRestrictionMode(boolean b) {
        if (b) {
            // Logs the new state as value "1" for on and "0" for off, before the switch and
            // storage change.
            StatisticsManager.getInstance().writeMessage("app_22", StringUtil.toJsonS("value","1"));
        } else {
            StatisticsManager.getInstance().writeMessage("app_22", StringUtil.toJsonS("value","0"));
        }

        voiceRestrictionState.setSwitch(b);
        LibInfoUtil.setCurrentVoiceRestrictionMode(b);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.setting_voice_state) {
            // Toggles from the stored value rather than the switch, so a switch that fell out of
            // step still flips to the opposite of what is saved.
            setVoiceMode(!InfoUtil.getCurrentVoiceMode());
        } else if (id == R.id.setting_voice_restriction_state) {
            setVoiceRestrictionMode(!LibInfoUtil.getCurrentVoiceRestrictionMode());
        } else if (id == R.id.setting_url) {
            // With auto-dismiss off, the right-button listener decides when to close, so an empty
            // entry shows a toast and leaves the dialog open.
            new RoidmiDialog(this).setAutoDismiss(false).setUsEdit().setEditGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                    .setRightListener((dialog, which) -> {
                        if (StringUtil.isEmpty(((RoidmiDialog) dialog).getEditValue())) {
                            showToast(R.string.Not_NULL);
                        } else {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
