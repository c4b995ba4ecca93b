/*
 * Draws a decoded or supplied bitmap scaled into a horizontal band of the view. Above the band's
 * right side it adds a thin white circled cross, joined to the picture by a short vertical line.
 * onSizeChanged places the band from the view size, onDraw paints only while a bitmap is set, and
 * isClick lets a caller test whether a touch lands inside the band.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AdsPicView extends View
{
    private Bitmap adsPic;
    private PaintFlagsDrawFilter flagsDrawFilter;
    private Paint paint;
    private RectF rect;

    public AdsPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public AdsPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AdsPicView(Context context) {
        super(context);
        initialize();
    }

    private void initialize()
    {
        setFocusable(true);
        // Turns on bitmap filtering and anti-aliasing for every draw on the canvas, which smooths
        // the scaled picture.
        flagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        rect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band's top sits at 61/159 of the height, and the band is 52/85 of the width tall.
        // For a 170 x 318 view that gives top 122 and bottom 226, spanning the full width.
        rect.set(0, h * 61f / 159f, w, h * 61f / 159f + w * 52f / 85f);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.setDrawFilter(flagsDrawFilter);

        if (adsPic != null) {
            paint.setAlpha(0xff);
            canvas.drawBitmap(adsPic, null, rect, paint);

            paint.setAlpha(0xe6);
            // The cross centre lies at 167/178 of the band width and sits above the band top by
            // 52/215 of the band height; its radius is 16/215 of that height. cr is about 0.4 r,
            // so the diagonal strokes stay inside the circle.
            float x = rect.width() * 167f / 178f;
            float y = rect.top - rect.height() * 52f / 215f;
            float r = rect.height() * 16f / 215f;
            float cr = 3.25f * r / 8f;
            canvas.drawLine(x, rect.top, x, y + r, paint);
            canvas.drawCircle(x, y, r, paint);
            canvas.drawLine(x - cr, y - cr, x + cr, y + cr, paint);
            canvas.drawLine(x - cr, y + cr, x + cr, y - cr, paint);
        }

        super.onDraw(canvas);
    }

    public void setImageResource(final int res)
    {
        adsPic = BitmapFactory.decodeResource(getContext().getResources(), res);
        postInvalidate();
    }

    public void setImageBitmap(final Bitmap bitmap)
    {
        adsPic = bitmap;
        postInvalidate();
    }

    /**
     * Tests only the picture band, not the cross, using the view-local coordinates MotionEvent
     * reports.
     */
    public boolean isClick(MotionEvent event)
    {
        return rect.contains(event.getX(), event.getY());
    }
}
