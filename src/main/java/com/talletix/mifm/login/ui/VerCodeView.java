/*
 * Binds the id, code and button views of a login or bind layout and turns them into a verification
 * request. Getting a code validates the id, locks the code button and posts to
 * app/login/VerificationCode. The answer drives a VerCodeViewModel wait time, whose LiveData
 * updates the button: -1 re-enables it, and any other value shows the countdown. Submitting
 * validates id, code and network, then hands id, code and varType to the owning fragment's
 * OnVerificationListener. updateVarType sets the phone or email mode that both checks use.
 */
package com.talletix.mifm.login.ui;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_ui.ui.widget.CommonButton;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ToastManager;
import com.talletix.mifm.lib.net.NetResponseBean;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.lib.net.util.AreaUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VerCodeView implements View.OnClickListener, DefaultLifecycleObserver {
    /**
     * Null until initViewModel runs; the network callbacks and onDestroy check it before use.
     */
    private VerCodeViewModel mViewModel;
    private final OnVerificationListener listener;
    /**
     * 1 for phone and 2 for email, set by updateVarType and sent unchanged as the request type and
     * to the listener; it is 0 until that first call.
     */
    private int varType;

    private final EditText verId;
    private final ImageView loginIcon;
    private final EditText verCode;
    private final CommonButton btnCode;
    private final CommonButton btnVar;

    private final View btnGuide;

    public interface OnVerificationListener {
        void onVerification(String id, String code,int type);
    }

    VerCodeView(View root, OnVerificationListener onVerificationListener) {
        listener = onVerificationListener;

        verId = root.findViewById(R.id.login_id);
        loginIcon = root.findViewById(R.id.login_id_icon);
        verCode = root.findViewById(R.id.login_code);
        btnCode = root.findViewById(R.id.btn_get_check_code);
        btnVar = root.findViewById(R.id.btn_login);
        btnGuide = root.findViewById(R.id.btn_guide);

        btnCode.setOnClickListener(this);
        btnVar.setOnClickListener(this);
    }

    /**
     * The guide button is shown only when a listener is given, as LoginFragment does;
     * VerCodeFragment leaves it as the layout sets it.
     */
    void setBtnGuideClick(View.OnClickListener onClickListener) {
        btnGuide.setVisibility(View.VISIBLE);
        btnGuide.setOnClickListener(onClickListener);
    }

    /**
     * The ViewModel is scoped to the fragment, so a running countdown outlives view recreation,
     * while the observer is bound to the view lifecycle and is dropped with the view. The fragment
     * lifecycle observer lets onDestroy stop the countdown.
     */
    void initViewModel(Fragment fragment) {
        fragment.getLifecycle().addObserver(this);

        mViewModel = new ViewModelProvider(fragment).get(VerCodeViewModel.class);
        mViewModel.getWaitTime().observe(fragment.getViewLifecycleOwner(),this::setBtnCodeState);
    }

    void setBtnVar(int resource) {
        btnVar.setText(resource);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (mViewModel != null) {
            mViewModel.cancelCountdown();
        }
    }

    /**
     * Can run repeatedly, as on each resume in LoginFragment, and each call replaces the filter
     * array with a single space filter.
     */
    public void updateVarType() {
        if (AreaUtils.usePhoneLogin()) {
            varType = 1;
            verId.setHint(R.string.login_tip_phone);
            verId.setInputType(InputType.TYPE_CLASS_NUMBER);
            loginIcon.setImageResource(R.drawable.icon_phone);
        }
        else {
            varType = 2;
            verId.setHint(R.string.login_tip_email);
            verId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            loginIcon.setImageResource(R.drawable.icon_email);
        }
        // Drops an edit whose inserted text is exactly one space; returning null keeps the change
        // as typed.
        InputFilter spaceFilter=(source, start, end, dest, dstart, dend) -> {
            if (source.equals(" ")) {
                return "";
            }
            return null;
        };
        verId.setFilters(new InputFilter[]{spaceFilter});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_get_check_code) {
            getCheckCode();
        }
        else if (id == R.id.btn_login) {
            startVer();
        }
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {
        String id = verId.getText().toString();
        // Checks run in the order empty, network, then format, so an empty field reports the
        // missing id even when offline.
        if (StringUtil.isEmpty(id)) {
            if (varType == 1) {
                showToast(R.string.login_tip_phone);
            }
            else  {
                showToast(R.string.login_tip_email);
            }
            return;
        }
        if (!PhoneState.isNetworkUsed(verId.getContext())) {
            showToast(R.string.Net_not_connected);
            return;
        }
        if (varType == 2 && !StringUtil.checkMail(id)) {
            showToast(R.string.login_tip_email);
            return;
        }
        else if (varType == 1 && !StringUtil.checkPhoneNum(id)) {
            showToast(R.string.login_tip_phone);
            return;
        }
        // The button is locked before the request; a failed call or a non-200 code posts -1 to
        // unlock it, while success starts the countdown instead.
        setBtnCodeState(false,btnCode.getContext().getString(R.string.login_code_geting));
        getVerCode(id);
    }

    /**
     * 登录验证
     */
    private void startVer() {
        // With no listener the tap does nothing. Unlike getCheckCode, the format is checked before
        // the code and the network, so a bad email with an empty code reports the email.
        if (listener != null) {
            String id = verId.getText().toString();
            String code = verCode.getText().toString();
            if (StringUtil.isEmpty(id)) {
                if (varType == 1) {
                    showToast(R.string.login_tip_phone);
                }
                else  {
                    showToast(R.string.login_tip_email);
                }
                return;
            }
            else if (varType == 2 && !StringUtil.checkMail(id)) {
                showToast(R.string.login_tip_email);
                return;
            }
            else if (varType == 1 && !StringUtil.checkPhoneNum(id)) {
                showToast(R.string.login_tip_phone);
                return;
            }
            if (StringUtil.isEmpty(code)) {
                showToast(R.string.login_tip_code);
                return;
            }
            if (!PhoneState.isNetworkUsed(verId.getContext())) {
                showToast(R.string.Net_not_connected);
                return;
            }

            listener.onVerification(id,code,varType);
        }
    }

    private void getVerCode(String id) {
        JSONObject params=new JSONObject();
        try {
            // The same id is sent under both the phone and email keys, alongside the type.
            params.put("type", varType);
            params.put("phone",id);
            params.put("email",id);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.login_code_get_fail);
            return;
        }
        NetWorkHelper.post("app/login/VerificationCode", params, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mViewModel != null) {
                    mViewModel.getWaitTime().postValue(-1);
                    mViewModel.cancelCountdown();
                }
                LogUtil.e("getVerCode.onFail", "reason:" + e.getMessage());
                showToast(R.string.login_code_get_fail);
            }

            @Override
            public void onResponse(Call call, NetResult netResult) {
                // Only code 200 starts the countdown and moves focus to the code field; a body
                // that does not parse to a bean shows the generic failure toast.
                NetResponseBean bean = BeanUtil.toBean(netResult.body(), NetResponseBean.class);
                if (bean != null) {
                    if (bean.getCode() == 200) {
                        verCode.requestFocus();
                        if (mViewModel != null) {
                            mViewModel.startCountdown();
                        }
                    }
                    else {
                        if (mViewModel != null) {
                            mViewModel.getWaitTime().postValue(-1);
                        }
                        // Known codes map to their own toasts; any other code shows the failure
                        // text with the code when the server sent a message, or the plain failure
                        // text when it did not.
                        switch (bean.getCode()) {
                            case 45:
                                showToast(R.string.login_code_tip1);
                                break;
                            case 10:
                                showToast(R.string.login_code_tip2);
                                break;
                            case 2005:
                                showToast(R.string.login_tip_phone_format);
                                break;
                            case 2004:
                                showToast(R.string.login_tip_email_format);
                                break;
                            default:
                                if (StringUtil.isEmpty(bean.getMessage())) {
                                    showToast(R.string.login_code_get_fail);
                                }
                                else {
                                    ToastManager.getInstance().showMsgWithCode(R.string.login_code_get_fail,bean.getCode());
                                    LogUtil.e("获取验证码",bean.getMessage());
                                }
                                break;
                        }
                    }
                }
                else {
                    showToast(R.string.login_code_get_fail);
                }
            }
        });
    }

    /**
     * The pressed state is set opposite to clickable, so the locked button keeps its pressed look.
     */
    private void setBtnCodeState(boolean clickable, String text) {
        btnCode.setClickable(clickable);
        btnCode.setPressed(!clickable);
        btnCode.setText(text);
    }

    private void showToast(int textRes) {
        ToastManager.getInstance().showLong(textRes);
    }
    private void showToast(String text) {
        ToastManager.getInstance().showLong(text);
    }

    /**
     * Called by the wait time LiveData: -1 restores the get-code label, and any other value, for
     * example 42, is formatted into the send tip.
     */
    private void setBtnCodeState(Integer maxTime) {
        if (maxTime == -1) {
            setBtnCodeState(true,btnCode.getContext().getString(R.string.login_code_get));
        }
        else {
            setBtnCodeState(false,btnCode.getContext().getString(R.string.login_code_send_tip,maxTime));
        }
    }
}
