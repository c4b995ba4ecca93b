/*
 * Checks automatic trip detection end to end: each test feeds timed GPS fixes and accelerometer
 * readings through JourneyKit and asks JourneyManager whether a journey is running. The tests show
 * a journey starting after two fast fixes in a row, and ending after thirty walking steps, six
 * minutes of stopped fixes or six minutes without a fix. drive's second argument is the seconds
 * that pass, so 120 fixes three seconds apart make the 360 s. The setup sets the listeners before
 * it starts the service, so the callback for the first journey's start is caught.
 */
package com.evvirix.chinaubi.journey;

import static com.evvirix.JourneyKit.drive;
import static com.evvirix.JourneyKit.idle;
import static com.evvirix.JourneyKit.locate;
import static com.evvirix.JourneyKit.sense;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.LocationManager;

import com.evvirix.JourneyKit;
import com.evvirix.socialdriver.journeyapp.JourneyService;
import com.talletix.mifm.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** AutoTravelService started as a library user would, fed GPS fixes and accelerometer readings. */
public class AutoTravelTest extends AppTest {
    /**
     * Listener callbacks in the order they came: "start", then "end" followed by the type of the
     * journey's last record.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        // setUp runs before sharedManager so that the manager is prepared on this test's
        // application.
        JourneyKit.setUp();
        JourneyManager journeys = JourneyManager.sharedManager();
        journeys.prepare(JourneyKit.app());
        journeys.setOnTravelStartListener(() -> calls.add("start"));
        // The end listener reports the type of the list's last element; the tests expect 4, which
        // JourneyManagerTest shows is the type of the record that ends a journey.
        journeys.setOnTravelEndListener(list -> calls.add("end " + list.get(list.size() - 1).type));
        JourneyKit.app().startService(new Intent(JourneyKit.app(), AutoTravelService.class));
        JourneyKit.runServices();
    }

    @After
    public void stopGps() throws Exception {
        JourneyKit.tearDown();
    }

    /** Alternating readings, 300 ms apart: a step every second reading once the pattern is set. */
    private static void walk(int readings) {
        for (int i = 0; i < readings; i++) {
            // z swings between 15 and 5 m/s², a swing of 10 m/s².
            sense(300, 0, 0, i % 2 == 0 ? 15 : 5);
        }
    }

    @Test
    public void twoFastFixesStartAJourneyAndThirtyStepsEndIt() throws Exception {
        drive(5, 3); // 18 km/h
        assertFalse(JourneyManager.isRunning());
        drive(5, 3);
        assertTrue(JourneyManager.isRunning());
        assertTrue(JourneyKit.isRunning(JourneyService.class));
        // The fix slows the car to 1 m/s so the steps count; stepsAtDrivingSpeedAreNotCounted
        // shows steps at 5 m/s are ignored.
        drive(1, 3);
        walk(62); // 29 steps
        assertTrue(JourneyManager.isRunning());
        // walk starts again with a 15 reading, and the 62nd reading was 5, so the swing carries on
        // and this reading is the thirtieth step.
        walk(1);
        JourneyKit.runServices();
        assertFalse(JourneyManager.isRunning());
        assertFalse(JourneyKit.isRunning(JourneyService.class));
        assertEquals(List.of("start", "end 4"), calls);
    }

    @Test
    public void aGentlerWalkEndsTheJourneyToo() throws Exception {
        drive(5, 3);
        drive(5, 3);
        drive(1, 3);
        for (int i = 0; i < 63; i++) { // 30 steps, swinging 4.5 m/s² instead of walk()'s 10
            sense(300, 0, 0, i % 2 == 0 ? 12 : 7.5f);
        }
        JourneyKit.runServices();
        assertFalse(JourneyManager.isRunning());
    }

    @Test
    public void aSlowOrImplausibleFixRestartsTheCountOfFastOnes() throws Exception {
        // Fast (count 1), slow (count back to 0), fast (1), implausible (back to 0), fast (1):
        // still no journey, and the next fast fix is the second in a row.
        drive(5, 3);
        drive(2, 3);
        drive(5, 3);
        drive(60, 3); // above 55 m/s
        drive(5, 3);
        assertFalse(JourneyManager.isRunning());
        drive(5, 3);
        assertTrue(JourneyManager.isRunning());
    }

    @Test
    public void sixMinutesOfStoppedFixesEndTheJourneyAndAMovingOneRestartsTheCount() throws Exception {
        drive(5, 3);
        drive(5, 3);
        // 119 stopped fixes make 357 s, three short of six minutes; the fast fix that follows
        // starts the count again.
        for (int i = 0; i < 119; i++) {
            drive(1, 3);
        }
        drive(5, 3);
        for (int i = 0; i < 119; i++) {
            drive(i == 50 ? 60 : 1, 3); // an implausible speed counts as stopped
        }
        // This run of 119 fixes is again 357 s, the 60 m/s fix counted among the stopped ones, so
        // only the 120th fix ends the journey.
        assertTrue(JourneyManager.isRunning());
        drive(1, 3);
        assertFalse(JourneyManager.isRunning());
    }

    @Test
    public void stepsAtDrivingSpeedAreNotCounted() throws Exception {
        drive(5, 3);
        drive(5, 3);
        walk(80);
        assertTrue(JourneyManager.isRunning());
    }

    @Test
    public void sixMinutesWithoutAGpsFixEndTheJourney() throws Exception {
        drive(5, 3);
        drive(5, 3);
        drive(5, 3);
        // One second short of the six minutes without a fix.
        idle(359);
        assertTrue(JourneyManager.isRunning());
        idle(1);
        assertFalse(JourneyManager.isRunning());
    }

    @Test
    public void aFastPairOfNetworkFixesTurnsTheGpsBackOn() throws Exception {
        idle(91); // no journey: the client drops to network positioning
        // While only network positioning is on, these GPS fixes start nothing.
        drive(5, 3);
        drive(5, 3);
        assertFalse(JourneyManager.isRunning());
        locate(LocationManager.NETWORK_PROVIDER, 0, 5);
        locate(LocationManager.NETWORK_PROVIDER, 20, 5); // 100 m on: 10 m/s over the first 10 s
        // With the GPS back on, two fast fixes start a journey as usual.
        drive(5, 3);
        drive(5, 3);
        assertTrue(JourneyManager.isRunning());
    }
}
