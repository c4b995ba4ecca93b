package com.talletix.mifm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class InfoCenterAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<PushInfo> lists = new ArrayList<>();
    private final Resources mResources;

    public InfoCenterAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mResources = context.getResources();
    }

    private DeleteClickListener mClickListener = null;

    public interface DeleteClickListener {
        public void onDeleteClick(int position);
    }

    public void setDeleteClickListener(DeleteClickListener l) {
        this.mClickListener = l;
    }

    /**
     * Keeps the given list reference and redraws all rows.
     */
    public void setInfoList(final List<PushInfo> pushInfo) {
        lists = pushInfo;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public PushInfo getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View convertView = view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_info, null);
            holder.info_read = convertView.findViewById(R.id.info_read);
            holder.info_type = (TextView) convertView.findViewById(R.id.info_type);
            holder.info_title = (TextView) convertView.findViewById(R.id.info_title);
            holder.info_content = (TextView) convertView.findViewById(R.id.info_content);
            holder.info_delete = convertView.findViewById(R.id.info_item_D);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PushInfo pushMsg = getItem(position);
        // A look value of 0 marks the message as unread.
        if (pushMsg.getLook() == 0) {
            holder.info_read.setVisibility(View.VISIBLE);
        } else {
            holder.info_read.setVisibility(View.GONE);
        }
        String language = PhoneState.getLanguage(mResources);
        // The type label is used only in Chinese. Type 101 gets the activity label. Other types
        // keep whatever text the view already had, and other languages hide the label.
        if ("zh".equalsIgnoreCase(language)) {
            if (pushMsg.getType() == PushInfo.PUSH_ADVERTISING) {
                holder.info_type.setText(R.string.push_activity);
            }
        } else {
            holder.info_type.setVisibility(View.GONE);
        }
        holder.info_title.setText(pushMsg.getTitle());
        holder.info_content.setText(pushMsg.getDescription());
        // Deletion goes through the owner's listener with the position captured at bind time.
        // Without a listener only the failure toast appears.
        holder.info_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onDeleteClick(position);
                } else {
                    ToastManager.getInstance().show(v.getContext(), mResources.getString(R.string.delete_fail));
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView info_type;
        TextView info_title;
        TextView info_content;
        View info_read;
        View info_delete;
    }
}
