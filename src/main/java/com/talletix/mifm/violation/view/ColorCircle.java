/*
 * Draws a circle centered in the view, either filled or outlined in a chosen color, with white
 * text centered over it. The setters store the color, mode and text, then request a redraw. onDraw
 * keeps the canvas in a field and calls drac, which draws the circle and then calls drawtxt.
 * drawtxt paints on that stored canvas, so it only works during an onDraw pass.
 */
package com.talletix.mifm.violation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircle extends View {
    private int color;
    private int radio;
    private Canvas canvas;
    /**
     * True draws a filled circle and false draws an outline; it starts true, so a new view draws
     * filled.
     */
    private boolean cirmode = true;
    private Paint paintText;
    private  String mess = "";

    public ColorCircle(Context context) {
        super(context);
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        drac(canvas);
    }

    private void drac(Canvas c) {
        Paint paint;
        if (cirmode) {
            //实心
            paint = generatePaint2(color, Style.FILL, 1);
        } else {
            //空心
            paint = generatePaint(color, Style.STROKE, 1);
        }
        int width = getWidth();
        int height = getHeight();
        int x = width / 2;
        int y =height / 2;
        // The radius is half the width, so a 100-pixel-wide view gets radius 50. In outline mode
        // it drops to 49 so the outline stays inside the view bounds.
        radio = x;
        if(!cirmode){
            radio--;
        }
        c.drawCircle(x, y, radio , paint);
        drawtxt(mess);
    }
    private void drawtxt(String mess){
        int width = getWidth();
        int height = getHeight();
        int x = width / 2;
        int y =height / 2;
        radio = x;
        paintText = new Paint();
        paintText.setStyle(Style.STROKE);
        paintText.setColor(Color.WHITE);
        paintText.setAntiAlias(true);
        paintText.setDither(true);
        paintText.setTextSize(sp2px(40-12));
        paintText.setTextAlign(Paint.Align.CENTER);
        // The text is centered on x, and adding a third of the text size to the baseline moves the
        // glyphs down toward the vertical middle.
        canvas.drawText(mess, x, y + sp2px(40-12)/3, paintText);
        invalidate();

    }
    private int sp2px(int spValue) {
        final float fontScale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        // Scales by font density and rounds to the nearest pixel: with scaledDensity 2.0, 28 sp
        // gives 56.5, which truncates to 56.
        return (int) (spValue * fontScale + 0.5f);
    }
    public void setcolor(int color) {
        this.color = color;
        postInvalidate();
    }
    public void settxt(String mess){
        this.mess = mess;
        postInvalidate();
    }
    /**
     * postInvalidate can be called off the UI thread, and the new values take effect on the next
     * draw.
     */
    public void setcir(boolean cirmode, int color) {
        this.color = color;
        this.cirmode = cirmode;
        postInvalidate();
    }
    private Paint generatePaint2(int color, Style style, int strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(color); //设置颜色
        paint.setStyle(style); //设置轮廓类型
        paint.setAntiAlias(true); //抗锯齿
        paint.setStrokeWidth(strokeWidth);
        return paint;

    }

    private Paint generatePaint(int color, Style style, int strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(color); //设置颜色
        paint.setStyle(style); //设置轮廓类型,空心
        paint.setAntiAlias(true); //抗锯齿
        return paint;
    }
}
