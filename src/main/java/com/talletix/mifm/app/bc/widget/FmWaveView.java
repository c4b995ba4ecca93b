/*
 * Draws an animated dial: rings of dots, a few stroked rings and the current channel number with a
 * caption above it, all centred in the view. A background timer thread started by start() (or
 * connected()) steps a shared time counter from 0 to 180 and posts redraws, and onDraw passes that
 * counter to the drawing helpers to pick which ring is brightest. Sizes come from onSizeChanged,
 * which must run before the first onDraw because it creates the paint and the first-layout height
 * every helper scales from. The gap between the current height and that first height fades and
 * vertically flattens everything, and a tap inside the inner ring notifies the listener.
 */
package com.talletix.mifm.app.bc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.common_ui.util.TypefaceManager;

/**
 * FM波浪效果VIEW
 */
public class FmWaveView extends View {
    private static final int REFRESH = 0;

    /**
     * Height at first layout; kept so later shrinking can be measured against it.
     */
    private float MaxHeight = 0; // 最大高度
    /**
     * Divisor in getAlphaScale; defaults to the first height until setChangeHeight overrides it.
     */
    private float changeHeight = 0; // 高度变化量
    private float mTotalWidth = 0;
    private float mTotalHeight = 0;
    /**
     * Screen density divided by 3, so 0.5 or more means a density of at least 1.5; CircleLines
     * uses it to pick a stroke width.
     */
    private float scale = 1;
    private Thread mTimeThread = null;
    /**
     * Written by the UI thread and read by the timer loop, hence volatile.
     */
    private volatile boolean isContinue = true;
    /**
     * Timer tick in 0..180, written by the timer thread and read in onDraw.
     */
    private int time = 0;
    private PointCircles cirP = null;
    private CircleLines cirL = null;
    private DrawText dText = null;
    private boolean isConnected = false;
    Paint paint;
    private float circleX = 0; // 圆心坐标
    private float circleY = 0; // 圆心坐标
    private float downX = 0; // 按下坐标
    private float downY = 0; // 按下坐标
    private float upX = 0; // 松开坐标
    private float upY = 0; // 松开坐标
    private DialViewClickListener mClickListener = null; // 点击事件监听者
    private float clickRad = 0; // 点击响应范围
    private boolean isFirst = true;

    public FmWaveView(Context context) {
        super(context);
    }

    public FmWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FmWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setFocusable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w;
        mTotalHeight = h;
        scale = getResources().getDisplayMetrics().density / 3;
        circleX = mTotalWidth / 2;
        circleY = mTotalHeight / 2;
        // MaxHeight and clickRad are fixed at the first size only, and the helpers copy them into
        // final fields when onDraw first builds them, so later size changes move the centre but do
        // not resize the rings.
        if (isFirst) {
            isFirst = false;
            MaxHeight = mTotalHeight;
            changeHeight = mTotalHeight;
            // Radius of the inner dot ring and of the tappable area; the helpers derive point
            // sizes and spacings from it.
            clickRad = mTotalHeight * 218 / 975;
        }
        if (paint == null) {
            paint = new Paint();
        }
    }

    /**
     * 绘制方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is reset on every frame, so each helper starts from white fill with stroke
        // width 0 (hairline).
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint.reset();
        paint.setColor(Color.WHITE);
        if (cirP == null) {
            cirP = new PointCircles();
        }
        cirP.draw(canvas, paint, time);
        if (cirL == null) {
            cirL = new CircleLines();
        }
        cirL.draw(canvas, paint, time);
        if (dText == null) {
            dText = new DrawText();
        }
        dText.draw(canvas);
    }

    /**
     * 开启动画 启动一个计时线程 定时刷新画面
     */
    public void start() {
        isContinue = true;
        time = 0;
        // One tick is about 10 ms; after 180 the counter wraps to 0, so a full cycle is 181 ticks.
        mTimeThread = new Thread() {
            @Override
            public void run() {
                while (isContinue) {
                    time++;
                    time = time > 180 ? 0 : time;
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Below tick 70 a redraw is posted every 7 ticks (ticks 7..63, the dot-ring
                    // wave); from 70 on every 11 ticks (70, 81, ..., 180, the line-ring wave).
                    if (70 > time && (time % 7) == 0) {
                        postInvalidate();
                    } else if (time >= 70 && ((time - 70) % 11) == 0) {
                        postInvalidate();
                    }
                }
            }
        };

        mTimeThread.start();
    }

    public void pause() {
        stop();
    }

    public void resume() {
        if (!isContinue) {
            start();
        }
    }

    /**
     * 停止动画循环 计时线程在当前循环结束后退出
     */
    public void stop() {
        // The loop reads the flag only once per pass, so the thread ends after its current pass
        // rather than at once.
        isContinue = false;
        mTimeThread = null;
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Posts one last frame so the dial shows its idle look; disconnected() has already cleared
        // isConnected when it gets here.
        postInvalidate();
    }

    /**
     * 关闭定时器 释放内存
     */
    public void destroy() {
        // The interrupt cuts the thread's 10 ms sleep short; the loop catches it, sees the cleared
        // flag and ends.
        isContinue = false;
        if (mTimeThread != null) { // 释放内存
            mTimeThread.interrupt();
            mTimeThread = null;
        }
    }

    /**
     * 设置连接状态
     */
    public void connected() {
        // Starts the timer only on a change to connected, so repeated calls do not restart the
        // count.
        if (!isConnected) {
            isConnected = true;
            start();
        }
    }

    /**
     * 设置连接状态
     */
    public void disconnected() {
        if (isConnected) {
            isConnected = false;
        }
        // Stops the timer even if the view was already disconnected.
        stop();
    }

    /**
     * 设置最大高度改变量
     */
    public void setChangeHeight(float changeHeight) {
        this.changeHeight = changeHeight;
    }

    private void setContentDes(String des) {
        // Sets the description only when the text differs, so the unchanged per-frame value is not
        // assigned again.
        if (getContentDescription() == null || !des.contentEquals(getContentDescription())) {
            setContentDescription(des);
        }
    }

    /**
     * 获取投影比例 范围0到1
     */
    private float getAlphaScale() {
        // Example: first height 1000, current height 800, changeHeight 400 gives 1 - 200/400 =
        // 0.5; the result is clamped to 0..1 and scales alpha, vertical radii and caption spacing.
        float alpha = 1 - (MaxHeight - mTotalHeight) / changeHeight;
        if (alpha >= 1) {
            return 1;
        } else if (alpha <= 0) {
            return 0;
        } else {
            return alpha;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Offsets are stored relative to the circle centre, so only their squared
                    // length matters in onTouchUp.
                    downX = circleX - event.getX();
                    downY = circleY - event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = circleX - event.getX();
                    upY = circleY - event.getY();
                    onTouchUp();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always consumes the event, so ACTION_UP is delivered after every ACTION_DOWN.
        return true;
    }

    /**
     * 单击事件
     */
    public void onTouchUp() {
        try {
            // Fires only when both press and release lie within clickRad of the centre; with
            // clickRad 200, an offset of (120, 160) gives 40000, exactly on the edge, which still
            // counts.
            if (clickRad * clickRad >= ((downX * downX) + (downY * downY)) && clickRad * clickRad >= ((upX * upX) + (upY * upY))) {
                if (mClickListener != null) {
                    mClickListener.onDialViewClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置点击事件监听
     */
    public void setClickListener(DialViewClickListener listener) {
        mClickListener = listener;
    }

    public interface DialViewClickListener {
        void onDialViewClick();
    }

    /**
     * 由点组成的同心圆绘制区域
     */
    private class PointCircles {
        /**
         * Eight dotted rings, each 120 dots (360 / 3 degrees apart), from clickRad outward.
         */
        private static final int CIRCLE_NUM = 8; // 同心圆的数量
        private static final int POINT_ANG = 3; // 点与点之间的度数差
        private final float POINT_RAD = clickRad * 3 / 168; // 点的半径
        private final float CIRCLE_DIS = clickRad * 3 / 56; // 同心圆半径间距
        private final float CIRCLE_MIN_RAD = clickRad; // 最小圆的半径
        public PointCircles() {
        }

        int dis;
        int alpha;
        float poiWidth;
        float poiHeight;
        float cirRad;
        RectF oval = new RectF(); // 椭圆

        private void draw(Canvas canvas, Paint paint, int time) {
            oval.setEmpty();
            // index runs 0..25 over a cycle; ring i gets boost dis = 3 - |i - index| within two
            // rings, else 0. Example: tick 14 gives index 2, so ring 2 gets dis 3 and alpha 5 + 30
            // + 120 = 155, rings 1 and 3 get 2, rings 0 and 4 get 1.
            int index = time / 7;
            if (isConnected) {
                for (int i = 0; i < CIRCLE_NUM; i++) {
                    cirRad = CIRCLE_MIN_RAD + i * CIRCLE_DIS;
                    int dIndex = Math.abs(i - index);
                    dis = dIndex > 2 ? 0 : 3 - (dIndex);
                    for (int j = 0; j < 360 / POINT_ANG; j++) {
                        // The outer two rings use steeper base alphas, so the rim stays brighter
                        // than the inner rings.
                        if (i == 7) {
                            alpha = 35 + i * 30 + (dis) * 50;
                        } else if (i == 6) {
                            alpha = 5 + i * 20 + (dis) * 50;
                        } else {
                            alpha = 5 + i * 15 + (dis) * 40;
                        }
                        alpha = alpha > 255 ? 255 : alpha;
                        alpha = (int) (alpha * getAlphaScale());
                        alpha = alpha > 0 ? alpha : 0;
                        paint.setAlpha(alpha);
                        poiWidth = (float) (FmWaveView.this.circleX + cirRad * Math.sin(j * POINT_ANG * Math.PI / 180));
                        // Only the y term is scaled, so shrinking the view squashes each ring into
                        // an ellipse while the x radius stays the same.
                        poiHeight = (float) (FmWaveView.this.circleY - cirRad *  getAlphaScale() * Math.cos(j * POINT_ANG * Math.PI / 180));
                        oval = new RectF(poiWidth - POINT_RAD, poiHeight - POINT_RAD * getAlphaScale(), poiWidth + POINT_RAD, poiHeight + POINT_RAD * getAlphaScale());
                        canvas.drawOval(oval, paint);
                    }
                }
            } else {
                // Unconnected rings use the same base alphas without the moving boost, so they
                // stay static.
                for (int i = 0; i < CIRCLE_NUM; i++) {
                    cirRad = CIRCLE_MIN_RAD + i * CIRCLE_DIS;
                    for (int j = 0; j < 360 / POINT_ANG; j++) {
                        if (i == 7) {
                            alpha = 35 + i * 30;
                        } else if (i == 6) {
                            alpha = 5 + i * 20;
                        } else {
                            alpha = 5 + i * 15;
                        }
                        alpha = alpha > 255 ? 255 : alpha;
                        alpha = (int) (alpha * getAlphaScale());
                        alpha = alpha > 0 ? alpha : 0;
                        paint.setAlpha(alpha);
                        poiWidth = (float) (FmWaveView.this.circleX + cirRad * Math.sin(j * POINT_ANG * Math.PI / 180));
                        poiHeight = (float) (FmWaveView.this.circleY - cirRad * getAlphaScale() * Math.cos(j * POINT_ANG * Math.PI / 180));
                        oval = new RectF(poiWidth - POINT_RAD, poiHeight - POINT_RAD * getAlphaScale(), poiWidth + POINT_RAD, poiHeight + POINT_RAD * getAlphaScale());
                        canvas.drawOval(oval, paint);
                    }
                }
            }
            paint.setAlpha(255);
        }
    }

    /**
     * 进入同心圆线绘制区域
     */
    private class CircleLines {
        private static final int CIRCLE_NUM = 4; // 同心圆的数量
        /**
         * Radii come from MaxHeight, not clickRad, so these rings size independently of the dot
         * rings.
         */
        private final float CIRCLE_MIN_RAD = FmWaveView.this.MaxHeight * 32 / 87; // 最小圆的半径
        private final float CIRCLE_DIS = FmWaveView.this.MaxHeight / 39 - 1; // 同心圆半径间距

        public CircleLines() {
        }

        int dis;
        int alpha;
        float cirRad;
        RectF oval = new RectF(); // 椭圆

        private void draw(Canvas canvas, Paint paint, int time) {
            oval.setEmpty();
            paint.setStyle(Paint.Style.STROKE);
            if (scale >= 0.5)
                paint.setStrokeWidth(2);
            if (isConnected) {
                // Java integer division truncates toward zero, so ticks 60..80 all give index 0
                // and ring 0 is boosted before tick 70; from tick 114 the index is 4 or more and
                // no ring is boosted.
                int index = (time - 70) / 11;
                for (int i = 0; i < CIRCLE_NUM; i++) {
                    int dIndex = Math.abs(i - index);
                    // Boost is 2 on the ring matching the index and 1 on its neighbours.
                    dis = dIndex > 1 ? 0 : 2 - (dIndex);
                    if (i < 2) {
                        alpha = 215 - i * 65 + (dis) * 80 > 255 ? 255 : 205 - i * 65 + (dis) * 80;
                    } else if (i == 2) {
                        alpha = 195 - i * 65 + (dis) * 20 > 255 ? 255 : 205 - i * 65 + (dis) * 20;
                    } else {
                        alpha = 205 - i * 65 + (dis) * 5;
                        alpha = alpha > 255 ? 255 : alpha;
                    }
                    alpha = (int) (alpha * getAlphaScale());
                    alpha = alpha > 0 ? alpha : 0;
                    paint.setAlpha(alpha);
                    cirRad = CIRCLE_MIN_RAD + i * (CIRCLE_DIS);
                    oval = new RectF(FmWaveView.this.circleX - cirRad, FmWaveView.this.circleY - cirRad * getAlphaScale(), FmWaveView.this.circleX + cirRad, FmWaveView.this.circleY + cirRad * getAlphaScale());
                    canvas.drawOval(oval, paint);
                }
            } else {
                // When not connected only the innermost ring is drawn, at a fixed faint alpha
                // scaled by the shrink factor.
                paint.setAlpha((int) (50 * getAlphaScale()));
                oval = new RectF(FmWaveView.this.circleX - CIRCLE_MIN_RAD, FmWaveView.this.circleY - CIRCLE_MIN_RAD * getAlphaScale(), FmWaveView.this.circleX + CIRCLE_MIN_RAD, FmWaveView.this.circleY + CIRCLE_MIN_RAD * getAlphaScale());
                canvas.drawOval(oval, paint);
            }
            // Restores stroke width, alpha and fill style, which DrawText relies on only through
            // its own paint but later helpers would inherit.
            paint.setStrokeWidth(1);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
        }

    }

    /**
     * 直线点集合绘制区域
     */
    private class PointLine {
        private static final int POINT_NUM = 33; // 点的集合的数量
        private final float POINT_RAD = clickRad * 3 / 168; // 点的半径
        private final float POINT_DIS = clickRad * 3 / 56; // 点与点间的距离

        private void draw(Canvas canvas, Paint paint, int time) {
            // 33 dots stacked upward from the bottom edge; index = time / 4 picks the dot that
            // gets the largest boost, fading over 7 neighbours.
            int index = time / 4;
            if (isConnected) {
                int alpha;
                for (int i = 0; i < POINT_NUM; i++) {
                    float x = FmWaveView.this.mTotalWidth / 2;
                    int dIndex = Math.abs(i - index);
                    int dis = dIndex > 7 ? 0 : 8 - (dIndex);
                    alpha = 180 - i * 5 + (dis) * 30;
                    alpha = alpha > 255 ? 255 : alpha;
                    paint.setAlpha(alpha);
                    canvas.drawCircle(x, FmWaveView.this.mTotalHeight - POINT_DIS * (i + 2), POINT_RAD, paint);
                }
            } else {
                for (int i = 0; i < POINT_NUM; i++) {
                    float x = FmWaveView.this.mTotalWidth / 2;
                    paint.setColor(Color.parseColor("#ffcc33"));
                    paint.setAlpha(180 - i * 5);
                    canvas.drawCircle(x, FmWaveView.this.mTotalHeight - POINT_DIS * (i + 2), POINT_RAD, paint);
                }
            }
            paint.setColor(Color.WHITE);
            paint.setAlpha(255);
        }
    }

    /**
     * 绘制中心的文字
     */
    private class DrawText {
        /**
         * Both paddings are read from dimension resources once, when onDraw first creates this
         * helper.
         */
        private final float paddingTop = getResources().getDimension(
                R.dimen.height_fmWave_top);
        private final float paddingBottom = getResources().getDimension(
                R.dimen.height_fmWave_bottom);

        private final Paint paintText = new Paint();
        private final float textSize1;
        private final float textSize2;
        private final Rect mBound1;
        private final Rect mBound2;
        float centerY;

        DrawText() {
            paintText.setStyle(Paint.Style.FILL_AND_STROKE);
            paintText.setColor(Color.WHITE);
            paintText.setAntiAlias(true);
            paintText.setTextAlign(Paint.Align.CENTER);
            mBound1 = new Rect();
            mBound2 = new Rect();
            // Both text sizes scale with the first-layout height, so the text does not shrink with
            // later resizes.
            textSize1 = (MaxHeight * 12 / 319);
            textSize2 = (MaxHeight * 47 / 319);
            mTip = getContext().getString(R.string.channel_send_current);
        }

        String mCurrentChannel;
        String mTip;

        private void draw(Canvas canvas) {
            paintText.setTextSize(textSize1);
            paintText.getTextBounds(mTip, 0, mTip.length(), mBound1);
            // The channel is read fresh on every frame, so a change shows on the next redraw.
            mCurrentChannel = String.valueOf(BCInfoUtil
                    .getCurrentChannel());
            paintText.setTypeface(TypefaceManager.getInstance()
                    .getTypefaceChannelNomal(getContext())); // 设置自定义字体
            paintText.setTextSize(textSize2);
            paintText.getTextBounds(mCurrentChannel, 0,
                    mCurrentChannel.length(), mBound2);
            // Vertical centre of the channel digits; the caption's height is scaled by the shrink
            // factor so the pair tightens as the view shrinks.
            centerY = FmWaveView.this.circleY
                    + (mBound1.height() * getAlphaScale() + mBound2.height())
                    / 2;
            paintText.setAlpha(255);
            canvas.drawText(mCurrentChannel, FmWaveView.this.circleX, centerY
                    + paddingBottom, paintText);
            paintText.setAlpha((int) (128 * getAlphaScale()));
            paintText.setTypeface(null);
            paintText.setTextSize(textSize1);
            // The caption baseline sits one channel-text height plus paddingTop above the channel
            // baseline's reference, and its alpha (set above) fades with the shrink factor.
            canvas.drawText(mTip, circleX, centerY - paddingTop
                    - mBound2.height(), paintText);
            // Keeps the accessibility description equal to the caption plus channel on every draw.
            setContentDes(mTip + mCurrentChannel);

        }
    }
}
