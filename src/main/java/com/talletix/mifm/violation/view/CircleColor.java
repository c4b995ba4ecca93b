/*
 * Draws a circle as wide as the view in a color parsed from a hex string, either filled or as a
 * dashed one-pixel outline, with a centered white label on top. onDraw stores its canvas in a
 * field before drawBackground paints the circle and calls drawText, which draws through that
 * field, so the label is only drawn during a draw pass. setcolor and settxt store the new values,
 * and the next draw reads them; SideBar uses this view as the bubble that shows the touched
 * initial.
 */
package com.talletix.mifm.violation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleColor extends View {
    private boolean filled = true;
    private Canvas canvas;
    private String text = "";
    /**
     * Hex color string passed to Color.parseColor on every draw; a string it cannot parse throws
     * when the view draws.
     */
    private String color = "#7C7C7C";
    private Paint textPaint;
    private int radius;

    /**
     * scaledDensity includes the user's font-size setting, and adding 0.5 before the int cast
     * rounds to nearest, e.g. 28 sp at 2.0 gives 56.5, cut to 56 px.
     */
    private int spToPx(int sp) {
        float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }

    private Paint createPaint(int color, Paint.Style style, int width) {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(style);
        p.setAntiAlias(true);
        p.setStrokeWidth(width);

        return p;
    }

    private void drawBackground(Canvas canvas) {
        int colorValue = Color.parseColor(color);
        Paint paint = filled ?
                createPaint(colorValue, Paint.Style.FILL, 1) :
                this.createDashedPaint(colorValue, Paint.Style.STROKE, 1);

        int width = getWidth();
        int height = getHeight();
        int cx = width / 2;
        int cy = height / 2;

        // Half the width, so the circle touches the left and right edges whatever the height.
        radius = (width / 2);
        canvas.drawCircle(cx, cy, radius, paint);

        drawText(text);
    }

    private void drawText(String text) {
        int width = getWidth();
        int height = getHeight();
        int cx = width / 2;
        int cy = height / 2;

        radius = (width / 2);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextSize(spToPx(28));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Moving the baseline down by a third of the text size roughly centers the glyphs on cy;
        // with 56 px text the baseline sits 18 px below the center.
        canvas.drawText(text, cx, cy + spToPx(28) / 3, textPaint);
        // Requests another draw pass from inside onDraw, so the view keeps redrawing while shown.
        invalidate();
    }

    /**
     * 根据参数创建一个虚线画笔
     */
    private Paint createDashedPaint(int color, Paint.Style style, int width) {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(style);
        p.setAntiAlias(true);

        // Pattern alternates 1 px on, 2 off, 4 on, 8 off, starting 1 px into the pattern.
        p.setPathEffect(new DashPathEffect(new float[]{1, 2, 4, 8}, 1));

        p.setStrokeWidth(width);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        drawBackground(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultLayoutWidth = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int defaultLayoutHeight = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

    }

    public CircleColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircleColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleColor(Context context) {
        super(context);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
    };

    public void setcolor(String color) {
        this.color = color;
        handler.sendEmptyMessage(0);
    }

    public void settxt(String text) {
        this.text = text;
        handler.sendEmptyMessage(0);
    }
}
