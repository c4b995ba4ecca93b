/*
 * A GridView that measures itself at its full content height and ignores drag gestures, so it can
 * sit inside a scrolling parent without scrolling on its own.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度按全部内容展开
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //忽略滑动事件
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // Move events are consumed without being dispatched, so neither the grid nor its
            // children react to drags, while taps still arrive.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
