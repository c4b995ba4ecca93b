/*
 * Draws an animated air-purifier fan and turns touches on it into click callbacks. While the
 * device counts as connected (standby or work), the center area draws a rotating, breathing ring
 * of ovals, then dust points moving inward, the air-level text and a curve of recent air levels,
 * and asks for the next frame itself. In the disconnected and connecting modes it draws one faded
 * bitmap and stops asking for frames. setAirLevel sets the rotation and dust speed. A background
 * thread lowers the dust speed step by step after work mode ends. All drawers share one Paint and
 * the geometry fixed in onSizeChanged.
 */
package com.talletix.mifm.app.carpurifier_pro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.common_ui.util.TypefaceManager;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 风扇
 */

public class FanView extends View {
    /*未连接*/
    public static final int MODE_DISCONNECTED = 0;
    /*连接中*/
    public static final int MODE_CONNECTING = 1;
    /*待机中*/
    public static final int MODE_STANDBY = 2;
    /*运行中*/
    public static final int MODE_WORK = 3;

    /*当前模式*/
    @SuppressWarnings("all")
    private int MODE_CUR = MODE_STANDBY;

    /**
     * Touch slop in pixels; dispatchTouch treats a press whose up point lies within this distance
     * of its down point, on both axes, as a tap.
     */
    private int slop;

    private Paint paint;
    /**
     * Set on the canvas at the start of every onDraw, so all shapes and the scaled bitmap are
     * drawn with anti-aliasing and filtering.
     */
    private PaintFlagsDrawFilter flagsDrawFilter;

    //尘点半径 最大值最小值
    private int POINT_RAD_MIN;
    /**
     * Dust radius range in pixels, derived from minClicRad in onSizeChanged; DustPoint picks each
     * radius from it.
     */
    private int POINT_RAD_MAX;

    //中心区域最小半径 最大半径
    private float minClicRad = 0;
    /**
     * minClicRad is the radius of the center region, where dust points vanish; maxClicRad is the
     * outer bound from which they start.
     */
    private float maxClicRad = 0;

    //中心点坐标X
    private float circleX = 0;
    //中心点坐标Y和当前Y坐标
    private float circleY = 0;
    /**
     * Drawing y of the center; onSizeChanged sets it equal to circleY, and the shown code never
     * changes it after that.
     */
    private float currentY = 100;

    //上下限
    private float LIMIT_TOP;
    /**
     * LIMIT_BOTTOM is used by DustPoint to reject start positions too close to the bottom edge.
     */
    private float LIMIT_BOTTOM;

    /**
     * Pixel offset subtracted from both ends of AirCurve's tap band; it does not shift any
     * drawing.
     */
    private int moveY = 0;

    private CenterAre centerAre = null;
    private TextDraw textDraw = null;
    private DustPointAnim dustPoint = null;
    private AirCurve airCurve = null;

    /**
     * Decay loop that runs from initialize until onDestroy; it only reads and lowers animSpeed.
     */
    private Thread changeThread;

    /**
     * Tick counter for the decay loop. It counts 0..10, so animSpeed drops by one every 11 ticks
     * of about 20 ms each.
     */
    private int stopSpeed = 0;

    //旋转速度
    private float degreesSpeed = 1.0F;

    /**
     * Drawn in the disconnected and connecting modes, and recycled in onDestroy.
     */
    private Bitmap disconnectBitmap;

    /**
     * When false, TextDraw shows the fan-abnormal tip in place of the air level or the standby
     * text.
     */
    private boolean isNormal = true;

    /**
     * Source-only marker for setMode's parameter. It has no members and is gone after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ModeType {
    }

    /**
     * Each constructor calls initialize, so every instance starts its own background thread at
     * once. That thread runs until onDestroy sets isDestroy.
     */
    public FanView(Context context) {
        super(context);
        initialize();
    }

    public FanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        flagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        disconnectBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.disconnect_cp_pro);

        paint = new Paint();
        paint.setAntiAlias(true);
        // The decay applies only outside work mode, once the ovals are back at full width (isDo)
        // and every dust point has been removed. For example, animSpeed 8 reaches 0 after 8 × 11 =
        // 88 ticks, a little under two seconds.
        changeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isDestroy) {
                    try {
                        if (centerAre != null && dustPoint != null && MODE_CUR != MODE_WORK) {
                            if (animSpeed > 0 && centerAre.isDo() && dustPoint.dustPoints.size() == 0) {
                                if (stopSpeed == 10) {
                                    stopSpeed = 0;
                                    animSpeed --;
                                } else stopSpeed++;
                            }
                        }
                        // An interrupt only ends this sleep early; the loop exits because
                        // onDestroy sets isDestroy before it interrupts.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        changeThread.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //中心点
        circleX = w / 2f;
        // Worked example for w=1080, h=1920: circleX=540, circleY=844.8, LIMIT_BOTTOM≈1694,
        // minClicRad=400 (kept, since it is below 844.8), POINT_RAD_MIN=4, POINT_RAD_MAX=6,
        // maxClicRad=960-6=954.
        circleY = h * 11f / 25f;
        currentY = circleY;
        //边界上下限位置
        LIMIT_TOP = h / 17f;
        LIMIT_BOTTOM = h * 15f / 17f;

        minClicRad = w * 10f / 27f;
        // Keeps the center region's radius below its y coordinate, so the region does not reach
        // past the top edge.
        if (minClicRad >= circleY) minClicRad = circleY * 9f / 10;
        POINT_RAD_MIN = (int) (minClicRad / 100f);
        // At least 1 px is needed, because DustPoint divides POINT_RAD_MAX by the point radius and
        // by POINT_RAD_MIN.
        if (POINT_RAD_MIN == 0) POINT_RAD_MIN = 1;
        POINT_RAD_MAX = (int)( POINT_RAD_MIN * 1.5 );
        // Half of the larger side, minus the largest dust radius, so dust starts inside that
        // bound.
        maxClicRad =( h > w ? h : w )/2.0f - POINT_RAD_MAX;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(flagsDrawFilter);
        // Created lazily on the first draw, after onSizeChanged, because its fields copy
        // minClicRad when it is constructed. Later size changes do not update those copies.
        if (centerAre == null) {
            centerAre = new CenterAre();
        }
        centerAre.draw(canvas);

        super.onDraw(canvas);
    }

    /**
     * Builds the accessibility description. With two or more parts, text is added only when a
     * filter id exists: the type and the remaining-filter text, then the PM value if a third part
     * is given. A single part is used as it is. Hints for two-finger swipe and purify efficiency
     * are added only while Bluetooth is connected and the text is not empty.
     */
    private void setContentDes(String... strings) {
        StringBuilder s = new StringBuilder();
        if (strings.length > 1) {
            if(DeviceInfo.getInstance().getFilterId()!=null){
                s.append(getString(R.string.tip_lx_now_type)).append(strings[0]).append(",").append(strings[1]);
                if (strings.length > 2) {
                    s.append(",").append(getString(R.string.des_pm_value)).append(strings[2]);
                }
            }

        } else {
            s.append(strings[0]);
        }
        if (PluginBluetoothManager.instance.isConnected() && s.length() > 0){
            s.append(",").append(getString(R.string.des_swipe_two_fingers));
            if(DeviceInfo.getInstance().getFilterEfficiency()!=null && DeviceInfo.getInstance().getFilterEfficiency().size()>0){
                s.append(",").append(getString(R.string.des_goto_purify_efficiency));
            }
        }
        // Called from draw code on every frame, so the description is set only when the text
        // actually changes.
        if (getContentDescription() == null || !s.toString().contentEquals(getContentDescription())) {
            setContentDescription(s.toString());
        }
    }

    private String getString(int strId) {
        return getContext().getString(strId);
    }

    @Override
    public void postInvalidate() {
        // The connected draw loop reschedules itself through this method, so pause() stops the
        // animation and resume() restarts it. Every other redraw request in this class is gated
        // the same way.
        if (isDraw) super.postInvalidate();
    }

    private boolean isDestroy = false, isDraw = true;

    public void resume() {
        isDraw = true;
        postInvalidate();
    }

    public void pause() {
        isDraw = false;
    }

    /**
     * isDestroy is set before the interrupt so the decay loop sees it and exits. The helpers are
     * dropped, and the bitmap is recycled only if it has not been recycled yet.
     */
    public void onDestroy() {
        isDestroy = true;
        if (changeThread != null) {
            changeThread.interrupt();
            changeThread = null;
        }

        if (centerAre != null) {
            centerAre = null;
        }

        if (textDraw != null) {
            textDraw = null;
        }

        if (airCurve != null) {
            airCurve = null;
        }

        if (dustPoint != null) {
            if (dustPoint.dustPoints.size() > 0) dustPoint.dustPoints.clear();
            dustPoint = null;
        }

        if (disconnectBitmap != null && !disconnectBitmap.isRecycled()) {
            disconnectBitmap.recycle();
        }

        fanClickListener = null;

        destroyDrawingCache();
    }

    /**
     * Standby and work count as connected; disconnected and connecting take the bitmap branch in
     * CenterAre.draw.
     */
    private boolean isConnected() {
        return MODE_CUR == MODE_STANDBY || MODE_CUR == MODE_WORK;
    }

    @SuppressWarnings("all")
    public void setMode(@ModeType int mode) {
        // When entering work mode, the angle is reset only if the ovals are at full width, so a
        // breathing cycle already running is not cut off.
        MODE_CUR = mode;
        if (centerAre != null && mode == MODE_WORK) {
            centerAre.reSetDegrees();
        }
        postInvalidate();
    }

    @SuppressWarnings("all")
    public int getMode() {
        return MODE_CUR;
    }

    public void setNormal(boolean isNormal) {
        if (isNormal != this.isNormal) {
            this.isNormal = isNormal;
            // A redraw is requested only when connected, because only the connected branch draws
            // text that depends on isNormal.
            if (isConnected()) postInvalidate();
        }
    }

    public boolean isNormal() {
        return isNormal;
    }

    /**
     * 表示Y轴变化
     */
    public void moveY(int y) {
        // Only AirCurve.isClick reads this value.
        moveY = y;
    }

    //中心区域
    private class CenterAre {
        /**
         * Ring angle in degrees, advanced by degreesSpeed on every connected frame and reset to 0
         * once it passes 360.
         */
        private float degrees = 0;
        private RectF rect = new RectF();
        /**
         * OvalRad_A, the vertical semi-axis, stays at minClicRad. OvalRad_B, the horizontal one,
         * moves between 21/25 and 24/25 of it. With minClicRad=400: max 384, min 336, and a change
         * of 48/170≈0.282 px per degree.
         */
        private float OvalRad_A = minClicRad;
        private float OvalRad_B = minClicRad * 24 / 25;
        private final float maxOvalRad_B = OvalRad_B;
        private final float minOvalRad_B = minClicRad * 21 / 25;
        private final float ovalRadChange = ( maxOvalRad_B - minOvalRad_B) / 170f;

        /**
         * True only when the ovals are at full width; the decay thread uses it as one of its
         * conditions.
         */
        private boolean isDo() {
            return OvalRad_B == maxOvalRad_B;
        }

        private void reSetDegrees () {
            if(OvalRad_B < maxOvalRad_B) return;
            degrees = 0;
        }

        /**
         * The connected branch draws the white base disc, the ring, then dust, text and curve.
         * Because of that order, each layer covers the ones before it.
         */
        private void draw(Canvas canvas) {
            if (isConnected()) {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(230);
                //绘制中心白色背景
                canvas.drawCircle(circleX, currentY, minOvalRad_B, paint);

                paint.setStyle(Paint.Style.STROKE);

                rect.setEmpty();

                // From 10° to 180° the width shrinks from max to min (384 → 336 in the example);
                // from 180° to 350° it grows back. Outside that span it stays at max. Outside work
                // mode a cycle already under way still finishes, and only then is the width held
                // at max.
                if (MODE_CUR == MODE_WORK || OvalRad_B < maxOvalRad_B){

                    if (degrees > 180) {
                        if (degrees <= 350){
                            OvalRad_B = minOvalRad_B + ( degrees - 180 )*ovalRadChange;
                        }else {
                            OvalRad_B = maxOvalRad_B;
                        }
                    } else {
                        if(degrees>10 && degrees <=180){
                            OvalRad_B = maxOvalRad_B - ( degrees - 10 )*ovalRadChange;
                        }else {
                            OvalRad_B = maxOvalRad_B;
                        }
                    }
                }else {
                    OvalRad_B = maxOvalRad_B;
                }

                // The oval is 2×OvalRad_B wide and 2×OvalRad_A tall, centered on the view center.
                rect.set(circleX - OvalRad_B, currentY - OvalRad_A, circleX + OvalRad_B, currentY + OvalRad_A);

                //设置起始角度,让两个椭圆不相交
                canvas.save();
                canvas.rotate(degrees, circleX, currentY);

                // Fifteen copies, each turned a further 12°, cover 180°. Since an oval looks the
                // same after a half turn, the ring appears complete, with alpha fading from 255
                // down to 17.
                for (int i = 0; i < 15; i++) {
                    paint.setAlpha(255 - i * 17);

                    canvas.rotate(-12, circleX, currentY);

                    canvas.drawOval(rect, paint);
                }

                canvas.restore();
                degrees += degreesSpeed;
                degrees = degrees > 360 ? 0 : degrees;

                // Created here rather than in onSizeChanged, so the width, height and radii they
                // copy are already set.
                if (dustPoint == null) dustPoint = new DustPointAnim();
                dustPoint.draw(canvas);

                if (textDraw == null) textDraw = new TextDraw();
                textDraw.draw(canvas);

                if (airCurve == null) airCurve = new AirCurve();
                airCurve.draw(canvas);

                // Requests the next frame, which keeps the animation running while connected and
                // not paused.
                postInvalidate();
            } else {
                rect.setEmpty();
                // The bitmap is drawn slightly flatter than a circle; A=400 gives a half-height of
                // about 396.1.
                float OvalRad_B = OvalRad_A * 1221f / 1233;
                rect.set(circleX - OvalRad_A, currentY - OvalRad_B, circleX + OvalRad_A, currentY + OvalRad_B);
                // Connecting draws the bitmap at alpha 154 and disconnected at 76. This branch
                // requests no next frame, so it redraws only when something else invalidates the
                // view.
                if (MODE_CUR == MODE_CONNECTING) {
                    paint.setAlpha(154);
                    canvas.drawBitmap(disconnectBitmap, null, rect, paint);
                } else {
                    paint.setAlpha(76);
                    canvas.drawBitmap(disconnectBitmap, null, rect, paint);
                }
                setContentDes(getString(R.string.bt_disconnected));
            }
        }
    }

    //风文字区域
    private class TextDraw {
        /**
         * Filter types 1 to 3 overwrite the title on each draw and clear title2; any other type
         * keeps the title from the last draw.
         */
        private String title = getString(R.string.regular_version);
        private String title2;
        private final String carInAir = getString(R.string.car_condition);
        private final String fanAbn = getString(R.string.tip_fan_abn);
        private final String workStand = getString(R.string.in_standby);

        /**
         * With minClicRad=400: standby/abnormal text 100, air-level digits 240, title 40, caption
         * about 53.3, and both margins 176.
         */
        private final float centerTipTS = minClicRad / 4f;
        private final float airLevelTS = minClicRad * 3f / 5;
        private final float topTipTS = minClicRad * 1f / 10f;
        private final float bottomTipTS = minClicRad * 2f / 15;

        private final float topMargin = minClicRad * 11 / 25f;
        private final float bottomMargin = minClicRad * 11 / 25f;

        private final Rect mBound1 = new Rect();
        private final Rect mBound2 = new Rect();

        private void draw(Canvas canvas) {
            switch (DeviceInfo.getInstance().getFilterType()) {
                case 1:
                    title = getString(R.string.filter_type1);
                    title2 = null;
                    break;
                case 2:
                    title = getString(R.string.filter_type2);
                    title2 = null;
                    break;
                case 3:
                    title = getString(R.string.filter_type3);
                    title2 = null;
                    break;
            }

            paint.setStyle(Paint.Style.FILL);

            if (isNormal) {
                if (MODE_CUR == MODE_WORK) {
                    String[] value = getAirLevel();
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(airLevelTS);
                    paint.setTypeface(TypefaceManager.getInstance().getTypefaceDdcBold(getContext()));
                    // The width of a "0" glyph × 1.1 is used as a fixed per-digit step, so every
                    // digit sits on the same grid whatever its own width.
                    paint.getTextBounds("0", 0, 1, mBound1);
                    float width = mBound1.width() * 1.1f;
                    // Even digit counts occur only for four or more digits, because getAirLevel
                    // pads shorter values to three. With four digits, sta=-3, so the offsets are
                    // -1.5, -0.5, 0.5 and 1.5 steps. The second pass draws over the first at the
                    // same spot.
                    if (value.length % 2 == 0) {
                        int sta = 1 - value.length;
                        for (int i = 0; i < value.length; i++) {
                            paint.setColor(Color.WHITE);
                            paint.setAlpha(255);

                            canvas.drawText(value[i], circleX + (i * 2 + sta) * width / 2f
                                    , currentY + mBound1.height() / 2.0f - minClicRad / 30f, paint);

                            paint.setColor(Color.parseColor("#4a90e2"));
                            paint.setAlpha(255);
                            canvas.drawText(value[i], circleX + (i * 2 + sta) * width / 2f
                                    , currentY + mBound1.height() / 2.0f - minClicRad / 30f, paint);
                        }
                    } else {
                        // With three digits, the middle one sits at circleX and the others one
                        // step to either side. Leading zeros are drawn fainter in the first pass
                        // and in a lighter colour in the second; for level 35 the shown "035" has
                        // only its first digit lightened.
                        int currentValue = value.length / 2;
                        paint.setColor(Color.WHITE);
                        boolean isZero = true;
                        for (int i = 0; i < value.length; i++) {
                            if (isZero && "0".equals(value[i])) {
                                paint.setAlpha(128);
                            } else {
                                isZero = false;
                                paint.setAlpha(255);
                            }
                            canvas.drawText(value[i], circleX + width * (i - currentValue)
                                    , currentY + mBound1.height() / 2.0f - minClicRad / 30f, paint);
                        }

                        isZero = true;
                        for (int i = 0; i < value.length; i++) {
                            if (isZero && "0".equals(value[i])) {
                                paint.setColor(Color.parseColor("#bcd6f2"));
                            } else {
                                isZero = false;
                                paint.setColor(Color.parseColor("#4a90e2"));
                            }
                            paint.setAlpha(255);
                            canvas.drawText(value[i], circleX + width * (i - currentValue)
                                    , currentY + mBound1.height() / 2.0f - minClicRad / 30f, paint);
                        }
                    }

                    paint.setColor(Color.parseColor("#4a90e2"));
                    paint.setAlpha(217);
                    paint.setTextSize(bottomTipTS);
                    paint.setTypeface(null);
                    canvas.drawText(carInAir, circleX, currentY + bottomMargin, paint);

                    paint.setColor(Color.BLACK);
                    paint.setAlpha(153);
                    paint.setTextSize(bottomTipTS *0.8f);
                    // filterRemain -1, the default, leaves this text empty; a positive value shows
                    // the remaining percentage, and 0 shows the expired text.
                    String strRemain = "";
                    if(filterRemain >= 0){
                        if(filterRemain > 0){
                            strRemain = getContext().getString(R.string.last_filter,filterRemain) + "%";
                        }else{
                            strRemain = getContext().getString(R.string.expired_filter);
                        }
                    }
                    paint.getTextBounds(strRemain,0,strRemain.length(),mBound2);
                    // Placed below the caption at 1.2 × its own text height.
                    canvas.drawText(strRemain, circleX, currentY + bottomMargin + mBound2.height() * 12f /10, paint);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setTextSize(topTipTS);
                    if (StringUtil.isEmpty(title2)) {
                        canvas.drawText(title, circleX, currentY - topMargin, paint);
                        // Passes three parts, so the description also gets the PM value.
                        setContentDes(title, strRemain, "" + airLevel);
                    } else {
                        canvas.drawText(title, circleX, currentY - topMargin, paint);
                        paint.getTextBounds(title, 0, title.length(), mBound2);
                        canvas.drawText(title2, circleX, currentY - topMargin + mBound2.height(), paint);
                        setContentDes(title + title2, strRemain, "" + airLevel);
                    }

                } else {
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(centerTipTS);
                    paint.getTextBounds(workStand, 0, workStand.length(), mBound1);
                    paint.setColor(Color.parseColor("#4a90e2"));
                    paint.setAlpha(255);
                    // Adding half the text height to the baseline roughly centers the text on the
                    // center point; the integer division drops any odd pixel.
                    canvas.drawText(workStand, circleX, currentY + mBound1.height() / 2, paint);
                    setContentDes(workStand);
                }
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(centerTipTS);
                paint.getTextBounds(fanAbn, 0, fanAbn.length(), mBound1);
                paint.setColor(Color.parseColor("#4a90e2"));
                paint.setAlpha(255);
                canvas.drawText(fanAbn, circleX, currentY + mBound1.height() / 2, paint);
                setContentDes(fanAbn);
            }
        }

        /**
         * Pads to at least three one-character cells: 7 → 0,0,7; 42 → 0,4,2; 1234 → 1,2,3,4.
         */
        private String[] getAirLevel() {
            String value = String.valueOf(airLevel);
            String[] strings;
            if (value.length() == 0) {
                strings = new String[]{"0", "0", "0"};
            } else if (value.length() == 1) {
                strings = new String[]{"0", "0", value};
            } else if (value.length() == 2) {
                strings = new String[]{"0", value.substring(0, 1), value.substring(1, 2)};
            } else {
                strings = new String[value.length()];
                for (int i = 0; i < value.length(); i++) {
                    strings[i] = value.substring(i, i + 1);
                }
            }
            return strings;
        }
    }

    /**
     * Callback for a tap accepted by dispatchTouch.
     */
    public interface FanClickListener {
        void onFanClick(FanView fanView);
    }

    private FanClickListener fanClickListener;

    public void setOnFanClickListener(FanClickListener fanClickListener) {
        this.fanClickListener = fanClickListener;
    }

    /**
     * This is not an override, so the caller must pass events in. DOWN records the start point. UP
     * fires the listener if the movement stayed within slop. When PhoneState reports accessibility
     * settings on, a tap anywhere counts; otherwise both the down y and the up y must fall inside
     * the air-curve band. It returns true only when a listener was called.
     */
    public boolean dispatchTouch(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (PhoneState.isAccessibilitySettingsOn(getContext())) {
                    if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                        if (fanClickListener != null) {
                            fanClickListener.onFanClick(this);
                            return true;
                        }
                    }
                } else {
                    // The band check needs airCurve, which exists only after a connected frame has
                    // been drawn.
                    if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop && airCurve != null && airCurve.isClick(downY)
                            && airCurve.isClick(event.getY())) {
                        if (fanClickListener != null) {
                            fanClickListener.onFanClick(this);
                            return true;
                        }
                    }
                }
                break;
            }
        }
        return false;
    }

    private class AirCurve {
        private final String title = "PM2.5";
        //空气颗粒物曲线
        private final Path airCurvePath = new Path();
        private final Rect mBound = new Rect();
        //相邻点的横向间距
        private final int spaceVer = getWidth() * 104 / 108 / 9;
        //数值到纵向像素的比例
        private float spaceHor;
        //y轴最低点
        private final float lowest = getHeight() * 26.5f / 30f;
        //曲线最大高度
        private final float height = getHeight() / 20f;
        /**
         * With h=1920: baseline at 1696, curve height 96, label size 38.4. These are fixed when
         * the object is constructed.
         */
        private final float titleTS = height * 2.0f / 5;

        private boolean isClick(float y) {
            // With h=1920 and moveY 0, a tap counts only between y=1600 and y=1920.
            return y <= getHeight() - moveY && y >= lowest - height - moveY;
        }

        /**
         * The first value starts at x=0. The last value gets a 4 px dot and a "PM2.5" label
         * right-aligned to the dot's x, drawn below the baseline. With an empty list nothing is
         * drawn but an empty path.
         */
        private void draw(Canvas canvas) {
            countSpacehHor();

            airCurvePath.reset();
            paint.setColor(Color.WHITE);

            for (int i = 0; i < airLevelArrays.size(); i++) {
                if (i == 0) {
                    airCurvePath.moveTo(0, lowest - airLevelArrays.get(i) * spaceHor);
                } else {
                    int x = spaceVer * i;
                    float y = lowest - airLevelArrays.get(i) * spaceHor;
                    airCurvePath.lineTo(x, y);

                    if (i == airLevelArrays.size() - 1) {
                        paint.setStyle(Paint.Style.FILL);

                        paint.setAlpha(255);
                        canvas.drawCircle(x, y, 4, paint);
                        paint.setAlpha(204);

                        paint.setTextAlign(Paint.Align.RIGHT);
                        paint.setTextSize(titleTS);
                        paint.setTypeface(null);
                        paint.getTextBounds(title, 0, title.length(), mBound);
                        canvas.drawText(title, x, lowest + mBound.height(), paint);
                    }
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setAlpha(255);
            paint.setPathEffect(pathEffect);
            canvas.drawPath(airCurvePath, paint);
            // Cleared because the Paint is shared, and the corner rounding would otherwise apply
            // to the next frame's ovals.
            paint.setPathEffect(null);
        }

        @SuppressWarnings("all")
        PathEffect pathEffect = new CornerPathEffect(20);

        /**
         * Scales values so the tallest rises at most `height` pixels: a height of 96 and a maximum
         * of 150 give 0.64 px per unit, and a maximum of 80 keeps 1 px per unit.
         */
        private void countSpacehHor() {
            int maxValue = 0;
            for (int i = 0; i < airLevelArrays.size(); i++) {
                if (maxValue < airLevelArrays.get(i)) maxValue = airLevelArrays.get(i);
            }
            if (maxValue > height) spaceHor = height / maxValue;
            else spaceHor = 1.0f;
        }
    }

    /**
     * A single dust particle that starts in the outer ring at a random angle and moves straight
     * toward the center, fading as it goes.
     */
    @SuppressWarnings("all")
    private class DustPoint {

        /**
         * distance is measured from the center along the point's fixed angle; pointX and pointY
         * are derived from it.
         */
        private float distance, pointX = 0, pointY = 0;

        private boolean isCreate = false;

        private int verticalMod = 0, horizontalMod = 0;

        private int alphaRate;

        private final Random random = new Random();
        //尘点半径
        private final int clicRad = random.nextInt(POINT_RAD_MAX - POINT_RAD_MIN + 1) + POINT_RAD_MIN;
        //尘点透明度
        private int alpha = random.nextInt(113) + 113;
        //尘点速度
        private int speed = POINT_RAD_MAX / clicRad;
        /**
         * Degrees clockwise from straight up. The radius is uniform within the dust range, alpha
         * lies in 113..225, and speed is POINT_RAD_MAX / radius in integers, so radii 4 to 6 with
         * a max of 6 all give speed 1.
         */
        private int angle;

        DustPoint() {
            // About one point in fifteen moves faster: with radii 4 and 6, 6/4×3 = 3.
            if (random.nextInt(15) == 1) {
                speed = POINT_RAD_MAX / POINT_RAD_MIN * 3;
            }

            do {
                // The start distance is drawn from roughly the outer half of the ring: min 400 and
                // max 954 give nextInt(277)+677, so 677..953. nextInt needs a positive bound, so
                // the ring must be at least 2 px wide. The loop draws again while the point would
                // sit too low.
                distance = random.nextInt((int) (maxClicRad - minClicRad) / 2) + (maxClicRad + minClicRad) / 2f;
                angle = random.nextInt(360);
                pointX = (float) (circleX + distance * Math.sin(angle * Math.PI / 180));
                pointY = (float) (currentY - distance * Math.cos(angle * Math.PI / 180));
            } while (pointY > LIMIT_BOTTOM - clicRad);

        }

        void refresh() {
            isCreate = false;
            // Each frame moves the point inward by speed + animSpeed/3 (integer division): speed 1
            // with animSpeed 8 gives 3 px.
            distance -= (speed + (animSpeed / 3));
            // Alpha drops by a share that matches the step over the remaining distance, so it
            // nears 0 as the point reaches the center. For example, alpha 200, step 3, distance
            // 677, radius 5 and min 400 give 600/282 → 2.
            alphaRate = (int) (alpha * (speed + (animSpeed / 3)) / (distance + clicRad - minClicRad));
            alpha = alpha - alphaRate;
            pointX = (float) (circleX + distance * Math.sin(angle * Math.PI / 180));
            pointY = (float) (currentY - distance * Math.cos(angle * Math.PI / 180));
        }

        int getClicRad() {
            return clicRad;
        }

        float getDistance() {
            return distance;
        }

        float getPointX() {
            return pointX;
        }

        float getPointY() {
            return pointY;
        }

        int getAlpha() {
            return alpha;
        }
    }

    /**
     * Keeps the live dust points. It refills them in batches during work mode, draws and advances
     * each one per frame, and drops those that reach the center or fade out.
     */
    @SuppressWarnings("all")
    private class DustPointAnim {
        /**
         * The background thread also reads this list's size to decide whether decay may start.
         */
        List<DustPoint> dustPoints = new ArrayList<>();

        private final List<DustPoint> removePoints = new ArrayList<>();

        private void draw(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(255);
            //尘点创造
            if (MODE_CUR == MODE_WORK &&
                    (dustPoints.size() == 0 || dustPoints.size() < animSpeed * 2 + 14)) {
                // Refills when fewer than animSpeed×2+14 points remain (30 at animSpeed 8), adding
                // 7+animSpeed to 16+animSpeed points (15 to 24).
                int createNum = new Random().nextInt(10) + 7 + animSpeed;
                for (int i = 0; i < createNum; i++) {
                    DustPoint dustPoint = new DustPoint();
                    dustPoints.add(dustPoint);
                }
            }

            //尘点绘制
            for (DustPoint dustPoint : dustPoints) {
                paint.setAlpha(dustPoint.getAlpha());
                canvas.drawCircle(dustPoint.getPointX(), dustPoint.getPointY(), dustPoint.getClicRad(), paint);
                // Each point is drawn before it moves, so its new position appears on the next
                // frame.
                dustPoint.refresh();
                if (dustPoint.getDistance() <= minClicRad - dustPoint.getClicRad()
                        || dustPoint.getAlpha() <= 0) removePoints.add(dustPoint);
            }
            // Removal waits until after the loop, because removing inside the for-each would break
            // the iteration.
            dustPoints.removeAll(removePoints);
            removePoints.clear();
        }
    }

    private float downX, downY;

    /**
     * Adds to dust speed and batch size; set by setAirLevel and lowered by the decay thread.
     */
    private int animSpeed = 0;
    private int airLevel = 0;
    private int filterRemain=-1;
    /**
     * Holds the list object passed to setAirLevel itself, so later changes the caller makes to it
     * show up on the curve.
     */
    private List<Integer> airLevelArrays = new ArrayList<>();
    private final int MAX_AIR_POINT = 10;

    public void setAirLevel(List<Integer> airLevels) {

        // An empty list is ignored, so the last level, speeds and curve stay as they were.
        if(airLevels.size()<1){
            return;
        }
        airLevel = airLevels.get(airLevels.size() - 1);
        airLevelArrays = airLevels;

        // The last value is the current level. Up to 50 gives 1.5°/frame and animSpeed 4; 51 to
        // 100 gives 2° and 6 (so 75 → 2° and 6); above 100 gives 3° and 8. No redraw is requested
        // here; the running frame loop picks the change up.
        if (airLevel <= 50) {
            degreesSpeed = 1.5f;
            animSpeed = 4;
        } else if (airLevel <= 100) {
            degreesSpeed = 2f;
            animSpeed = 6;
        } else {
            degreesSpeed = 3f;
            animSpeed = 8;
        }

    }

    public void setFilterRemain(int filterRemain) {
        // Read by TextDraw on the next frame; this method does not request a redraw.
        this.filterRemain = filterRemain;
    }
}
