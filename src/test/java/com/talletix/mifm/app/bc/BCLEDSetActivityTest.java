/*
 * Checks that the plug-in publishes a dynamic "set color" shortcut once a device has been opened.
 * The colour page, started from that shortcut's own intent, must send the chosen colour to the
 * transmitter. Picking green and confirming is waited on until the device reports 00FF00.
 */
package com.talletix.mifm.app.bc;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.talletix.mifm.app.bc.activity.BCLEDSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BCLEDSetActivityTest extends FmTest {

    /** The device screen offers a "set color" shortcut that opens the colour page. */
    @Test
    public void colourPageSetsTheColour() throws Exception {
        openDevice();
        // get() throws if no shortcut with this id was published, so a missing shortcut fails the
        // test right here.
        ShortcutInfo setColour = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("set color")).findFirst().get();
        BCLEDSetActivity page = Robolectric.buildActivity(BCLEDSetActivity.class, setColour.getIntent()).setup().get();
        page.findViewById(R.id.LED_green).performClick();
        page.findViewById(R.id.LED_ok).performClick();
        settle(() -> "00FF00".equals(fm.colour()));
    }
}
