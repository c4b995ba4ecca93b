/*
 * Keeps its own list of channels and shows each channel in a row with an image, a name and one
 * line of text. The source of that line depends on the constructor's type: 1 and 3 use the intro,
 * and 2 uses the description. ceate replaces the contents and invalidates the data set, while add
 * appends and reports a change. Rows are reused through a ViewHolder stored in each view's tag.
 */
package com.talletix.mifm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.domain.MIChannel;
import com.talletix.mifm.lib.common_ui.ui.widget.roundedimageview.RoundedImageView;
import com.talletix.mifm.lib.net.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class MIMusicAdapter extends BaseAdapter {
    private final List<MIChannel> channels = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final int type;

    public MIMusicAdapter(Context context, int type) {
        mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    /**
     * Clears first and then copies, so passing null makes addAll throw and leaves the adapter
     * empty with no notification sent.
     */
    public void ceate(List<MIChannel> list) {
        channels.clear();
        channels.addAll(list);
        notifyDataSetInvalidated();
    }

    /**
     * Appends after the existing entries without checking for duplicates, so the same channel
     * added twice appears twice.
     */
    public void add(List<MIChannel> list) {
        channels.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public MIChannel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_music, null);
            holder.music_img = (RoundedImageView) convertView
                    .findViewById(R.id.music_img);
            holder.music_name = (TextView) convertView
                    .findViewById(R.id.music_name);
            holder.music_intro = (TextView) convertView
                    .findViewById(R.id.music_intro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image is requested on every bind, so a recycled row is pointed at the current
        // channel's URL instead of keeping the earlier one.
        ImageManager.getInstance()
                .displayImage(holder.music_img, getItem(position).getUrl());
        holder.music_name.setText(getItem(position).getName());
        // For a type other than 1, 2 or 3, no case sets the text, so a recycled row keeps the
        // intro line of the channel it showed before.
        switch (type) {
            case 1:
                holder.music_intro.setText(getItem(position).getIntro());
                break;
            case 2:
                holder.music_intro.setText(getItem(position).getDescription());
                break;
            case 3:
                holder.music_intro.setText(getItem(position).getIntro());
                break;
        }
        return convertView;
    }

    private static class ViewHolder {
        RoundedImageView music_img;

        TextView music_name, music_intro;
    }
}
