/*
 * The setters only store fields, and onDraw works out the layout again on every pass. It takes
 * padding and dp offsets, sets aside the legend row and picks the radius by value position. It
 * then draws the slices, hole, centre text, values and legend, and saves the centre and radii so
 * that indexAt can map a later tap to a slice. onTouchEvent acts only on ACTION_UP. animateY
 * changes phase, which scales the sweeps in both drawing and hit-testing. Unlike MPAndroidChart's
 * PieChart, this chart cannot be rotated by dragging, so setRotationEnabled and
 * setDragDecelerationFrictionCoef change nothing.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieChart: a View that draws the entries of its PieData as pie
 * slices in their colours, plainly: the slices (with the data set's gaps), the hole with its
 * transparent ring, the centre text, each slice's value and a legend row of colours and labels.
 * A tap on a slice selects it (it moves out by the data set's selection shift) and tells the
 * OnChartValueSelectedListener; a tap elsewhere, or on the selected slice, clears the selection.
 * The chart does not rotate. Sizes given by the app (offsets, text sizes, slice gaps) are in dp.
 */
public class PieChart extends View {

    private static final float CENTER_TEXT_SIZE = 12f;
    private static final float LEGEND_TEXT_SIZE = 11f;
    private static final float LEGEND_FORM_SIZE = 8f;
    private static final float LEGEND_FORM_SPACE = 4f;
    private static final float LEGEND_ITEM_SPACE = 12f;
    private static final float LEGEND_TOP_SPACE = 8f;
    private static final float VALUE_TEXT_SPACE = 3f;

    private PieData data;
    private boolean usePercentValues;
    /**
     * getDescription hands this out, but it is never drawn, whereas MPAndroidChart writes an
     * enabled description's text in the chart's bottom-right corner.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private CharSequence centerText;
    private int centerTextColor = Color.BLACK;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private OnChartValueSelectedListener listener;
    /** Index of the selected slice, -1 for none. */
    private int selected = -1;
    /** Share of each slice's sweep drawn so far: 1 except while animateY runs. */
    private float phase = 1f;
    private ValueAnimator animator;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    // Geometry of the last draw, used to find the slice under a tap.
    private float centerX, centerY, radius, innerRadius, outerRadius;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param usePercentValues true writes each value as its percentage of the sum of all values
     */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Extra room, in dp, kept free around the chart on top of the view's padding.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    /**
     * The chart does not turn when dragged, so there is no deceleration to set.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /**
     * @param alpha 0 (invisible) to 255 (opaque)
     */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /**
     * @param percent hole radius in percent of the pie radius
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /**
     * @param percent radius of the see-through ring around the hole, in percent of the pie radius
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /**
     * This chart writes no labels on the slices (the legend names them), so there is nothing to
     * switch.
     */
    public void setDrawEntryLabels(boolean enabled) {
    }

    /**
     * @param angle where the first slice starts, in degrees clockwise from three o'clock
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * The chart does not rotate by touch, so there is nothing to switch.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /**
     * Selects the slice of the first highlight; null or an empty array clears the selection. The
     * listener is not told.
     */
    public void highlightValues(Highlight[] highlights) {
        selected = highlights == null || highlights.length == 0 ? -1 : highlights[0].getIndex();
        invalidate();
    }

    /**
     * Lets the slices grow from nothing to their full sweep over the given time.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (animator != null) {
            animator.cancel();
        }
        phase = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float valueSum() {
        float sum = 0f;
        for (PieEntry entry : data.getDataSet().getEntries()) {
            sum += entry.getY();
        }
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        radius = 0f;
        // Without data nothing is drawn, whereas MPAndroidChart writes its no-data text in the
        // view. Setting radius to 0 first makes indexAt ignore taps until a full draw has stored
        // new geometry.
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = valueSum();
        if (sum <= 0f) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + offsetLeft * density;
        float top = getPaddingTop() + offsetTop * density;
        float right = getWidth() - getPaddingRight() - offsetRight * density;
        float bottom = getHeight() - getPaddingBottom() - offsetBottom * density;

        // The legend takes one row at the bottom; drawn inside, it leaves the pie its room.
        float legendTop = 0f;
        float legendHeight = 0f;
        if (legend.isEnabled()) {
            textPaint.setTextSize(LEGEND_TEXT_SIZE * density);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            legendHeight = Math.max(fm.descent - fm.ascent, LEGEND_FORM_SIZE * density);
            legendTop = bottom - legendHeight;
            if (!legend.isDrawInside()) {
                bottom = legendTop - LEGEND_TOP_SPACE * density;
            }
        }

        String[] values = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float value = usePercentValues ? entries.get(i).getY() / sum * 100f : entries.get(i).getY();
            values[i] = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
        }
        textPaint.setTextSize(data.getValueTextSize() * density);
        Paint.FontMetrics valueMetrics = textPaint.getFontMetrics();
        float valueSpace = VALUE_TEXT_SPACE * density;

        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float shift = set.getSelectionShift() * density;
        float part1 = set.getValueLinePart1Length();
        float part2 = set.getValueLinePart2Length();
        float r;
        if (outside) {
            // Values outside need room beside the pie for the two line parts and the text.
            float textWidth = 0f;
            for (String value : values) {
                textWidth = Math.max(textWidth, textPaint.measureText(value));
            }
            float byWidth = ((right - left) / 2f - shift - valueSpace - textWidth) / (1f + part1 + part2);
            float byHeight = ((bottom - top) / 2f - shift - (valueMetrics.descent - valueMetrics.ascent) / 2f) / (1f + part1);
            r = Math.min(byWidth, byHeight);
        } else {
            r = Math.min(right - left, bottom - top) / 2f - shift;
        }
        if (r <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;

        // Slices, each shortened by the slice space measured along the rim.
        slicePaint.setStyle(Paint.Style.FILL);
        float gap = entries.size() > 1 ? (float) Math.toDegrees(set.getSliceSpace() * density / r) : 0f;
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / sum * 360f * phase;
            double mid = Math.toRadians(angle + sweep / 2f);
            float dx = i == selected ? (float) Math.cos(mid) * shift : 0f;
            float dy = i == selected ? (float) Math.sin(mid) * shift : 0f;
            if (sweep > gap) {
                oval.set(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            }
            angle += sweep;
        }

        float hole = 0f;
        if (drawHole) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, slicePaint);
            slicePaint.setColor(holeColor);
            hole = r * holeRadius / 100f;
            canvas.drawCircle(cx, cy, hole, slicePaint);
        }

        if (drawCenterText && centerText != null && centerText.length() > 0) {
            textPaint.setTextSize(CENTER_TEXT_SIZE * density);
            textPaint.setColor(centerTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            String[] lines = centerText.toString().split("\n");
            float y = cy - lineHeight * lines.length / 2f - fm.ascent;
            for (String line : lines) {
                canvas.drawText(line, cx, y, textPaint);
                y += lineHeight;
            }
        }

        // Values: outside at the end of a radial then horizontal line, otherwise on the slice.
        textPaint.setTextSize(data.getValueTextSize() * density);
        textPaint.setColor(data.getValueTextColor());
        // The value lines take the value text colour, whereas MPAndroidChart's PieDataSet has a
        // separate value line colour that is black by default.
        linePaint.setColor(data.getValueTextColor());
        linePaint.setStrokeWidth(density);
        float baselineShift = -(valueMetrics.ascent + valueMetrics.descent) / 2f;
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getY() / sum * 360f * phase;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            float ox = cx + (i == selected ? cos * shift : 0f);
            float oy = cy + (i == selected ? sin * shift : 0f);
            if (outside) {
                float start = r * set.getValueLinePart1OffsetPercentage() / 100f;
                float x2 = ox + cos * r * (1f + part1);
                float y2 = oy + sin * r * (1f + part1);
                boolean rightSide = cos >= 0f;
                float x3 = x2 + (rightSide ? 1f : -1f) * r * part2;
                canvas.drawLine(ox + cos * start, oy + sin * start, x2, y2, linePaint);
                canvas.drawLine(x2, y2, x3, y2, linePaint);
                textPaint.setTextAlign(rightSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(values[i], x3 + (rightSide ? valueSpace : -valueSpace), y2 + baselineShift, textPaint);
            } else {
                float textRadius = (r + hole) / 2f;
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(values[i], ox + cos * textRadius, oy + sin * textRadius + baselineShift, textPaint);
            }
            angle += sweep;
        }

        if (legend.isEnabled()) {
            // This is always a single row centred under the pie with black text, whereas
            // MPAndroidChart's legend follows its alignment, orientation and colour settings and
            // by default sits at the bottom left.
            drawLegend(canvas, set, (left + right) / 2f, legendTop, legendHeight, density);
        }

        centerX = cx;
        centerY = cy;
        radius = r;
        innerRadius = hole;
        outerRadius = r + shift;
    }

    /**
     * One row, centred on centreX: per slice a square in its colour followed by its label.
     */
    private void drawLegend(Canvas canvas, PieDataSet set, float centreX, float top, float height, float density) {
        List<PieEntry> entries = set.getEntries();
        textPaint.setTextSize(LEGEND_TEXT_SIZE * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float form = LEGEND_FORM_SIZE * density;
        float formSpace = LEGEND_FORM_SPACE * density;
        float itemSpace = LEGEND_ITEM_SPACE * density;
        float width = 0f;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel();
            width += form + (label != null ? formSpace + textPaint.measureText(label) : 0f) + (i > 0 ? itemSpace : 0f);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float middle = top + height / 2f;
        float x = centreX - width / 2f;
        for (int i = 0; i < entries.size(); i++) {
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, middle - form / 2f, x + form, middle + form / 2f, slicePaint);
            x += form;
            String label = entries.get(i).getLabel();
            if (label != null) {
                x += formSpace;
                canvas.drawText(label, x, middle - (fm.ascent + fm.descent) / 2f, textPaint);
                x += textPaint.measureText(label);
            }
            x += itemSpace;
        }
    }

    /**
     * @return index of the slice drawn under the point, or -1 for none (the hole included)
     */
    private int indexAt(float x, float y) {
        if (radius <= 0f) {
            return -1;
        }
        double distance = Math.hypot(x - centerX, y - centerY);
        if (distance < innerRadius || distance > outerRadius) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - rotationAngle;
        angle = (angle % 360f + 360f) % 360f;
        List<PieEntry> entries = data.getDataSet().getEntries();
        float sum = valueSum();
        float start = 0f;
        for (int i = 0; i < entries.size(); i++) {
            start += entries.get(i).getY() / sum * 360f * phase;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = indexAt(event.getX(), event.getY());
            if (index < 0 || index == selected) {
                selected = -1;
                if (listener != null) {
                    listener.onNothingSelected();
                }
            } else {
                selected = index;
                if (listener != null) {
                    listener.onValueSelected(data.getDataSet().getEntries().get(index), new Highlight(index));
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }
}
