/*
 * Shows the radio channel text in the app's own channel fonts from TypefaceManager. Any requested
 * typeface is ignored: a bold style selects the bold channel font and every other style selects
 * the regular one.
 */
package com.talletix.mifm.app.bc.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talletix.mifm.lib.common_ui.util.TypefaceManager;

/**
 * 收音机频道
 */
public class ChannelNumView extends AppCompatTextView {
    public ChannelNumView(Context context) {
        super(context);
    }

    public ChannelNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (style == Typeface.BOLD){
            // Passing NORMAL with the already-bold font keeps the platform from adding synthetic
            // bolding on top of it.
            super.setTypeface(TypefaceManager.getInstance().getTypefaceChannelBold(getContext()), Typeface.NORMAL);
        }else{
            super.setTypeface(TypefaceManager.getInstance().getTypefaceChannelNomal(getContext()), Typeface.NORMAL);
        }
    }

    /**
     * Uses a null typeface, since the override picks the font from the style alone.
     */
    public void setTypeface(int style) {
        setTypeface(null, style);
    }
}
