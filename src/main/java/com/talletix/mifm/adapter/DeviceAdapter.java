/*
 * Renders each DeviceState as a list row showing its name, connection text, an optional card
 * message, and a background and icon chosen by product ID. Rows are recycled through a ViewHolder
 * kept in the view's tag, so every bind must reset each view it changes. Items are cast to
 * DeviceState whatever T is. A tap on a row's delete view reports that row's position to the
 * listener set through setDeleteClickListener, and without a listener a failure toast is shown.
 */
package com.talletix.mifm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.bluetooth.DeviceState;
import com.talletix.mifm.lib.common_ui.adapter.AdapterBase;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ToastManager;

public class DeviceAdapter<T> extends AdapterBase<T> {
    /**
     * Stays null until setDeleteClickListener is called; it is read at click time, so a listener
     * set after rows are bound still receives taps.
     */
    private DeleteClickListener mClickListener = null;

    public DeviceAdapter(Activity mContext) {
        super(mContext);
    }

    public interface DeleteClickListener {
        public void onDeleteClick(int position);
    }

    public void setDeleteClickListener(DeleteClickListener l) {
        this.mClickListener = l;
    }

    /**
     * Called for every row. A new row is inflated and gets a fresh holder; a recycled row reuses
     * the holder from its tag.
     */
    @Override
    protected View getExView(final int position, View convertView, ViewGroup parent, LayoutInflater mInflater) {
        ViewHolder holder;
        int productId;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.activity_main_device_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Throws ClassCastException if the adapter holds anything other than DeviceState.
        DeviceState deviceBean = (DeviceState) getItem(position);
        holder.name.setText(deviceBean.getNameResId());

        if (deviceBean.isConnect()) {
            holder.state.setText(R.string.bt_connected);
            // The card message appears only while connected and non-empty; every path sets
            // channel's visibility so that a recycled row never keeps an old message.
            if (!StringUtil.isEmpty(deviceBean.getCardMsg())) {
                holder.channel.setText(deviceBean.getCardMsg());
                holder.channel.setVisibility(View.VISIBLE);
            } else {
                holder.channel.setVisibility(View.GONE);
            }
        } else {
            holder.state.setText(R.string.bt_disconnected);
            holder.channel.setVisibility(View.GONE);
        }

        productId = deviceBean.getProductId();
        // Each ID in the cases picks a background drawable and which of the two image views is
        // visible. The case labelled VC shows vcIcon; the others show icon. Each case then chooses
        // the linked or unlinked image.
        switch (productId) {
            case 289:// BC
                holder.vcIcon.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.backround.setBackgroundResource(R.drawable.button_bg_bc_selector);
                if (deviceBean.isConnect()) {
                    holder.icon.setImageResource(R.drawable.icon_bc_link);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_bc_link_not);
                }
                break;
            case 332:// CP
                holder.vcIcon.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.backround.setBackgroundResource(R.drawable.button_bg_cp_selector);
                if (deviceBean.isConnect()) {
                    holder.icon.setImageResource(R.drawable.icon_cp_link);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_cp_unlink);
                }
                break;
            case 584:// VC
                holder.vcIcon.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.backround.setBackgroundResource(R.drawable.button_bg_vc_selector);
                if (deviceBean.isConnect()) {
                    holder.vcIcon.setImageResource(R.drawable.vc_bt_link);
                } else {
                    holder.vcIcon.setImageResource(R.drawable.vc_bt_link_not);
                }
                break;
            case 653:// CP Pro
                holder.vcIcon.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.backround.setBackgroundResource(R.drawable.button_bg_cppro_selector);
                if (deviceBean.isConnect()) {
                    holder.icon.setImageResource(R.drawable.cppro_bt_link);
                } else {
                    holder.icon.setImageResource(R.drawable.cppro_bt_link_not);
                }
                break;
            // Any other ID leaves icon, vcIcon and the background as they were, which is the
            // layout's defaults on a new row or the previous device's look on a recycled one.
            default:
                break;
        }

        // The listener is set again on every bind so that it captures this row's current position
        // rather than the one the view was first created for.
        holder.info_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onDeleteClick(position);
                } else {
                    ToastManager.getInstance().show(R.string.delete_fail);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views once per inflated row so that binding avoids repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView name;
        TextView state;
        TextView channel;
        ImageView icon;
        ImageView vcIcon;
        RelativeLayout backround;
        View info_delete;

        ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.name);
            state = (TextView) convertView.findViewById(R.id.device_bc_BT);
            channel = (TextView) convertView.findViewById(R.id.device_bc_channel);
            icon = (ImageView) convertView.findViewById(R.id.device_bc_icon);
            vcIcon = (ImageView) convertView.findViewById(R.id.device_vc_icon);
            backround = (RelativeLayout) convertView.findViewById(R.id.info_item_C);
            info_delete = convertView.findViewById(R.id.info_item_D);
        }
    }
}
