/*
 * Lists the stored push messages and lets the user open one, which marks it read, or swipe to
 * delete it. On resume the handler is handed to PushManager, a fetch is requested, and the list is
 * reloaded from PushMessageDao at once; a PUSH_ADVERTISING message to the handler reloads it
 * again. infoList, the adapter and listView.listSize describe the same rows and are updated
 * together.
 */
package com.talletix.mifm.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.talletix.mifm.R;
import com.talletix.mifm.adapter.InfoCenterAdapter;
import com.talletix.mifm.database.PushMessageDao;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;
import com.talletix.mifm.push.PushManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class InfoCenterActivity extends TitleBaseActivity implements SwipeListView.ItemClickListener, InfoCenterAdapter.DeleteClickListener {
    private SwipeListView listView;
    private InfoCenterAdapter adapter;
    private InfoHandler mHandler;
    private PushMessageDao pushDao;
    private List<PushInfo> infoList;
    private View tips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_center);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before messages are requested so a reply can reach this
        // instance.
        PushManager.setHandler(mHandler);
        PushManager.getInstance().getPushMsg();
        getInfoList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending messages are dropped only when the activity is finishing; a backgrounded screen
        // keeps its handler.
        if (isFinishing()) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null );
                mHandler = null;
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.info_center);

        mHandler = new InfoCenterActivity.InfoHandler(this);
        listView = findViewById(R.id.info_center_listview);
        listView.swipeCode = 3;
        tips = findViewById(R.id.texts);
        adapter = new InfoCenterAdapter(this);
        listView.setAdapter(adapter);
        listView.setItemClickListener(this);
        adapter.setDeleteClickListener(this);
        pushDao = new PushMessageDao();
    }

    private void getInfoList(){
        // The previous list object is cleared before the field is replaced by a fresh query; the
        // DAO must return a non-null list.
        if (infoList != null && !infoList.isEmpty()) {
            infoList.clear();
        }
        infoList = pushDao.getAllPushMessages();
        if (infoList.isEmpty()) {
            listView.setVisibility(View.GONE);
            tips.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            tips.setVisibility(View.GONE);
            // listView.listSize is kept equal to the row count; the delete path updates it the
            // same way.
            listView.listSize = infoList.size();
            adapter.setInfoList(infoList);
        }
    }

    @Override
    public void onItemClick(int position) {
        PushInfo info = adapter.getItem(position);
        // Marks the message read in the database before opening its URL.
        pushDao.updateRead(info.getMessageId());
        openWeb(info.getUrl());
    }

    @Override
    public void onDeleteClick(int position) {
        PushInfo info = adapter.getItem(position);
        // Only advertising messages can be deleted; swipes on other types do nothing.
        if (PushInfo.PUSH_ADVERTISING == info.getType()) {
            // The view is updated only when exactly one row was deleted; any other count, zero or
            // several, shows the failure toast.
            if (1 == pushDao.deletePushMessage(info.getMessageId())) {
                infoList.remove(info);
                listView.listSize = infoList.size();
                adapter.notifyDataSetChanged();
                // Closes the swiped row once the data has changed.
                listView.turnToNormal();
                showToast(R.string.delete_success);
            } else {
                showToast(R.string.delete_fail);
            }
        }
    }

    /**
     * The weak reference keeps queued messages from holding a finished activity, and the main
     * looper lets getInfoList touch views.
     */
    private static class InfoHandler extends Handler {
        private final WeakReference<InfoCenterActivity> reference;

        InfoHandler(InfoCenterActivity activity) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            InfoCenterActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    // push messages received
                    case PushInfo.PUSH_ADVERTISING:
                        activity.getInfoList();
                        break;
                }
            }
        }
    }
}
