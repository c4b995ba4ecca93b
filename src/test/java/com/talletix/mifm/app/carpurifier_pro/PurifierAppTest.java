/*
 * Base for the tests that need the purifier in range. Before each test it resets the app's statics
 * that outlive a test and grants location, and it builds a fresh Purifier that answers GATT
 * connections to MAC. Tests then call connect() or open() and follow() screens. Every screen
 * opened this way is kept, so that leave() can destroy it, drop the link and stop the app's
 * timers. Writes to the purifier must be spaced with nextWrite(), and waits on the app's long
 * timers use awaitLong().
 */
package com.talletix.mifm.app.carpurifier_pro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miot.api.MiotManager;
import com.talletix.mifm.AppTest;
import com.talletix.mifm.app.carpurifier_pro.activity.CarPurifierProActivity;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.carpurifier_pro.database.CPPDatabase;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.scan.BluetoothScanManager;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.util.NetInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Purifier;

/**
 * Tests with the stand-in purifier nearby: it advertises to Android's BLE scanner and answers a
 * GATT connection to its address through Robolectric's Bluetooth shadows. The app's statics that
 * outlive a test (the plug-in's link, the MIOT links, the scan, observers, the database) are reset.
 */
public abstract class PurifierAppTest extends AppTest {
    protected static final String MAC = "C8:0F:10:00:06:53";
    protected Purifier purifier;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void purifierNearby() {
        // The managers below are singletons, so without this reset a test would inherit the
        // previous test's observers, scans, link and open database.
        UIManager.getInstance().removeAll();
        BluetoothScanManager.instance.removeAll();
        PluginBluetoothManager.instance.disConnect();
        MiotManager.getInstance().close();
        // The database is closed only if an earlier test opened it.
        if (CPPDatabase.getCPPDatabase() != null) {
            CPPDatabase.getCPPDatabase().closeDB();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LibInfoUtil.setLocationPermission(true);
        NetInfoUtil.setLoginState(1);
        UserInfoCache.setUserID("10001");
        // A new Purifier each test, so changes one test makes to its fields never reach the next.
        purifier = nearby();
    }

    /** The stand-in purifier at MAC with the phone's Bluetooth on: a GATT connection to MAC reaches it. */
    protected static Purifier nearby() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The product id 653 is the one the launch intent and the search intent carry.
        Purifier purifier = new Purifier(MAC, 653);
        // The interceptor runs when the app calls connectGatt on MAC. It registers the purifier's
        // services for discovery and allows notifications on every characteristic, so the app can
        // subscribe after discovery.
        shadowOf(adapter.getRemoteDevice(MAC)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            for (BluetoothGattService service : purifier.services()) {
                shadow.addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
            // Posted to the main looper so the connection callback arrives after connectGatt has
            // returned, as a real link reports it later. connected(link) runs first, so the
            // purifier can already send notifications when the app sees the connection.
            new Handler(Looper.getMainLooper()).post(() -> {
                purifier.connected(new Purifier.Link() {
                    @Override
                    public void notify(BluetoothGattCharacteristic characteristic) {
                        // A notification from the purifier goes into the app's own GATT callback,
                        // carrying the characteristic's current value.
                        shadow.getGattCallback().onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
                    }

                    @Override
                    public void disconnect() {
                        shadow.notifyDisconnection(MAC);
                    }
                });
                shadow.notifyConnection(MAC);
            });
        });
        return purifier;
    }

    /** The purifier (or another) advertises from now on. */
    protected static void advertise(Purifier purifier) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scan result uses RSSI -50 and timestamp 0. It stays in the shadow scanner, so later
        // scans find it too.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(purifier.mac),
                ScanRecord.parseFromBytes(purifier.advertisement()), -50, 0));
    }

    /** Closes the screens and the link, and drops the app's timers still waiting, as leaving the app would. */
    @After
    public void leave() {
        for (ActivityController<?> controller : opened) {
            // A test may already have destroyed a screen; only screens that are still alive go
            // through pause, stop and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        PluginBluetoothManager.instance.disConnect();
        // Stops the app's pooled tasks, so a timer left over from this test cannot fire in the
        // next one.
        ThreadPool.shutDownNow();
    }

    /** Opens the screen as the system would. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        // setup() takes the screen through create, start and resume and makes it visible. It is
        // recorded first, so leave() destroys it even if the test fails.
        return controller.setup().get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /**
     * Connects the plug-in to the purifier as the scan screen does, waits until it has read the
     * purifier (the versions are read last), and opens the purifier screen.
     */
    protected CarPurifierProActivity connect() {
        PluginBluetoothManager.instance.invokeMethod("method.connect", MAC);
        // Connected alone is not enough: the wait also needs a non-empty version, because the
        // versions are read last, and so the other values are in place when the screen opens.
        await(() -> PluginBluetoothManager.instance.isConnected() && !StringUtil.isEmpty(PluginBluetoothManager.instance.getBtVersion()));
        return open(CarPurifierProActivity.class);
    }

    /** Waits out the 200 ms in which IXmPluginBluetoothManager.write drops a further write. */
    protected static void nextWrite() throws InterruptedException {
        Thread.sleep(200);
    }

    /** Starts the activity that the given one asked for, as the system would (implicit intents resolved). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An explicit intent names its class. Otherwise the package manager resolves it, and with
        // no match resolve() fails on a null ResolveInfo.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolve(intent);
        try {
            return open((Class<T>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info.activityInfo.name;
    }

    /** Like await, for the conditions that wait on the app's own longer timers (up to 45 s). */
    protected static void awaitLong(BooleanSupplier condition) {
        // At most four waits whose timeouts are swallowed, stopping early once the condition
        // holds. The fifth wait lets its failure through.
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) {
            try {
                await(condition);
            } catch (AssertionError e) {
                // waits on
            }
        }
        await(condition);
    }

    /** The shown view under root whose text is text, or null. */
    protected static TextView findText(View root, String text) {
        // contentEquals compares the characters of the CharSequence, so a styled text still
        // matches. A hidden view never matches, even if its text is equal.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order. The first shown match is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
