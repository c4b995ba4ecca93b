/*
 * A FrameLayout whose addView and removeAllViews handle carousel pages rather than layout
 * children. Each page goes into pageViews, which the PagerAdapter serves; each also gets a nav dot
 * and a click listener. The inner ViewPager and the dot bar are attached once through
 * super.addView. Autoplay is a Runnable that re-posts itself on a main-looper Handler every
 * PLAY_INTERVAL while isPlaying stays true. Page selection recolours the dots in updateNav, which
 * relies on dot i belonging to page i.
 */
package com.talletix.mifm.widget.slidingplay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控件：内部一个 AbInnerViewPager 和底部的圆点导航。
 * addView(View) 添加一页，removeAllViews() 清空所有页；startPlay() 开始自动轮播，stopPlay() 停止。
 */
public class SlidingPlayView extends FrameLayout {

    /**
     * 自动轮播间隔（毫秒）
     */
    private static final long PLAY_INTERVAL = 5000L;

    /**
     * Pages in display order; an index here is also the adapter position and the index of the
     * matching dot.
     */
    private final List<View> pageViews = new ArrayList<>();
    /**
     * Bound to the main looper, so the runnable turns pages on the UI thread whichever thread
     * called startPlay.
     */
    private final Handler playHandler = new Handler(Looper.getMainLooper());
    private AbInnerViewPager viewPager;
    private LinearLayout navLayout;
    private PagerAdapter adapter;
    private AbOnItemClickListener onItemClickListener;
    /**
     * The runnable reads this before re-posting itself, so stopPlay also stops a run already in
     * progress from scheduling the next one.
     */
    private boolean isPlaying = false;

    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // 翻到下一页，最后一页之后回到第一页
            int count = pageViews.size();
            // With no page or one page nothing turns, but the timer keeps running, so pages added
            // later start turning without another startPlay.
            if (count > 1) {
                // With 3 pages and page 2 showing, (2 + 1) % 3 = 0 scrolls smoothly back to the
                // first page.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            if (isPlaying) {
                playHandler.postDelayed(this, PLAY_INTERVAL);
            }
        }
    };

    public SlidingPlayView(Context context) {
        super(context);
        init(context);
    }

    public SlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new AbInnerViewPager(context);
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = pageViews.get(position);
                // After a full rebuild a page can still be attached to the pager, and adding a
                // view that already has a parent throws IllegalStateException, so it is detached
                // first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // 页面被清空或增加后全部重建
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNav(position);
            }
        });
        // Goes through super.addView because this class's own addView would treat the pager as a
        // page.
        super.addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        navLayout = new LinearLayout(context);
        navLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp2px(8);
        navLayout.setPadding(padding, padding, padding, padding);
        // The dots start at bottom centre; setNavHorizontalGravity changes only their horizontal
        // placement.
        super.addView(navLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * 添加一页轮播内容，同时增加一个导航圆点
     */
    @Override
    public void addView(View child) {
        pageViews.add(child);
        // This replaces any click listener the caller set on the page. The position is looked up
        // by identity at click time, so it stays right after pages are cleared and re-added, and a
        // page no longer in the list gives -1 and is ignored.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int position = pageViews.indexOf(v);
                    if (position >= 0) {
                        onItemClickListener.onClick(position);
                    }
                }
            }
        });

        View dot = new View(getContext());
        int size = dp2px(6);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(dp2px(3), 0, dp2px(3), 0);
        navLayout.addView(dot, params);

        // Every item reports POSITION_NONE, so all pages are rebuilt; the dots are recoloured
        // afterwards because the new dot has no background yet.
        adapter.notifyDataSetChanged();
        updateNav(viewPager.getCurrentItem());
    }

    /**
     * 清空所有轮播页和导航圆点（ViewPager 和导航栏本身保留）
     */
    @Override
    public void removeAllViews() {
        // The pages are cleared before notifying, so the adapter reports a count of 0 when the
        // pager rebuilds.
        pageViews.clear();
        navLayout.removeAllViews();
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 开始自动轮播，只有一页时不翻页
     */
    public void startPlay() {
        // Removing any pending run first means repeated startPlay calls cannot queue several
        // runnables and shorten the interval.
        playHandler.removeCallbacks(playRunnable);
        isPlaying = true;
        playHandler.postDelayed(playRunnable, PLAY_INTERVAL);
    }

    /**
     * 停止自动轮播
     */
    public void stopPlay() {
        isPlaying = false;
        playHandler.removeCallbacks(playRunnable);
    }

    /**
     * 设置导航圆点的水平位置，如 Gravity.END、Gravity.CENTER_HORIZONTAL
     */
    public void setNavHorizontalGravity(int horizontalGravity) {
        LayoutParams params = (LayoutParams) navLayout.getLayoutParams();
        // Only the horizontal bits are kept, so Gravity.TOP | Gravity.END becomes BOTTOM | END and
        // the dots stay on the bottom edge.
        params.gravity = Gravity.BOTTOM | (horizontalGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        navLayout.setLayoutParams(params);
    }

    public void setOnItemClickListener(AbOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void updateNav(int position) {
        for (int i = 0; i < navLayout.getChildCount(); i++) {
            // Each call builds a new oval for every dot, so dots never share a drawable; with no
            // pages the loop does nothing.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            navLayout.getChildAt(i).setBackground(drawable);
        }
    }

    private int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 2.75 is 16.5,
        // which becomes 17 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 轮播页点击监听，position 为被点击页在已添加页中的位置
     */
    public interface AbOnItemClickListener {
        void onClick(int position);
    }
}
