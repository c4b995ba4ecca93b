/*
 * Drives a key pairing screen through four states: pairing, failed, none and success. Each state
 * sets the visibility and text of the shared views. Event codes from the base class (1017, 1015,
 * 1014, 1018) each post a task to the UI thread. On start, a key already paired shows success with
 * the full-size status image. Otherwise the screen shows the 60% thumbnail, starts pairing and
 * enters the pairing state, which arms a 15-second timeout task. Two reusable animators scale the
 * status image up or down, and onDestroy drops any pending timeout.
 */
package com.talletix.mifm.more;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothController;
import com.talletix.mifm.util.AppHelper;

public class KeyPairActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created on first use and reused; each start replaces its listeners.
	 */
	private ValueAnimator scaleUpAnimator;
	private ValueAnimator scaleDownAnimator;

	private View background;
	private TextView titleText;
	private TextView subtitleText;
	private TextView actionText;
	private TextView cancelText;
	private TextView retryText;
	private TextView skipText;
	private ProgressBar progressBar;
	private ImageView doneImage;
	ImageView statusImage;
	/**
	 * statusImage shows bitmapFull when the key is paired and bitmapThumb, the same image at 60%,
	 * when it is not.
	 */
	Bitmap bitmapFull;
	Bitmap bitmapThumb;

	@Override
	public void handleEvent(int what) {
		super.handleEvent(what);
		// runOnUiThread runs the task at once when already on the UI thread and posts it there
		// otherwise, so view changes stay on the UI thread.
		switch (what) {
		case 1017:
			runOnUiThread(new ShowPairingTask(this));
			break;
		case 1015:
			runOnUiThread(new ShowFailTask(this));
			break;
		case 1014:
			runOnUiThread(new ShowSuccessTask(this));
			break;
		case 1018:
			runOnUiThread(new ShowNoneTask(this));
			break;
		default:
			break;
		}
	}

	/**
	 * Only PAIRING touches the timeout; the other states leave any pending timeoutTask in place.
	 * PAIRING hides actionText without changing its text.
	 */
	private void updatePairState(PairState state) {
		switch (state) {
		case PAIRING:
			titleText.setText(getString(R.string.pairing));
			subtitleText.setText(getString(R.string.subtitle_pairing));

			actionText.setVisibility(View.INVISIBLE);
			retryText.setVisibility(View.GONE);

			// Removing before posting makes a repeated PAIRING restart the 15-second window
			// instead of queueing a second timeout.
			timeoutHandler.removeCallbacks(timeoutTask);
			timeoutHandler.postDelayed(timeoutTask, 15 * 1000);

			progressBar.setVisibility(View.VISIBLE);
			doneImage.setVisibility(View.INVISIBLE);

			cancelText.setVisibility(View.VISIBLE);
			background.setBackgroundResource(R.drawable.gray_background);
			skipText.setVisibility(View.GONE);

			statusImage.setVisibility(View.VISIBLE);

			break;

		case PAIR_FAIL:
			titleText.setText(getString(R.string.pair_fail));
			subtitleText.setText(getString(R.string.subtitle_failed));

			actionText.setVisibility(View.VISIBLE);
			actionText.setText(getString(R.string.try_again));

			retryText.setVisibility(View.GONE);

			progressBar.setVisibility(View.INVISIBLE);
			statusImage.setVisibility(View.INVISIBLE);
			doneImage.setVisibility(View.VISIBLE);
			cancelText.setVisibility(View.GONE);
			skipText.setVisibility(View.VISIBLE);
			background.setBackgroundResource(R.drawable.red_background);

			break;
		case PAIR_NONE:
			titleText.setText(getString(R.string.pair_none));
			subtitleText.setText(getString(R.string.subtitle_none));

			actionText.setVisibility(View.VISIBLE);
			actionText.setText(getString(R.string.start_pairing));

			retryText.setVisibility(View.GONE);

			cancelText.setVisibility(View.GONE);
			background.setBackgroundResource(R.drawable.gray_background);
			skipText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			doneImage.setVisibility(View.INVISIBLE);

			statusImage.setVisibility(View.VISIBLE);

			break;
		case PAIR_SUCCESS:
			titleText.setText(getString(R.string.pair_success));
			subtitleText.setText(getString(R.string.subtitle_success));

			actionText.setVisibility(View.VISIBLE);
			actionText.setText(getString(R.string.start_pairing));

			retryText.setVisibility(View.VISIBLE);

			progressBar.setVisibility(View.GONE);
			doneImage.setVisibility(View.INVISIBLE);
			cancelText.setVisibility(View.GONE);
			background.setBackgroundResource(R.drawable.gray_background);
			skipText.setVisibility(View.GONE);
			statusImage.setVisibility(View.VISIBLE);

			break;
		}
	}

	private void initViews() {
		background = findViewById(R.id.root);

		titleText = (TextView) findViewById(R.id.title_text);
		subtitleText = (TextView) findViewById(R.id.subtitle);

		actionText = (TextView) findViewById(R.id.pair);
		actionText.setOnClickListener(this);
		retryText = (TextView) findViewById(R.id.retry);
		retryText.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		doneImage = (ImageView) findViewById(R.id.done);
		progressBar.setVisibility(View.GONE);

		cancelText = (TextView) findViewById(R.id.cancel);
		cancelText.setOnClickListener(this);
		statusImage = (ImageView) findViewById(R.id.img);
		// Hard-coded label, underlined by wrapping it in an HTML u tag.
		cancelText.setText(Html.fromHtml("<u>" + "先不配对了" + "</u>"));
		skipText = (TextView) findViewById(R.id.skip);
		skipText.setOnClickListener(this);

		this.bitmapFull = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_pair_status_full);
		// Scales the image to 60% per side, truncated by the int cast: a 200x100 bitmap becomes
		// 120x60.
		this.bitmapThumb = ThumbnailUtils.extractThumbnail(this.bitmapFull,
				(int) (this.bitmapFull.getWidth() * 0.6F),
				(int) (0.6F * this.bitmapFull.getHeight()));
		if (AppHelper.isKeyPaired(getActivityContext())) {
			updatePairState(PairState.PAIR_SUCCESS);
			this.statusImage.setImageBitmap(this.bitmapFull);
		} else {
			this.statusImage.setImageBitmap(this.bitmapThumb);
			BluetoothController.getInstance(getActivityContext()).startPair();
			updatePairState(PairState.PAIRING);
		}
	}

	public void startScaleUp() {
		if (this.scaleUpAnimator == null) {
			// 1.6666666 is about 1/0.6, so the animation takes the 60% thumbnail back to full size
			// (0.6 × 1.6666666 ≈ 1.0).
			this.scaleUpAnimator = ValueAnimator.ofFloat(1.0F, 1.6666666F);
		}
		// Listeners are removed before end(), because end() fires onAnimationEnd on attached
		// listeners; the old ones would otherwise run again.
		this.scaleUpAnimator.removeAllUpdateListeners();
		this.scaleUpAnimator.removeAllListeners();
		this.scaleUpAnimator.end();
		this.scaleUpAnimator.addUpdateListener(new ScaleUpdateListener(this));
		this.scaleUpAnimator.addListener(new ScaleUpListener(this));
		this.scaleUpAnimator.setDuration(2000L);
		this.scaleUpAnimator.start();
	}

	public void startScaleDown() {
		if (this.scaleDownAnimator == null) {
			// Goes from 1.0 to 0.6, the same ratio used for the thumbnail.
			this.scaleDownAnimator = ValueAnimator.ofFloat(1.0F, 0.6F);
		}
		this.scaleDownAnimator.removeAllUpdateListeners();
		this.scaleDownAnimator.removeAllListeners();
		this.scaleDownAnimator.end();
		this.scaleDownAnimator
				.addUpdateListener(new ScaleDownUpdateListener(this));
		this.scaleDownAnimator.addListener(new ScaleDownListener(this));
		this.scaleDownAnimator.setDuration(2000L);
		this.scaleDownAnimator.start();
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
		case R.id.pair:
			// The state is read from the title text. In the failed state the button retries
			// pairing; in the none or success state, where it reads start_pairing, it runs the
			// scale-down animation instead.
			if (titleText.getText().equals(getString(R.string.pair_fail))) {
				BluetoothController.getInstance(getActivityContext()).startPair();// 重新配对
				updatePairState(PairState.PAIRING);
			} else {
				startScaleDown();
			}
			break;
		case R.id.cancel:
			closePage();
			break;
		case R.id.retry:
			BluetoothController.getInstance(getActivityContext()).switchPair();// 切换配对
			// Shown as soon as switchPair returns, with no result checked.
			Toast.makeText(getActivityContext(), "切换成功", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.skip:
			closePage();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pair_key);
		setupActivity();
		initViews();
	}

	@Override
	public void onDestroy() {
		// Keeps the 15-second task from firing after the activity is gone.
		if ((this.timeoutHandler != null) && (this.timeoutTask != null)) {
			this.timeoutHandler.removeCallbacks(this.timeoutTask);
		}
		super.onDestroy();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity. Both
	 * fields exist before onCreate, so the first PAIRING in initViews can use them.
	 */
	@SuppressLint("HandlerLeak")
	Handler timeoutHandler = new Handler();
	Runnable timeoutTask = new PairTimeoutTask(this);
}
