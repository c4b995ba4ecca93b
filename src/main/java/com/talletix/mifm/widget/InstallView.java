/*
 * Draws an animated install hint on a translucent surface: a horizontally centered icon with an
 * arrow above it that bounces up and down. onMeasure sizes both bitmaps from the view's dimensions
 * and sets the arrow's travel range. surfaceCreated starts one background thread, and run
 * repeatedly locks the canvas, calls drawFrame and posts the frame, sleeping 14 ms between frames;
 * stop() ends that loop by clearing running.
 */
package com.talletix.mifm.widget;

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

import com.talletix.mifm.R;
import com.talletix.mifm.util.LogUtil;

public class InstallView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private Bitmap              arrowBitmap       = null;

    private Bitmap              iconBitmap        = null;

    /**
     * Pixels the arrow moves per frame; onMeasure replaces this 9 with one twentieth of the
     * arrow's travel range, never less than 1.
     */
    private int                 scrollStep        = 9;

    private int                 viewWidth         = 0;

    private int                 viewHeight        = 0;

    private int                 iconWidth         = 0;

    private int                 iconHeight        = 0;

    private int                 iconTop           = 0;

    private int                 arrowHeight       = 0;

    private int                 arrowWidth        = 0;

    private int                 arrowY            = 0;

    private int                 arrowMaxY         = 0;

    private int                 arrowMinY         = 0;

    /**
     * Only the first surfaceCreated call starts the drawing thread; later surface recreations
     * reuse the one already running.
     */
    private boolean             firstSurface      = true;

    /**
     * Lets onMeasure place the arrow at its start position once, so later measure passes don't
     * restart the bounce.
     */
    private boolean             firstMeasure      = true;

    private boolean             goingUp           = false;

    private boolean             running           = true;

    private SurfaceHolder       holder;

    private Canvas              canvas;

    private Rect                dstRect, arrowRect;

    private Paint               paint;

    public InstallView(Context context) {
        super(context);
        init();
    }

    public InstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Drawn above the window with a translucent format, so areas cleared each frame show what
        // lies behind the view.
        setZOrderOnTop(true);
        holder = this.getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);

        // Decoded once here; onMeasure divides by their sizes to keep each bitmap's aspect ratio.
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_install_icon);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_install_arrow);

        dstRect = new Rect();
        arrowRect = new Rect();
    }

    private void drawFrame() {
        PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        canvas.setDrawFilter(filter);
        // Clears the whole surface each frame, otherwise earlier arrow positions would stay
        // visible.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(iconBitmap, null, dstRect, paint);

        // Bounce example: with arrowMinY 40, arrowMaxY 240 and step 10, y goes 40, 50 … 240, then
        // the next frame turns upward to 230 and continues to 40, where goingUp is cleared again;
        // if the range is not a multiple of the step, y can pass either bound by less than one
        // step.
        if (!goingUp && arrowY < arrowMaxY) {
            arrowY += scrollStep;
        } else {
            goingUp = true;
            arrowY -= scrollStep;
            if (arrowY <= arrowMinY)
                goingUp = false;
        }

        arrowRect.set((viewWidth - arrowWidth) / 2, arrowY, (viewWidth + arrowWidth) / 2, arrowY + arrowHeight);
        canvas.drawBitmap(arrowBitmap, null, arrowRect, paint);
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // The icon is 16/27 of the view width, keeps the bitmap's aspect ratio and starts 7/19
        // down: a 540×950 view and a 200×100 bitmap give 320×160 at top 350.
        iconWidth = (int) (viewWidth * 16.0f / 27);
        iconHeight = (int) (iconWidth * (float) iconBitmap.getHeight() / iconBitmap.getWidth());
        iconTop = (int) (viewHeight * 7.0f / 19);
        dstRect.set((viewWidth - iconWidth) / 2, iconTop, (viewWidth + iconWidth) / 2, iconTop + iconHeight);

        // The arrow is 2/7 of the view height, and at arrowMaxY its bottom reaches the icon's
        // vertical middle; continuing the example, arrowHeight 271, arrowMinY 47, arrowMaxY 350 +
        // 80 − 271 = 159, so scrollStep = 112 / 20 = 5.
        arrowHeight = (int) (viewHeight * 2.0f / 7);
        arrowWidth = (int) (arrowHeight * (float) arrowBitmap.getWidth() / arrowBitmap.getHeight());
        arrowMinY = viewHeight / 20;
        arrowMaxY = iconTop + iconHeight / 2 - arrowHeight;
        scrollStep = (arrowMaxY - arrowMinY) / 20;
        if (scrollStep < 1)
            scrollStep = 1;

        if (firstMeasure) {
            firstMeasure = false;
            arrowY = arrowMinY;
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                if (holder != null) {
                    // lockCanvas returns null while no surface is available; the loop then only
                    // sleeps and tries again.
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        drawFrame();
                        holder.unlockCanvasAndPost(canvas);
                    }
                    Thread.sleep(14);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LogUtil.error("InstallView", "InterruptedException");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (firstSurface) {
            firstSurface = false;
            new Thread(this).start();
        }
        LogUtil.info("InstallView", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        /* do nothing */
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.info("InstallView", "surfaceDestroyed");
    }

}
