/*
 * Adapter for a dialog's list of text items. It marks one selected row with an arrow and a
 * highlight colour, and can show a tip marker on one row. Items are wrapped in
 * SpannableStringBuilders once, at construction. getView reuses row views through a ViewHolder and
 * restyles each row from selectPosition and tipPosition on every bind. setSelectPosition, unlike
 * initSelectPosition, arms a one-shot accessibility announcement that fires the next time the
 * selected row is bound.
 */
package com.talletix.mifm.lib.common_ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_util.PhoneState;

public class DialogListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final SpannableStringBuilder[] itemSpans;
    /**
     * -1 means no row is selected; tipPosition uses -1 in the same way for no tip.
     */
    private int selectPosition = -1;
    private int tipPosition = -1;
    private final int gravity;
    private final Context mContext;

    public DialogListAdapter(Context context, String[] items, int gravity) {
        this.mContext = context;
        this.gravity = gravity;
        mInflater = LayoutInflater.from(context);
        // An empty items array gives an adapter with zero rows.
        itemSpans = new SpannableStringBuilder[items.length];
        for (int i = 0; i < items.length; i++) {
            itemSpans[i] = new SpannableStringBuilder(items[i]);
        }
    }

    /**
     * Armed only by setSelectPosition when a selection already exists, so the first selection
     * after -1 is silent.
     */
    private boolean isAnnounce = false;
    /**
     * Example: with selection -1, setSelectPosition(2) selects silently; a later
     * setSelectPosition(0) arms the flag, and row 0's next bind announces the checked text.
     */
    public void setSelectPosition(int position){
        if(selectPosition != -1){
            isAnnounce = true;
        }
        initSelectPosition(position);
    }
    /**
     * Changes the selection without arming the announcement. notifyDataSetChanged makes the list
     * rebind its visible rows so the arrow moves.
     */
    public void initSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setTipPosition(int tipPosition) {
        this.tipPosition = tipPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemSpans.length;
    }

    @Override
    public String getItem(int position) {
        // Returns the plain text of the span, not the span object.
        return itemSpans[position].toString();
    }

    public long getItemId(int position) {
        return position;
    }

    private SpannableStringBuilder getItemSpan(int position) {
        return itemSpans[position];
    }

    public View getView(final int position, View convertView,  ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_dialog_list,  null);
            viewHolder.item_arrow = convertView.findViewById(R.id.dialog_item_arrow);
            viewHolder.item_tip = convertView.findViewById(R.id.dialog_item_tip);
            viewHolder.item_title = convertView.findViewById(R.id.dialog_item_title);
            // Dividers are set only at inflation. gravity is final and the same for every row, so
            // recycled views already show the right line. Other gravity values leave both lines as
            // the layout defines them.
            if(gravity == Gravity.TOP){
                convertView.findViewById(R.id.dialog_item_line_top).setVisibility(View.VISIBLE);
            }else if(gravity == Gravity.BOTTOM || gravity == Gravity.CENTER){
                convertView.findViewById(R.id.dialog_item_line_bottom).setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches reset the arrow image, description and colour, because a recycled view may
        // still carry another row's selected styling.
        if (selectPosition == position) {
            // Rotates the arrow 180 degrees in right-to-left layouts.
            if (PhoneState.isRTL(mContext.getResources())){
                viewHolder.item_arrow.setRotation(180);
            }
            viewHolder.item_arrow.setImageResource(R.drawable.led_arrow);
            viewHolder.item_arrow.setContentDescription(mContext.getString(R.string.des_checked));
            viewHolder.item_title.setTextColor(ContextCompat.getColor(mContext,R.color.dialog_select));
            // The flag is cleared at the first bind of the selected row, so later rebinds stay
            // silent.
            if(isAnnounce){
                isAnnounce = false;
                parent.announceForAccessibility(mContext.getString(R.string.des_checked));
            }
        } else {
            viewHolder.item_arrow.setImageBitmap(null);
            // Unselected rows get the unchecked description only once some row is selected; with
            // no selection their description is left unchanged.
            if(selectPosition != -1){
                viewHolder.item_arrow.setContentDescription(mContext.getString(R.string.des_unchecked));
            }
            viewHolder.item_title.setTextColor(ContextCompat.getColor(mContext,R.color.black_80));
        }
        // At most one row shows the tip; -1 or an out-of-range value shows none.
        if (tipPosition == position) {
            viewHolder.item_tip.setVisibility(View.VISIBLE);
        }else {
            viewHolder.item_tip.setVisibility(View.GONE);
        }
        viewHolder.item_title.setText(getItemSpan(position));
        return convertView;
    }

    /**
     * Kept in each row's tag so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        ImageView item_arrow;
        View item_tip;
        TextView item_title;
    }
}
