/*
 * Lists stored feedback entries and lets the user start a new one after choosing a type. initView
 * builds the adapter and, when FBType holds types, a dialog listing them sorted by code; its
 * confirm button opens FeedBackActivity with the chosen code. getFeedBackList reads FeedBackDao
 * and switches between the empty placeholder and the list, and on the first empty load it opens
 * the type dialog right away. onResume registers the handler and requests a server refresh, whose
 * 103 message reloads the list. It also reloads locally on every resume after the first, because
 * initView already did that load.
 */
package com.talletix.mifm.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.talletix.mifm.R;
import com.talletix.mifm.adapter.FeedBackAdapter;
import com.talletix.mifm.feedback.dao.FBType;
import com.talletix.mifm.feedback.dao.FeedBackDao;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.adapter.DialogListAdapter;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;
import com.talletix.mifm.push.PushManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * 意见反馈列表
 */
public class FeedBackListActivity extends TitleBaseActivity implements SwipeListView.ItemClickListener {

    /**
     * Message code handled by reloading the list; this handler is also given to FeedBackAdapter.
     */
    public static final int HIDE_LIST = 1;

    // UI
    private View listNull;//列表为空
    private SwipeListView listview;
    private FeedBackAdapter adapter;

    private RoidmiDialog fbTypeDialog;// 反馈类型
    private DialogListAdapter adapterDialog;
    /**
     * Type codes in ascending order; index i matches row i of the dialog.
     */
    private int[] codes;

    private FeedBackListHandler mHandler;
    /**
     * True until the first onResume. It lets an empty first load open the type picker and skips a
     * second reload on that first resume.
     */
    private boolean isFirst = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        PushManager.setHandler(mHandler);
        FeedBackHelper.getFeedBack(mHandler);
        if (!isFirst) {
            getFeedBackList();
        } else {
            isFirst = false;
        }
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
        mHandler = new FeedBackListHandler(this);
        setTitleMain(R.string.feed_back);
        setTitleBackground(R.color.title_bg);
        setEndImg(R.drawable.button_add);
        listNull = findViewById(R.id.feedback_null);
        listview = findViewById(R.id.feedback_listview);
        listview.setAdapter(adapter = new FeedBackAdapter(this, mHandler, listview));
        listview.setItemClickListener(this);

        // If no types are cached, the dialog stays null, onEndClick does nothing, and no new entry
        // can be started from this screen.
        final SparseArray<String> t = FBType.get();
        if (t != null && t.size() > 0) {
            codes = new int[t.size()];
            for (int i = 0; i < t.size(); i++) {
                codes[i] = t.keyAt(i);
            }
            // Codes are sorted and labels looked up in that order: keys {3, 1, 2} give codes [1,
            // 2, 3] and the matching labels in the same rows.
            Arrays.sort(codes);
            String[] typeStrings = new String[t.size()];
            for (int i = 0; i < codes.length; i++) {
                typeStrings[i] = t.get(codes[i]);
            }
            adapterDialog = new DialogListAdapter(this,
                    typeStrings, 80);
            // The selection starts on the first row, which is the lowest code.
            adapterDialog.initSelectPosition(0);
            fbTypeDialog = new RoidmiDialog(this).setTitleText(R.string.feedback_type)
                    .setAdapter(adapterDialog, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping a row only moves the selection; the right button confirms
                            // the choice.
                            adapterDialog.setSelectPosition(which);
                        }
                    }).setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity(), FeedBackActivity.class);
                    // Maps the selected row back to its code: row 1 with codes [1, 2, 3] sends
                    // fb_code 2.
                    intent.putExtra("fb_code", codes[adapterDialog.getSelectPosition()]);
                    startActivityInRight(intent);
                }
            });
        }

        getFeedBackList();
    }

    private void getFeedBackList() {
        List<FeedBack> feedBacks = FeedBackDao.getAllFeedBack();
        if (feedBacks.isEmpty()) {
            listNull.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            // Only during the initial load does an empty list open the type picker immediately.
            if (isFirst) {
                onEndClick();
            }
            return;
        } else {
            listNull.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
        adapter.setFeedBack(feedBacks);
        // Keeps the SwipeListView's listSize in step with the adapter's data.
        listview.listSize = feedBacks.size();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity(), FeedBackDetailActivity.class);
        // Passes the record id that FeedBackDetailActivity requires; without it that screen
        // closes.
        intent.putExtra("fb_id", adapter.getItem(position).getId());
        startActivityInRight(intent);
    }

    @Override
    protected void onEndClick() {
        if (fbTypeDialog != null) {
            // Reset to the first row on every open so an earlier choice is not carried over.
            adapterDialog.initSelectPosition(0);
            fbTypeDialog.show();
        }
    }

    private static class FeedBackListHandler extends Handler {
        private final WeakReference<FeedBackListActivity> mOuter;

        FeedBackListHandler(FeedBackListActivity activity) {
            // Main looper so list reloads run on the UI thread; the weak reference avoids holding
            // the activity alive.
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedBackListActivity activity = mOuter.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HIDE_LIST:
                    activity.getFeedBackList();
                    break;
                // Posted by getFeedBack after new records are stored.
                case 103://意见反馈有更新
                    activity.getFeedBackList();
                    break;
            }
        }
    }
}
