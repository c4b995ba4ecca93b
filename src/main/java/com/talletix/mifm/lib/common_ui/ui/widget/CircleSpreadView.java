/*
 * Draws a circle with a label inside it or below it, plus an optional animated ring that grows
 * outward from the circle. onSizeChanged derives the centre, radius, ring limit and padding from
 * the view size and from which label is set; onDraw uses those values. start() resets the ring to
 * radius + 1, and each onDraw pass draws one ring, grows it by one pixel and posts another redraw
 * until the limit is reached, when stop() resets it. The setters store a value and request a
 * redraw.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_ui.util.DimensionUtil;

/**
 * 一个绘制多层同心圆的空控件
 *
 */

public class CircleSpreadView extends AppCompatImageView {

    private float radius;               // 半径
    private float cx, cy;               // 圆心坐标
    /**
     * Current ring offset in pixels beyond radius; stop() resets it to 1.
     */
    private int progress = 1;           // 多层圆的圆层数
    private boolean isRunning = false;  // 多层圆绘制的状态
    private Paint mPaint;               // 画笔
    private String text;                // 按钮文字：title
    private int textColor;              // 按钮文字颜色
    private final float textSize;       // 文字大小
    private Rect bound;                 // 绘制按钮文字
    private int circleColor;            // 圆的颜色
    /**
     * Largest ring offset, set so the ring stays inside the view; computed only in onSizeChanged.
     */
    private int maxProgress;            // 圆层数的最大值
    private boolean drawBackRound = false;  // 是否用背景色填充圆
    private String textIn;              // 按钮的文字(圆的内部)

    public CircleSpreadView(Context context) {
        this(context, null);
    }

    public CircleSpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bound = new Rect();

        try (TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSpreadView, defStyleAttr,
                0)) {
            text = a.getString(R.styleable.CircleSpreadView_cs_text);
            textIn = a.getString(R.styleable.CircleSpreadView_cs_text_in);
            // The default text size is 12 in COMPLEX_UNIT_SP, used when cs_textSize is not given.
            textSize = a.getDimension(R.styleable.CircleSpreadView_cs_textSize, DimensionUtil.apply(TypedValue.COMPLEX_UNIT_SP, 12));
        }

        // Clickable so the view takes touches and can act as a button.
        setClickable(true);
        initialize();
    }

    private void initialize() {
            // The inner label takes priority over the lower label for accessibility, matching
            // onDraw, which draws only textIn when both are set.
            if (!TextUtils.isEmpty(textIn)) {
                setContentDescription(textIn);
            } else if (!TextUtils.isEmpty(text)) {
                setContentDescription(text);
            }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);  // 抗锯齿
        mPaint.setStrokeWidth(2); // 设置线条粗细
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Default circle and text colours; the setters can override them later.
        setColorId(R.color.black_10);
        setTextColorId(R.color.black_50);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 根据控件的大小计算圆心和半径
        cx = w / 2f;
        // Geometry depends on the label set at size time; changing text or textIn afterwards does
        // not move the circle until the size changes again.
        if (!TextUtils.isEmpty(text) && TextUtils.isEmpty(textIn)) { // 只有 内容的按钮
            cy = h * (29 + 18) / 116f;
            // Example: w=86, h=116 with only the lower label gives cy=47, radius=30 and
            // maxProgress=13, which leaves room under the circle for the label.
            if (w <= h * 86 / 116) { // w/h <= 43/58
                // 半径是控件宽度的 15/43
                radius = 15 * w / 43f;
                // 最大值
                maxProgress = (int) (cx - radius);
            } else {
                radius = 31 * h / 116f;
                maxProgress = (int) (cy - radius);
            }
        } else {
            // 圆心在控件的中心
            cy = h / 2f;
            // Example: w=h=100 gives cy=50, radius≈34.9 and maxProgress=15, so the widest ring
            // still fits inside the view.
            if (w <= h) {
                radius = 15 * w / 43f;
                maxProgress = (int) (cx - radius);
            } else {
                radius = 31 * h / 116f;
                maxProgress = (int) (cy - radius);
            }
        }
        // 设置控件的padding, 防止对控件造成影响
        setPadding((int) (cx - radius), (int) (cy - radius), (int) (cx - radius), (int) (h - cy - radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(circleColor);
        // In fill mode the circle is painted with the bg_base colour instead of being outlined.
        if (drawBackRound) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.bg_base));
            canvas.drawCircle(cx, cy, radius, mPaint);
        } else {
            canvas.drawCircle(cx, cy, radius, mPaint);
            mPaint.setColor(textColor);
        }

        // 绘制圈中的文字
        if (!TextUtils.isEmpty(textIn)){
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            mPaint.getTextBounds(textIn, 0, textIn.length(), bound); //获得文字的外接矩形
            // Shifting the baseline down by half the text height centres the inner label
            // vertically on cy.
            canvas.drawText(textIn, cx, cy + bound.height() / 2f, mPaint);
        }
        // 绘制圆下面的文字标签
        else if (!TextUtils.isEmpty(text)) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(textSize);
            // The baseline sits midway between the circle's bottom edge and the bottom of the
            // view.
            canvas.drawText(text, cx, (getHeight() + (cy + radius)) / 2f, mPaint);
        }

        // 绘制多层扩散的圆效果
        mPaint.setStyle(Paint.Style.STROKE);
        // The ring uses whatever colour the paint holds after the label step.
        if (isRunning) {
            if (progress < maxProgress) {
                int alpha = mPaint.getAlpha();
                // 圆越向外扩散越透明
                mPaint.setAlpha(alpha - alpha / maxProgress * progress);
                canvas.drawCircle(cx, cy, radius + progress, mPaint);
                progress++;
                // Requesting another frame from inside onDraw is what drives the animation, one
                // pixel per frame.
                postInvalidate();
            } else {
                stop();
            }
        }

        super.onDraw(canvas);
    }

    public void setColor(int color) {
        this.circleColor = color;
        postInvalidate();
    }
    public void setColorId(int color) {
        setColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Calling stop first restarts the ring from offset 1 even when it is already running.
     */
    public void start() {
        stop();
        isRunning = true;
        postInvalidate();
    }

    public void stop() {
        isRunning = false;
        progress = 1;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        // The content description now follows this label, replacing whatever was set before.
        setContentDescription(text);
        postInvalidate();
    }
    public void setText(int textId) {
        setText(getContext().getString(textId));
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }
    public void setTextColorId(int color) {
        setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setTextIn(String text) {
        this.textIn = text;
        setContentDescription(text);
        postInvalidate();
    }
    public void setTextIn(int textId) {
        setTextIn(getContext().getString(textId));
    }

    /**
     * 设置是否用背景色填充圆
     */
    public void setBackRound(boolean hasRound) {
        // No redraw is requested here, so the change appears on the next draw.
        this.drawBackRound = hasRound;
    }

}
