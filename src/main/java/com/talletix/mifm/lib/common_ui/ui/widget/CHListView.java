/*
 * ListView with two sizing modes. With scrolling off it lays out all rows at full height;
 * otherwise it caps its height at a set number of rows when the adapter holds more than that. Both
 * setters request a new layout so the rule applies at once.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CHListView extends ListView
{
    private int maxShowItems = 0;
    private boolean scrollable = true;

    public CHListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CHListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CHListView(Context context)
    {
        super(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!this.scrollable) {
            // An AT_MOST bound this large lets ListView measure every row, so the list takes its
            // full content height instead of scrolling within itself.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        } else if ((this.maxShowItems > 0) && (getAdapter() != null) && (getAdapter().getCount() > this.maxShowItems)) {
            // Uses the first row's unconstrained height for every row. For example, 100 px rows, 3
            // items, 2 px dividers and no padding give 50 + 300 + 4 = 354, which shows half of a
            // fourth row.
            View view = getAdapter().getView(0, null, this);
            view.measure(0, 0);
            int measuredHeight = view.getMeasuredHeight();
            int maxHeight = measuredHeight / 2 + measuredHeight * this.maxShowItems + getDividerHeight() * (this.maxShowItems - 1) + getPaddingTop() + getPaddingBottom();
            // Only tightens the spec when the parent offers more than this cap.
            if (MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
        requestLayout();
    }

    public void setMaxShowItems(int maxShowItems)
    {
        this.maxShowItems = maxShowItems;
        requestLayout();
    }
}
