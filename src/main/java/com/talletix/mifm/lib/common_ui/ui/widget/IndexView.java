/*
 * Draws a row of page-indicator dots near the bottom of the view, with one highlighted dot that
 * slides between positions as the page scrolls. The dot geometry is computed on the first draw
 * with more than one page and then kept, so later size changes do not move the dots.
 * setIndexCounts sets the number of dots, and setXTranl sets the selected page and the scroll
 * fraction; each triggers a redraw.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.common_ui.R;

public class IndexView extends View {

    private Paint mPaint;
    private int innerCircle;
    private int CIRCLE_DIS;
    private int centerY;
    private int count = 1;
    private int m_Index = 0;
    private int centerX;
    private float xTranl = 0;
    /**
     * Guards the one-time geometry calculation in onDraw.
     */
    private boolean isFirst = true;

    public IndexView(Context ctx) {
        super(ctx);
        initialize();
    }

    public IndexView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initialize();
    }

    public IndexView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initialize();
    }

    protected void initialize() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single page shows no indicator.
        if(this.count == 1)
        {
            return;
        }

        if(isFirst){
            isFirst = false;
            // Example: a height of 300 gives centerY=288, a dot radius of 2 and a spacing of 12.
            centerY       = getHeight()*24/25;    // 设置为底部的1/25处开始画点
            centerX       = getWidth()/2;         // 设置为水平方向的中点开始画点

            innerCircle    = getHeight()/150;      // 点的半径
            CIRCLE_DIS      =  innerCircle*6;       // 点间的距离
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);

        /* 未选中的点的颜色 */
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_30));

        // An even count straddles the centre at half-spacing offsets, for example ±6 and ±18 for
        // four dots; an odd count puts one dot on the centre.
        if(count%2 == 0)
        {
            for(int i=1; i<= count/2; i++)
            {
                canvas.drawCircle(centerX+CIRCLE_DIS*(i-0.5f), centerY, innerCircle, mPaint);
                canvas.drawCircle(centerX-CIRCLE_DIS*(i-0.5f), centerY, innerCircle, mPaint);
            }
        }else
        {
            canvas.drawCircle(centerX, centerY, innerCircle, mPaint);
            for(int i=1; i<= count/2; i++)
            {
                canvas.drawCircle(centerX+CIRCLE_DIS*i, centerY, innerCircle, mPaint);
                canvas.drawCircle(centerX-CIRCLE_DIS*i, centerY, innerCircle, mPaint);
            }
        }

        mPaint.setStyle(Paint.Style.FILL);

        /* 选中的点的颜色 */
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        if(count%2 == 0)
        {
            // Example: count 4, index 1, xTranl 0 gives 12*(0.5+1-2)=-6, which is the second dot;
            // xTranl moves the highlight part of the way toward the next dot.
            canvas.drawCircle(centerX+CIRCLE_DIS*(xTranl+0.5f+m_Index-count/2.0f), centerY, innerCircle, mPaint);
        }else
        {
            // count/2 is integer division here, so with count 3 and index 0 the offset is
            // 12*(0-1)=-12, the leftmost dot.
            canvas.drawCircle(centerX+CIRCLE_DIS*(xTranl+m_Index-count/2), centerY, innerCircle, mPaint);
        }

    }

    /**
     * 设置滑动的页码提示个数
     * @param counts 页码个数
     */
    public void setIndexCounts(int counts){
        this.count = counts;
        invalidate();
    }

    /**
     * 设置选中的页码
     * @param index 选中的页
     * @param xTranl 滚动的百分比
     */
    public void setXTranl(int index, float xTranl) {
        this.m_Index = index;
        this.xTranl = xTranl;
        invalidate();
    }

}
