/*
 * Crashes a worker thread and checks that a debug build records the exception and opens
 * ExceptionActivity showing its text. The test only lets the thread die, then reads and builds the
 * activity the application was asked to start.
 */
package com.talletix.mifm.lib.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.lib.analytics.database.AnalyticsDBHelper;
import com.talletix.mifm.lib.common_util.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ExceptionActivityTest extends AppTest {

    @After
    public void releaseBuild() {
        // isDebug is static, so it is put back after each test.
        LogUtil.isDebug = false;
    }

    @Test
    public void anUncaughtExceptionIsRecordedAndListed() throws InterruptedException {
        // Closed first, as MainScreenAppTest does for the app's other database helpers, since the
        // helper outlives earlier tests' applications.
        AnalyticsDBHelper.closeDB();
        // a debug build opens the crash log after a crash
        LogUtil.isDebug = true;
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("sensor went away");
        });
        worker.start();
        // join returns only after the dying thread's uncaught-exception handler has run, so the
        // crash log intent is already queued.
        worker.join();

        Intent crashLog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), crashLog.getComponent().getClassName());
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, crashLog).setup().get();
        String listed = ((TextView) screen.findViewById(R.id.exception_content)).getText().toString();
        // The first line holds the exception class and its message, and the test's class appears
        // through the lambda's stack frame.
        assertTrue(listed, listed.startsWith("java.lang.IllegalStateException: sensor went away"));
        assertTrue(listed, listed.contains("ExceptionActivityTest"));
    }
}
