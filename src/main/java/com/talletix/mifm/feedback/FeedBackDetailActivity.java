/*
 * Shows one stored feedback question and its reply, chosen by the fb_id extra, and marks that
 * record read. initView rejects a missing or -1 id by showing a toast and finishing; otherwise it
 * creates the handler and binds the two text views. Each onResume registers the handler with
 * PushManager, shows the stored record, and asks FeedBackHelper.getFeedBack to refresh from the
 * server. That refresh posts message 103 after saving new records, and the handler then calls
 * showData again.
 */
package com.talletix.mifm.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.feedback.dao.FeedBackDao;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.push.PushManager;

import java.lang.ref.WeakReference;

/**
 * 意见反馈详情
 */
public class FeedBackDetailActivity extends TitleBaseActivity {

    private TextView detail_Q;//问题
    private TextView detail_A;//回复

    private FeedBackDetailHandler mHandler;
    /**
     * Id of the record to display; -1 marks it as absent.
     */
    private long feedbackId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
    }

    @Override
    public void onResume() {
        super.onResume();
        PushManager.setHandler(mHandler);
        showData();
        FeedBackHelper.getFeedBack(mHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void initView() {
        super.initView();
        // An absent extra and an explicit -1 value are both treated as no data.
        if (getIntent().hasExtra("fb_id")) {
            feedbackId = getIntent().getLongExtra("fb_id", -1);
            if (-1 == feedbackId) {
                showToast(R.string.No_Data);
                onBack();
                return;
            }
        } else {
            showToast(R.string.No_Data);
            onBack();
            return;
        }
        // Created only after the id passes the checks above.
        mHandler = new FeedBackDetailHandler(this);
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.feed_back);
        detail_Q = findViewById(R.id.fb_detail_Q);
        detail_A = findViewById(R.id.fb_detail_A);
    }

    private void showData() {
        // Reads from the local store rather than the network. It runs again on each 103 message,
        // so answers saved by a refresh appear without reopening the screen.
        FeedBack feedBack = FeedBackDao.getFeedBack(feedbackId);
        detail_Q.setText(feedBack.getQuestion());
        detail_A.setText(feedBack.getAnswer());

        // The record is marked read only after it has been displayed.
        FeedBackDao.updateRead(feedbackId);
    }

    public void onBack() {
        finishOutRight();
    }

    private static class FeedBackDetailHandler extends Handler {
        private final WeakReference<FeedBackDetailActivity> mOuter;

        FeedBackDetailHandler(FeedBackDetailActivity activity) {
            // Main looper so showData can touch views; the weak reference avoids holding the
            // activity alive.
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedBackDetailActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 103 is the code getFeedBack posts after storing new records.
                case 103://意见反馈有更新
                    activity.showData();
                    break;
            }
        }
    }
}
