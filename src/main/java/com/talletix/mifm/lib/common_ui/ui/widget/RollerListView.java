/*
 * Inflates one layout holding two RollerView columns and their unit labels, adds it as its only
 * child, and forwards data, visible line count, units and selection to the rollers. The one-list
 * setData fills only the first roller and leaves the second column's visibility as the layout sets
 * it; the two-list form also shows layout_second. The index and item accessors pass straight
 * through to the matching roller.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.lib.common_ui.R;

import java.util.List;

/**
 * Layout holding up to two RollerViews, each with a unit label.
 */
public class RollerListView extends LinearLayout {

    private static final String TAG = "RollerListView";
    private RollerView rollerView1;
    private RollerView rollerView2;
    private View TotalView;

    public RollerListView(Context context) {
        super(context);
        initView(context);
    }

    public RollerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RollerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With a null root the attach flag has no effect, so the inflated view is added to this
        // layout by hand below.
        TotalView = LayoutInflater.from(context).inflate(R.layout.listview_roller, null, true);
        rollerView1 = (RollerView) TotalView.findViewById(R.id.rollerview_first);
        rollerView2 = (RollerView) TotalView.findViewById(R.id.rollerview_second);
        this.addView(TotalView);
    }

    public void setShowLines(int lines) {
        // Even counts are rejected with a log line and no change.
        if (lines % 2 == 0) {
            Log.e(TAG + " lines", "lines 必须为奇数!");
        } else {
            LayoutParams params = null;
            // Five lines use their own height dimension; any other odd count uses item height
            // times lines, so 3 lines give three item heights. The new params replace this view's
            // own layout params.
            if (lines == 5) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.height_roller_line5));
            } else {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.height_roller_item) * lines);
            }
            setLayoutParams(params);
            // The line count goes to both rollers, even when only the first holds data.
            rollerView1.setLines(lines);
            rollerView2.setLines(lines);
        }
    }

    public void setData(List<String> list1, boolean isCycle1) {
        if (list1 != null) {
            rollerView1.setData(list1);
            rollerView1.setCycle(isCycle1);
        } else {
            Log.e(TAG + "setData", "list1 can not null!");
        }
    }

    public void setData(List<String> list1, boolean isCycle1, List<String> list2, boolean isCycle2) {
        if (list1 != null && list2 != null) {
            // Both lists are required; if either is null nothing changes apart from a log line.
            TotalView.findViewById(R.id.layout_second).setVisibility(View.VISIBLE);
            rollerView1.setData(list1);
            rollerView2.setData(list2);
            rollerView1.setCycle(isCycle1);
            rollerView2.setCycle(isCycle2);
        } else {
            Log.e(TAG + "setData", "list1 and list2 can not null!");
        }
    }

    public void setUnit(String text1) {
        // Labels are looked up in the inflated view on each call rather than cached.
        TextView first = (TextView) TotalView.findViewById(R.id.unit_first);
        first.setText(text1);
    }

    public void setUnit(String text1, String text2) {
        TextView first = (TextView) TotalView.findViewById(R.id.unit_first);
        TextView secend = (TextView) TotalView.findViewById(R.id.unit_second);
        first.setText(text1);
        secend.setText(text2);
    }

    public void setUnit(int id1) {
        TextView first = (TextView) TotalView.findViewById(R.id.unit_first);
        // The resource id overloads resolve the string from this view's context.
        first.setText(getContext().getString(id1));
    }

    public void setUnit(int id1, int id2) {
        TextView first = (TextView) TotalView.findViewById(R.id.unit_first);
        TextView secend = (TextView) TotalView.findViewById(R.id.unit_second);
        first.setText(getContext().getString(id1));
        secend.setText(getContext().getString(id2));
    }

    public int getFirstIndex() {
        return rollerView1.getSelectIndex();
    }

    public void setFirstIndex(int index) {
        rollerView1.setSelectIndex(index);
    }

    public int getSecondIndex() {
        return rollerView2.getSelectIndex();
    }

    public void setSecondIndex(int index) {
        rollerView2.setSelectIndex(index);
    }

    public String getFirstItem() {
        return rollerView1.getSelectItem();
    }

    public void setFirstItem(String text) {
        rollerView1.setSelectItem(text);
    }

    public String getSecondItem() {
        return rollerView2.getSelectItem();
    }

    public void setSecondItem(String text) {
        rollerView2.setSelectItem(text);
    }

}
