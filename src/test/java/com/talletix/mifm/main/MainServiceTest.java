/*
 * Robolectric tests of how the background service starts at boot and how the Bluetooth link is
 * dropped. In the first test a boot broadcast goes into LaunchReceiver, the service intent it
 * starts is resolved and driven through create and startCommand, and the shared
 * PluginBluetoothManager singleton is then polled until it reports the expected device. The second
 * test polls the same singleton and two screens' labels after Bluetooth goes off, so both tests
 * read state held in that static instance.
 */
package com.talletix.mifm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.talletix.mifm.app.bc.FmTest;
import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.broadcastReceiver.LaunchReceiver;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainServiceTest extends FmTest {

    /** At boot, with auto play on and the device known, the service starts in the foreground and connects it. */
    @Test
    public void bootStartsTheServiceInTheForegroundAndConnects() throws Exception {
        // The launch mode and connect value must be set before the broadcast, because the receiver
        // reads them when it decides to start the service; 289 is passed on as it stands.
        transmitter();
        LibInfoUtil.setCurrentLaunchMode(true);
        BTInfoUtil.setIsConnect(289);
        // Calling onReceive directly delivers the boot intent without the system, so the service
        // request it makes is only recorded and is collected on the next line.
        new LaunchReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        Intent start = shadowOf(app).getNextStartedService();
        // Resolving through the package manager checks that the recorded intent reaches
        // MainService as registered, not merely that some intent was sent.
        assertEquals(MainService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);
        // buildService alone runs no lifecycle; create and then startCommand run onCreate and
        // onStartCommand, which must happen before a foreground notification can exist.
        MainService service = Robolectric.buildService(MainService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The connection finishes later, so both the connected flag and the matching address are
        // polled until they hold together.
        settle(() -> PluginBluetoothManager.instance.isConnected() && PluginBluetoothManager.instance.getMac().equals(mac));
    }

    @Test
    public void bluetoothOffDisconnects() throws Exception {
        BCMainActivity device = openDevice();
        fm.bluetoothOff();
        // The manager is waited on first and the device screen's subtitle second; the main
        // screen's label is then read without waiting, since by then the subtitle has already
        // changed.
        settle(() -> !PluginBluetoothManager.instance.isConnected());
        settle(() -> text(device, com.talletix.mifm.app.bc.R.id.title_subtitle).equals("Not connected"));
        assertEquals("Not connected", text(main, com.talletix.mifm.R.id.device_bc_BT));
        // getConnectState is a separate flag from isConnected, so it is checked on its own.
        assertFalse(PluginBluetoothManager.instance.getConnectState());
    }
}
