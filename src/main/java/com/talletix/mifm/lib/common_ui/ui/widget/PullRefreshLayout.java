/*
 * Turns a vertical LinearLayout into a pull-to-refresh container. It inserts an inflated header as
 * child 0 and watches the ListView expected at child 1 through dispatchTouchEvent. Dragging down
 * while the list sits at its top changes the header's top margin, which moves the list with it,
 * and each move maps that margin to one of four header states that swap the arrow, spinner and
 * text. Releasing past margin 0 enters the loading state and calls the OnRefreshListener, and the
 * header stays shown until onDropDownComplete hides it again. While a header drag is active, the
 * list's own touch handling is skipped.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletix.mifm.lib.common_ui.R;

public class PullRefreshLayout extends LinearLayout {

    // AttributeSet
    private boolean isRefreshStyle = true;

    // Drop down style
    private Context context;
    private LinearLayout.LayoutParams params;
    private LinearLayout headerLayout;
    private ImageView headerImage;
    private TextView headerText;
    private ProgressBar headerProgressBar;

    private String headerDefaultText, headerPullText, headerReleaseText, headerLoadingText;

    private ListView listView;
    private float pointY;
    /**
     * Header top margin in px: -headerOriginalHeight hides the header, 0 shows it fully, and a
     * drag can push it down as far as headerReleaseMinDistance.
     */
    private int currentHeaderMarginTop, headerOriginalHeight, headerReleaseMinDistance;
    /**
     * Set while the user is dragging the header; the list's touch listener returns it, so the list
     * consumes nothing itself during a drag.
     */
    private boolean headerCanSceoll = false;
    private boolean listViewItemClickAble = true;
    private boolean isFirstLayout = true;
    /**
     * Starting at LOAD_END keeps the setHeaderStatusLoading call in initDropDownStyle from being
     * skipped by its own guard.
     */
    private int currentHeaderStatus = HEADER_STATUS_LOAD_END;
    public static final int HEADER_STATUS_LOAD_END = 1;
    public static final int HEADER_STATUS_PULL_TO_LOAD = 2;
    public static final int HEADER_STATUS_RELEASE_TO_LOAD = 3;
    public static final int HEADER_STATUS_LOADING = 4;

    private RotateAnimation flipAnimation, reverseFlipAnimation;
    private OnRefreshListener onRefreshListener;
    public static interface OnRefreshListener { void onRefresh(); }

    public PullRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        init(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
        init(context);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PullRefreshLayout);
        isRefreshStyle = ta.getBoolean(R.styleable.PullRefreshLayout_isDropDownStyle, false);
        ta.recycle();
    }

    private void init(Context context){
        this.context = context;
        setOrientation(VERTICAL);
        initDropDownStyle();
    }

    private void initDropDownStyle() {
        // On a later style change the header already exists, so it is only re-inserted as child 0
        // or detached, keeping its views and state.
        if (headerLayout != null) {
            if (isRefreshStyle) addView(headerLayout, 0);
            else removeView(headerLayout);
            return;
        }

        // No header is built until refresh style is on; a later setRefreshStyle(true) runs the
        // rest of this method.
        if (!isRefreshStyle) return;

        headerReleaseMinDistance = context.getResources().getDimensionPixelSize(R.dimen.list_header_release_min_distance);
        // The arrow turns to 180 degrees about its centre in 250 ms, and fillAfter keeps it
        // turned; the reverse animation brings it back to 0.
        flipAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);

        headerDefaultText = context.getString(R.string.list_header_default);
        headerPullText = context.getString(R.string.list_header_pull);
        headerReleaseText = context.getString(R.string.list_header_release);
        headerLoadingText = context.getString(R.string.list_loading);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as parent only to get LinearLayout params, then attached at index 0
        // so it sits above the list.
        headerLayout = (LinearLayout) inflater.inflate(R.layout.listview_item_header, this, false);
        headerText = headerLayout.findViewById(R.id.drop_down_list_header_default_text);
        headerImage = headerLayout.findViewById(R.id.drop_down_list_header_image);
        headerProgressBar = headerLayout.findViewById(R.id.drop_down_list_header_progress_bar);

        headerText.setText(headerLoadingText);

        addView(headerLayout, 0);
        params = (LinearLayout.LayoutParams)headerLayout.getLayoutParams();
        // The header starts in the loading state; because the first layout sets margin 0, it stays
        // fully visible until onDropDownComplete is called.
        setHeaderStatusLoading();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, after the header has been measured, because its height is needed as the
        // hidden margin; the margin is still 0 here.
        if (isFirstLayout && isRefreshStyle) {
            isFirstLayout = false;
            headerOriginalHeight = headerLayout.getMeasuredHeight();
            currentHeaderMarginTop = 0;
            params.setMargins(0, 0, 0, 0);
            headerLayout.setLayoutParams(params);

            // Child 1 must be a ListView, or this cast fails.
            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return headerCanSceoll;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isRefreshStyle) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Dragging is enabled when the list is empty, or when the finger moved down
                    // more than 5 px while the list's first row is at the top.
                    if(listView.getCount() == 0 || ((ev.getY() - pointY > 5) && listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getY() == 0)){
                        headerCanSceoll = true;
                        listViewItemClickAble = false;
                    }else if (ev.getY() - pointY <= 0 && currentHeaderMarginTop == -headerOriginalHeight) headerCanSceoll = false;
                    adjustHeaderMarge(ev);
                    // pointY advances on every move, so each delta adjustHeaderMarge sees is only
                    // the distance since the previous event.
                    pointY = ev.getY();
                    break;
                case MotionEvent.ACTION_DOWN:
                    pointY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // The drag ends on release, and what happens to the header depends on the
                    // state the last move left it in.
                    headerCanSceoll = false;

                    // 滑动松开后super直接执行listView的onItemClick，判断条件应按次序写
                    if(listViewItemClickAble && listView.getSelectedView() == null)//如果点击时间短，或没松开（用户又点了其他地方），原样顺序的话，可点击。
                        listViewItemClickAble = true;

                    switch (currentHeaderStatus) {
                        // Not pulled past margin 0: snap back to hidden without refreshing.
                        case HEADER_STATUS_PULL_TO_LOAD:
                            currentHeaderMarginTop = -headerOriginalHeight;
                            setHeaderLayoutParams();
                            break;
                        // Pulled past margin 0: pin the header fully shown and start loading.
                        case HEADER_STATUS_RELEASE_TO_LOAD:
                            currentHeaderMarginTop = 0;
                            onRefresh();
                            setHeaderLayoutParams();
                            break;
                        // Already loading: the header stays where it is until onDropDownComplete.
                        case HEADER_STATUS_LOADING:
                            break;
                        // LOAD_END: make sure the header is fully hidden.
                        default:
                            currentHeaderMarginTop = -headerOriginalHeight;
                            setHeaderStatusLoadEnd();
                            setHeaderLayoutParams();
                            break;
                    }
                    break;
            }
        }
        // Events always continue to the normal dispatch, so the list still receives them unless
        // its touch listener consumes them.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the header margin by the latest finger delta and derives the status from the result;
     * it is ignored while loading or when no drag is active.
     */
    private void adjustHeaderMarge(MotionEvent ev){
        if (headerCanSceoll && currentHeaderStatus != HEADER_STATUS_LOADING) {
            // 降低移动距离
            if ((ev.getY() - pointY ) > 0) currentHeaderMarginTop += (int)((ev.getY() - pointY ) / 1.5f);
            else currentHeaderMarginTop += (int)(ev.getY() - pointY);

            // Example with height 120 and release distance 50: from -120, a 90 px pull adds 60 to
            // reach -60 (pull to load), 150 px more adds 100 to reach 40 (release to load), and a
            // further 30 px gives 60, capped to 50. The int cast truncates each step, so a 4 px
            // move adds only 2.
            if (currentHeaderMarginTop <= -headerOriginalHeight) {
                setHeaderStatusLoadEnd();
                currentHeaderMarginTop = -headerOriginalHeight;
            } else if (currentHeaderMarginTop <= 0){
                setHeaderStatusPullToToLoad();
            }else {
                setHeaderStatusReleaseToLoad();
                if (currentHeaderMarginTop >= headerReleaseMinDistance)
                    currentHeaderMarginTop = headerReleaseMinDistance;
            }
            setHeaderLayoutParams();
        }
    }

    /**
     * Each state setter is a no-op when already in its state, so repeated move events neither
     * restart animations nor reset the text.
     */
    private void setHeaderStatusLoadEnd() {
        if (currentHeaderStatus != HEADER_STATUS_LOAD_END) {
            headerImage.clearAnimation();
            headerImage.setVisibility(GONE);
            headerProgressBar.setVisibility(GONE);
            headerText.setText(headerDefaultText);

            currentHeaderStatus = HEADER_STATUS_LOAD_END;
        }
    }

    private void setHeaderStatusPullToToLoad() {
        if (currentHeaderStatus != HEADER_STATUS_PULL_TO_LOAD) {
            headerImage.setVisibility(VISIBLE);
            // The reverse flip runs only when the previous state is not LOAD_END, such as when the
            // finger moves back up from release to load.
            if (currentHeaderStatus != HEADER_STATUS_LOAD_END) {
                headerImage.clearAnimation();
                headerImage.startAnimation(reverseFlipAnimation);
            }
            headerProgressBar.setVisibility(GONE);
            headerText.setText(headerPullText);

            currentHeaderStatus = HEADER_STATUS_PULL_TO_LOAD;
        }
    }

    private void setHeaderStatusReleaseToLoad() {
        if (currentHeaderStatus != HEADER_STATUS_RELEASE_TO_LOAD) {
            headerImage.setVisibility(VISIBLE);
            headerImage.clearAnimation();
            headerImage.startAnimation(flipAnimation);
            headerProgressBar.setVisibility(GONE);
            headerText.setText(headerReleaseText);

            currentHeaderStatus = HEADER_STATUS_RELEASE_TO_LOAD;
        }
    }

    private void setHeaderStatusLoading() {
        if (currentHeaderStatus != HEADER_STATUS_LOADING) {
            headerImage.setVisibility(GONE);
            headerImage.clearAnimation();
            headerProgressBar.setVisibility(VISIBLE);
            headerText.setText(headerLoadingText);

            currentHeaderStatus = HEADER_STATUS_LOADING;
        }
    }

    /**
     * Reassigning the params is what makes the layout apply the new margin.
     */
    private void setHeaderLayoutParams() {
        params.setMargins(0, currentHeaderMarginTop, 0, 0);
        headerLayout.setLayoutParams(params);
    }

    /**
     * Switches to loading before the callback, so a listener that calls onDropDownComplete
     * synchronously ends in LOAD_END with the header hidden.
     */
    private void onRefresh() {
        setHeaderStatusLoading();
        if (onRefreshListener != null) onRefreshListener.onRefresh();
    }

    /**
     * For the owner to call when a refresh finishes: it resets to LOAD_END and hides the header,
     * and does nothing when refresh style is off.
     */
    public void onDropDownComplete() {
        if (isRefreshStyle) {
            setHeaderStatusLoadEnd();
            currentHeaderMarginTop = -headerOriginalHeight;
            params.setMargins(0, currentHeaderMarginTop, 0, 0);
            headerLayout.setLayoutParams(params);
        }
    }

    public boolean isListViewItemClickAble() {
        return listViewItemClickAble;
    }

    public void setListViewItemClickAble(boolean listViewItemClickAble) {
        this.listViewItemClickAble = listViewItemClickAble;
    }

    public String getHeaderDefaultText() {
        return headerDefaultText;
    }

    public void setHeaderDefaultText(String headerDefaultText) {
        this.headerDefaultText = headerDefaultText;
        // Only the default text is pushed to the view at once, and only in LOAD_END; the other
        // texts take effect the next time their state is entered.
        if (headerText != null && currentHeaderStatus == HEADER_STATUS_LOAD_END)
            headerText.setText(headerDefaultText);
    }

    public String getHeaderPullText() {
        return headerPullText;
    }

    public void setHeaderPullText(String headerPullText) {
        this.headerPullText = headerPullText;
    }

    public String getHeaderReleaseText() {
        return headerReleaseText;
    }

    public void setHeaderReleaseText(String headerReleaseText) {
        this.headerReleaseText = headerReleaseText;
    }

    public String getHeaderLoadingText() {
        return headerLoadingText;
    }

    public void setHeaderLoadingText(String headerLoadingText) {
        this.headerLoadingText = headerLoadingText;
    }

    public boolean isRefreshStyle() {
        return isRefreshStyle;
    }

    public void setRefreshStyle(boolean refreshStyle) {
        // Only a real change rebuilds, re-adds or detaches the header.
        if (isRefreshStyle != refreshStyle) {
            isRefreshStyle = refreshStyle;
            initDropDownStyle();
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }
}
