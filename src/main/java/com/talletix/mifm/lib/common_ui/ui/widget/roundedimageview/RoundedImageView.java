/*
 * Rounds the corners of an image view by drawing the image into an offscreen layer and erasing
 * everything outside a rounded rectangle that matches the content area. On each draw, the
 * per-corner radii in cornerRadii are expanded into the eight-value array the path API needs. Then
 * the layer is saved, the image drawn, the outside erased and the layer restored, in that order.
 */
package com.talletix.mifm.lib.common_ui.ui.widget.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talletix.mifm.lib.common_ui.util.DimensionUtil;

/**
 * 圆角图片
 * <p>
 * Draws the image as usual, then clears the corners of the view's content area (inside the
 * padding) with a smooth edge. Every corner has a 4dp radius.
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float DEFAULT_RADIUS_DP = 4f;

    /**
     * Radius of each corner in pixels, indexed by Corner.
     */
    private final float[] cornerRadii = new float[4];
    private final Path outside = new Path();
    private final RectF bounds = new RectF();
    private final float[] pathRadii = new float[8];
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float radius = DimensionUtil.dp2px(DEFAULT_RADIUS_DP);
        // All four corners start with the same 4dp radius in pixels; nothing else in this class
        // changes them.
        cornerRadii[Corner.TOP_LEFT] = radius;
        cornerRadii[Corner.TOP_RIGHT] = radius;
        cornerRadii[Corner.BOTTOM_RIGHT] = radius;
        cornerRadii[Corner.BOTTOM_LEFT] = radius;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        // Path.addRoundRect takes an x and y radius per corner, clockwise from the top-left,
        // which is the order of Corner.
        for (int corner = Corner.TOP_LEFT; corner <= Corner.BOTTOM_LEFT; corner++) {
            // Each corner's single radius fills both its x and y slot, which gives circular
            // corners. For example, corner 2 writes pathRadii[4] and pathRadii[5].
            pathRadii[corner * 2] = cornerRadii[corner];
            pathRadii[corner * 2 + 1] = cornerRadii[corner];
        }
        // The image goes to an offscreen layer first, so clearing only touches this view's pixels.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        outside.reset();
        // Inverse fill turns the rounded rectangle into the area outside it, padding band
        // included, which the DST_OUT paint then erases.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        outside.addRoundRect(bounds, pathRadii, Path.Direction.CW);
        canvas.drawPath(outside, clearPaint);
        canvas.restoreToCount(layer);
    }
}
