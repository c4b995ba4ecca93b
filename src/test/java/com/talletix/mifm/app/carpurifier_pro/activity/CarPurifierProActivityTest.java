/*
 * Drives CarPurifierProActivity against the purifier object from PurifierAppTest under
 * Robolectric. Tests either go through the scan screen or call connect(), then change purifier
 * fields and call refresh() to push new reports, and await the screen text or purifier state that
 * follows. nextWrite() is called between successive commands, and dialogs are reached through
 * ShadowDialog.getLatestDialog().
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.app.carpurifier_pro.PurifierAppTest;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.carpurifier_pro.widget.FanCircleSeekBar;
import com.talletix.mifm.bluetooth.BluetoothDeviceScanActivity;
import com.talletix.mifm.lib.share.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

public class CarPurifierProActivityTest extends PurifierAppTest {

    /**
     * Reads a TextView's current text; the cast throws if the id names another kind of view.
     */
    private static String text(CarPurifierProActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theScreenFindsAndConnectsThePurifier() {
        // Advertising before the screen opens lets the scan list show exactly one device to click.
        advertise(purifier);
        CarPurifierProActivity screen = open(CarPurifierProActivity.class);
        BluetoothDeviceScanActivity scan = follow(screen);
        ListView list = scan.findViewById(R.id.device_list);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Waits for both conditions: the manager reports the connection, and the scan screen has
        // finished itself after the pick.
        await(() -> PluginBluetoothManager.instance.isConnected() && scan.isFinishing());
        await(() -> "Auto mode".equals(text(screen, R.id.title_subtitle)));
    }

    @Test
    public void withNoPurifierFoundTheScreenOffersAnotherSearch() {
        CarPurifierProActivity screen = open(CarPurifierProActivity.class);
        // Closing the scan screen without a pick leads to the not-found message, which gets the
        // longer awaitLong wait.
        follow(screen).finish();
        awaitLong(() -> findText(screen.getWindow().getDecorView(), "The device was not found") != null);
        findText(screen.getWindow().getDecorView(), "Search").performClick();
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals("roidmi.action.BluetoothDeviceScanActivity", again.getAction());
        // The new search starts the scan activity through its action name and carries the deviceId
        // extra again.
        assertEquals(653, again.getIntExtra("deviceId", -1));
    }

    @Test
    public void powerGearsAndFanSpeedAreWhatThePurifierReports() throws InterruptedException {
        // Screen dark and mirror flip are set beforehand, and the check after the silent gear
        // confirms that changing the gear leaves both as they were.
        purifier.screenDark = true;
        purifier.mirrorFlip = true;
        purifier.refresh();
        CarPurifierProActivity screen = connect();
        screen.findViewById(R.id.cp_pro_silent).performClick();
        await(() -> purifier.gear == 1 && "Silent mode".equals(text(screen, R.id.title_subtitle)));
        assertTrue(purifier.screenDark && purifier.mirrorFlip);
        nextWrite();
        screen.findViewById(R.id.cp_pro_favorite).performClick();
        await(() -> purifier.gear == 2 && "Favorite mode".equals(text(screen, R.id.title_subtitle)));
        nextWrite();
        screen.findViewById(R.id.cp_pro_favorite).performLongClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        FanCircleSeekBar bar = dialog.findViewById(R.id.rotate_speed);
        await(() -> bar.getWidth() > 0);
        // A touch down and up at three quarters of the bar's width picks a speed, expected between
        // 5000 and 9000 exclusive. The bar must be laid out first, hence the wait on its width.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * 3 / 4f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4f, 10, 0));
        int speed = bar.getRotateSpeed();
        assertTrue(speed > 5000 && speed < 9000);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The speed is checked both on the purifier and in the DeviceInfo singleton, so the OK
        // button has to write it and store it.
        await(() -> purifier.speed == speed && DeviceInfo.getInstance().getRotateSpeed() == speed);
        nextWrite();
        screen.findViewById(R.id.cp_pro_power).performClick();
        // After power off, the power button's content description reads Start.
        await(() -> !purifier.power && "Start".contentEquals(screen.findViewById(R.id.cp_pro_power).getContentDescription()));
    }

    /** A gear report that ends before the mirror flip byte, as from a purifier without that switch. */
    @Test
    public void aGearReportWithoutTheMirrorFlipStillShowsTheGear() {
        CarPurifierProActivity screen = connect();
        BluetoothGattCharacteristic gear = new BluetoothGattCharacteristic(UUID.fromString("0000ffd3-0000-1000-8000-00805f9b34fb"), 0, 0);
        // Adding the characteristic to a new service with the UUID of the purifier's first service
        // gives it that parent service.
        new BluetoothGattService(purifier.services().get(0).getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(gear);
        gear.setValue(new byte[]{0x4D, 0x01, 0x01, 0x03, 0x20, 0x00});
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        // The notification is delivered by calling the callback of the first GATT connection to
        // the purifier's address directly.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, gear);
        await(() -> "Silent mode".equals(text(screen, R.id.title_subtitle)));
    }

    @Test
    public void theTitleSharesTheScreen() {
        CarPurifierProActivity screen = connect();
        View share = screen.findViewById(R.id.title_end_second);
        assertTrue(share.isShown());
        assertEquals("Share", share.getContentDescription());
        share.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void theInfoPanelShowsThePurifiersValues() {
        CarPurifierProActivity screen = connect();
        // The other info values are read only once the day value has appeared.
        await(() -> "80".equals(text(screen, R.id.day)));
        assertEquals("12.6", text(screen, R.id.voltage));
        assertEquals("Good", text(screen, R.id.tem));
        assertEquals("Running for 2.5 hours", text(screen, R.id.run_time_title));
        // Raising pm to 180 changes the tem text from Good to Poor, and the voltage fault shows
        // the tip view with its message.
        purifier.pm = 180;
        purifier.voltageFault = true;
        purifier.refresh();
        await(() -> "Poor".equals(text(screen, R.id.tem)) && "Voltage abnormal".equals(text(screen, R.id.tip_title)));
        assertTrue(screen.findViewById(R.id.tip_view).isShown());
    }
}
