package com.talletix.mifm.app.bc;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.app.bc.activity.BCFMSetActivity;
import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class BCFMSetActivityTest extends FmTest {

    private BCFMSetActivity channelScreen() throws Exception {
        BCMainActivity device = openDevice();
        device.findViewById(R.id.bc_channel_change).performClick();
        return startedBy(device);
    }

    /** A tap on the dial's right edge steps up 0.1 MHz. */
    private static void stepUp(View dial) {
        long now = SystemClock.uptimeMillis();
        float x = dial.getWidth() - 5;
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, dial.getHeight() / 2f, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, dial.getHeight() / 2f, 0));
    }

    /** The dial shows the channel and has stopped moving (the buttons take taps again). */
    private static boolean dialStopsAt(BCFMSetActivity screen, String channel) {
        return text(screen, R.id.channel_set_text).equals(channel) && ReflectionHelpers.<Boolean>getField(screen, "isClick");
    }

    @Test
    public void theChannelSetOnTheDialIsTheChannelTheDeviceReports() throws Exception {
        BCFMSetActivity screen = channelScreen();
        assertEquals("98.8", text(screen, R.id.channel_set_text));
        View dial = screen.findViewById(R.id.channel_set_dial_view);
        stepUp(dial);
        stepUp(dial);
        stepUp(dial);
        assertEquals("99.1", text(screen, R.id.channel_set_text));
        screen.findViewById(R.id.channel_confirm).performClick();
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

    /** A device that cannot search: change steps through the channels recommended for the city. */
    @Test
    public void changeStepsThroughTheCitysRecommendedChannels() throws Exception {
        LibInfoUtil.setCity("上海市");
        AreaUtils.setSelectId(1);
        transmitter().model("4A");
        BCFMSetActivity screen = channelScreen();
        screen.findViewById(R.id.channel_change_button).performClick();
        settle(() -> dialStopsAt(screen, "87.9"));
        screen.findViewById(R.id.channel_change_button).performClick();
        settle(() -> dialStopsAt(screen, "91.2"));
        screen.findViewById(R.id.channel_confirm).performClick();
        settle(() -> fm.channel() == 91.2f);
    }
}
