/*
 * List adapter that shows each item as a BWRBean row with its name, its icon when there is one,
 * and a check box the user cannot tap directly. setClick flips the bean's check flag and announces
 * the new state for accessibility. It then records the position and asks for a redraw. getExView
 * animates the check box only for that recorded row and resets the position, so other rows and
 * later redraws set the state without animation.
 */
package com.talletix.mifm.app.bc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.database.bean.BWRBean;
import com.talletix.mifm.lib.common_ui.adapter.AdapterBase;
import com.talletix.mifm.lib.common_ui.ui.widget.SmoothCheckBox;

public class PlayerAddAdapter<T> extends AdapterBase<T> {

    /**
     * Row whose next bind should animate its check box; -1 means no row is pending.
     */
    private int clickPosition = -1;

    public PlayerAddAdapter(Activity activity) {
        super(activity);
    }

    /**
     * The item at clickPosition must be a BWRBean, or the cast throws ClassCastException.
     */
    public void setClick(View view, int clickPosition) {
        this.clickPosition = clickPosition;
        BWRBean bwrBean = (BWRBean) getItem(clickPosition);
        bwrBean.setCheck(!bwrBean.isCheck());
        if(bwrBean.isCheck()){
            view.announceForAccessibility(view.getContext().getString(R.string.des_checked));
        }else{
            view.announceForAccessibility(view.getContext().getString(R.string.des_unchecked));
        }
        notifyDataSetChanged();
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_playeradd, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BWRBean bwrBean = (BWRBean) getItem(position);
        holder.item_tv.setText(bwrBean.getName());
        if (bwrBean.getIconDrawable() != null) {
            holder.app_icon.setImageDrawable(bwrBean.getIconDrawable());
        }
        if (clickPosition == position) {
            clickPosition = -1;
            holder.checkBox.setChecked(bwrBean.isCheck(), true);
        } else {
            holder.checkBox.setChecked(bwrBean.isCheck());
        }
        return convertView;
    }

    public static class ViewHolder {
        ImageView app_icon;
        TextView item_tv;
        SmoothCheckBox checkBox;

        ViewHolder(View view) {
            this.app_icon = view.findViewById(R.id.app_icon);
            this.item_tv = view.findViewById(R.id.select_item_tv);
            this.checkBox = view.findViewById(R.id.select_item_img);
            // The box takes no clicks itself, so its state changes only through the bean's flag,
            // via setClick and a redraw.
            this.checkBox.setClickable(false);
        }
    }
}
