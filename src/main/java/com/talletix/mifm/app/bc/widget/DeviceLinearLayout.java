/*
 * Hosts a top section with a wave view and a bottom panel that the user drags, through
 * ViewDragHelper, to resize between a collapsed and an expanded height. The first layout takes the
 * collapsed height from the panel and derives the expanded one, then tells the wave view the
 * difference. A gesture can drag only if it starts at or below the panel's top edge. While the
 * panel is fully expanded, further vertical drags scroll the children of the panel's link view by
 * translation instead. When the panel is released it snaps to one of the two heights.
 */
package com.talletix.mifm.app.bc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.customview.widget.ViewDragHelper;

import com.talletix.mifm.app.bc.R;

public class DeviceLinearLayout extends LinearLayout {
    private ViewDragHelper mDragger;
    private FmWaveView mWaveView = null;
    private ViewGroup linkView = null;
    private View lastView = null;
    private View bottomView;
    private boolean isFirst = true;
    private boolean isRefresh = false;
    private boolean isMove=false;           //是否可以拖动
    private int MaxHeight=0;                //Bottom最大值
    private int MinHeight=0;                       //恢复的高度
    private float moveMaxY=0;                    //控件超出部分移动的最大值(向上)
    private float moveY=0;                      //控件向上移动距离


    public DeviceLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DeviceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DeviceLinearLayout(Context context) {
        super(context);
        initView();
    }


    private void initView() {
        mDragger = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets ViewDragHelper treat the bottom panel as draggable on this
                // axis; every other child reports zero.
                return child == bottomView ? 1 : 0;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return child == bottomView ? 1 : 0;
            }


            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // A drag only changes layout when its gesture began on the panel. Otherwise top
                // stays at the panel's current position.
                if (isMove) {
                    //top 0-末尾
                    if (getHeight() - top >= MaxHeight) {
                        // Keeps the panel height, getHeight() - top, within MinHeight to
                        // MaxHeight.
                        top = getHeight() - MaxHeight;
                    } else if (getHeight() - top <= MinHeight) {
                        top = getHeight() - MinHeight;
                    }
                    //向上
                    if (bottomView.getHeight() == MaxHeight && dy < 0) {
                        //控件超出范围
                        if (lastView.getY() + lastView.getHeight()  > linkView.getHeight()) {
                            //在linkView上下移动区域拖动
                            moveY = moveY + dy;
                            // moveY is zero or negative and cannot go below moveMaxY, so the last
                            // child stops at the bottom edge of linkView.
                            moveY = moveY > moveMaxY ? moveY : moveMaxY;
                            for (int i = 0; i < linkView.getChildCount(); i++) {
                                View view = linkView.getChildAt(i);
                                view.setTranslationY(moveY);
                            }
                        }

                    } else if (bottomView.getHeight() == MaxHeight && dy > 0) {
                        //恢复之前的状态
                        if (moveY < 0) {
                            //向下
                            top = getHeight() - MaxHeight;
                            // The panel stays pinned at full height while a downward drag first
                            // scrolls the content back toward its rest position at 0.
                            moveY = moveY + dy;
                            moveY = moveY < 0 ? moveY : 0;
                            for (int i = 0; i < linkView.getChildCount(); i++) {
                                View view = linkView.getChildAt(i);
                                view.setTranslationY(moveY);
                            }
                        }

                    }

                    //设置bottomView高度
                    BottomViewSetHeight(getHeight() - top);

                } else {
                    // Without isMove the returned position stays where the panel already is.
                    top = (int) bottomView.getY();
                }

                return top;
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == bottomView;
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                boolean v = Math.abs(yvel) > Math.abs(xvel);
                // A mainly vertical fling faster than 500 px/s collapses the panel when moving
                // down and expands it when moving up.
                if (v && yvel > 500) {
                    BottomViewSetHeight(MinHeight);
                } else if (v && yvel < -500) {
                    BottomViewSetHeight(MaxHeight);
                } else {
                    // Slow releases snap to the nearer height. With Min 768 and Max 1425 the
                    // midpoint is 1096, so a 1100 px panel expands.
                    if (bottomView.getHeight() >= (MaxHeight + MinHeight) / 2) {
                        BottomViewSetHeight(MaxHeight);
                    }else{
                        BottomViewSetHeight(MinHeight);
                    }
                }

            }
        });
    }

    public void refresh() {
        // Only sets a flag: the content translation is reset on the next layout pass.
        isRefresh = true;
    }

    private void BottomViewSetHeight(int height) {
        // Replaces the panel's params with new ones, so its width becomes match_parent and any
        // margins or weight from the layout are not kept.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        bottomView.setLayoutParams(linearParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getId() == R.id.bc_top) {
                mWaveView = view.findViewById(R.id.bc_wave);
            } else if (view.getId() == R.id.bc_bottom) {
                bottomView = view;
                linkView = bottomView.findViewById(R.id.bc_state_link);
                // The last child of linkView is the one used to check whether the content
                // overflows.
                lastView = linkView.getChildAt(linkView.getChildCount() - 1);
            }

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isFirst) {
            isFirst = false;
            // MinHeight is the panel's height from the first layout. MaxHeight scales it by
            // 1425/768, so 768 becomes 1425.
            MinHeight = bottomView.getHeight();
            MaxHeight=(int) (MinHeight*1425.0f/768.0f);
            if (mWaveView != null) {
                mWaveView.setChangeHeight(MaxHeight - MinHeight);
            }

        }

        if (isRefresh) {
            isRefresh = false;
            moveY = 0;
            moveMaxY = 0;
            for (int i = 0; i < linkView.getChildCount(); i++) {
                View view = linkView.getChildAt(i);
                view.setTranslationY(0);
            }
        }
        if (linkView.getHeight() >= MaxHeight) {
            // getY() already includes translation, so adding it back gives the untranslated
            // overflow. With a link height of 1425, a last child top of 1300 and a height of 200,
            // moveMaxY is -75.
            moveMaxY = linkView.getHeight() - lastView.getY() - lastView.getHeight()+lastView.getTranslationY();
        }


    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ev.getY();
                // Whether this gesture may drag is decided once, on the down event, by comparing
                // the touch against the panel's top.
                isMove=ev.getY()>=bottomView.getY();

        }
        return mDragger.shouldInterceptTouchEvent(ev);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the drag helper.
        return true;
    }
}
