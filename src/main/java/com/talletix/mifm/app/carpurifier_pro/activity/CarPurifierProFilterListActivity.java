/*
 * Shows the current user's stored filter cartridges and opens a detail screen for the tapped
 * entry. The entry matching the connected device's filter is moved to the top and marked in use.
 * Each onResume reloads the list from the local database while the Bluetooth link is up. A
 * disconnect, whether found on resume or reported later, closes the screen.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.adapter.CarPurifierProFilterAdapter;
import com.talletix.mifm.app.carpurifier_pro.bean.FilterBean;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.carpurifier_pro.database.CPPDatabase;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_util.UserInfoCache;

import java.util.List;

public class CarPurifierProFilterListActivity extends PluginTitleBaseActivity {
    private ListView listView;
    private CarPurifierProFilterAdapter<FilterBean> adapter;
    /**
     * Holds the rows last given to the adapter; the click handler indexes into it by position, so
     * its order has to match what the adapter shows.
     */
    List<FilterBean> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpurifier_pro_filter_list);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.min_bg_good);
        setTitleMain(R.string.Filtercartridge);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CarPurifierProFilterAdapter<>(activity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Passes the tapped FilterBean object itself as an extra, so the bean has to be
                // Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("filter", list.get(position));
                startActivityInRight(intent, CarPurifierProFilterDetailActivity.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the list and the in-use mark are rebuilt each
        // time; without a connection the screen closes instead.
        if (PluginBluetoothManager.instance.isConnected()) {
            getFilterList();
        } else {
            finishOutRight();
        }
    }

    /**
     * 获取filter信息
     * 包含isuse是否在使用
     */
    private void getFilterList() {
        if (list != null) {
            list.clear();
        }
        list = CPPDatabase.getCPPDatabase().filterListDao().findAll(UserInfoCache.getUserID());
        // With no stored filters, the device is asked for its filter id and the screen closes with
        // a "getting data" toast, so the list is only shown once the database has entries.
        if (list == null || list.size() == 0) {
            PluginBluetoothManager.instance.readFilterId();
            finishOutRight();
            showToast(R.string.getting_data);
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            try {
                // Any exception here, such as a null number or a missing device filter, is printed
                // and leaves that row's isUse unchanged.
                if (list.get(i).getNumber().equals(DeviceInfo.getInstance().getFilterBean().getNumber())) {
                    list.get(i).setIsUse(1);
                    // move the filter in use to the top of the list
                    list.add(0, list.get(i));
                    // Adding at the front shifts the original entry from i to i+1, which is then
                    // removed. For example, [A,B,C] with B in use becomes [B,A,B,C] and then
                    // [B,A,C]. The size stays fixed, and index i+1 still holds an entry the loop
                    // has not yet visited.
                    list.remove(i + 1);
                } else {
                    list.get(i).setIsUse(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Writes the updated isUse flags back to the database before the adapter is refilled.
        CPPDatabase.getCPPDatabase().filterListDao().insert(list);
        adapter.clearData();
        adapter.setData(list);
    }

    @Override
    public void onConnectChange(int connectType) {
        if (connectType == Constant.DISCONNECTED) {
            finishOutRight();
        }
    }
}
