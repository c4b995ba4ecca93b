/*
 * Shows an FM frequency inside a rounded frame, with a small dial circle centered on the frame's
 * bottom edge. onDraw blends preValue toward defaultValue by progress and prints the result with
 * one decimal. It also turns a short marker inside the dial by up to 90 degrees, and the turn's
 * direction depends on whether the value falls or rises. startAnimation drives progress from 0 to
 * 1 over two seconds. setProgress and setDefalutFM store their value and request a redraw from any
 * thread. Because the blend starts at preValue, preValue should be set before progress leaves 0.
 */
package com.talletix.mifm.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.AppSettings;

import java.text.DecimalFormat;

public class FMDefaultSetting extends View {

    private Paint paint;
    /**
     * Blend fraction, expected in 0..1. At 0 the view shows preValue; at 1 it shows defaultValue.
     */
    private float progress;
    private double defaultValue = 94.5;
    private double preValue;//用于动画变化的上一次的FM值
    private int circleRadius;//圆点的半径
    private float margin;//边框与屏幕的间距
    private int textSize;//FM值的字号大小
    private float fontHeight;//FM值字号的高度
    private DecimalFormat decimalFormat;//小数格式化类
    private Paint textPaint;
    private Path path;//画圆点的路径
    private Paint.FontMetrics fontMetrics;

    public FMDefaultSetting(Context context) {
        super(context);
        init();
    }

    public FMDefaultSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FMDefaultSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * dp转px
     *
     * @param dpVal 设计图的dp数
     */
    private int dpToPx(int dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel. E.g. density 2.625 and 30dp
        // give 78.75 + 0.5 = 79.25, so 79px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }

    /**
     * 相关参数初始化
     */
    private void init() {
        path = new Path();
        textSize = spToPx(70);
        // 设定画圆的画笔参数
        paint = new Paint();
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Align.CENTER);
        // 设定画FM值的画笔参数
        textPaint = new Paint();
        textPaint.setStyle(Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        // The digits use this 90 sp paint, while fontHeight and fontMetrics below are measured
        // from the 70 sp paint.
        textPaint.setTextSize(spToPx(90));
        textPaint.setTextAlign(Align.CENTER);
        if (AppSettings.getInstance().getFontType() == 0) {
            //设置私有字体
            textPaint.setTypeface(AppSettings.getInstance().getTypeface());
        }
		/*
		 * getFontMetrics()会得到系统推荐的当前字体大小.返回的是一个FontMetrics(字体测量类),里面保存着上下左右的尾部.
		 * top/bottom代表有笔划的上下部分.
		 */
        fontMetrics = paint.getFontMetrics();
        // top is negative and bottom positive, so this is the full line height from highest to
        // lowest stroke.
        fontHeight = fontMetrics.bottom - fontMetrics.top;
        margin = dpToPx(30);
        circleRadius = dpToPx(40);
        // The pattern always keeps one fractional digit and rounds half-even. E.g. 100 gives
        // "100.0" and 94.25 gives "94.2".
        decimalFormat = new DecimalFormat("###.0");
    }

    /**
     * cx is the full width and cy the bottom line's y, not a center. The top, right and left edges
     * are 2px, the corners are quarter arcs of radius margin, and the bottom is two 1.5px segments
     * that stop 10dp short of the dial circle on each side.
     */
    private void drawFrame(Canvas canvas, int cx, int cy) {
        Path topProcess = new Path();
        topProcess.moveTo(margin, 0);
        topProcess.lineTo(cx - margin, 0);
        Path rightProcess = new Path();
        rightProcess.moveTo(cx, margin);
        rightProcess.lineTo(cx, cy - margin);
        Path leftProcess = new Path();
        leftProcess.moveTo(0, cy - margin);
        leftProcess.lineTo(0, margin);
        Path lefgProcess2 = new Path();
        lefgProcess2.moveTo(margin, cy);
        lefgProcess2.lineTo(cx / 2 - circleRadius - dpToPx(10), cy);
        Path rightProcess2 = new Path();
        rightProcess2.moveTo(cx - margin, cy);
        rightProcess2.lineTo(cx / 2 + circleRadius + dpToPx(10), cy);

        paint.setStrokeWidth(2);
        canvas.drawPath(topProcess, paint);
        canvas.drawPath(rightProcess, paint);
        canvas.drawPath(leftProcess, paint);

        paint.setStrokeWidth(1.5f);
        canvas.drawPath(lefgProcess2, paint);
        canvas.drawPath(rightProcess2, paint);
        canvas.drawArc(new RectF(0, 0, margin * 2, margin * 2), 180, 90, false, paint);
        canvas.drawArc(new RectF(cx - margin * 2, 0, cx, margin * 2), 270, 90, false, paint);
        canvas.drawArc(new RectF(cx - margin * 2, cy - margin * 2, cx, cy), 0, 90, false, paint);
        canvas.drawArc(new RectF(0, cy - margin * 2, margin * 2, cy), 90, 90, false, paint);
    }

    /**
     * sp转px
     *
     * @param spVal 设计图的sp数
     */
    private int spToPx(int spVal) {
        return (int) (getContext().getResources().getDisplayMetrics().scaledDensity * spVal + 0.5f);
    }

    /**
     * Each call starts a new 2000 ms animator from 0 to 1. Every frame is delivered to a
     * ProgressUpdateListener bound to this view.
     */
    public void startAnimation(double fromValue, double toValue) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(new ProgressUpdateListener(this));
        valueAnimator.setDuration(2000);
        valueAnimator.start();
    }

    /**
     * invalidate is only valid on the UI thread, so other threads use postInvalidate. Either way
     * the view redraws later with the new fraction.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // 判断是否为主线程
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public double getDefalut_Value() {
        return defaultValue;
    }

    public double getPreValue() {
        return preValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dial center sits circleRadius + 5px above the bottom, so the whole circle stays
        // inside the view.
        int cx = getWidth();
        int cy = getHeight() - circleRadius - 5;
        int centerX = cx / 2;

        drawFrame(canvas, cx, cy);
        // Each branch below ends with restore, which undoes the rotation before anything else is
        // drawn.
        canvas.save();
        canvas.drawCircle(centerX, cy, circleRadius, paint);
        // Centers a fontHeight-tall line in the space above cy, then lifts it by the descent to
        // get the baseline. E.g. cy 300, fontHeight 100 and bottom 20 give 300 - 100 - 20 = 180.
        float centerY = cy - (cy - fontHeight) / 2 - fontMetrics.bottom;
        // E.g. preValue 90, defaultValue 100 and progress 0.25 give 92.5, drawn as "92.5".
        double va = preValue + (defaultValue - preValue) * progress;
        canvas.drawText(decimalFormat.format(va), getWidth() / 2, centerY, textPaint);

        /*
         * 开始画中心圆点移动的路径
         */
        path.reset();
        // Both branches draw the same marker: two dots 5dp and 12dp inside the dial's left edge,
        // joined by a line and rotated about the dial center. It points left at 0 degrees and up
        // at 90, so a falling value turns it from up to left and a rising value from left to up.
        if (preValue >= defaultValue) {
            canvas.rotate(90 - 90 * progress, centerX, cy); // 改变画布朝向
            // 画圆
            paint.setStyle(Style.FILL);
            // paint is shared with drawFrame and the dial circle. Its style goes back to STROKE
            // below, and drawFrame resets the stroke width on the next draw.
            paint.setStrokeWidth(3);
            canvas.drawCircle(centerX - circleRadius + dpToPx(5), cy, 1.5f, paint);
            canvas.drawCircle(centerX - circleRadius + dpToPx(12), cy, 1.5f, paint);
            // 画路径
            paint.setStyle(Style.STROKE);
            path.moveTo(centerX - circleRadius + dpToPx(5), cy);
            path.lineTo(centerX - circleRadius + dpToPx(12), cy);
            canvas.drawPath(path, paint);
            canvas.restore();
        } else {
            canvas.rotate(90 * progress, centerX, cy); // 改变画布朝向
            // 画圆
            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(3);
            canvas.drawCircle(centerX - circleRadius + dpToPx(5), cy, 1.5f, paint);
            canvas.drawCircle(centerX - circleRadius + dpToPx(12), cy, 1.5f, paint);
            // 画路径
            paint.setStyle(Style.STROKE);
            path.moveTo(centerX - circleRadius + dpToPx(5), cy);
            path.lineTo(centerX - circleRadius + dpToPx(12), cy);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /**
     * Changes the target value and redraws right away, using the same thread check as setProgress.
     */
    public void setDefalutFM(double fm) {
        this.defaultValue = fm;
        // 判断是否为主线程
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Unlike setDefalutFM, this requests no redraw, so the new value shows on the next draw.
     */
    public void setDefalut_Value(double d) {
        defaultValue = d;
    }

    public void setPreValue(double preValue) {
        this.preValue = preValue;
    }
}
