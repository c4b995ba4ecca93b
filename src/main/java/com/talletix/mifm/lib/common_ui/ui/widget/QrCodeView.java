/*
 * Draws a QR code bitmap scaled into a square in the upper part of the view, with a line of tip
 * text centred below it. The square is recomputed whenever the size changes, and each setter
 * triggers a redraw.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_ui.util.DimensionUtil;

class QrCodeView extends View {

    private Paint mPaint;
    private Bitmap qrCode;
    private String qrTip;
    private int qrTipColor;
    private float qrTipSize;
    private RectF rectF;
    private Rect mBound;

    public QrCodeView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        rectF = new RectF();
        mBound = new Rect();

        qrCode = BitmapFactory.decodeResource(getResources(), R.drawable.roidmi_code);
        qrTip = getContext().getString(R.string.qr_tip);
        qrTipColor = Color.WHITE;
        // The tip size defaults to 13 sp through DimensionUtil.apply; setQrTipSize uses the same
        // call with a caller-given unit.
        qrTipSize = DimensionUtil.apply(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The square's side is 28/43 of the height, its top sits 8/43 down, and it is centred
        // horizontally. For w 500 and h 430 this gives s 280, p1 80 and p2 110, so the rect is
        // (110, 80, 390, 360); integer division truncates.
        int s = 28 * h / 43, p1 = 8 * h / 43, p2 = (w - s) / 2;
        rectF.set(p2, p1, w - p2, p1 + s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(qrCode, null, rectF, mPaint);
        mPaint.setColor(qrTipColor);
        mPaint.setTextSize(qrTipSize);
        mPaint.getTextBounds(qrTip, 0, qrTip.length(), mBound);
        // With centre alignment the text is centred on this x, and its baseline sits one and a
        // half text heights below the square.
        canvas.drawText(qrTip, getWidth() / 2, rectF.bottom + mBound.height() * 1.5f, mPaint);
    }

    public void setQrCode(int resId) {
        qrCode = BitmapFactory.decodeResource(getResources(), resId);
        // postInvalidate lets these setters be called from a non-UI thread.
        postInvalidate();
    }

    public void setQrTip(int resId) {
        qrTip = getContext().getString(resId);
        postInvalidate();
    }

    public void setQrTipColor(int qrTipColor) {
        this.qrTipColor = qrTipColor;
        postInvalidate();
    }

    public void setQrTipSize(int unit, float size) {
        qrTipSize = DimensionUtil.apply(unit, size);
        postInvalidate();
    }
}
