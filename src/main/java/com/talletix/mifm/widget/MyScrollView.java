/*
 * A ScrollView whose drag interception can be switched off with setScrollable, so that touches go
 * on to its children instead of scrolling it.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private boolean scrollable = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // super runs first even when disabled, so ScrollView's own gesture tracking stays current.
        return super.onInterceptTouchEvent(event) && scrollable;
    }

    public void setScrollable(boolean enable) {
        scrollable = enable;
    }
}
