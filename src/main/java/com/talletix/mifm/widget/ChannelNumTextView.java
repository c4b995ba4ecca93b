/*
 * A TextView whose typeface follows the AppSettings singleton. When its font type is 0, any
 * requested typeface is replaced by the app's own. Otherwise the requested typeface and style are
 * kept and the text size is set.
 */
package com.talletix.mifm.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talletix.mifm.AppSettings;

public class ChannelNumTextView extends TextView {

    public ChannelNumTextView(Context context) {
        super(context);
    }

    public ChannelNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelNumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (AppSettings.getInstance().getFontType() == 0) {
            //设置私有字体
            super.setTypeface(AppSettings.getInstance().getTypeface());
        } else {
            super.setTypeface(tf, style);
            // setTextSize(float) takes sp units, so this is 80 sp.
            setTextSize(80);
        }
    }

}
