/*
 * A ListView whose rows can be dragged left to uncover a back view lying behind a front view, with
 * taps reported through its own click listener. onTouchEvent sends down, move and up events to
 * helpers that share fields: the touched row, its front view's LayoutParams, and the reveal width.
 * A negative left margin on the front view uncovers the back view. In some modes a tap instead
 * starts a background thread that posts a message every 16 ms to a main-looper Handler, which
 * steps the margin open or closed and then stops the thread. The front and back view ids must come
 * from XML attributes or the id constructor.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.lib.common_ui.R;

import java.lang.ref.WeakReference;

/**
 * ListView自定义View，继承ListView实现自定义功能.
 */
public class SwipeListView extends ListView {

    //列表项点击监听
    private ItemClickListener mClickListener;

    //标记移动状态
    private int mMoveState;

    //默认无状态
    private static final int MOVE_STATE_REST = 0;
    //X轴移动状态
    private static final int MOVE_STATE_X = -1;
    //Y轴移动状态
    private static final int MOVE_STATE_Y = 1;


    //区分点击与滑动
    private int touchSlop;

    //手指按下时的x坐标
    private int mDownX;

    //手指按下时的y坐标
    private int mDownY;

    //手指上次移动时的x坐标
    private int mLastX;

    /**
     * Index of the touched row among the visible children (adapter position minus first visible
     * position), so it can be passed to getChildAt.
     */
    private int currPosition;

    //列表的宽度
    private int mScreenWidth;

    //手指拖拽移动的控件，用于更改滑动功能item的状态
    private LinearLayout.LayoutParams mLayoutParams;

    //删除按钮的宽度
    private int mDeleteBtnWidth;

    //手指按下的列表项view
    private ViewGroup mPointChild;

    //上一个选中的position
    private int lastPosition = -1;

    //是否显示删除按钮
    private boolean isDeleteShown = false;

    //是否是滑动状态
    private boolean isMoveX = false;

    //是否是点击作用
    private boolean isMoveXClick = true;

    /**
     * Set on down when an open or sliding row was closed by touching another row; it suppresses
     * the click on up and is cleared at the end of up.
     */
    private boolean isClickHide = false;

    /**
     * Remaining distance of an animated slide in pixels, reduced by speed on each step; speed is
     * sildeSize / 12 from the down event, so a 240 px reveal moves 20 px per step.
     */
    private int sildeSize;
    private int speed;
    /**
     * A non-null thread reference marks a slide as possibly running; performActionDown checks this
     * before closing the row.
     */
    private Thread slideCloseThread;

    private Thread slideOpenThread;

    /**
     * Loop conditions for the two threads; handleMessage also drops codes 1–2 while
     * isThreadRunning is false and codes 3–4 while isopenThreadRunning is false, so messages still
     * queued after a stop do nothing.
     */
    private boolean isThreadRunning = true;
    private boolean isopenThreadRunning = true;
    private MyHandle handler;

    //自定义XML属性Id
    private int FrontViewId = 0;
    private int FrontTitleId = 0;
    private int FrontStateId = 0;
    private int BackViewId = 0;

    /**
     * When false, onMeasure gives the list an almost unbounded AT_MOST height, so it measures to
     * the height of all its rows.
     */
    private boolean scrollable = true;
    /**
     * Chooses how the reveal width is computed on down and whether a tap on up clicks or toggles;
     * the value 2 gives a reveal width of zero.
     */
    public int swipeCode = 3;
    /**
     * Touches whose pointToPosition is above listSize - 1 skip the swipe helpers and get only the
     * default ListView handling, so callers set this to the number of swipeable rows.
     */
    public int listSize = 0;
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!scrollable) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, because the top
            // two bits hold the mode.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void setScrollable(boolean scrollable) {

        this.scrollable = scrollable;

        // Forces a new measure pass so the changed height mode takes effect.
        requestLayout();
    }

    /**
     * Runs on the main looper so steps posted from the slide threads change views on the UI
     * thread; the weak reference means messages that arrive after the view is collected are
     * dropped.
     */
    private static class MyHandle extends Handler{
        private final WeakReference<SwipeListView> mOuter;
        MyHandle(SwipeListView view){
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SwipeListView view = mOuter.get();
            if(view != null){
                view.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        // Codes 1 and 2 belong to the close animation, and codes 3 and 4 to the open animation.
        if ((msg.what <= 2 && !isThreadRunning) || (msg.what > 2 && !isopenThreadRunning)) {
            return;
        }
        switch (msg.what) {
            case 1:
                // Closing counts down from the full reveal: with a 240 px width and speed 20, the
                // margin goes -220, -200, … -20; then sildeSize is no longer above speed and code
                // 2 sets it to 0.
                sildeSize -= speed;
                mLayoutParams.leftMargin = -sildeSize;
                mPointChild.findViewById(FrontViewId).setLayoutParams(mLayoutParams);
                isDeleteShown = true;
                break;
            case 2:
                mLayoutParams.leftMargin = 0;
                mPointChild.findViewById(FrontViewId).setLayoutParams(mLayoutParams);
                isDeleteShown = false;

                // Clearing the flag ends the close thread's loop after its current sleep.
                stopCloseSlide();
                break;
            case 3:
                // Opening starts from sildeSize 0 and counts down: margins -20, -40, … -220; at
                // -220 the thread's check fails, and code 4 snaps the margin to -240 and stops.
                sildeSize -= speed;
                mLayoutParams.leftMargin = sildeSize;
                mPointChild.findViewById(FrontViewId).setLayoutParams(mLayoutParams);
                isDeleteShown = false;
                break;
            case 4:
                mLayoutParams.leftMargin = -mDeleteBtnWidth;
                mPointChild.findViewById(FrontViewId).setLayoutParams(mLayoutParams);
                isDeleteShown = true;
                stopOpenSlide();
                break;

        }
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * For use from code; the title and state ids stay 0, so the lookups by those ids on down are
     * made with id 0.
     */
    public SwipeListView(Context context, int frontViewId, int backViewId) {
        super(context);
        this.FrontViewId = frontViewId;
        this.BackViewId = backViewId;
        init(null);
    }

    private void init(AttributeSet attrs) {
        handler = new MyHandle(this);
        lastPosition = -1;
        isMoveX = false;
        isClickHide = false;

        if (attrs != null) {
            try (TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView)) {
                FrontViewId = typedArray.getResourceId(R.styleable.SwipeListView_FrontViewId, 0);
                BackViewId = typedArray.getResourceId(R.styleable.SwipeListView_BackViewId, 0);
                FrontTitleId = typedArray.getResourceId(R.styleable.SwipeListView_FrontTitleId, 0);
                FrontStateId = typedArray.getResourceId(R.styleable.SwipeListView_FrontStateId, 0);
            }
        }

        // Either source must supply both ids, because every swipe step looks up the front view and
        // the reveal width is read from the back view.
        if (FrontViewId == 0 || BackViewId == 0) {
            throw new RuntimeException("You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use identifiers");
        }
        // The paging slop is larger than the ordinary touch slop; it is used in performActionMove
        // to wait before choosing a horizontal or vertical gesture.
        touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The front view's width is pinned to this value on down, so a negative margin shifts it
        // instead of shrinking it.
        mScreenWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                if (pointToPosition(mDownX, mDownY) <= listSize - 1) {
                    performActionDown(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (pointToPosition(mDownX, mDownY) <= listSize - 1) {
                    return performActionMove(event);
                }
                //按下位置不在列表项范围内时按手指抬起处理
            case MotionEvent.ACTION_UP:
                if (pointToPosition(mDownX, mDownY) <= listSize - 1) {
                    performActionUp(event);
                }
                break;
            default:
                break;
        }


        // Every path except a handled move also passes the event to ListView, so scrolling and
        // selection keep working.
        return super.onTouchEvent(event);
    }

    private void performActionDown(MotionEvent event) {
        try {
            mDownX = (int) event.getX();
            mDownY = (int) event.getY();
            mLastX = mDownX;
            // Compute the touched row and the reveal width for this gesture from the front view's
            // current contents.
            currPosition = pointToPosition(mDownX, mDownY) - getFirstVisiblePosition();

            // Touching a different row while buttons are open or sliding stops the slide and closes
            // them. isClickHide then stops this touch from counting as a click when the finger lifts.
            if (currPosition != lastPosition && (isDeleteShown || slideOpenThread != null || slideCloseThread != null)) {
                stopOpenSlide();
                stopCloseSlide();
                handler.removeCallbacksAndMessages(null);
                turnToNormal();
                isClickHide = true;
            }

            // The row stays in mPointChild until the next down, and move, up and the Handler all
            // change it.
            mPointChild = (ViewGroup) getChildAt(currPosition);

            // A pressed highlight, removed when the gesture moves or ends.
            mPointChild.setBackgroundResource(R.color.black_5);

            View frontView = mPointChild.findViewById(FrontViewId);
            if (frontView != null) {
                final TextView mtile = (TextView) frontView.findViewById(FrontTitleId);
                final TextView mstate = (TextView) frontView.findViewById(FrontStateId);
                // Outside mode 3, a row whose title equals the specific text, or mode 2, gets no
                // reveal; a row whose state text matches gets half the back view's width (300
                // gives 150); any other row gets the full width.
                if (swipeCode != 3) {
                    if ((mtile != null && "添加新车".equals(mtile.getText().toString())) || swipeCode == 2) {
                        mDeleteBtnWidth = 0;
                        sildeSize = 0;
                    } else {
                        if (mstate != null && "默认".equals(mstate.getText().toString())) {
                            //计算删除按钮的宽度，指定为删除按钮控件的宽度的一半
                            mDeleteBtnWidth = mPointChild.findViewById(BackViewId).getLayoutParams().width / 2;
                            sildeSize = mPointChild.findViewById(BackViewId).getLayoutParams().width / 2;
                        } else {
                            mDeleteBtnWidth = mPointChild.findViewById(BackViewId).getLayoutParams().width;
                            sildeSize = mPointChild.findViewById(BackViewId).getLayoutParams().width;
                        }
                    }
                } else {
                    // In mode 3 the row gets no reveal while the state view is visible or its text
                    // is not "4"; otherwise, or when there is no state view, it gets the full back
                    // view width.
                    final TextView mBleState = (TextView) frontView.findViewById(FrontStateId);
                    if (mBleState != null) {

                        if (mBleState.getVisibility() == View.VISIBLE || !"4".equals(mBleState.getText().toString())) {
                            mDeleteBtnWidth = 0;
                            sildeSize = 0;
                        } else {
                            mDeleteBtnWidth = mPointChild.findViewById(BackViewId).getLayoutParams().width;
                            sildeSize = mPointChild.findViewById(BackViewId).getLayoutParams().width;
                        }
                    } else {
                        mDeleteBtnWidth = mPointChild.findViewById(BackViewId).getLayoutParams().width;
                        sildeSize = mPointChild.findViewById(BackViewId).getLayoutParams().width;
                    }
                }


                // Integer division: a 240 px reveal gives 20 px steps, about twelve 16 ms steps
                // per animation.
                speed = sildeSize / 12;

                // The cast requires the front view's parent to be a LinearLayout; the same params
                // object is changed by move, up, the Handler and turnToNormal.
                mLayoutParams = (LinearLayout.LayoutParams) frontView.getLayoutParams();

                mLayoutParams.width = mScreenWidth;
                frontView.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Movements smaller than the slop leave the state at rest; after that the gesture stays
     * horizontal or vertical until up. Returning true in the horizontal state keeps ListView from
     * scrolling.
     */
    private boolean performActionMove(MotionEvent event) {
        try {
            if (mPointChild == null) {
                return super.onTouchEvent(event);
            }

            int moveX = (int) event.getX();
            int moveY = (int) event.getY();

            switch (mMoveState) {
                case MOVE_STATE_X:
                    mPointChild.setBackgroundResource(android.R.color.transparent);
                    //如果手指移动过程中，X坐标比上次移动时的X坐标小，判定为左滑
                    if (moveX < mLastX) {
                        isMoveX = true;
                        // The row follows the finger at half speed: a 30 px finger move shifts it
                        // 15 px, and the integer division truncates toward zero.
                        int distanceX = (moveX - mLastX) / 2;
                        // The margin never goes past -mDeleteBtnWidth. Past half the width the
                        // back view counts as shown, so release snaps it open: with 240, margin
                        // -130 stays open and -100 closes.
                        if (mLayoutParams.leftMargin + distanceX <= -mDeleteBtnWidth) {
                            isDeleteShown = true;
                            mLayoutParams.leftMargin = -mDeleteBtnWidth;
                        } else if (mLayoutParams.leftMargin + distanceX <= -mDeleteBtnWidth / 2) {
                            isDeleteShown = true;
                            mLayoutParams.leftMargin = mLayoutParams.leftMargin + distanceX;
                        } else {
                            isDeleteShown = false;
                            mLayoutParams.leftMargin = mLayoutParams.leftMargin + distanceX;
                        }
                        mPointChild.findViewById(FrontViewId).setLayoutParams(mLayoutParams);
                    } else if (moveX > mLastX) {//右滑
                        isMoveX = true;
                        int dragDis = (moveX - mLastX) / 2;
                        // Dragging right from an open row blocks the click that a rightward
                        // release could otherwise give.
                        if (mLayoutParams.leftMargin < 0) {
                            isMoveXClick = false;
                        }

                        if (mLayoutParams.leftMargin + dragDis >= 0) {
                            mLayoutParams.leftMargin = 0;
                            isDeleteShown = false;
                        } else if (mLayoutParams.leftMargin + dragDis > -mDeleteBtnWidth / 2) {
                            isDeleteShown = false;
                            mLayoutParams.leftMargin = mLayoutParams.leftMargin + dragDis;
                        } else {
                            isDeleteShown = true;
                            mLayoutParams.leftMargin = mLayoutParams.leftMargin + dragDis;
                        }
                        mPointChild.findViewById(FrontViewId).setLayoutParams(mLayoutParams);
                    }
                    // Updated only in the horizontal state, so each move applies just the distance
                    // since the previous event.
                    mLastX = moveX;
                    break;
                case MOVE_STATE_REST:
                    //判断移动状态
                    if ((moveX - mDownX) * (moveX - mDownX) + (moveY - mDownY) * (moveY - mDownY) < touchSlop * touchSlop) {
                        mMoveState = MOVE_STATE_REST;
                    } else if (Math.abs(moveX - mDownX) > Math.abs(moveY - mDownY)) {
                        mMoveState = MOVE_STATE_X;
                    } else {
                        mMoveState = MOVE_STATE_Y;
                    }
                    break;
                case MOVE_STATE_Y:
                    // A vertical gesture closes the row on every move and lets ListView scroll.
                    turnToNormal();
                    mPointChild.setBackgroundResource(android.R.color.transparent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (MOVE_STATE_X == mMoveState) {
            return true;
        } else return super.onTouchEvent(event);

    }

    private void performActionUp(MotionEvent event) {
        try {
            if (mPointChild == null) {
                return;
            }

            mPointChild.setBackgroundResource(android.R.color.transparent);

            //手指抬起
            if (mMoveState == MOVE_STATE_X) {
                // After a horizontal drag the row snaps fully open or closes. A release counts as
                // a click only if the row never moved, or if the drag ended right of its start on
                // a closed row without first dragging it back from open.
                if (isDeleteShown) {
                    mLayoutParams.leftMargin = -mDeleteBtnWidth;
                    mPointChild.findViewById(FrontViewId).setLayoutParams(mLayoutParams);
                } else {
                    if (!isMoveX && !isClickHide) {
                        mClickListener.onItemClick(pointToPosition(mDownX, mDownY));
                    } else if (isMoveXClick && event.getX() >= mDownX && mLayoutParams.leftMargin == 0 && !isClickHide) {
                        mClickListener.onItemClick(pointToPosition(mDownX, mDownY));
                    }
                    this.turnToNormal();
                }
            } else if (mMoveState == MOVE_STATE_REST) {
                // In mode 3 a tap clicks only when nothing is open and no other row was just
                // closed; it always ends with the row closed.
                if (swipeCode == 3) {
                    if (!isDeleteShown && !isClickHide) {
                        mClickListener.onItemClick(pointToPosition(mDownX, mDownY));
                    }
                    this.turnToNormal();
                } else {
                    View frontView = mPointChild.findViewById(FrontViewId);
                    TextView titleText = (TextView) frontView.findViewById(FrontTitleId);
                    // In other modes the specific title or mode 2 clicks. Otherwise a tap toggles
                    // the row: a closed row animates open from 0, and an open row animates closed
                    // after the open loop's flag is cleared.
                    if ((titleText != null && "添加新车".contentEquals(titleText.getText())) || swipeCode == 2) {
                        mClickListener.onItemClick(pointToPosition(mDownX, mDownY));
                    } else if (!isDeleteShown) {
                        sildeSize = 0;
                        this.isopenThreadRunning = true;
                        startOpenSilde();
                    } else {
                        this.isopenThreadRunning = false;
                        this.isThreadRunning = true;
                        startCloseSilde();
                    }
                }
            }
            // Reset the per-gesture state; lastPosition lets the next down tell whether a
            // different row was touched.
            lastPosition = currPosition;
            mMoveState = 0;
            isMoveX = false;
            isClickHide = false;
            isMoveXClick = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件或者向右滑动恢复到原始状态
     */
    public void turnToNormal() {
        // Does nothing until a down has captured LayoutParams; afterwards it closes the last
        // touched row.
        try {
            if (mLayoutParams != null) {
                mLayoutParams.leftMargin = 0;
                mPointChild.findViewById(FrontViewId).setLayoutParams(mLayoutParams);
                isDeleteShown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 列表项点击回调
     */
    public interface ItemClickListener {
        /**
         * Receives the adapter position from pointToPosition for the down point.
         */
        void onItemClick(int position);
    }

    public void setItemClickListener(ItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }


    /**
     * The loop sleeps 16 ms, about one frame, then posts a step; code 2 from the Handler stops it.
     */
    private void startCloseSilde() {
        slideCloseThread = new Thread() {
            public void run() {
                while (isThreadRunning) {
                    try {
                        Thread.sleep(16);
                        if (sildeSize > speed) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        slideCloseThread.start();
    }

    /**
     * The thread exits after its current sleep; steps still queued are ignored by handleMessage's
     * guard.
     */
    public void stopCloseSlide() {
        isThreadRunning = false;
        slideCloseThread = null;
    }

    /**
     * Posts open steps until sildeSize reaches one step from -mDeleteBtnWidth; code 4 stops it.
     */
    private void startOpenSilde() {
        slideOpenThread = new Thread() {
            public void run() {
                while (isopenThreadRunning) {
                    try {
                        Thread.sleep(16);
                        if (sildeSize > -mDeleteBtnWidth + speed) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        slideOpenThread.start();
    }

    /**
     * Clearing the flag both ends the loop and makes queued codes 3 and 4 be ignored.
     */
    public void stopOpenSlide() {
        isopenThreadRunning = false;
        slideOpenThread = null;
    }
}
