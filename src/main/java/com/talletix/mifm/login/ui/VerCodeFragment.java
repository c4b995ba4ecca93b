/*
 * Reuses VerCodeView on a bind screen whose title reads phone or email depending on region. Each
 * checked id and code is forwarded to LoginManager together with the thirdPartId integer from the
 * fragment arguments and true. The back key is caught on the root view and routed to onStartClick.
 */
package com.talletix.mifm.login.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talletix.mifm.BaseTitleFragment;
import com.talletix.mifm.R;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.login.LoginManager;

/**
 * 绑定用户id
 */
public class VerCodeFragment extends BaseTitleFragment implements VerCodeView.OnVerificationListener{
    private VerCodeView verCodeView;
    private int thirdId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ver_code, container, false);
        verCodeView = new VerCodeView(root, this);
        // updateVarType runs once here and not on resume, so the input mode follows the region at
        // creation time.
        verCodeView.setBtnVar(R.string.btn_ok);
        verCodeView.updateVarType();
        // The root must be focusable and focused for its key listener to receive the back key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();

        root.setOnKeyListener(backListener);
        return addTitleBar(root);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shared LoginManager state is cleared when the view goes away, not in onDestroy as
        // LoginFragment does.
        LoginManager.getInstance().clear();
    }

    @Override
    protected void initTitleBar() {
        getTitleBar().enableDarkMode(true);
        if (AreaUtils.usePhoneLogin()) {
            getTitleBar().setTitleMain(R.string.login_bind_phone);
        }
        else {
            getTitleBar().setTitleMain(R.string.login_bind_email);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        verCodeView.initViewModel(this);
        LoginManager.getInstance().initWaitProgress(getActivity());

        Bundle data=getArguments();
        // Without arguments the screen reports the missing parameter and leaves, and thirdId stays
        // 0; a bundle that lacks the key also yields 0.
        if (data != null) {
            thirdId = data.getInt("thirdPartId",0);
        }
        else {
            showToast(R.string.missing_required_param);
            getNavController().navigateUp();
        }
    }

    @Override
    public void onVerification(String id, String code,int type) {
        LoginManager.getInstance().login(this,type,id,code,thirdId,true);
    }

    private final View.OnKeyListener backListener =(v, keyCode, event) -> {
        // Only the back key's down event triggers onStartClick and is consumed; other events return
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onStartClick();
            return true;
        }
        return false;
    };
}
