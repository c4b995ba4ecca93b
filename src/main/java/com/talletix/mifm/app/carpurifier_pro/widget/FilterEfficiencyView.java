/*
 * Draws an animated circular air-quality gauge. start takes a list of readings and, after a delay,
 * runs two background loops. One counts the displayed number from the first reading to the last.
 * The other blends the ball's color between the colors getColor picks for those two readings.
 * onDraw reads nowPm and nowColor on every frame through the two inner drawing helpers.
 * isThreadRunning is the stop flag both loops share; the counting loop clears it when it reaches
 * the target, and onDestroy clears it as well.
 */
package com.talletix.mifm.app.carpurifier_pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.lib.common_ui.util.TypefaceManager;
import com.talletix.mifm.lib.common_util.ThreadPool;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FilterEfficiencyView extends View {

    public FilterEfficiencyView(Context context) {
        super(context);
        init();
    }

    public FilterEfficiencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterEfficiencyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private EfficiencyView efficiencyView;

    /**
     * Both animation loops run while this is true. startAnimation sets it again before each run,
     * so a second start can resume after a finished animation.
     */
    public boolean isThreadRunning = true;
    //X轴
    private int circleX;
    //Y轴
    private int circleY;
    //半径
    private int circleRadius;

    /**
     * Used by the ball drawing. Its shader and shadow layer are cleared at the start of every ball
     * draw, because the previous frame leaves them set on this shared object.
     */
    private Paint paint;
    /**
     * Created and configured in the TextCenterView constructor, so it stays null until the first
     * draw.
     */
    private Paint txtPaint;
    /**
     * Drawn as given until setFilterEfficiencyTip replaces it from a string resource.
     */
    private String tip = "";

    private TextCenterView textCenterView;


    private void init() {
        setFocusable(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        // setShadowLayer on shapes such as the ball is not rendered under hardware acceleration on
        // older Android versions, so this view draws in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circleX = w / 2;
        // Positions are proportions of the view size using integer math. For example, a 540 by 452
        // view gives a center of (270, 176) and a radius of 97, because 195 / 2 truncates.
        circleY = h * 176 / 452;
        circleRadius = w * 195 / 540 / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both helpers are created lazily. onDestroy nulls efficiencyView, so the next draw builds
        // a new one.
        if (efficiencyView == null) {
            efficiencyView = new EfficiencyView();
        }
        efficiencyView.draw(canvas);
        if (textCenterView == null) {
            textCenterView = new TextCenterView();
        }
        textCenterView.draw(canvas);
    }

    /**
     * Needs at least two arguments and joins only the first two with a comma.
     */
    private void setContentDes(String... strings) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(strings[0]);
        stringBuilder.append(",");
        stringBuilder.append(strings[1]);
        // This runs on every frame, so the description is replaced only when the text actually
        // changes.
        if (getContentDescription() == null || !stringBuilder.toString().contentEquals(getContentDescription())) {
            setContentDescription(stringBuilder.toString());
        }
    }


    /**
     * fromPm and toPm are the ends of the count, and nowPm is the value on screen, moved by one
     * per tick.
     */
    private int fromPm;
    private int nowPm;
    private int toPm;

    /**
     * Uses postInvalidate, so it can be called from a non-UI thread.
     */
    public void setFilterEfficiencyTip(int id) {
        tip = getContext().getString(id);
        postInvalidate();
    }

    public void start(List<Integer> list, final int during) {
        // Only the first and last readings are used; values in between are ignored.
        if (list.size() == 0) return;
        fromPm = list.get(0);
        toPm = list.get(list.size() - 1);
        nowPm = fromPm;
        fromColor = nowColor = getColor(fromPm);
        toColor = getColor(toPm);

        fromRed = Color.red(nowColor);
        fromGreen = Color.green(fromColor);
        fromBlue = Color.blue(fromColor);
        toRed = Color.red(toColor);
        toGreen = Color.green(toColor);
        toBlue = Color.blue(toColor);
        nowRed = Color.red(fromColor);
        nowGreen = Color.green(fromColor);
        nowBlue = Color.blue(fromColor);

        postInvalidate();
        // The loops start after 500 ms. The counting loop gets 100 ms more than the color loop, so
        // the color normally settles before the number does.
        ThreadPool.timer(new Runnable() {
            @Override
            public void run() {
                startAnimation(during + 100);
                startColorAni(during);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * The current channels are doubles so that fractional green and blue steps accumulate between
     * ticks before being truncated into nowColor.
     */
    private int fromColor;
    private int toColor;
    private int fromRed;
    private int fromGreen;
    private int fromBlue;
    private int toRed;
    private int toGreen;
    private int toBlue;
    private double nowRed;
    private double nowGreen;
    private double nowBlue;

    private int nowColor;
    private long sleepTime;

    private Thread thread = null;

    /**
     * Starts a new counting thread on every call. The thread sleeps, steps nowPm one unit toward
     * toPm and requests a redraw until the target is reached.
     */
    private void startAnimation(float during) {
        isThreadRunning = true;
        // One tick per unit of difference, e.g. 2100 ms from 80 to 10 gives 30 ms per step. When
        // the start and end values are equal a single tick of the whole duration is used.
        sleepTime = (long) (during / Math.max(1, Math.abs(fromPm - toPm)));
        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (isThreadRunning) {
                    try {
                        Thread.sleep(sleepTime);
                        if (nowPm != toPm) {
                            if (fromPm > toPm) {
                                nowPm--;
                            } else {
                                nowPm++;
                            }
                            postInvalidate();
                        } else {
                            // Clearing the flag also ends the color loop. Setting nowColor to
                            // toColor makes the final color exact even if the blend did not
                            // finish.
                            isThreadRunning = false;
                            nowColor = toColor;
                            postInvalidate();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    // Steps red by one per tick and green/blue proportionally, so all channels reach the target together
    private void startColorAni(final int during) {
        // When the red channels match, no gradual blend runs, and the color jumps to toColor once
        // the count finishes.
        if (fromRed == toRed) return;
        final int mi = Math.abs(fromRed - toRed);
        // For example, with red going from 200 to 100 over 2000 ms, mi is 100 and each tick waits
        // 20 ms. If green changes by 50 over the same span, greenStep is 0.5 per tick.
        final long time = during / mi;
        final double greenStep = Math.abs(fromGreen - toGreen) / (double) mi;
        final double blueStep = Math.abs(fromBlue - toBlue) / (double) mi;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                while (isThreadRunning) {
                    try {
                        Thread.sleep(time);
                        if (fromRed > toRed) {
                            nowRed--;
                            if (nowRed < toRed) {
                                nowRed = toRed;
                            }
                        } else if (fromRed < toRed) {
                            nowRed++;
                            if (nowRed > toRed) {
                                nowRed = toRed;
                            }

                        }

                        if (fromGreen > toGreen) {
                            nowGreen -= greenStep;
                            if (nowGreen < toGreen) {
                                nowGreen = toGreen;
                            }
                        } else if (fromGreen < toGreen) {
                            nowGreen += greenStep;
                            if (nowGreen > toGreen) {
                                nowGreen = toGreen;
                            }
                        }
                        if (fromBlue > toBlue) {
                            nowBlue -= blueStep;
                            if (nowBlue < toBlue) {
                                nowBlue = toBlue;
                            }
                        } else if (fromBlue < toBlue) {
                            nowBlue += blueStep;
                            if (nowBlue > toBlue) {
                                nowBlue = toBlue;
                            }
                        }
                        // Each channel is truncated toward zero when the color is packed.
                        nowColor = Color.rgb((int) nowRed, (int) nowGreen, (int) nowBlue);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Draws the ball in two layers: a solid disc in nowColor, then a slightly smaller disc filled
     * with a vertical gradient and a drop shadow in the same color.
     */
    private class EfficiencyView {

        Shader shader;

        void draw(Canvas canvas) {
            paint.clearShadowLayer();
            paint.setShader(null);
            paint.setColor(nowColor);
            //绘制背景球体
            canvas.drawCircle(circleX, circleY, circleRadius - 10, paint);

            paint.setColor(Color.parseColor("#1c252e"));

            // The gradient runs from a darker shade at the top to a brighter shade at the bottom,
            // inset 30 px from the circle's edge. CLAMP holds the end colors beyond that range.
            shader = new LinearGradient(circleX, circleY - circleRadius + 30, circleX, circleY + circleRadius - 30, getDarkerColor(nowColor), getBrighterColor(nowColor), android.graphics.Shader.TileMode.CLAMP);

            paint.setShader(shader);
            // The blur radius scales with the circle (8 px at radius 94), and the shadow is offset
            // 5 px downward.
            paint.setShadowLayer(8 * circleRadius / 94, 0, 5, nowColor);

            // The inner disc is shrunk by a proportion of the radius. For example, radius 97 gives
            // 97 − (87 × 7 / 155 + 1) ≈ 92.07.
            canvas.drawCircle(circleX, circleY, circleRadius - ((circleRadius - 10) * 2 * 3.5f / 155 + 1), paint);
        }
    }


    /**
     * Adds 0.1 to saturation and subtracts 0.1 from value in HSV space. getBrighterColor does the
     * opposite.
     */
    private int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f;
        return Color.HSVToColor(hsv);
    }

    private int getBrighterColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] - 0.1f;
        hsv[2] = hsv[2] + 0.1f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Draws four centered text lines: the reading, a title, the device name and the tip. Font
     * sizes scale with the radius against a reference of 94, and vertical positions are
     * proportions of the view height against 452.
     */
    private class TextCenterView {
        private TextCenterView() {
            txtPaint = new Paint();
            txtPaint.setTextAlign(Paint.Align.CENTER);
            txtPaint.setAntiAlias(true);
            deviceName = getContext().getString(R.string.device_cp_rm);
            tipTitle = getContext().getString(R.string.air_quality);
        }

        String deviceName;
        String tipTitle;
        Paint.FontMetrics fontMetrics;
        float top;
        float bottom;
        int baseLineY;

        void draw(Canvas canvas) {
            //绘制pM2.5
            txtPaint.setColor(Color.WHITE);
            txtPaint.setTypeface(TypefaceManager.getInstance().getTypefaceDdcBold(getContext()));
            txtPaint.setTextSize(circleRadius * 57f / 94);
            fontMetrics = txtPaint.getFontMetrics();
            top = fontMetrics.top;
            bottom = fontMetrics.bottom;
            // Subtracting the average of the font's top and bottom centers the glyph box on the
            // target height instead of sitting the baseline there.
            baseLineY = (int) (getHeight() * 155f / 452 - top / 2 - bottom / 2);
            canvas.drawText("" + nowPm, circleX, baseLineY, txtPaint);

            txtPaint.setTypeface(null);
            //绘制空气质量
            txtPaint.setTextSize(circleRadius * 20f / 94);
            fontMetrics = txtPaint.getFontMetrics();
            top = fontMetrics.top;
            bottom = fontMetrics.bottom;
            baseLineY = (int) (getHeight() * 205f / 452 - top / 2 - bottom / 2);
            canvas.drawText(tipTitle, circleX, baseLineY, txtPaint);

            //绘制设备名称
            txtPaint.setColor(Color.parseColor("#1a242c"));
            txtPaint.setTextSize(circleRadius * 22f / 94);
            fontMetrics = txtPaint.getFontMetrics();
            top = fontMetrics.top;
            bottom = fontMetrics.bottom;
            baseLineY = (int) (getHeight() * 337f / 452 - top / 2 - bottom / 2);
            canvas.drawText(deviceName, circleX, baseLineY, txtPaint);

            //绘制tips
            txtPaint.setColor(Color.parseColor("#9ca3a9"));
            txtPaint.setTextSize(circleRadius * 14f / 94);
            fontMetrics = txtPaint.getFontMetrics();
            top = fontMetrics.top;
            bottom = fontMetrics.bottom;
            baseLineY = (int) (getHeight() * 374f / 452 - top / 2 - bottom / 2);

            canvas.drawText(tip, circleX, baseLineY, txtPaint);

            // Keeps the accessibility description in step with the target reading and the current
            // tip.
            setContentDes(tipTitle + toPm, tip);

        }
    }


    /**
     * Boundary readings of 50 and 100 fall into the lower band.
     */
    private int getColor(int pm) {
        if (pm <= 50) {
            return Color.parseColor("#93be79");
        } else if (pm <= 100) {
            return Color.parseColor("#2982a2");
        } else {
            return Color.parseColor("#e41f4c");
        }
    }


    /**
     * Interrupts the counting thread and clears the shared flag. The color task is not
     * interrupted; it stops on its next flag check.
     */
    public void onDestroy() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        efficiencyView = null;
        isThreadRunning = false;
        destroyDrawingCache();
    }
}
