/*
 * A header row for the plate list whose view type is the constructor's type rather than VIEW_TYPE.
 * Type 1 shows the drag instruction text, type 2 shows the hidden-section label, and any other
 * value sets no text.
 */
package com.talletix.mifm.main.configuration;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.BaseViewHolder;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.CommonEntity;

public class TitleModel extends CommonEntity {

    public static final int VIEW_TYPE = 1;

    @Override
    public int getViewType() {
        // A type of 0 would share FunctionModel's view type 0.
        return type;
    }

    private final int type;

    public TitleModel(int type) {
        this.type = type;
    }

    @Override
    protected void setView(BaseViewHolder helper, int position) {
        switch (type) {
            case 1:
                helper.setText(R.id.tv, "按住列表右侧并上下拖动， 即可调整显示顺序");
                break;
            case 2:
                helper.setText(R.id.tv, "隐藏的项目");
                break;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_plate_title;
    }
}
