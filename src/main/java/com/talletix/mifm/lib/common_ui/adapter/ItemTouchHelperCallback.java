/*
 * Lets users drag RecyclerView items to reorder them through ItemTouchHelper, passing moves and
 * dismissals on to an onMoveAndSwipedListener. The allowed drag directions depend on the layout
 * manager. The swipe flags are 0, so no swipe direction is enabled.
 */
package com.talletix.mifm.lib.common_ui.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final onMoveAndSwipedListener listener;

    public ItemTouchHelperCallback(onMoveAndSwipedListener listener) {
        this.listener = listener;
    }

    //设置拖拽的方向
    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        //LinearLayoutManager（含GridLayoutManager）只支持上下，其他布局支持上下左右
        int dragFlags =0;
        // GridLayoutManager extends LinearLayoutManager, so grids also get only up and down here.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);

    }


    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Moves between different view types are refused, so an item only swaps with items of its
        // own type; returning false leaves the list as it was.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        //对调item的数据
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        //滑动列表时的删除操作回调方法
        //用于删除列表的item
        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }

}
