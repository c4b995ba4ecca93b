/*
 * Checks the plug-in's voltage screen and the voltage check. The alert switch starts on, and
 * turning it off must reach the device and the screen. A minute tick makes the plug-in read the
 * voltage again. An abnormal value then changes the device screen's title and tip, and puts a push
 * notice on the main screen.
 */
package com.talletix.mifm.app.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.activity.BCVoltageActivity;

import org.junit.Test;

public class BCVoltageActivityTest extends FmTest {

    @Test
    public void alertSwitchReachesTheDevice() throws Exception {
        BCMainActivity device = openDevice();
        device.findViewById(R.id.bc_voltage).performClick();
        BCVoltageActivity voltage = startedBy(device);
        // The switch shows on only once the device's alert setting has been read.
        settle(() -> on(voltage, R.id.voltage_tip_state));
        voltage.findViewById(R.id.voltage_tip).performClick();
        settle(() -> !fm.voltageAlert());
        settle(() -> !on(voltage, R.id.voltage_tip_state));
    }

    /** The minute tick reads the voltage again: an abnormal one shows on both screens. */
    @Test
    public void abnormalVoltageShowsOnTheDeviceAndMainScreens() throws Exception {
        BCMainActivity device = openDevice();
        assertEquals("Battery voltage normal", text(device, R.id.bc_voltage_title));
        // Only the transmitter's value changes here; the screens learn of it only through the read
        // the tick below starts.
        fm.voltage(16.2f);
        // ACTION_TIME_TICK is the minute tick that makes the plug-in read the voltage again.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle(() -> text(device, R.id.bc_voltage_title).equals("Abnormal car battery voltage"));
        assertEquals("Battery voltage: 16.2V. Please have the car battery checked.", text(device, R.id.bc_voltage_tip));
        // The notice view is added to the main screen only after the abnormal reading, so its
        // presence is what the test waits for.
        settle(() -> main.findViewById(com.talletix.mifm.R.id.push_title) != null);
        assertEquals("Abnormal car battery voltage", ((TextView) main.findViewById(com.talletix.mifm.R.id.push_title)).getText().toString());
        assertTrue(((TextView) main.findViewById(com.talletix.mifm.R.id.push_content)).getText().toString().startsWith("Battery voltage: 16.2V."));
    }
}
