/*
 * Bluetooth pairing step of the setup guide. It switches between a connected layout that offers
 * Next to the FM step and a disconnected layout that offers system Bluetooth settings or a jump to
 * the main screen. BluetoothManager's state is read on each resume and whenever the base class
 * reports a connect or disconnect. Both reports post message 1 to btHandler, which redraws the
 * layout on the UI thread.
 */
package com.talletix.mifm.guide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.stats.tracker.GuideTracker;
import com.talletix.mifm.utils.SettingsPrefs;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.widget.WeaterCircleView;

public class GuideLinkBTActivity extends BaseActivity implements View.OnClickListener {
    private View linkButton;
    private View goToButton;
    private View nextButton;
    private TextView titleText;
    private TextView infoText;
    private ImageView linkIcon;
    private View linkInfoView;
    private View progressBar;
    private WeaterCircleView weatherCircle;

    @SuppressLint("HandlerLeak")
    private Handler btHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshBtState();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_link_bt);
        setActivityName("GuideLinkBTActivity");
        baseInit();
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.guide_title);
        infoText = (TextView) findViewById(R.id.guide_info);
        linkInfoView = findViewById(R.id.guide_link_info);
        linkButton = findViewById(R.id.guide_link);
        goToButton = findViewById(R.id.go_to);
        nextButton = findViewById(R.id.guide_next);
        linkIcon = (ImageView) findViewById(R.id.guide_link_icon);
        progressBar = findViewById(R.id.guide_link_progressBar);
        weatherCircle = (WeaterCircleView) findViewById(R.id.guide_link_WeaterCircle);
        linkButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onBtConnected() {
        btHandler.sendEmptyMessage(1);
    }

    @Override
    public void onBtDisConnected() {
        btHandler.sendEmptyMessage(1);
    }

    private void refreshBtState() {
        if (BluetoothManager.getInstance().isConnected()) {
            showConnectedState();
        } else {
            showDisconnectedState();
        }
    }


    /**
     * The two layouts are exact opposites. Every view one shows, the other hides, so either Next
     * or the link and go-to buttons are visible, never both.
     */
    private void showConnectedState() {
        titleText.setText(R.string.guide_bt_success);
        infoText.setText(R.string.guide_bt_success_info);
        linkIcon.setImageResource(R.drawable.guide_link_ok);
        progressBar.setVisibility(View.INVISIBLE);
        weatherCircle.setVisibility(View.VISIBLE);

        linkInfoView.setVisibility(View.INVISIBLE);
        linkButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        goToButton.setVisibility(View.GONE);
    }

    private void showDisconnectedState() {
        titleText.setText(R.string.guide_bt);
        infoText.setText(R.string.guide_bt_info);
        linkIcon.setImageResource(R.drawable.guide_link_bt);
        weatherCircle.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        linkInfoView.setVisibility(View.VISIBLE);
        linkButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        goToButton.setVisibility(View.VISIBLE);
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
            case R.id.guide_link:
                // Opens the system Bluetooth settings without finishing, so the user returns here
                // and onResume redraws the layout.
                startActivityInRight(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.go_to:
                // Skipping pairing clears the first-run flag, so GuideActivity stops routing later
                // launches into the guide.
                if (SettingsPrefs.isFirstRun())
                    SettingsPrefs.setFirstRunDone();
                startActivityInRight(null, MainActivity.class);
                finish();
                break;
            case R.id.guide_next:
                GuideTracker.recordStep(activity());
                startActivityInRight(null, GuideFMSActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up pairing done in system settings while this screen was paused.
        refreshBtState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (weatherCircle != null)
            weatherCircle.stop();
    }
}
