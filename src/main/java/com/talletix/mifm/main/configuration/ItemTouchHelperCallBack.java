/*
 * Limits the plate list's drag sorting to vertical moves of plate rows inside their own section.
 * getMovementFlags allows only UP and DOWN for plate rows and nothing for title rows. onMove
 * rejects moves onto a title row or across the hidden section's title, whose position it derives
 * from MIFMDataManager's shown count. It then hands accepted moves to the adapter.
 */
package com.talletix.mifm.main.configuration;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.CommonAdapter;

/**
 * Drag sorting for the plate list: only plate rows move, only up and down, and only inside their
 * own section (shown or hidden). Dragging starts from the long click in MainFunctionListActivity.
 */
public class ItemTouchHelperCallBack extends ItemTouchHelper.Callback {
    /**
     * Does the reordering itself in onItemMove; this callback only decides which moves are
     * allowed.
     */
    private final CommonAdapter adapter;

    public ItemTouchHelperCallBack(CommonAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Title rows get no flags, so they can neither be dragged nor swiped.
        if (viewHolder.getItemViewType() != FunctionModel.VIEW_TYPE) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Turned off, so a long press never starts a drag by itself; only a row handed to
        // startDrag moves.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (target.getItemViewType() != FunctionModel.VIEW_TYPE) {
            return false;
        }
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // The hidden section's title sits right after the shown plates; both rows must be on the
        // same side of it.
        int hideTitle = MIFMDataManager.getInstance().getShowSize() + 1;
        if ((from < hideTitle) != (to < hideTitle)) {
            return false;
        }
        adapter.onItemMove(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
