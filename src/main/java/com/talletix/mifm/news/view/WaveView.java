/*
 * Draws a white sine stroke across the whole width, rebuilding one reused Path from the current
 * size on every onDraw. Nothing animates it, so it changes only when the view is redrawn, for
 * example after a resize.
 */
package com.talletix.mifm.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 新闻播报页的声波：横贯视图的一条正弦线（两个周期，振幅为高度的四分之一）
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        float amplitude = getHeight() / 4f;
        path.reset();
        path.moveTo(0, centerY);
        for (int x = 1; x <= width; x++) {
            // y grows downward, so the line dips below the centre first; with a width of 400, x =
            // 50 gives sin(π/2) = 1, the lowest point at centerY + amplitude, and x = 100 is back
            // on the centre line.
            path.lineTo(x, centerY + amplitude * (float) Math.sin(4 * Math.PI * x / width));
        }
        canvas.drawPath(path, paint);
    }
}
