/*
 * Base of the app's Robolectric tests. One ApiServer is started for the whole JVM, and the app
 * learns its URL from the mifm.server system property. Before each test the static preference
 * handles are cleared and reopened on the new application, and the active network is marked
 * validated. The helpers play the system's part: bindMainService answers bindings to MainService,
 * startedBy launches the activity that another one asked for, and await pumps the main looper
 * until server replies have been handled.
 */
package com.talletix.mifm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.talletix.mifm.lib.common_util.SharedPreferencesManager;
import com.talletix.mifm.main.MainService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Tests of the app against the stand-in server. Robolectric gives every test a new application,
 * but the app's statics outlive it: the preference handles are opened again on this test's
 * application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started once, when the class is loaded, and shared by every test in the JVM.
     */
    protected static final ApiServer SERVER;

    static {
        try {
            SERVER = ApiServer.start();
        } catch (IOException e) {
            // A server that cannot start fails class loading, and with it every subclass's tests.
            throw new IllegalStateException(e);
        }
        // Set before any test runs, so the app reads this server's URL.
        System.setProperty("mifm.server", SERVER.url());
    }

    @Before
    public void reopenPreferences() throws IllegalAccessException {
        // Every static SharedPreferences field is nulled, whatever its name, so that initialize
        // opens them again on this test's application.
        for (Field field : SharedPreferencesManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == SharedPreferences.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        SharedPreferencesManager.initialize();
        // the phone is online: the forms ask for a validated network before a request
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    /** Gives the system's side of MainActivity's MainService binding the service's own binder. */
    public static MainService bindMainService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MainService.class);
        // The service is created but not bound by Robolectric; its onBind result is registered for
        // the component, so a later bindService to MainService connects to this instance.
        MainService service = Robolectric.buildService(MainService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(bind));
        return service;
    }

    /** Starts the activity that the given one asked for, as the system resolves it (implicit intents too). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedBy(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // fail throws, so a null intent never reaches the lookup below.
            fail("nothing started from " + from.getClass().getSimpleName());
        }
        // An explicit intent names its class; an implicit one is resolved by the package manager,
        // so a matching filter must be registered first, as Start does for the auto-start page.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : from.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        try {
            // setup takes the activity through create, start and resume; idling the main looper
            // then runs what those steps posted.
            T activity = Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
            idleMain();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server replies come back on it), 10 s at most. */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline, because replies arrive on other threads: each round sleeps 20 ms
        // and idles the main looper, and a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idleMain();
        }
    }
}
