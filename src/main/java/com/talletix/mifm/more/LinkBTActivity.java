/*
 * Shows the Bluetooth link state, opening the system Bluetooth settings as soon as the views are
 * set up. Each onResume restarts the loading animation, colours the circle view and icons from the
 * saved LED code, and shows the connected or the disconnected panel based on BluetoothController.
 * Connect and disconnect callbacks are passed to LinkHandler as messages 1 and 2. The action
 * button closes the page when connected and reopens the settings otherwise.
 */
package com.talletix.mifm.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothController;
import com.talletix.mifm.util.AppHelper;
import com.talletix.mifm.util.ViewUtil;
import com.talletix.mifm.widget.WeaterCircleView;

public class LinkBTActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleText;
	private TextView actionText;

	private View connectedPanel;
	private ImageView connectedIcon;
	private View disconnectedPanel;
	private ImageView disconnectedIcon;

	private WeaterCircleView circleView;
	
	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.link_bluetooth);
		findViewById(R.id.back).setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.link_title);
		actionText = (TextView) findViewById(R.id.link);
		actionText.setOnClickListener(this);
		connectedPanel = findViewById(R.id.connected);
		connectedIcon = (ImageView) findViewById(R.id.connected_icon);
		disconnectedPanel = findViewById(R.id.disconnected);
		disconnectedIcon = (ImageView) findViewById(R.id.disconnected_icon);
		circleView = (WeaterCircleView) findViewById(R.id.circle_view);

		// Opening settings from onCreate puts them on top as soon as the activity is created.
		// Coming back runs onResume, which refreshes the shown state.
		openActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
	}

	/**
	 * showConnected and showDisconnected set the same five views to opposite values, so either one
	 * fully replaces the other's layout.
	 */
	final void showConnected() {
		titleText.setText(R.string.bluetooth_connected_success);
		actionText.setText(R.string.disconnected_and_turn_off_bluetooth_headset);
		connectedPanel.setVisibility(View.VISIBLE);
		disconnectedPanel.setVisibility(View.GONE);
		circleView.setVisibility(View.VISIBLE);
	}

	final void showDisconnected() {
		titleText.setText(R.string.disconnected_soon);
		actionText.setText(R.string.reconnect_bluetooth);
		connectedPanel.setVisibility(View.GONE);
		disconnectedPanel.setVisibility(View.VISIBLE);
		circleView.setVisibility(View.GONE);
	}

	@Override
	public void onConnected() {
		// 1 means connected; 2 (below) means disconnected.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onDisconnected() {
		handler.sendEmptyMessage(2);
	}

	public void onBack(View v) {
		closePage();
	}

	@Override
	public void onBackPressed() {
		onBack(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link:
			// When connected, the label set by showConnected applies, but the click only closes
			// this page. When not connected, it reopens the Bluetooth settings.
			if (BluetoothController.getInstance(getActivityContext()).isConnected()) {
				onBack(null);
			} else {
				openActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
			}
			break;
		case R.id.back:
			onBack(null);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_link);
		setupActivity();
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		ViewUtil.startLoadingAnimation(getActivityContext(), findViewById(R.id.loading));
		// The circle is reset on every resume, before the connection state is read.
		circleView.setState(false);
		circleView.setColorType(AppHelper.getLedColor(getActivityContext()));
		// The codes are LEDSelectorActivity's: 1 red, 2 green, 3 blue, 5 yellow. White (8) has no
		// icons of its own and keeps the layout defaults.
		switch (AppHelper.getLedColor(getActivityContext())) {
		case 2:
			connectedIcon.setImageResource(R.drawable.ic_link_green);
			disconnectedIcon.setImageResource(R.drawable.ic_no_link_green);
			break;
		case 5:
			connectedIcon.setImageResource(R.drawable.ic_link_yellow);
			disconnectedIcon.setImageResource(R.drawable.ic_no_link_yellow);
			break;
		case 1:
			connectedIcon.setImageResource(R.drawable.ic_link_red);
			disconnectedIcon.setImageResource(R.drawable.ic_no_link_red);
			break;
		case 3:
			connectedIcon.setImageResource(R.drawable.ic_link_blue);
			disconnectedIcon.setImageResource(R.drawable.ic_no_link_blue);
			break;
		}
		
		// Read on every resume, so the panel matches the connection after returning from the
		// settings screen.
		if (BluetoothController.getInstance(getActivityContext()).isConnected()) {
			showConnected();
		} else {
			showDisconnected();
		}
	}

	/**
	 * Created at instance creation, before onCreate, so the connect callbacks always find a
	 * handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new LinkHandler(this);
}
