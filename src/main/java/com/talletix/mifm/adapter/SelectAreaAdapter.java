/*
 * Lists AreaBean entries and highlights the one whose ID equals selectId with red text and a
 * visible arrow. setSelectId stores the new ID and triggers a rebind of the rows.
 */
package com.talletix.mifm.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.net.util.AreaBean;

import java.util.List;

public class SelectAreaAdapter extends RMBaseAdapter<AreaBean, SelectAreaAdapter.AreaViewHolder> {
    /**
     * Starts at 0, so before setSelectId only an area whose ID is 0 is highlighted.
     */
    private int selectId = 0;

    public SelectAreaAdapter(List<AreaBean> dataList) {
        super(dataList);
    }

    public void setSelectId(int selectId) {
        if (getCount() < 0) {
            return;
        }
        this.selectId = selectId;
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_select_area;
    }

    @Override
    protected AreaViewHolder onCreateViewHolder(View view) {
        return new AreaViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(AreaViewHolder holder, final int position) {
        AreaBean bean = getItem(position);
        holder.areaName.setText(bean.getName());
        // Both branches set the color and the arrow, so a recycled row never keeps an old
        // highlight; INVISIBLE keeps the arrow's space so the text does not shift between states.
        if (selectId == bean.getId()) {
            holder.areaName.setTextColor(ContextCompat.getColor(holder.areaName.getContext(), R.color.roidmi_red));
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.areaName.setTextColor(ContextCompat.getColor(holder.areaName.getContext(), R.color.black_80));
            holder.arrow.setVisibility(View.INVISIBLE);
        }
    }

    static class AreaViewHolder extends ViewHolder {
        private final TextView areaName;
        private final View arrow;

        AreaViewHolder(View itemView) {
            super(itemView);
            areaName = itemView.findViewById(R.id.area_name);
            arrow = itemView.findViewById(R.id.area_arrow);
        }
    }

}
