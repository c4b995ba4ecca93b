/*
 * Animated line chart that plots a list of integers inside a 70-pixel margin, revealing one more
 * point at a fixed interval. setData validates the values, builds one gradient colour per value,
 * keeps the first and last values as labels and maps each value to a pixel point. About 500 ms
 * later, startAni runs a thread that advances schedule and requests redraws until the last point
 * is shown. onDraw draws the dashed grid and index labels, then the gradient fill and line up to
 * schedule. Points are recomputed on resize, and onDestroy stops the thread.
 */
package com.talletix.mifm.app.carpurifier_pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.app.carpurifier_pro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 净化效率折线图
 */
public class FilterEfficiencyLineChart extends View {


    /**
     * Drawable area, equal to the view size minus padding on both sides.
     */
    private int viewWidth, viewHeight;
    /**
     * Pixels per index step (horizontal) and per value unit (vertical).
     */
    private double wPiece, hPiece;
    private Paint paint;
    /**
     * One {x, y} pair per value, relative to the padded area.
     */
    private List<int[]> points;
    /**
     * Text of the first and last values, which are drawn as labels.
     */
    private String maxs, min;
    /**
     * One gradient colour per value, with at least two entries.
     */
    private int[] colors;
    private int fromColor;
    private int toColor;
    private EfficiencyViewLine efficiencyViewLine;
    private EfficiencyView efficiencyView;
    private final int padding = 70;
    private boolean isStart = false;
    private int effect;
    public boolean isThreadRunning = true;//线程暂停标识
    private Thread thread = null;//线程
    /**
     * Index of the last point revealed by the animation; drawing reads points up to and including
     * it.
     */
    private int schedule = 0;
    private int maxI = 0;
    private List<Integer> effData;


    public FilterEfficiencyLineChart(Context context) {
        super(context);
        init();
    }

    public FilterEfficiencyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterEfficiencyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        points = new ArrayList<>();
        //API 21 及以下不使用圆角效果
        if (Build.VERSION.SDK_INT <= 21) {
            effect = 0;
        }else {
            effect = 45;
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w - padding * 2;
        viewHeight = h - padding * 2;
        // Data set before the first layout was mapped with a zero size, so it is remapped here.
        // Dropping efficiencyView makes its gradient rebuild from the new x positions.
        if (effData != null) {
            computePoints();
            efficiencyView = null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStart) return;
        // Shifts the canvas so the padded area starts at (0, 0), matching the coordinates in
        // points.
        canvas.translate(padding, padding);
        if (efficiencyViewLine == null) {
            efficiencyViewLine = new EfficiencyViewLine();
        }
        // The grid and labels are drawn first, so the data fill and line appear over them.
        efficiencyViewLine.draw(canvas);
        if (efficiencyView == null) {
            efficiencyView = new EfficiencyView();
        }
        efficiencyView.draw(canvas);
    }

    /**
     * 设置 动画效果
     */
    public void startAni(final int during) {
        isThreadRunning = true;
        // The duration is split evenly across the points; for example, 3000 ms over 6 points gives
        // 500 ms per step.
        final int time = during / points.size();
        thread = new Thread() {

            @Override
            public void run() {
                super.run();
                while (isThreadRunning) {
                    try {
                        Thread.sleep(time);

                        // The loop stops once schedule reaches the last index. An interrupt only
                        // cuts the current sleep short.
                        if (schedule < points.size() - 1) {
                            schedule++;
                            postInvalidate();
                        } else {
                            isThreadRunning = false;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        thread.start();
    }


    public void setData(List<Integer> eff, final int during) {
        // computePoints divides by this maximum, so data with a maximum of zero or less is
        // ignored. getMax reads index 0, so the list must not be empty.
        int max = getMax(eff);
        if (max <= 0) return;
        //获取颜色列表
        getColorList(eff);


        //最高值
        maxs = eff.get(0) + "";
        // This label uses the last value, not the smallest one.
        min = eff.get(eff.size() - 1) + "";
        effData = eff;
        computePoints();

        postInvalidate();
        isStart = true;


        // The Timer thread only starts the animation thread, 500 ms after the data is set.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startAni(during);
            }
        }, 500);

    }

    private void computePoints() {
        List<Integer> eff = effData;
        int max = getMax(eff);
        // The maximum is scaled to 1/1.05 of the height, leaving a gap above the highest point.
        // Example: viewHeight 400 and max 100 give hPiece ≈ 3.81, so the value 100 lands at y =
        // 400 - 380 = 20.
        hPiece = viewHeight / ((float) max * 1.05f);
        if (eff.size() == 1) {
            wPiece = 0;
        } else {
            // The integer division happens before widening to double, so steps are whole pixels.
            // Example: width 500 with 4 values gives 166, placing points at 0, 166, 332 and 498.
            wPiece = viewWidth / (eff.size() - 1);
        }
        //求值
        points.clear();
        for (int i = 0; i < eff.size(); i++) {
            // The list is rebuilt each time; y is flipped so larger values appear higher.
            points.add(new int[]{(int) (i * wPiece), viewHeight - (int) (eff.get(i) * hPiece)});
        }
    }

    private int getMax(List<Integer> eff) {
        // maxI moves only when a value is strictly larger, so ties keep the earlier index.
        int max = eff.get(0);
        for (int i = 1; i < eff.size(); i++) {
            if (eff.get(i) > max) {
                max = eff.get(i);
                maxI = i;
            }
        }

        return max;
    }

    private int getColor(int level) {
        // Three bands: up to 50, 51 to 100, and above 100.
        if (level <= 50) {
            return Color.parseColor("#93be79");
        } else if (level <= 100) {
            return Color.parseColor("#2982a2");
        } else {
            return Color.parseColor("#e41f4c");
        }
    }

    /**
     * 获取颜色列表
     */
    private void getColorList(List<Integer> airQualityIndexList) {
        fromColor = getColor(airQualityIndexList.get(0));
        toColor = getColor(airQualityIndexList.get(airQualityIndexList.size() - 1));
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < airQualityIndexList.size(); i++) {
            int color = getColor(airQualityIndexList.get(i));
            if (color != 0) {
                list.add(color);
            }

        }
        colors = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
            colors[i] = list.get(i);
        }
        // A single value gets its colour twice because LinearGradient needs at least two colours.
        if (list.size() == 1) {
            colors = new int[2];
            colors[0] = list.get(0);
            colors[1] = list.get(0);
        }


    }

    /**
     * 绘制  不同颜色的 渐变
     */
    private class EfficiencyView {
        private final Path path;
        private final Shader shader;
        PathEffect pathEffect;

        private EfficiencyView() {
            path = new Path();
            // The gradient runs from the first point's x to the last point's x, with the colours
            // spaced evenly and clamped beyond the ends. It is set on the shared paint, so all
            // later drawing with that paint uses it.
            shader = new LinearGradient(points.get(0)[0], 0, points.get(points.size() - 1)[0], 0, colors, null, Shader.TileMode.CLAMP);

            pathEffect = new CornerPathEffect(effect);

            paint.setShader(shader);
            // Line width scales with height; a 300 px area gives 5 px.
            paint.setStrokeWidth((float) viewHeight * 2.5f / 150);

        }

        void draw(Canvas canvas) {
            //采用path模仿底部的每次滑动
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            path.reset();
            int current;
            // The fill starts at the bottom-left, follows the revealed points and drops to the
            // bottom under the point at schedule, so the shaded area grows with the animation.
            path.moveTo(0, viewHeight);

            int i = 0;
            for (; i < (schedule + 1); i++) {
                current = i;
                if (current > (points.size() - 1)) {
                    current = points.size() - 1;
                }
                path.lineTo(points.get(current)[0], points.get(current)[1]);
            }
            path.lineTo(points.get(schedule)[0], viewHeight);

            // Alpha 30 draws the gradient faintly under the line.
            paint.setAlpha(30);
            canvas.drawPath(path, paint);

            //画线
            paint.setPathEffect(pathEffect);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(255);
            path.reset();
            path.moveTo(points.get(0)[0], points.get(0)[1]);
            // The loop starts at 1 because moveTo already placed point 0. With schedule 0, the
            // path has no segments.
            for (int x = 1; x < (schedule + 1); x++) {
                path.lineTo(points.get(x)[0], points.get(x)[1]);
            }
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 绘制 背景虚线与刻度文字
     */
    private class EfficiencyViewLine {
        private final Paint linePaint, txtPaint;
        float top, bottom;
        int baseLineY;
        PathEffect effects;

        private EfficiencyViewLine() {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(3f);


            txtPaint = new Paint();
            txtPaint.setTextAlign(Paint.Align.CENTER);
            txtPaint.setAntiAlias(true);
            // The metrics are read at the paint's default text size, before the size is set to 25
            // or 35.
            Paint.FontMetrics fontMetrics = txtPaint.getFontMetrics();
            top = fontMetrics.top;
            bottom = fontMetrics.bottom;
            effects = new DashPathEffect(new float[]{1, 2, 4, 8}, 1);

        }

        void draw(Canvas canvas) {
            int txtSize;

            linePaint.setColor(Color.parseColor("#cbcfd3"));
            txtPaint.setColor(Color.parseColor("#7e8384"));
            // Index labels sit 22 px below the area's bottom edge, shifted by half of the metrics'
            // top and bottom.
            baseLineY = (int) (viewHeight + 22 - top / 2 - bottom / 2);
            txtSize = 25;
            txtPaint.setTextSize(txtSize);
            for (int i = 0; i < points.size(); i++) {

                //画线
                linePaint.setPathEffect(effects);
                // A dashed vertical line spans the full height at each point's x, and the dash
                // effect is cleared again right after.
                canvas.drawLine(points.get(i)[0], 0, points.get(i)[0], viewHeight, linePaint);
                linePaint.setPathEffect(null);
                //画底部的序列
                canvas.drawText((i + 1) + "", points.get(i)[0], baseLineY, txtPaint);
            }
            canvas.drawText(getContext().getString(R.string.unit_minute3), points.get(points.size() - 1)[0] + 40, baseLineY, txtPaint);


            txtSize = 35;
            txtPaint.setTextSize(txtSize);
            //最大值

            baseLineY = (int) (points.get(0)[1] - 20 - top / 2 - bottom / 2);
            txtPaint.setColor(fromColor);
            canvas.drawText(maxs, points.get(0)[0] - 20, baseLineY, txtPaint);

            // The last value is labelled only after the animation reaches the last point. With a
            // single point it would overlap the first label, so it is skipped.
            if (schedule == points.size() - 1) {
                if (points.size() == 1) return;
                //最小值
                txtPaint.setColor(toColor);
                baseLineY = (int) (points.get(schedule)[1] - 30 - top / 2 - bottom / 2);
                canvas.drawText(min, points.get(schedule)[0] + 10, baseLineY, txtPaint);
            }

        }


    }


    public void onDestroy() {
        if (thread != null) {
            // The interrupt cuts a pending sleep short, and the loop ends once isThreadRunning is
            // false.
            thread.interrupt();
            thread = null;
        }


        // The next draw rebuilds these helpers from the current points and colours.
        efficiencyViewLine = null;
        efficiencyView = null;
        isThreadRunning = false;
        destroyDrawingCache();
    }
}
