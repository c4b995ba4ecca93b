package com.talletix.mifm.app.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.activity.BCUpdateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BCUpdateActivityTest extends FmTest {

    /** Version 10 runs, the server has 1.0.10 (11): the row offers it, and the update installs it. */
    @Test
    public void firmwareIsDownloadedSentAndVerified() throws Exception {
        BCMainActivity device = openDevice();
        assertTrue(device.findViewById(R.id.device_version_tip).isShown());
        device.findViewById(R.id.bc_device_version).performClick();
        settle(() -> org.robolectric.Shadows.shadowOf(device).peekNextStartedActivity() != null);
        BCUpdateActivity update = follow(device);
        settle(() -> fm.updated());
        settle(update::isFinishing);
        assertEquals(0x11, fm.version());
        assertEquals("Firmware updated", ShadowToast.getTextOfLatestToast());
    }
}
