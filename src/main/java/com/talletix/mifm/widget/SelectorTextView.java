/*
 * Draws a rounded outlined box with a filled downward triangle near its right edge and one text
 * string centred in the space left of the triangle. onMeasure derives the height from the width
 * and computes every size and position that onDraw reads, so shapes have no size before the first
 * measure. setText replaces the string and requests a redraw.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.R;

public class SelectorTextView extends View {

    private Paint paint;
    private float textSize, cornerRadius, arrowHeight, arrowX, arrowWidth, centerY;
    private Path arrowPath;
    private RectF boundsF;
    private Rect textBounds;

    public SelectorTextView(Context context) {
        super(context);
        initPaint(context);
    }

    public SelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public SelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }
    private void initPaint(Context context) {
        paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        arrowPath = new Path();
        boundsF = new RectF();
        textBounds = new Rect();
    }

    /**
     * Shown until setText is called.
     */
    private String text = "京A";
    public String getText() {
        return text;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.black_30));
        // One Path serves for both the outline and the triangle, so it is reset before each shape.
        arrowPath.reset();
        arrowPath.addRoundRect(boundsF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(arrowPath, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.personal_tv));
        arrowPath.reset();
        // The flat edge sits arrowHeight above the centre and the apex arrowHeight below it, so
        // the triangle points down.
        arrowPath.moveTo(arrowX, centerY - arrowHeight);
        arrowPath.lineTo(arrowX + arrowWidth, centerY - arrowHeight);
        arrowPath.lineTo(arrowX + arrowWidth / 2, centerY + arrowHeight);
        canvas.drawPath(arrowPath, paint);

        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float marginCenter = (textBounds.bottom + textBounds.top) / 2;
        // x = arrowX / 2 centres the text horizontally in the area left of the triangle, and
        // subtracting marginCenter centres it vertically.
        canvas.drawText(text, arrowX / 2, centerY - marginCenter, paint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height ignores its own spec and keeps a 10:21 ratio with the width. For example,
        // width 420 gives height 200, corner radius 20, text size about 106.7, arrowHeight about
        // 21.7, arrowX 320 and arrowWidth 50.
        int height = width * 10 / 21;

        setMeasuredDimension(width, height);
        cornerRadius = height / 10f;
        centerY = height / 2f;
        textSize = height * 8f / 15;
        arrowHeight = height * 13f / 120f;
        arrowX = width * 16f / 21f;
        arrowWidth = width * 5f / 42f;

        boundsF.set(0, 0, width, height);
    }

    public void setText(int id) {
        setText(getResources().getString(id));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
