/*
 * Runs a voice assistant screen. On creation it starts SpeechPlayer, blurs a shared background
 * bitmap, shows a single listening prompt and registers a receiver for
 * "action.roidmi.speech.result" broadcasts. Each broadcast may carry a "date" text, which replaces
 * the list contents, and an int "type", which becomes mode. Mode drives the VoiceView animation
 * and the microphone icon. Taps on the voice view restart listening when mode is 2 and stop it in
 * the other nonzero modes. onDestroy unregisters the receiver and releases the speech singletons.
 */
package com.talletix.mifm.device.blueC;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.adapter.VoiceAdapter;
import com.talletix.mifm.bean.VoiceBean;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.device.blueC.widget.VoiceView;
import com.talletix.mifm.util.AnimationUtil;
import com.talletix.mifm.util.BlurUtil;
import com.talletix.mifm.util.SpeechPlayer;
import com.talletix.mifm.util.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public class VoiceActivity extends BaseActivity implements View.OnClickListener {

	private VoiceView voiceView;
	private ListView listView;
	private ImageView voiceImage;
	private List<VoiceBean> voiceBeans;
	private VoiceAdapter adapter;
	/**
	 * Holds the last "type" received in a broadcast; it is 0 until the first broadcast arrives,
	 * and taps on the voice view do nothing while it is 0.
	 */
	private int mode;
	VoiceResultReceiver resultReceiver = null;
	private Bitmap background;
	private View bgView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The connection state is checked again when the message is handled; the screen fades
			// out only if getConnectState() is still not 0.
			case 0:
				if (BluetoothManager.getInstance().getConnectState() != 0) {
					showToast(R.string.bc_bt_lost);
					finishOutAlpha();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		setActivityName("VoiceActivity");
		baseInit();
		initViews();
	}

	private void initViews() {
		SpeechPlayer.getInstance().start();
		background = AppConfig.getInstance().backgroundBitmap;
		bgView = findViewById(R.id.vbg);
		// Blurring happens only when a shared background bitmap exists; otherwise vbg keeps its
		// layout background.
		if (background != null) {
			Bitmap blurred = BlurUtil.blur(background, 5, false);
			BitmapDrawable bmpDraw = new BitmapDrawable(getResources(),
					blurred);
			bgView.setBackgroundDrawable(bmpDraw);
		}
		// The first list holds one type-1 row with the listening prompt.
		voiceBeans = new ArrayList<>();
		VoiceBean voiceBean = new VoiceBean();
		voiceBean.setName(getString(R.string.listent_voice));
		voiceBean.setType(1);
		voiceBeans.add(voiceBean);

		voiceView = (VoiceView) findViewById(R.id.voiceview);
		listView = (ListView) findViewById(R.id.listview);
		voiceImage = (ImageView) findViewById(R.id.voiimag);
		adapter = new VoiceAdapter(activity());

		adapter.setData(voiceBeans);
		listView.setAdapter(adapter);
		listView.startAnimation(AnimationUtil.alphaAnimation(1.0F, 500L, 0L));
		voiceView.setOnClickListener(this);
		findViewById(R.id.qusiom).setOnClickListener(this);
		// Registered here and unregistered in onDestroy; these two calls must stay paired.
		resultReceiver = new VoiceResultReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.roidmi.speech.result");
		registerReceiver(resultReceiver, intentFilter);

	}

	@Override
	public void onBackPressed() {
		finishOutAlpha();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voiceview:
			// Taps are ignored while the view is loading (set by mode 5) or before any mode has
			// been received.
			if (voiceView.loading) {
			} else {
				if (mode == 0) {
				} else {
					// In mode 2 a tap restarts playback and animation and switches mode to 1. In
					// other modes a tap stops both but leaves mode unchanged.
					if (mode == 2) {
						SpeechPlayer.getInstance().start();
						voiceView.resume();
						voiceImage.setImageResource(R.drawable.voicem);
						mode = 1;
					} else {
						SpeechPlayer.getInstance().stop();
						voiceView.stop();
						voiceImage.setImageResource(R.drawable.voicen);
					}
				}
			}

			break;
		case R.id.qusiom:
			listView.setVisibility(View.GONE);
			showWelcome();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBtDisConnected() {
		handler.sendEmptyMessage(0);
	}

	public class VoiceResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String date = intent.getStringExtra("date");
			if (date != null) {
				// The literal text null, quoted or not, counts as no result and brings back the
				// welcome list.
				if (!date.equals("null") && !date.equals("\"null\"")
						&& date != null) {
					int typesd = intent.getIntExtra("type", 0);
					// Type 7 text goes to showSpeech as a type-4 row. Any other text becomes a
					// type-1 row ending in an ideographic full stop.
					if (typesd == 7) {
						showSpeech(date);
					} else {
						voiceBeans.clear();
						adapter.clear();
						VoiceBean voiceBean = new VoiceBean();
						voiceBean.setName(date + "\u3002");
						voiceBean.setType(1);
						voiceBeans.add(voiceBean);
						adapter.setData(voiceBeans);
						adapter.notifyDataSetChanged();
						// Selecting the position equal to the count scrolls the list to its end.
						listView.setSelection(adapter.getCount());
						listView.setVisibility(View.VISIBLE);
						listView.startAnimation(AnimationUtil.alphaAnimation(1.0F, 500L, 0L));
					}
				} else {
					showWelcome();
				}

			}
			// Mode is overwritten on every broadcast, even one without text, and defaults to 2
			// when "type" is absent. A value such as 7 matches no branch below, so the view and
			// icon stay as they are.
			mode = intent.getIntExtra("type", 2);
			if (mode == 1) {
				voiceImage.setImageResource(R.drawable.voicem);
				// Resume only when the animation is not already running.
				if (voiceView.running == true) {

				} else {
					voiceView.resume();
				}
			} else if (mode == 2) {
				voiceView.stop();
				voiceImage.setImageResource(R.drawable.voicen);
			} else if (mode == 3) {
				voiceView.stop();
				voiceImage.setImageResource(R.drawable.voicen);
				showWelcome();
			} else if (mode == 4) {
				voiceView.stop();
				voiceImage.setImageResource(R.drawable.voicen);
				showSpeech(context.getString(R.string.please_opennet));

			} else if (mode == 5) {
				// Mode 5 puts the view into loading, which makes taps on it ignored until a later
				// mode changes it.
				voiceView.setloadind(true);
				voiceImage.setImageResource(R.drawable.voicen);

			} else if (mode == 6) {
				voiceView.stop();
				voiceImage.setImageResource(R.drawable.voicen);

				showSpeech(context.getString(R.string.please_check_power));

			} else if (mode == 8) {
				voiceView.stop();
				voiceImage.setImageResource(R.drawable.voicen);

				showSpeech(context.getString(R.string.err_voice));

			}
		}
	}

	/**
	 * Replaces the list with a single type-4 row. Unlike showWelcome, it does not change the
	 * list's visibility.
	 */
	private void showSpeech(String date) {
		voiceBeans.clear();
		VoiceBean voiceBean = new VoiceBean();
		voiceBean.setName(date);
		voiceBean.setType(4);
		voiceBeans.add(voiceBean);
		adapter.clear();
		adapter.setData(voiceBeans);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
		listView.startAnimation(AnimationUtil.alphaAnimation(1.0F, 500L, 0L));
	}

	/**
	 * Rebuilds the list as a type-3 prompt followed by two type-2 rows with icons, then makes the
	 * list visible, because a qusiom tap hides it just before calling this.
	 */
	private void showWelcome() {

		voiceBeans.clear();
		VoiceBean voiceBean = new VoiceBean();
		voiceBean.setName(getString(R.string.you_can_speak));
		voiceBean.setType(3);
		voiceBeans.add(voiceBean);
		VoiceBean weather = new VoiceBean();
		weather.setName(getString(R.string.beijing_weather));
		weather.setType(2);
		weather.setIma(R.drawable.voic_weather);
		voiceBeans.add(weather);
		VoiceBean joke = new VoiceBean();
		joke.setName(getString(R.string.joke));
		joke.setType(2);
		joke.setIma(R.drawable.voice_joke);
		voiceBeans.add(joke);
		adapter.clear();
		adapter.setData(voiceBeans);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
		listView.setVisibility(View.VISIBLE);
		listView.startAnimation(AnimationUtil.alphaAnimation(1.0F, 500L, 0L));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is removed before the speech objects are released, so no later broadcast
		// reaches the views after teardown.
		unregisterReceiver(resultReceiver);
		SpeechPlayer.getInstance().stop();
		SpeechPlayer.getInstance().release();
		SpeechRecognizer.getInstance().release();
		resultReceiver = null;
		voiceView.stop();
	}
}
