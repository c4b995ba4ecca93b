/*
 * A ScrollView that reports every scroll change to one registered listener and can be told to stop
 * intercepting touches from its children. onScrollChanged forwards the new and old offsets after
 * the base class has handled them. destroy clears the listener and the touch listener.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener = null;
    /**
     * When this is false, the view never intercepts a gesture, so touches that start on a child
     * stay with that child.
     */
    private boolean scrollable = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /**
     * set scrollable
     * @param scrollable boolean
     */
    public void setScrollable(boolean scrollable) {
    	this.scrollable = scrollable;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The base class is still called first, so its own touch tracking stays up to date even
		// when the result is ignored.
		return super.onInterceptTouchEvent(ev) && scrollable;
	}

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Only one listener is held; setting another replaces it.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void destroy() {
        scrollViewListener = null;
        // Clearing both listeners drops the references they hold once the view is no longer used.
        setOnTouchListener(null);
    }
}
