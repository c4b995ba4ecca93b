/*
 * Draws an endlessly spinning white outline icon: a ring of nine notched teeth around two
 * concentric circles, all centred in the view. onSizeChanged works out the centre, the radii and
 * one tooth path from the view width. Each onDraw pass stamps that tooth at 40° steps, turns it
 * one degree further than the last frame and requests the next frame.
 */
package com.talletix.mifm.app.bc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自动启动动画
 *
 */
public class AutoStartView extends View {
    private final String TAG = "AutoStartView";
    private Paint mPaint;
    private int cx; //圆心x
    private int cy; //圆心y
    private float radius1; //大圆半径
    private float radius2; //小圆半径
    private Path mPath;
    private int degrees = 0; //旋转角度

    public AutoStartView(Context context) {
        super(context);
        initialize();
    }

    public AutoStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }
    private void initialize() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.WHITE);
        // 255 * 6 / 10 gives alpha 153, which is about 60% opacity.
        mPaint.setAlpha(255 * 6 / 10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cx = w / 2;
        cy = h / 2;
        // The integer product is divided before it is widened to float. For a width of 600 this
        // gives r = 130, radius1 ≈ 98.6 and radius2 ≈ 42.9.
        float r = getWidth() * 13 / 60;
        radius1 = r * 69 / 91;
        radius2 = r * 30 / 91;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        // This is the chord across 20° of the circle, between the -100° and -80° points where the
        // two arcs meet. For r = 130 it is 2·130·sin10° ≈ 45.1.
        float noseWidth = (float) (2 * r * Math.sin(Math.PI / 180 * 10));
        float noseRight = noseWidth * 17 / 90;
        float noseUp = noseRight * 5;
        float noseDown = noseUp;
        mPath = new Path();
        mPath.arcTo(oval, -90 - 20, 10);
        mPath.rLineTo(noseRight, -noseUp);
        // The rise, the flat top and the fall span 17/90 + 28/45 + 17/90 = 1 of noseWidth across,
        // so the notch closes exactly at the start of the second arc.
        mPath.rLineTo(noseWidth * 28 / 45, 0);
        mPath.rLineTo(noseRight, noseDown);
        mPath.arcTo(oval, -80, 10);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        canvas.rotate(degrees, cx, cy);
        // Nine copies turned 40° apart fill the full 360°.
        for (int i = 0; i < 9; i++) {
            canvas.drawPath(mPath, mPaint);
            canvas.rotate(40, cx, cy);
        }
        canvas.restore();
        canvas.drawCircle(cx, cy, radius1, mPaint);
        canvas.drawCircle(cx, cy, radius2, mPaint);

        // Goes 0 to 360, then back to 0.
        degrees = degrees+1>360?0:degrees+1;
        // Requesting a redraw from inside onDraw keeps the animation running for as long as the
        // view is drawn.
        postInvalidate(); //刷新视图
    }
}
