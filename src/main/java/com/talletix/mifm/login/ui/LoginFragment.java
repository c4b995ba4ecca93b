/*
 * Shows the login screen, where a VerCodeView takes the id and code input and reports a checked
 * id, code and type back through onVerification, which passes them on to LoginManager. Next to it
 * sit a region button whose label is refreshed from AreaUtils on each resume, and a guest entry
 * that asks for confirmation before moving to the main screen. A four-step overlay guide also
 * lives here. It opens on its own the first time, guarded by a flag in InfoUtil, and again
 * whenever the guide button is tapped. The current step is read back from which arrow is visible.
 */
package com.talletix.mifm.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talletix.mifm.BaseFragment;
import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.CommonButton;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.login.LoginManager;
import com.talletix.mifm.util.InfoUtil;

/**
 * 登录入口
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, VerCodeView.OnVerificationListener{
    private VerCodeView verCodeView;
    private TextView btnArea;

    /**
     * Only index 2, the guest button, stays shown and gets a listener; the other three are hidden
     * in onCreateView.
     */
    private final View[] thirdLogin=new View[4];

    private RoidmiDialog guestDialog;
    private View guideDialog;
    /**
     * Arrows and tips are paired by index, and guideTip takes its size from guideArrow so the step
     * loop can index both arrays with one counter.
     */
    private final View[] guideArrow = new View[4];
    private final TextView[] guideTip = new TextView[guideArrow.length];
    private CommonButton btnKnow;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        enableDarkMode(true);
        setTitleBarPadding(root.findViewById(R.id.login_layout));
        // VerCodeView must be built here, before onViewCreated calls initViewModel on it and
        // onResume calls updateVarType.
        verCodeView=new VerCodeView(root,this);
        verCodeView.setBtnGuideClick(this);

        btnArea=root.findViewById(R.id.btn_area);
        //地区选择
        btnArea.setOnClickListener(this);
        //第三方登录
        thirdLogin[0]=root.findViewById(R.id.btn_login_xm);
        thirdLogin[1]=root.findViewById(R.id.btn_login_wx);
        thirdLogin[2]=root.findViewById(R.id.btn_login_third_guest);
        thirdLogin[3]=root.findViewById(R.id.btn_login_tw);
        thirdLogin[0].setVisibility(View.GONE);
        thirdLogin[1].setVisibility(View.GONE);
        thirdLogin[3].setVisibility(View.GONE);
        //游客登录
        thirdLogin[2].setOnClickListener(this);

        guideDialog=root.findViewById(R.id.login_guide_dialog);
        TitleBarUtil.setTitleBarPadding(guideDialog);
        guideArrow[0]=root.findViewById(R.id.guide_step1_arrow);
        guideArrow[1]=root.findViewById(R.id.guide_step2_arrow);
        guideArrow[2]=root.findViewById(R.id.guide_step3_arrow);
        guideArrow[3]=root.findViewById(R.id.guide_step4_arrow);
        guideTip[0]=root.findViewById(R.id.guide_step1_tip);
        guideTip[1]=root.findViewById(R.id.guide_step2_tip);
        guideTip[2]=root.findViewById(R.id.guide_step3_tip);
        guideTip[3]=root.findViewById(R.id.guide_step4_tip);
        btnKnow=root.findViewById(R.id.btn_lvc_know);
        // The overlay's own id matches no branch in onClick, so taps on the overlay are absorbed
        // without any action.
        guideDialog.setOnClickListener(this);
        btnKnow.setOnClickListener(this);

        // Only the first tip depends on region and chooses phone or email wording; the other three
        // keep their layout text.
        if (AreaUtils.usePhoneLogin()) {
            guideTip[0].setText(R.string.guide_login_step1_phone);
        }
        else {
            guideTip[0].setText(R.string.guide_login_step1_email);
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        verCodeView.initViewModel(this);
        LoginManager.getInstance().initWaitProgress(getActivity());

        // The flag is written before the guide opens, so the guide counts as seen even if the user
        // leaves before the last step.
        if (!InfoUtil.getGuideLogin()) {
            InfoUtil.setGuideLogin();
            showGuideDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a region picked on the setArea screen shows up in the button
        // label and in the phone or email input mode when the user comes back.
        updateConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().clear();
    }

    private void updateConfig(){
        btnArea.setText(AreaUtils.getSelectName(getResources()));
        verCodeView.updateVarType();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_third_guest) {
            // The dialog is built once and reused on later taps; confirming sets the login state
            // to 2 and navigates to the main screen.
            if (guestDialog == null) {
                guestDialog = new RoidmiDialog(getContext())
                        .setTitleText(R.string.login_guest)
                        .setMessage(R.string.guest_tips)
                        .setRight(R.string.login_guest).setRightColor(0xFFD80D18)
                        .setRightListener((dialog, which) -> {
                            NetInfoUtil.setLoginState(2);
                            getNavController().navigate(R.id.action_login_to_main);
                        });
            }
            guestDialog.show();
        }
        else if (id == R.id.btn_area) {
            getNavController().navigate(R.id.action_login_to_setArea);
        }
        else if (id == R.id.btn_guide) {
            showGuideDialog();
        }
        else if (id == R.id.btn_lvc_know) {
            // The step is derived from the visible arrow: with arrow 2 visible, a tap moves to
            // step 3 and relabels the button for the last step; with arrow 3 visible, the tap
            // closes the guide.
            if (guideArrow[0].getVisibility() == View.VISIBLE) {
                loginVerCodeNexStep(1);
            }
            else if (guideArrow[1].getVisibility() == View.VISIBLE) {
                loginVerCodeNexStep(2);
            }
            else if (guideArrow[2].getVisibility() == View.VISIBLE) {
                loginVerCodeNexStep(3);
                btnKnow.setText(R.string.guide_login_step4_btn);
            }
            else if (guideArrow[3].getVisibility() == View.VISIBLE) {
                guideDialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always restarts at step 0 with the next label, which replaces the text that step 3 may have
     * left on btnKnow.
     */
    private void showGuideDialog() {
        loginVerCodeNexStep(0);
        btnKnow.setText(R.string.btn_next);
        guideDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the arrow and tip at index step and hides the rest, so a step outside 0 to 3
     * hides all of them.
     */
    private void loginVerCodeNexStep(int step) {
        for (int i = 0; i < guideArrow.length; i++) {
            if (step == i) {
                guideArrow[i].setVisibility(View.VISIBLE);
                guideTip[i].setVisibility(View.VISIBLE);
            }
            else {
                guideArrow[i].setVisibility(View.GONE);
                guideTip[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onVerification(String id, String code,int type) {
        // Plain login passes -1 and false here, where VerCodeFragment passes its thirdPartId
        // argument and true.
        LoginManager.getInstance().login(this,type,id,code,-1,false);
    }
}
