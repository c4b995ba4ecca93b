/*
 * Adapter callbacks that move an item between positions and remove one.
 */
package com.talletix.mifm.lib.common_ui.adapter;

public interface onMoveAndSwipedListener {
    Boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);

}
