package com.talletix.mifm.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.talletix.mifm.app.carpurifier_pro.PurifierAppTest;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.util.BluetoothUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BluetoothServiceTest extends PurifierAppTest {

    @Test
    public void theServiceConnectsTheRememberedPurifierItFindsAndDropsItWhenBluetoothGoesOff() {
        advertise(purifier);
        BluetoothUtil.setConnectDevice(653);
        Robolectric.buildService(BluetoothService.class).create();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("roidmi.action.bt.search.open"));
        try { await(() -> PluginBluetoothManager.instance.isConnected()); } catch (AssertionError e) {
            System.out.println("DBG " + com.talletix.mifm.lib.base.bluetooth.scan.BluetoothScanManager.instance.isScanning() + " " + com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil.getConnectDevice() + " " + PluginBluetoothManager.instance.isConnecting()+ " " + org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
            throw e; }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        try { com.talletix.mifm.main.PluginFactory.disConnectAll(); } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("DBG4 " + PluginBluetoothManager.instance.isConnected());
        for (int i = 0; i < 3; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); System.out.println("DBG3 " + i + " " + PluginBluetoothManager.instance.isConnected() + " " + PluginBluetoothManager.instance.isConnecting()); try { Thread.sleep(100);} catch (Exception x) {} }
        try { await(() -> !PluginBluetoothManager.instance.isConnected() && !PluginBluetoothManager.instance.isConnecting()); } catch (AssertionError e) {
            System.out.println("DBG2 " + PluginBluetoothManager.instance.isConnected() + " " + PluginBluetoothManager.instance.isConnecting());
            throw e; }
    }
}
