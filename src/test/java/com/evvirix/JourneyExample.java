/*
 * Drives one complete journey and checks the records written for it. After JourneyKit.setUp resets
 * the library, the test prepares JourneyManager, registers itself on EventBus, starts
 * AutoTravelService and lets JourneyKit run it. It then feeds 140 fixes three seconds apart,
 * copies the written records out of the app's files directory, and prints the first and last. It
 * asserts that nothing is still running, that the first record has type "3" and that the last has
 * type "4".
 */
package com.evvirix;

import static com.evvirix.JourneyKit.drive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.evvirix.chinaubi.journey.AutoTravelService;
import com.evvirix.chinaubi.journey.JourneyManager;
import com.evvirix.socialdriver.journeyapp.events.JourneyDataEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import de.greenrobot.event.EventBus;

/**
 * The journey library driven through its public calls (README: mvn -B test -Dtest=JourneyExample).
 * A library user prepares JourneyManager, listens for journeys and their records, and starts
 * AutoTravelService, which watches the GPS: two fixes in a row faster than 15 km/h start a journey
 * and six minutes of stopped fixes end it; JourneyService writes the records to JourneyJson.txt.
 * Under Robolectric, JourneyKit plays the system's part (it runs the services the library starts)
 * and feeds the GPS fixes, one every 3 s. A copy of the records is saved as
 * target/journey/JourneyJson.txt. Their times are the host's wall clock (JourneyData reads
 * java.util.Calendar), so they lie seconds apart though the fixes span seven minutes of the
 * clock Robolectric runs the looper on.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyExample {

    /** Each record JourneyService writes is also posted; location records ("1") are many, so only the others are shown. */
    public void onEvent(JourneyDataEvent event) {
        if (!"1".equals(event.journey.type)) {
            System.out.println("JOURNEY record: " + event.journey.journey + " at " + event.journey.lat + ","
                    + event.journey.lon + ", " + event.journey.speed + " m/s");
        }
    }

    @Test
    public void aJourneyFromFedLocations() throws Exception {
        // Must come first, since it clears the statics an earlier test left and sets up the alarms
        // and the accelerometer before the library starts.
        JourneyKit.setUp();
        Context context = JourneyKit.app();
        JourneyManager journeys = JourneyManager.sharedManager();
        journeys.prepare(context);
        journeys.setOnTravelStartListener(() -> System.out.println("JOURNEY started"));
        journeys.setOnTravelEndListener(records -> System.out.println("JOURNEY ended, " + records.size() + " records"));
        // setUp nulled EventBus's default instance, so this registers on a fresh bus that holds no
        // subscribers from earlier tests.
        EventBus.getDefault().register(this);
        context.startService(new Intent(context, AutoTravelService.class));
        // Under Robolectric startService only queues the intent; runServices creates the service
        // and delivers the start.
        JourneyKit.runServices();

        System.out.println("JOURNEY fixes: 1 minute at 43 km/h, then 6 minutes standing still");
        for (int i = 0; i < 20; i++) {
            // 20 fixes × 3 s is one minute at 12 m/s, which is 43.2 km/h and well over the start
            // speed.
            drive(12, 3);
        }
        for (int i = 0; i < 120; i++) {
            // 120 fixes × 3 s is 360 s, the six minutes of stopped fixes that end the journey.
            drive(0, 3);
        }

        File file = new File("target/journey/JourneyJson.txt");
        file.getParentFile().mkdirs();
        Files.copy(new File(context.getFilesDir(), "JourneyJson.txt").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The copy is parsed rather than the original; both hold the same bytes.
        JSONArray written = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        System.out.println("JOURNEY JourneyJson.txt (copied to " + file + "): " + written.length() + " records, first and last:");
        System.out.println("JOURNEY   " + written.getJSONObject(0));
        System.out.println("JOURNEY   " + written.getJSONObject(written.length() - 1));
        assertFalse(JourneyManager.isRunning());
        assertEquals("3", written.getJSONObject(0).getString("type"));
        assertEquals("4", written.getJSONObject(written.length() - 1).getString("type"));
    }
}
