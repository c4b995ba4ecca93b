/*
 * Lets each row of a list be dragged left to uncover a back view behind a front view, found by ids
 * from layout attributes or the constructor. onTouchEvent sends down, move and up events to
 * onSwipeDown, onSwipeMove and onSwipeUp, which share the touched row (itemView), its front view's
 * params and the state flags. A move past touchSlop fixes the gesture either as a horizontal
 * swipe, which shifts the front view's left margin, or as a vertical scroll, which closes the row
 * and lets ListView scroll. On release the row snaps open or closed, and taps go to
 * ItemClickListener, which must be set before the first tap.
 */
package com.talletix.mifm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.R;
import com.talletix.mifm.StyleableIds;

@SuppressLint("Recycle")
public class SwipeListView extends ListView {

    private ViewGroup itemView;
    private int frontViewId = 0, backViewId = 0, touchSlop, backWidth, screenWidth;
    private int downX, lastX, downY, touchPosition;
    private int swipeState = 0;
    /**
     * swipeState is 0 while the finger is still within touchSlop, -1 once the gesture is a
     * horizontal swipe and 1 once it is a vertical scroll; it returns to 0 on release.
     */
    private final int stateNone = 0, stateUnset = -1, stateFlagOne = 1;
    private LinearLayout.LayoutParams frontParams;
    /**
     * Visible-row index touched in the previous gesture; -1 until the first one.
     */
    private int lastPosition = -1;
    /**
     * isOpen: the row has moved past half the back view's width. isMoved: a horizontal drag step
     * happened. clickable: cleared when a right drag starts on a shifted row. isScrolling: set
     * when touching another row closed an open one, so that touch is not a tap.
     */
    private boolean isOpen = false, isMoved = false, clickable = true, isScrolling = false;

    private ItemClickListener itemClickListener = null;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SwipeListView(Context context, int frontViewId, int backViewId) {
        super(context);
        this.frontViewId = frontViewId;
        this.backViewId = backViewId;
        initAttributes(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Attributes, when given, supply the ids at styled indices 0 (front) and 1 (back); if either
     * id is still 0 the constructor throws. touchSlop is the system paging slop in mode 0 and 40
     * pixels otherwise.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        lastPosition = -1;
        isOpen = false;
        isMoved = false;
        isScrolling = false;

        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                    StyleableIds.PullRefreshLayoutStyles.SwipeListView);
            frontViewId = styledAttrs.getResourceId(0, 0);
            backViewId = styledAttrs.getResourceId(1, 0);
        }

        if (frontViewId == 0 || backViewId == 0) {
            throw new RuntimeException(
                    "You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use identifiers");
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        if (AppConfig.getInstance().getMode() == 0) {
            touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
        } else {
            touchSlop = 40;
        }

    }

    private void onSwipeDown(MotionEvent event) {
        try {
            downX = (int) event.getX();
            downY = (int) event.getY();
            lastX = downX;
            // This is the child index among visible rows, not the adapter position. When the point
            // hits no row, getChildAt returns null, itemView becomes null and the catch below
            // absorbs the failure, so the rest of the gesture skips swipe handling.
            touchPosition = pointToPosition(downX, downY) - getFirstVisiblePosition();
            // Runs before itemView is replaced, so closeItem closes the row that was open, not the
            // newly touched one.
            if (touchPosition != lastPosition) {
                if (isOpen) {
                    closeItem();
                    isScrolling = true;
                }
            }
            itemView = (ViewGroup) getChildAt(touchPosition);
            itemView.setBackgroundResource(R.color.black_5);
            // backWidth comes from the back view's layout params, so it is in pixels only when
            // that width is a fixed size.
            backWidth = itemView.findViewById(backViewId).getLayoutParams().width;
            frontParams = (LinearLayout.LayoutParams) itemView.findViewById(frontViewId).getLayoutParams();

            // Pinning the front view at screen width makes a negative left margin slide it rather
            // than shrink it.
            frontParams.width = screenWidth;
            itemView.findViewById(frontViewId).setLayoutParams(frontParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onSwipeMove(MotionEvent event) {
        boolean listViewMove = true;
        if (itemView == null) {
            listViewMove = super.onTouchEvent(event);
        } else {
            int moveX = (int) event.getX();
            int moveY = (int) event.getY();
            switch (swipeState) {
                case stateNone:
                    // Squared distances avoid a square root. With touchSlop 40, a move of (30, 20)
                    // gives 1300 < 1600 and stays undecided, while (50, 10) gives 2600 and, being
                    // wider than tall, starts a swipe. The deciding event moves nothing, so the
                    // next one shifts the row by half the distance since the down.
                    if ((moveX - downX) * (moveX - downX) + (moveY - downY) * (moveY - downY) < touchSlop * touchSlop) {
                        swipeState = stateNone;
                        break;
                    } else if (Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                        swipeState = stateUnset;
                    } else {
                        swipeState = stateFlagOne;
                    }
                    break;

                case stateUnset:
                    itemView.setBackgroundResource(android.R.color.transparent);
                    if (moveX != lastX) {
                        if (moveX < lastX) {
                            isMoved = true;
                            // The row follows at half the finger's speed. With backWidth 200, a
                            // 40-pixel move left shifts the margin by -20, so -90 becomes -110,
                            // past -100, and the row counts as open; anything at or beyond -200 is
                            // pinned to -200.
                            int scrollX = (moveX - lastX) / 2;
                            if (frontParams.leftMargin + scrollX <= -backWidth) {
                                isOpen = true;
                                frontParams.leftMargin = -backWidth;
                            } else if (frontParams.leftMargin + scrollX <= -backWidth / 2) {
                                isOpen = true;
                                frontParams.leftMargin = frontParams.leftMargin + scrollX;
                            } else {
                                isOpen = false;
                                frontParams.leftMargin = frontParams.leftMargin + scrollX;
                            }
                            itemView.findViewById(frontViewId).setLayoutParams(frontParams);
                        } else {
                            isMoved = true;
                            int scrollX = (moveX - lastX) / 2;
                            // A right drag that starts with the row shifted will not count as a
                            // tap on release.
                            if (frontParams.leftMargin < 0) {
                                clickable = false;
                            }
                            if (frontParams.leftMargin + scrollX >= 0) {
                                frontParams.leftMargin = 0;
                                isOpen = false;
                            } else if (frontParams.leftMargin + scrollX > -backWidth / 2) {
                                isOpen = false;
                                frontParams.leftMargin = frontParams.leftMargin + scrollX;
                            } else {
                                isOpen = true;
                                frontParams.leftMargin = frontParams.leftMargin + scrollX;
                            }
                            itemView.findViewById(frontViewId).setLayoutParams(frontParams);
                        }
                    }
                    lastX = moveX;
                    break;

                case stateFlagOne:
                    closeItem();
                    itemView.setBackgroundResource(android.R.color.transparent);
                    break;

                default:
                    break;
            }
            // During a horizontal swipe ListView gets no move events, so the list does not scroll
            // and true is returned.
            if (stateUnset != swipeState) {
                listViewMove = super.onTouchEvent(event);
            }
        }

        return listViewMove;
    }

    private void onSwipeUp(MotionEvent event) {

        if (itemView != null) {
            itemView.setBackgroundResource(android.R.color.transparent);
            // An open swipe snaps fully open. Otherwise the row closes, and a tap is reported only
            // if no row was closed at the down. That tap needs either no horizontal step, or a
            // finger that ended right of its down point while the row sat fully closed and was
            // still clickable. The reported value is the adapter position at the down point.
            if (swipeState == stateUnset) {
                if (isOpen) {
                    frontParams.leftMargin = -backWidth;
                    itemView.findViewById(frontViewId).setLayoutParams(frontParams);
                } else {
                    if (!isMoved && !isScrolling) {
                        itemClickListener.onItemClick(pointToPosition(downX, downY));
                    } else if (clickable && event.getX() >= downX && frontParams.leftMargin == 0 && !isScrolling) {
                        itemClickListener.onItemClick(pointToPosition(downX, downY));
                    }
                    closeItem();
                }
            } else if (swipeState == stateNone) {
                if (!isOpen && !isScrolling) {
                    itemClickListener.onItemClick(pointToPosition(downX, downY));
                }
                closeItem();
            }

            // Per-gesture state is reset here only when the down found a row.
            lastPosition = touchPosition;
            swipeState = stateNone;
            isMoved = false;
            isScrolling = false;
            clickable = true;
        }
    }

    /**
     * Acts on the row from the latest down, so a down must have found one first.
     */
    public void closeItem() {

        frontParams.leftMargin = 0;
        itemView.findViewById(frontViewId).setLayoutParams(frontParams);
        isOpen = false;
    }

    /**
     * Down and up events also go on to ListView's own handling; a move returns whatever
     * onSwipeMove decided.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onSwipeDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                return onSwipeMove(event);
            case MotionEvent.ACTION_UP:
                onSwipeUp(event);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
