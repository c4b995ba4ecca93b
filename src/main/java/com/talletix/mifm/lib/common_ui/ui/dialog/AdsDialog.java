/*
 * Shows an advertisement picture full-screen over a blurred, darkened snapshot of the calling
 * activity, and reports a tap on the picture to a listener. Callers set the picture (bitmap or
 * resource id), description and listener, then call show(Activity), which captures the snapshot
 * before the dialog is created. onCreate then uses the snapshot and the picture fields. Touches
 * are tracked across down and up events: a press on the picture arms isClick, a release on it
 * fires the listener and dismisses, and a press anywhere else dismisses at once.
 */
package com.talletix.mifm.lib.common_ui.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_ui.ui.widget.AdsPicView;
import com.talletix.mifm.lib.common_ui.util.DisplayUtil;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.common_util.BitmapUtil;
import com.talletix.mifm.lib.common_util.FastBlur;

import java.util.Objects;

/**
 * 广告弹窗
 */

public class AdsDialog extends Dialog {

    private AdsPicView ads_pic;
    private Bitmap scaleShot = null;
    private Bitmap picBitmap = null;
    /**
     * -1 means no resource picture; picBitmap wins when both are set.
     */
    private int picId = -1;
    private AdsDialog.OnClickListener listener;
    /**
     * Set by a press on the picture and consumed by the matching release, so a click needs both
     * events inside the picture.
     */
    private boolean isClick = false;
    private String contentDes;

    public AdsDialog(Context context) {
        super(context, R.style.Roidmi_AlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_ads);
        TitleBarUtil.enableTranslucentStatus(getWindow());
        // 由于dialog和其容器的高度和宽度都是包裹内容的,所以这里需要手动设置下dialog高度和宽度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);
        this.getWindow().setWindowAnimations(R.style.Dialog_Anim_Center);
        // The snapshot exists only when show(Activity) was used; plain show() leaves the
        // background untouched.
        if (scaleShot != null) {
            View view = findViewById(R.id.background);
            // Blur first, then darken, so the mask sits over the already blurred image.
            scaleShot = FastBlur.blurBitmap(scaleShot, this.getContext());
            scaleShot = BitmapUtil.bitmapBlackMasked(scaleShot);
            Drawable background = new BitmapDrawable(getContext().getResources(), scaleShot);
            view.setBackground(background);
        }
        ads_pic = findViewById(R.id.ads_pic);
        ads_pic.setContentDescription(contentDes);
        if (picBitmap != null) {
            ads_pic.setImageBitmap(picBitmap);
        } else if (picId != -1) {
            ads_pic.setImageResource(picId);
        }
    }

    public void show(Activity activity) {

        // Captured before super.show() because onCreate, which first runs during show, reads
        // scaleShot.
        scaleShot = DisplayUtil.getScaleShot(activity, 0.4f);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops the snapshot reference once the dialog is gone.
        scaleShot = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without a listener every press dismisses, even one on the picture.
                if (listener == null || !ads_pic.isClick(event)) {
                    dismiss();
                } else {
                    isClick = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isClick && ads_pic.isClick(event)) {
                    isClick = false;
                    listener.onClick();
                    dismiss();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnClickListener(AdsDialog.OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onClick();
    }

    public void setPicBitmap(Bitmap picBitmap) {
        this.picBitmap = picBitmap;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }


    public void setContentDes(String contentDes) {
        this.contentDes = contentDes;
    }
}
