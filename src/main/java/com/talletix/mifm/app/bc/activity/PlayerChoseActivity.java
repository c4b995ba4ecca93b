/*
 * Shows the music player apps that can be chosen as default. Each resume reloads the list on a
 * pool thread, then on the UI thread marks the stored default, moves it near the top and hands the
 * list to the adapter. The `list` field holds what the adapter shows, and deletions edit it by
 * position. Taps pick a new default, launch the current one or open a download page.
 */
package com.talletix.mifm.app.bc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.adapter.SelectAdapter;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.database.BWRDao;
import com.talletix.mifm.app.bc.database.bean.BWRBean;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;

import java.util.List;

public class PlayerChoseActivity extends PluginTitleBaseActivity implements SwipeListView.ItemClickListener, SelectAdapter.DeleteClickListener {

    private SwipeListView playerList;
    private SelectAdapter adapter;
    private List<BWRBean> list;
    private View loadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_chose);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPlayers();
    }

    @Override
    public void initView() {
        super.initView();
        DataManager.getInstance().writeMsg("lc_7");
        setTitleMain(R.string.music_set_title);
        setTitleBackground(R.color.BT_bc_link);
        setEndImg(R.drawable.button_add, getString(R.string.more_player));



        loadView = findViewById(R.id.progress);
        playerList = findViewById(R.id.player_chose_listview);
        adapter = new SelectAdapter(activity(),false);
        playerList.setAdapter(adapter);
        playerList.setItemClickListener(this);
        adapter.setDeleteClickListener(this);
    }

    /**
     * Shows the progress view, then reads the app list and the stored default off the UI thread;
     * the adapter and views are only touched in the inner runnable posted back with runOnUiThread.
     */
    private void getPlayers() {
        loadView.setVisibility(View.VISIBLE);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final List<BWRBean> mApps = DataManager.getInstance().getMusicApps(activity());//拉取播放器列表
                final String selectApp = BCInfoUtil.getDefaultMusicApp();//获取当前默认播放器
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isHasRecommend = false;
                        // Clears the previous mark first, so when the stored default is absent
                        // from the fresh list no row stays selected; if several rows match, the
                        // last one wins.
                        adapter.setSelectItem(null);
                        for(int i = 0;i<mApps.size();i++){
                            BWRBean info = mApps.get(i);
                            if(info.isRecommend()){//当前列表是否有推荐
                                isHasRecommend = true;
                            }
                            if(info.getPackageName().equals(selectApp)){
                                adapter.setSelectItem(info);
                            }
                        }

                        // A selected app that is not recommended is moved up: with a recommended
                        // entry present, [R, A, B, C] with C selected becomes [R, C, A, B];
                        // without one, [A, B, C] becomes [C, A, B].
                        if(adapter.getSelectItem() != null && !adapter.getSelectItem().isRecommend() ){//当前默认播放器，如果不在推荐之列，需要调整位置
                            if(isHasRecommend){
                                mApps.remove(adapter.getSelectItem());
                                mApps.add(1,adapter.getSelectItem());
                            }else{
                                // A one-item list has nothing to reorder, so the move is skipped.
                                if(mApps.size()>1) {
                                    mApps.remove(adapter.getSelectItem());
                                    mApps.add(0, adapter.getSelectItem());
                                }
                            }
                        }

                        list = mApps;
                        loadView.setVisibility(View.GONE);
                        adapter.setData(list);
                        // The swipe list keeps its own row count, which must be reset whenever the
                        // adapter data changes.
                        playerList.listSize = list.size();
                    }
                });
            }
        });
    }

    @Override
    protected void onEndClick() {
        super.onEndClick();
        startActivityInRight(PlayerAddActivity.class);
    }

    @Override
    public void onDeleteClick(int position) {
        // The row is removed from the database by package name before it leaves the in-memory
        // list; position indexes both the adapter and `list`, since both hold the same data.
        BWRDao.delete(adapter.getItem(position).getPackageName());
        list.remove(position);
        adapter.setData(list);
        playerList.turnToNormal();
        playerList.listSize = list.size();
    }

    @Override
    public void onItemClick(int position) {
        BWRBean info = adapter.getItem(position);
        // An installed app either launches (if already default) or becomes the default; an
        // uninstalled one is handled in the else branch.
        if(info.isInstalled()) {
            String pkg = BCInfoUtil.getDefaultMusicApp();
            if(pkg.equals(info.getPackageName())){//点击的当前选择的播放器，跳转到对应播放器
                // Launch is skipped when the stored default is an empty string.
                if(!pkg.isEmpty()) {
                    Intent its = getPackageManager().getLaunchIntentForPackage(pkg);
                    if (its != null) {
                        // For this one package the launch intent gets a different action and the
                        // new-task flag before it starts.
                        if("fm.qingting.qtradio".equals(pkg)){
                            its.setAction("fm.qingting.qtradio.CAR_PLAY");
                            its.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivityInRight(its);
                    }
                    // The event is written whether or not a launch intent was found.
                    DataManager.getInstance().writeMsg("lc_9", info.getPackageName());
                }
            }else {//点击其他播放器，设置为当前选择播放器
                DataManager.getInstance().writeMsg("lc_8", info.getPackageName());
                // Persists the new default first, then moves the adapter highlight; the toast text
                // depends on whether the Bluetooth device is connected and the current launch mode
                // is on.
                BCInfoUtil.setDefaultMusicApp(info.getPackageName());
                adapter.setSelectItem(info);
                if (PluginBluetoothManager.instance.getConnectState() && LibInfoUtil.getCurrentLaunchMode()){
					showToast(R.string.music_set_play);
				}else{
					showToast(R.string.music_set_bt_note);
				}
            }
        }else{
            // Only the first row may open a download page when not installed; any other
            // uninstalled row just shows a toast.
            if(position == 0) {//点击的未安装的推荐播放器，跳转Web下载该播放器
                openWeb(info.getApp_url());
            }else{//未安装播放器，不可点击
                showToast(R.string.music_not_install);
            }
        }
    }

}
