/*
 * Keeps an activity's content usable while the soft keyboard is open by resizing the first child
 * of the content frame to the visible window height. A global-layout listener re-runs the check
 * after every layout pass. The height is recomputed only when the visible display frame's height
 * differs from the last value seen.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 原理：当键盘弹起时，界面上能看到的比键盘收起时会少一块底部显示的区域
 * 该工具类实现了动态的检测键盘的状态，动态的改变获取 ContentView 的 LayoutParams
 *
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private final FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams)mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSensitive = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSensitive - usableHeightNow;
            // A shortfall of more than a quarter of the root view counts as an open keyboard. For
            // a 2000 px root with 1200 px visible, the difference of 800 exceeds 500, so the
            // height becomes 1260. With 1900 px visible, 100 does not exceed 500, so the height
            // returns to 2000.
            if (heightDifference > (usableHeightSensitive/4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSensitive - heightDifference + 60;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSensitive;
            }
            // Needed for the changed height in the shared layout-params object to take effect.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
