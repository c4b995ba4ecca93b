package com.talletix.mifm.app.bc;

import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;

import org.junit.Test;

import standin.FmTransmitter;

public class ExploreFmTest extends FmTest {
    @Test
    public void explore() throws Exception {
        fm = new FmTransmitter(app, "iCarBox FM", mac).link();
        BTInfoUtil.setIsConnect(289);
        main = mainScreen();
        follow(tapDevice(main));
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) { Thread.sleep(50); idle(); }
        System.out.println("EXPLORE conn " + PluginBluetoothManager.instance.getConnectState() + " " + PluginBluetoothManager.instance.isConnected() + " ch " + BCInfoUtil.getCurrentChannel() + " led " + PluginBluetoothManager.instance.getLedColor());
    }
}
