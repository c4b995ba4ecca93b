/*
 * Draws a faint ring inset 1 dp from the view's edges and a short white tick, a line with a dot at
 * each end, placed inside the ring's left side and rotated about the center. The angle comes from
 * progress and from whether preValue has reached defalut_Value, which picks one of two angle
 * formulas; both values are plain fields set by their setters and read on the next draw.
 * setProgress requests that redraw from any thread.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class FMCirdrl extends View {
    private Paint ringPaint;
    private Paint linePaint;
    private Paint dotPaint;
    private int radius;
    private float progress;
    private double defalut_Value = 96.4;
    private double preValue;
    private Path path;

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private Paint createPaint(int color, Paint.Style style, int width) {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(style);
        p.setAntiAlias(true);
        // Alpha is set after the color, so it overrides the color's own alpha; 125 of 255 makes
        // the ring about half transparent.
        p.setAlpha(125);
        p.setStrokeWidth(width);
        return p;
    }

    private void initPaints() {

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setTextAlign(Paint.Align.CENTER);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setTextAlign(Paint.Align.CENTER);

        path = new Path();
    }

    public FMCirdrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public FMCirdrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FMCirdrl(Context context) {
        super(context);
        initPaints();
    }

    public void setProgress(float mProgress) {
        this.progress = mProgress;

        // invalidate may only be called on the main thread, so other threads use postInvalidate,
        // which queues the redraw onto it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public double getDefalut_Value() {
        return defalut_Value;
    }

    public double getPreValue() {
        return preValue;
    }

    public void setDefalut_Value(double defalut_Value) {
        this.defalut_Value = defalut_Value;
    }

    public void setPreValue(double preValue) {
        this.preValue = preValue;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        ringPaint = createPaint(Color.WHITE, Paint.Style.STROKE, 1);

        int width = getWidth();
        int height = getHeight();
        float cx = width / 2;
        float cy = height / 2;

        // Inset by 1 dp so the 1 px ring stroke stays inside the view.
        radius = (width / 2) - dpToPx(1);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Each branch ends with restore, so the rotation applies only to the tick and not to later
        // drawing.
        canvas.save();

        path.reset();
        if (preValue >= defalut_Value) {
            // At or above defalut_Value the angle is 90 - 90 * progress degrees: progress 0 turns
            // the tick 90 degrees clockwise, 1 leaves it unrotated and 2 turns it 90 degrees
            // counter-clockwise.
            canvas.rotate(progress * -90 + 90, cx, cy);
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setStrokeWidth(3);
            // The tick runs from 5 dp to 12 dp inside the ring's left edge at y = height - radius,
            // about 1 dp below the center on a square view; the dots are drawn filled, then the
            // style returns to stroke for the connecting line.
            canvas.drawCircle((cx - radius + dpToPx(5)), (height - radius), 1.5F, dotPaint);
            canvas.drawCircle((cx - radius + dpToPx(12)), (height - radius), 1.5F, dotPaint);
            dotPaint.setStyle(Paint.Style.STROKE);
            path.moveTo((cx - radius + dpToPx(5)), (height - radius));
            path.lineTo((cx - radius + dpToPx(12)), (height - radius));
            canvas.drawPath(path, dotPaint);
            canvas.restore();
        } else {
            // Below defalut_Value the angle is 90 * progress, so progress 0 leaves the tick at the
            // left and progress 1 turns it a quarter turn clockwise.
            canvas.rotate(progress * 90, cx, cy);
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setStrokeWidth(3);
            canvas.drawCircle((cx - radius + dpToPx(5)), (height - radius), 1.5F, dotPaint);
            canvas.drawCircle((cx - radius + dpToPx(12)), (height - radius), 1.5F, dotPaint);
            dotPaint.setStyle(Paint.Style.STROKE);
            path.moveTo((cx - radius + dpToPx(5)), (height - radius));
            path.lineTo((cx - radius + dpToPx(12)), (height - radius));
            canvas.drawPath(path, dotPaint);
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultLayoutWidth = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int defaultLayoutHeight = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    }

}
