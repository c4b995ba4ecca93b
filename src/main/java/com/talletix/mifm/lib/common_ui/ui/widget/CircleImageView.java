/*
 * Clips an image view to a circle by drawing the normal image into an offscreen layer and then
 * erasing every pixel outside a centred circle. The erase has to come after the superclass draw
 * and before restoreToCount merges the layer back. Without the layer, the erase would also clear
 * whatever lies behind the view.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片(头像)
 * <p>
 * Draws the image as usual, then clears everything outside the largest circle that fits in the
 * content area (inside the padding), so the edge stays smooth.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path outside = new Path();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_OUT removes destination pixels wherever the path paints, so drawing the path with
        // this paint punches holes rather than covering.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // With no room inside the padding nothing is drawn, not even the image.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The image goes to an offscreen layer first, so clearing only touches this view's pixels.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        outside.reset();
        // Inverse fill makes the path cover everything outside the circle. For example, a 100 x 60
        // content area gets a circle of radius 30 centred in it, and the rest is erased.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        outside.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.drawPath(outside, clearPaint);
        canvas.restoreToCount(layer);
    }
}
