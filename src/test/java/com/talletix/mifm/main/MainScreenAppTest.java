/*
 * Gives the main-screen tests one setup and teardown around the app's singletons, which outlive
 * each test's application. Before each test the database helpers are closed, UIManager forgets its
 * activities and LoginManager is cleared. launchMain in MainScreenTest records in OPENED how to
 * close what it opened, and closeAll runs those records after the test.
 */
package com.talletix.mifm.main;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.database.MIFMHelper;
import com.talletix.mifm.feedback.dao.FBDBHelper;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.login.LoginManager;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests that open the main screen. The app's singletons outlive the test's application: their
 * databases and observers are dropped before each test, and what it opened is closed after it.
 */
public abstract class MainScreenAppTest extends AppTest {
    /**
     * Static, so the static launchMain can add to it; it is emptied after every test.
     */
    static final List<Runnable> OPENED = new ArrayList<>();

    @Before
    public void prepare() {
        MIFMHelper.closeDB();
        FBDBHelper.closeDB();
        UIManager.getInstance().removeAll();
        LoginManager.getInstance().clear();
    }

    /** Closes the main screens and services the test opened, as the system does, and forgets the device state. */
    @After
    public void closeAll() {
        // Runs the records in the order they were added, then empties the list so none runs twice.
        OPENED.forEach(Runnable::run);
        OPENED.clear();
        // Reports 902 for 289, replacing any 901 report a test sent to show the device connected.
        UIManager.getInstance().onConnectChange(289, 902);
    }
}
