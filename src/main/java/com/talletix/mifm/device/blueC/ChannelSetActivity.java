/*
 * Lets the user pick an FM channel. ChannelNumView shows the current frequency and FmDialView
 * scrolls to a new one. The change button either asks the Bluetooth device to search for an empty
 * channel or steps to the next entry in a configured channel list, and the confirm button sends
 * the displayed frequency to the device and saves it. The dial, the empty-channel receiver and the
 * disconnect callback are all given uiHandler, whose messages toggle changeEnabled and which
 * button is highlighted. The receiver is registered in onCreate, and in onDestroy it is
 * unregistered and the dial is stopped and released.
 */
package com.talletix.mifm.device.blueC;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.TitleBaseActivity;
import com.talletix.mifm.AppConfig;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.broadcastReceiver.FmEmptyReceiver;
import com.talletix.mifm.device.blueC.widget.ChannelNumView;
import com.talletix.mifm.device.blueC.widget.FmDialView;
import com.talletix.mifm.settings.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelSetActivity extends TitleBaseActivity {
    private FmEmptyReceiver channelReceiver = null;

    private ChannelNumView channelNumView = null;
    private TextView changeButton = null;
    private ImageView confirmButton = null;
    private FmDialView dialView = null;

    /**
     * Never empty once initViews runs, because of the "96.4" fallback, so channelList.get(0) in
     * onClick cannot fail.
     */
    private List<String> channelList;

    /**
     * Set to true by message 101 and to false by message 102. While it is false, both buttons
     * ignore clicks.
     */
    private boolean changeEnabled = true;
    /**
     * Throttles empty-channel searches: once a search is sent, further taps do nothing until a
     * Timer thread sets this back to true 3000 ms later.
     */
    private boolean emptyHintEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_set);
        setActivityName("ChannelSetActivity");
        baseInit();
        initViews();
        registerEmptyReceiver();
    }

    private void initViews() {
        setTitleMain(R.string.channel_set_title);
        setTitleSubtitle(R.string.channel_prompt);
        channelNumView = (ChannelNumView) findViewById(R.id.channel_set_text);
        changeButton = (TextView) findViewById(R.id.channel_change_button);
        confirmButton = (ImageView) findViewById(R.id.channel_confirm_button);
        dialView = (FmDialView) findViewById(R.id.channel_set_dial_view);

        channelNumView.setText(String.valueOf(SettingsPrefs.getFmChannel()));
        changeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        channelList = AppConfig.getInstance().getChannelList();
        if (channelList == null || channelList.size() <= 0) {
            channelList = new ArrayList<>();
            channelList.add("96.4");
        }

        // The dial gets the number view and the handler before initDial, then is started.
        dialView.setChannelText(channelNumView);
        dialView.setChannelHandler(uiHandler);
        dialView.initDial();
        dialView.setStopped(false);
    }

    private void registerEmptyReceiver() {
        // The null check keeps a second call from registering another receiver.
        // unregisterEmptyReceiver resets the field to null.
        if (null == channelReceiver) {
            channelReceiver = new FmEmptyReceiver(uiHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("roidmi.action.fm.empty");
            registerReceiver(channelReceiver, filter);
        }
    }

    private void unregisterEmptyReceiver() {
        unregisterReceiver(channelReceiver);
        channelReceiver = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the displayed text with the saved channel as a string. If they match there is
        // nothing new to confirm, so change is highlighted; otherwise confirm is highlighted.
        if (channelNumView.getText().toString().equals(String.valueOf(SettingsPrefs.getFmChannel()))) {
            changeButton.setPressed(true);
            changeButton.setFocusable(true);
            confirmButton.setPressed(false);
            confirmButton.setFocusable(false);
        } else {
            changeButton.setPressed(false);
            changeButton.setFocusable(false);
            confirmButton.setPressed(true);
            confirmButton.setFocusable(true);
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.channel_change_button:
                if (changeEnabled) {
                    // Asks the device for an empty channel only when it is connected and supports
                    // the search. Otherwise the code falls back to cycling through channelList.
                    if (BluetoothManager.getInstance().isConnected() && BluetoothManager.getInstance().canSearchEmptyChannel()) {
                        if (emptyHintEnabled) {
                            emptyHintEnabled = false;
                            BluetoothManager.getInstance().searchEmptyChannel();
                            showToast(R.string.channel_find_empty);
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    emptyHintEnabled = true;
                                }
                            }, 3000);
                        }
                    } else {
                        confirmButton.setPressed(true);
                        confirmButton.setFocusable(true);

                        // For example, with list ["87.5","96.4","101.2"] and display "101.2", the
                        // match is at i=2, and since 3 is not below 3 the result wraps to "87.5".
                        // If the display matches no entry, the result stays at the first entry.
                        String nextChannel = channelList.get(0);
                        for (int i = 0; i < channelList.size(); i++) {
                            if (channelList.get(i).equals(channelNumView.getText().toString())) {
                                nextChannel = i + 1 < channelList.size() ? channelList.get(i + 1) : channelList.get(0);
                                break;
                            }
                        }
                        // Float.valueOf throws NumberFormatException if a configured entry is not
                        // numeric.
                        dialView.scrollToChannel(Float.valueOf(nextChannel), true);
                    }
                }
                break;
            case R.id.channel_confirm_button:
                if (changeEnabled) {
                    changeButton.setPressed(true);
                    changeButton.setFocusable(true);

                    // The device and the saved preference receive the same value, parsed from the
                    // display text. Non-numeric text throws before either call runs.
                    BluetoothManager.getInstance().setFrequency(Float.valueOf(channelNumView.getText().toString()));
                    SettingsPrefs.saveFmChannel(Float.valueOf(channelNumView.getText().toString()));
                    showToast(R.string.fm_set_note);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void LeftClick() {
        closePage();
    }

    public void closePage() {
        finishOutRight();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onBtDisConnected() {
        // Posts message 0 so the connection check and page close run on the handler's thread.
        uiHandler.sendEmptyMessage(0);
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Shows the lost-connection toast and closes the page only when the connection
                    // state is not 0.
                    if (BluetoothManager.getInstance().getConnectionState() != 0) {
                        showToast(R.string.bc_bt_lost);
                        closePage();
                    }
                    break;
                case 101:
                    changeEnabled = true;
                    break;
                case 102:
                    changeEnabled = false;
                    break;

                case 103:
                    changeButton.setPressed(true);
                    changeButton.setFocusable(true);
                    confirmButton.setPressed(false);
                    confirmButton.setFocusable(false);
                    break;
                case 104:
                    changeButton.setPressed(false);
                    changeButton.setFocusable(false);
                    confirmButton.setPressed(true);
                    confirmButton.setFocusable(true);
                    break;
                case 502:
                    // 按下
                    confirmButton.setPressed(true);
                    confirmButton.setFocusable(true);
                    // msg.obj must hold a Float. The cast unboxes it and throws ClassCastException
                    // for any other type.
                    dialView.scrollToChannel((float) msg.obj, true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first, then stops, halts drawing on and releases the dial, after which no
        // message should touch the views.
        unregisterEmptyReceiver();
        dialView.setStopped(true);
        dialView.stopDraw();
        dialView.release();
    }

}
