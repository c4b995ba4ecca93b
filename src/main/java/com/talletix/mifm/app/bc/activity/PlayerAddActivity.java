/*
 * Lets the user choose installed apps to add as players. initView sets up the list and runs
 * scanLocalInstallAppList on ThreadPool. The scan keeps non-system apps with an icon, drops the
 * host package and any package already in DataManager's music app list, then gives the result to
 * the adapter on the UI thread and hides the progress bar. Row taps go to adapter.setClick, and
 * the title's end button passes the checked beans to BWRDao.save and closes the screen.
 */
package com.talletix.mifm.app.bc.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.adapter.PlayerAddAdapter;
import com.talletix.mifm.app.bc.database.BWRDao;
import com.talletix.mifm.app.bc.database.bean.BWRBean;
import com.talletix.mifm.lib.common_util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class PlayerAddActivity extends PluginTitleBaseActivity {

    private PlayerAddAdapter<BWRBean> adapter;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_player_add);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleMain(R.string.music_choose);
        setTitleBackground(R.color.BT_bc_link);
        ListView listview = findViewById(R.id.listview);
        adapter = new PlayerAddAdapter<BWRBean>(activity());
        progressBar = findViewById(R.id.progress);
        listview.setAdapter(adapter);
        setEndImg(R.drawable.sure, getString(R.string.btn_ok));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
                adapter.setClick(arg1, position);
            }
        });
        // The package scan runs off the UI thread, and its results reach views only through
        // runOnUiThread.
        ThreadPool.execute(this::scanLocalInstallAppList);
    }


    @Override
    protected void onEndClick() {
        super.onEndClick();
        // Base end-click handling runs first, then the checked apps are saved.
        addPlayer();
    }

    private void addPlayer() {
        // Collects the beans whose isCheck is true. If there are none, including before the scan
        // fills the list, a toast is shown and the screen stays open.
        List<BWRBean> mList = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            BWRBean bean = (BWRBean) adapter.getItem(i);
            if (bean.isCheck())
                mList.add(bean);
        }
        if (mList.isEmpty()) {
            showToast(R.string.please_choss_player);
            return;
        }
        BWRDao.save(mList, true);
        finishOutRight();
    }

    private void scanLocalInstallAppList() {
        final List<BWRBean> myAppInfos = new ArrayList<>();
        // Apps already in the music app list, used below to drop duplicates.
        List<BWRBean> list = DataManager.getInstance().getMusicApps(activity());
        PackageManager pm = getPackageManager();
        try {
            // Flags 0 ask for no extra package data. Any exception ends the loop but keeps the
            // apps collected so far.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                // 过滤掉系统app
                if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0 ||
                        packageInfo.packageName.equals("com.talletix.mifm")) {
                    continue;
                }
                BWRBean myAppInfo = new BWRBean();
                myAppInfo.setName("" + (packageInfo.applicationInfo.loadLabel(pm)));
                myAppInfo.setState(4);
                myAppInfo.setPackageName(packageInfo.packageName);
                // Only apps whose icon loads as non-null are added.
                if (packageInfo.applicationInfo.loadIcon(pm) != null) {
                    myAppInfo.setIconDrawable(packageInfo.applicationInfo.loadIcon(pm));
                    myAppInfos.add(myAppInfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 去掉已在音乐应用列表中的应用
        for (int i = 0; i < myAppInfos.size(); i++) {
            for (BWRBean bean : list) {
                try {
                    if (bean.getPackageName().equals(myAppInfos.get(i).getPackageName())) {
                        myAppInfos.remove(i);
                        i--;
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // myAppInfos is fully built before this runnable, which only hides the progress bar and
        // hands the list to the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                adapter.setData(myAppInfos);
            }
        });

    }

}
