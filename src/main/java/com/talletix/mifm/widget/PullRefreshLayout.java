/*
 * A vertical layout that puts a pull-to-refresh header above a ListView, which must be its second
 * child. The header's top margin, kept in offset, hides it at -headerHeight and shows it at 0 or
 * more. dispatchTouchEvent watches finger movement, blocks the list while the header owns the
 * drag, and onDrag turns movement into that margin and one of four header states. Lifting the
 * finger in release state starts loading and calls the OnRefreshListener, and completeRefresh
 * hides the header again. Touch handling needs the header height and list that onLayout reads on
 * the first layout pass.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.StyleableIds;

public class PullRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * States of the header, held in state; each setState method acts only on a change, so repeated
     * calls during a drag don't restart the arrow animation.
     */
    private static final int HEADER_STATE_DEFAULT   = 1;
    private static final int HEADER_STATE_PULL      = 2;
    private static final int HEADER_STATE_RELEASE   = 3;
    private static final int HEADER_STATE_LOADING   = 4;

    /**
     * True unless set from XML, where the first styleable attribute supplies it with false as
     * default.
     */
    private boolean          refreshStyle           = true;
    /**
     * True while the current drag belongs to the header; the list's touch listener returns it, so
     * the list ignores those touches.
     */
    private boolean          listBlocked            = false;
    private boolean          itemClickable          = true;
    private boolean          needsLayout            = true;
    private int              state                  = HEADER_STATE_DEFAULT;
    /**
     * Header top margin in pixels: -headerHeight hides it, 0 shows it fully, and positive values
     * up to releaseDistance pull it further down.
     */
    private int              offset                 = 0;
    private int              releaseDistance;
    private int              headerHeight;
    /**
     * Y of the previous touch event; each move adds the difference to offset.
     */
    private float            lastY;
    private ListView         listView;
    private Context          context;

    private LinearLayout              headerLayout;
    private LinearLayout.LayoutParams headerParams;
    private RotateAnimation           flipUp, flipDown;
    private ImageView                 arrowImage;
    private TextView                  headerText;
    private ProgressBar               progressBar;
    private String                    defaultText, pullText, releaseText, loadingText;

    private OnRefreshListener refreshListener;

    public PullRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        init(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setupHeader();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.PullRefreshLayout);
        refreshStyle = ta.getBoolean(0, false);
        ta.recycle();
    }

    private void onDrag(MotionEvent event) {
        if (!listBlocked || state == HEADER_STATE_LOADING)
            return;

        // Downward movement is damped by 1.5 and upward movement applied in full: a 30 px pull
        // adds 20 to offset, a 30 px push removes 30.
        if (event.getY() - lastY > 0)
            offset += (int) ((event.getY() - lastY) / 1.5f);
        else
            offset += (int) (event.getY() - lastY);
        // With headerHeight 100 and releaseDistance 60, offset at or below -100 resets the header
        // and is held at -100, -99 to 0 is pull, and 1 to 60 is release, with larger values held
        // at 60.
        if (offset <= -headerHeight) {
            resetHeader();
            offset = -headerHeight;
        } else if (offset <= 0) {
            setStatePull();
        } else {
            setStateRelease();
            if (offset >= releaseDistance)
                offset = releaseDistance; // cap release distance
        }
        applyOffset();
    }

    /**
     * Sets up list header.
     */
    private void setupHeader() {
        // An existing header is only added back at index 0 or removed when refreshStyle changes;
        // it is built once, and only while refreshStyle is on.
        if (headerLayout != null) {
            if (refreshStyle) {
                addView(headerLayout, 0);
            } else {
                removeView(headerLayout);
            }
        } else if (refreshStyle) {
            Resources res = context.getResources();
            releaseDistance = res.getDimensionPixelSize(R.dimen.list_header_release_min_distance);

            // Both animations turn the arrow half a turn about its center and keep the final
            // angle: flipUp flips it on entering release, flipDown turns it back.
            flipUp = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            flipUp.setInterpolator(new LinearInterpolator());
            flipUp.setDuration(250);
            flipUp.setFillAfter(true);

            flipDown = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            flipDown.setInterpolator(new LinearInterpolator());
            flipDown.setDuration(250);
            flipDown.setFillAfter(true);

            defaultText = context.getString(R.string.list_header_default);
            pullText = context.getString(R.string.list_header_pull);
            releaseText = context.getString(R.string.list_header_release);
            loadingText = context.getString(R.string.list_loading);

            // Inflated against this layout but not attached, so it gets LinearLayout params whose
            // top margin later carries offset.
            headerLayout = (LinearLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.listview_item_header, this, false);

            headerText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_default_text);
            arrowImage = (ImageView) headerLayout.findViewById(R.id.drop_down_list_header_image);
            progressBar = (ProgressBar) headerLayout
                    .findViewById(R.id.drop_down_list_header_progress_bar);
            headerText.setText(loadingText);

            addView(headerLayout, 0);
            headerParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();

            // The header starts in loading state and onLayout shows it fully; since drags are
            // ignored while loading, it stays until completeRefresh.
            setStateLoading();
        }
    }

    /**
     * Resets list header.
     */
    private void resetHeader() {
        if (state != HEADER_STATE_DEFAULT) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            headerText.setText(defaultText);
            state = HEADER_STATE_DEFAULT;
        }
    }

    /**
     * Sets the state of list header to 'dragging down'.
     */
    private void setStatePull() {
        if (state != HEADER_STATE_PULL) {
            arrowImage.setVisibility(View.VISIBLE);
            // flipDown runs only when coming back from release or loading; a first pull from
            // default shows the arrow without animation.
            if (state != HEADER_STATE_DEFAULT) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipDown);
            }
            progressBar.setVisibility(View.GONE);
            headerText.setText(pullText);
            state = HEADER_STATE_PULL;
        }
    }

    /**
     * Sets the state of list header to 'ready to release'.
     */
    private void setStateRelease() {
        if (state != HEADER_STATE_RELEASE) {
            arrowImage.setVisibility(View.VISIBLE);
            arrowImage.clearAnimation();
            arrowImage.startAnimation(flipUp);
            progressBar.setVisibility(View.GONE);
            headerText.setText(releaseText);
            state = HEADER_STATE_RELEASE;
        }
    }

    private void setStateLoading() {
        if (state != HEADER_STATE_LOADING) {
            arrowImage.setVisibility(View.GONE);
            arrowImage.clearAnimation();
            progressBar.setVisibility(View.VISIBLE);
            headerText.setText(loadingText);
            state = HEADER_STATE_LOADING;
        }
    }

    private void applyOffset() {
        headerParams.setMargins(0, offset, 0, 0);
        // Setting the params again makes the new margin take effect on the next layout.
        headerLayout.setLayoutParams(headerParams);
    }

    private void triggerRefresh() {
        setStateLoading();
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    /**
     * A completion notification; hides the header once refreshing is done.
     */
    public void completeRefresh() {
        // Does nothing without a header; otherwise returns to default and hides the header
        // whatever the current state.
        if (refreshStyle) {
            resetHeader();
            offset = -headerHeight;
            headerParams.setMargins(0, offset, 0, 0);
            headerLayout.setLayoutParams(headerParams);
        }
    }

    public boolean isItemClickable() {
        return itemClickable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sees every event before the children and always passes it on through super; only header
        // state and list blocking change here.
        if (refreshStyle) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Finger lifted: pull and default hide the header, release keeps it fully
                    // shown and starts loading, and during loading the header is left where it is.
                    listBlocked = false;
                    if (itemClickable && listView.getSelectedView() == null) {
                        itemClickable = true;
                    }
                    if (state != HEADER_STATE_LOADING) {
                        switch (state) {
                            case HEADER_STATE_PULL:
                                offset = -headerHeight;
                                break;
                            case HEADER_STATE_RELEASE:
                                offset = 0;
                                triggerRefresh();
                                break;
                            default:
                                offset = -headerHeight;
                                resetHeader();
                            }
                        applyOffset();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Vertical ListView movements are locked
                    // when the list header is being expanded.
                    if (listView.getCount() == 0
                            || (event.getY() - lastY > 5 && listView.getFirstVisiblePosition() == 0
                                    && listView.getChildAt(0).getY() == 0)) {
                        // The header takes the gesture when the list is empty, or when the finger
                        // moved over 5 px down while the first item sits at the very top; clearing
                        // itemClickable lets callers tell through isItemClickable that this was a
                        // drag.
                        listBlocked = true;
                        itemClickable = false;
                    } else if (event.getY() - lastY <= 0 && offset == -headerHeight) {
                        // Moving up with the header fully hidden hands the gesture back to the
                        // list.
                        listBlocked = false;
                    }
                    onDrag(event);
                    // Updated after onDrag so each delta is measured from the previous event.
                    lastY = event.getY();
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public String getHeaderDefaultText() {
        return defaultText;
    }

    public String getHeaderLoadingText() {
        return loadingText;
    }

    public String getHeaderPullText() {
        return pullText;
    }

    public String getHeaderReleaseText() {
        return releaseText;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // This runs once, on the first layout, because the header's height is only known after
        // measuring. It needs a header to exist, so it waits until refreshStyle is on.
        if (needsLayout && refreshStyle) {
            needsLayout = false;
            // offset 0 keeps the header fully shown, matching the loading state set in
            // setupHeader.
            headerHeight = headerLayout.getMeasuredHeight();
            offset = 0;
            headerParams.setMargins(0, offset, 0, 0);
            headerLayout.setLayoutParams(headerParams);

            // The header sits at index 0, so the list must be child 1; its listener returns
            // listBlocked to swallow list touches while the header owns the drag.
            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return listBlocked;
                }
            });
        }
    }

    public void setHeaderDefaultText(String text) {
        defaultText = text;
        // Shown at once only in default state; the other texts appear on the next change to their
        // state.
        if (headerText != null && state == HEADER_STATE_DEFAULT)
            headerText.setText(defaultText);
    }

    public void setHeaderLoadingText(String text) {
        loadingText = text;
    }

    public void setHeaderPullText(String text) {
        pullText = text;
    }

    public void setHeaderReleaseText(String text) {
        releaseText = text;
    }

    public void setListViewItemClickAble(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshStyle(boolean refreshStyle) {
        // Rebuilds or toggles the header only when the value actually changes.
        if (this.refreshStyle != refreshStyle) {
            this.refreshStyle = refreshStyle;
            setupHeader();
        }
    }
}
