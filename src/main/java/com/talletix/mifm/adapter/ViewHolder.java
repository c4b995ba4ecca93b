/*
 * Stores the row's root view once in a public final field, which subclasses and the adapter read
 * directly.
 */
package com.talletix.mifm.adapter;

import android.view.View;

/**
 * Holds a list row's view for RMBaseAdapter, which keeps the holder in the row's tag; subclasses
 * add the row's child views.
 */
public abstract class ViewHolder {

    public final View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
