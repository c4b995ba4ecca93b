/*
 * Shows a bottom-anchored, full-width consent dialog whose message has one tappable middle
 * passage, and reports the user's choice through onPrivacyDialogListener. onCreate builds the
 * window and the text the first time the dialog is shown. The listener field is read only when the
 * link or a button is tapped, so setListener may be called before or after show.
 */
package com.talletix.mifm.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talletix.mifm.R;

import java.util.Objects;

public class PrivacyDialog extends Dialog {
    private onPrivacyDialogListener listener;
    public PrivacyDialog(@NonNull Context context){
        super(context, R.style.Roidmi_AlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getWindow()).requestFeature(Window.FEATURE_NO_TITLE);//去掉标题栏，必须写在设置布局之前，不然会报错
        getWindow().setGravity(Gravity.BOTTOM);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_privacy,null);

        getWindow().setContentView(rootView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
        // With both cancel paths turned off, the back key and taps outside do nothing, so the
        // dialog closes only through the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getContext().getString(R.string.privacy_dialog_msg1));
        // start and end bracket the second string. Example: if the first string is 20 characters
        // and the second is 6, the link and colour cover offsets 20 to 26.
        int start = sb.length();
        sb.append(getContext().getString(R.string.privacy_dialog_msg2));
        int end = sb.length();
        sb.append(getContext().getString(R.string.privacy_dialog_msg3));

        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                if(listener != null){
                    listener.onSeePrivacy();
                }
            }
        },start,end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#00bc9c")),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        TextView messageView = rootView.findViewById(R.id.dialog_privacy_message);
        messageView.setText(sb);
        // LinkMovementMethod routes taps on the text to the ClickableSpan. Without it,
        // onSeePrivacy would never fire.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        View okView = rootView.findViewById(R.id.dialog_privacy_ok);
        okView.setOnClickListener(v->{
            // Both buttons dismiss the dialog first and then notify the listener. The link leaves
            // the dialog open.
            dismiss();
            if(listener != null){
                listener.onAgree();
            }
        });
        View cancelView = rootView.findViewById(R.id.dialog_privacy_cancel);
        cancelView.setOnClickListener(v->{
            dismiss();
            if(listener != null){
                listener.onCancel();
            }
        });
    }

    public void setListener(onPrivacyDialogListener listener) {
        this.listener = listener;
    }

    public interface onPrivacyDialogListener {
        void onAgree();
        void onCancel();
        void onSeePrivacy();
    }
}
