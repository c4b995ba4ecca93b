/*
 * Feeds a ListView of scanned BLE devices. setScanResultMap filters a map of scan results by the
 * name and MAC fragments given to setFilter, sorts the remaining devices strongest signal first,
 * and refreshes the list. getView renders each row with recycled views. setFilter must be called
 * before setScanResultMap to take effect, because the filters are applied only when the map is
 * copied in.
 */
package com.talletix.mifm.lib.base.bluetooth.scan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletix.mifm.lib.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BLE设备扫描列表适配器
 */

public class ScanResultAdapter extends BaseAdapter {
    private List<BTDevice> scanResults = new ArrayList<>();
    private final LayoutInflater inflater;
    /* 是否显示信号强度 */
    private boolean show_dBm = true;

    public ScanResultAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public ScanResultAdapter(Context context, boolean show_dBm) {
        this.show_dBm = show_dBm;
        this.inflater = LayoutInflater.from(context);
    }

    private String filterName = null;
    private String filterMac = null;

    /**
     * Both fragments are upper-cased here so the contains checks below ignore case; a null or
     * empty fragment turns that filter off.
     */
    public void setFilter(String name, String mac) {
        if (!TextUtils.isEmpty(name)) {
            name = name.toUpperCase();
        }
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase();
        }
        this.filterName = name;
        this.filterMac = mac;
    }

    public void setScanResultMap(ConcurrentHashMap<String, BTDevice> hashMap) {
        this.scanResults.clear();
        Set<String> strings = hashMap.keySet();
        for (String str : strings) {
            if (!TextUtils.isEmpty(filterMac)) {
                // Keys are compared with colons removed, so filter "AB12" matches key
                // "00:11:22:33:AB:12" through "00112233AB12".
                if (!str.replace(":", "").toUpperCase().contains(filterMac)) {
                    continue;
                }
            }
            String nTemp = hashMap.get(str).getName();
            if (!TextUtils.isEmpty(filterName)) {
                // With a name filter set, devices whose name is null or empty are dropped.
                if (TextUtils.isEmpty(nTemp) || !nTemp.toUpperCase().contains(filterName)) {
                    continue;
                }
            }
            scanResults.add(hashMap.get(str));
        }
        // Sorts by BTDevice.compareTo, strongest RSSI first.
        Collections.sort(scanResults);
        notifyDataSetChanged();
    }

    public void setScanResults(List<BTDevice> scanResults) {
        // Takes the caller's list as is, without filtering or sorting; later clearData or
        // setScanResultMap calls clear that same list.
        this.scanResults = scanResults;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.scanResults.size();
    }

    @Override
    public BTDevice getItem(int position) {
        return this.scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Only new rows inflate and build a ViewHolder; recycled rows reuse the holder stored
            // in their tag.
            convertView = inflater.inflate(R.layout.item_main, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BTDevice result = getItem(position);
        // Null or empty names show as "N/A".
        if (TextUtils.isEmpty(result.getName())) {
            viewHolder.btName.setText("N/A");
        } else {
            viewHolder.btName.setText(result.getName());
        }
        viewHolder.btAddress.setText(result.getMac());
        // The signal text is written only when show_dBm is set, for example "-65dBm".
        if (show_dBm) {
            viewHolder.btRss.setText(result.getRss() + "dBm");
        }
        return convertView;
    }

    public void clearData() {
        if (scanResults != null) {
            scanResults.clear();
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        TextView btName;
        TextView btAddress;
        TextView btRss;

        ViewHolder(View view) {
            btName = (TextView) view.findViewById(R.id.bt_name);
            btAddress = (TextView) view.findViewById(R.id.bt_address);
            btRss = (TextView) view.findViewById(R.id.bt_rss);
        }
    }
}
