/*
 * Shows an FM channel screen built around a dial view. Setup puts the saved channel into a text
 * view, loads the channel list from AppSettings, hands the dial that text view and a handler, and
 * starts the dial. The clockwise button moves the dial to the next listed channel. The
 * counterclockwise button sends the channel now shown in the text view to the Bluetooth
 * controller, saves it and broadcasts a widget update. Both buttons are gated by `clickable`, and
 * a disconnect is passed to ChannelHandler as message 0.
 */
package com.talletix.mifm.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.AppSettings;
import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothController;
import com.talletix.mifm.main.widget.FmDialView;
import com.talletix.mifm.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelSetActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Raw list of channel strings. Entries are matched against the text view by exact string
	 * equality, so they must be written the same way the text view shows them.
	 */
	private List channels;
	private TextView channelText = null;
	private FmDialView dialView = null;
	/**
	 * Checked before either dial button acts; while false, those clicks do nothing.
	 */
	boolean clickable = true;

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.fm_channel);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.clockwise).setOnClickListener(this);
		findViewById(R.id.counterclockwise).setOnClickListener(this);

		channelText = (TextView) findViewById(R.id.channel_text);
		dialView = (FmDialView) findViewById(R.id.fm_dial_view);

		// Filled before the list loads, so the saved channel is shown even when it is not in the
		// list.
		channelText.setText(String.valueOf(AppHelper.getChannel(getActivityContext())));

		channels = AppSettings.getInstance().getChannelList();
		if (channels == null || channels.size() <= 0) {
			// fall back to a single default channel
			channels = new ArrayList();
			// With this single entry, the clockwise button always lands on 96.4.
			channels.add("96.4");
		}
		// The text view and handler are attached before startDial, so the dial has both from its
		// first update.
		dialView.setChannelText(channelText);
		dialView.setChannelHandler(handler);
		dialView.startDial();
		dialView.setPaused(false);
	}

	@Override
	public void onDisconnected() {
		handler.sendEmptyMessage(0);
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
		case R.id.clockwise:
			if (!clickable)
				break;
			// jump to the channel after the current one, wrapping to the first
			String picChannel = (String) channels.get(0);
			// With a list of "96.4" and "101.1", a shown "96.4" picks "101.1". A shown "101.1" has
			// no next entry, so it wraps to "96.4". Text not found in the list keeps the first
			// entry.
			for (int i = 0; i < channels.size(); i++) {
				if (((String) channels.get(i)).equals(channelText.getText().toString())) {
					if (i + 1 < channels.size())
						picChannel = (String) channels.get(i + 1);
					else
						picChannel = (String) channels.get(0);
					break;
				}
			}
			// Float.valueOf throws NumberFormatException if a list entry is not a number.
			dialView.setChannel(Float.valueOf(picChannel), true);
			break;
		case R.id.counterclockwise:
			if (!clickable)
				break;
			// Uses the text view's value rather than a list entry, so whatever the dial last wrote
			// there is what gets sent and saved.
			BluetoothController.getInstance(getActivityContext()).setChannel(
					Float.valueOf(channelText.getText().toString()));
			AppHelper.saveChannel(getActivityContext(), Float.valueOf(channelText.getText()
					.toString()));
			// The widget update is broadcast without naming a target component.
			sendBroadcast(new Intent(
					"android.appwidget.action.APPWIDGET_UPDATE"));
			showToastResource(R.string.set_success);
			break;
		case R.id.back:
			onBack(null);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_set);
		setupActivity();

		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and goes pause, then stop, then release, which reverses the
		// setup in initViews.
		dialView.setPaused(true);
		dialView.stopDial();
		dialView.release();
	}
	
	/**
	 * Field initializers run when the instance is created, before onCreate, so initViews passes a
	 * non-null handler to the dial.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new ChannelHandler(this);
	
}
