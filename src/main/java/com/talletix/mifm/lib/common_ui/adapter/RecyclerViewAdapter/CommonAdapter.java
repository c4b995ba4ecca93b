/*
 * Binds a caller-owned list of CommonEntity objects to a RecyclerView. getItemViewType records
 * each view type's layout, and onCreateViewHolder inflates that layout, because RecyclerView asks
 * for the type before it creates a holder. onBindViewHolder lets the entity fill the row, then
 * installs or clears the click listeners from the per-type maps. onItemMove and onItemDismiss
 * change the same list and notify the change.
 */
package com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talletix.mifm.lib.common_ui.adapter.onMoveAndSwipedListener;

import java.util.List;

/**
 * RecyclerView adapter for mixed CommonEntity rows: each entity gives its layout and view type and
 * fills its own views. Click listeners are set per view type, so rows of other types stay
 * unclickable.
 */
public class CommonAdapter extends RecyclerView.Adapter<BaseViewHolder> implements onMoveAndSwipedListener {

    public interface OnClickListener {
        /**
         * clickVId is the id of the clicked view, which is always the row's itemView because only
         * that view gets listeners.
         */
        void onClick(CommonEntity entity, int position, BaseViewHolder helper, int clickVId, View view);
    }

    public interface OnLongClickListener {
        /**
         * Returning true consumes the long press.
         */
        boolean onLongClick(CommonEntity entity, int position, BaseViewHolder helper, int clickVId, View view);
    }

    private final LayoutInflater inflater;
    /**
     * Kept as given, not copied, so moves made here also change the caller's list.
     */
    private List<CommonEntity> entities;
    //view type -> layout
    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<OnClickListener> clickListeners = new SparseArray<>();
    private final SparseArray<OnLongClickListener> longClickListeners = new SparseArray<>();

    public CommonAdapter(Context context, List<CommonEntity> entities) {
        inflater = LayoutInflater.from(context);
        this.entities = entities;
    }

    /**
     * Does not notify; the caller sends the change it made.
     */
    public void setEntities(List<CommonEntity> entities) {
        this.entities = entities;
    }

    public void setOnClickListener(int viewType, OnClickListener listener) {
        // Each view type has one listener, so a later call for the same type replaces the earlier
        // one, and rows already bound pick it up only when rebound.
        clickListeners.put(viewType, listener);
    }

    public void setOnLongClickListener(int viewType, OnLongClickListener listener) {
        longClickListeners.put(viewType, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // A view type must always come with the same layout: if two entities share a type but use
        // different layouts, the one seen last is inflated for both.
        CommonEntity entity = entities.get(position);
        // The layout is recorded here because onCreateViewHolder only receives the view type.
        layouts.put(entity.getViewType(), entity.getLayout());
        return entity.getViewType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(inflater.inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        CommonEntity entity = entities.get(position);
        // The entity fills its views before the listeners are set, so a click listener it puts on
        // itemView is replaced or cleared below.
        entity.setView(holder, position);
        final OnClickListener clickListener = clickListeners.get(entity.getViewType());
        final OnLongClickListener longClickListener = longClickListeners.get(entity.getViewType());
        // The entity and position are read when the row is touched, since moves do not rebind.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int pt = holder.getAdapterPosition();
                if (pt != RecyclerView.NO_POSITION) {
                    clickListener.onClick(entities.get(pt), pt, holder, v.getId(), v);
                }
            });
        } else {
            // setOnClickListener marks the view clickable even when given null, so clickability is
            // turned off after it; the long click below works the same way.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
        if (longClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                int pt = holder.getAdapterPosition();
                // An unknown position returns false, leaving the long press unhandled.
                return pt != RecyclerView.NO_POSITION
                        && longClickListener.onLongClick(entities.get(pt), pt, holder, v.getId(), v);
            });
        } else {
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setLongClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    /**
     * Moves the entity from one position to the other, the same way notifyItemMoved shows it.
     */
    @Override
    public Boolean onItemMove(int fromPosition, int toPosition) {
        // Moving 0 to 2 in [A, B, C, D]: removing A gives [B, C, D], and inserting at 2 gives [B,
        // C, A, D], where A now sits at 2.
        entities.add(toPosition, entities.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entity from the caller's list too, since the list is shared.
        entities.remove(position);
        notifyItemRemoved(position);
    }
}
