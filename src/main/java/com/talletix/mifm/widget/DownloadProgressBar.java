/*
 * Draws a horizontal progress bar: a rounded track across the whole view, then a rounded fill in a
 * second colour whose width is progress divided by maxProgress, times the view width. setProgress
 * triggers the redraw.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.R;

public class DownloadProgressBar extends View {
    private Paint mPaint;
    private int maxProgress = 100;
    private int progress = 0;

    public DownloadProgressBar(Context context) {
        super(context);
        initialize();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int w = getWidth();
        int h = getHeight();

        mPaint.setColor(ContextCompat.getColor(getContext(),R.color.color_ebebeb));
        canvas.drawRoundRect(new RectF(0, 0, w, h),5,5, mPaint);

        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_ff5a00));
        // Example: w=300, progress 40 and max 100 give a fill ending at x=120.
        canvas.drawRoundRect(new RectF(0, 0,  (float)(progress*w)/maxProgress, h),5,5, mPaint);
        canvas.restore();
    }

    /**
     * Does not invalidate, so a new maximum shows on the next redraw, which setProgress triggers.
     */
    public void setMax(int max){
        this.maxProgress = max;
    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }
}
