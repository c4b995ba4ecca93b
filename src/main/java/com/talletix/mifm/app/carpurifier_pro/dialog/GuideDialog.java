/*
 * Shows a guide overlay that points at the favorite button, built lazily from a ViewStub in the
 * activity's layout. The first show inflates the stub, adapts the arrow and the dismiss image to
 * layout direction and locale, and wires the listeners; later calls only switch the inflated
 * view's visibility. isShowing and dismiss read and change that same view, and neither has any
 * effect until show has inflated it.
 */
package com.talletix.mifm.app.carpurifier_pro.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.common_ui.ui.widget.CircleSpreadView;
import com.talletix.mifm.lib.common_util.PhoneState;

/**
 * 引导弹窗
 *
 */
public class GuideDialog {
    /**
     * Root of the inflated guide, null until the first show, which is how show tells whether
     * inflation has happened. A ViewStub can be inflated only once, so this reference is kept and
     * reused.
     */
    private View guideFavorite;
    private final ViewStub viewStub;

    public GuideDialog(BaseActivity activity) {
        viewStub = (ViewStub) activity.findViewById(R.id.vs_guide_favorite);
    }

    public void show() {
        if (!isShowing() && viewStub != null) {
            if (this.guideFavorite == null) {
                View inflate = viewStub.inflate();
                if (PhoneState.isRTL(inflate.getResources())) {
                    inflate.findViewById(R.id.arrow).setRotationY(180);
                }
                this.guideFavorite = inflate.findViewById(R.id.guide_favorite);
                // An empty listener still makes the overlay clickable, so taps on it are consumed
                // instead of reaching the views underneath.
                guideFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                CircleSpreadView favoriteButton = (CircleSpreadView) inflate.findViewById(R.id.guide_favorite_button);
                favoriteButton.setBackRound(true);

                ImageView know = (ImageView) inflate.findViewById(R.id.know);
                String language = PhoneState.getLanguage(inflate.getResources());
                // Chinese with country CN keeps the image set in the layout, Chinese with any
                // other country gets pro_kown_tw, and every other language gets pro_kown_en.
                if ("zh".equalsIgnoreCase(language)) {
                    if (!"CN".equalsIgnoreCase(PhoneState.getCountry(inflate.getResources()))) {
                        know.setImageResource(R.drawable.pro_kown_tw);
                    }
                } else {
                    know.setImageResource(R.drawable.pro_kown_en);
                }
                Context context = guideFavorite.getContext();
                know.setContentDescription(context.getString(R.string.Favorite) + context.getString
                        (R.string.des_btn) + context.getString(R.string.des_favorite_guide) + "," +
                        context.getString(R.string.konw_btn));
                know.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideFavorite.setVisibility(View.GONE);
                    }
                });
                // Moves accessibility focus to the dismiss image so a screen reader announces the
                // combined description at once.
                know.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
            guideFavorite.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowing() {
        if (viewStub != null && guideFavorite != null) {
            return guideFavorite.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public void dismiss() {
        if (guideFavorite != null) {
            guideFavorite.setVisibility(View.GONE);
        }
    }
}
