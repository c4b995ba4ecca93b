/*
 * Shows a bottom-anchored, full-width dialog with a title, a vertical group of radio-button rows,
 * and a left and a right button. The chained setters only store values in fields, and onCreate
 * reads them when the dialog is first shown. Items, labels, colours and listeners must therefore
 * be set before show(); only setTitleText also updates a title that has already been built. Either
 * button dismisses the dialog and then passes it to its listener, with which set to 0 for left and
 * 1 for right.
 */
package com.talletix.mifm.lib.common_ui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_ui.util.DimensionUtil;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.util.Objects;

public class SelectDialog extends Dialog
{
    private CharSequence titleStr;
    private String leftStr, rightStr;
    private int leftColor = 0, rightColor = 0;
    private DialogInterface.OnClickListener leftListener, rightListener;
    private SpannableStringBuilder[] itemSpans;

    private TextView title;

    /**
     * Lets the anonymous click listeners below pass the dialog itself, since this inside them
     * would be the listener object; the setters also return it for chaining.
     */
    private final SelectDialog mDialog = this;

    public SelectDialog(Context context) {
        super(context, R.style.Roidmi_AlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android only accepts requestFeature before any content is added, so this call has to
        // come before setContentView.
        Objects.requireNonNull(getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_select);
        TitleBarUtil.enableTranslucentStatus(getWindow());

        // Stretches the window to screen width with its own height and no vertical offset, so
        // together with the bottom gravity it sits flush against the bottom edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);

        title = findViewById(R.id.dialog_title);
        TextView buttonLeft = findViewById(R.id.dialog_button_left);
        TextView buttonRight = findViewById(R.id.dialog_button_right);

        title.setText(titleStr);
        // Empty or unset labels keep whatever text the layout defines.
        if (!StringUtil.isEmpty(leftStr)) buttonLeft.setText(leftStr);
        if (!StringUtil.isEmpty(rightStr)) buttonRight.setText(rightStr);
        // A colour int is negative only when its alpha byte is 0x80 or more. The default 0
        // therefore keeps the layout's colour, while an opaque value such as 0xFFFF0000 is
        // applied.
        if (leftColor < 0) buttonLeft.setTextColor(leftColor);
        if (rightColor < 0) buttonRight.setTextColor(rightColor);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (leftListener != null) {
                    dismiss();
                    leftListener.onClick(mDialog, 0);
                } else dismiss();
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (rightListener != null) {
                    dismiss();
                    rightListener.onClick(mDialog, 1);
                } else {
                    dismiss();
                }
            }
        });

        // Every row shares this one layout-params object: full width and 46 dp high.
        int itemHeight = (int) DimensionUtil.dp2px(46);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, itemHeight);

        RadioGroup mList = findViewById(R.id.dialog_select_list);

        // Requires setItemSpans to have been called before the dialog is shown. Each entry becomes
        // one RadioButton inside the RadioGroup, so at most one row can be checked at a time.
        for (SpannableStringBuilder itemSpan : itemSpans) {
            RadioButton itemLayout = new RadioButton(getContext());
            itemLayout.setLayoutParams(layoutParams);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setText(itemSpan);
            itemLayout.setTextSize(13);
            itemLayout.setTextColor(Color.parseColor("#cc000000"));
            itemLayout.setBackgroundResource(R.drawable.item_bg_black10_selector);
            mList.addView(itemLayout);
        }
    }

    public SelectDialog setTitleText(int res)
    {
        setTitleText(getContext().getString(res));
        return mDialog;
    }
    public SelectDialog setTitleText(CharSequence msg)
    {
        // Stores the text for onCreate and, once the views exist, shows it at once.
        titleStr = msg;
        if (title != null) title.setText(msg);
        return mDialog;
    }

    public SelectDialog setLeft(int res)
    {
        setLeft(getContext().getString(res));
        return mDialog;
    }
    public SelectDialog setLeft(String str)
    {
        leftStr = str;
        return mDialog;
    }
    public SelectDialog setLeftColor(int color)
    {
        leftColor = color;
        return mDialog;
    }
    public SelectDialog setLeftListener(DialogInterface.OnClickListener listener)
    {
        leftListener = listener;
        return mDialog;
    }

    public SelectDialog setRight(int res)
    {
        setRight(getContext().getString(res));
        return mDialog;
    }
    public SelectDialog setRight(String str)
    {
        rightStr = str;
        return mDialog;
    }
    public SelectDialog setRightColor(int color)
    {
        rightColor = color;
        return mDialog;
    }
    public SelectDialog setRightListener(DialogInterface.OnClickListener listener)
    {
        rightListener = listener;
        return mDialog;
    }

    /**
     * Wraps each plain string in its own SpannableStringBuilder, keeping order and length.
     */
    public SelectDialog setItemSpans(String[] items)
    {
        itemSpans = new SpannableStringBuilder[items.length];
        for (int i = 0; i < items.length; i++) {
            itemSpans[i] = new SpannableStringBuilder(items[i]);
        }
        return mDialog;
    }
    /**
     * Keeps the given array itself, so any changes made to it before the dialog is shown are what
     * onCreate renders.
     */
    public SelectDialog setItemSpans(SpannableStringBuilder[] items)
    {
        itemSpans = items;
        return mDialog;
    }
}
