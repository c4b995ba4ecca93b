/*
 * Shows a bottom dialog whose text and button actions are chosen by the int extra
 * "DIALOG_BOTTOM_MODE": 1 offers a factory reset, 2 recommends opening DeviceHelper.targetApp, and
 * 3 offers an update check. onCreate builds the window and views, and onResume plays the enter
 * animation once. Every way out goes through dismiss, which plays the exit animation, hides the
 * panel and hands the rest to a DismissRunnable on a new thread. The active flag makes that exit
 * sequence run at most once, however many taps or back presses arrive.
 */
package com.talletix.mifm;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.data.DBHelper;
import com.talletix.mifm.data.Prefs;
import com.talletix.mifm.guide.GuideActivity;
import com.talletix.mifm.helper.DeviceHelper;
import com.talletix.mifm.more.AboutActivity;
import com.talletix.mifm.record.core.RecordService;
import com.talletix.mifm.util.AnimationHelper;

/** 底部弹出窗口 */
public class BottomDialogActivity extends DialogBaseActivity implements View.OnClickListener{

	private LinearLayout container;
	private TextView messageView;
	private TextView primaryButton;
	private TextView secondaryButton;
	
	/**
	 * Lets onResume play the enter animation only once, so returning from another activity does
	 * not replay it.
	 */
	private boolean firstResume = true;
	private boolean active = true;
	/** popup展示内容的识别 */
	private int mode = -1;


	/** 初始化控件 */
	private void initViews() {
//		头部的容器布局
		container = (LinearLayout) findViewById(R.id.dialog_container);
		// The panel takes its own clicks, which onClick then ignores. Taps inside the panel are
		// consumed there and never reach the activity's onTouchEvent, which would dismiss.
		container.setOnClickListener(this);
		messageView = (TextView) findViewById(R.id.dialog_message);
//		第一个按钮
		primaryButton = (TextView) findViewById(R.id.dialog_button0);
		primaryButton.setOnClickListener(this);
//		第二个按钮
		secondaryButton = (TextView) findViewById(R.id.dialog_button1);
		secondaryButton.setOnClickListener(this);
		// A missing extra yields -1, and that case finishes at once. Any other unlisted mode keeps
		// the layout's default texts and buttons without actions.
		mode = getIntent().getIntExtra("DIALOG_BOTTOM_MODE", -1);
//		根据mode值显示不同的内容
		switch (mode) {
		case -1:
			finish();
			break;
		case 1:
			messageView.setText(R.string.dialog_factory_reset_message);
			break;
		case 2:
			messageView.setText(getString(R.string.dialog_recommend_app_message, DeviceHelper.targetApp.getName()));
			break;
		case 3:
			messageView.setText(R.string.dialog_update_message);
			break;
		default:
			break;
		}

		switch (mode) {
		case 1:
		case 3:
			primaryButton.setText(R.string.popup_ok);
			secondaryButton.setText(R.string.popup_cancel);
			break;
		case 2:
			primaryButton.setText(R.string.button_yes);
			secondaryButton.setText(R.string.button_no);
			break;
		default:
			break;
		}
	}

	/** 重置设备 */
	private void resetAndGoToGuide() {
		Intent intent;
		// Recording is stopped and the stop broadcast sent before the database and stored device
		// name, address and key are cleared to empty strings.
		RecordService.getInstance().stopAll();
		sendBroadcast(new Intent("com.talletix.mifm.stop_records"));
		DBHelper.getInstance(getActivity()).clear();
		Prefs.setDeviceName(getActivity(), "");
		Prefs.setDeviceAddress(getActivity(), "");
		Prefs.setDeviceKey(getActivity(), "");
		intent = new Intent();
		// CLEAR_TASK together with NEW_TASK starts the guide in a fresh task, so back cannot
		// return to screens from before the reset.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launch(intent, GuideActivity.class);
	}

	public void dismiss() {
		if(active) {
			active = false;
			container.startAnimation(AnimationHelper.createExitAnimation(1.0f, 200L, 0L));
			container.setVisibility(View.GONE);
			new Thread(new DismissRunnable(this)).start();
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Either button first runs its mode's action and then dismisses. The second button has an
		// action only in mode 2; in modes 1 and 3 it just closes, acting as cancel.
		if (v.getId() != R.id.dialog_container) {
			switch(v.getId()) {
			case R.id.dialog_button0:
				switch (mode) {
				case 1:
					resetAndGoToGuide();
					break;
				case 2:
					DeviceHelper.openApp(getActivity(), DeviceHelper.targetApp);
					break;
				case 3:
					DeviceHelper.checkUpdate(getActivity());
					break;
				default:
					break;
				}
				break;
			case R.id.dialog_button1:
				switch (mode) {
				case 2:
					launch(null, AboutActivity.class);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_bottom);
		initWindow();
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			prepareShow();
			container.startAnimation(AnimationHelper.createEnterAnimation(1.0f, 200L, 10L));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// This only receives touches no view consumed, that is, outside the panel. Lifting the
		// finger there dismisses the dialog.
		if(MotionEvent.ACTION_UP == event.getAction())
		{
			dismiss();
		}
		else
			handled = super.onTouchEvent(event);
		
		return handled;
	}
}
