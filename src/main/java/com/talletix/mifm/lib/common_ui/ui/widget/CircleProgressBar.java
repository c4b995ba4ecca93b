/*
 * Draws a thin circular ring with a progress arc over it, in one of two modes. In MOD_NUM the arc
 * starts at the top and its sweep follows progress/maxProgress as set from outside. In MOD_BAR
 * each draw rotates the canvas one more degree, steps progress itself and schedules the next
 * frame, giving a spinning arc that grows and then shrinks. Centre and radius are taken from the
 * view size at the first draw and then kept.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.common_ui.R;

public class CircleProgressBar extends View
{
    private Paint mPaint;

    private int CIRCLE_RAD;
    private int circleX, circleY;

    private int MOD = 1;
    public static final int MOD_NUM = 1;
    public static final int MOD_BAR = 2;

    private int maxProgress = 100;
    private int progress = 0;

    private int progressColor;

    private int degrees = 0;
    private boolean isFirst = true;

    private boolean isAdd = true;

    public CircleProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public CircleProgressBar(Context context)
    {
        super(context);
        initialize();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize()
    {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        progressColor = ContextCompat.getColor(getContext(), R.color.white_50);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isFirst) {
            isFirst = false;
            circleX = getWidth() / 2;
            circleY = getHeight() / 2;
            // The radius comes from the height alone, one pixel less than half of it, so the
            // circle fits the view's height.
            CIRCLE_RAD = circleY - 1;
        }

        mPaint.setStrokeWidth(2);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_10));
        canvas.drawCircle(circleX, circleY, circleY - 1, mPaint);

        int left = circleX - CIRCLE_RAD;
        int top = circleY - CIRCLE_RAD;
        int right = circleX + CIRCLE_RAD;
        int bottom = circleY + CIRCLE_RAD;

        RectF rectF = new RectF(left, top, right, bottom);

        mPaint.setStrokeWidth(2);
        mPaint.setColor(progressColor);

        if (MOD_NUM == MOD) {
            // Angle 270 is the top in Android's clockwise degrees, so progress 25 of 100 sweeps 90
            // degrees round to the right-hand side.
            canvas.drawArc(rectF, 270f, 360f * progress / maxProgress, false, mPaint);
        } else {
            canvas.save();
            canvas.rotate(degrees, circleX, circleY);

            // The growing phase adds one step per frame and switches to shrinking once progress
            // reaches 101. The shrinking phase steps down until -1 switches it back.
            if (isAdd) {
                canvas.drawArc(rectF, 270f, 360f * progress / maxProgress, false, mPaint);
                progress ++;
                if (101 == progress) isAdd = false;

            } else {
                // Start plus sweep always equals 630, one full turn past 270, so the shrinking arc
                // keeps its end at the top. At progress 50 it runs from 90 through to 270 degrees.
                canvas.drawArc(rectF, 630f - (360f * progress / maxProgress), 360f * progress / maxProgress, false, mPaint);
                progress --;
                if (-1 == progress) isAdd = true;
            }

            canvas.restore();
            degrees ++;
            // Requesting another frame from inside onDraw keeps the bar animating for as long as
            // it is drawn in this mode.
            postInvalidate();
        }
    }

    public void setMax(int max)
    {
        maxProgress = max;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        postInvalidate();
    }

    public void setMod(int mod)
    {
        // Any value other than the two constants falls back to MOD_NUM.
        if (mod == MOD_NUM || mod == MOD_BAR) {
            MOD = mod;
        } else {
            MOD = MOD_NUM;
        }
        postInvalidate();
    }

    public void setColor(int color)
    {
        progressColor = color;
        postInvalidate();
    }
}
