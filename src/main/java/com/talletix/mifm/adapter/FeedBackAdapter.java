/*
 * Backs a swipe list of feedback entries: each row shows the question and an unread marker, and
 * its delete view removes the entry from FeedBackDao and from the list. setFeedBack keeps the
 * caller's list object and replaces the list without copying it, and deletions remove entries from
 * that same object. When a deletion empties the list, the handler passed to the constructor
 * receives message 1.
 */
package com.talletix.mifm.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.feedback.FeedBack;
import com.talletix.mifm.feedback.dao.FeedBackDao;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;
import com.talletix.mifm.lib.common_util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {

    private final Handler mHandler;
    private final LayoutInflater mInflater;
    private List<FeedBack> lists = new ArrayList<>();
    private final SwipeListView listview;

    public FeedBackAdapter(Context context, Handler handler,SwipeListView listView) {
        mHandler = handler;
        listview=listView;
        mInflater = LayoutInflater.from(context);
    }

    public void setFeedBack(final List<FeedBack> feedBacks) {
        lists = feedBacks;
        // The data set is invalidated so that the list view rebuilds from the new list.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public FeedBack getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is simply the position, so it changes when earlier entries are deleted.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View convertView = view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_feedback, null);
            holder.item_Q = (TextView) convertView.findViewById(R.id.fb_item_Q);
            holder.item_D = convertView.findViewById(R.id.fb_item_D);
            holder.item_read = convertView.findViewById(R.id.fb_item_read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //question
        final FeedBack fb = getItem(i);
        holder.item_Q.setText(fb.getQuestion());
        // A read value of 0 shows the unread marker; any other value hides it.
        if (fb.getRead() == 0) {
            holder.item_read.setVisibility(View.VISIBLE);
        } else {
            holder.item_read.setVisibility(View.GONE);
        }
        // The click handler captures this row's FeedBack object, not its position, so it still
        // removes the right entry after other rows shift.
        holder.item_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int result = FeedBackDao.deleteFeedBack(fb.getId() + "");
                // The entry leaves the list only when the DAO returns exactly 1; any other result
                // shows the failure toast and keeps it.
                if (1 == result) {
                    lists.remove(fb);
                    notifyDataSetChanged();
                    listview.turnToNormal();
                    ToastManager.getInstance().show(R.string.delete_success);
                    if (lists.isEmpty()) {
                        // Empty message 1 tells the owner that no feedback remains.
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    ToastManager.getInstance().show(R.string.delete_fail);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView item_Q;
        View item_D;
        View item_read;
    }
}
