/*
 * Draws a button background as a path whose four corners can each be rounded or square, then lets
 * the button draw its text on top. The constructor reads the colours, radius, bias and corner mask
 * from XML. On the first onDraw the outline is built once from the view size and kept in mPath, so
 * later size changes reuse the same shape. Each draw fills the path with the pressed colour when
 * the button is pressed or focused, or otherwise with the normal colour, then strokes it.
 * drawableStateChanged triggers the redraw that updates the fill.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_util.PhoneState;

public class CommonButton extends AppCompatButton {
    /**
     * Corner mask stored as decimal text so that each corner's regex can test it.
     */
    private String radiusDirection = "15";

    private int normalColor;
    private int pressedColor;
    private int strokeColor;

    private int radius;
    private final float radiusBias;

    private Paint paint;
    private Path mPath;

    private static final int DEFAULT_NORMAL_COLOR = 0;
    /**
     * Stroke and pressed defaults are translucent black; the normal default 0 means no fill.
     */
    private static final int DEFAULT_STROKE_COLOR = Color.parseColor("#33000000");
    private static final int DEFAULT_PRESSED_COLOR = Color.parseColor("#1a000000");

    /**
     * Each pattern matches the decimal values 1–15 that have the corner's bit set: odd values set
     * top-left, 2/3/6/7/10/11/14/15 set top-right, 4–7 and 12–15 set bottom-left, 8–15 set
     * bottom-right. Example: 5 rounds the top-left and bottom-left corners. Values outside 1–15
     * leave every corner square.
     */
    private static final String START_TOP = "(1[135])|[13579]";
    private static final String END_TOP = "(1[0145])|[2367]";
    private static final String START_BOTTOM = "(1[2345])|[4567]";
    private static final String END_BOTTOM = "(1[012345])|[89]";

    public CommonButton(Context context) {
        this(context,null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try (TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CommomButton, defStyleAttr, 0)) {

            normalColor = a.getColor(R.styleable.CommomButton_normal_color, DEFAULT_NORMAL_COLOR);
            pressedColor = a.getColor(R.styleable.CommomButton_pressed_color, DEFAULT_PRESSED_COLOR);
            // -1 is a sentinel that makes onDraw derive the radius from the view size.
            radius = a.getDimensionPixelSize(R.styleable.CommomButton_radius, -1);
            radiusBias = a.getFloat(R.styleable.CommomButton_radius_bias, -1);
            //位0：左上；位1：右上；位2：左下；位3：右下
            radiusDirection = String.valueOf(a.getInt(R.styleable.CommomButton_radius_direction, 15));
        }
        try (TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Commom_UI)) {
            strokeColor = a.getColor(R.styleable.Commom_UI_stroke_color, DEFAULT_STROKE_COLOR);
        }

        setGravity(Gravity.CENTER);
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mPath == null){
            mPath = new Path();
            // The outline is inset by one pixel on every side so the one-pixel stroke stays inside
            // the view.
            int width = getWidth()-1;
            int height = getHeight()-1;

            RectF rectF = new RectF();
            rectF.set(1, 1, width, height);

            // Example: a 200×60 view gives a 198×58 rectangle and a radius of 29; a bias of 0.5
            // reduces it to 14. A bias outside 0–1 is ignored.
            if (radius == -1){
                radius = (int)( rectF.width() > rectF.height() ? rectF.height() : rectF.width())/2;

                if((radiusBias >= 0) && (radiusBias <= 1)){
                    radius = (int)(radius*radiusBias);
                }
            }
            // String.matches tests the whole string, so "15" is never matched by its "1" or "5"
            // alone.
            if ((radiusDirection).matches(START_TOP)){
                rectF.set(1,1,radius*2+1, radius*2+1);
                mPath.arcTo(rectF,180,90);
            }else {
                mPath.moveTo(1, radius+1);
                mPath.lineTo(1,1);
                mPath.lineTo(radius+1,1);
            }
            // A straight edge is added only when the side is longer than two radii; otherwise the
            // corner arcs meet directly.
            if (getWidth()-2 > radius*2){
                mPath.lineTo(width-radius,1);
            }

            if ((radiusDirection).matches(END_TOP)){
                rectF.set(width-radius*2,1,width,radius*2+1);
                mPath.arcTo(rectF,270,90);
            }else {
                mPath.lineTo(width,1);
                mPath.lineTo(width,radius+1);
            }
            if (getHeight()-2 > radius*2){
                mPath.lineTo(width, height-radius);
            }

            if ((radiusDirection).matches(END_BOTTOM)){
                rectF.set(width-radius*2, height-radius*2,width,height);
                mPath.arcTo(rectF,0,90);
            }else {
                mPath.lineTo(width,height);
                mPath.lineTo(width-radius,height);
            }
            if (getWidth()-2 > radius*2){
                mPath.lineTo(width-radius,height);
            }

            if ((radiusDirection).matches(START_BOTTOM)){
                rectF.set(1, height-radius*2,radius*2+1,height);
                mPath.arcTo(rectF,90,90);
            }else {
                mPath.lineTo(1,height);
                mPath.lineTo(1,height-radius);
            }
            if (getHeight()-2 > radius*2){
                mPath.lineTo(1,height-radius);
            }

            mPath.close();
        }

        canvas.save();
        // In right-to-left layouts the canvas is mirrored horizontally so the corner mask follows
        // the layout direction.
        if(PhoneState.isRTL(getResources()))
        {
            canvas.scale(-1, 1);
            canvas.translate(-getWidth(), 0);
        }
        paint.setStyle(Paint.Style.FILL);
        if (isFocused() || isPressed()){
            paint.setColor(pressedColor);
            canvas.drawPath(mPath,paint);
        }else if (normalColor!=0){
            paint.setColor(normalColor);
            canvas.drawPath(mPath,paint);
        }
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath,paint);

        // The canvas is restored before super.onDraw, so the button text is drawn unmirrored.
        canvas.restore();

        super.onDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed and focused changes only update the drawable state, so a redraw is needed to
        // change the fill.
        postInvalidate();

    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        postInvalidate();
    }

    public void setNormalColor(int color){
        this.normalColor = color;
        postInvalidate();
    }

    public void setPressedColor(int color){
        this.pressedColor = color;
        postInvalidate();
    }


    @Override
    public CharSequence getAccessibilityClassName() {
        return CommonButton.class.getName();
    }
}
