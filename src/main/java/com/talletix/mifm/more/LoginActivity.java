/*
 * Gates entry to the app behind a login when the default locale's language is Chinese, and for any
 * other language routes straight on without logging in. A tap on the login button, when the
 * network is up, hands this activity and its handler to LoginManager.login. Messages 2 and 3 on
 * the handler show and hide the progress layout, and message 1 checks the login result. Once
 * logged in, or at once outside Chinese, the next screen is the start-up guide, the install guide
 * or MainActivity, chosen from the guide flag and the device-installed flag, and then this
 * activity finishes.
 */
package com.talletix.mifm.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.guide.GuideInstallActivity;
import com.talletix.mifm.guide.GuideStartUpActivity;
import com.talletix.mifm.h.NetworkUtil;
import com.talletix.mifm.h.SettingsPrefs;
import com.talletix.mifm.i.LoginManager;
import com.talletix.mifm.main.MainActivity;

import java.util.Locale;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private View loggingLayout;

    /**
     * Set only by handler messages 2 and 3. While true, onResume leaves the progress layout
     * visible and onClick refuses new requests.
     */
    private boolean loggingShown = false;
    /**
     * True from a login tap until message 1 arrives or the activity resumes. It blocks repeated
     * taps while a request is in flight.
     */
    private boolean requesting = false;

    /**
     * The handler is bound to the main thread's Looper, so the messages LoginManager posts to it
     * may change views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    navigateNext();
                    break;
                case 2:
                    loggingShown = true;
                    loggingLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    loggingShown = false;
                    loggingLayout.setVisibility(View.GONE);
                    break;
            }
        };
    };

    private void navigateNext() {
        // Cleared before the result is checked, so if the login failed the button can start a
        // fresh request.
        requesting = false;
        // If the user is not logged in, the screen stays and nothing else changes.
        if (LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().finishLogin();
            if (SettingsPrefs.isGuideNeeded()) {
                if (AppConfig.getInstance().isDeviceInstalled()) {
                    startActivityInRight(null, GuideStartUpActivity.class);
                } else {
                    startActivityInRight(null, GuideInstallActivity.class);
                }
            } else {
                startActivityInRight(null, MainActivity.class);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setActivityName("LoginActivity");
        baseInit();

        loggingLayout = findViewById(R.id.logining);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume drops any in-flight guard, so a tap after returning can start a new login.
        requesting = false;
        if (!loggingShown) {
            loggingLayout.setVisibility(View.GONE);
        }
        // 非中文环境直接跳转引导或主界面
        if (!Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            // Uses the same routing as navigateNext but skips the isLoggedIn check and
            // finishLogin, so non-Chinese users are never logged in here.
            if (SettingsPrefs.isGuideNeeded()) {
                if (AppConfig.getInstance().isDeviceInstalled()) {
                    startActivityInRight(null, GuideStartUpActivity.class);
                } else {
                    startActivityInRight(null, GuideInstallActivity.class);
                }
            } else {
                startActivityInRight(null, MainActivity.class);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                if (NetworkUtil.isNetworkConnected()) {
                    // Silently ignores taps while a request is pending or message 2 has shown the
                    // progress layout.
                    if (requesting || loggingShown) {
                        return;
                    }
                    requesting = true;
                    // The layout is shown at once, but loggingShown stays false until message 2. A
                    // resume before that message will hide the layout again.
                    loggingLayout.setVisibility(View.VISIBLE);
                    LoginManager.getInstance().login(this, handler);
                } else {
                    showToast(R.string.Net_not_connected);
                }
                break;
        }
    }
}
