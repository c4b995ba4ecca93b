/*
 * Shows a snapshot of received Bluetooth values in a ListView. setList copies the non-null entries
 * of a SparseArray into the adapter's own list and notifies. getView puts each entry's UUID and
 * its bytes as hex text into the two lines of a platform layout. Later changes to the map show
 * only after the next setList.
 */
package com.talletix.mifm.lib.base.bluetooth.data;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletix.mifm.lib.common_util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙数据列表适配器（测试页面）：每行显示一条数据的UUID和十六进制数据
 */
public class BluetoothDataAdapter extends BaseAdapter {
    private final List<BluetoothBean> list = new ArrayList<>();
    private final LayoutInflater inflater;

    public BluetoothDataAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The rows follow the map's key order (request id).
     */
    public void setList(SparseArray<BluetoothBean> dataMap) {
        list.clear();
        for (int i = 0; i < dataMap.size(); i++) {
            // Null entries are skipped, so a map of 3 with one null value gives 2 rows, and row
            // positions no longer match map indexes.
            if (dataMap.valueAt(i) != null) {
                list.add(dataMap.valueAt(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BluetoothBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every row uses the same layout, so a recycled view only needs its two texts
            // replaced.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothBean bean = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getUuid());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(ByteUtil.toHexStringArray(bean.getData()));
        return convertView;
    }
}
