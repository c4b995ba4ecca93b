/*
 * Debug view for the purifier link, switched by the title bar's end button between two modes. One
 * is a list of received Bluetooth data, reloaded whenever data arrives. The other is a text view
 * of the manager's test info, refreshed by a timer while the list is hidden. The timer posts its
 * UI work to the main thread and is cancelled when the activity is destroyed.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.data.BluetoothDataAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class CarPurifierProTest extends PluginTitleBaseActivity {

    private BluetoothDataAdapter bluetoothDataAdapter;
    private ListView listView;
    private TextView textView;
    private Timer timer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpurifier_pro_test);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops the repeating task so it no longer posts updates to the destroyed
            // activity.
            timer.cancel();
        }
    }

    @Override
    protected void onEndClick() {
        super.onEndClick();
        // Swaps which of the two views is visible; the timer writes text only while the list is
        // gone.
        if (listView.getVisibility() == View.VISIBLE) {//隐藏listview
            findViewById(R.id.txt).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.txt).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initView() {
        super.initView();
        setTitleMain(R.string.device_cp_rm);
        setTitleBackground(R.color.BT_bc_link);
        setEndVisibility(View.VISIBLE);
        setEndImg(R.drawable.change_lan);
        textView = (TextView) findViewById(R.id.txt);
        timer = new Timer();
        // First run after 10 ms, then every 20 ms. Timer runs tasks on its own thread, so each run
        // posts to the UI thread before touching views, and it updates the text only when the list
        // is hidden.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getVisibility() == View.GONE) {
                            textView.setText(PluginBluetoothManager.instance.getTestInfo().toString());
                        }
                    }
                });

            }
        }, 10L, 20);


        listView = (ListView) findViewById(R.id.listView);
        bluetoothDataAdapter = new BluetoothDataAdapter(activity());
        listView.setAdapter(bluetoothDataAdapter);
        // Fills the adapter with the manager's current data map.
        bluetoothDataAdapter.setList(PluginBluetoothManager.instance.getDataMap());
    }

    @Override
    public void onDataGet(int dataType, byte[] data) {
        super.onDataGet(dataType, data);
        // Reloads the whole data map on every received packet, whatever its type.
        bluetoothDataAdapter.setList(PluginBluetoothManager.instance.getDataMap());
    }

}
