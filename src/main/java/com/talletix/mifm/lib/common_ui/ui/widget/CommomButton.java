/*
 * Draws a button background as a closed outline whose four corners can each be rounded or square,
 * and draws the label text on top of it. The constructor reads the colors, the radius, the radius
 * scale and a corner bit mask from attributes. The first onDraw builds the outline Path and caches
 * it, resolving the radius at that point. Each draw fills the path, then strokes it, mirroring the
 * canvas for right-to-left layouts. State changes and the color setters ask for a redraw.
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

public class CommomButton extends AppCompatButton {
    private Paint paint;
    private int normalColor;
    private int pressedColor;
    private int strokeColor;
    private int radius;
    private final float radiusBias;
    private String radiusDirection = "15";//四个角的圆角位掩码，0~15
    private Path mPath;
    /**
     * With String.matches testing the whole string, each pattern accepts exactly the values 0–15
     * whose corner bit is set: START_TOP accepts odd values (bit 0), END_TOP accepts
     * 2,3,6,7,10,11,14,15 (bit 1), START_BOTTOM accepts 4–7 and 12–15 (bit 2), and END_BOTTOM
     * accepts 8–15 (bit 3). A value outside 0–15 matches none of them, so every corner stays
     * square.
     */
    private static final String START_TOP = "(1[135])|[13579]";
    private static final String START_BOTTOM = "(1[2345])|[4567]";
    private static final String END_TOP = "(1[0145])|[2367]";
    private static final String END_BOTTOM = "(1[012345])|[89]";
    /**
     * A normal color of 0 makes onDraw skip the fill in the idle state, so only the stroke is
     * drawn.
     */
    private static final int DEFAULT_NORMAL_COLOR = 0 ;
    private static final int DEFAULT_STROKE_COLOR = Color.parseColor("#33000000") ;
    private static final int DEFAULT_PRESSED_COLOR = Color.parseColor("#1a000000") ;

    public CommomButton(Context context) {
        this(context,null);
    }

    public CommomButton(Context context, AttributeSet attrs) {
        this(context, attrs,android.R.attr.textViewStyle);
    }

    public CommomButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        // Passing defStyleAttr lets the theme's textViewStyle supply these values when the layout
        // does not.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommomButton, defStyleAttr, 0);
        normalColor = ta.getColor(R.styleable.CommomButton_normal_color,DEFAULT_NORMAL_COLOR);
        pressedColor = ta.getColor(R.styleable.CommomButton_pressed_color, DEFAULT_PRESSED_COLOR);
        radius = ta.getDimensionPixelSize(R.styleable.CommomButton_radius, -1);//-1表示按短边的一半计算
        radiusBias = ta.getFloat(R.styleable.CommomButton_radius_bias, -1.0f);//未设置半径时，取值0~1表示对计算出的半径的缩放比例
        radiusDirection = String.valueOf(ta.getInt(R.styleable.CommomButton_radius_direction, 15));//按位区分，从低位开始依次为左上、右上、左下、右下，为1时该角画圆角
        ta.recycle();

        // The stroke color is read from a separate styleable, with no default style.
        final TypedArray ta2 = context.obtainStyledAttributes(attrs, R.styleable.Commom_UI);
        strokeColor = ta2.getColor(R.styleable.Commom_UI_stroke_color, DEFAULT_STROKE_COLOR);
        ta2.recycle();

        setGravity(Gravity.CENTER);
        initialize();
    }

    /**
     * One Paint serves both the fill pass and the stroke pass, and onDraw sets its style and color
     * before each pass.
     */
    private void initialize(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画多边形
        if(mPath==null){
            // The path is built only on the first draw and then reused. The resolved radius is
            // also written back into the field.
            mPath = new Path();
            // Coordinates are inset by 1 px on every side so the 1-px stroke stays inside the
            // view.
            final int right = getWidth()-1;
            final int bottom = getHeight()-1;
            RectF rect = new RectF();
            rect.set(1, 1, right, bottom);
            if(radius==-1) {//未设置半径时取短边的一半
                // Example: a 100×40 view gives a rect from 1 to 99 by 1 to 39, so height is 38 and
                // radius is 19. A bias of 0.5 then gives 9, because the int compound assignment
                // truncates 9.5.
                radius = ((int) rect.height()<rect.width()?(int) rect.height():(int) rect.width())/2;
                if(radiusBias>=0&&radiusBias<=1){
                    radius*=radiusBias;
                }
            }
            if(radiusDirection.matches(START_TOP)){
                rect.set(1, 1, radius*2+1, radius*2+1);
                // The arc starts at 180° and sweeps 90°, from the left edge to the top, inside a
                // box of side 2·radius.
                mPath.arcTo(rect, 180,90);
            }else{
                mPath.moveTo(1, radius+1);
                mPath.lineTo(1, 1);
                mPath.lineTo(radius+1, 1);
            }
            // The straight top edge is added only when the width leaves room beyond the two corner
            // radii.
            if(getWidth()-2>radius*2) {
                mPath.lineTo(right-radius, 1);
            }
            if(radiusDirection.matches(END_TOP)){
                rect.set(right-radius*2, 1, right, radius*2+1);
                mPath.arcTo(rect, 270,90);
            }else{
                mPath.lineTo(right, 1);
                mPath.lineTo(right, radius+1);
            }
            if(getHeight()-2>radius*2) {
                mPath.lineTo(right, bottom-radius);
            }
            if(radiusDirection.matches(END_BOTTOM)){
                rect.set(right-radius*2, bottom-radius*2, right, bottom);
                mPath.arcTo(rect, 0,90);
            }else{
                mPath.lineTo(right, bottom);
                mPath.lineTo(right-radius, bottom);
            }
            if(getWidth()-2>radius*2) {
                mPath.lineTo(right-radius, bottom);
            }
            if(radiusDirection.matches(START_BOTTOM)){
                rect.set(1, bottom-radius*2, radius*2+1, bottom);
                mPath.arcTo(rect, 90,90);
            }else{
                mPath.lineTo(1, bottom);
                mPath.lineTo(1, bottom-radius);
            }
            if(getHeight()-2>radius*2) {
                mPath.lineTo(1, bottom-radius);
            }
            mPath.close();
        }
        // Saving and restoring keeps the mirror transform away from the text that super.onDraw
        // draws.
        canvas.save();
        if(PhoneState.isRTL(getResources())){
            canvas.scale(-1, 1);//RTL布局时水平镜像
            canvas.translate(-getWidth(), 0);
        }

        paint.setStyle(Paint.Style.FILL);
        // Focus or press fills with the pressed color even when normalColor is 0.
        if(isFocused()||isPressed()){
            paint.setColor(pressedColor);
            canvas.drawPath(mPath, paint);
        }else if(normalColor!=0) {
            paint.setColor(normalColor);
            canvas.drawPath(mPath, paint);
        }
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPath, paint);
        canvas.restore();
        super.onDraw(canvas);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This triggers a repaint so the pressed or focused fill follows the new state.
        postInvalidate();//状态变化时重绘
    }

    /**
     * The setters only change colors. The cached path and radius are not rebuilt.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        postInvalidate();
    }

    public void setNormalColor(int color){
        normalColor = color;
        postInvalidate();
    }

    public void setPressedColor(int color){
        pressedColor = color;
        postInvalidate();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return CommomButton.class.getName();
    }
}
