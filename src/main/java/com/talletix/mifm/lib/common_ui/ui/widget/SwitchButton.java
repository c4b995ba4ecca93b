/*
 * Draws a two-state toggle as a rounded capsule outline with a filled circular knob at one end,
 * plus an optional localized label on the side away from the knob. Colors and the label flag come
 * from XML attributes or from the setters. onSizeChanged computes the capsule rectangle and knob
 * radius that onDraw and both draw helpers read, so a size pass must come before drawing.
 * Right-to-left layouts mirror the knob and label positions, and every draw also refreshes the
 * accessibility description.
 */
package com.talletix.mifm.lib.common_ui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_util.PhoneState;

/**
 * The view holds no touch handling, so the on state changes only through setSwitch.
 */
public class SwitchButton extends View {

    private static final int DEFAULT_STROKE_COLOR = Color.parseColor("#33000000");
    private static final int DEFAULT_ON_COLOR = Color.parseColor("#086bd1");
    private static final int DEFAULT_OFF_COLOR = Color.parseColor("#26000000");
    /**
     * rectF, radius and bound are reused on every draw instead of being allocated again; rectF and
     * radius stay zero until onSizeChanged runs.
     */
    private RectF rectF;
    private float radius;
    private Paint paint;
    private Rect bound;
    private int strokeColor;
    private int onColor;
    private int offColor;
    /**
     * Zero (transparent) means no background fill is drawn. The context-only constructor leaves it
     * at zero as well.
     */
    private int buttonBGColor;
    private boolean switchOn = false;
    private boolean showText = false;


    public SwitchButton(Context context) {
        // Nothing reads attributes here, so the colors take the same defaults as an unset
        // attribute until the setters are called.
        super(context);
        strokeColor = DEFAULT_STROKE_COLOR;
        onColor = DEFAULT_ON_COLOR;
        offColor = DEFAULT_OFF_COLOR;
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Closing the TypedArray recycles it, and the try block does this even if a read throws.
        try (TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyle, 0)) {
            buttonBGColor = array.getColor(R.styleable.SwitchButton_button_bg_color, Color.TRANSPARENT);
            onColor = array.getColor(R.styleable.SwitchButton_on_color, DEFAULT_ON_COLOR);
            offColor = array.getColor(R.styleable.SwitchButton_off_color, DEFAULT_OFF_COLOR);
            showText = array.getBoolean(R.styleable.SwitchButton_showText, false);
        }
        // The stroke color comes from a separate shared styleable read without defStyle, so a
        // style passed as defStyle cannot set it.
        try (TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Commom_UI)) {
            strokeColor = array.getColor(R.styleable.Commom_UI_stroke_color, DEFAULT_STROKE_COLOR);
        }
        // init must run after the colors are set and before any size change, because onSizeChanged
        // writes into the rectF that it creates.
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        rectF = new RectF();
        bound = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 1-pixel inset on each side keeps the 1-pixel stroke from being clipped at the view
        // edges.
        int paddingHorizontal = 1;
        int realWidth = w - paddingHorizontal * 2 - getPaddingLeft() - getPaddingRight();
        // Height follows a fixed 111:62 aspect ratio and is centered vertically
        int realHeight = (realWidth * 62) / 111;
        // Top and bottom padding are ignored. For w=113, h=100 and no padding, realWidth is 111,
        // realHeight is 62 and the offset is 19, giving a rect of (1,19,112,81). If h is below
        // realHeight, the offset is negative and the capsule extends past the view.
        int paddingVertical = (h - realHeight) / 2;
        rectF.set(paddingHorizontal + getPaddingLeft(), paddingVertical, getPaddingLeft() + paddingHorizontal + realWidth, paddingVertical + realHeight);
        // The radius is 11/30 of the height, which is smaller than the half-height end caps, so a
        // gap is left around the knob. For height 62 the radius is about 22.7 against a cap radius
        // of 31.
        radius = rectF.height() * 11 / 30;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonBGColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(buttonBGColor);
            canvas.drawRoundRect(rectF, rectF.height() / 2, rectF.height() / 2, paint);
        }
        // The outline is drawn after the background fill so the fill does not cover it. A corner
        // radius of half the height gives fully round ends.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawRoundRect(rectF, rectF.height() / 2, rectF.height() / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // Direction is read from the resources on each draw rather than from this view's layout
        // direction.
        if (PhoneState.isRTL(getResources())) {
            drawByRTL(canvas);
        } else {
            drawByLTR(canvas);
        }
        //talkback 播放提示
        updateContentDescription();
    }

    private void drawByLTR(Canvas canvas) {
        if (switchOn) {
            paint.setColor(onColor);
            // The knob center sits one half-height in from the right edge, so it shares its center
            // with the right end cap. getHeight()/2 matches the centered rect's middle.
            canvas.drawCircle(rectF.right - rectF.height() / 2,
                    getHeight() / 2.0F, radius, paint);
            if (showText) {
                // The label color is swapped against the knob color: the on state uses offColor
                // for text.
                paint.setColor(offColor);
                String toShow = getContext().getString(R.string.btn_on);
                // Chinese text gets a larger size (3/2 of the radius instead of 9/8) and its
                // baseline is raised by 3 pixels.
                if ("zh".equalsIgnoreCase(PhoneState.getLanguage(getResources()))) {
                    paint.setTextSize(radius * 3 / 2);
                    paint.getTextBounds(toShow, 0, toShow.length(), bound);
                    // With center alignment, this x is the label's center: 3/8 of the height left
                    // of the rect's middle. For the rect (1,19,112,81) that is 56.5 - 23.25 =
                    // 33.25, on the side away from the knob.
                    canvas.drawText(toShow, rectF.left + (rectF.width() / 2) - (rectF.height() * 3 / 8), ((getHeight() + bound.height()) / 2.0F) - 3, paint);
                } else {
                    paint.setTextSize(radius * 9 / 8);
                    paint.getTextBounds(toShow, 0, toShow.length(), bound);
                    canvas.drawText(toShow, rectF.left + (rectF.width() / 2) - (rectF.height() * 3 / 8), (getHeight() + bound.height()) / 2.0F, paint);
                }
            }
        } else {
            paint.setColor(offColor);
            // In the off state the knob is concentric with the left end cap.
            canvas.drawCircle(rectF.left + rectF.height() / 2, getHeight() / 2.0F, radius, paint);
            if (showText) {
                paint.setColor(onColor);
                String toShow = getContext().getString(R.string.btn_off);
                if ("zh".equalsIgnoreCase(PhoneState.getLanguage(getResources()))) {
                    paint.setTextSize(radius * 3 / 2);
                    paint.getTextBounds(toShow, 0, toShow.length(), bound);
                    // The label shifts right of the middle by the same 3/8 height, opposite the
                    // left-side knob.
                    canvas.drawText(toShow, rectF.left + (rectF.width() / 2) + (rectF.height() * 3 / 8), ((getHeight() + bound.height()) / 2.0F) - 3, paint);
                } else {
                    paint.setTextSize(radius * 9 / 8);
                    paint.getTextBounds(toShow, 0, toShow.length(), bound);
                    canvas.drawText(toShow, rectF.left + (rectF.width() / 2) + (rectF.height() * 3 / 8), (getHeight() + bound.height()) / 2.0F, paint);
                }
            }
        }
    }

    /**
     * This mirrors drawByLTR: the on knob sits at the left end, the off knob at the right, and
     * each label's offset sign flips.
     */
    private void drawByRTL(Canvas canvas) {
        if (switchOn) {
            paint.setColor(onColor);
            canvas.drawCircle(rectF.left + rectF.height() / 2,
                    getHeight() / 2.0F, radius, paint);
            if (showText) {
                paint.setColor(offColor);
                String toShow = getContext().getString(R.string.btn_on);
                if ("zh".equalsIgnoreCase(PhoneState.getLanguage(getResources()))) {
                    paint.setTextSize(radius * 3 / 2);
                    paint.getTextBounds(toShow, 0, toShow.length(), bound);
                    canvas.drawText(toShow, rectF.left + (rectF.width() / 2) + (rectF.height() * 3 / 8), ((getHeight() + bound.height()) / 2.0F) - 3, paint);
                } else {
                    paint.setTextSize(radius * 9 / 8);
                    paint.getTextBounds(toShow, 0, toShow.length(), bound);
                    canvas.drawText(toShow, rectF.left + (rectF.width() / 2) + (rectF.height() * 3 / 8), (getHeight() + bound.height()) / 2.0F, paint);
                }
            }
        } else {
            paint.setColor(offColor);
            canvas.drawCircle(rectF.right - rectF.height() / 2, getHeight() / 2.0F, radius, paint);
            if (showText) {
                paint.setColor(onColor);
                String toShow = getContext().getString(R.string.btn_off);
                if ("zh".equalsIgnoreCase(PhoneState.getLanguage(getResources()))) {
                    paint.setTextSize(radius * 3 / 2);
                    paint.getTextBounds(toShow, 0, toShow.length(), bound);
                    canvas.drawText(toShow, rectF.left + (rectF.width() / 2) - (rectF.height() * 3 / 8), ((getHeight() + bound.height()) / 2.0F) - 3, paint);
                } else {
                    paint.setTextSize(radius * 9 / 8);
                    paint.getTextBounds(toShow, 0, toShow.length(), bound);
                    canvas.drawText(toShow, rectF.left + (rectF.width() / 2) - (rectF.height() * 3 / 8), (getHeight() + bound.height()) / 2.0F, paint);
                }
            }
        }
    }

    /**
     * The description uses separate strings from the visible labels and from the announcements in
     * setSwitch.
     */
    private void updateContentDescription() {
        if (switchOn) {
            setContentDescription(getContext().getString(R.string.des_switch_on));
        } else {
            setContentDescription(getContext().getString(R.string.des_switch_off));
        }
    }

    /**
     * Unlike the color setters, this does not invalidate, so the change appears at the next
     * redraw.
     */
    public void setButtonBGColor(int color) {
        this.buttonBGColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        // postInvalidate can be called from any thread; it schedules onDraw on the UI thread.
        postInvalidate();
    }

    public void setOnColor(int color) {
        onColor = color;
        postInvalidate();
    }

    public void setOffColor(int color) {
        offColor = color;
        postInvalidate();
    }

    /**
     * No redraw is requested here, so the label change waits for the next draw.
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * The state is stored and the view is redrawn even when the value has not changed, and the
     * announcement repeats in that case too.
     */
    public void setSwitch(boolean on) {
        switchOn = on;
        // 判断是否具备焦点，如果具备，则播报状态
        if (isParentAccessibilityFocused()) {
            if (on) {
                // The announcement reuses the visible on and off label strings, not the
                // description strings.
                announceForAccessibility(getContext().getString(R.string.btn_on));
            } else {
                announceForAccessibility(getContext().getString(R.string.btn_off));
            }
        }
        postInvalidate();
    }

    /**
     * While the view has a parent, only the parent's focus counts, not this view's own. The cast
     * assumes the parent is a View.
     */
    private boolean isParentAccessibilityFocused() {
        View parent = (View) getParent();
        if (parent != null) {
            return parent.isAccessibilityFocused();
        } else {
            return isAccessibilityFocused();
        }
    }

}
