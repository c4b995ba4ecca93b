/*
 * Hosts two RollerView wheels inflated from one layout and forwards every data, selection and
 * sizing call to one or both of them. setData must run before any item getter or setter, because
 * the wheels read their item lists when they draw and when they look up an item. It also makes the
 * second wheel's container visible. setShowLines resizes this layout's own height to fit the
 * requested odd number of rows and passes the count on to both wheels.
 */
package com.talletix.mifm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.R;

import java.util.List;


public class RollerListView extends LinearLayout {

    private final String logTag = "RollerListView";

    private RollerView firstRoller, secondRoller;
    private View layout;

    public RollerListView(Context context) {
        super(context);
        initViews(context);
    }

    public RollerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RollerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        // With a null root the inflated view gets no parent layout params and is not attached, so
        // the addView call below is what puts it inside this layout.
        layout = LayoutInflater.from(context).inflate(R.layout.listview_roller, null, true);
        firstRoller = (RollerView) layout.findViewById(R.id.rollerview_first);
        secondRoller = (RollerView) layout.findViewById(R.id.rollerview_second);
        addView(layout);

    }

    /**
     * If either list is null, it logs and returns before anything changes. Data is set before the
     * cycle flags, which the wheels read only when they next draw.
     */
    public void setData(List<String> list1, boolean cycle1, List<String> list2, boolean cycle2) {
        if (list1 == null || list2 == null) {
            Log.e(logTag + "setData", "list1 and list2 can not null!");
            return;
        }
        layout.findViewById(R.id.layout_second).setVisibility(VISIBLE);
        firstRoller.setData(list1);
        secondRoller.setData(list2);

        firstRoller.setCycle(cycle1);
        secondRoller.setCycle(cycle2);

    }

    /**
     * Index and item come straight from the first wheel; RollerView wraps or clamps that index
     * only when it draws.
     */
    public int getFirstIndex() {
        return firstRoller.getSelectIndex();
    }

    public String getFirstItem() {
        return firstRoller.getSelectItem();
    }

    public int getSecondIndex() {
        return secondRoller.getSelectIndex();
    }

    public String getSecondItem() {
        return secondRoller.getSelectItem();
    }

    public void setFirstIndex(int index) {
        firstRoller.setSelectIndex(index);
    }

    public void setFirstItem(String item) {
        firstRoller.setSelectItem(item);
    }

    public void setSecondIndex(int index) {
        secondRoller.setSelectIndex(index);
    }

    public void setSecondItem(String item) {
        secondRoller.setSelectItem(item);
    }

    /**
     * Even counts are rejected with a log and no change. For odd counts the height is one item
     * height per row, so 3 lines gives three times hieght_roller_item, while 5 lines uses its own
     * dimension. The new params replace any set earlier.
     */
    public void setShowLines(int lines) {
        if (lines % 2 == 0) {
            Log.e(logTag + "setShowLines", "lines 必须为奇数!");
            return;
        }
        if (lines == 5) {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().
                    getDimensionPixelSize(R.dimen.hieght_roller_line5)));
        } else {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().
                    getDimensionPixelSize(R.dimen.hieght_roller_item) * lines));
        }
        firstRoller.setLines(lines);
        secondRoller.setLines(lines);
    }

    /**
     * Resolves the string resource and shows it in the first wheel's unit label; the String
     * overload below sets the same label directly.
     */
    public void setUnit(int id) {
        ((TextView) layout.findViewById(R.id.unit_first)).setText(getResources().getString(id));
    }

    public void setUnit(String text) {
        ((TextView) layout.findViewById(R.id.unit_first)).setText(text);
    }
}
