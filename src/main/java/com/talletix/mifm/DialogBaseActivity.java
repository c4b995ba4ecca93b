/*
 * Base for dialog-style activities whose layout has an R.id.background view. baseInit must run
 * first so that the view is captured. After that, finish fades the background out over 100 ms and
 * hides it, then a worker thread sleeps 100 ms and closes the activity with no window transition.
 */
package com.talletix.mifm;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.talletix.mifm.util.AnimationUtil;

public class DialogBaseActivity extends BaseActivity {
	private View backgroundView;
	
	public void fadeInBackground(){
		AlphaAnimation aa = AnimationUtil.createAlpha(0, 1f, 100, 0);
		backgroundView.startAnimation(aa);
	}

	/**
	 * Goes straight to the Activity implementation, bypassing this class's animated finish.
	 */
	public void finishWithoutAnimation() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		backgroundView = findViewById(R.id.background);
	}
	
	
	@Override
	public void finish() {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AlphaAnimation aa = AnimationUtil.createAlpha(1f, 0, 100, 0);
				backgroundView.startAnimation(aa);
				backgroundView.setVisibility(View.GONE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
							finishWithoutAnimation();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			};
		});
	}
}
