/*
 * Lets the user change three news settings that are stored through InfoUtil: whether weather is
 * spoken, the speech voice and the speech mode. initView finds the views and shows the stored
 * values, and onClick handles taps on the three rows. Voice and mode are stored as indexes into
 * string-array resources, so a stored index picks both the label shown and the dialog item marked
 * as selected. In each dialog, tapping an item only moves the adapter's selection; the value is
 * stored and the label refreshed only when the right button is pressed.
 */
package com.talletix.mifm.news;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.adapter.DialogListAdapter;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.SwitchButton;
import com.talletix.mifm.util.InfoUtil;

public class NewsSetting extends TitleBaseActivity {

    private SwitchButton speechWeatherOp;
    private TextView speechVoiceStatio;
    private RelativeLayout speechVoice;
    private TextView speechModeType;
    private RelativeLayout speechMode;
    private TextView modeVaule;
    private DialogListAdapter adapterVoice;
    private DialogListAdapter adapterMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acyivity_news_setting);
        // These fields are filled by initView, so it must have run before this point or these
        // calls fail on null.
        speechWeatherOp.setOnClickListener(this);
        speechVoice.setOnClickListener(this);
        speechMode.setOnClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        speechWeatherOp = findViewById(R.id.speech_weather_op);
        RelativeLayout weatherLayout = findViewById(R.id.weather_layout);
        speechVoiceStatio = findViewById(R.id.speech_voice_statio);
        speechVoice = findViewById(R.id.speech_voice);

        speechModeType = findViewById(R.id.speech_mode_type);
        speechMode = findViewById(R.id.speech_mode);
        modeVaule = findViewById(R.id.mode_vaule);

        setTitleBackground(R.color.color_09131c);
        setTitleMain(R.string.settings);

        // Reads the stored flag and writes the same value back, so that the switch shows the
        // stored state.
        setSpeechWeather(InfoUtil.getNewsWeather());

        setVoice();

        setMode();
    }

    /**
     * Colours the switch, sets its state and stores the value, so the switch on screen and the
     * stored flag always agree after a call.
     */
    public void setSpeechWeather(boolean type) {
        speechWeatherOp.setOnColor(getResources().getColor(R.color.color_09131c));
        speechWeatherOp.setSwitch(type);
        InfoUtil.setNewsWeather(type);
    }

    private void setVoice() {
        String[] voiceType = getResources().getStringArray(R.array.speech_voice);
        // The stored voice index must fall inside the speech_voice array, or this lookup throws.
        speechVoiceStatio.setText(voiceType[InfoUtil.getSpeechvoice()]);
    }

    private void setMode() {
        String[] mode = getResources().getStringArray(R.array.speech_mode);
        speechModeType.setText(mode[InfoUtil.getSpeechMode()]);
        // Only modes 0 and 1 have a tip; any other index updates the label but leaves the tip text
        // as it was.
        switch (InfoUtil.getSpeechMode()) {
            case 0:
                modeVaule.setText(R.string.news_online_tip);
                break;
            case 1:
                modeVaule.setText(R.string.news_offline_tip);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.speech_voice:
                // A new adapter is built on every tap and stored in the field, so the listeners
                // below always read the adapter of the dialog that is currently open.
                adapterVoice = new DialogListAdapter(this,
                        getResources().getStringArray(R.array.speech_voice), 80);
                adapterVoice.initSelectPosition(InfoUtil.getSpeechvoice());
                RoidmiDialog voiceDialog = new RoidmiDialog(this).setTitleText(R.string.speech_voice_tip).setAdapter(adapterVoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapterVoice.setSelectPosition(which);
                    }
                }).setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the selection only when the right button is pressed, refreshes the
                        // label, and tells the user the change applies from the next news
                        // broadcast.
                        InfoUtil.setSpeechVoice(adapterVoice.getSelectPosition());
                        setVoice();
                        showToast("在下一次播报新闻时生效");
                    }
                });
                if (!voiceDialog.isShowing()) {
                    voiceDialog.show();
                }
                break;
            case R.id.speech_mode:
                adapterMode = new DialogListAdapter(this,
                        getResources().getStringArray(R.array.speech_mode), 80);
                adapterMode.initSelectPosition(InfoUtil.getSpeechMode());
                RoidmiDialog modeDialog = new RoidmiDialog(this).setTitleText(R.string.speech_mode_tip).setAdapter(adapterMode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapterMode.setSelectPosition(which);
                    }
                }).setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InfoUtil.setSpeechMode(adapterMode.getSelectPosition());
                        setMode();
                        showToast("在下一次播报新闻时生效");
                    }
                });
                if (!modeDialog.isShowing()) {
                    modeDialog.show();
                }
                break;
            case R.id.speech_weather_op:
                // Flips the stored value, then setSpeechWeather stores it and updates the switch.
                setSpeechWeather(!InfoUtil.getNewsWeather());
                break;
        }
    }
}
