/*
 * Shows the purifier's filter-efficiency reading list as an animated efficiency view and a line
 * chart, with a tip chosen by comparing the list's first and last values. initView binds the
 * widgets and wires the layout and scroll listeners. It then schedules showFilterEfficiency on the
 * UI thread after a 100 ms timer. The share button briefly reveals a bottom line and hands the
 * scroll view to DataManager's share page. Teardown runs through finishDo, which releases
 * DataManager and both chart widgets.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talletix.mifm.app.carpurifier_pro.DataManager;
import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.widget.FilterEfficiencyLineChart;
import com.talletix.mifm.app.carpurifier_pro.widget.FilterEfficiencyView;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_ui.ui.widget.ShareScrollView;
import com.talletix.mifm.lib.common_util.ThreadPool;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CarPurifierProChartActivity extends PluginTitleBaseActivity {

    private FilterEfficiencyView filterEfficiencyView;
    private FilterEfficiencyLineChart filterEfficiencyLineChart;
    /**
     * One-shot flag: only the first layout pass of bg resizes topView, so the requestLayout it
     * triggers does not loop.
     */
    private boolean isFirstLayout = true;
    private ShareScrollView bg;
    private View bottomLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpurifier_pro_filter_chart);
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the activity is finishing, teardown starts here already rather than waiting for
        // onDestroy.
        if (isFinishing()){
            finishDo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       finishDo();
    }

    /**
     * Can run twice, from onStop and again from onDestroy. Nulling each widget after onDestroy
     * means the second call skips them, but DataManager.onDestroy is called both times.
     */
    private void finishDo(){
        DataManager.getInstance().onDestroy(activity(),false);
        if (filterEfficiencyView != null){
            filterEfficiencyView.onDestroy();
            filterEfficiencyView = null;
        }
        if (filterEfficiencyLineChart != null){
            filterEfficiencyLineChart.onDestroy();
            filterEfficiencyLineChart = null;
        }
    }

    @Override
    public void initView() {
        super.initView();
        setTitleMain(R.string.purify_efficiency_title);
        setTitleBackground(R.color.filter_chart);
        setEndImg(R.drawable.title_bar_share);
        bg = findViewById(R.id.filter_f_bg);
        filterEfficiencyView = findViewById(R.id.filterEfficiencyView);
        filterEfficiencyLineChart = findViewById(R.id.lineChart);
        bottomLine = findViewById(R.id.bottom_line);
        bottomLine.setVisibility(View.INVISIBLE);
        // Sets topView's height to bg's height taken from its first layout. For example, top 0 and
        // bottom 1600 give a height of 1600.
        bg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isFirstLayout){
                    isFirstLayout = false;
                    View topView = findViewById(R.id.topView);
                    LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
                    leftParams.height = bottom - top;
                    topView.requestLayout();
                }
            }
        });
        bg.setScrollViewListener(new ShareScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ShareScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Any scroll hides the bottom line again if a share left it visible.
                if (bottomLine.getVisibility() == View.VISIBLE){
                    bottomLine.setVisibility(View.INVISIBLE);
                }
            }
        });
        // ThreadPool.timer runs the Runnable off the UI thread, so the 100 ms delayed chart start
        // is posted back with runOnUiThread before it touches any views.
        ThreadPool.timer(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(()->{
                    showFilterEfficiency();
                });
            }
        },100, TimeUnit.MILLISECONDS);
    }

    /**
     * Both widgets get the same list and 1000. The tip is then chosen from the first and last
     * values against the 50 and 100 bounds, in branch order. For example, 120 then 80 fails the
     * three no_change branches and gives purify_b2n. 120 then 30 gives purify_b2g. 60 then 120
     * falls through every branch to purify_g2b.
     */
    private void showFilterEfficiency(){
        List<Integer> list = DeviceInfo.getInstance().getFilterEfficiency();
        filterEfficiencyView.start(list,1000);
        filterEfficiencyLineChart.setData(list,1000);
        int pmFirst = list.get(0);
        int pmLast = list.get(list.size() - 1);
        if (pmFirst > 100 && pmLast > 100){
            filterEfficiencyView.setFilterEfficiencyTip(R.string.purify_no_change_b);
        }else if (pmFirst > 50 && pmFirst <= 100 && pmLast > 50 && pmLast <= 100){
            filterEfficiencyView.setFilterEfficiencyTip(R.string.purify_no_change_n);
        }else if (pmFirst <= 50 && pmLast <= 50){
            filterEfficiencyView.setFilterEfficiencyTip(R.string.purify_no_change_g);
        }else if (pmFirst > 100 && pmLast > 50){
            filterEfficiencyView.setFilterEfficiencyTip(R.string.purify_b2n);
        }else if (pmFirst > 50 && pmLast <= 50){
            filterEfficiencyView.setFilterEfficiencyTip(R.string.purify_b2g);
        }else{
            filterEfficiencyView.setFilterEfficiencyTip(R.string.purify_g2b);
        }
    }

    @Override
    protected void onEndClick() {
        // The bottom line is made visible first. After 200 ms goSharePage runs on the UI thread
        // with bg, and the line is hidden again.
        bottomLine.setVisibility(View.VISIBLE);
        ThreadPool.timer(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataManager.getInstance().goSharePage(CarPurifierProChartActivity.this,bg);
                        bottomLine.setVisibility(View.INVISIBLE);
                    }
                });
            }
        },200,TimeUnit.MILLISECONDS);
    }

    @Override
    public void onConnectChange(int status) {
        // 902: device disconnected
        if (status == Constant.DISCONNECTED){
            finishOutRight();
        }
    }
}
