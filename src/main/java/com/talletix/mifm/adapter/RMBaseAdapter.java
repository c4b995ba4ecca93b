/*
 * Base for list adapters that keep items in a protected list and build each row through a
 * subclass-supplied view holder. getView creates a holder only when convertView is null, stores it
 * in the view's tag and binds through onBindViewHolder. Subclasses give the layout id, create the
 * holder from an inflated view and bind data by position. Data methods ignore null input and call
 * notifyDataSetChanged after each change.
 */
package com.talletix.mifm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class RMBaseAdapter<T, VH extends ViewHolder> extends BaseAdapter {

    protected List<T> list = new ArrayList<>();

    protected RMBaseAdapter() {
    }

    /**
     * A non-null list is used as given, not copied, so later changes through setData or addData
     * also change the caller's list. A null list leaves the empty default.
     */
    protected RMBaseAdapter(List<T> list) {
        if (list != null) {
            this.list = list;
        }
    }

    public void setData(List<T> list) {
        if (list == null) {
            return;
        }
        // The input is copied before clear(), so passing this adapter's own list does not empty
        // the source before it is added back.
        List<T> items = new ArrayList<>(list);
        this.list.clear();
        addData(items);
    }

    public void addData(List<T> list) {
        if (list == null) {
            return;
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(T t) {
        if (t == null) {
            return;
        }
        list.add(t);
        notifyDataSetChanged();
    }

    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH viewHolder;
        if (convertView == null) {
            // The layout is inflated with no parent, so layout params on its root are not applied.
            // The holder's itemView becomes the row and is tagged for reuse.
            viewHolder = onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), null));
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VH) convertView.getTag();
        }
        onBindViewHolder(viewHolder, position);
        return convertView;
    }

    protected abstract VH onCreateViewHolder(View itemView);

    protected abstract void onBindViewHolder(VH holder, int position);

    protected abstract int getLayoutResId();
}
