/*
 * A ViewPager that can sit inside a vertical ScrollView or ListView and decide for each gesture
 * which of them scrolls. When a drag is at least as horizontal as it is vertical, YScrollDetector
 * asks the registered parents not to intercept touches, so the pager keeps the swipe; otherwise
 * they may intercept again. Parents are registered with setParentScrollView or setParentListView.
 * setScrollAble(false) makes the pager claim every touch from its children.
 */
package com.talletix.mifm.widget.slidingplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

public class AbInnerViewPager extends ViewPager {

    private boolean isScrollAble = true;
    private final GestureDetector mGestureDetector;
    private ScrollView parentScrollView;
    private ListView parentListView;
    public AbInnerViewPager(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }

    public AbInnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if(!isScrollAble){
            return true;
        }
        // Intercepts only when ViewPager itself would and the detector reports a horizontal
        // scroll. The detector sees an event only after the first check passes.
        return super.onInterceptTouchEvent(motionEvent) && mGestureDetector.onTouchEvent(motionEvent);
    }


    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Ties count as horizontal, for example distances of 5 and -5.
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                setParentScrollAble(false);
                return true;
            }
            setParentScrollAble(true);
            return false;
        }
    }
    private void setParentScrollAble(boolean flag) {
        if(parentScrollView!=null){
            parentScrollView.requestDisallowInterceptTouchEvent(!flag);
        }
        if(parentListView!=null){
            parentListView.requestDisallowInterceptTouchEvent(!flag);
        }
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    public void setParentListView(ListView parentListView) {
        this.parentListView = parentListView;
    }

    public void setScrollAble(boolean scrollAble) {
        isScrollAble = scrollAble;
    }
}
