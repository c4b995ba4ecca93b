/*
 * Checks harsh acceleration and braking detection by feeding speeds and accelerometer readings
 * through the JourneyKit helpers into a journey started on the JourneyManager singleton. Events
 * posted on the default EventBus are recorded by name in arrival order, and the last status is
 * kept. Each test calibrates, applies jolts, and then compares the posted names or the latest
 * records() entries.
 */
package com.evvirix.socialdriver.journeyapp.accel;

import static com.evvirix.JourneyKit.drive;
import static com.evvirix.JourneyKit.idle;
import static com.evvirix.JourneyKit.records;
import static com.evvirix.JourneyKit.sense;
import static org.junit.Assert.assertEquals;

import com.evvirix.JourneyKit;
import com.evvirix.chinaubi.journey.JourneyManager;
import com.evvirix.socialdriver.journeyapp.events.ActivityStatusEvent;
import com.evvirix.socialdriver.journeyapp.events.HighAccelerationEvent;
import com.evvirix.socialdriver.journeyapp.events.HighBrakingEvent;
import com.evvirix.socialdriver.journeyapp.events.PeakAccelerationEvent;
import com.talletix.mifm.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Harsh acceleration and braking from accelerometer readings during a journey that JourneyManager
 * runs. The phone lies flat (gravity on z) with its y axis along the car.
 */
public class AccelMonitoringTest extends AppTest {
    /**
     * Holds event names in arrival order; the assertions compare whole lists, so both order and
     * count matter.
     */
    private final List<String> posted = new ArrayList<>();
    private String status;

    @Before
    public void startJourney() throws Exception {
        JourneyKit.setUp();
        JourneyManager.sharedManager().prepare(JourneyKit.app());
        // Registration comes before startJourney, so status and harsh events from the very start
        // of the journey reach this object.
        EventBus.getDefault().register(this);
        JourneyManager.sharedManager().startJourney();
        JourneyKit.runServices();
    }

    @After
    public void stopGps() throws Exception {
        JourneyKit.tearDown();
    }

    /**
     * greenrobot EventBus finds these handlers by the onEvent name and the parameter type, so they
     * must stay public and keep that name.
     */
    public void onEvent(HighAccelerationEvent event) {
        posted.add("acceleration");
    }

    public void onEvent(HighBrakingEvent event) {
        posted.add("braking");
    }

    public void onEvent(PeakAccelerationEvent event) {
        posted.add("peak");
    }

    public void onEvent(ActivityStatusEvent event) {
        status = event.mStatus;
    }

    /** Gravity while driving at 5 m/s, then a reading along y held while the speed changes by 1 m/s a second. */
    private static void calibrate(float y, int speedChange) throws Exception {
        drive(5, 1);
        sense(0, 0, 0, 9.9f);
        idle(5);
        sense(0, 0, y, 9.9f);
        // With speedChange 1 the loop drives at 6, 7, 8 and 9 m/s while the y reading is held.
        // With 0 it stays at 5, which the no-speed-change test shows leaves nothing calibrated.
        for (int i = 1; i <= 4; i++) {
            drive(5 + i * speedChange, 1);
        }
        sense(0, 0, 0, 9.9f);
    }

    /** A reading of the given y held for the given milliseconds, then level again. */
    private static void jolt(float x, float y, int millis) {
        sense(0, x, y, 9.9f);
        sense(millis, 0, 0, 9.9f);
    }

    @Test
    public void harshBrakingAndAccelerationAreRecorded() throws Exception {
        calibrate(2, 1);
        jolt(0, -5, 1100);
        idle(20);
        jolt(0, 5, 1100);
        assertEquals(List.of("braking", "acceleration"), posted);
        List<String> records = records();
        assertEquals(List.of("52", "51"), records.subList(records.size() - 2, records.size()));
    }

    @Test
    public void theCalibrationStaysCompleteOnceTheVectorIsFound() throws Exception {
        calibrate(2, 1);
        idle(3);
        assertEquals("Complete", status);
    }

    @Test
    public void aShortJoltOrOneInTheDeadTimeIsNotReported() throws Exception {
        calibrate(2, 1);
        // The 900 ms jolt is too short to count, and the 1100 ms one right after it is reported.
        // The one after idle(10) still falls in the dead time, so only one braking remains; the
        // idle(20) used in other tests is long enough to leave it.
        jolt(0, -5, 900);
        jolt(0, -5, 1100);
        idle(10);
        jolt(0, -5, 1100);
        assertEquals(List.of("braking"), posted);
    }

    @Test
    public void aVectorCalibratedWhileBrakingTellsBrakingAndAJoltAcrossTheCarIsAPlainPeak() throws Exception {
        // Here y is calibrated at -2 while the speed falls through 4, 3, 2 and 1, and a -5 y jolt
        // still maps to braking.
        calibrate(-2, -1);
        jolt(0, -5, 1100);
        idle(20);
        jolt(5, 0, 1100);
        assertEquals(List.of("braking", "peak"), posted);
    }

    @Test
    public void withoutASpeedChangeNothingIsCalibratedOrReported() throws Exception {
        calibrate(2, 0);
        jolt(0, -5, 1100);
        assertEquals(List.of(), posted);
    }

    @Test
    public void aLongRunAboveTheThresholdRecalibratesAndDropsTheLatestHarshRecords() throws Exception {
        calibrate(2, 1);
        jolt(0, -5, 1100);
        assertEquals("52", records().get(records().size() - 1));
        // These 2002 readings at -5 with no delay make the long run above the threshold.
        for (int i = 0; i < 2002; i++) {
            sense(0, 0, -5, 9.9f);
        }
        assertEquals(List.of(), records().stream().filter("52"::equals).toList());
    }
}
