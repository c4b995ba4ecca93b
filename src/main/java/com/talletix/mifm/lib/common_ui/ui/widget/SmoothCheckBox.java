/*
 * Draws a circular check box whose look depends on a single progress value from 0 to 1. setChecked
 * stores the logical state and then either jumps progress to its end or animates it there with a
 * ValueAnimator, invalidating on each update so onDraw repaints. The click listener set in the
 * constructor sends taps through the animated path. onDraw reads progress, not checked, so during
 * an animation the two can differ.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.lib.common_ui.util.DimensionUtil;

/**
 * 圆形勾选框
 * <p>
 * Unchecked it is a grey ring; checked it is a filled circle with a white tick. A checked change
 * can animate: the circle grows from the centre while the tick is drawn stroke by stroke, and
 * shrinks back the other way. A tap toggles it with the animation unless it is made
 * non-clickable.
 */
public class SmoothCheckBox extends View {

    private static final long DURATION = 300;
    private static final float DEFAULT_SIZE_DP = 22f;
    private static final int COLOR_CHECKED = Color.parseColor("#ff5a5a");
    private static final int COLOR_RING = Color.parseColor("#dfdfdf");
    private static final int COLOR_TICK = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final Path tickPart = new Path();
    private final PathMeasure tickMeasure = new PathMeasure();
    /**
     * Ring width, converted once per view; the tick is drawn 1.5 times as thick.
     */
    private final float strokeWidth = DimensionUtil.dp2px(1.5f);

    private boolean checked = false;
    /**
     * 0 is drawn as unchecked, 1 as checked; values between are animation frames.
     */
    private float progress = 0f;
    private ValueAnimator animator;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked, true);
            }
        });
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * animate true runs the change over 300 ms from the state shown now; false shows the new
     * state at once and stops a running animation.
     */
    public void setChecked(boolean checked, boolean animate) {
        // Any running animation is cancelled first, so two animators never write progress at once.
        // The new one starts from wherever the old one stopped.
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        if (!animate || progress == target) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        // Duration scales with the distance left, so speed stays constant. For example, reversing
        // at progress 0.4 back to 0 takes 300 * 0.4 = 120 ms.
        animator.setDuration((long) (DURATION * Math.abs(target - progress)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 22dp plus padding in each direction; resolveSize lets an exact or at-most spec
        // from the parent win.
        int size = (int) DimensionUtil.dp2px(DEFAULT_SIZE_DP);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the stroke is subtracted so the ring's outer edge stays inside the content area.
        float radius = Math.min(width, height) / 2f - strokeWidth / 2;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Any progress above 0, even the first animation frame, colours the ring red.
        paint.setColor(progress > 0 ? COLOR_CHECKED : COLOR_RING);
        canvas.drawCircle(cx, cy, radius, paint);
        if (progress <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        // The fill grows with progress, from a point at the centre to the full ring radius.
        canvas.drawCircle(cx, cy, radius * progress, paint);

        tick.reset();
        // Tick points are fractions of the radius, so the tick scales with the view: a left point,
        // a bottom point, then up to the right.
        tick.moveTo(cx - radius * 0.45f, cy);
        tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
        tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
        tickMeasure.setPath(tick, false);
        tickPart.reset();
        // Only the first progress share of the tick's length is copied into tickPart, so at 0.5
        // the stroke reaches halfway along the two lines. Passing true starts the segment with a
        // move instead of a line.
        tickMeasure.getSegment(0, tickMeasure.getLength() * progress, tickPart, true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 1.5f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(COLOR_TICK);
        canvas.drawPath(tickPart, paint);
    }
}
