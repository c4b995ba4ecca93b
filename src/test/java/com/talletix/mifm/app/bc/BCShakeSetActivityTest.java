/*
 * Checks the shake feature. An accelerometer event sequence of three reversing swings skips a
 * track on the transmitter only after "Next track" has been chosen in the shake settings screen.
 * The shake while the feature is off must leave the track count at 0. The test adds an
 * accelerometer to the sensor manager so that MainService has one to listen to, and gives every
 * played prompt a short length so that the skip after it comes quickly.
 */
package com.talletix.mifm.app.bc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;

import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.activity.BCShakeSetActivity;
import com.talletix.mifm.lib.common_ui.R.id;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

public class BCShakeSetActivityTest extends FmTest {

    /** With "Next track" chosen, shaking the phone (MainService's accelerometer) skips a track. */
    @Test
    public void shakeSkipsToTheNextTrackOnceChosen() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Added before openDevice, so the sensor is there when MainService registers its listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // the prompt played before the skip lasts a tenth of a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        BCMainActivity device = openDevice();
        assertEquals("Off", text(device, R.id.bc_shake_state));
        shake(sensors, accelerometer);
        // With shake set to "Off", the same swings must send no skip.
        assertEquals(0, fm.track());

        device.findViewById(R.id.bc_shake).performClick();
        BCShakeSetActivity settings = startedBy(device);
        settings.findViewById(R.id.shake_type).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView list = choice.findViewById(id.dialog_listview);
        // The first item of the choice list is the "Next track" option, as the assertion below
        // confirms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The right button applies the choice; picking the item alone is not enough.
        choice.findViewById(id.dialog_button_right).performClick();
        assertEquals("Next track", text(settings, R.id.shake_type_state));

        shake(sensors, accelerometer);
        settle(() -> fm.track() == 1);
    }

    /** Three hard swings along x, reversing each time, within two seconds */
    private static void shake(SensorManager sensors, Sensor accelerometer) {
        // Alternating 12 and -12 on x, with 9.8 on z for gravity, makes three reversals; the
        // timestamps come from the real clock, so the three events fall well inside the two-second
        // window.
        for (float x : new float[]{12, -12, 12}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).setTimestamp(System.nanoTime()).build());
        }
        // Runs 200 ms of the main looper's clock, longer than the 100 ms prompt, so whatever the
        // shake posted has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
