/*
 * Checks the firmware updates offered to a device. Tapping the version row opens the update
 * screen, which sends the server's firmware until the transmitter reports it as installed. A model
 * 04 device at version 10 is shown a forced-update dialog whose button opens the same screen.
 * Dialogs are picked out by the text of their title, not by their order.
 */
package com.talletix.mifm.app.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.activity.BCUpdateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BCUpdateActivityTest extends FmTest {

    /** Version 10 runs, the server has 1.0.10 (11): the row offers it, and the update installs it. */
    @Test
    public void firmwareIsDownloadedSentAndVerified() throws Exception {
        BCMainActivity device = openDevice();
        assertTrue(device.findViewById(R.id.device_version_tip).isShown());
        device.findViewById(R.id.bc_device_version).performClick();
        // The update screen starts some time after the tap; peeking leaves it queued, so startedBy
        // below can still take it.
        settle(() -> org.robolectric.Shadows.shadowOf(device).peekNextStartedActivity() != null);
        BCUpdateActivity update = startedBy(device);
        settle(() -> fm.updated());
        // The screen finishes on its own once the device has confirmed the update.
        settle(update::isFinishing);
        // Version 0x11 is the one the transmitter reports after installing the server's firmware.
        assertEquals(0x11, fm.version());
        assertEquals("Firmware updated", ShadowToast.getTextOfLatestToast());
    }

    /** Model 04 at version 10 or older must update: the dialog stays up and its button opens the update. */
    @Test
    public void model04AtVersion10IsMadeToUpdate() throws Exception {
        // The model is set before the device is opened, so the check on the first read of its
        // settings sees 04.
        transmitter().model("04");
        BCMainActivity device = openDevice();
        settle(() -> forcedUpdate() != null);
        // The first button of the forced dialog opens the update screen.
        forcedUpdate().findViewById(com.talletix.mifm.lib.common_ui.R.id.dialog_button1).performClick();
        assertTrue(startedBy(device) instanceof BCUpdateActivity);
    }

    /**
     * Looks through every dialog shown so far for one that is still showing and has the
     * forced-update title. It returns null when there is none, so callers wait on it with settle
     * before using it.
     */
    private Dialog forcedUpdate() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(com.talletix.mifm.lib.common_ui.R.id.dialog_title);
            if (dialog.isShowing() && title != null && title.getText().toString().equals(app.getString(R.string.device_update_foce_title))) {
                return dialog;
            }
        }
        return null;
    }
}
