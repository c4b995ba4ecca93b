/*
 * A fixed-aspect box that draws a rounded stroked border, a filled downward-pointing triangle
 * towards the right, and one line of text centred in the space to the left of the triangle.
 * onMeasure takes the width from the parent and derives the height and every drawing dimension
 * from it; onDraw only uses these cached values. The text starts as a fixed string and can be
 * replaced by a string or a resource id. setTxtColors switches the text to a lighter colour for
 * all later draws.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.lib.common_ui.R;

/**
 * 选择车牌省份的自定义view，圆角边框带下拉三角
 */

public class SelectorTextView extends View {
    private Paint paint;
    private float radius;
    private Path path;
    private RectF rect;
    private float yCenter;
    private float sHeight;
    private float xStart;
    private float sLength;
    private float textSize;
    private String text = "京A";
    private Rect mBound;
    /**
     * Colour resource for the text only; the border and triangle colours are fixed in onDraw.
     */
    private int txtColorRes = R.color.personal_tv;

    public SelectorTextView(Context context) {
        super(context);
        init(context);
    }

    public SelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        path = new Path();
        rect = new RectF();
        mBound = new Rect();
    }

    /**
     * Takes a string resource id and resolves it with the view's context.
     */
    public void setText(int text) {
        setText(getContext().getString(text));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height is 10/21 of the width in integer math; e.g. width 210 gives height 100, radius
        // 10, text size about 53.3, triangle half-height about 10.8, and a triangle spanning x 160
        // to 185.
        int height = width * 10 / 21;
        setMeasuredDimension(width, height);
        // All geometry is cached here, so onDraw relies on measurement having run first.
        radius = height / 10f;
        yCenter = height / 2f;
        textSize = height * 8f / 15f;
        sHeight = height * 13f / 120f;
        xStart = width * 16f / 21f;
        sLength = width * 5f / 42f;
        rect.set(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is shared: style and colour are reset before each shape, and the text is drawn
        // in its own colour, which defaults to the triangle's.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.black_30));
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.personal_tv));
        path.reset();
        // The triangle's flat top edge spans sLength at sHeight above the centre, and its apex
        // lies sHeight below the centre, so it points down.
        path.moveTo(xStart, yCenter - sHeight);
        path.lineTo(xStart + sLength, yCenter - sHeight);
        path.lineTo(xStart + (sLength / 2), yCenter + sHeight);
        canvas.drawPath(path, paint);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), mBound);
        // Half of bottom+top of the baseline-relative bounds is the glyph midpoint, so drawing at
        // yCenter − cY centres the text vertically.
        float cY = (mBound.bottom + mBound.top);
        cY = cY / 2;
        paint.setColor(ContextCompat.getColor(getContext(), txtColorRes));
        // xStart / 2 centres the text horizontally in the area to the left of the triangle.
        canvas.drawText(text, xStart / 2, yCenter - cY, paint);
        super.onDraw(canvas);
    }

    /**
     * No method here sets the default colour back once this has been called.
     */
    public void setTxtColors() {
        txtColorRes = R.color.black_20;
        invalidate();
    }
}
