/*
 * Shows question-and-answer pairs from paired string-array resources in a list, with one row per
 * pair. The constructor's type chooses the arrays: 1 selects the general help arrays and any other
 * value selects the car help arrays. notifyDataSetChanged re-reads the same arrays before
 * notifying. getView reuses rows through a ViewHolder kept in each row's tag.
 */
package com.talletix.mifm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletix.mifm.R;

public class HelpListAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int type;

    /**
     * These two arrays are parallel, so index i of each forms one entry. getCount counts only
     * help_Q, so help_A needs at least as many elements, or getItem and getView throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] help_Q;
    private String[] help_A;

    public HelpListAdapter(Context context, int type) {
        this.type = type;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        if (type == 1) {   // help
            help_Q = context.getResources().getStringArray(R.array.help_Q);
            help_A = context.getResources().getStringArray(R.array.help_A);
        } else {   // car help
            help_Q = context.getResources().getStringArray(R.array.car_help_Q);
            help_A = context.getResources().getStringArray(R.array.car_help_A);
        }
    }

    /**
     * Reloads the arrays for the same type from the context's resources before notifying
     * observers, so redrawn rows show the values those resources return at that moment.
     */
    @Override
    public void notifyDataSetChanged() {
        if (type == 1) {   // help
            help_Q = mContext.getResources().getStringArray(R.array.help_Q);
            help_A = mContext.getResources().getStringArray(R.array.help_A);
        } else {   // car help
            help_Q = mContext.getResources().getStringArray(R.array.car_help_Q);
            help_A = mContext.getResources().getStringArray(R.array.car_help_A);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return help_Q.length;
    }

    @Override
    public String getItem(int position) {
        // Joins the question and its answer with a newline, so "Q" and "A" give "Q\nA".
        return help_Q[position] + "\n"
                + help_A[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id stays valid only while the arrays stay the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row runs findViewById; its holder is stored as the tag so that a
        // recycled row can skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_help_list, null);
            holder.item_Q = (TextView) convertView.findViewById(R.id.help_Q);
            holder.item_A = (TextView) convertView.findViewById(R.id.help_A);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item_Q.setText(help_Q[position]);
        holder.item_A.setText(help_A[position]);
        return convertView;
    }

    private static class ViewHolder {
        TextView item_Q, item_A;
    }
}
