/*
 * Draws a filled pie of three sectors whose angles are fixed in init at 90, 180 and 90 degrees,
 * covering the full circle. Each sector starts where the previous one ends, beginning at the
 * 0-degree position and running clockwise. A second pass outlines every sector in the background
 * color so the sectors look separated.
 */
package com.talletix.mifm.app.carpurifier_pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.app.carpurifier_pro.R;

public class FilterPieView extends View {
    public FilterPieView(Context context) {
        super(context);
        init();
    }

    public FilterPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private RectF rectF;
    private int pieX;
    private int pieY;
    private int radius;
    private Paint paint;

    private void init() {
        strongAngle = 90;
        normalAngle = 180;
        weakAngle = 90;

        rectF = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        // The width matters only for the outline pass, where the style is set to STROKE.
        paint.setStrokeWidth(3);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pieX = w / 2;
        pieY = h / 2;
        // The radius is a quarter of the smaller side. For example, a 400 by 300 view gives radius
        // 75 and a 150 by 150 square centered at (200, 150).
        radius = (w > h ? h : w) / 4;
        rectF.set(pieX - radius, pieY - radius, pieX + radius, pieY + radius);
    }


    private int strongAngle;
    private int normalAngle;
    private int weakAngle;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        //绘制强滤网
        paint.setColor(getResources().getColor(R.color.filter_strong));
        canvas.drawArc(rectF, 0, strongAngle, true, paint);
        //绘制中等滤网
        paint.setColor(getResources().getColor(R.color.filter_normal));
        canvas.drawArc(rectF, strongAngle, normalAngle, true, paint);
        //绘制弱滤网
        paint.setColor(getResources().getColor(R.color.filter_weak));
        // This sector starts at strongAngle plus normalAngle, which is 270 with the defaults.
        canvas.drawArc(rectF, strongAngle + normalAngle, weakAngle , true, paint);

        // Second pass draws stroke outlines in the background color to separate the sectors. The
        // fill style is set again at the start of each frame, so the sectors stay filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.bg_base));
        canvas.drawArc(rectF, 0, strongAngle, true, paint);
        canvas.drawArc(rectF, strongAngle, normalAngle, true, paint);
        canvas.drawArc(rectF, strongAngle + normalAngle, weakAngle , true, paint);
    }

    private void drawText() {


    }
}
