/*
 * Base for the app's activities. Each instance registers with AppConfig from onCreate until
 * onDestroy, reports page pause and resume to StatsAgent, and implements the Bluetooth and OTA
 * listener callbacks as empty hooks for subclasses. On every resume it may start a Bluetooth
 * reconnect, then redirect to the login or main screen depending on the device language, the login
 * state and the name a subclass set through setActivityName. Helpers start or finish activities
 * with fixed animation pairs, and a reflective status bar switch is applied by baseInit.
 */
package com.talletix.mifm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.talletix.mifm.account.LoginManager;
import com.talletix.mifm.bluetooth.BluetoothEventListener;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.main.MainService;
import com.talletix.mifm.more.LoginActivity;
import com.talletix.mifm.util.ToastUtil;
import com.stats.agent.StatsAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class BaseActivity extends Activity implements BluetoothEventListener{
	
	/**
	 * Broadcast by onResume only when it starts a Bluetooth reconnect.
	 */
	private final static String ACTION_MIFM_APP			= "com.talletix.mifm.APP";
	/**
	 * Stays empty until a subclass calls setActivityName. onResume compares it case-sensitively
	 * with fixed names, so an unnamed activity takes the empty-name branch.
	 */
	private String activityName = "";

	/**
	 * Used as the Context when the start helpers build explicit intents.
	 */
	public Activity activity() {
		return this;
	}
	
	protected void baseInit() {
		baseInit(0);
	}
	
	/*
	 *  设置miui6的状态栏颜色模式
	 *  type=0默认透明,type=1文字为深色，type=2文字为浅色
	 * **/
	protected void baseInit(int type) {
		// Runs only when AppConfig.isMiui() is true. It must come after setContentView with a
		// layout that holds R.id.miui6.
		if (AppConfig.getInstance().isMiui()) {
			findViewById(R.id.miui6).setVisibility(View.VISIBLE);
			setStatusBarMode(type);
		}
	}

	/**
	 * Calls Activity.finish directly, so a subclass override of finish, such as the animated one
	 * in DialogBaseActivity, is skipped.
	 */
	public void finishOutAlpha() {
		super.finish();
		overridePendingTransition(R.anim.push_alpha_in, R.anim.push_alpha_out);
	}

	public void finishOutRight() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onBtConnected() {
	}

	@Override
	public void onBtDisConnected() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so AppConfig holds the activity only while it is
		// alive.
		AppConfig.getInstance().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppConfig.getInstance().unregister(this);
	}

	@Override
	public void onOTACompleted() {
	}

	@Override
	public void onOTAFailed() {
	}

	@Override
	public void onOTAProgress(int i) {
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsAgent.onPagePause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		//蓝牙自动连接
		Object locreceiver = null;
		// A reconnect needs three things: a live MainService instance, Bluetooth enabled, and no
		// connection yet. When all hold, the app broadcasts ACTION_MIFM_APP, tells the service the
		// app is in the foreground, and then asks BluetoothManager to connect.
		if (MainService.getInstance()!=null) {
			locreceiver = MainService.getInstance();
		}
		if (locreceiver != null && BluetoothManager.getInstance().isEnabled()
				&& !BluetoothManager.getInstance().isConnected()) {
			sendBroadcast(new Intent(ACTION_MIFM_APP));
			if (MainService.getInstance() != null) {
				MainService.getInstance().onAppForeground();
			}
			BluetoothManager.getInstance().connect();
		}
		
		StatsAgent.onPageResume(this);
		
		// GuideActivity is never redirected. With an unset name, a Chinese locale sends a
		// logged-out user to LoginActivity, and any other locale opens MainActivity; in both cases
		// this activity finishes. For example, an unnamed activity under locale "en" starts
		// MainActivity and closes itself. A named activity is redirected only in a Chinese locale,
		// when the user is logged out and the name is not LoginActivity.
		if (!activityName.equals("GuideActivity")) {
			if (activityName.equals("")) {
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
					if (!activityName.equals("LoginActivity")) {
						if (!LoginManager.getInstance().isLoggedIn()) {
							startActivityInRight(null, LoginActivity.class);
							finish();
						}
					}
				} else {
					if (!activityName.equals("mainactivity")) {
						startActivityInRight(null, MainActivity.class);
						finish();
					}
				}
			}else {
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
					if (activityName.equals("LoginActivity")) {
					} else {
						if (!LoginManager.getInstance().isLoggedIn()) {
							startActivityInRight(null, LoginActivity.class);
							finish();
						}
					}
				}
			}
		}
	}
	
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	/**
	 * type = 0 默认透明 type = 1 深色 type = 2 浅色
	 */
	public void setStatusBarMode(int type) {
		// Finds setExtraFlags(int, int) on the runtime Window class, and both flag constants on
		// android.view.MiuiWindowManager$LayoutParams, by reflection. If any lookup or call fails,
		// the stack trace is printed and the status bar is left as it was.
		try {
			Class<?> miuiClass = getWindow().getClass();
			Window win = getWindow();
			Method flags = miuiClass.getMethod("setExtraFlags", int.class,
					int.class);// 设置状态栏透明模式以及自定义的颜色编号
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			int darkModeFlag = 0;
			Field field = layoutParams
					.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			int statusBarTransparentFlag = layoutParams.getField(
					"EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);

			// Type 0 passes the transparent flag twice. Type 1 passes transparent combined with
			// dark mode twice. Type 2 passes 0 against the dark mode flag. Any other type does
			// nothing.
			switch (type) {
			case 0:
				flags.invoke(win, statusBarTransparentFlag,
						statusBarTransparentFlag);
				break;
			case 1:
				flags.invoke(win, statusBarTransparentFlag | darkModeFlag,
						statusBarTransparentFlag | darkModeFlag);
				break;
			case 2:
				flags.invoke(win, 0, darkModeFlag);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showToast(int rId) {
		ToastUtil.getInstance().showRes(rId);
	}
	
	public void showToast(String text) {
		ToastUtil.getInstance().showText(text);
	}

	/**
	 * Reuses the caller's intent and its extras when one is given, otherwise a new one, and points
	 * it at intentClass. The (0, 0) transition turns off the animation.
	 */
	public void startActivity(Intent i, Class<?> intentClass) {
		if (i == null) {
			i = new Intent();
		}
		i.setClass(activity(), intentClass);
		super.startActivity(i);
		overridePendingTransition(0, 0);
	}
	
	public void startActivityAlphain(Intent i, Class<?> intentClass) {
		if (i == null) {
			i = new Intent();
		}
		i.setClass(activity(), intentClass);
		super.startActivity(i);
		overridePendingTransition(R.anim.push_alpha_in, R.anim.push_alpha_out);
	}

	/**
	 * Starts the intent exactly as given; no target class is set here.
	 */
	public void startActivityInRight(Intent i) {
		if (i == null) {
			i = new Intent();
		}
		super.startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Used by the onResume redirects; the new screen slides in from the right.
	 */
	public void startActivityInRight(Intent i, Class<?> intentClass) {
		if (i == null) {
			i = new Intent();
		}
		i.setClass(activity(), intentClass);
		super.startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

}
