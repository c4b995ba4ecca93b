/*
 * Draws a faint white ring and a short white bar left of centre, turned about the centre by 90
 * times the refresh value: downward when the previous value is at least the current one, upward
 * otherwise. Each setter stores its value and schedules a redraw.
 */
package com.talletix.mifm.app.bc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.lib.common_ui.util.DimensionUtil;

public class FMCircle extends View {
    private Paint mPaint;
    private Path path;
    private RectF rectF;
    private float value;
    private double preValue;
    /**
     * With preValue starting at zero, the bar first turns upward until the setters change the
     * comparison.
     */
    private double curValue = 96.4D;
    public FMCircle(Context context) {
        super(context);
        init();
    }
    public FMCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public FMCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        path = new Path();
        rectF = new RectF();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int cy = h / 2;
        // The bar runs from 6dp to 13dp off the left edge and is 3px tall, vertically centred.
        rectF.set(dp2px(6), cy - 1.5F,dp2px(13),cy + 1.5F);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int cx = width / 2;
        int cy = height / 2;
        // Half the width is used, so the ring fits a square view.
        float radius = (float)cx - dp2px(1);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setAlpha(125);
        canvas.drawCircle((float)cx,(float)cy,radius,mPaint);
        canvas.save();

        path.reset();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(255);

        if (preValue >= curValue ){
            // Positive canvas angles turn clockwise, so value 1 gives -90 degrees and swings the
            // bar's left end straight down.
            canvas.rotate(-90 * value, cx, cy);
        }else {
            canvas.rotate(90 * value, cx, cy);
        }
        canvas.drawRoundRect(rectF,1.5F,1.5F,mPaint);
        // Restoring drops the rotation so later drawing on this canvas is not turned.
        canvas.restore();

    }
    public void setCurValue (double value){
        this.curValue = value;
        postInvalidate();
    }
    public void setPreValue (double value){
        this.preValue = value;
        postInvalidate();
    }
    /**
     * 0 keeps the bar level; 0.5 tilts it 45 degrees.
     */
    public void refresh(float value) {
        this.value = value ;
        postInvalidate();
    }
    private float dp2px(int values) {
        return DimensionUtil.dp2px(values);
    }

}
