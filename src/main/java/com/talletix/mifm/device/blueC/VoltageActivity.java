/*
 * Toggles a voltage-tip setting kept in SettingsPrefs and sent to the device through
 * BluetoothManager. onCreate draws the switch from the stored value, registers an FmEmptyReceiver
 * built with the handler for "roidmi.action.device.voltage.tip", then calls queryVoltageTip. The
 * handler's message 604 redraws the switch from SettingsPrefs. Taps flip the stored value and send
 * it to the device.
 */
package com.talletix.mifm.device.blueC;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talletix.mifm.R;
import com.talletix.mifm.TitleBaseActivity;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.broadcastReceiver.FmEmptyReceiver;
import com.talletix.mifm.util.SettingsPrefs;

public class VoltageActivity extends TitleBaseActivity {
	private ImageView switchView;
	private FmEmptyReceiver receiver = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (BluetoothManager.getInstance().getConnectState() != 0) {
					showToast(R.string.bc_bt_lost);
					closeActivity();
				}
				break;
			case 604:
				// voltage tip state reported by the device
				updateSwitch(SettingsPrefs.isVoltageTipOn(), false);
				break;

			}
		}
	};

	/**
	 * isClick separates user taps, which save and send the value, from redraws, which only change
	 * the image. Without it, device reports handled by message 604 would be echoed back to the
	 * device.
	 */
	private void updateSwitch(boolean open, boolean isClick) {
		if (open) {
			switchView.setImageResource(R.drawable.switch_on);
		} else {
			switchView.setImageResource(R.drawable.switch_off);
		}
		if (isClick) {
			SettingsPrefs.setVoltageTipOn(open);
			BluetoothManager.getInstance().setVoltageTip(open);
		}
	}

	private void initViews() {
		setTitleBackground(R.color.BT_bc_link);
		setTitleMain(R.string.valtage);
		switchView = (ImageView) findViewById(R.id.player_chose_mode);
		switchView.setOnClickListener(this);
	}

	private void registerVoltageReceiver() {
		// The null check stops a second call from registering another receiver.
		if (receiver == null) {
			receiver = new FmEmptyReceiver(handler);
			IntentFilter filter = new IntentFilter();
			filter.addAction("roidmi.action.device.voltage.tip");
			registerReceiver(receiver, filter);
		}
	}

	private void unregisterVoltageReceiver() {
		unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	protected void LeftClick() {
		closeActivity();
	}

	public void closeActivity() {
		finishOutRight();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void onBtDisConnected() {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.player_chose_mode:
			// The new value comes from the stored setting, not the image. For example, if true is
			// stored, the tap draws the switch off, saves false and sends false.
			updateSwitch(!SettingsPrefs.isVoltageTipOn(), true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voltage);
		setActivityName("VoltageActivity");
		baseInit();
		initViews();
		registerVoltageReceiver();
		// The cached value is drawn first, so the switch looks right before the device answers the
		// query.
		updateSwitch(SettingsPrefs.isVoltageTipOn(), false);
		BluetoothManager.getInstance().queryVoltageTip();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterVoltageReceiver();
	}
}
