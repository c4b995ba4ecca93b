/*
 * Shows an install hint on a transparent SurfaceView placed above other windows: a fixed icon and
 * an arrow that moves down and back up on its own thread. The thread is started once, on the first
 * surfaceCreated, and redraws about every 14 ms until stop() clears the running flag.
 * onSizeChanged computes every destination rectangle and travel limit from the view size and the
 * bitmaps' aspect ratios, and drawView steps the arrow along them on each frame.
 */
package com.talletix.mifm.app.bc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.lib.common_util.LogUtil;

public class InstallView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;

    private Paint mPaint;
    private Bitmap arrow = null;
    private Bitmap icon = null;
    private boolean isThreadRunning = true;
    /**
     * Pixels the arrow moves per frame; recomputed on each size change.
     */
    private int changeDis = 9;
    private Canvas canvas;
    private Rect iconDst;
    private Rect arrowDst;
    private int width = 0;
    private int height = 0;
    private int iconDisWidth = 0;
    private int iconDisHeight = 0;
    private int iconMargin = 0;
    private int arrowDisHeight = 0;
    private int arrowDisWidth = 0;
    private int arrowMargin = 0;
    private int maxMargin = 0;
    private int minMargin = 0;
    private boolean isFirst = true;
    private boolean isinit = true;
    /**
     * Direction flag: false moves the arrow down (larger margin), true moves it up.
     */
    private boolean isUp = false;

    public InstallView(Context context) {
        super(context);
        initialize();
    }

    public InstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public InstallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        setZOrderOnTop(true);
        surfaceHolder = getHolder();
        // A transparent format lets the views beneath show through around the bitmaps.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.guide_install_icon);
        arrow = BitmapFactory.decodeResource(getResources(), R.drawable.guide_install_arrow);
        iconDst = new Rect();
        arrowDst = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Example: width 1080 and height 1900 give an icon width of 640, icon top 700, arrow
        // height 542, minMargin 95; with a square icon maxMargin is 700 + 320 - 542 = 478 and
        // changeDis (478 - 95) / 20 = 19.
        iconDisWidth = (int) (width * 16 / 27f);
        iconDisHeight = (int) ((float) iconDisWidth * icon.getHeight() / icon.getWidth());
        iconMargin = (int) ((float) height * 7 / 19f);
        iconDst.set((width - iconDisWidth) / 2, iconMargin, (width + iconDisWidth) / 2, iconMargin + iconDisHeight);
        arrowDisHeight = (int) (height * 2 / 7f);
        arrowDisWidth = (int) ((float) arrowDisHeight * arrow.getWidth() / arrow.getHeight());
        minMargin = height / 20;
        maxMargin = iconMargin + iconDisHeight / 2 - arrowDisHeight;
        // About 20 frames per sweep; clamped to 1 so a small view still moves.
        changeDis = (maxMargin - minMargin) / 20;
        if (changeDis < 1) {
            changeDis = 1;
        }
        // The start position is set only on the first layout, so a later resize keeps the arrow
        // where it is.
        if (isinit) {
            isinit = false;
            arrowMargin = minMargin;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guarded so a recreated surface does not start a second drawing thread.
        if (isFirst) {
            isFirst = false;
            new Thread(this).start();
        }
        LogUtil.e("InstallView", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.e("InstallView", "surfaceDestroyed");
    }

    @Override
    public void run() {
        while (isThreadRunning) {
            try {
                if (surfaceHolder != null) {
                    // lockCanvas returns null while no surface is available; that frame is skipped
                    // but the loop still sleeps.
                    canvas = surfaceHolder.lockCanvas();
                    if (canvas != null) {
                        drawView();
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    Thread.sleep(14);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LogUtil.d("InstallView", "InterruptedException");
            }
        }
    }

    private void drawView() {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The surface keeps old pixels, so it is cleared each frame to avoid leaving a trail of
        // previous arrow positions.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(icon, null, iconDst, mPaint);
        // 箭头在最小与最大边距之间上下往返移动
        if (!isUp && arrowMargin < maxMargin) {
            arrowMargin += changeDis;
        } else {
            isUp = true;
            arrowMargin -= changeDis;
            if (arrowMargin <= minMargin) {
                isUp = false;
            }
        }
        arrowDst.set((width - arrowDisWidth) / 2, arrowMargin, (width + arrowDisWidth) / 2, arrowMargin + arrowDisHeight);
        canvas.drawBitmap(arrow, null, arrowDst, mPaint);
    }

    public void stop() {
        isThreadRunning = false;
    }
}
