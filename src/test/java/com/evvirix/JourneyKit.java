/*
 * Test helper that returns the journey library to a fresh state and drives time, services, GPS and
 * the accelerometer under Robolectric. setUp first stops a leftover GPS timer, then writes null,
 * false or 0 into named private statics by reflection; renaming one of those fields makes it throw
 * NoSuchFieldException. runServices keeps one ServiceController per class name in RUNNING. drive,
 * locate and sense advance the main looper's clock before feeding an event, and idle also runs any
 * services started in the meantime.
 */
package com.evvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evvirix.chinaubi.journey.AutoTravelManager;
import com.evvirix.chinaubi.journey.JourneyManager;
import com.evvirix.chinaubi.journey.StepDetector;
import com.evvirix.socialdriver.journeyapp.JourneyService;
import com.evvirix.socialdriver.journeyapp.gps.GpsManager;
import com.evvirix.socialdriver.journeyapp.timeouts.AlarmTimeouts;
import com.evvirix.socialdriver.journeyapp.utils.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * What the journey library's tests and example share (not a test). The library keeps its state in
 * statics, which outlive Robolectric's per-test application: setUp() returns them to a fresh
 * process's state and gives the device an accelerometer and firing alarms. runServices() plays the
 * system's part for the services the library starts and stops; drive() feeds GPS fixes.
 */
public final class JourneyKit {
    /**
     * Keyed by the service's class name; an entry lasts from creation until the service stops
     * itself or setUp clears the map, which happens without destroying anything.
     */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    /**
     * The simulated car's current longitude, reset to 116.3 by setUp and moved east by each fix.
     */
    private static double longitude;

    private JourneyKit() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUp() throws ReflectiveOperationException {
        // Runs before the loop below, which nulls mGpsManager, the field tearDown needs in order
        // to reach the timer.
        tearDown();
        for (String name : new String[] {"mGpsManager", "mJourneyDetection", "mService", "sContext"}) {
            set(JourneyService.class, name, null);
        }
        for (String name : new String[] {"meRunning", "initialized", "automaticJourneyDetectionEnabled"}) {
            set(JourneyService.class, name, false);
        }
        // The detected journeys are emptied in place rather than replaced.
        JourneyService.sDetectedJourneys.clear();
        set(JourneyManager.class, "sInstance", null);
        set(StepDetector.class, "instance", null);
        set(StepDetector.class, "start", 0L);
        AutoTravelManager.clearLocateData();
        set(GpsManager.class, "newUpdateInterval", 0L);
        set(AlarmTimeouts.class, "sContext", null);
        set(AlarmTimeouts.class, "sJourneyTimeout", null);
        set(AlarmTimeouts.class, "sGpsTimeout", null);
        Session.setWakeLockInstance(null);
        set(EventBus.class, "defaultInstance", null);
        RUNNING.clear();
        longitude = 116.3;

        // Alarms the library sets now fire on their own once the looper clock passes their time.
        ShadowAlarmManager.setAutoSchedule(true);
        // Gives getDefaultSensor an accelerometer to return, which sense relies on.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Stops the GPS manager's fix timer, which runs on a thread of its own. */
    public static void tearDown() throws ReflectiveOperationException {
        Object gps = get(JourneyService.class, "mGpsManager");
        if (gps != null) {
            ((GpsManager) gps).stopGpsMonitoring();
        }
    }

    /** Creates or starts each service the app asked for, and destroys those that stopped themselves. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        Intent intent;
        // Drains every queued start, including starts a service makes while it is being started.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = RUNNING.get(name);
            if (service == null) {
                // The class comes from the intent's component name, and create runs onCreate once
                // per new controller; a class missing from the classpath throws
                // ClassNotFoundException.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                RUNNING.put(name, service);
            }
            // Every start is delivered with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
            // A service that called stopSelf during this start is destroyed and forgotten, so a
            // later start builds a fresh one.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                RUNNING.remove(name).destroy();
            }
        }
    }

    public static boolean isRunning(Class<? extends Service> service) {
        return RUNNING.containsKey(service.getName());
    }

    public static <T extends Service> T service(Class<T> service) {
        // Only for a running service; otherwise RUNNING has no entry and get fails with a
        // NullPointerException.
        return service.cast(RUNNING.get(service.getName()).get());
    }

    /** The type of each record in JourneyJson.txt, in order. */
    public static List<String> records() throws IOException, JSONException {
        // Throws if the library has not written JourneyJson.txt yet.
        JSONArray records = new JSONArray(new String(Files.readAllBytes(
                new File(app().getFilesDir(), "JourneyJson.txt").toPath()), StandardCharsets.UTF_8));
        List<String> types = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            types.add(records.getJSONObject(i).getString("type"));
        }
        return types;
    }

    /** Lets the given seconds pass, then the GPS gives a fix at the given speed (m/s), heading east. */
    public static void drive(float speed, int seconds) throws ClassNotFoundException {
        locate(LocationManager.GPS_PROVIDER, speed, seconds);
    }

    /** Lets the given seconds pass, then the provider gives a fix that far east at the given speed (m/s). */
    public static void locate(String provider, float speed, int seconds) throws ClassNotFoundException {
        idle(seconds);
        // At 12 m/s for 3 s the car moves 36 m, which is 36 / 85300 ≈ 0.00042° east.
        longitude += speed * seconds / 85300.0; // metres per degree of longitude at 40°N
        Location fix = new Location(provider);
        fix.setLatitude(40.0);
        fix.setLongitude(longitude);
        fix.setSpeed(speed);
        fix.setBearing(90);
        fix.setAccuracy(5);
        // The fix time comes from the host's wall clock, while the elapsed time below comes from
        // Robolectric's SystemClock, which idleFor advances.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the tasks the fix queued, and any services it started, without letting more time
        // pass.
        idle(0);
    }

    /** Lets the given milliseconds pass, then the accelerometer reads the given values (m/s²). */
    public static void sense(int millis, float x, float y, float z) {
        // Unlike idle, this does not run services afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** Runs the main looper's clock on by the given seconds (timers and alarms fire), then runs services. */
    public static void idle(int seconds) throws ClassNotFoundException {
        // idleFor advances the clock and runs, in order, every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        runServices();
    }

    /**
     * Reads a static field only (null receiver); setAccessible allows private fields.
     */
    private static Object get(Class<?> cls, String name) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
