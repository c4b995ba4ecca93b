/*
 * Picks the LED colour using codes 1 red, 2 green, 3 blue, 5 yellow and 8 white. onCreate marks
 * the saved colour while `initializing` is true, so nothing is sent to the device. After that,
 * each row click marks the row, sends the code over Bluetooth, shows a toast, saves the code and
 * closes the page. A disconnect is passed to LedHandler as message 0.
 */
package com.talletix.mifm.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothController;
import com.talletix.mifm.util.AppHelper;

public class LEDSelectorActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView ledRed;
	private ImageView ledGreen;
	private ImageView ledBlue;
	private ImageView ledYellow;
	private ImageView ledWhite;

	private TextView labelRed;
	private TextView labelGreen;
	private TextView labelBlue;
	private TextView labelYellow;
	private TextView labelWhite;

	/**
	 * True only during the first selectLed call in onCreate.
	 */
	private boolean initializing = true;

	/**
	 * Clears all five marks first, so at most one is shown. An unknown code, such as 4, marks
	 * nothing but is still saved.
	 */
	private void selectLed(int led) {
		ledRed.setImageDrawable(null);
		ledGreen.setImageDrawable(null);
		ledBlue.setImageDrawable(null);
		ledYellow.setImageDrawable(null);
		ledWhite.setImageDrawable(null);

		switch (led) {
		case 2:
			ledGreen.setImageResource(R.drawable.ic_led_select);
			break;
		case 1:
			ledRed.setImageResource(R.drawable.ic_led_select);
			break;
		case 3:
			ledBlue.setImageResource(R.drawable.ic_led_select);
			break;
		case 5:
			ledYellow.setImageResource(R.drawable.ic_led_select);
			break;
		case 8:
			ledWhite.setImageResource(R.drawable.ic_led_select);
			break;
		default:
			break;
		}

		// only push to the device and notify when the user changed the selection
		if (!initializing) {
			// Sent for every code. White (8) has no toast case, so it is sent and saved without a
			// message.
			BluetoothController.getInstance(getActivityContext()).setLedColor(led);
			switch (led) {
			case 2:
				showToast(getString(R.string.you_can_use_key_to_control_led_now, new Object[] { getString(R.string.green) }));
				break;
			case 1:
				showToast(getString(R.string.you_can_use_key_to_control_led_now, new Object[] { getString(R.string.red) }));
				break;
			case 3:
				showToast(getString(R.string.you_can_use_key_to_control_led_now, new Object[] { getString(R.string.blue) }));
				break;
			case 5:
				showToast(getString(R.string.you_can_use_key_to_control_led_now, new Object[] { getString(R.string.yellow) }));
				break;
			}
		}
		// Runs during initialization as well, which writes the stored value back unchanged.
		AppHelper.saveLedColor(getActivityContext(), led);
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.led_selector);
		ledRed = (ImageView) findViewById(R.id.led_red);
		ledGreen = (ImageView) findViewById(R.id.led_green);
		ledBlue = (ImageView) findViewById(R.id.led_blue);
		ledYellow = (ImageView) findViewById(R.id.led_yellow);
		ledWhite = (ImageView) findViewById(R.id.led_white);
		labelRed = (TextView) findViewById(R.id.label_red);
		labelGreen = (TextView) findViewById(R.id.label_green);
		labelBlue = (TextView) findViewById(R.id.label_blue);
		labelYellow = (TextView) findViewById(R.id.label_yellow);
		labelWhite = (TextView) findViewById(R.id.label_white);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.layout_red).setOnClickListener(this);
		findViewById(R.id.layout_green).setOnClickListener(this);
		findViewById(R.id.layout_blue).setOnClickListener(this);
		findViewById(R.id.layout_yellow).setOnClickListener(this);
		findViewById(R.id.layout_white).setOnClickListener(this);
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
		case R.id.layout_red:
			selectLed(1);
			break;
		case R.id.layout_green:
			selectLed(2);
			break;
		case R.id.layout_blue:
			selectLed(3);
			break;
		case R.id.layout_yellow:
			selectLed(5);
			break;
		case R.id.layout_white:
			selectLed(8);
			break;
		}
		// Runs after every click, so choosing a row also closes the page. A back click reaches
		// onBack twice: once from its case, once here.
		onBack(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_led_selector);
		setupActivity();
		
		initViews();
		// initializing must flip only after this call; otherwise each opening would resend the
		// saved colour to the device and show a toast.
		selectLed(AppHelper.getLedColor(getActivityContext()));
		initializing = false;
	}
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new LedHandler(this);
}
