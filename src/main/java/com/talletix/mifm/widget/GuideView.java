/*
 * Shows a full-size picture with a small translucent "skip" badge near the top right and turns
 * taps into two callbacks. onSkip fires for a press that starts and ends on the badge; onClick
 * fires for releases of presses that start elsewhere. onSizeChanged sizes the picture and badge
 * rectangles, and onDraw paints only once a bitmap is set. The bitmap is recycled when the view
 * leaves the window.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_ui.util.DimensionUtil;

public class GuideView extends View {
    private PaintFlagsDrawFilter flagsDrawFilter;
    private Paint paint;
    private RectF rectPic;
    private RectF rectSkip;
    private Rect mBound;
    private String skip;
    private Bitmap adsPic;
    private OnMyListener lister;
    /**
     * Set by a press inside the badge and cleared on the next release. It decides which callback
     * that release fires.
     */
    private boolean isSkip;

    public GuideView(Context context) {
        super(context);
        initialize();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        isSkip = false;

        flagsDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DimensionUtil.apply(TypedValue.COMPLEX_UNIT_SP,13));

        rectPic = new RectF();
        rectSkip = new RectF();
        mBound = new Rect();
        skip = getContext().getString(R.string.skip);

        // Being clickable makes super.onTouchEvent consume ACTION_DOWN, so the matching ACTION_UP
        // is delivered here.
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(adsPic != null){
            adsPic.recycle();
            adsPic = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rectPic.set(0,0,w,h);
        // The badge is 2/15 of the width wide and 1/12 of it high. Example: w=1080 gives left 864,
        // top 72, right 1008, bottom 162, a 144 by 90 box.
        rectSkip.set(12*w/15.0f,w/15.0f,14*w/15.0f,27*w/180.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(flagsDrawFilter);

        if(adsPic != null){
            paint.setAlpha(0xff);
            canvas.drawBitmap(adsPic,null,rectPic,paint);

            paint.setColor(Color.BLACK);
            // setColor also resets the alpha, so the alpha is set after each colour change.
            paint.setAlpha(26);
            canvas.drawRoundRect(rectSkip,rectSkip.width()/12.0F,rectSkip.width()/12.0F,paint);

            paint.setColor(Color.WHITE);
            paint.setAlpha(255);
            paint.getTextBounds(skip,0,skip.length(),mBound);
            canvas.drawText(skip,0,skip.length(),rectSkip.left+rectSkip.width()/2.0F,
                    rectSkip.top+(rectSkip.height()+mBound.height())/2.0F,paint);
        }
        super.onDraw(canvas);
    }

    public void setImageBitmap(Bitmap bitmap){
        // A bitmap with a known config is copied as mutable, so recycling on detach frees only
        // this view's copy. Otherwise the caller's own bitmap is kept and gets recycled too.
        if(bitmap.getConfig() != null){
            adsPic = bitmap.copy(bitmap.getConfig(),true);
        }else{
            adsPic = bitmap;
        }
        postInvalidate();
    }

    public void setLister(OnMyListener lister) {
        this.lister = lister;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(rectSkip.contains(event.getX(),event.getY())) {
                    isSkip = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isSkip){
                    isSkip = false;
                    // A press that starts on the badge but ends off it fires neither callback.
                    if(lister != null&&rectSkip.contains(event.getX(),event.getY())) {
                        lister.onSkip();
                    }
                }else{
                    if(lister != null){
                        lister.onClick();
                    }
                }
                break;
            default:break;
        }

        return super.onTouchEvent(event);
    }

    public interface OnMyListener {
        void onSkip();
        void onClick();
    }
}
