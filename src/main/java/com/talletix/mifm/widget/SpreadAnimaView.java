/*
 * Reveals or hides a bitmap as a horizontal band that grows or shrinks from the top or the bottom.
 * The bitmap slice is drawn first, and the same area is then painted over with a fill in a color
 * from resources. startAnimation sets the mode, resets step to 0 and runs run on a new thread.
 * After 50 ms, run raises step by 5 every 5 ms and posts a redraw each time. onDraw maps step /
 * maxStep to the rows taken from the bitmap and from the view. Nothing is drawn until
 * setImageBitmap supplies a bitmap.
 */
package com.talletix.mifm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SpreadAnimaView extends View implements Runnable {

    private Paint paint;
    private Bitmap bitmap = null;
    /**
     * Must be positive when drawing, because the non-inverted cases divide by it in integer math.
     */
    private int maxStep = 1;
    private int step = 1;
    private boolean anchorTop = true;
    private boolean inverted = true;

    public SpreadAnimaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public SpreadAnimaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SpreadAnimaView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(getResources().getColor(2131165243));
        paint.setAntiAlias(true);
    }

    public void startAnimation(int max, boolean anchorTop, boolean inverted) {
        this.anchorTop = anchorTop;
        this.inverted = inverted;
        maxStep = max;
        step = 0;
        new Thread(this).start();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            Rect src;
            Rect dst;

            // E.g. height 400, maxStep 100 and step 25: anchored at the top and inverted, the band
            // is rows 0..300 and shrinks as step grows. Non-inverted, it is rows 0..100 and grows.
            // Anchored at the bottom, the same splits are measured from the lower edge.
            if (anchorTop) {
                if (inverted) {
                    src = new Rect(0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * (1.0f - (float) step / (float) maxStep)));
                    dst = new Rect(0, 0, getWidth(), (int) (getHeight() * (1.0f - (float) step / (float) maxStep)));
                } else {
                    src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() * step / maxStep);
                    dst = new Rect(0, 0, getWidth(), getHeight() * step / maxStep);
                }
            } else {
                if (inverted) {
                    src = new Rect(0, (int) (bitmap.getHeight() * (1.0f - (float) step / (float) maxStep)), bitmap.getWidth(), bitmap.getHeight());
                    dst = new Rect(0, (int) (getHeight() * (1.0f - (float) step / (float) maxStep)), getWidth(), getHeight());
                } else {
                    src = new Rect(0, (bitmap.getHeight() * step / maxStep), bitmap.getWidth(), bitmap.getHeight());
                    dst = new Rect(0, (getHeight() * step / maxStep), getWidth(), getHeight());
                }
            }
            canvas.drawBitmap(bitmap, src, dst, null);
            // The fill covers exactly the destination band drawn just above.
            canvas.drawRect(dst, paint);
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // 出错时重新进入循环，直到步进超过最大值
        while (true) {
            // If an exception escapes the inner loop, the loop is re-entered without resetting
            // step, so counting resumes where it stopped.
            try {
                // step ends at the first multiple of 5 not below maxStep + 5, e.g. 105 for max
                // 100. Redraws near the end can therefore read a step slightly above maxStep.
                do {
                    postInvalidate();
                    Thread.sleep(5);
                    step += 5;
                } while (step < (maxStep + 5));
                return;
            } catch (Exception e) {
            }
        }
    }

    /**
     * No redraw is requested here; the bitmap appears on the next draw, such as the first frame of
     * an animation.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
