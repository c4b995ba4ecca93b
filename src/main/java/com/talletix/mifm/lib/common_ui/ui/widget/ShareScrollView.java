/*
 * A ScrollView that, when attached, appends a 200 dp QrCodeView to the end of its first child and
 * then limits scrolling to the content above that footer. onScrollChanged forwards every scroll to
 * an optional ScrollViewListener, and setScrollable can block scrolling altogether. The setQr*
 * methods pass straight through to the appended footer, so they work only after the view has been
 * attached with a child present.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.talletix.mifm.lib.common_ui.util.DimensionUtil;

/**
 * 分享页面可滚动的ScrollView，在内容底部追加二维码控件
 */
public class ShareScrollView extends ScrollView {

    /**
     * 滚动监听
     */
    private ScrollViewListener scrollViewListener = null;

    /**
     * 是否滚动
     */
    private boolean scrollable = true;

    /**
     * 二维码控件
     */
    private QrCodeView qrCode;

    public ShareScrollView(Context context) {
        super(context);
    }

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ShareScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Drops the scroll listener and any touch listener so that neither is called or referenced
     * afterwards.
     */
    public void destroy() {
        scrollViewListener = null;
        setOnTouchListener(null);
    }

    public void setQrCode(int drawableId) {
        qrCode.setQrCode(drawableId);
    }

    public void setQrTip(int tipResId) {
        qrCode.setQrTip(tipResId);
    }

    public void setQrTipColor(int colorResId) {
        qrCode.setQrTipColor(colorResId);
    }

    public void setQrTipSize(int unit, float size) {
        qrCode.setQrTipSize(unit, size);
    }

    public interface ScrollViewListener {
        /**
         * ShareScrollView滚动监听
         */
        void onScrollChanged(ShareScrollView scrollView,
                             int x, int y, int oldx, int oldy);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The first child must be a ViewGroup; the footer is added as its last child with
        // MATCH_PARENT width and 200 dp converted to pixels as height. Each attachment adds
        // another footer.
        if (getChildCount() > 0) {
            ViewGroup root = (ViewGroup) getChildAt(0);
            QrCodeView qrCodeView = new QrCodeView(getContext());

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, (int) DimensionUtil.dp2px(200));
            qrCodeView.setLayoutParams(layoutParams);

            root.addView(qrCodeView);

            // Looks the footer up again by its index, which yields the same instance that was just
            // added.
            qrCode = (QrCodeView) root.getChildAt(root.indexOfChild(qrCodeView));
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The content range is replaced by getScrollRange and vertical over-scroll is set to 0, so
        // scrolling stops before the footer.
        if (scrollable) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, getScrollRange(), maxOverScrollX, 0, isTouchEvent);
        }
        // Returning true without calling super leaves the scroll position unchanged, so nothing
        // scrolls while scrolling is disabled.
        return true;
    }

    /**
     * 可滚动范围，不包含底部二维码控件的高度
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Child height minus the footer, minus the padded viewport; e.g. a 1500 px child with
            // a 300 px footer in a 600 px view without padding gives 600, and content shorter than
            // the viewport gives 0.
            int extendChildHeight = child.getHeight() - qrCode.getHeight();
            scrollRange = Math.max(0, extendChildHeight - (getHeight() - getPaddingBottom()
                    - getPaddingTop()));
        }
        return scrollRange;
    }
}
