/*
 * Base class for the plug-in tests. Before each test it grants the Bluetooth and location
 * permissions, makes the phone look online, and clears the plug-in state that survives between
 * tests. After each test it drops the link. The helpers chain in a fixed order: logIn signs in,
 * transmitter links a device, mainScreen binds MainService and builds the main screen, and
 * tapDevice opens what the device row starts. openDevice runs them all and waits until the
 * device's settings have been read. settle polls a condition while it drives the main looper, so
 * replies from background threads get handled.
 */
package com.talletix.mifm.app.bc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.R;
import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.database.BCDBHelper;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.login.LoginManager;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.main.MainService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import standin.FmApis;
import standin.FmTransmitter;

/**
 * The FM transmitter plug-in's jobs, run from the main screen's device row with the stand-in
 * transmitter. The plug-in's singletons outlive each test's application: the link is dropped and
 * the plug-in database closed around every test.
 */
public abstract class FmTest extends AppTest {
    /**
     * Shared by every instance and bumped once per instance; JUnit builds a new instance for each
     * test, so each test gets its own last MAC byte.
     */
    private static int nextDevice = 0x10;
    protected Application app;
    /** This test's transmitter: a MAC of its own, so the server's report of it is this test's */
    protected final String mac = String.format("C0:2E:26:00:28:%02X", nextDevice++);
    protected FmTransmitter fm;
    protected MainActivity main;

    @Before
    public void freshPlugIn() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the phone is online
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // A validated capability on the active network is what makes the connectivity check report
        // the phone as online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The plug-in's database and its list of screens outlive the application of the previous
        // test, so both are reset before this one starts.
        BCDBHelper.closeDB();
        UIManager.getInstance().removeAll();
        // a recommended-channel request of an earlier test may never have come back
        org.robolectric.util.ReflectionHelpers.setField(DataManager.getInstance(), "isGettingData", false);
    }

    @After
    public void dropLink() {
        // Without dropping the link, the next test would find the singleton still connected to
        // this test's device.
        PluginBluetoothManager.instance.disConnect();
        UIManager.getInstance().removeAll();
    }

    /** A new (BLE) transmitter, paired and on the phone's A2DP link. */
    protected FmTransmitter transmitter() throws Exception {
        // The name decides the protocol: one containing "roidmi" is taken as a new BLE device,
        // unlike the old device built in BCMainActivityTest.
        fm = new FmTransmitter(app, "Roidmi C BLE", mac).link();
        return fm;
    }

    /**
     * Opens the device from the main screen's row (not a first run) with the transmitter linked
     * (a new one unless the test made its own), signed in, and waits until the plug-in has read
     * the device's settings: on new devices the ring switch is read last and its answer sends the
     * device report.
     */
    protected BCMainActivity openDevice() throws Exception {
        logIn("13900000001");
        if (fm == null) {
            transmitter();
        }
        // Marks the device as connected in the stored Bluetooth info before the main screen reads
        // it.
        BTInfoUtil.setIsConnect(289);
        main = mainScreen();
        BCMainActivity device = startedBy(tapDevice(main));
        // New devices send the server report after the ring switch is read, which is the last
        // read, so the report's arrival marks the end of reading.
        if (fm.isNew) {
            settle(() -> FmApis.report(mac.replace(":", "")) != null);
        } else {
            // old devices are asked only channel, id and colour: the colour comes last
            settle(() -> BCInfoUtil.getCurrentChannel() == fm.channel() && PluginBluetoothManager.instance.getLedColor() == 3);
        }
        return device;
    }

    /** Signs in through the stand-in server (code request, then login). */
    protected static void logIn(String phone) throws Exception {
        // The code from before the request is kept, so the wait below needs a new code and cannot
        // accept one left over from an earlier test.
        String before = SERVER.lastCode();
        NetWorkHelper.post(NetWorkHelper.URL_GET_VERCODE, new JSONObject().put("type", 1).put("phone", phone), null);
        await(() -> SERVER.lastCode() != null && !SERVER.lastCode().equals(before));
        LoginManager.getInstance().login(null, 1, phone, SERVER.lastCode(), 0, false);
        // A login state of 1 means signed in; login() returns before this, so the wait is needed.
        await(() -> NetInfoUtil.getLoginState() == 1);
    }

    /** The main screen, with its MainService bound (created, so it connects the transmitter). */
    protected MainActivity mainScreen() {
        // The service is bound before the activity is built, so it exists and connects the
        // transmitter when the screen starts.
        bindMainService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the device row of the main screen and opens what it asks for (the plug-in's launcher). */
    protected Activity tapDevice(MainActivity main) {
        View list = main.findViewById(R.id.listView);
        // getChildAt(0) is the first row on screen, which is taken to be the device.
        View row = ((android.widget.ListView) list).getChildAt(0);
        float x = row.getWidth() / 2f;
        // Touch coordinates are relative to the list, so the row's top offset is added: a row at
        // top 0 and 120 px high is tapped at y 60.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handler on the main looper, so the started activity is recorded before it
        // is read.
        idle();
        return startedBy(main);
    }

    protected static String text(Activity activity, int id) {
        // Throws a ClassCastException if the view with this id is not a TextView.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a SwitchButton shows on */
    protected static boolean on(Activity activity, int id) {
        // Reads the switch's private switchOn field, because the shown state is not exposed
        // otherwise.
        return org.robolectric.util.ReflectionHelpers.getField(activity.findViewById(id), "switchOn");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like await, for the device's traffic: the plug-in spaces its BLE writes a second apart, so
     * reading the device's settings after a connect takes about ten seconds.
     */
    protected static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }
}
