/*
 * Text button that morphs into a ring with a blue arc spinning around it while progress is
 * strictly between 0 and maxProgress. It morphs back to a plain rounded outline when progress
 * leaves that range. setProgress flips toProgress; onDraw then moves animRate, the horizontal
 * inset, 10 px per frame toward its target and keeps requesting frames until the plain state is
 * reached again. The text is drawn only in the plain state.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class CircleProgressButton extends AppCompatTextView {

    private final int normalColor = 0x00000000;
    private final int pressedColor = 0x1a000000;
    private final int strokeColor = 0x33000000;

    private Paint paint;
    private float cx;
    private float cy;
    private float radius;
    private RectF rectF;
    private float animRate = 1;
    private float startAngle = -90;

    private int maxProgress = 100;
    private int progress;
    private boolean toProgress = false;

    public CircleProgressButton(Context context) {
        this(context, null);
    }

    public CircleProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CircleProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setClickable(true);
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿
        paint.setDither(true); // 防抖动
        rectF = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);
        // 圆中心点的x坐标
        cx = w / 2.0f;
        // 圆中心点的y坐标
        cy = h / 2.0f;
        // The radius is half the height less one, so a full-height round rect with this corner
        // radius has semicircular ends.
        radius = cy - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (toProgress) {
            // The target inset is cx - radius, which leaves a width of 2 * radius. For a 300 x 100
            // button the target is 101, reached from 1 in ten 10 px steps. When the steps
            // overshoot a fractional target, the clamp still lands exactly on it.
            if (animRate < cx - radius) {
                animRate += 10;
            } else {
                animRate = cx - radius;
            }
        } else {
            // Resets the spinner so the next run starts again from the top.
            startAngle = -90;
            if (animRate > 1) {
                animRate -= 10;
            } else {
                animRate = 1;
            }
        }

        // While morphing or spinning, the button skips its text and keeps requesting frames. Once
        // the inset is back to 1 in the plain state, no further frame is requested.
        if (toProgress || 1 != animRate) {
            // 控制圆角矩形的范围
            rectF.set(animRate, 5, getWidth() - animRate, getHeight() - 5);
            // 设置空心
            paint.setStyle(Paint.Style.STROKE);
            // 设置画笔颜色
            paint.setColor(0x1a000000);
            paint.setStrokeWidth(10);
            canvas.drawRoundRect(rectF, radius - 2, radius - 2, paint);
            // 控制圆弧扫过的角度
            if (animRate == cx - radius) {
                paint.setColor(Color.parseColor("#199fff"));
                canvas.drawArc(rectF, startAngle, 90, false, paint);
                startAngle += 10;
                if (startAngle > 360) {
                    startAngle = 0;
                }
            }
            postInvalidate();
        } else {
            // 控制圆角矩形的范围
            rectF.set(animRate, 1, getWidth() - animRate, getHeight() - 1);
            // 设置空心
            paint.setStyle(Paint.Style.STROKE);
            // 设置画笔颜色
            paint.setColor(strokeColor);
            paint.setStrokeWidth(1);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // 设置实心
            paint.setStyle(Paint.Style.FILL);
            // 是否按下
            if (isFocused() || isPressed()) {
                paint.setColor(pressedColor);
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
            super.onDraw(canvas);
        }

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        postInvalidate();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return CommonButton.class.getName();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            // Progress at or beyond either end stops the spinner, and an unchanged value is
            // ignored without a redraw.
            toProgress = progress > 0 && progress < maxProgress;
            postInvalidate();
        }
    }

    public int getProgress() {
        return progress;
    }
}
