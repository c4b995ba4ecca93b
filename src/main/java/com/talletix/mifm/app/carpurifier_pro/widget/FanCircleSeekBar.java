/*
 * Horizontal fan-speed slider that converts between a device speed value and a pixel offset along
 * a track, and draws fan icons, the track, a progress segment and a round knob. onSizeChanged lays
 * out the track and icon rectangles from the view size. Touches move the knob by pixel position.
 * setRotateSpeed and getRotateSpeed convert speed to and from that offset, using a normal or turbo
 * range chosen by DeviceInfo's turbo state. The inner fanView draws everything, applies a speed
 * that was set before layout, and reports the pixel progress to the listener on every draw.
 */
package com.talletix.mifm.app.carpurifier_pro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;

/**
 * 风速调节控件
 */
public class FanCircleSeekBar extends View {

    /**
     * Speeds are offset by this amount, so a speed of VALUE_MIN maps to the left end of the track.
     */
    private static final int VALUE_MIN = 1000;
    /**
     * Speed span above VALUE_MIN that fills the whole track in normal mode. In turbo mode the
     * track spans VALUE_TURBO_MAX, so the normal range ends at the turbo mark.
     */
    private static final float VALUE_NORMAL_MAX = 7999;
    private static final float VALUE_TURBO_MAX = 8999;

    private Paint mPaint;
    private String viewDes;
    /**
     * Track length in pixels, which stays zero until the first onSizeChanged.
     */
    private int maxProgress = 0;//最大进度

    private Rect startDst, endDst, turboDst;

    private int lineStartX, lineEndX, lineTurboX, lineY;
    private int radius;
    /**
     * Knob offset in pixels from lineStartX, kept within 0..maxProgress.
     */
    private float progress = 0;//当前的进度

    private fanView fanView;

    /**
     * Last requested speed minus VALUE_MIN, kept so the first draw can redo the conversion once
     * the track length is known.
     */
    private int rotateSpeed = 0;


    public FanCircleSeekBar(Context context) {
        super(context);
        initData();
    }

    public FanCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public FanCircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    /**
     * 创建 相应的内容
     */
    private void initData() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(4);
        // Suffix appended to every accessibility description set on this view.
        viewDes = "," + getContext().getString(R.string.des_seek_control);
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        //判断 是否内部调用过 
        if (getContentDescription() == null) {
            super.setContentDescription(contentDescription + viewDes);
        } else {
            if (!getContentDescription().toString().replace(viewDes, "").contentEquals(contentDescription)) {
                super.setContentDescription(contentDescription + viewDes);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 开关的尺寸是自适应的
        int tWidth = h * 128 / 265;
        int temp = tWidth / 2;
        lineStartX = temp;
        lineEndX = w - temp;
        maxProgress = lineEndX - lineStartX;
        lineTurboX = (int) (lineStartX + maxProgress * VALUE_NORMAL_MAX / VALUE_TURBO_MAX);
        lineY = h * 33 / 53;
        startDst = new Rect();
        turboDst = new Rect();
        endDst = new Rect();
        startDst.set(0, 0, tWidth, tWidth);
        endDst.set(w - tWidth, 0, w, tWidth);
        turboDst.set(lineTurboX - temp, 0, lineTurboX + temp, tWidth);
        // The knob's outer circle is drawn with radius/2.
        radius = h * 10 / 53;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fanView == null) {
            fanView = new fanView();
        }
        fanView.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, move and up all place the knob at the finger's x. Returning true keeps the rest of
        // the gesture coming to this view.
        int tempX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                tempX = (int) event.getX();
                updateTouch(tempX);
                break;
        }
        return true;

    }

    private void updateTouch(int x) {
        // Clamping x to the track keeps progress within 0..maxProgress.
        if (x < lineStartX) {
            x = lineStartX;
        }
        if (x > lineEndX) {
            x = lineEndX;
        }
        progress = x - lineStartX;
        postInvalidate();
    }


    public void setRotateSpeed(int rotateSpeed) {
        // Example in normal mode with maxProgress 472: speed 4999 becomes 3999, and progress is
        // 472*3999/7999 ≈ 236. Before layout maxProgress is 0, so progress stays 0 until fanView's
        // first draw repeats this step.
        this.rotateSpeed = rotateSpeed - 1000;
        if (DeviceInfo.getInstance().isTurboState()) {//Turbo
            progress = maxProgress * this.rotateSpeed / VALUE_TURBO_MAX;
        } else {
            progress = maxProgress * this.rotateSpeed / VALUE_NORMAL_MAX;
        }
        // This clamp matters when, for example, a turbo-range speed arrives while the device is
        // not in turbo state.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        postInvalidate();
    }

    public int getRotateSpeed() {
        if (DeviceInfo.getInstance().isTurboState()) {//Turbo
            // This inverts setRotateSpeed and truncates toward zero. Example: progress 236 of 472
            // in normal mode gives 236*7999/472 + 1000 = 4999.5, which is returned as 4999.
            return (int) (progress * VALUE_TURBO_MAX / maxProgress + VALUE_MIN);
        } else {
            return (int) (progress * VALUE_NORMAL_MAX / maxProgress + VALUE_MIN);
        }
    }

    private class fanView {

        /**
         * The bitmaps are decoded once, when onDraw first creates fanView.
         */
        private  Bitmap fanLow = BitmapFactory.decodeResource(getResources(), R.drawable.fan_low);
        private  Bitmap fanHight = BitmapFactory.decodeResource(getResources(), R.drawable.fan_hight);
        private  Bitmap fanTurbo = BitmapFactory.decodeResource(getResources(), R.drawable.fan_turbo);
        private boolean isFirst = true;

        void draw(Canvas canvas) {
            // Runs only on the first draw, to convert a speed that was set before maxProgress was
            // known.
            if (isFirst) {
                isFirst = false;
                if (DeviceInfo.getInstance().isTurboState()) {//Turbo
                    progress = maxProgress * rotateSpeed / VALUE_TURBO_MAX;
                } else {
                    progress = maxProgress * rotateSpeed / VALUE_NORMAL_MAX;
                }
                if (progress > maxProgress) {
                    progress = maxProgress;
                }
            }
            int tempY;


            canvas.drawBitmap(fanLow, null, startDst, mPaint);

            // In turbo state the track is split at lineTurboX: grey up to the mark and orange
            // beyond it. The high-speed icon sits at the mark and the turbo icon at the end.
            if (DeviceInfo.getInstance().isTurboState()) {//Turbo
                //显示风速的图标
                canvas.drawBitmap(fanHight, null, turboDst, mPaint);
                canvas.drawBitmap(fanTurbo, null, endDst, mPaint);
                //画 线
                mPaint.setColor(Color.parseColor("#a9a6a6"));
                canvas.drawLine(lineStartX, lineY, lineTurboX, lineY, mPaint);
                mPaint.setColor(Color.parseColor("#f07c01"));
                canvas.drawLine(lineTurboX, lineY, lineEndX, lineY, mPaint);

            } else {
                //显示风速的图标
                canvas.drawBitmap(fanHight, null, endDst, mPaint);

                mPaint.setColor(Color.parseColor("#a9a6a6"));
                canvas.drawLine(lineStartX, lineY, lineEndX, lineY, mPaint);

            }
            tempY = lineY;


            //进度
            mPaint.setColor(Color.parseColor("#54b530"));
            canvas.drawLine(lineStartX, tempY, lineStartX + progress, tempY, mPaint);


            //绘制 进度上面的开关外形
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.parseColor("#54b530"));
            canvas.drawCircle(progress + lineStartX, tempY, radius / 2, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.parseColor("#f8f8f8"));
            canvas.drawCircle(progress + lineStartX, tempY, radius / 2 - 2, mPaint);

            // The listener gets the pixel offset, not a speed. It is called on every redraw, so it
            // also fires for each touch event.
            if (progressChangeListener != null) {
                progressChangeListener.onProgressChange(progress);
            }
        }
    }


    /**
     * 设置进度改变监听
     */
    public void setOnProgressChangeListener(OnProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    /**
     * 进度改变的 接口
     */
    public interface OnProgressChangeListener {

        /**
         * 进度改变
         */
        void onProgressChange(float progress);
    }

    private OnProgressChangeListener progressChangeListener;
}
