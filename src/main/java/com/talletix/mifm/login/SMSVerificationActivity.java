/*
 * Binds a phone number by SMS: the user first requests a code, then submits the number together
 * with that code. Both taps validate the input and network state, post JSON carrying the cached
 * user id through NetWorkHelper, and pass the response body to checkResult. checkResult picks a
 * toast or the next step from the result code. A main-looper handler drives a once-per-second
 * countdown on the get-code button and shares the time field with updateBtn; the handler is
 * created in initView and cleared in onDestroy. The violate intent extra changes what happens
 * after a successful bind and on back.
 */
package com.talletix.mifm.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.talletix.mifm.R;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.ui.widget.CommonButton;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.main.MainActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.json.JSONObject;

public class SMSVerificationActivity extends TitleBaseActivity implements View.OnClickListener {
    /**
     * Seconds left on the get-code countdown. The tick loop and the failure paths share it; the
     * failure paths set it to 0 to force the button back to its idle state.
     */
    private int time = 120;
    private EditText SMS_phone, SMS_code;
    private CommonButton SMS_get;
    String phoneNum;

    /**
     * Created in initView and dropped in onDestroy; updateBtn and the 2000 result path post ticks
     * through it.
     */
    private SMSHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so no updateBtn runs after the activity is gone. The weak
        // reference alone would only skip them once the activity had been collected.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void initView() {
        super.initView();

        // Created before any click listener is attached, because the request paths can lead to
        // updateBtn and checkResult, which post to it.
        mHandler = new SMSHandler(this);

        setTitleMain(R.string.sms_title);
        setTitleBackground(R.color.title_bg);
        setStartVisibility(View.GONE);

        SMS_phone = (EditText) findViewById(R.id.SMS_phone_num);
        SMS_code = (EditText) findViewById(R.id.SMS_code);

        SMS_get = (CommonButton) findViewById(R.id.SMS_get);
        SMS_get.setOnClickListener(this);

        findViewById(R.id.SMS_help).setOnClickListener(this);
        findViewById(R.id.SMS_ver).setOnClickListener(this);
    }

    /**
     * Each call is one tick. While time is above 0, it shows the remaining seconds and posts the
     * next tick one second later, so starting from 120 the button reads 120, 119 and on down to 1.
     * At 0 it restores the idle text and colour and re-enables clicks. The shared decrement at the
     * end also runs after that reset, so time is left at 119, not 120.
     */
    private void updateBtn() {
        if (time == 0) {
            time = 120;
            SMS_get.setClickable(true);
            SMS_get.setText(R.string.sms_code_get);
            SMS_get.setNormalColor(Color.TRANSPARENT);
        } else {
            SMS_get.setText(getString(R.string.sms_code_send_tip, time));
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
        time--;
    }

    /**
     * Interprets a response body by request path using NetWorkHelper.code. Any exception while
     * parsing or updating views is caught and only printed.
     */
    private void checkResult(String url, String msg) {
        try {
            // For a code request, only 2000 starts the countdown. Every other code, listed or not,
            // ends by re-enabling the button; unlisted codes do so without a toast.
            if ("app/login/VerificationCode".equals(url)) {
                switch (NetWorkHelper.code(msg)) {
                    case 30:
                        showToast("该手机号码已被绑定");
                        break;
                    case 31:
                        showToast("验证码错误，请重新输入");
                        break;
                    case 32:
                        showToast("验证码不存在，请重新获取验证码");
                        break;
                    case 45:
                        showToast("2分钟内已经发送过短信");
                        break;
                    case 10:
                        showToast("今日发送短信已达10条，请明天再试");
                        break;
                    case 2000:
                        // Returns here so the button stays disabled while the countdown runs. The
                        // first tick is sent at once and shows the full count.
                        mHandler.sendEmptyMessage(0);
                        return;
                }
                SMS_get.setClickable(true);
                SMS_get.setText(R.string.sms_code_get);
                SMS_get.setNormalColor(Color.TRANSPARENT);
            } else if ("telphone".equals(url)) {
                switch (NetWorkHelper.code(msg)) {
                    case 30:
                        showToast("该手机号码已被绑定");
                        break;
                    case 31:
                        showToast("验证码错误，请重新输入");
                        break;
                    case 32:
                        showToast("验证码不存在，请重新获取验证码");
                        break;
                    case 45:
                        showToast("2分钟内已经发送过短信");
                        break;
                    case 10:
                        showToast("今日发送短信已达10条，请明天再试");
                        break;
                    case 2000:
                        UserInfoCache.setBindPhone(1);
                        // An absent violate extra reads as 0, so by default a successful bind
                        // continues to MainActivity. With any other value, the space-stripped
                        // number is cached instead and the screen only closes.
                        if (getIntent().getIntExtra("violate", 0) == 0) {
                            startActivityInRight(MainActivity.class);
                        } else {
                            UserInfoCache.setPhone(SMS_phone.getText().toString().replaceAll(" ", ""));
                        }
                        finish();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.SMS_get: {
                // Spaces are stripped before checking, so a number typed in spaced groups is
                // judged by its remaining characters. Checks run in order: empty, the 11-character
                // minimum, format, then connectivity; each stops at the first failure with its own
                // toast.
                phoneNum = SMS_phone.getText().toString().replaceAll(" ", "");
                if (StringUtil.isEmpty(phoneNum)) {
                    showToast(R.string.sms_tip_phone);
                    return;
                }
                if (phoneNum.length() < 11) {
                    showToast(R.string.sms_tip_phone_length);
                    return;
                }
                if (!StringUtil.checkPhoneNum(phoneNum)) {
                    showToast(R.string.sms_tip_phone_check);
                    return;
                }
                if (!PhoneState.checkNet()) {
                    showToast(R.string.Net_not_connected);
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("phonenum", phoneNum);
                     json.put("uid", UserInfoCache.getUserID());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.sms_code_get_fail);
                    return;
                }
                // The button is disabled and greyed before posting, so repeated taps cannot start
                // parallel requests. The failure paths below turn it back on.
                SMS_get.setClickable(false);
                SMS_get.setText(R.string.sms_code_geting);
                SMS_get.setNormalColor(Color.parseColor("#1a000000"));
                LogUtil.e("param",json.toString());

                //获取验证码
                NetWorkHelper.post("app/login/VerificationCode", json, new OkHttpCallBack() {

                    @Override
                    public void onResponse(Call call, NetResult response) {

                        // A non-200 HTTP status skips result parsing. Setting time to 0 makes
                        // updateBtn take its reset branch and re-enable the button at once.
                        if (response.getCode() != 200) {
                            LogUtil.e("SMS-onFail","code:"+response.getCode());
                            time = 0;
                            updateBtn();
                            showToast("Error Code:" + response.getCode());
                            return;
                        }
                        String ret = response.body();
                        LogUtil.e("SMS",ret);
                        checkResult("app/login/VerificationCode", ret);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.e("SMS","onFailure");
                        // A transport failure resets the button the same way as a bad status, then
                        // shows a generic failure toast.
                        time = 0;
                        updateBtn();
                        showToast(R.string.sms_code_get_fail);
                    }

                });
                break;
            }
            case R.id.SMS_ver: {
                // Unlike the code request, this path checks only for emptiness and the
                // 11-character minimum, not the phone format.
                phoneNum = SMS_phone.getText().toString().replaceAll(" ", "");
                String code = SMS_code.getText().toString().replaceAll(" ", "");
                if (StringUtil.isEmpty(phoneNum)) {
                    showToast(R.string.sms_tip_phone);
                    return;
                }
                if (phoneNum.length() < 11) {
                    showToast(R.string.sms_tip_phone_length);
                    return;
                }
                if (StringUtil.isEmpty(code)) {
                    showToast(R.string.sms_tip_code);
                    return;
                }
                if (!PhoneState.checkNet()) {
                    showToast(R.string.Net_not_connected);
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("phonenum", phoneNum);
                    json.put("code", code);
                    json.put("uid", UserInfoCache.getUserID());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Posts the number, code and user id. The body goes to checkResult, whose 2000
                // branch completes the bind.
                NetWorkHelper.post("telphone", json, new OkHttpCallBack() {
                    @Override
                    public void onResponse(Call call, NetResult response) {
                        if (response.getCode() != 200) {
                            // A bad status here also resets the get-code button through the time-0
                            // branch of updateBtn. The transport-failure branch below does the
                            // same but toasts the exception message.
                            time = 0;
                            updateBtn();
                            showToast("Error Code:" + response.getCode());
                            return;
                        }
                        String ret = response.body();
                        checkResult("telphone", ret);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        time = 0;
                        updateBtn();
                        showToast(e.getMessage());
                    }
                });
                break;
            }
            case R.id.SMS_help: {
                Intent intent = new Intent(activity(), WebActivity.class);
                intent.putExtra("Web_Type", 14);
                startActivityInRight(intent);
                break;
            }
        }

    }

    /**
     * When the screen was opened with violate set to 1, back reports result code 11 with types set
     * to 1 before closing; otherwise it only finishes. Either way, the event is still passed to
     * the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent().getIntExtra("violate", 0) == 1) {
                Intent intent = new Intent();
                int type = 1;
                intent.putExtra("types", type);
                setResult(11, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs ticks on the main looper so updateBtn changes views on the UI thread. It holds the
     * activity weakly so queued delayed messages do not keep a finished activity alive; ticks that
     * arrive after the activity is collected are ignored.
     */
    private static class SMSHandler extends Handler {
        private final WeakReference<SMSVerificationActivity> mOuter;

        SMSHandler(SMSVerificationActivity activity) {
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SMSVerificationActivity outer = mOuter.get();
            if (outer != null) {
                outer.updateBtn();
            }
        }
    }
}
