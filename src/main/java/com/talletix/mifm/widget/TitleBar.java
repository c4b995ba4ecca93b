/*
 * Builds a screen's top bar and its content into one vertical LinearLayout, and offers setters for
 * the bar's title, subtitle and start and end buttons. Either content constructor inflates
 * R.layout.title, stacks it above the content and calls initTitleBar. initTitleBar looks up the
 * child views and routes their clicks to onClick, which forwards them to the one registered
 * OnTitleBarClickListener. The setters all work on those child fields, so initTitleBar must have
 * bound them before any setter runs. Callers show getRootLayout() as the screen's view.
 */
package com.talletix.mifm.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_ui.util.DimensionUtil;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;

public class TitleBar implements View.OnClickListener {
    private LinearLayout rootLayout;
    private View titleBar;

    private TextView titleMain;
    private TextView titleSubtitle;
    private ImageView titleStart;
    private TextView titleStart_TV;
    private ImageView titleEnd;
    private TextView titleEnd_TV;
    private ImageView titleEndSecond;

    /**
     * Single receiver for start, end and end-second clicks; while it is null, onClick drops every
     * click.
     */
    private OnTitleBarClickListener mListener;

    public interface OnTitleBarClickListener {
        /**
         * TitleBar 起点按钮（ImageButton）点击事件
         */
        void onStartClick();

        /**
         * 终点按钮（ImageButton）点击事件
         */
        void onEndClick();

        /**
         * 终点按钮（ImageButton）左侧的点击事件
         */
        void onEndSecondClick();
    }

    /**
     * Leaves every view field null. A caller must supply the bar through setTitleBar and then call
     * initTitleBar before using the setters. rootLayout stays null here, so setBackground and
     * setBackgroundColor do nothing.
     */
    public TitleBar() {
    }

    /**
     * Wraps an existing view: the bar is added first and the view second in the vertical root, so
     * the bar sits on top. The wrapped view keeps whatever layout params it already had.
     */
    public TitleBar(View view) {
        rootLayout = new LinearLayout(view.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // Inflated with a null parent, so the layout's own root params are dropped; addView then
        // gives the bar the vertical LinearLayout defaults of full width and wrapped height.
        titleBar = inflater.inflate(R.layout.title, null);
        rootLayout.addView(titleBar);
        rootLayout.addView(view);

        initTitleBar();
    }

    public TitleBar(Activity activity, int layoutId) {
        rootLayout = new LinearLayout(activity);
        // -1 is MATCH_PARENT for both sides. The same params object is reused for the inflated
        // content below, so after the bar the content fills the remaining height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        rootLayout.setLayoutParams(params);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(activity);
        titleBar = inflater.inflate(R.layout.title, null);
        rootLayout.addView(titleBar);
        View view = inflater.inflate(layoutId, null);
        view.setLayoutParams(params);
        rootLayout.addView(view);

        initTitleBar();
    }

    /**
     * Binds seven child views from titleBar and registers this object as click listener on the
     * five clickable ones. It must run after titleBar is set. Calling it again after setTitleBar
     * rebinds every field to the new bar. If one of the five clickable ids is absent from the bar,
     * findViewById returns null and its setOnClickListener call throws.
     */
    public void initTitleBar() {
        TitleBarUtil.setTitleBarPadding(titleBar);
        titleMain = (TextView) titleBar.findViewById(R.id.title_main);
        titleSubtitle = (TextView) titleBar.findViewById(R.id.title_subtitle);
        titleStart_TV = (TextView) titleBar.findViewById(R.id.title_start_tv);
        titleEnd_TV = (TextView) titleBar.findViewById(R.id.title_end_tv);
        titleStart = (ImageView) titleBar.findViewById(R.id.title_back);
        titleEnd = (ImageView) titleBar.findViewById(R.id.title_end);
        titleEndSecond = (ImageView) titleBar.findViewById(R.id.title_end_second);
        titleStart.setOnClickListener(this);
        titleEnd.setOnClickListener(this);
        titleStart_TV.setOnClickListener(this);
        titleEnd_TV.setOnClickListener(this);
        titleEndSecond.setOnClickListener(this);
    }

    /**
     * isDark selects black text and a black back arrow; false selects the white variants. The
     * method returns without change if titleMain was never bound. From Lollipop on, the current
     * back drawable is tinted in place. Older versions swap in a pre-colored drawable instead,
     * which replaces any image set earlier by setStartImg.
     */
    public void enableDarkMode(boolean isDark) {
        if (titleMain == null || titleMain.getContext() == null) {
            return;
        }
        Context context = titleMain.getContext();
        if (isDark) {
            titleMain.setTextColor(ContextCompat.getColor(context, R.color.black_90));
            titleSubtitle.setTextColor(ContextCompat.getColor(context, R.color.black_50));
            titleStart_TV.setTextColor(ContextCompat.getColor(context, R.color.black_80));
            titleEnd_TV.setTextColor(ContextCompat.getColor(context, R.color.black_80));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                titleStart.getDrawable().setTint(Color.BLACK);
            } else {
                titleStart.setImageResource(R.drawable.back_button_black);
            }
        } else {
            titleMain.setTextColor(ContextCompat.getColor(context, R.color.white_90));
            titleSubtitle.setTextColor(ContextCompat.getColor(context, R.color.white_50));
            titleStart_TV.setTextColor(ContextCompat.getColor(context, R.color.white_80));
            titleEnd_TV.setTextColor(ContextCompat.getColor(context, R.color.white_80));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                titleStart.getDrawable().setTint(Color.WHITE);
            } else {
                titleStart.setImageResource(R.drawable.back_button);
            }
        }
    }

    /**
     * @return 返回 TitleBar 所属的 rootLayout
     */
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    public void setBackground(int resId) {
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(resId);
        }
    }

    public void setBackgroundColor(int color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(color);
        }
    }

    /**
     * 设置 TitleBar
     *
     * @param view 由外部初始化的 TitleBar
     */
    public void setTitleBar(View view) {
        // Only replaces the reference: fields bound earlier still point at the old bar's children,
        // and the new view is not added to rootLayout. Call initTitleBar afterwards so the setters
        // act on the new bar.
        titleBar = view;
    }

    /**
     * 设置 TitleBar 背景色
     *
     * @param color 颜色值
     */
    public void setTitleBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    /**
     * 设置 TitleBar 背景
     *
     * @param resId 资源文件 id
     */
    public void setTitleBackground(int resId) {
        titleBar.setBackgroundResource(resId);
    }

    /**
     * 设置 TitleBar 中央标题（String）
     *
     * @param id 资源 id
     */
    public void setTitleMain(int id) {
        titleMain.setText(id);
    }

    /**
     * 设置 TitleBar 中央标题（String）
     *
     * @param str 标题文字
     */
    public void setTitleMain(String str) {
        titleMain.setText(str);
    }

    /**
     * 设置中央标题颜色
     *
     * @param id 颜色值
     */
    public void setTitleMainColor(int id) {
        titleMain.setTextColor(id);
    }

    /**
     * 设置 TitleBar 副标题（String）
     *
     * @param id 资源 id
     */
    public void setTitleSubtitle(int id) {
        titleSubtitle.setText(id);
    }

    /**
     * 设置 TitleBar 副标题（String）
     *
     * @param str 标题文字
     */
    public void setTitleSubtitle(String str) {
        titleSubtitle.setText(str);
    }

    /**
     * 设置副标题颜色
     *
     * @param id 颜色值
     */
    public void setTitleSubtitleColor(int id) {
        titleSubtitle.setTextColor(id);
    }

    /**
     * 设置 TitleBar 起点按钮（ImageButton）中显示的图像
     *
     * @param resId 资源文件 id
     */
    public void setStartImg(int resId) {
        titleStart.setImageResource(resId);
        setContentDescription(titleStart, resId);
    }

    /**
     * 设置 TitleBar 起点按钮（ImageButton）的可见性
     *
     * @param isVisibility 是否可见
     */
    public void setStartVisibility(int isVisibility) {
        titleStart.setVisibility(isVisibility);
    }

    /**
     * 设置 TitleBar 起点按钮（TextView）中显示的文字
     *
     * @param resId 资源 id
     */
    public void setStartTV(int resId) {
        // Setting text also makes the start text button visible, so no separate
        // setStartTVVisibility call is needed.
        titleStart_TV.setVisibility(View.VISIBLE);
        titleStart_TV.setText(resId);
    }

    /**
     * 设置 TitleBar 起点按钮（TextView）中显示的文字
     *
     * @param str 文字
     */
    public void setStartTV(String str) {
        // Same as the resource variant: the start text button is made visible before the text is
        // set.
        titleStart_TV.setVisibility(View.VISIBLE);
        titleStart_TV.setText(str);
    }

    /**
     * 设置 TitleBar 起点按钮（TextView）的可见性
     *
     * @param isVisibility 是否可见
     */
    public void setStartTVVisibility(int isVisibility) {
        titleStart_TV.setVisibility(isVisibility);
    }

    public void setStartTVTEXTColor(int color) {
        titleStart_TV.setTextColor(color);
    }

    /**
     * 设置 TitleBar 起点按钮（TextView）的背景
     *
     * @param resId 资源文件 id
     */
    public void setStartTVBackground(int resId) {
        titleStart_TV.setBackgroundResource(resId);
    }

    /**
     * 设置 TitleBar 起点按钮（TextView）的宽
     *
     * @param width 宽度
     */
    public void setStartTVWidth(int width) {
        // Replaces the params from XML entirely. Width is as given, height is 18 * 1.5 = 27 dp,
        // and the start margin is 13.33 dp. The view is pinned to the parent's start and centered
        // vertically. These RelativeLayout params assume the parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) DimensionUtil.dp2px(18 * 1.5f));
        layoutParams.setMargins((int) DimensionUtil.dp2px(13.33f), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleStart_TV.setLayoutParams(layoutParams);
    }

    /**
     * 设置 TitleBar 终点左侧按钮（ImageButton）中显示的图像
     *
     * @param resId 资源文件 id
     */
    public void setEndImgSecond(int resId) {
        titleEndSecond.setImageResource(resId);
        setContentDescription(titleEndSecond, resId);
    }

    /**
     * Sets equal start and end margins on both titles: 95 dp when the second end button is made
     * visible, and 60 dp for any other value, including INVISIBLE and GONE. The casts require both
     * title views to sit in a RelativeLayout.
     */
    public void setEndSecondVisibility(int isVisibility) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleMain.getLayoutParams();
        // The existing params object is changed in place, so requestLayout is what makes the new
        // margins take effect.
        if (isVisibility == View.VISIBLE) {
            layoutParams.setMargins((int) DimensionUtil.dp2px(95f), 0, (int) DimensionUtil.dp2px(95f), 0);
            titleMain.requestLayout();
            layoutParams = (RelativeLayout.LayoutParams) titleSubtitle.getLayoutParams();
            layoutParams.setMargins((int) DimensionUtil.dp2px(95f), 0, (int) DimensionUtil.dp2px(95f), 0);
            titleSubtitle.requestLayout();
        } else {
            layoutParams.setMargins((int) DimensionUtil.dp2px(60 * 1.0f), 0, (int) DimensionUtil.dp2px(60 * 1.0f), 0);
            titleMain.requestLayout();
            layoutParams = (RelativeLayout.LayoutParams) titleSubtitle.getLayoutParams();
            layoutParams.setMargins((int) DimensionUtil.dp2px(60 * 1.0f), 0, (int) DimensionUtil.dp2px(60 * 1.0f), 0);
            titleSubtitle.requestLayout();
        }
        titleEndSecond.setVisibility(isVisibility);
    }

    /**
     * 设置 TitleBar 终点按钮（ImageButton）中显示的图像
     *
     * @param resId 资源文件 id
     */
    public void setEndImg(int resId) {
        // Setting an image also makes the end button visible.
        titleEnd.setVisibility(View.VISIBLE);
        titleEnd.setImageResource(resId);
        setContentDescription(titleEnd, resId);
    }

    /**
     * Like setEndImg(int), but uses the given text as the button's content description.
     */
    public void setEndImg(int resId, CharSequence desc) {
        titleEnd.setVisibility(View.VISIBLE);
        titleEnd.setImageResource(resId);
        titleEnd.setContentDescription(desc);
    }

    /**
     * 设置 TitleBar 终点按钮（ImageButton）的可见性
     *
     * @param isVisibility 是否可见
     */
    public void setEndVisibility(int isVisibility) {
        titleEnd.setVisibility(isVisibility);
    }

    /**
     * 设置 TitleBar 终点按钮（TextView）中显示的文字
     *
     * @param resId 资源 id
     */
    public void setEndTV(int resId) {
        // Setting text also makes the end text button visible.
        titleEnd_TV.setVisibility(View.VISIBLE);
        titleEnd_TV.setText(resId);
    }

    /**
     * 设置 TitleBar 终点按钮（TextView）中显示的文字
     *
     * @param cs 文字
     */
    public void setEndTV(CharSequence cs) {
        titleEnd_TV.setVisibility(View.VISIBLE);
        titleEnd_TV.setText(cs);
    }

    /**
     * 设置 TitleBar 终点按钮（TextView）的可见性
     *
     * @param isVisibility 是否可见
     */
    public void setEndTVVisibility(int isVisibility) {
        titleEnd_TV.setVisibility(isVisibility);
    }

    public void setEndTVTextColor(int color) {
        titleEnd_TV.setTextColor(color);
    }

    /**
     * 设置 TitleBar 终点按钮（TextView）的背景
     *
     * @param resId 资源文件 id
     */
    public void setEndTVBackground(int resId) {
        titleEnd_TV.setBackgroundResource(resId);
    }

    /**
     * 设置 TitleBar 终点按钮（TextView）的宽
     *
     * @param width 宽度
     */
    public void setEndTVWidth(int width) {
        // Mirror of setStartTVWidth: 27 dp high with a 13.33 dp end margin, pinned to the parent's
        // end and centered vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) DimensionUtil.dp2px(18 * 1.5f));
        layoutParams.setMargins(0, 0, (int) DimensionUtil.dp2px(13.33f), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleEnd_TV.setLayoutParams(layoutParams);
    }


    private void setContentDescription(View view, int resId) {
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        mListener = listener;
    }

    /**
     * The start image and start text both report onStartClick, and the end image and end text both
     * report onEndClick. Clicks from any other view, or with no listener set, are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_back || view.getId() == R.id.title_start_tv) {
            if (mListener != null) {
                mListener.onStartClick();
            }
        } else if (view.getId() == R.id.title_end || view.getId() == R.id.title_end_tv) {
            if (mListener != null) {
                mListener.onEndClick();
            }
        } else if (view.getId() == R.id.title_end_second) {
            if (mListener != null) {
                mListener.onEndSecondClick();
            }
        }
    }
}
