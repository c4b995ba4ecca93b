/*
 * Exercises JourneyManager's manual and automatic journeys, with JourneyService run through
 * JourneyKit and the events it posts on EventBus collected in posted. Each journey writes typed
 * records: 3 when it starts, 1 for each location heard and 4 when it ends. records() lists them in
 * order, and they outlive a new process in JourneyJson.txt until deleteAllJourneys removes them.
 * In auto mode the service stays up between journeys: a fix above 7 m/s starts one, and three
 * minutes below the stop speed end it.
 */
package com.evvirix.chinaubi.journey;

import static com.evvirix.JourneyKit.drive;
import static com.evvirix.JourneyKit.idle;
import static com.evvirix.JourneyKit.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evvirix.JourneyKit;
import com.evvirix.socialdriver.journeyapp.JourneyService;
import com.evvirix.socialdriver.journeyapp.events.JourneyDataEvent;
import com.evvirix.socialdriver.journeyapp.events.NewLocationEvent;
import com.evvirix.socialdriver.journeyapp.events.SpeedEvent;
import com.talletix.mifm.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** JourneyManager as a library user drives it, with JourneyService run as the system would. */
public class JourneyManagerTest extends AppTest {
    /**
     * Names of the events received, in order; record events carry their journey record's type.
     */
    private final List<String> posted = new ArrayList<>();
    private JourneyManager journeys;

    @Before
    public void prepare() throws Exception {
        JourneyKit.setUp();
        journeys = JourneyManager.sharedManager();
        journeys.prepare(JourneyKit.app());
        // Registration happens after prepare, and each test gets a fresh list because the test
        // class is new.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopGps() throws Exception {
        JourneyKit.tearDown();
    }

    /**
     * EventBus picks these public onEvent methods by their parameter type and calls them on the
     * posting thread.
     */
    public void onEvent(JourneyDataEvent event) {
        posted.add("record " + event.journey.type);
    }

    public void onEvent(NewLocationEvent event) {
        posted.add("location");
    }

    public void onEvent(SpeedEvent event) {
        posted.add("speed");
    }

    @Test
    public void aJourneyRunsTheServiceWithGpsAndWritesItsRecords() throws Exception {
        journeys.startJourney();
        JourneyKit.runServices();
        assertTrue(JourneyManager.isRunning());
        assertNotEquals(0, journeys.getStartTime());
        assertNotNull(shadowOf(JourneyKit.service(JourneyService.class)).getLastForegroundNotification());
        drive(8, 10);
        drive(9, 10);
        journeys.stopJourney();
        JourneyKit.runServices();
        assertFalse(JourneyKit.isRunning(JourneyService.class));
        assertEquals(0, journeys.getStartTime());
        // Each fix heard posts a location event, writes a type 1 record and posts a speed event;
        // the start record comes first and the end record last.
        assertEquals(List.of("record 3", "location", "record 1", "speed", "location", "record 1", "speed", "record 4"), posted);
        assertEquals(List.of("3", "1", "1", "4"), records());
    }

    @Test
    public void aNewProcessKeepsTheRecordsOfEarlierJourneysUntilTheyAreDeleted() throws Exception {
        journeys.startJourney();
        JourneyKit.runServices();
        journeys.stopJourney();
        JourneyKit.runServices();
        // A second setUp acts as a new process, so the manager is fetched and prepared again on
        // the new application.
        JourneyKit.setUp();
        journeys = JourneyManager.sharedManager();
        journeys.prepare(JourneyKit.app());
        journeys.startJourney();
        JourneyKit.runServices();
        drive(8, 10);
        journeys.stopJourney();
        JourneyKit.runServices();
        assertEquals(List.of("3", "4", "3", "1", "4"), records());
        // Index 3 is the second journey's location record, after the first journey's 3 and 4 and
        // its own 3; its speed is the fix's 8 m/s.
        assertEquals("8.0", journeys.getAllJourneys().get(3).speed);
        journeys.deleteAllJourneys();
        assertEquals(0, journeys.getAllJourneys().size());
        assertFalse(new File(JourneyKit.app().getFilesDir(), "JourneyJson.txt").exists());
    }

    @Test
    public void theGpsIsHeardOncePerUpdateInterval() throws Exception {
        journeys.startJourney();
        JourneyKit.runServices();
        for (int i = 0; i < 25; i++) {
            // 25 fixes one second apart, yet only two location records follow the start record.
            drive(8, 1);
        }
        assertEquals(List.of("3", "1", "1"), records());
    }

    @Test
    public void inAutoModeGpsSpeedStartsAJourneyAndThreeMinutesBelowTheStopSpeedEndIt() throws Exception {
        JourneyManager.StartMonitoring(JourneyKit.app(), true);
        JourneyKit.runServices();
        // 6 m/s is below the start speed, so no journey starts and the records file is not even
        // created.
        drive(6, 10); // below 7 m/s
        assertFalse(new File(JourneyKit.app().getFilesDir(), "JourneyJson.txt").exists());
        drive(8, 10);
        drive(3, 10); // above 2.5 m/s: the journey goes on
        // 17 fixes ten seconds apart at 2 m/s make 170 s below the stop speed, short of three
        // minutes.
        for (int i = 0; i < 17; i++) {
            drive(2, 10);
        }
        assertEquals(List.of("3", "1"), records().subList(0, 2));
        assertFalse(records().contains("4"));
        // Eleven more seconds bring it to 181 s, past three minutes, and the end record is
        // written.
        idle(11);
        assertEquals("4", records().get(records().size() - 1));
        // Ending an auto-mode journey leaves the service running for the next one until
        // StopMonitoring.
        assertTrue(JourneyKit.isRunning(JourneyService.class));
        JourneyManager.StopMonitoring(JourneyKit.app());
        JourneyKit.runServices();
        assertFalse(JourneyKit.isRunning(JourneyService.class));
    }

    @Test
    public void aJourneyTheUserStartsIsNotEndedByTheTimeoutOfAnEarlierAutoModeJourney() throws Exception {
        JourneyManager.StartMonitoring(JourneyKit.app(), true);
        JourneyKit.runServices();
        drive(8, 10); // starts a journey and arms its stop timeout
        JourneyManager.StopMonitoring(JourneyKit.app());
        JourneyKit.runServices();
        journeys.startJourney();
        JourneyKit.runServices();
        // 240 s is past the three-minute timeout the auto journey armed; the user's journey goes
        // on, with two start records and no end record.
        idle(240);
        assertTrue(JourneyKit.isRunning(JourneyService.class));
        assertEquals(List.of("3", "3"), records());
    }
}
