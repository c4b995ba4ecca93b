/*
 * A row entity for the plate list. Every instance reports view type 0, inflates the plate item
 * layout and sets its title from the id, while the type field holds the show or hide state that
 * the list screen reads to decide which way a row moves.
 */
package com.talletix.mifm.main.configuration;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.BaseViewHolder;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.CommonEntity;

public class FunctionModel extends CommonEntity {

    public static final int VIEW_TYPE = 0;
    /**
     * These are the values of type; the list screen treats any value other than TYPE_SHOW as
     * hidden.
     */
    public static final int TYPE_SHOW = 1;
    public static final int TYPE_HIDE = 2;

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    private int type;
    private int id;

    public FunctionModel(int type, int id) {
        this.id = id;
        this.type = type;
    }

    @Override
    protected void setView(BaseViewHolder helper, int position) {
        // Ids 1 to 3 each pick a title; any other id leaves the title text as it was.
        switch (id) {
            case 1:
                helper.setText(R.id.plate_title, R.string.today_weather);
                break;
            case 2:
                helper.setText(R.id.plate_title, "违章查询");
                break;
            case 3:
                helper.setText(R.id.plate_title, "限行信息");
                break;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_plate;
    }
}
