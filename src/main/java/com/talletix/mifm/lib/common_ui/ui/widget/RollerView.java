/*
 * A vertical picker wheel that shows the item at selectIndex in the centre, with up to four
 * neighbours above and below it, and lets the user drag to change the selection. Touch events add
 * up the drag distance in offsetY. While the finger moves, onTouchEvent hands this to
 * updateOnMove, and on release to updateOnUp; both step selectIndex by one and reset the offset.
 * onDraw then wraps or clamps selectIndex, depending on isCycle, and draws each row in its slot
 * shifted by offsetY. As the wheel moves, text size and alpha crossfade between the centre row and
 * the neighbour moving towards it. setData must be given a list before the first draw, since
 * onDraw reads it without a check.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.common_ui.R;

import java.util.List;

/**
 * 滚轮控件，
 * 支持滑动选择
 */
public class RollerView extends View {

    private static final String TAG = "RollerView";
    /**
     * Index of the centred item; touch handling can push it one step past either end, and the next
     * onDraw wraps or clamps it back into range.
     */
    private int selectIndex = 0;
    /**
     * Finger Y of the last handled event, so that each ACTION_MOVE adds only the distance since
     * the previous event.
     */
    private float mLastLoacY = 0;
    private Paint paint;
    private float xCenter, yCenter;
    private Rect mBound;
    /**
     * Drag distance since selectIndex last changed; positive means the finger moved down, which
     * pulls the item above towards the centre.
     */
    private float offsetY = 0;//位移
    private float itemHeight; //item高度
    /**
     * Text size of the centred item at rest; rows that are not centred use MinTextSize at rest.
     */
    private float MaxTextSize;
    private float MinTextSize;
    private float lines = 3;//线数，必须为奇数
    /**
     * Guards the one-time capture of the drawing centre on the first onDraw.
     */
    private boolean isFirst = true;
    private List<String> list;
    private boolean isCycle = false;
    /**
     * Per-pixel rates set in init, used to scale text size and alpha by offsetY.
     */
    private float sizeScale, alphaScale;
    /**
     * Scratch alpha, recomputed before each text draw.
     */
    private int cAlpha = 255;

    public RollerView(Context context) {
        super(context);
        init();
    }

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBound = new Rect();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = getResources().getDimension(R.dimen.height_roller_item);
        MaxTextSize = getResources().getDimension(R.dimen.text_size_48pt);
        MinTextSize = getResources().getDimension(R.dimen.text_size_40pt);
        // Size change per pixel of drag, so over exactly one itemHeight the centre text shrinks
        // from MaxTextSize to MinTextSize and the incoming neighbour grows by the same amount.
        sizeScale = (MaxTextSize - MinTextSize) / itemHeight;
        // Alpha per pixel of drag, so one full itemHeight of offset spans the whole 0–255 range;
        // e.g. itemHeight 60 gives 4.25 per pixel.
        alphaScale = 255 / itemHeight;
    }

    /**
     * 设置行数，必须为奇数
     */
    public void setLines(int lines) {
        // An even value is rejected with a log message, and the previous value stays.
        if (lines % 2 == 0) {
            Log.e("RollerView" + "setLines", "lines 必须为奇数!");
            return;
        }
        this.lines = lines;
    }

    /**
     * 设置数据源
     */
    public void setData(List<String> list) {
        // The list is kept by reference; it must be non-null before the next draw.
        this.list = list;
        invalidate();
    }

    /**
     * Only stores the flag; it takes effect on the next redraw, which this method does not
     * request.
     */
    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    /**
     * No range check or redraw here; onDraw wraps or clamps the value the next time it runs.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Selects the first element equal to item; if none matches, selectIndex is left unchanged. No
     * redraw is requested.
     */
    public void setSelectItem(String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(item)) {
                selectIndex = i;
                return;
            }
        }
    }

    public String getSelectItem() {
        return list.get(selectIndex);
    }

    /**
     * Always returns true, so the view keeps receiving the MOVE and UP events of the same gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                mLastLoacY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Only the delta since the previous event is added, so offsetY holds the total
                // drag since the last index step.
                float dy = y - mLastLoacY;
                offsetY += dy;
                updateOnMove();
                mLastLoacY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // updateOnUp may step the index when the drag is at least half an item; any
                // remaining offset is then discarded, so the wheel snaps back to the row grid.
                updateOnUp();
                offsetY = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 移动中的状态判断，只要到达下一个就更换基准
     */
    private void updateOnMove() {
        // Steps once a full itemHeight has been dragged, resets offsetY to 0 and drops any excess;
        // e.g. itemHeight 60 and offsetY 65 become index − 1 with offsetY 0. Dragging down selects
        // the previous item, dragging up the next.
        if (offsetY >= itemHeight) {
            offsetY = 0;
            selectIndex--;
        } else if (offsetY <= -itemHeight) {

            offsetY = 0;

            selectIndex++;
        }
        invalidate();
    }

    /**
     * 松手后判定逻辑
     */
    private void updateOnUp() {
        // On release the threshold is half an item: with itemHeight 60, an offset of 35 selects
        // the previous item, while 20 leaves the index unchanged.
        if (offsetY >= itemHeight / 2) {
            offsetY = 0;
            selectIndex--;
        } else if (offsetY <= -itemHeight / 2) {
            offsetY = 0;
            selectIndex++;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is taken only on the first draw and kept afterwards.
        if (isFirst) {
            isFirst = false;
            xCenter = getWidth() / 2.0F;
            yCenter = getHeight() / 2.0F;
        }
        // An empty list draws nothing beyond the base view.
        if (list.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // In cycle mode an index below 0 wraps to the last item, and one past the end wraps to the
        // first.
        if (isCycle) {
            if (selectIndex < 0) {
                selectIndex = list.size() - 1;
            }
            if (selectIndex >= list.size()) {
                selectIndex = 0;
            }
        } else {
            // Otherwise the index is clamped, and a drag that would pull past the first or last
            // item is cancelled, so the ends cannot be moved away from the centre.
            if (selectIndex < 0) {
                selectIndex = 0;
            }
            if (selectIndex >= list.size()) {
                selectIndex = list.size() - 1;
            }
            if (selectIndex == 0 && offsetY > 0) {
                offsetY = 0;
            }
            if (selectIndex == list.size() - 1 && offsetY < 0) {
                offsetY = 0;
            }
        }
        // Row 0 is the centre; rows 1 to 4 are drawn i item heights above and below it, all
        // shifted by offsetY.
        for (int i = 0; i <= 4; i++) {
            if (i == 0) {
                //居中
                paint.setTextSize((MaxTextSize - Math.abs(offsetY) * (sizeScale)));
                paint.getTextBounds(list.get(selectIndex), 0, list.get(selectIndex).length(), mBound);
                // getTextBounds is relative to the baseline, with a negative top, so half of
                // bottom+top is the glyph midpoint; subtracting it from yCenter centres the text
                // vertically.
                float cY = (mBound.bottom + mBound.top);
                cY = cY / 2;
                // The centre is drawn twice, first black and then in the highlight colour, to
                // crossfade. Black rises from 0 to at most 128 over the first quarter item of
                // drag; e.g. offset 15 with itemHeight 60 gives (int)(15×4.25×2) = 127.
                paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                if (Math.abs(offsetY) <= itemHeight / 4) {
                    cAlpha = (int) (Math.abs(offsetY) * alphaScale * 2);
                    cAlpha = Math.min(cAlpha, 128);
                } else {
                    cAlpha = 128;
                }
                paint.setAlpha(cAlpha);
                canvas.drawText(list.get(selectIndex), xCenter, yCenter - cY + offsetY, paint);
                paint.setColor(ContextCompat.getColor(getContext(), R.color.dialog_select));
                // The highlight layer fades linearly and reaches 0 at one itemHeight; offset 15
                // with itemHeight 60 gives 255 − 63 = 192.
                cAlpha = 255 - (int) Math.abs((offsetY * alphaScale));
                cAlpha = Math.max(cAlpha, 0);
                paint.setAlpha(cAlpha);
                canvas.drawText(list.get(selectIndex), xCenter, yCenter - cY + offsetY, paint);
            } else {
                //非中心
                if (selectIndex - i >= 0) {
                    //上边
                    String text = list.get(selectIndex - i);
                    // decideY comes from mBound as last measured, which at this point holds the
                    // bounds of the text drawn just before, not of this row's text.
                    float decideY = (mBound.bottom + mBound.top);
                    decideY = decideY / 2;
                    // Baseline distance for the row i slots above the centre; the draw subtracts
                    // it from yCenter.
                    float textsize = i * itemHeight + decideY;
                    // Only the row directly above, while the drag pulls it down, gets the mirror
                    // of the centre crossfade: it grows from MinTextSize towards MaxTextSize, and
                    // its highlight layer rises from 0 to 255 over one itemHeight.
                    if (i == 1 && offsetY > 0) {
                        paint.setTextSize((MinTextSize + offsetY * (sizeScale)));
                        paint.getTextBounds(text, 0, text.length(), mBound);
                        paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                        // Its black layer stays at 128 until three quarters of an item, then falls
                        // by 2×alphaScale per pixel; with itemHeight 60 it reaches 128 − 63×2 = 2
                        // at a full item.
                        if (Math.abs(offsetY) >= itemHeight * 3 / 4) {
                            cAlpha = 128 - ((int) ((offsetY - itemHeight * 3 / 4) * alphaScale)) * 2;
                            cAlpha = Math.max(cAlpha, 0);
                        } else {
                            cAlpha = 128;
                        }
                        paint.setAlpha(cAlpha);
                        canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                        paint.setColor(ContextCompat.getColor(getContext(), R.color.dialog_select));
                        cAlpha = (int) (offsetY * alphaScale);
                        paint.setAlpha(cAlpha);
                        canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                    } else {
                        paint.setTextSize(MinTextSize);
                        paint.getTextBounds(text, 0, text.length(), mBound);
                        paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                        // Resting alpha is 128 for row 1, 64 for row 2 and 0 further out, raised
                        // by a quarter of the drag alpha when dragging down; e.g. row 2 at offset
                        // 30 with itemHeight 60 gives 64 + 127/4 = 95. Row 1 never drops below 64.
                        cAlpha = (3 - i) * 64 + (int) (offsetY * alphaScale) / 4;
                        cAlpha = Math.max(cAlpha, (2 - i) * 64);
                        cAlpha = Math.max(cAlpha, 0);
                        paint.setAlpha(cAlpha);
                        canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                    }
                }
                if (selectIndex + i < list.size()) {
                    //下边
                    String text = list.get(selectIndex + i);
                    float decideY = (mBound.bottom + mBound.top);
                    decideY = decideY / 2;
                    // Lower rows use the opposite sign, which puts the baseline i item heights
                    // below the centre.
                    float textsize = decideY - i * itemHeight;
                    // Mirror of the upper neighbour: it applies while dragging up, when offsetY is
                    // negative, so sizes and alphas are driven by −offsetY.
                    if (i == 1 && offsetY < 0) {
                        paint.setTextSize((MinTextSize - offsetY * (sizeScale)));
                        paint.getTextBounds(text, 0, text.length(), mBound);
                        paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                        if (Math.abs(offsetY) >= itemHeight * 3 / 4) {
                            // offsetY is negative here, so adding three quarters of an item gives
                            // the same drop as the upper case.
                            cAlpha = 128 + ((int) ((offsetY + itemHeight * 3 / 4) * alphaScale)) * 2;
                            cAlpha = Math.max(cAlpha, 0);
                        } else {
                            cAlpha = 128;
                        }
                        paint.setAlpha(cAlpha);
                        canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                        paint.setColor(ContextCompat.getColor(getContext(), R.color.dialog_select));
                        cAlpha = (int) Math.abs(offsetY * alphaScale);
                        paint.setAlpha(cAlpha);
                        canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                    } else {
                        paint.setTextSize(MinTextSize);
                        paint.getTextBounds(text, 0, text.length(), mBound);
                        paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                        // Subtracting the drag alpha makes lower rows brighter as the list is
                        // dragged up.
                        cAlpha = (3 - i) * 64 - (int) (offsetY * alphaScale) / 4;
                        cAlpha = Math.max(cAlpha, (2 - i) * 64);
                        cAlpha = Math.max(cAlpha, 0);
                        paint.setAlpha(cAlpha);
                        canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                    }
                }
                // In cycle mode, slots that fall off either end of the list are filled with items
                // wrapped from the other end, using the same drawing rules as rows in range.
                if (isCycle) {
                    if (selectIndex - i < 0) {
                        // The double modulo maps negative indices into range; e.g. selectIndex 1,
                        // i 3 and 5 items give ((−2 % 5) + 5) % 5 = 3. With fewer items than
                        // slots, the same item can appear in several rows.
                        String text = list.get(((selectIndex - i) % list.size() + list.size()) % list.size());
                        float decideY = (mBound.bottom + mBound.top);
                        decideY = decideY / 2;
                        float textsize = i * itemHeight + decideY;
                        if (i == 1 && offsetY > 0) {
                            paint.setTextSize((MinTextSize + offsetY * (sizeScale)));
                            paint.getTextBounds(text, 0, text.length(), mBound);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                            if (Math.abs(offsetY) >= itemHeight * 3 / 4) {
                                cAlpha = 128 - ((int) ((offsetY - itemHeight * 3 / 4) * alphaScale)) * 2;
                                cAlpha = Math.max(cAlpha, 0);
                            } else {
                                cAlpha = 128;
                            }
                            paint.setAlpha(cAlpha);
                            canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.dialog_select));
                            cAlpha = (int) (offsetY * alphaScale);
                            paint.setAlpha(cAlpha);
                            canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                        } else {
                            paint.setTextSize(MinTextSize);
                            paint.getTextBounds(text, 0, text.length(), mBound);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                            cAlpha = (3 - i) * 64 + (int) (offsetY * alphaScale) / 4;
                            cAlpha = Math.max(cAlpha, (2 - i) * 64);
                            cAlpha = Math.max(cAlpha, 0);
                            paint.setAlpha(cAlpha);
                            canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                        }
                    }
                    if (selectIndex + i >= list.size()) {
                        // For slots past the end the index is non-negative, so a plain modulo is
                        // enough.
                        String text = list.get((selectIndex + i) % list.size());
                        float decideY = (mBound.bottom + mBound.top);
                        decideY = decideY / 2;
                        float textsize = decideY - i * itemHeight;
                        if (i == 1 && offsetY < 0) {
                            paint.setTextSize((MinTextSize - offsetY * (sizeScale)));
                            paint.getTextBounds(text, 0, text.length(), mBound);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                            if (Math.abs(offsetY) >= itemHeight * 3 / 4) {
                                cAlpha = 128 + ((int) ((offsetY + itemHeight * 3 / 4) * alphaScale)) * 2;
                                cAlpha = Math.max(cAlpha, 0);
                            } else {
                                cAlpha = 128;
                            }
                            paint.setAlpha(cAlpha);
                            canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.dialog_select));
                            cAlpha = (int) Math.abs(offsetY * alphaScale);
                            paint.setAlpha(cAlpha);
                            canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                        } else {
                            paint.setTextSize(MinTextSize);
                            paint.getTextBounds(text, 0, text.length(), mBound);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.black));
                            cAlpha = (3 - i) * 64 - (int) (offsetY * alphaScale) / 4;
                            cAlpha = Math.max(cAlpha, (2 - i) * 64);
                            cAlpha = Math.max(cAlpha, 0);
                            paint.setAlpha(cAlpha);
                            canvas.drawText(text, xCenter, yCenter - textsize + offsetY, paint);
                        }
                    }
                }
            }
        }
        super.onDraw(canvas);
    }
}
