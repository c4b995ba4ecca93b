/*
 * Checks that BluetoothService connects to the purifier it remembers once a search is requested,
 * and disconnects when Bluetooth reports it is off. The test drives the service only through
 * broadcasts to the application, and reads the outcome from PluginBluetoothManager.
 */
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
import org.robolectric.android.controller.ServiceController;

public class BluetoothServiceTest extends PurifierAppTest {

    @Test
    public void theServiceConnectsTheRememberedPurifierItFindsAndDropsItWhenBluetoothGoesOff() {
        advertise(purifier);
        // Device 653 is remembered before the service is created, so it is already stored when the
        // search broadcast arrives.
        BluetoothUtil.setConnectDevice(653);
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("roidmi.action.bt.search.open"));
        await(() -> "0.0.2.1".equals(PluginBluetoothManager.instance.getBtVersion()));
        // A state change to STATE_OFF must drop the connection.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        await(() -> !PluginBluetoothManager.instance.isConnected());
        // The test created the service itself, so it also destroys it.
        service.destroy();
    }
}
