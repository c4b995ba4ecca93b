/*
 * Checks the plug-in's channel screen against the transmitter. The screen is reached from the
 * device screen. Manual steps on the dial, an automatic search for a clear channel, and, for a
 * device that cannot search, stepping through the channels recommended for the phone's city must
 * each end with the transmitter tuned to the chosen channel. Taps are sent as raw down and up
 * touch events. Waits use settle until both the dial's text and its private click flag show that
 * the dial has come to rest.
 */
package com.talletix.mifm.app.bc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.app.bc.activity.BCFMSetActivity;
import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

public class BCFMSetActivityTest extends FmTest {

    private BCFMSetActivity channelScreen() throws Exception {
        // Opens the device through FmTest, so its settings have been read and the tuned channel is
        // known before the channel screen opens.
        BCMainActivity device = openDevice();
        device.findViewById(R.id.bc_channel_change).performClick();
        return startedBy(device);
    }

    /** A tap on the dial's right edge steps up 0.1 MHz. */
    private static void stepUp(View dial) {
        long now = SystemClock.uptimeMillis();
        // A point 5 px inside the right edge, at half the height, lands on the part of the dial
        // that steps upwards.
        float x = dial.getWidth() - 5;
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, dial.getHeight() / 2f, 0));
        // The up event comes 50 ms after the down event at the same point, so the dial takes it as
        // a tap and not a drag.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, dial.getHeight() / 2f, 0));
    }

    /** The dial shows the channel and has stopped moving (the buttons take taps again). */
    private static boolean dialStopsAt(BCFMSetActivity screen, String channel) {
        // Both conditions are needed: the text can pass through the target value while the dial is
        // still moving, and only the isClick field, read by reflection, shows that it has stopped.
        return text(screen, R.id.channel_set_text).equals(channel) && ReflectionHelpers.<Boolean>getField(screen, "isClick");
    }

    @Test
    public void theChannelSetOnTheDialIsTheChannelTheDeviceReports() throws Exception {
        BCFMSetActivity screen = channelScreen();
        // The screen starts on the channel the device reported when its settings were read.
        assertEquals("98.8", text(screen, R.id.channel_set_text));
        View dial = screen.findViewById(R.id.channel_set_dial_view);
        stepUp(dial);
        stepUp(dial);
        stepUp(dial);
        // Three steps of 0.1 from 98.8 give 99.1.
        assertEquals("99.1", text(screen, R.id.channel_set_text));
        screen.findViewById(R.id.channel_confirm).performClick();
        // Confirming must reach the transmitter itself, then the stored channel and the main
        // screen's device row.
        settle(() -> fm.channel() == 99.1f);
        assertEquals(99.1f, BCInfoUtil.getCurrentChannel(), 0);
        settle(() -> text(main, com.talletix.mifm.R.id.device_bc_channel).equals("Channel 99.1"));
    }

    @Test
    public void changeAsksTheDeviceForAnEmptyChannel() throws Exception {
        BCFMSetActivity screen = channelScreen();
        screen.findViewById(R.id.channel_change_button).performClick();
        // 98.8 is tuned; the first channel above it clear of every station is 98.9
        settle(() -> dialStopsAt(screen, "98.9"));
        screen.findViewById(R.id.channel_confirm).performClick();
        settle(() -> fm.channel() == 98.9f);
    }

    /** The phone's geocoder: every fix is in Shanghai. */
    @Implements(Geocoder.class)
    public static class InShanghai {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every fix, whatever its coordinates, turns into one address whose locality is this
            // fixed city name, so the recommended channels are always those of the same city.
            Address address = new Address(Locale.CHINA);
            address.setLocality("上海市");
            return List.of(address);
        }
    }

    /**
     * A device that cannot search: change steps through the channels recommended for the city
     * that the plug-in's launch located the phone in, which the next launch asks for.
     */
    @Test
    @Config(shadows = InShanghai.class)
    public void changeStepsThroughTheCitysRecommendedChannels() throws Exception {
        // Coarse location is granted only in this test, so only here can the plug-in ask for the
        // phone's position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AreaUtils.setSelectId(1);
        // Model 4A is the device that cannot search, so the change button steps through the
        // recommended list instead.
        transmitter().model("4A");
        // The first open is the launch that asks for the phone's location.
        openDevice();
        // The fix is delivered after that request; the geocoder shadow then turns it into the
        // city.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        // The second launch from the main screen's row asks the server for that city's channels.
        BCMainActivity device = startedBy(tapDevice(main));
        // Waits until the recommended list has arrived; the change taps would find nothing to step
        // to otherwise.
        settle(() -> !DataManager.getInstance().getChannels().isEmpty());
        device.findViewById(R.id.bc_channel_change).performClick();
        BCFMSetActivity screen = startedBy(device);
        screen.findViewById(R.id.channel_change_button).performClick();
        // Each change tap moves on to the next recommended channel and must let the dial stop
        // before the next tap.
        settle(() -> dialStopsAt(screen, "87.9"));
        screen.findViewById(R.id.channel_change_button).performClick();
        settle(() -> dialStopsAt(screen, "91.2"));
        screen.findViewById(R.id.channel_confirm).performClick();
        settle(() -> fm.channel() == 91.2f);
    }
}
