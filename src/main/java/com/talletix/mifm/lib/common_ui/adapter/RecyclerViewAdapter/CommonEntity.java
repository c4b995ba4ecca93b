/*
 * Base for a RecyclerView row model that supplies its layout, binds its views, and reports view
 * type ALL_TYPE unless overridden.
 */
package com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter;

public abstract class CommonEntity {
    public static final int ALL_TYPE = 14324650;

    protected abstract int getLayout();

    protected abstract void setView(BaseViewHolder holder, int position);

    public int getViewType(){
        return ALL_TYPE;
    }
}
