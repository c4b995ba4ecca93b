/*
 * Screen where the user types a suggestion of up to 120 characters and submits it along with a
 * type code taken from the launching intent. initView creates a main-looper handler, and onClick
 * passes it to FeedBackHelper.seedFeedBack. The helper answers by posting SEND_SUCCESS or
 * SEND_FAIL to that handler. On success the screen closes; on failure the send button is restored
 * and a toast is shown. onDestroy clears pending messages and drops the handler.
 */
package com.talletix.mifm.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.ui.widget.AndroidBug5497Workaround;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;

import java.lang.ref.WeakReference;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends TitleBaseActivity {
    /**
     * Message codes that FeedBackHelper.seedFeedBack posts to mHandler; FeedBackHandler switches
     * on them.
     */
    public static final int SEND_SUCCESS = 1;
    public static final int SEND_FAIL = 2;

    private TextView send;
    private EditText content;

    /**
     * Created in initView and passed to the helper on each send; set to null in onDestroy after
     * its queued messages are removed.
     */
    private FeedBackHandler mHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // A null token removes every pending message, so a result that arrives late cannot
            // reach views of a destroyed screen.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Must exist before onClick, because the send path hands it to seedFeedBack.
        mHandler = new FeedBackHandler(this);
        if (TitleBarUtil.isTranslucentEnabled()) {
            AndroidBug5497Workaround.assistActivity(activity());
        }
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.feed_back);
        send = findViewById(R.id.fb_send);
        content = findViewById(R.id.fb_content);
        send.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        // Caps the text at 120 characters; longer input, including pasted text, is cut by the
        // filter.
        content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fb_send) {
            //发送反馈意见
            if (!PhoneState.isNetworkUsed(this)) {
                showToast(R.string.Net_not_connected);
                return;
            }
            String c = content.getText().toString();
            if(StringUtil.isEmpty(c)){
                showToast(R.string.fb_content_empty);
                return;
            }
            if(StringUtil.isEmpty(UserInfoCache.getUserID())){
                // A missing user id is reported as a send failure with the fixed suffix :-10101
                // appended to the message.
                showToast(getString(R.string.fb_send_fail) + ":-10101");
                return;
            }
            // The button stays unclickable until SEND_FAIL re-enables it through sendFail or
            // SEND_SUCCESS closes the screen, which blocks duplicate submissions.
            send.setText(R.string.fb_sending);
            send.setClickable(false);
            send.setPressed(true);
            Intent intent = getIntent();
            // The type code defaults to 1 when the launching intent has no fb_code extra.
            FeedBackHelper.seedFeedBack(mHandler,
                    intent.getIntExtra("fb_code", 1),
                    c);
        }
    }

    /**
     * Puts the button back in its idle text and clickable state so the user can retry.
     */
    private void sendFail() {
        send.setText(R.string.fb_send);
        send.setClickable(true);
        send.setPressed(false);
        showToast(R.string.fb_send_fail);
    }

    /**
     * Bound to the main looper, so results posted from network callbacks are handled on the UI
     * thread. The weak reference lets the activity be collected while a request is still pending.
     */
    private static class FeedBackHandler extends Handler {
        private final WeakReference<FeedBackActivity> mOuter;

        FeedBackHandler(FeedBackActivity activity) {
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedBackActivity activity = mOuter.get();
            // The activity is already gone, so the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SEND_SUCCESS:
                    activity.showToast(R.string.fb_send_success);
                    activity.finishOutRight();
                    break;
                case SEND_FAIL:
                    activity.sendFail();
                    break;
            }
        }
    }
}
