/*
 * Paints the bg_base colour over everything outside a rounded rectangle and outlines that
 * rectangle with a thin stroke, so the content underneath shows only inside the rounded corners.
 * The rounded path is built on the first draw from the view's size at that moment and reused after
 * that.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.R;

public class AdvertMask extends View {
    private Path mPath;
    private Paint mPaint;
    private int rad;


    public AdvertMask(Context context) {
        super(context);
        initialize();
    }

    public AdvertMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AdvertMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        rad = getContext().getResources().getDimensionPixelSize(R.dimen.radius_image_music);
        mPaint.setStrokeWidth(1);
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(getContext(),R.color.black_30));
        setLayerType(LAYER_TYPE_SOFTWARE,null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mPath == null){
            mPath = new Path();
            RectF rectF = new RectF(0,0,getWidth(),getHeight());
            mPath.addRoundRect(rectF,rad,rad, Path.Direction.CW);
        }
        canvas.save();
        // Both branches clip to the area outside the path. From API 26 clipOutPath does this; on
        // older versions the current clip, the view bounds, is XORed with the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(mPath);
        } else {
            canvas.clipPath(mPath, Region.Op.XOR);
        }
        canvas.drawColor(ContextCompat.getColor(getContext(),R.color.bg_base));
        // Restoring the canvas removes the clip, so the outline stroke is drawn along the path
        // itself.
        canvas.restore();

        canvas.drawPath(mPath,mPaint);
        super.onDraw(canvas);
    }
}
