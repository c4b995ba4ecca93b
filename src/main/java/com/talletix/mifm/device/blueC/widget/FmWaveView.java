/*
 * Draws a circular radio indicator made of eight rings of dots, a set of elliptical ripples and
 * centred frequency text, and turns taps inside the inner circle into listener callbacks. The
 * first onMeasure fixes the reference height and the radii. Later measures with a smaller height
 * flatten every ellipse and fade the colours through getAlphaScale. resume starts a background
 * thread that moves frame through 0 to 180 and posts to the handler, which invalidates the view.
 * onDraw then runs the three drawers in order over one shared Paint, and pause stops the thread
 * and asks for one last static frame.
 */
package com.talletix.mifm.device.blueC.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.R;
import com.talletix.mifm.util.SettingsPrefs;

public class FmWaveView extends View {

    /**
     * Height from the first measure; it sizes the ripples and text and is the height at which
     * getAlphaScale is 1.
     */
    private float baseHeight = 0;
    /**
     * Height drop over which getAlphaScale falls from 1 to 0; it starts out equal to baseHeight.
     */
    private float changeHeight = 0f;
    private float viewWidth = 0;
    private float viewHeight = 0;
    private float scaleFactor = 1f;// 密度倍率，基于xxhdpi作为分母1
    private Thread animThread = null;
    /**
     * Loop flag of the frame thread; stop clears it so the thread leaves its loop.
     */
    private boolean running = true;
    /**
     * Written by the frame thread and read by both drawers during onDraw.
     */
    private int frame = 0;  //动画进度。在0-180之间
    private DotRingDrawer topDrawer = null;
    private RippleDrawer rippleDrawer = null;
    private CenterTextDrawer textDrawer = null;
    /**
     * Picks the moving highlight or the static look in both drawers; only resume and pause change
     * it.
     */
    private boolean animating = false;

    /**
     * 中心点坐标
     */
    private float centerX = 0, centerY = 0;
    /**
     * Touch position relative to the centre at ACTION_DOWN and at ACTION_UP, checked against
     * circleRadius in dispatchClick.
     */
    private float downOffsetX = 0, downOffsetY = 0, upOffsetX = 0, upOffsetY = 0;

    /**
     * 触屏事件回调
     */
    private OnWaveClickListener clickListener = null;
    /**
     * Radius of the innermost dot ring, 218/975 of the first measured height; it is also the tap
     * radius.
     */
    private float circleRadius = 0;
    private boolean firstMeasure = true;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    FmWaveView.this.invalidate();
                    break;
            }
        }
    };

    public FmWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FmWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FmWaveView(Context context) {
        super(context);
    }

    /**
     * The size fields read circleRadius when onDraw first builds this drawer. Example:
     * circleRadius 224 gives dotSize 4 (half a dot's width), dotSpacing 12 and ring radii 224,
     * 236, up to 308.
     */
    private class DotRingDrawer {

        private float dotSize = 3 * circleRadius / 168;
        private float dotSpacing = 3 * circleRadius / (18 * 3 + 2);
        private float dotRadius = circleRadius;


        private void drawDots(Canvas canvas, Paint paint, int frame) {
            int first = 0;
            float r;
            int gangeWidth = 7;
            int alpha = 0;
            // The highlight band moves one ring every 7 frames. Frame 21 gives dxiao 3, so ring 3
            // gets fengzi 3, rings 2 and 4 get 2, rings 1 and 5 get 1, and the rest 0. From frame
            // 70 on, dxiao is 10 or more and no ring is lit.
            int dxiao = frame / gangeWidth;

            if (animating) {
                for (int i = first; i < 8; i++) {
                    r = dotRadius + i * dotSpacing;//8个圆
                    // 弧线上点的变化
                    int comDxiao = dxiao;
                    int fengzi = Math.abs(i - comDxiao);
                    if (fengzi > 2) {
                        fengzi = 0;
                    } else {
                        fengzi = 3 - fengzi;
                    }
                    // 120 dots per ring, one every 3 degrees.
                    for (int j = 0; j < 360; j += 3) {
                        //透明度越大越亮
                        if (i == 7) {
                            // Outer rings have brighter bases: ring 7 starts at 245, so any
                            // highlight caps it at 255, and ring 6 starts at 125. Ring 3 starts at
                            // 50, so with fengzi 3 it reaches 50 + 120 = 170.
                            alpha = 30 * i + 35 + (int) (50 * fengzi);
                        } else if (i == 6) {
                            alpha = 20 * i + 5 + (int) (50 * fengzi);
                        } else {
                            alpha = 15 * i + 5 + (int) (40 * fengzi);
                        }

                        // The clamp comes before scaling, so the scaled value stays within 0..255.
                        alpha = alpha > 0xff ? 0xff : alpha;
                        alpha = (int) (alpha * getAlphaScale());// 随滚动距离变小而变小
                        alpha = ((alpha > 0) ? alpha : 0);
                        paint.setAlpha(alpha);

                        float x, y;
                        // Angle 0 is the top of the ring and angles run clockwise on screen. The
                        // vertical radius and each dot's height are multiplied by getAlphaScale,
                        // so a shrunken view shows flattened ellipses.
                        x = (float) (centerX + r * Math.sin(j * Math.PI / 180));
                        y = (float) (centerY - getAlphaScale() * r
                                * Math.cos(j * Math.PI / 180));// 随滚动距离变小而变小
                        RectF rect = new RectF(x - dotSize, y - dotSize * getAlphaScale(), x
                                + dotSize, y + dotSize * getAlphaScale());
                        canvas.drawOval(rect, paint);// 在画布上画一个圆，参数：坐标、画笔
                    }
                }
            } else {

                // 弧线上点的变化
                for (int i = first; i < 8; i++) {
                    r = dotRadius + i * dotSpacing;

                    for (int j = 0; j < 360; j += 3) {
                        //透明度越大越亮
                        if (i == 7) {
                            alpha = 30 * i + 35;
                        } else if (i == 6) {
                            alpha = 20 * i + 5;
                        } else {
                            alpha = 15 * i + 5;
                        }
                        alpha = alpha > 0xff ? 0xff : alpha;
                        alpha = (int) (alpha * getAlphaScale());// 随滚动距离变小而变小
                        alpha = ((alpha > 0) ? alpha : 0);
                        paint.setAlpha(alpha);

                        float x, y;
                        x = (float) (centerX + r * Math.sin(j * Math.PI / 180));
                        y = (float) (centerY - getAlphaScale() * r
                                * Math.cos(j * Math.PI / 180));// 随滚动距离变小而变小
                        RectF rect = new RectF(x - dotSize, y - dotSize * getAlphaScale(), x
                                + dotSize, y + dotSize * getAlphaScale());
                        canvas.drawOval(rect, paint);// 在画布上画一个圆，参数：坐标、画笔
                    }
                }

            }
            // The same Paint goes on to RippleDrawer, so its alpha is reset here.
            paint.setAlpha(255);// 恢复成最大亮度

        }
    }

    /**
     * The sizes read baseHeight when the drawer is first built. Example: baseHeight 870 gives
     * rippleRadius 320 and rippleStep about 21.3, so the ripples span radii 320 to about 384.
     */
    private class RippleDrawer {

        private float rippleRadius = 32 * baseHeight / 87f;
        private float rippleStep = baseHeight / 39f - 1;

        private void drawRipples(Canvas canvas, Paint paint, int frame) {
            RectF oval;
            paint.setStyle(Style.STROKE);
            float r = 0;
            int alpha = 0;
            // A scaleFactor of 0.5 means density 1.5; below that the paint keeps the stroke width
            // it arrived with.
            if (scaleFactor >= 0.5) {
                paint.setStrokeWidth(2); // 涟漪宽度
            }
            if (animating) {
                // Integer division truncates toward zero: frame 0 gives -6, frames 60 to 80 all
                // give 0, frame 81 gives 1, and frame 125 gives 5, so no ripple is lit. The exact
                // ripple gets fengzi 2, its neighbours get 1, and the others get 0.
                int dxiao = (frame - 70) / 11;
                int gengwidth = 2;
                for (int i = 0; i < 4; i++) {
                    int fengzi = Math.abs(i - dxiao);
                    if (fengzi > gengwidth - 1) {
                        fengzi = 0;
                    } else {
                        fengzi = gengwidth - fengzi;
                    }
                    if (i < 2) {
                        // Worked values: ripple 0 gives 205 at fengzi 0 and caps at 255 at 1 or 2,
                        // while ripple 1 gives 220 at fengzi 1. Ripple 2 ranges from 75 to 115 and
                        // ripple 3 from 10 to 20, never reaching the cap.
                        alpha = 215 - i * 65 + fengzi * 80 > 255 ? 255 : fengzi * 80 + (205 - i * 65);
                    } else if (i == 2) {
                        alpha = 195 - i * 65 + fengzi * 20 > 255 ? 255 : fengzi * 20 + (205 - i * 65);
                    } else {
                        alpha = 205 - i * 65 + fengzi * 5 > 255 ? 255 : fengzi * 5 + (205 - i * 65);
                    }


                    alpha = (int) (alpha * getAlphaScale());// 随滚动距离变小而变小
                    alpha = ((alpha > 0) ? alpha : 0);

                    paint.setAlpha(alpha);
                    // Each ellipse is rippleStep wider than the last and is flattened vertically
                    // by getAlphaScale, like the dot rings.
                    r = rippleRadius + i * rippleStep;
                    oval = new RectF(centerX - r, centerY - getAlphaScale() * r, centerX + r,
                            centerY + getAlphaScale() * r);
                    canvas.drawOval(oval, paint);// 在画布上画一个椭圆，参数：坐标、画笔
                }

            } else {

                // When still, only the innermost ripple is drawn, at a faint 50 before scaling.
                alpha = (int) (50 * getAlphaScale());// 随滚动距离变小而变小
                paint.setAlpha(alpha);

                oval = new RectF(centerX - rippleRadius, centerY - getAlphaScale() * rippleRadius,
                        centerX + rippleRadius, centerY + getAlphaScale() * rippleRadius);
                canvas.drawOval(oval, paint);// 在画布上画一个椭圆，参数：坐标、画笔
            }

            // Leaves the shared paint at stroke 1, full alpha and fill style.
            paint.setStrokeWidth(1); // 涟漪宽度
            paint.setAlpha(255);// 恢复成最大亮度
            paint.setStyle(Style.FILL);
        }
    }

    /**
     * The margins come from dimension resources and the text sizes from baseHeight at first build.
     * Example: baseHeight 638 gives 24 px for the label and 94 px for the frequency.
     */
    private class CenterTextDrawer {

        private float topMargin = getResources().getDimension(R.dimen.hieght_fmWave_top);
        private float bottomMargin = getResources().getDimension(R.dimen.hieght_fmWave_bottom);
        private float channelTextSize;// 当前频道字体大小
        private float freqTextSize;// 频率字体大小
        /**
         * A separate paint, so text settings never reach the paint used for dots and ripples.
         */
        private Paint textPaint = new Paint();
        private Rect channelBounds;
        private Rect freqBounds;

        public CenterTextDrawer() {
            textPaint.setStyle(Style.STROKE);
            textPaint.setColor(0xffffffff);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);// 文字居中
            channelBounds = new Rect();
            freqBounds = new Rect();
            channelTextSize = baseHeight * 12f / 319f;// 当前频道字体大小
            freqTextSize = baseHeight * 47f / 319f;// 频率字体大小
        }

        /**
         * Both strings are measured on every call, so the layout follows the current frequency
         * text and the label's scaled height.
         */
        private void drawCenterText(Canvas canvas) {

            String channelCurStr = getResources().getString(R.string.channel_send_current);
            textPaint.setTextSize(channelTextSize);
            textPaint.getTextBounds(channelCurStr, 0, channelCurStr.length(), channelBounds);
            // The frequency is read from settings on every draw, so a change shows at the next
            // invalidate.
            String freqStr = String.valueOf(SettingsPrefs.getFrequency());
            // Typeface and size are set before measuring, so freqBounds match the frequency as
            // drawn.
            textPaint.setTypeface(AppConfig.getInstance().getTypeface());
            textPaint.setTextSize(freqTextSize);
            textPaint.getTextBounds(freqStr, 0, freqStr.length(), freqBounds);
            // 文字基线位置
            float textZoneY = centerY + (channelBounds.height() * getAlphaScale() + freqBounds.height()) / 2;
            float alphaTemp;
            // 中间字体
            textPaint.setAlpha(0xff); // 控制字体的透明度
            // textZoneY is centerY plus half the combined text heights, with the label's height
            // scaled by getAlphaScale. The frequency baseline sits bottomMargin below it, and the
            // label baseline sits topMargin plus the frequency height above it.
            canvas.drawText(freqStr, centerX, textZoneY + bottomMargin, textPaint);
            // 上部字体
            alphaTemp = getAlphaScale();
            // The label fades out as the scale nears 0, while the frequency stays opaque.
            textPaint.setAlpha((int) (128f * alphaTemp)); // 控制字体的透明度
            // The label uses the default typeface; the next call sets the app typeface again
            // before measuring the frequency.
            textPaint.setTypeface(null);
            textPaint.setTextSize(channelTextSize);
            canvas.drawText(channelCurStr, centerX, textZoneY - topMargin - freqBounds.height(), textPaint);

        }
    }

    /**
     * 椭圆纵向缩放比例，视图高度收缩时从1变到0
     */
    private float getAlphaScale() {
        // Example: baseHeight 900, changeHeight 300 and viewHeight 750 give 1 - 150/300 = 0.5. A
        // height of 600 or less gives 0, and 900 or more gives 1.
        float x = 1 - (baseHeight - viewHeight) / changeHeight;
        if (x >= 1) {
            x = 1;
        } else if (x <= 0) {
            x = 0;
        }
        return x;
    }

    public void start() {
        running = true;
        // frame restarts at 0, so each run begins with the band on the innermost dot ring.
        frame = 0;

        animThread = new Thread() {
            public void run() {
                while (running) {
                    frame++; //改变动画进度

                    // After 180 the counter wraps to 0, giving a cycle of 181 ticks of about 10 ms
                    // each plus loop time.
                    frame = frame > 180 ? 0 : frame;

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Below frame 70, a redraw is posted every 7 frames, matching the steps of
                    // frame / 7 in DotRingDrawer; continue skips the second test.
                    if (5 * 14 > frame && frame % 7 == 0) { //帧数是7的倍数进入
                        handler.sendEmptyMessage(0); //触发invalidate
                        continue;
                    }
                    // From 70 on, a redraw is posted every 11 frames (70, 81, and so on up to
                    // 180), matching the steps of (frame - 70) / 11 in RippleDrawer.
                    if (frame >= 5 * 14 && (frame - 5 * 14) % (9 + 2) == 0) { //帧数是11的倍数进入
                        handler.sendEmptyMessage(0); //触发invalidate
                    }

                }
            }
        };

        animThread.start();
    }

    public void stop() {
        // The thread sees the cleared flag after its current iteration and exits.
        running = false;
        animThread = null;

        try {
            Thread.sleep(10);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // One last redraw after the short wait. Since pause has already cleared animating, this
        // frame takes the static branch.
        handler.sendEmptyMessage(0);
    }

    /**
     * 动画停止-->开始
     */
    public void resume() {
        // The animating check stops a second resume from starting another frame thread.
        if (!animating) {
            animating = true;
            start();
        }
    }

    /**
     * 动画开始-->停止
     */
    public void pause() {
        // animating is cleared before stop, so stop's final redraw shows the static look.
        if (animating) {
            animating = false;
            stop();
        }
    }

    /**
     * 事件返回
     */
    public interface OnWaveClickListener {
        public void onClick();
    }

    public void dispatchClick() {
        // 按下和抬起都在中心圆内才算点击
        try {
            // Comparing squared distances avoids a square root, and a point exactly on the circle
            // counts. Example: with circleRadius 200 and a down offset of (120, 160), 40000 >=
            // 14400 + 25600, so it is inside.
            if (circleRadius * circleRadius >= downOffsetX * downOffsetX + downOffsetY * downOffsetY
                    && circleRadius * circleRadius >= upOffsetX * upOffsetX + upOffsetY
                    * upOffsetY) {
                // A tap with no listener set is ignored.
                if (clickListener != null)
                    clickListener.onClick();
            }
        } catch (Exception e) {

        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas对象：有2D图形画布之意。可以说，一切绘制基本图形的方法都是该类提供的。
        // Canvas类封装了用来保存绘制基本项的"draw"调用的所有状态信息(状态包括：位图--供绘制使用的、画笔--描述颜色和风格、矩阵--变换信息)。

        // setDrawFilter()
        // 设置画布的画图模式下为无锯齿模式，默认使用的是PaintFlagsDrawFilter类,可以用来消除毛刺
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // A new white paint each frame; the dot and ripple drawers share it and reset it after
        // use.
        Paint localPaint = new Paint();
        localPaint.setColor(Color.WHITE);

        // 画外环点
        if (topDrawer == null) {
            // Drawers are built on the first draw, so their size fields read the values set by the
            // first onMeasure.
            topDrawer = new DotRingDrawer();
        }
        topDrawer.drawDots(canvas, localPaint, frame);

        // 画涟漪点
        if (rippleDrawer == null) {
            rippleDrawer = new RippleDrawer();
        }
        rippleDrawer.drawRipples(canvas, localPaint, frame);

        // 更新中间字体
        if (textDrawer == null) {
            textDrawer = new CenterTextDrawer();
        }
        // Text is drawn last so it lies over the rings.
        textDrawer.drawCenterText(canvas);
    }

    // widthMeasureSpec为广义概念，在xml中该值可由设定为match_parent、具体数值或wrap_content
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getDefaultSize(int size, int measureSpec)
        // 我们需要自身控件确定大小的时候，都是调用该方法完成功能的。该方法有2个参数，一个是提供的默认大小，一个是我们传进来的widthMeasureSapce和heightMeasureSapce(这是我们需要设定的。)

        // getSuggestedMinimumWidth()
        // 在没有指定背景时将返回android:minWidth的值。如果指定了一个背景，则返回android:minWidth的值和背景的最小宽度值中较大的一个。
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // 记录屏幕密度倍率
        scaleFactor = getResources().getDisplayMetrics().density / 3.0f;

        // The centre follows every measure, so the rings stay centred as the height shrinks while
        // their radii stay fixed.
        centerX = viewWidth / 2.0f;
        centerY = viewHeight / 2.0f;
        // The first measured height becomes the reference full height; later measures only move
        // the centre and change viewHeight, which drives getAlphaScale.
        if (firstMeasure) {
            firstMeasure = false;
            baseHeight = viewHeight;
            changeHeight = baseHeight;
            // Example: a first height of 975 gives 218.
            circleRadius = 218 * viewHeight / 975f; //中间按钮最内圈白点的半径
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Offsets are the centre minus the touch point; only their squares are used,
                    // so the sign does not matter.
                    downOffsetX = centerX - event.getX();
                    downOffsetY = centerY - event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    upOffsetX = centerX - event.getX();
                    upOffsetY = centerY - event.getY();
                    dispatchClick();
            }
        } catch (Exception e) {

        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /**
     * 设置动画高度变化范围
     */
    public void setChangeHeight(float changeHeight) {
        // This is the height drop that maps the scale from 1 to 0; 0 must not be passed (see
        // getAlphaScale).
        this.changeHeight = changeHeight;
    }

    public void setClickListener(OnWaveClickListener clickListener) {
        // Replaces any earlier listener; null turns tap callbacks off.
        this.clickListener = clickListener;
    }
}
