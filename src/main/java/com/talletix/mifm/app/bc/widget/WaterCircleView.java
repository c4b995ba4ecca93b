/*
 * Draws a pulsing set of concentric white stroked circles on a transparent SurfaceView placed
 * above other windows, redrawn by a background thread about every 500 ms. The first surfaceCreated
 * callback starts that thread; each pass locks the holder's canvas, lets drawView clear it and
 * paint one to three rings from the shared counter, then posts the frame. Calling stop clears the
 * loop flag so the thread ends after its current pass.
 */
package com.talletix.mifm.app.bc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.lib.common_util.LogUtil;

public class WaterCircleView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    private Paint mPaint;
    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    /**
     * Cycles 1, 2, 3, 1 and sets how many rings the next frame shows.
     */
    private int number = 1;

    /**
     * Keeps a re-created surface from starting a second drawing thread.
     */
    private boolean isFirst = true;
    private boolean isThreadRunning = true;

    public WaterCircleView (Context context) {
        super(context);
        initialize();
    }

    public WaterCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WaterCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(getResources().getColor(R.color.white));
        setZOrderOnTop(true);// 使SurfaceView放到最顶层
        surfaceHolder = getHolder();
        // 设置surfaceview为透明
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (isFirst) {
            isFirst = false;
            new Thread(this).start();
        }
        LogUtil.e("WaterCircleView","surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.e("WaterCircleView","surfaceDestroyed");
    }

    @Override
    public void run() {
        while (isThreadRunning) {
            try {
                if (surfaceHolder != null) {
                    canvas = surfaceHolder.lockCanvas();
                    if (null != canvas) {
                        drawView();
                        surfaceHolder.unlockCanvasAndPost(canvas);// 解锁画布，更新提交显示内容
                    }
                    // The sleep sits outside the canvas check, so a pass with no canvas still
                    // waits 500 ms before trying again.
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LogUtil.d("WaterCircleView", "InterruptedException");
            }
        }
    }

    private void drawView() {
        // Sizes scale from a 1080-pixel-wide reference; on a 540-wide view multiple is 0.5, so the
        // inner radius is 154.5 and each outer ring adds 15.
        float multiple = this.getWidth() / (float)1080;
        // Clearing to transparent wipes the last frame, so going from three rings back to one
        // leaves no old rings behind.
        canvas.drawColor(0x000000, PorterDuff.Mode.CLEAR);
        int centerX = (int) (getWidth() / 2 * 1.0f);
        int centerY = (int) (getHeight() / 2 * 1.0f);
        float firstRadius = multiple * 309;
        mPaint.setAlpha(250);
        canvas.drawCircle(centerX, centerY, firstRadius,mPaint);
        if (number >= 2) {
            mPaint.setAlpha(127);
            canvas.drawCircle(centerX, centerY, firstRadius + (30 * multiple), mPaint);
        }
        if (number == 3) {
            mPaint.setAlpha(51);
            canvas.drawCircle(centerX, centerY, firstRadius + (60 * multiple), mPaint);
        }

        // Frames show 1, 2, then 3 rings, after which the counter wraps back to 1.
        number++;
        if (number > 3) {
            number = 1;
        }
    }

    public void stop(){
        // The run loop checks this flag before each pass, and nothing starts a new thread
        // afterwards because isFirst stays false.
        isThreadRunning = false;
    }
}
