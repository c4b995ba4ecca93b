package com.talletix.mifm;

import android.content.SharedPreferences;

import com.talletix.mifm.lib.common_util.SharedPreferencesManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives every test a new application, but the app's statics outlive it: the
 * preference handles are opened again on this test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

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
}
