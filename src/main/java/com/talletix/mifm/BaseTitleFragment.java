/*
 * Wraps a fragment's content view in a TitleBar that reports its clicks back here, and makes the
 * start button navigate up or else close the activity.
 */
package com.talletix.mifm;

import android.view.View;

import com.talletix.mifm.widget.TitleBar;

public abstract class BaseTitleFragment extends BaseFragment implements TitleBar.OnTitleBarClickListener {
    private TitleBar titleBar;

    /**
     * 这个界面加上标题栏返回
     *
     * @param contentView 原布局
     */
    protected View addTitleBar(View contentView) {
        // initTitleBar runs after the listener is set, so getTitleBar is non-null inside it; the
        // returned root layout, not contentView, is the view to show.
        titleBar = new TitleBar(contentView);
        titleBar.setOnTitleBarClickListener(this);
        initTitleBar();
        return titleBar.getRootLayout();
    }

    protected TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * 初始化标题栏属性
     */
    protected abstract void initTitleBar();

    /**
     * 返回键事件
     */
    @Override
    public void onStartClick() {
        // With no NavController, or when navigateUp returns false, the activity is finished with
        // the right-slide animation.
        if (getNavController() == null) {
            finishOutRight();
        } else if (!getNavController().navigateUp()) {
            finishOutRight();
        }
    }

    @Override
    public void onEndClick() {
    }

    @Override
    public void onEndSecondClick() {

    }
}
