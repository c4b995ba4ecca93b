/*
 * Draws a vertical wheel of strings around a selected index and lets the user drag it with a
 * finger. onTouchEvent adds each vertical move to offset. wrapOffset steps selectIndex whenever
 * offset reaches a whole item height, and on release wrapOffsetHalf snaps to the nearer item
 * before offset returns to zero. onDraw first wraps selectIndex (cycle mode) or clamps it, then
 * paints the selected item and up to four neighbours on each side, blending text size and alpha by
 * offset so rows crossfade as they pass the centre. setData must be called before the first draw
 * or item lookup, since both read the list.
 */
package com.talletix.mifm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.R;

import java.util.List;


public class RollerView extends View {

    private final String logTag = "RollerView";

    private Paint paint;
    private float centerY, itemHeight, largeTextSize, smallTextSize;
    private List<String> items;
    private Rect textBounds;
    private int selectIndex = 0;
    /**
     * offset is the wheel's vertical shift in pixels, positive when dragged down toward earlier
     * items; downY is the finger's y at the previous touch event.
     */
    private float downY = 0, offset = 0, centerX, lineCount = 3;
    /**
     * sizeScale is the text-size change per pixel of offset and alphaScale the alpha change per
     * pixel, both set so one full item height of offset spans the whole range.
     */
    private float sizeScale, alphaScale;
    private boolean firstDraw = true, cycle = false;
    /**
     * Scratch value reused for each layer's alpha during a draw.
     */
    private int alpha = 255;

    public RollerView(Context context) {
        super(context);
        initPaint(context);
    }

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public RollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    /**
     * Steps at most one item per call and drops the remainder. If itemHeight were 60 and a move
     * pushed offset to 65, selectIndex drops by one and offset restarts at 0, losing 5 pixels. The
     * index is left unbounded here; onDraw wraps or clamps it.
     */
    private void wrapOffset() {
        if (offset >= itemHeight) {
            offset = 0;
            selectIndex--;
        } else if (offset <= -itemHeight) {
            offset = 0;
            selectIndex++;
        }
        invalidate();
    }

    private void initPaint(Context context) {
        textBounds = new Rect();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = getResources().getDimension(R.dimen.hieght_roller_item);
        largeTextSize = getResources().getDimension(R.dimen.text_size_48pt);
        smallTextSize = getResources().getDimension(R.dimen.text_size_40pt);
        // For example, with text sizes of 48 and 40 pixels and itemHeight 60, sizeScale is 8/60,
        // so a 60-pixel offset shrinks the selected text fully to the small size, just as
        // alphaScale reaches 255.
        sizeScale = (largeTextSize - smallTextSize) / itemHeight;
        alphaScale = 255 / itemHeight;
    }

    /**
     * Release snapping uses half an item. With itemHeight 60, an offset of 31 selects the previous
     * item and 29 keeps the current one; onTouchEvent then zeroes offset either way.
     */
    private void wrapOffsetHalf() {
        if (offset >= itemHeight / 2) {
            offset = 0;
            selectIndex--;
        } else if (offset <= -itemHeight / 2) {
            offset = 0;
            selectIndex++;
        }
        invalidate();
    }

    /**
     * The index is wrapped or clamped only inside onDraw, so right after a drag step or
     * setSelectIndex it can lie outside the list until the next draw.
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Reads the list directly, so items must be set and the index in range, or List.get throws.
     */
    public String getSelectItem() {
        return items.get(selectIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is taken once, from the size at the first draw; later size changes do not
        // move it.
        if (firstDraw) {
            firstDraw = false;
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
        }
        // An empty list draws nothing. A null list fails here, so setData must come before the
        // first draw.
        if (items.size() > 0) {
            // Cycle mode wraps one step past either end, so -1 becomes the last index. Otherwise
            // the index is clamped, and an offset that would pull past the first or last item is
            // zeroed so the ends do not move.
            if (cycle) {
                if (selectIndex < 0) {
                    selectIndex = items.size() - 1;
                }
                if (selectIndex >= items.size()) {
                    selectIndex = 0;
                }
            } else {
                if (selectIndex < 0) {
                    selectIndex = 0;
                }
                if (selectIndex >= items.size()) {
                    selectIndex = items.size() - 1;
                }
                if (selectIndex == 0 && offset > 0) {
                    offset = 0;
                }
                if (selectIndex == items.size() - 1 && offset < 0) {
                    offset = 0;
                }
            }

            // i = 0 is the selected row; i = 1 to 4 draw the i-th rows above and below, and in
            // cycle mode rows past either end are filled from the other end of the list.
            for (int i = 0; i <= 4; i++) {
                if (i == 0) {
                    paint.setTextSize(largeTextSize - Math.abs(offset) * sizeScale);
                    paint.getTextBounds(items.get(selectIndex), 0, items.get(selectIndex).length(), textBounds);
                    // Half the sum of the bounds' top and bottom is the glyph's vertical middle
                    // relative to the baseline, so subtracting it centres the text on centerY.
                    float center = (textBounds.bottom + textBounds.top) / 2;
                    paint.setColor(getResources().getColor(R.color.black));
                    // Drawn twice. A black layer's alpha climbs from 0 at rest to its 128 cap just
                    // past a quarter item of offset (255/4 × 2 ≈ 127). A highlight layer fades
                    // from 255 to 0 over a full item, so the centre row turns from the highlight
                    // colour to grey as it leaves.
                    if (Math.abs(offset) <= itemHeight / 4) {
                        alpha = (int) (Math.abs(offset) * alphaScale * 2);
                        alpha = alpha >= 128 ? 128 : alpha;
                    } else {
                        alpha = 128;
                    }
                    paint.setAlpha(alpha);
                    canvas.drawText(items.get(selectIndex), centerX, centerY - center + offset, paint);
                    paint.setColor(getResources().getColor(R.color.dialog_select));
                    alpha = 255 - (int) Math.abs(offset * alphaScale);
                    alpha = alpha <= 0 ? 0 : alpha;
                    paint.setAlpha(alpha);
                    canvas.drawText(items.get(selectIndex), centerX, centerY - center + offset, paint);
                } else {
                    // Rows above use selectIndex - i and sit i item heights above the centre.
                    // marginCenter reads textBounds as the previous measurement left it, before
                    // this row's own text is measured.
                    if (selectIndex - i >= 0) {
                        String left = items.get(selectIndex - i);
                        float marginCenter = (textBounds.bottom + textBounds.top) / 2 + i * itemHeight;
                        // While dragging down, the row just above moves toward the centre: its
                        // text grows by offset × sizeScale and its highlight layer fades in with
                        // offset × alphaScale. Its black layer stays at 128 until three quarters
                        // of an item, then falls. At offset = itemHeight the term is (int)63.75 =
                        // 63, doubled to 126, leaving alpha 2.
                        if (i == 1 && offset > 0) {
                            paint.setTextSize(smallTextSize + offset * sizeScale);
                            paint.getTextBounds(left, 0, left.length(), textBounds);
                            paint.setColor(getResources().getColor(R.color.black));
                            if (Math.abs(offset) >= itemHeight * 3 / 4) {
                                alpha = 128 - (int) ((offset - itemHeight * 3 / 4) * alphaScale) * 2;
                                alpha = alpha <= 0 ? 0 : alpha;
                            } else {
                                alpha = 128;
                            }
                            paint.setAlpha(alpha);
                            canvas.drawText(left, centerX, centerY - marginCenter + offset, paint);
                            paint.setColor(getResources().getColor(R.color.dialog_select));
                            paint.setAlpha((int) (offset * alphaScale));
                            canvas.drawText(left, centerX, centerY - marginCenter + offset, paint);
                        } else {
                            paint.setTextSize(smallTextSize);
                            paint.getTextBounds(left, 0, left.length(), textBounds);
                            paint.setColor(getResources().getColor(R.color.black));
                            // Resting alpha is (3 - i) × 64, which gives 128, 64 and 0 for i = 1,
                            // 2 and 3. Dragging down adds up to a quarter of offset × alphaScale
                            // (at most 63). The result is floored at (2 - i) × 64 and at 0.
                            alpha = (3 - i) * 64 + (int) (offset * alphaScale) / 4;
                            alpha = alpha <= (2 - i) * 64 ? (2 - i) * 64 : alpha;
                            alpha = alpha <= 0 ? 0 : alpha;
                            paint.setAlpha(alpha);
                            canvas.drawText(left, centerX, centerY - marginCenter + offset, paint);
                        }
                    }

                    // Rows below mirror the rows above: they use selectIndex + i, sit i item
                    // heights below the centre, and grow and fade as offset becomes negative.
                    if (selectIndex + i < items.size()) {
                        String right = items.get(selectIndex + i);
                        float marginCenter = (textBounds.bottom + textBounds.top) / 2 - i * itemHeight;
                        if (i == 1 && offset < 0) {
                            paint.setTextSize(smallTextSize - offset * sizeScale);
                            paint.getTextBounds(right, 0, right.length(), textBounds);
                            paint.setColor(getResources().getColor(R.color.black));
                            if (Math.abs(offset) >= itemHeight * 3 / 4) {
                                // offset is negative here, so the term goes negative. At offset =
                                // -itemHeight it is (int)-63.75 = -63, doubled to -126, leaving
                                // alpha 2 as above.
                                alpha = 128 + (int) ((offset + itemHeight * 3 / 4) * alphaScale) * 2;
                                alpha = alpha <= 0 ? 0 : alpha;
                            } else {
                                alpha = 128;
                            }
                            paint.setAlpha(alpha);
                            canvas.drawText(right, centerX, centerY - marginCenter + offset, paint);
                            paint.setColor(getResources().getColor(R.color.dialog_select));
                            paint.setAlpha((int) Math.abs(offset * alphaScale));
                            canvas.drawText(right, centerX, centerY - marginCenter + offset, paint);
                        } else {
                            paint.setTextSize(smallTextSize);
                            paint.getTextBounds(right, 0, right.length(), textBounds);
                            paint.setColor(getResources().getColor(R.color.black));
                            // Same resting levels as the rows above, but an upward drag (negative
                            // offset) raises alpha and a downward drag lowers it.
                            alpha = (3 - i) * 64 - (int) (offset * alphaScale) / 4;
                            alpha = alpha <= (2 - i) * 64 ? (2 - i) * 64 : alpha;
                            alpha = alpha <= 0 ? 0 : alpha;
                            paint.setAlpha(alpha);
                            canvas.drawText(right, centerX, centerY - marginCenter + offset, paint);
                        }
                    }

                    // Cycle mode fills only the slots the bounds checks above skipped, so each
                    // slot is drawn once.
                    if (cycle) {
                        if (selectIndex - i < 0) {
                            // The double modulo keeps negative indices in range: with 10 items,
                            // selectIndex 0 and i = 2, (-2 % 10 + 10) % 10 = 8. A list shorter
                            // than i repeats items.
                            String top = items.get(((selectIndex - i) % items.size() + items.size()) % items.size());
                            float marginCenter = (textBounds.bottom + textBounds.top) / 2 + i * itemHeight;
                            if (i == 1 && offset > 0) {
                                paint.setTextSize(smallTextSize + offset * sizeScale);
                                paint.getTextBounds(top, 0, top.length(), textBounds);
                                paint.setColor(getResources().getColor(R.color.black));
                                if (Math.abs(offset) >= itemHeight * 3 / 4) {
                                    alpha = 128 - (int) ((offset - itemHeight * 3 / 4) * alphaScale) * 2;
                                    alpha = alpha <= 0 ? 0 : alpha;
                                } else {
                                    alpha = 128;
                                }
                                paint.setAlpha(alpha);
                                canvas.drawText(top, centerX, centerY - marginCenter + offset, paint);
                                paint.setColor(getResources().getColor(R.color.dialog_select));
                                paint.setAlpha((int) (offset * alphaScale));
                                canvas.drawText(top, centerX, centerY - marginCenter + offset, paint);
                            } else {
                                paint.setTextSize(smallTextSize);
                                paint.getTextBounds(top, 0, top.length(), textBounds);
                                paint.setColor(getResources().getColor(R.color.black));
                                alpha = (3 - i) * 64 + (int) (offset * alphaScale) / 4;
                                alpha = alpha <= (2 - i) * 64 ? (2 - i) * 64 : alpha;
                                alpha = alpha <= 0 ? 0 : alpha;
                                paint.setAlpha(alpha);
                                canvas.drawText(top, centerX, centerY - marginCenter + offset, paint);
                            }
                        }

                        if (selectIndex + i >= items.size()) {
                            // For example, with 10 items, selectIndex 9 and i = 2, this draws item
                            // 1.
                            String bottom = items.get((selectIndex + i) % items.size());
                            float marginCenter = (textBounds.bottom + textBounds.top) / 2 - i * itemHeight;
                            if (i == 1 && offset < 0) {
                                paint.setTextSize(smallTextSize - offset * sizeScale);
                                paint.getTextBounds(bottom, 0, bottom.length(), textBounds);
                                paint.setColor(getResources().getColor(R.color.black));
                                if (Math.abs(offset) >= itemHeight * 3 / 4) {
                                    alpha = 128 + (int) ((offset + itemHeight * 3 / 4) * alphaScale) * 2;
                                    alpha = alpha <= 0 ? 0 : alpha;
                                } else {
                                    alpha = 128;
                                }
                                paint.setAlpha(alpha);
                                canvas.drawText(bottom, centerX, centerY - marginCenter + offset, paint);
                                paint.setColor(getResources().getColor(R.color.dialog_select));
                                paint.setAlpha((int) Math.abs(offset * alphaScale));
                                canvas.drawText(bottom, centerX, centerY - marginCenter + offset, paint);
                            } else {
                                paint.setTextSize(smallTextSize);
                                paint.getTextBounds(bottom, 0, bottom.length(), textBounds);
                                paint.setColor(getResources().getColor(R.color.black));
                                alpha = (3 - i) * 64 - (int) (offset * alphaScale) / 4;
                                alpha = alpha <= (2 - i) * 64 ? (2 - i) * 64 : alpha;
                                alpha = alpha <= 0 ? 0 : alpha;
                                paint.setAlpha(alpha);
                                canvas.drawText(bottom, centerX, centerY - marginCenter + offset, paint);
                            }
                        }
                    }

                }
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Returning true for every event keeps this view receiving the whole gesture after
     * ACTION_DOWN.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the change since the last event is added, and downY is then moved to the
                // current y, so each pixel of travel counts once.
                offset += (event.getY() - downY);
                wrapOffset();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to the nearer item, then drops the fraction so the wheel rests centred.
                wrapOffsetHalf();
                offset = 0;
                break;
        }
        return true;
    }

    /**
     * No redraw is requested; the flag applies at the next draw.
     */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /**
     * The list is kept by reference rather than copied, and a redraw is requested.
     */
    public void setData(List<String> data) {
        this.items = data;
        invalidate();
    }

    /**
     * Even counts are rejected with a log; an accepted count is only stored in lineCount.
     */
    public void setLines(int lines) {
        if (lines % 2 == 0) {
            Log.e(logTag + "setLines", "lines 必须为奇数!");
            return;
        }
        lineCount = lines;
    }

    /**
     * No bounds check or redraw; onDraw wraps or clamps the value on its next pass.
     */
    public void setSelectIndex(int index) {
        this.selectIndex = index;
    }

    /**
     * Selects the first item equal to the argument. With no match the selection is unchanged, and
     * no redraw is requested.
     */
    public void setSelectItem(String item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(item)) {
                this.selectIndex = i;
                break;
            }
        }
    }
}
