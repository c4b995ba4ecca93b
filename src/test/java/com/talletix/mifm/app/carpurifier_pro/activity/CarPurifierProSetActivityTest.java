package com.talletix.mifm.app.carpurifier_pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.app.carpurifier_pro.PurifierAppTest;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PurifierApis;

public class CarPurifierProSetActivityTest extends PurifierAppTest {

    /**
     * Reaches the settings screen the way a user does, from the connected main screen's title, and
     * follows the activity that click started.
     */
    private CarPurifierProSetActivity open() {
        CarPurifierProActivity screen = connect();
        screen.findViewById(R.id.title_end).performClick();
        return follow(screen);
    }

    /** Picks the row of the settings dialog the row opened, and confirms. */
    private static void choose(CarPurifierProSetActivity settings, int row, int position) {
        settings.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_listview);
        // The position is passed both as the list position and as the row id, and
        // getChildAt(position) needs that row to be one of the list's laid-out children.
        list.performItemClick(list.getChildAt(position), position, position);
        // The right button confirms the pick; the tests then await the result it sends.
        dialog.findViewById(R.id.dialog_button_right).performClick();
    }

    /**
     * Reads a TextView's current text, for comparing against the strings the screen writes.
     */
    private static String text(CarPurifierProSetActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void theSwitchesLightAndSleepTimerAreWhatThePurifierReports() throws InterruptedException {
        CarPurifierProSetActivity settings = open();
        settings.findViewById(R.id.setting_voice).performClick();
        // The voice switch turns the buzzer off, and the wait holds until the purifier and
        // DeviceInfo both report it off.
        await(() -> !purifier.buzzer && !DeviceInfo.getInstance().isBuzzerState());
        nextWrite();
        settings.findViewById(R.id.setting_turbo).performClick();
        await(() -> purifier.turbo && DeviceInfo.getInstance().isTurboState());
        nextWrite();
        settings.findViewById(R.id.setting_mirror_flip).performClick();
        await(() -> purifier.mirrorFlip && DeviceInfo.getInstance().isMirrorFlipState());
        nextWrite();
        choose(settings, R.id.screen_light, 1);
        await(() -> purifier.screenDark && "Off".equals(text(settings, R.id.screen_status)));
        // Changing the screen light must leave the mirror flip set by the previous step as it was.
        assertTrue(purifier.mirrorFlip);
        nextWrite();
        choose(settings, R.id.device_sleep, 2);
        // Position 2 of the sleep list sets 120 minutes on the purifier and shows "2 h".
        await(() -> purifier.sleepMinutes == 120 && "2 h".equals(text(settings, R.id.sleep_tip)));
        nextWrite();
        choose(settings, R.id.device_sleep, 5);
        // Position 5 sends 0 minutes, and the tip reads "Never".
        await(() -> purifier.sleepMinutes == 0 && "Never".equals(text(settings, R.id.sleep_tip)));
    }

    @Test
    public void theFirmwareRowOpensTheUpdateAndHelpOpensItsPage() {
        CarPurifierProSetActivity settings = open();
        await(() -> "21.18".equals(text(settings, R.id.device_update_version)) && settings.findViewById(R.id.device_version_tip).isShown());
        settings.findViewById(R.id.device_update).performClick();
        await(() -> {
            Intent next = shadowOf(settings).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CarPurifierProUpdateActivity.class.getName());
        });
        // Takes the update intent off the queue, so the next getNextStartedActivity returns the
        // help page's intent.
        shadowOf(settings).getNextStartedActivity();
        settings.findViewById(R.id.help).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals("roidmi.action.WebActivity", help.getAction());
        // The help page is chosen by this action string together with Web_Type 17.
        assertEquals(17, help.getIntExtra("Web_Type", 0));
        // The latest version the manager learned while the screen loaded.
        assertEquals("41", PluginBluetoothManager.instance.getLatestVersion());
    }

    @Test
    public void withTheLatestFirmwareTheRowSaysSo() {
        purifier.btVersion = PurifierApis.BLE_VERSION;
        purifier.mcuVersion = PurifierApis.MCU_VERSION;
        purifier.refresh();
        CarPurifierProSetActivity settings = open();
        settings.findViewById(R.id.device_update).performClick();
        // With nothing to update, the row only shows the latest-version toast, the tip stays
        // hidden and no activity is started.
        await(() -> settings.getString(R.string.device_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(settings.findViewById(R.id.device_version_tip).isShown());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
