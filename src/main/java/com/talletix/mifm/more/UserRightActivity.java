/*
 * Shows the status of the user's two data-rights requests, loads that status from the server, and
 * lets the user apply for or cancel each request through a verification screen. onResume fetches
 * the request log once per visibility cycle. The shared static isClick flag guards this; onStop
 * re-arms it, and the verify screen also sets it after a successful action. The network callback
 * fills deleteRight (type 1) and dataRight (type 2), then updateView sets the texts and swaps the
 * progress view for the content view, while failures show the retry view. Tapping a row opens an
 * apply or cancel dialog based on that request's state, and confirming it starts the verify screen
 * with a type and an action type.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.R;
import com.talletix.mifm.bean.UserRightBean;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResponseBean;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

public class UserRightActivity extends TitleBaseActivity implements View.OnClickListener {

    /**
     * These are the three load states: spinner, retry view and content view.
     */
    private View progressBar, failView, successView;
    private TextView dataTitle, dataTip, deleteTitle, deleteTip;
    /**
     * getUserRightLog fills these, so they stay null until the first successful response.
     * updateView and the row taps both read them.
     */
    private UserRightBean dataRight, deleteRight;

    private RoidmiDialog deleteDialog, cancelDialog;

    /**
     * Static so UserRightVerifyActivity can set it; while false, onResume skips reloading.
     */
    static boolean isClick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first launch isClick is true, so the log loads and the flag drops to false. A later
        // onResume without an onStop in between skips the load. After onStop, or after the verify
        // screen reports success, the next onResume loads again.
        if (isClick) {
            isClick = false;
            if (PhoneState.isNetworkUsed(this)) {
                getUserRightLog();
            } else {
                netFailView();
                showToast(R.string.Net_not_connected);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isClick = true;
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.user_right);

        progressBar = findViewById(R.id.view_progressBar);
        failView = findViewById(R.id.view_fail);
        successView = findViewById(R.id.view_success);

        dataTitle = findViewById(R.id.user_right_data_title);
        dataTip = findViewById(R.id.user_right_data_tip);
        deleteTitle = findViewById(R.id.user_right_delete_title);
        deleteTip = findViewById(R.id.user_right_delete_tip);

        findViewById(R.id.user_right_data).setOnClickListener(this);
        findViewById(R.id.user_right_delete).setOnClickListener(this);
        findViewById(R.id.user_right_other).setOnClickListener(this);

        findViewById(R.id.btn_retry).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Retry checks connectivity again, so the retry view stays up while still offline.
        if (id == R.id.btn_retry) {
            if (PhoneState.isNetworkUsed(this)) {
                progressBar.setVisibility(View.VISIBLE);
                failView.setVisibility(View.GONE);
                getUserRightLog();
            } else {
                showToast(R.string.Net_not_connected);
            }
        } else if (id == R.id.user_right_data) {
            // State 2 means no request is pending, so the tap offers applying; any other state
            // offers cancelling. The data row passes actionType 1, which opens the apply dialog
            // directly.
            if (dataRight.state == 2) {
                showApplyTip(dataRight, 1);
            } else {
                showCancelTip(dataRight);
            }
        } else if (id == R.id.user_right_delete) {
            // The delete row passes actionType 0, which first shows a red warning dialog. Its
            // button then chains into the actionType 1 apply dialog with the same bean.
            if (deleteRight.state == 2) {
                showApplyTip(deleteRight, 0);
            } else {
                showCancelTip(deleteRight);
            }
        } else if (id == R.id.user_right_other) {
            String subject = getString(R.string.right_other);

            String messageEmail = getString(R.string.right_other_email);
            // The regex "\\\\n" matches a literal backslash followed by n in the resource text and
            // turns each one into an HTML line break.
            messageEmail = messageEmail.replaceAll("\\\\n", "<br>");
            // Each "ID:" label in the text gets the user's ID appended right after it.
            messageEmail = messageEmail.replace("ID:", "ID:" + UserInfoCache.getUserID());

            // ACTION_SENDTO with a mailto URI targets mail apps. If none can handle it,
            // startActivity throws and the catch shows a toast instead.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:privacy@vendor.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, messageEmail);

            try {
                startActivity(intent);
            } catch (Exception e) {
                showToast(R.string.tip_send2email);
            }
        }
    }

    /**
     * For each request, state 2 shows the plain apply title and tip. Otherwise the title gets the
     * cancel label as a prefix, and the tip shows the execution time in red between two fixed
     * texts.
     */
    private void updateView() {
        if (dataRight.state == 2) {
            dataTitle.setText(R.string.right_get_user_data);
            dataTip.setText(R.string.right_get_user_data_tip);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(getString(R.string.right_result_tip));

            // start and end bracket only the formatted time, so only the time is coloured. For
            // example, with a 10-character prefix and a 16-character date, the span covers offsets
            // 10 to 26.
            int start = ssb.length();
            ssb.append(TimeUtil.stampToDate(dataRight.executeTime));
            int end = ssb.length();

            ssb.append(getString(R.string.right_result_get));
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.roidmi_red)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            dataTitle.setText(getString(R.string.btn_cancel2) + getString(R.string.right_get_user_data));
            dataTip.setText(ssb);
        }

        if (deleteRight.state == 2) {
            deleteTitle.setText(R.string.right_delete_user_data);
            deleteTip.setText(R.string.right_delete_user_data_tip);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(getString(R.string.right_result_tip));

            int start = ssb.length();
            ssb.append(TimeUtil.stampToDate(deleteRight.executeTime));
            int end = ssb.length();

            ssb.append(getString(R.string.right_result_delete));
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.roidmi_red)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            deleteTitle.setText(getString(R.string.btn_cancel2) + getString(R.string.right_delete_user_data));
            deleteTip.setText(ssb);
        }
    }

    /**
     * Hides the spinner and shows the retry view; successView keeps its current visibility.
     */
    private void netFailView() {
        progressBar.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    /**
     * type selects the request (1 or 2) and actionType the action (1 apply, 2 cancel). These are
     * the extras UserRightVerifyActivity reads in initView.
     */
    private void goVerifyUser(int type, int actionType) {
        Intent intent = new Intent(this, UserRightVerifyActivity.class);
        intent.putExtra(UserRightVerifyActivity.TYPE, type);
        intent.putExtra(UserRightVerifyActivity.ACTION_TYPE, actionType);
        startActivityInRight(intent);
    }

    /**
     * The parameter shadows the dataRight field, so the dialog callbacks act on the bean that was
     * passed in. For actionType 0 or 1, deleteDialog is rebuilt before it is shown.
     */
    private void showApplyTip(UserRightBean dataRight, int actionType) {
        if (actionType == 0) {
            deleteDialog = new RoidmiDialog(this)
                    .setTitleText(R.string.right_delete_user_data)
                    .setMessage(R.string.right_delete_user_data_tip)
                    .setMessageColor(ContextCompat.getColor(this, R.color.roidmi_red))
                    .setRight(R.string.i_know)
                    .setRightListener((dialog, which) -> showApplyTip(dataRight, 1));
        }

        if (actionType == 1) {
            deleteDialog = new RoidmiDialog(this)
                    .setMessageGravity(Gravity.START)
                    .setRight(R.string.apply)
                    .setRightListener((dialog, which) -> {
                        // A bean of type 1 maps to verify type 1 and any other type to type 2,
                        // both with action 1 (apply).
                        if (dataRight.type == 1) {
                            goVerifyUser(1, 1);
                        } else {
                            goVerifyUser(2, 1);
                        }
                    });

            // The texts follow the bean's type, not which row was tapped. The delete row's warning
            // chains with its own type 1 bean, so the delete texts appear.
            if (dataRight.type == 1) {
                deleteDialog.setTitleText(R.string.right_delete_user_data).setMessage(R.string.right_delete_dialog_tip);
            } else {
                deleteDialog.setTitleText(R.string.right_get_user_data).setMessage(R.string.right_get_dialog_tip);
            }
        }

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    private void showCancelTip(UserRightBean dataRight) {
        // A cancel dialog that is still open is dismissed before the new one replaces it, so two
        // never stack.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
        cancelDialog = new RoidmiDialog(this)
                .setTitleText(R.string.cancel_application)
                .setRight(R.string.btn_cancel2)
                .setRightListener((dialog, which) -> {
                    if (dataRight.type == 1) {
                        goVerifyUser(1, 2);
                    } else {
                        goVerifyUser(2, 2);
                    }
                });

        if (dataRight.type == 1) {
            cancelDialog.setMessage(R.string.right_cancel_delete_tip);
        } else {
            cancelDialog.setMessage(R.string.right_cancel_get_tip);
        }

        cancelDialog.show();
    }

    /**
     * Posts the user ID. When the HTTP status and the body's code are both 200, it rebuilds both
     * request beans from the response's data array.
     */
    private void getUserRightLog() {
        JSONObject jsonObject = new JSONObject();
        try {
            // An exception here is ignored, and the request is still sent, just without the uid.
            jsonObject.put("uid", UserInfoCache.getUserID());
        } catch (Exception ignored) {
        }
        NetWorkHelper.post("app/user/power/execute_note", jsonObject, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                netFailView();
            }

            @Override
            public void onResponse(Call call, NetResult result) {
                // Any non-200 HTTP status, or a body that fails to parse or carries a code other
                // than 200, shows the retry view.
                if (result.getCode() != 200) {
                    netFailView();
                    return;
                }
                LogUtil.e("getUserRightLog", result.body());

                NetResponseBean response = BeanUtil.toBean(result.body(), NetResponseBean.class);
                if (response == null || response.getCode() != 200) {
                    netFailView();
                    return;
                }

                // Cleared first so that a record missing from this response does not keep the bean
                // from the previous load.
                deleteRight = null;
                dataRight = null;
                UserRightBean[] list = NetWorkHelper.getData(result.body(), UserRightBean[].class);
                if (list != null) {
                    for (UserRightBean bean : list) {
                        // Records returned by the server are marked state 1, so their rows offer
                        // cancelling. If the array holds two records of the same type, the later
                        // one wins.
                        if (bean.type == 1) {
                            deleteRight = bean;
                            deleteRight.state = 1;
                        }
                        if (bean.type == 2) {
                            dataRight = bean;
                            dataRight.state = 1;
                        }
                    }
                }
                // A placeholder fills in for any type the server did not return, so the fields are
                // non-null after a load. Its state is the bean's default value.
                if (deleteRight == null) {
                    deleteRight = new UserRightBean();
                    deleteRight.type = 1;
                }
                if (dataRight == null) {
                    dataRight = new UserRightBean();
                    dataRight.type = 2;
                }
                updateView();

                // The progress and fail views are hidden only after the texts are filled.
                progressBar.setVisibility(View.GONE);
                failView.setVisibility(View.GONE);
                successView.setVisibility(View.VISIBLE);
            }
        });

    }

}
