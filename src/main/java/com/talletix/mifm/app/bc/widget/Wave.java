/*
 * Draws a round voice-style indicator: one to three concentric white rings plus six sine lines
 * across the middle, scaled by amplitude. Two ValueAnimators feed an animated value and move a
 * shared phase on each frame. refresh stores the value and schedules onDraw, which turns value,
 * phase, amplitude and ring state into paths. startFastWave plays one 5-second swell and cycles
 * the ring state with a one-second Timer, then hands over to startSlowWave's endless gentle
 * oscillation when the swell ends. updateAmplitude sets wave height on its own, and destroy stops
 * both animators and the timer.
 */
package com.talletix.mifm.app.bc.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.lib.common_ui.util.DimensionUtil;
import com.talletix.mifm.lib.common_ui.util.DisplayUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Wave extends View {

    private Paint mPrimaryPaint;
    private Paint mSecondaryPaint;
    private Path mPath;
    private float mPhase;
    /**
     * Scales the height of every wave line in onDraw; updateAmplitude keeps it at or above
     * MIN_AMPLITUDE.
     */
    private float mAmplitude = MIN_AMPLITUDE;

    private static final float MIN_AMPLITUDE = 0.0275f;
    /**
     * Per-frame phase step for the fast wave; the slow wave uses this divided by 1.5, about
     * -0.0583. Its magnitude also sets the horizontal frequency in onDraw.
     */
    private final float mPhaseShift = -0.0875f;
    private int padding;
    private ValueAnimator animator;
    private Timer timer;
    /**
     * Latest animated value: 0 to 0.1 in the slow wave and 0 to 1 in the fast one. onDraw maps it
     * to a height factor of value * 2 + 0.5.
     */
    private float value;
    /**
     * Preferred size in pixels for both dimensions, 68.4% of the screen width; for example 1080
     * gives 738 after the int cast in onMeasure.
     */
    private double width;
    private Paint paint;

    private static final int STATE1 = 1;
    private static final int STATE2 = 2;
    /**
     * Ring state that the timer in startFastWave cycles through 1, 2 and 3; onDraw draws one ring
     * in state 1, two in state 2 and three otherwise.
     */
    private int mSTATE = STATE1;

    /**
     * Invalidates directly on the main thread and posts the invalidation otherwise, so any thread
     * can drive it.
     */
    private void refresh(float f) {
        value = f;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private ValueAnimator startAnimator;

    public void startSlowWave() {
        // The animator is reused across calls; its old update listener is dropped before a new one
        // is added, so a frame never moves the phase twice.
        if (startAnimator == null) {
            startAnimator = ValueAnimator.ofFloat(0, 0.100f);
        }else {
            startAnimator.removeAllUpdateListeners();
        }
        startAnimator.removeAllListeners();
        // Stops any running pass so that start() below begins again from 0.
        startAnimator.end();
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curVal = (float) animation.getAnimatedValue();
                // A step two-thirds the size of the fast wave's, so the lines scroll more slowly.
                mPhase += -0.0875f / 1.5f;
                refresh(curVal);
            }
        });
        startAnimator.setDuration(5000);
        startAnimator.start();
        // Repeating in reverse makes the value swing from 0 to 0.1 and back indefinitely, giving a
        // height factor between 0.5 and 0.7.
        startAnimator.setRepeatMode(ValueAnimator.REVERSE);
        startAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }
    public void startFastWave() {
        if (startAnimator == null) {
            startAnimator = ValueAnimator.ofFloat(0, 0.100f);
        }else {
            startAnimator.removeAllUpdateListeners();
        }
        startAnimator.removeAllListeners();
        // Ends the slow wave after its listeners are gone, so its frames stop updating value and
        // phase.
        startAnimator.end();

        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 0.100f, 0);
        } else {
            animator.removeAllUpdateListeners();
        }
        // Listeners are removed before end() because end() notifies onAnimationEnd, which would
        // otherwise cancel the timer and restart the slow wave.
        animator.removeAllListeners();
        animator.end();
        if (null != timer) {
            timer.cancel();
        }


        // Rises from 0 to 1 and falls back within the 5-second duration, so the height factor in
        // onDraw goes 0.5, 2.5, 0.5.
        animator = ValueAnimator.ofFloat(0, 1f, 0);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curVal = (float) animation.getAnimatedValue();
                mPhase += mPhaseShift;
                refresh(curVal);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // When the swell finishes, ring cycling stops and the slow wave takes over.
                if (null != timer) {
                    timer.cancel();
                }
                startSlowWave();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Random random = new Random();
                float v1 = random.nextFloat();
            }
        });
        animator.setDuration(5000);
        animator.start();

        // Fires at once and then every second; each tick moves the state on and wraps 4 back to 1.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSTATE++;
                if (mSTATE == 4) mSTATE = 1;
            }
        }, 0, 1000);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Both dimensions use the same preferred size, so without constraints the view is square;
        // onDraw centres its circles at half the width on both axes.
        int measuredWidth = measureHandler(widthMeasureSpec, (int) width);

        int measuredHeight = measureHandler(heightMeasureSpec, (int) width);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Resolves one dimension from its spec. EXACTLY takes the spec size, AT_MOST takes the smaller
     * of the preferred size and the limit (738 against 600 gives 600), and UNSPECIFIED takes the
     * preferred size.
     */
    private int measureHandler(int measureSpec, int internal) {

        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);

        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(internal, specSize);
        } else {
            result = internal;
        }

        return result;

    }

    /**
     * Listeners are removed before each end() so that ending the fast wave does not start the slow
     * wave again.
     */
    public void destroy() {
        if (null != animator) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.end();
        }if (null != startAnimator) {
            startAnimator.removeAllUpdateListeners();
            startAnimator.removeAllListeners();
            startAnimator.end();
        }
        if (null != timer) {
            timer.cancel();
        }
    }

    public Wave(Context context) {
        this(context, null);
        init(context);
    }

    public Wave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public Wave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPhase = mPhaseShift;
        init(context);

    }

    private void init(Context context) {
        int colorWhite = ContextCompat.getColor(context, R.color.white);
        mPrimaryPaint = new Paint();
        mPrimaryPaint.setStrokeWidth(3);
        mPrimaryPaint.setAntiAlias(true);
        mPrimaryPaint.setStyle(Paint.Style.STROKE);
        mPrimaryPaint.setColor(colorWhite);

        mSecondaryPaint = new Paint();
        mSecondaryPaint.setStrokeWidth(0.5f);
        mSecondaryPaint.setAntiAlias(true);
        mSecondaryPaint.setStyle(Paint.Style.STROKE);
        mSecondaryPaint.setColor(colorWhite);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setDither(true);
        padding = (int) DimensionUtil.dp2px(10f);
        mPath = new Path();

        width = DisplayUtil.getScreenWidth() * 0.684;
    }


    /**
     * 更新振幅
     */
    public void updateAmplitude(float amp) {
        // Raises small inputs to the floor; 0 or 0.01 becomes 0.0275, so the lines keep a minimum
        // visible height.
        mAmplitude = Math.max(amp, MIN_AMPLITUDE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int maxWidth = getWidth();
        int maxHeight = getHeight();

        paint.setColor(Color.WHITE);
        float v = maxWidth / 2f;
        // The innermost ring is always drawn, inset by two paddings from the edge.
        canvas.drawCircle(v, v, v-padding*2, paint);
        switch (mSTATE) {
            case STATE1:
                break;
            case STATE2:
                paint.setColor(0x8fffffff);
                canvas.drawCircle(v, v, v - padding, paint);
                break;
            default:
                paint.setColor(0x8fffffff);
                canvas.drawCircle(v, v, v - padding, paint);
                paint.setColor(0x4fffffff);
                canvas.drawCircle(v, v, v, paint);
        }

        // Wave lines span the width minus two paddings on each side; the x offset of padding * 2
        // below places them inside the innermost ring's inset.
        int mScaledWidth = maxWidth - padding * 4;

        float mWidthInterpolatorFactor = (value * 2 + 0.5f);

        // Six lines are drawn: j = 0 uses the thick primary stroke, and the rest use the thin
        // secondary paint with fading alpha.
        for (int j = 0; j < 6; j++) {
            float maxH = maxHeight / 2f;
            float halfScaledWidth = mScaledWidth / 2f;

            // 逐条波的透明度由1~0.33渐变
            float mPhaseInterpolatorFactor = (1f - j * 1f / 6);

            // Per-line amplitude multiplier: j = 0 gives 1 × amplitude, j = 2 gives 0.5, j = 4
            // gives 0 (a flat line), and j = 5 gives -0.25, which inverts that line.
            float widthFactor = (1.5f * mPhaseInterpolatorFactor - 0.5f) * mAmplitude;

            // 波高随动画值变化
            float halfHeight = maxH * 3 * mWidthInterpolatorFactor - 4;

            // Alpha falls from 255 at j = 0 to about 113 at j = 5 (255 × (1/3 + 2/3 × 1/6)); only
            // the secondary paint uses it.
            int primaryAlpha = (int) (255 * Math.min(1, 0.33333334F + 2 * (mPhaseInterpolatorFactor / 3)));
            if (j != 0) {
                mSecondaryPaint.setAlpha(primaryAlpha);
            }

            mPath.reset();
            // Samples every 2 pixels. The envelope (1 - ((x - half) / half)^2) is 0 at both ends
            // and 1 at the centre, so each line starts and ends at mid height.
            for (int x = 0; x < mScaledWidth + 2; x = x + 2) {
                // 指数表达式曲线 y = ((1- x^2) * height*W *A *sin(x))
                // x is [-1  ... 1]
                float sinF = (float) Math.sin(x * 180 * (-mPhaseShift) / (mScaledWidth * Math.PI) + mPhase);
                float y = (1.0f - (float) Math.pow(1.0f / halfScaledWidth * (x - halfScaledWidth), 2))
                        * halfHeight * widthFactor * sinF + maxH;
                if (x == 0) {
                    mPath.moveTo(x + padding * 2, y);
                } else {
                    mPath.lineTo(x + padding * 2, y);
                }
            }

            if (j == 0) {
                canvas.drawPath(mPath, mPrimaryPaint);
            } else {
                canvas.drawPath(mPath, mSecondaryPaint);
            }
        }
    }
}
