/*
 * Shows and edits the shake settings kept in SettingsPrefs. onResume reads the shake type and size
 * and renders them from string arrays. Tapping a row opens ListDialogActivity in a bottom mode (2
 * for type, 3 for size) or opens a WebActivity page. The clickable flag stops a second tap from
 * launching another screen until onResume resets it. A Bluetooth disconnect posts message 0, and
 * the handler closes the screen if the connection state is nonzero.
 */
package com.talletix.mifm.device.blueC;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.TitleBaseActivity;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.dialog.ListDialogActivity;
import com.talletix.mifm.util.SettingsPrefs;
import com.talletix.mifm.more.WebActivity;

import java.util.Locale;

public class ShakeSettingActivity extends TitleBaseActivity {

	private TextView typeStatusView, typeTipView, sizeStatusView;
	private View shopTipView;
	private boolean clickable = true;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The connection state is checked again when the message is handled, so the toast and
			// close happen only if getConnectState() is still not 0 at that moment.
			case 0:
				if (BluetoothManager.getInstance().getConnectState() != 0) {
					showToast(R.string.bc_bt_lost);
					closeActivity();
				}
				break;
			}
		}
	};

	private void initViews() {
		setTitleBackground(R.color.BT_bc_link);
		setTitleMain(R.string.shake);
		typeStatusView = (TextView) findViewById(R.id.shake_type_statue);
		typeTipView = (TextView) findViewById(R.id.shake_type_tip);
		sizeStatusView = (TextView) findViewById(R.id.shake_size_statue);
		shopTipView = findViewById(R.id.shake_shop_tip);
		findViewById(R.id.shake_type).setOnClickListener(this);
		findViewById(R.id.shake_size).setOnClickListener(this);
		findViewById(R.id.shake_shop).setOnClickListener(this);
				
		// The no-mic tip replaces the layout's text when the default locale's language is anything
		// other than zh, or when the manager reports no voice support.
		if(!Locale.getDefault().getLanguage().equalsIgnoreCase("zh")||!BluetoothManager.getInstance().supportsVoice()){
			
			typeTipView.setText(R.string.shake_type_tip_no_mic);
			
		}

		// The shop tip is made visible only when no shake accessory is reported; otherwise it
		// keeps its layout visibility.
		if (!BluetoothManager.getInstance().hasShakeAccessory()) {
			shopTipView.setVisibility(View.VISIBLE);
		}
	}

	private void refreshTypeText() {
		String[] strs = getResources().getStringArray(R.array.shake_type);
		// shake type 2 means shaking is turned off
		if (SettingsPrefs.getShakeType() == 2) {
			typeStatusView.setText(R.string.btn_close);
		} else {
			// Any other stored type is used directly as an index, so it must lie inside the
			// shake_type array; for example, type 1 shows strs[1].
			typeStatusView.setText(strs[SettingsPrefs.getShakeType()]);
		}
	}

	private void refreshSizeText() {
		String[] strs = getResources().getStringArray(R.array.shake_size);
		// The stored size is an unchecked index and must be a valid position in shake_size.
		sizeStatusView.setText(strs[SettingsPrefs.getShakeSize()]);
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
		case R.id.shake_type:
			// Cleared before launching, so double taps open only one dialog; onResume sets it
			// back.
			if (clickable) {
				clickable = false;
				Intent intent = new Intent();
				intent.putExtra("DIALOG_BOTTOM_MODE", 2);
				startActivity(intent, ListDialogActivity.class);
			}
			break;
		case R.id.shake_size:
			// Size can't be picked while shaking is off (type 2); a toast asks the user to turn
			// shaking on first.
			if (SettingsPrefs.getShakeType() == 2) {
				showToast(R.string.shake_open_tip);
			} else {
				if (clickable) {
					clickable = false;
					Intent intent = new Intent();
					intent.putExtra("DIALOG_BOTTOM_MODE", 3);
					startActivity(intent, ListDialogActivity.class);
				}
			}
			break;
		case R.id.shake_shop:
			if (clickable) {
				clickable = false;
				Intent intent = new Intent();
				intent.putExtra("Web_Type", 3);
				startActivityInRight(intent, WebActivity.class);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		setActivityName("ShakeSettingActivity");
		baseInit();
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the dialog or web page brings this screen back through here, so taps are
		// re-enabled and both texts show the current stored values.
		clickable = true;
		refreshTypeText();
		refreshSizeText();
	}

}
