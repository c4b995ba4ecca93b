package com.talletix.mifm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.talletix.mifm.lib.common_util.SharedPreferencesManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    protected static final ApiServer SERVER;

    static {
        try {
            SERVER = ApiServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("mifm.server", SERVER.url());
    }

    @Before
    public void reopenPreferences() throws IllegalAccessException {
        for (Field field : SharedPreferencesManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == SharedPreferences.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        SharedPreferencesManager.initialize();
    }

    /** Runs the main looper until the condition holds (server replies come back on it), 10 s at most. */
    public static void await(BooleanSupplier condition) {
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
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
