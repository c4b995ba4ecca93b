/*
 * Reveals or hides a bitmap by drawing only a horizontal band of it that grows or shrinks,
 * anchored to the top or bottom of the view. startAnim records the direction flags and duration,
 * resets nowTime and starts a background thread. That thread's run loop advances nowTime in 5 ms
 * steps and posts a redraw at each step. onDraw turns nowTime / durationTime into the band's
 * height, copies the matching slice of the bitmap scaled into the same slice of the view, and then
 * fills that slice with the paint colour on top. setImageBitmap does not redraw by itself.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.common_ui.R;

/**
 * 抽屉式展开/收起动画，按进度裁剪绘制bitmap
 */
public class SpreadAnimaView extends View implements Runnable {
    private Paint mPaint;
    private Bitmap bitmap = null;
    /**
     * Animation length and elapsed time in milliseconds; both start at 1, so a draw before
     * startAnim uses a fraction of 1.
     */
    private int durationTime = 1;
    private int nowTime = 1;
    private boolean fromTop = true;// 是不是从上面开始展开
    private boolean toTop = true;// 是不是向上覆盖

    public SpreadAnimaView(Context context) {
        super(context);
        initialize();
    }

    public SpreadAnimaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SpreadAnimaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * create Paint
     */
    private void initialize() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.more_bg));
        mPaint.setAntiAlias(true);
    }

    /**
     * 赋值bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 一上来就可以执行这个方法，也可以放在setImageBitmap()方法的后面
     *
     * @param fromTop 是否从上面展开
     * @param toTop   是否是偏向上面覆盖
     */
    public void startAnim(int durationTime, boolean fromTop, boolean toTop) {
        this.fromTop = fromTop;
        this.toTop = toTop;
        this.durationTime = durationTime;
        this.nowTime = 0;
        // Each call starts its own thread running run().
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            // Pauses 50 ms before the first frame.
            Thread.sleep(50);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        while (true) {
            try {
                // postInvalidate is used because this loop runs off the UI thread.
                postInvalidate();
                Thread.sleep(5);
                nowTime += 5;
                // The loop ends once nowTime reaches durationTime + 5; e.g. with durationTime 20,
                // redraws are posted at nowTime 0, 5, 10, 15 and 20, so the final step's frame is
                // also requested.
                if (nowTime >= durationTime + 5) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Rect rect1 = null;
        Rect rect2 = null;
        // fromTop keeps the band's top at 0, otherwise its bottom at the view's bottom. The moving
        // edge sits at (1 − fraction) of the height and travels upward when toTop is set,
        // otherwise it sits at fraction and travels downward.
        if (fromTop) {
            if (toTop) {
                // E.g. durationTime 200, nowTime 50 and a 400 px view give a fraction of 0.25, so
                // the band covers view rows 0 to 300 and the top three quarters of the bitmap.
                rect1 = new Rect(0, 0, bitmap.getWidth(),
                        (int) (bitmap.getHeight() * (1 - (float) nowTime / durationTime)));
                rect2 = new Rect(0, 0, getWidth(), (int) (getHeight() * (1 - (float) nowTime / durationTime)));
            } else {
                // These branches use integer arithmetic, multiplying height by nowTime before
                // dividing; e.g. 400×50/200 = 100.
                rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() * nowTime / durationTime);
                rect2 = new Rect(0, 0, getWidth(), getHeight() * nowTime / durationTime);
            }
        } else {
            if (toTop) {
                rect1 = new Rect(0, (int) (bitmap.getHeight() * (1 - (float) nowTime / durationTime)),
                        bitmap.getWidth(), bitmap.getHeight());
                rect2 = new Rect(0, (int) (getHeight() * (1 - (float) nowTime / durationTime)), getWidth(), getHeight());
            } else {
                rect1 = new Rect(0, bitmap.getHeight() * nowTime / durationTime, bitmap.getWidth(), bitmap.getHeight());
                rect2 = new Rect(0, getHeight() * nowTime / durationTime, getWidth(), getHeight());
            }
        }
        // The bitmap slice is scaled into rect2, and then rect2 is filled with mPaint's colour
        // over it.
        canvas.drawBitmap(bitmap, rect1, rect2, null);
        canvas.drawRect(rect2, mPaint);
    }
}
