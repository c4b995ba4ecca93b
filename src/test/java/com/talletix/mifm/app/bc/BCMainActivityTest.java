/*
 * Checks the plug-in's device screen against a linked transmitter. A new BLE device's settings
 * must be read and shown and reported to the server, and the power, ring, tone, mic and LED
 * switches must reach the device. An old device is reached over SPP, and ending that link ends its
 * threads. Two tests feed old-protocol frames straight into BluetoothProtocolOld.parseData to
 * check how it splits and resynchronises the byte stream. The results are read back from the
 * PluginBluetoothManager singleton and BCInfoUtil.
 */
package com.talletix.mifm.app.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.bluetooth.BluetoothProtocolOld;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import standin.FmApis;
import standin.FmTransmitter;

public class BCMainActivityTest extends FmTest {

    @Test
    public void connectShowsTheDeviceSettingsAndReportsThem() throws Exception {
        // The voltage is set before opening, so the first read of the device's settings returns it
        // and the tip shows "12.34V".
        transmitter().voltage(12.34f);
        BCMainActivity device = openDevice();
        assertEquals("Connected", text(device, R.id.title_subtitle));
        assertEquals("Blue", text(device, R.id.bc_LED_color));
        assertEquals("10", text(device, R.id.bc_device_version_name));
        assertTrue("newer firmware on the server", device.findViewById(R.id.device_version_tip).isShown());
        assertEquals("Battery voltage: 12.34V.", text(device, R.id.bc_voltage_tip));
        assertTrue(on(device, R.id.bc_phone_voice_state));
        assertTrue(on(device, R.id.bc_sound_tip_state));
        assertFalse(on(device, R.id.bc_mic_state));
        assertFalse(on(device, R.id.bc_change_power_state));
        assertEquals("Channel 98.8", text(main, com.talletix.mifm.R.id.device_bc_channel));
        // The server keys its report by the MAC with the colons removed, so "C0:2E:26:00:28:10"
        // becomes "C02E26002810".
        Map<String, String> report = FmApis.report(mac.replace(":", ""));
        assertEquals("3B", report.get("device_tag"));
        assertEquals("98.8", report.get("channel"));
        assertEquals("3", report.get("light"));
        assertEquals("10", report.get("firmware"));
    }

    @Test
    public void fmPowerSwitchesBetweenHighAndNormal() throws Exception {
        BCMainActivity device = openDevice();
        // The first tap sets power 18 (high), the second sets 0 (normal), and the switch follows
        // each change.
        device.findViewById(R.id.bc_change_power).performClick();
        settle(() -> fm.power() == 18);
        assertTrue(on(device, R.id.bc_change_power_state));
        device.findViewById(R.id.bc_change_power).performClick();
        settle(() -> fm.power() == 0);
        assertFalse(on(device, R.id.bc_change_power_state));
    }

    @Test
    public void ringMicAndToneSwitchesReachTheDevice() throws Exception {
        BCMainActivity device = openDevice();
        device.findViewById(R.id.bc_phone_voice).performClick();
        device.findViewById(R.id.bc_sound_tip).performClick();
        // the writes wait their turn (a second apart) on the writer's thread, not on the main thread
        long start = System.currentTimeMillis();
        idle();
        assertTrue(System.currentTimeMillis() - start < 500);
        // the mic is switched on only once the warning is confirmed
        device.findViewById(R.id.bc_mic).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // The right button confirms the warning; only then is the mic write sent.
        warning.findViewById(com.talletix.mifm.lib.common_ui.R.id.dialog_button_right).performClick();
        // Ring and tone started on and mic started off, so one tap each turns all three over.
        settle(() -> !fm.ring() && !fm.tone() && fm.mic());
        settle(() -> !on(device, R.id.bc_phone_voice_state) && !on(device, R.id.bc_sound_tip_state) && on(device, R.id.bc_mic_state));
        device.findViewById(R.id.bc_mic).performClick();
        settle(() -> !fm.mic());
    }

    @Test
    public void ledDialogSetsTheColour() throws Exception {
        BCMainActivity device = openDevice();
        device.findViewById(R.id.bc_LED).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.LED_red).performClick();
        dialog.findViewById(R.id.LED_ok).performClick();
        settle(() -> "FF0000".equals(fm.colour()));
        settle(() -> "Red".equals(text(device, R.id.bc_LED_color)));
    }

    /** An old device (no "roidmi" in its name) is reached over SPP in the old frames. */
    @Test
    public void oldDeviceConnectsOverSpp() throws Exception {
        // Made before openDevice so that it is not replaced by a new device; it keeps this test's
        // MAC.
        fm = new FmTransmitter(app, "iCarBox FM", mac).link();
        fm.voltage(12.0f);
        BCMainActivity device = openDevice();
        assertFalse(PluginBluetoothManager.instance.isNewDevice());
        assertEquals("Connected", text(device, R.id.title_subtitle));
        // the reader's thread gives the colour to the screen
        settle(() -> text(device, R.id.bc_LED_color).equals("Blue"));
        assertEquals(98.8f, BCInfoUtil.getCurrentChannel(), 0.01f);
        device.findViewById(R.id.bc_phone_voice).performClick();
        settle(() -> !fm.ring());
        // the link's end ends its threads (reader and writer)
        List<Thread> link = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().contains("BluetoothConnectSpp$")).toList();
        PluginBluetoothManager.instance.disConnect();
        for (Thread thread : link) {
            // Waits up to ten seconds for each thread; it must then have ended.
            thread.join(10_000);
            assertFalse(thread.isAlive());
        }
    }

    /** Two replies of an old device that the reader takes in one read (colour 7, channel 100.3) both count. */
    @Test
    public void oldDeviceRepliesReadTogetherBothCount() {
        // Starts the colour at 5, so reading 7 afterwards can only come from the frame.
        ReflectionHelpers.setField(PluginBluetoothManager.instance, "ledColor", 5);
        byte[] colour = FmTransmitter.oldFrame(0x81, 0x00, 0x07);
        byte[] channel = FmTransmitter.oldFrame(0x80, 0x10, 0x03);
        byte[] read = new byte[colour.length + channel.length];
        System.arraycopy(colour, 0, read, 0, colour.length);
        System.arraycopy(channel, 0, read, colour.length, channel.length);
        // Both frames go into one call with the full length, as a single read would deliver them.
        new BluetoothProtocolOld().parseData(read, read.length);
        assertEquals(7, PluginBluetoothManager.instance.getLedColor());
        assertEquals(100.3f, BCInfoUtil.getCurrentChannel(), 0.01f);
    }

    /** More bytes than the reader's buffer holds, with no frame in them, leave the next reply readable. */
    @Test
    public void oldDeviceReplyAfterLongNoiseCounts() {
        BluetoothProtocolOld protocol = new BluetoothProtocolOld();
        byte[] noise = new byte[600];
        // Two calls of 600 zero bytes each, 1200 bytes in all with no frame among them, must not
        // stop the frame that follows from being parsed.
        protocol.parseData(noise, noise.length);
        protocol.parseData(noise, noise.length);
        byte[] channel = FmTransmitter.oldFrame(0x80, 0x10, 0x03);
        protocol.parseData(channel, channel.length);
        assertEquals(100.3f, BCInfoUtil.getCurrentChannel(), 0.01f);
    }
}
