/*
 * Lets the user reorder function plates by dragging and move them between a shown and a hidden
 * section by tapping. The RecyclerView is backed by the plate list held in the MIFMDataManager
 * singleton. Each tap changes that list through the manager, reloads it into the adapter and
 * animates the move, and a long press hands the row to the ItemTouchHelper for dragging. onStop
 * writes the manager's function list as JSON through InfoUtil. initView must run before any click,
 * because it creates the adapter, touch helper and hide tip that the handlers use.
 */
package com.talletix.mifm.main.configuration;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.BaseViewHolder;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.CommonAdapter;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.CommonEntity;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.util.InfoUtil;

public class MainFunctionListActivity extends TitleBaseActivity implements CommonAdapter.OnClickListener, CommonAdapter.OnLongClickListener {
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private CommonAdapter commonAdapter;
    private View hideTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_device_choose);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The data is written on every stop rather than on every change, and it is the function
        // model list that is saved, not the adapter's plate list.
        PlateBean plateBean = new PlateBean();
        plateBean.setList(MIFMDataManager.getInstance().getFunctionModelList());
        InfoUtil.setPlateList(BeanUtil.toJson(plateBean));
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain("列表排序");
        recyclerView = findViewById(R.id.recyclerView);
        hideTip = findViewById(R.id.hide_tip);
        initRecyclerView();
        updateHideView();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        commonAdapter = new CommonAdapter(activity(), MIFMDataManager.getInstance().getPlateList());
        recyclerView.setAdapter(commonAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The callback receives the adapter set two lines above, so drags act on the list that is
        // shown.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallBack((CommonAdapter) recyclerView.getAdapter()));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        commonAdapter.setOnClickListener(0, this);
        commonAdapter.setOnLongClickListener(0, this);
    }

    private void changeHideOrShow(FunctionModel entity) {
        // The index is read before the move, because moveHide and moveShow reorder the list.
        int index = MIFMDataManager.getInstance().getPlateList().indexOf(entity);
        if (entity.getType() == FunctionModel.TYPE_SHOW) {
            MIFMDataManager.getInstance().moveHide(entity);
            // This is computed after moveHide, so the show count no longer includes this row: with
            // 3 shown rows before, toIndex is 2 + 2 = 4. The show branch reads the count before
            // moveShow, hence +1: with 2 shown, 2 + 1 = 3.
            int toIndex = MIFMDataManager.getInstance().getShowSize() + 2;
            commonAdapter.setEntities(MIFMDataManager.getInstance().getPlateList());
            // The move animates the row, and the change rebinds it at its new position.
            commonAdapter.notifyItemMoved(index, toIndex);
            commonAdapter.notifyItemChanged(toIndex);
        } else {
            int toIndex = MIFMDataManager.getInstance().getShowSize() + 1;
            MIFMDataManager.getInstance().moveShow(entity);
            commonAdapter.setEntities(MIFMDataManager.getInstance().getPlateList());
            commonAdapter.notifyItemMoved(index, toIndex);
            commonAdapter.notifyItemChanged(toIndex);
        }
        updateHideView();
    }

    private void updateHideView() {
        // The tip is visible only while no item is hidden.
        if (MIFMDataManager.getInstance().getHideSize() == 0) {
            hideTip.setVisibility(View.VISIBLE);
        } else {
            hideTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(CommonEntity entity, int position, BaseViewHolder helper, int clickVId, View view) {
        // The cast requires that only FunctionModel rows deliver clicks to this listener.
        changeHideOrShow((FunctionModel) entity);
    }

    @Override
    public boolean onLongClick(CommonEntity entity, int position, BaseViewHolder helper, int clickVId, View view) {
        itemTouchHelper.startDrag(helper);
        updateHideView();
        return false;
    }
}
