/*
 * Runs the phone or email login request and acts on its outcome. login builds the JSON body, shows
 * the shared wait dialog and posts the body. Its callbacks dismiss the dialog, then either store
 * the credentials through loginSuccess and navigate to the main screen, or show a toast chosen by
 * the server's code. The dialog lives in the singleton and appears only after initWaitProgress has
 * created it; clear drops it. isLogin and loginOut read and reset the same NetInfoUtil state that
 * loginSuccess writes.
 */
package com.talletix.mifm.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import com.talletix.mifm.BaseFragment;
import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ToastManager;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResponseBean;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.login.bean.LoginBean;
import com.talletix.mifm.util.WaitDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles phone or email login, logout, and the wait dialog shown while a login request runs.
 */
public class LoginManager {
    public static final String LOGIN_MI = "MI";
    public static final String LOGIN_TW = "Twitter";
    public static final String LOGIN_FB = "FaceBook";
    public static final String LOGIN_WX = "WeChart";

    /**
     * The one instance getInstance hands out; nothing in the shown code resets it.
     */
    private static LoginManager manager;

    /**
     * Keeps the context given to initWaitProgress alive until clear runs or a later
     * initWaitProgress replaces the dialog.
     */
    private WaitDialog waitDialog;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static LoginManager getInstance() {
        if (manager == null) {
            manager = new LoginManager();
        }
        return manager;
    }

    /**
     * Drops the dialog, so showWaitProgress and dismissWaitProgress do nothing until
     * initWaitProgress is called again.
     */
    public void clear() {
       waitDialog = null;
    }

    public boolean isLogin() {
        // Logged in means state 1 with a non-empty token, or state 2, which counts without any
        // token.
        return (NetInfoUtil.getLoginState() == 1 && !StringUtil.isEmpty(NetInfoUtil.getToken())) || NetInfoUtil.getLoginState() == 2;
    }

    /**
     * A null or detached fragment does not stop the request: the token is still stored, but the
     * user sees login_fail instead of the main screen.
     */
    public void login(BaseFragment fragment,
                      int type,
                      String phone,
                      String code,
                      int thirdId,
                      boolean isLoginThird) {
        JSONObject json = new JSONObject();

        try {
            json.put("type", type);
            json.put("phone", phone);
            // The same value is sent as both phone and email, so one field covers either kind of
            // account.
            json.put("email", phone);
            json.put("verificationCode", code);
            // thirdId is sent only when binding a third-party login.
            if (isLoginThird) {
                json.put("thirdId", thirdId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.login_fail);
            // Returns before the dialog is shown, so there is nothing to dismiss.
            return;
        }
        // The dialog is shown only once the body is built; without an earlier initWaitProgress
        // nothing appears, and the request is sent anyway.
        showWaitProgress(R.string.logining);
        // Both callbacks dismiss the dialog first, so it goes away on every path, including the
        // early returns.
        NetWorkHelper.post("app/login/phone_email", json, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissWaitProgress();
                // A timeout arrives as the cause of the IOException, so the cause is checked
                // rather than e itself.
                if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                    // The timeout text is read as a String through the application, while the
                    // other toasts pass a resource id.
                    showToast(ApplicationInstance.getInstance().getString(R.string.Net_time_out));
                } else {
                    showToast(R.string.login_fail);
                }
            }

            @Override
            public void onResponse(Call call, NetResult response) {
                dismissWaitProgress();
                NetResponseBean netResponseBean = BeanUtil.toBean(response.body(), NetResponseBean.class);
                // Requires both HTTP 200 and a body that parses; the server's own code is checked
                // only after that.
                if (response.getCode() != 200 || netResponseBean == null) {
                    showToast(R.string.login_fail);
                    return;
                }
                if (netResponseBean.getCode() == 2000) {
                    // The same body is read a second time, now for its data part as a LoginBean.
                    LoginBean bean = NetWorkHelper.getData(response.body(), LoginBean.class);
                    // A success code without a token still counts as a failure, and nothing is
                    // stored.
                    if (bean == null || StringUtil.isEmpty(bean.token)) {
                        showToast(R.string.login_fail);
                        return;
                    }
                    // Credentials are stored before any navigation, so they are kept even when the
                    // fragment can no longer navigate.
                    loginSuccess(bean.token, bean.uid);
                    // Navigation needs the fragment to be still added and to have a NavController;
                    // if either is missing, control falls through to the failure toast below.
                    if (fragment != null && fragment.isAdded()) {
                        NavController navController = fragment.getNavController();
                        if (navController != null) {
                            // isLoginThird picks which navigation action leads to the main screen.
                            if (isLoginThird) {
                                navController.navigate(R.id.action_verCode_to_main);
                            } else {
                                navController.navigate(R.id.action_login_to_main);
                            }
                            if (fragment.getActivity() != null) {
                                // Finishing the hosting activity after navigating removes the
                                // login screen, so back does not return to it.
                                fragment.getActivity().finish();
                            }
                            return;
                        }
                    }
                    // Reached only when navigation could not happen, even though the credentials
                    // were already stored.
                    showToast(R.string.login_fail);

                } else {
                    // Known server codes get their own messages. Any other code shows the generic
                    // failure, together with the code when the server sent a message.
                    switch (netResponseBean.getCode()) {
                        case 31:
                            showToast(R.string.login_code_error);
                            break;
                        case 32:
                            showToast(R.string.login_code_not_exist);
                            break;
                        case 2009:
                            showToast(R.string.login_has_bind);
                            break;
                        default:
                            if (StringUtil.isEmpty(netResponseBean.getMessage())) {
                                showToast(R.string.login_fail);
                            } else {
                                LogUtil.e("login", netResponseBean.getMessage());
                                // The toast shows the numeric code; the server's message goes only
                                // to the log.
                                ToastManager.getInstance().showMsgWithCode(R.string.login_fail, netResponseBean.getCode());
                            }
                            break;
                    }
                }

            }
        });
    }

    /**
     * The token is written before the state becomes 1, so isLogin never sees state 1 without a
     * token.
     */
    private void loginSuccess(String token, int uid) {
        NetInfoUtil.setToken(token);
        NetInfoUtil.setLoginState(1);
        // The uid is stored as its decimal string, so 1024 is stored as "1024".
        UserInfoCache.setUserID(String.valueOf(uid));
    }

    /**
     * 退出登录
     */
    public void loginOut(Activity activity) {
        // Local state is cleared before the activity check, so logout takes effect even when no
        // activity is passed.
        NetInfoUtil.setToken(null);
        // State 0 makes isLogin false whatever token is stored.
        NetInfoUtil.setLoginState(0);
        UserInfoCache.clear();
        if (activity == null) {
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK, so both are
        // set and the login screen starts as the only activity of a fresh task.
        Intent intent = new Intent(activity, LoginActivity.class);
        // Intent.FLAG_ACTIVITY_CLEAR_TASK :clear the existing task and its activities
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //Intent.FLAG_ACTIVITY_NEW_TASK :open a new Activity Task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // overridePendingTransition right after startActivity sets the animation for this switch;
        // finish then closes the calling activity.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        activity.finish();
    }

    public void initWaitProgress(Context context) {
        if (context != null) {
            // A null context leaves any earlier dialog in place rather than clearing it.
            waitDialog = new WaitDialog(context);
        }
    }

    public void showWaitProgress(int resources) {
        if (waitDialog != null) {
            // setTipMag takes a string resource id, which is why callers pass R.string values.
            waitDialog.setTipMag(resources);
            waitDialog.show();
        }
    }

    public void dismissWaitProgress() {
        // Does nothing when the dialog is absent or already hidden, so both callbacks can call it
        // unconditionally.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    private void showToast(String message) {
        ToastManager.getInstance().show(message);
    }

    private void showToast(int resId) {
        ToastManager.getInstance().show(resId);
    }

}
