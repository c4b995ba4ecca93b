/*
 * A centred wait dialog that cannot be cancelled, whose tip text can be replaced before it is
 * shown. The text is applied in show() because the TextView only exists once onCreate has run.
 */
package com.talletix.mifm.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_util.StringUtil;

import java.util.Objects;

public class WaitDialog extends Dialog {
    //等待提示文字
    private TextView waitTip;
    /**
     * Pending tip text. Null or empty keeps the text from the dialog_wait layout.
     */
    private String tipMag;
    public WaitDialog(@NonNull Context context){
        super(context, R.style.Roidmi_AlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getWindow()).requestFeature(Window.FEATURE_NO_TITLE);//去掉标题栏，必须写在设置布局之前，不然会报错
        getWindow().setGravity(Gravity.CENTER);
        //加载主布局
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait,null);
        getWindow().setContentView(rootView);
        //设置全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //宽度占满屏幕，高度自适应
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.Dialog_Anim_Center);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        waitTip = rootView.findViewById(R.id.wait_tip);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, and onCreate assigns waitTip, so the text
        // can only be set after this call.
        super.show();
        if(!StringUtil.isEmpty(tipMag)){
            waitTip.setText(tipMag);
        }
    }

    /**
     * Takes effect on the next show(). A dialog already on screen keeps its current text.
     */
    public void setTipMag(String tipMag) {
        this.tipMag = tipMag;
    }

    public void setTipMag(int resourceId) {
        this.tipMag = getContext().getString(resourceId);
    }

}
