/*
 * Verifies the user with a one-time code, then applies for or cancels one data-rights request.
 * initView reads the request type and action type from the launching intent and shows the
 * account's email or phone. For a type 2 apply on a phone-only account it also asks for an email
 * address. The code button calls verifyUser, which starts a countdown held in VerCodeViewModel,
 * and the observed wait time toggles the code button. The execute button checks the code, any
 * required email and connectivity. exeUserRight then posts everything, and on success it sets
 * UserRightActivity.isClick so the list reloads, then calls onStartClick.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.ui.widget.CommonButton;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResponseBean;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.login.ui.VerCodeViewModel;
import com.talletix.mifm.util.WaitDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;

import org.json.JSONObject;

public class UserRightVerifyActivity extends TitleBaseActivity implements View.OnClickListener {
    /**
     * Extra keys shared with UserRightActivity.goVerifyUser.
     */
    static final String ACTION_TYPE = "actionType";
    static final String TYPE = "type";
    private EditText verifyCode, emailAddress;
    private WaitDialog waitDialog;
    private CommonButton btnCode;
    /**
     * Both default to 1 when the extra is missing: type picks the request, actionType picks apply
     * (1) or cancel (2).
     */
    private int type, actionType;
    private VerCodeViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_right_verify);
    }

    @Override
    public void initView() {
        super.initView();
        Intent intent = getIntent();
        // Without an intent there is nothing to run, so it shows a toast, calls onStartClick and
        // returns before any view is bound.
        if (intent == null) {
            showToast(R.string.missing_required_param);
            onStartClick();
            return;
        }

        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.right_verify_title);
        initWaitProgress();
        TextView title = findViewById(R.id.verify_title);
        verifyCode = findViewById(R.id.verify_code);
        btnCode = findViewById(R.id.btn_get_check_code);
        View emailTip = findViewById(R.id.email_tip);
        emailAddress = findViewById(R.id.email_address);
        CommonButton btnExe = findViewById(R.id.btn_exe);

        btnCode.setOnClickListener(this);
        btnExe.setOnClickListener(this);

        type = intent.getIntExtra(TYPE, 1);
        actionType = intent.getIntExtra(ACTION_TYPE, 1);
        // Email wins over phone. The email input appears only for a phone-only account doing a
        // type 2 apply, which matches the check in onClick.
        if (!StringUtil.isEmpty(UserInfoCache.getEmail())) {
            title.setText(getString(R.string.right_verify) + UserInfoCache.getEmail());
        } else if (!StringUtil.isEmpty(UserInfoCache.getPhone())) {
            title.setText(getString(R.string.right_verify) + UserInfoCache.getPhone());
            if (type == 2 && actionType == 1) {
                emailTip.setVisibility(View.VISIBLE);
                emailAddress.setVisibility(View.VISIBLE);
            }
        }

        if (actionType == 1) {
            btnExe.setText(R.string.apply);
        } else {
            btnExe.setText(R.string.btn_cancel2);
        }

        mViewModel = new ViewModelProvider(this).get(VerCodeViewModel.class);
        // A wait time of -1 means no countdown is running and re-enables the button; any other
        // value is formatted into the waiting text.
        mViewModel.getWaitTime().observe(this, integer -> {
            if (integer == -1) {
                setBtnCodeClickable(true, getString(R.string.login_code_get));
            } else {
                setBtnCodeClickable(false, getString(R.string.login_code_send_tip, integer));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so it no longer posts values after the screen is destroyed.
        if (mViewModel != null) {
            mViewModel.cancelCountdown();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_get_check_code) {
            // The button is disabled at once, so repeated taps do not send several code requests
            // while one is in flight.
            setBtnCodeClickable(false, getString(R.string.login_code_geting));
            verifyUser();
        } else if (id == R.id.btn_exe) {
            String check = verifyCode.getText().toString();
            if (StringUtil.isEmpty(check)) {
                showToast(R.string.login_tip_code);
                return;
            }

            String email = "";
            // Same condition as in initView; in every other case the email sent stays empty.
            if (type == 2 && actionType == 1 && StringUtil.isEmpty(UserInfoCache.getEmail())
                    && !StringUtil.isEmpty(UserInfoCache.getPhone())) {
                email = emailAddress.getText().toString();
                if (StringUtil.isEmpty(email)) {
                    showToast(R.string.login_tip_email);
                    return;
                }

                if (!StringUtil.checkMail(email)) {
                    showToast(R.string.login_tip_email_format);
                    return;
                }
            }

            // Connectivity is checked last, so input errors are reported even when offline.
            if (!PhoneState.isNetworkUsed(UserRightVerifyActivity.this)) {
                showToast(R.string.Net_not_connected);
                return;
            }

            exeUserRight(check, email);
        }
    }

    /**
     * setPressed takes the opposite value, so the button looks pressed while it is disabled.
     */
    private void setBtnCodeClickable(boolean isClickable, String text) {
        btnCode.setClickable(isClickable);
        btnCode.setPressed(!isClickable);
        btnCode.setText(text);
    }

    private void verifyUser() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.login_code_get_fail);
            return;
        }

        // Failure paths that post -1 let the observer re-enable the code button, while a body code
        // of 200 starts the countdown instead.
        NetWorkHelper.post("app/user/account_verification", jsonObject, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mViewModel != null) {
                    // postValue can be called from any thread; the value reaches the observer on
                    // the main thread.
                    mViewModel.getWaitTime().postValue(-1);
                    mViewModel.cancelCountdown();
                }
                showToast(R.string.login_code_get_fail);
            }

            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() != 200) {
                    if (mViewModel != null) {
                        mViewModel.getWaitTime().postValue(-1);
                        mViewModel.cancelCountdown();
                    }
                    showToast(R.string.login_code_get_fail);
                    return;
                }

                LogUtil.e("verifyUser", result.body());

                NetResponseBean response = BeanUtil.toBean(result.body(), NetResponseBean.class);
                if (response == null) {
                    showToast(R.string.login_code_get_fail);
                    return;
                }
                if (response.getCode() == 200) {
                    verifyCode.requestFocus();

                    if (mViewModel != null) {
                        mViewModel.startCountdown();
                    }
                } else {
                    if (mViewModel != null) {
                        mViewModel.getWaitTime().postValue(-1);
                    }
                    // Codes 45 and 10 have their own messages. Any other code shows the generic
                    // failure, with the code appended when the server sent a message.
                    switch (response.getCode()) {
                        case 45:
                            showToast(R.string.login_code_tip1);
                            break;
                        case 10:
                            showToast(R.string.login_code_tip2);
                            break;
                        default:
                            if (StringUtil.isEmpty(response.getMessage())) {
                                showToast(R.string.login_code_get_fail);
                            } else {
                                LogUtil.e("获取验证码", response.getMessage());
                                showToast(getString(R.string.login_code_get_fail) + "(" + response.getCode() + ")");
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * On success it sets UserRightActivity.isClick so the list screen reloads on its next
     * onResume. The toast text depends on actionType.
     */
    private void toastResult(boolean b) {
        if (b) {
            UserRightActivity.isClick = true;
            if (actionType == 1) {
                showToast(R.string.apply_success);
            } else {
                showToast(R.string.cancel2_success);
            }
        } else {
            if (actionType == 1) {
                showToast(R.string.apply_fail);
            } else {
                showToast(R.string.cancel2_fail);
            }
        }
    }

    private void exeUserRight(String check, String email) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
            jsonObject.put("verificationCode", check);
            jsonObject.put("type", type);
            // The email is empty whenever the extra email field was not required.
            jsonObject.put("email", email);
            jsonObject.put("actionType", actionType);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The wait dialog text follows actionType, and both callbacks dismiss it first.
        if (actionType == 1) {
            showWaitProgress(R.string.applying);
        } else {
            showWaitProgress(R.string.cancel2ing);
        }
        NetWorkHelper.post("app/user/power/execute", jsonObject, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissWaitProgress();

                // Only an IOException whose cause is a SocketTimeoutException gets the timeout
                // message; every other failure shows the generic failure text.
                if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                    showToast(ApplicationInstance.getInstance().getString(R.string.Net_time_out));
                } else {

                    showToast(R.string.login_fail);
                }
            }

            @Override
            public void onResponse(Call call, NetResult result) {
                dismissWaitProgress();

                // An HTTP status of 0 is reported as a plain failure; any other non-200 status is
                // shown with its number.
                if (result.getCode() != 200) {
                    if (result.getCode() != 0) {
                        showToast(getString(R.string.Net_error_code, String.valueOf(result.getCode())));
                    } else {
                        toastResult(false);
                    }
                    return;
                }

                LogUtil.e("exeUserRight", result.body());

                NetResponseBean response = BeanUtil.toBean(result.body(), NetResponseBean.class);
                if (response == null) {
                    toastResult(false);
                    return;
                }

                // Body codes 200 and 5001 both count as success: the list is flagged to reload and
                // onStartClick is called.
                if (response.getCode() == 200 || response.getCode() == 5001) {
                    toastResult(true);
                    onStartClick();
                    return;
                }

                // Codes 31 and 32 have their own messages. Other codes fall back the same way as
                // in verifyUser, appending the code when a message exists.
                switch (response.getCode()) {
                    case 31:
                        showToast(R.string.login_code_error);
                        break;
                    case 32:
                        showToast(R.string.login_code_not_exist);
                        break;
                    default:
                        if (StringUtil.isEmpty(response.getMessage())) {
                            toastResult(false);
                        } else {
                            LogUtil.e("exeUserRight", response.getMessage());
                            if (actionType == 1) {
                                showToast(getString(R.string.apply_fail) + "(" + response.getCode() + ")");
                            } else {
                                showToast(getString(R.string.cancel2_fail) + "(" + response.getCode() + ")");

                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Called from initView. The null checks in the two methods below cover the early return in
     * initView, where this never runs.
     */
    public void initWaitProgress() {
        waitDialog = new WaitDialog(this);
    }

    public void showWaitProgress(int msg) {
        if (waitDialog != null) {
            waitDialog.setTipMag(msg);
            waitDialog.show();
        }
    }

    public void dismissWaitProgress() {
        // Dismisses only a dialog that is showing, so the callbacks can call it unconditionally.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
