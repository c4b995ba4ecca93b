package com.talletix.mifm.app.carpurifier_pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talletix.mifm.app.carpurifier_pro.PurifierAppTest;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CarPurifierProUpdateActivityTest extends PurifierAppTest {

    /** Connects and opens the update once the purifier's versions are read and the newer firmware is known. */
    private CarPurifierProUpdateActivity update() {
        connect();
        await(() -> PluginBluetoothManager.instance.isFirmwareUpdate());
        return open(CarPurifierProUpdateActivity.class);
    }

    @Test
    public void theBluetoothModuleIsUpdatedFirstAndThePurifierRestartsWithIt() {
        CarPurifierProUpdateActivity update = update();
        // the purifier restarts into the new image, which drops the link; the plug-in connects again
        await(() -> "0.0.2.2".equals(purifier.btVersion) && update.isFinishing());
        assertTrue(ShadowToast.showedToast("Firmware updated"));
        await(() -> "0.0.2.2".equals(PluginBluetoothManager.instance.getBtVersion()));
        assertEquals("0.0.1.8", purifier.mcuVersion);
    }

    @Test
    public void withTheBluetoothModuleCurrentTheMcuIsUpdated() {
        purifier.btVersion = "0.0.2.2";
        purifier.refresh();
        CarPurifierProUpdateActivity update = update();
        await(() -> "0.0.1.9".equals(purifier.mcuVersion) && update.isFinishing());
        assertEquals("Firmware updated", ShadowToast.getTextOfLatestToast());
    }
}
