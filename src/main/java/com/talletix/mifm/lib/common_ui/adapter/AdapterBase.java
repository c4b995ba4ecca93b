/*
 * Base for ListView adapters that keep items in a private list of their own and hand row building
 * to subclasses, along with the inflater made from the constructor's context. setData and
 * clearData change that list and notify the view, so the row count follows it.
 */
package com.talletix.mifm.lib.common_ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 * <p>
 * Keeps its own copy of the items: setData appends the given items, clearData empties the copy,
 * and neither touches the caller's list. Subclasses build each row in getExView.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

    private final List<T> mList = new ArrayList<>();
    private final LayoutInflater mInflater;

    public AdapterBase(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends the items and refreshes the list; a null list changes nothing.
     */
    public void setData(List<T> list) {
        if (list == null) {
            return;
        }
        // Duplicates are kept: calling setData with [a, b] twice gives four rows a, b, a, b, so
        // call clearData first to replace the content.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, so subclasses cast the result to T; the list itself is not exposed to
        // them.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getExView(position, convertView, parent, mInflater);
    }

    /**
     * Builds or rebinds the row at position, like getView, with the adapter's inflater.
     */
    protected abstract View getExView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
}
