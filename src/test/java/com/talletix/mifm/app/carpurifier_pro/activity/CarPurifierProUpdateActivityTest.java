package com.talletix.mifm.app.carpurifier_pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talletix.mifm.app.carpurifier_pro.PurifierAppTest;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CarPurifierProUpdateActivityTest extends PurifierAppTest {

    /** Connects and opens the update once the purifier's versions are read and the newer firmware is known. */
    private CarPurifierProUpdateActivity update() {
        connect();
        // The activity is opened only after isFirmwareUpdate turns true, once the versions have
        // been read on connect.
        await(() -> PluginBluetoothManager.instance.isFirmwareUpdate());
        return open(CarPurifierProUpdateActivity.class);
    }

    @Test
    public void theBluetoothModuleIsUpdatedFirstAndThePurifierRestartsWithIt() {
        CarPurifierProUpdateActivity update = update();
        // the purifier restarts into the new image, which drops the link; the plug-in connects again
        await(() -> "0.0.2.2".equals(purifier.btVersion) && update.isFinishing());
        // showedToast looks through every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("Firmware updated"));
        await(() -> "0.0.2.2".equals(PluginBluetoothManager.instance.getBtVersion()));
        assertEquals("0.0.1.8", purifier.mcuVersion);
    }

    /** 479 bytes and the check byte fill the last 240-byte block exactly: that block is sent whole too. */
    @Test
    public void anImageFillingItsLastBlockIsSentWhole() throws Exception {
        connect();
        byte[] image = new byte[479];
        byte[] version = "0.0.2.3".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(version, 0, image, 0, version.length);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "23.ble");
        Files.write(file.toPath(), image);
        // The manager is given the file's path directly, with no update activity open.
        PluginBluetoothManager.instance.startOtaUpdate(file.getPath());
        await(() -> "0.0.2.3".equals(purifier.btVersion));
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
