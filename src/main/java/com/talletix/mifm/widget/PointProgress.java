/*
 * Animates four coloured dots at the corners of a square around the view centre. Each dot slides
 * diagonally to the opposite corner and back, one pixel per frame, while the view keeps redrawing
 * itself. pointIndex holds the drawing order, so its last entry is painted on top, and the order
 * is rotated each time the motion turns around. Window visibility starts and stops the redraw loop
 * and resets the motion.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class PointProgress extends View {
    private static final int COLOR_RED = -2618088;
    private static final int COLOR_YELLOW = -997336;
    private static final int COLOR_GREEN = -14643136;
    private static final int COLOR_BLUE = -16737793;
    /**
     * Dot ids in drawing order, as drawPoint maps them: 0 red, 1 yellow, 2 green, 3 blue.
     */
    private final int[] pointIndex ;

    private Paint paint;

    private boolean animRun = false;
    private boolean valueAdd = true;    //动画过程中是进行增加模式还是递减模式
    private float animValue = 0;
    private float animMaxValue;
    private float radius;
    private float cxRed,cyRed,cxYellow,cyYellow,cxGreen,cyGreen,cxBlue,cyBlue;

    public PointProgress(Context context) {
        this(context, null);
    }

    public PointProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pointIndex = new int[]{1,3,2,0};
        initialize();
    }

    private void initialize(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = w/100.0f;
        // The radius is 1% of the width but never below 20 px. Example: w=1000 gives 10, raised to
        // 20, so each dot travels animMaxValue = 60 px.
        if(radius < 20){
            radius = 20;
        }
        final float cx = w/2.0f;
        final float cy = h/2.0f;
        animMaxValue = 3*radius;
        // Corners sit 1.5 radii from the centre on each axis. Red at top-left moves +animValue on
        // both axes and reaches blue's starting corner after 3 radii; yellow and green trade
        // corners the same way.
        cxRed = cx - 1.5f*radius;
        cyRed = cy - 1.5f*radius;

        cxYellow = cx - 1.5f*radius;
        cyYellow = cy + 1.5f*radius;

        cxGreen = cx + 1.5f*radius;
        cyGreen = cy - 1.5f*radius;

        cxBlue = cx + 1.5f*radius;
        cyBlue = cy + 1.5f*radius;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int index : pointIndex) {
            drawPoint(canvas,index);
        }

        // The direction flips before the step, so animValue runs from 0 up to animMaxValue and
        // back. Each flip rotates the draw order, for example {1,3,2,0} becomes {3,2,0,1}.
        if(valueAdd && animValue >= animMaxValue){
            valueAdd = false;   //减值动画
            changIndex();
        }else if(!valueAdd && animValue <= 0){
            valueAdd = true;    //变大动画
            changIndex();
        }

        if(valueAdd) {
            animValue += 1;
        }else{
            animValue -= 1;
        }

        // postInvalidate from onDraw schedules the next frame, and the loop ends once animRun is
        // false.
        if(animRun){
            postInvalidate();
        }
    }

    private void changIndex(){
        int first = pointIndex[0];
        System.arraycopy(pointIndex,1,pointIndex,0,(pointIndex.length - 1));
        pointIndex[pointIndex.length - 1] = first;
    }

    private void drawPoint(@NonNull Canvas canvas,int index){
        switch(index){
            case 0:
                paint.setColor(COLOR_RED);
                canvas.drawCircle(cxRed + animValue,cyRed + animValue,radius,paint);
                break;
            case 1:
                paint.setColor(COLOR_YELLOW);
                canvas.drawCircle(cxYellow + animValue,cyYellow - animValue,radius,paint);
                break;
            case 2:
                paint.setColor(COLOR_GREEN);
                canvas.drawCircle(cxGreen - animValue,cyGreen + animValue,radius,paint);
                break;
            case 3:
                paint.setColor(COLOR_BLUE);
                canvas.drawCircle(cxBlue - animValue,cyBlue - animValue,radius,paint);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {    //界面不可见时停止动画
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE){
            animRun = true;
            postInvalidate();
        }else{
            animRun = false;
            valueAdd = true;    //变大动画
            animValue = 0;

            // Sorting leaves the order {0,1,2,3}, not the constructor's {1,3,2,0}, for the next
            // time the view becomes visible.
            Arrays.sort(pointIndex);
        }
    }
}
