/*
 * Wraps a row's view and sets texts on its children by view id.
 */
package com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for one CommonAdapter row; entities fill their views through it in setView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    /**
     * resId is read as a string resource; to show a number, pass it as a CharSequence to the other
     * overload.
     */
    public void setText(int viewId, int resId) {
        ((TextView) itemView.findViewById(viewId)).setText(resId);
    }
}
