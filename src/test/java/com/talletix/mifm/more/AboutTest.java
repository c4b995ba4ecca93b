/*
 * Robolectric tests of the About screen, reached from the main screen's drawer. One test walks
 * About to Protocol to the two web pages and checks their titles and loaded addresses. The other
 * two start from the update dialog the main screen shows after login, follow it to the update
 * panel, and check what happens when a download is asked for without Wi-Fi. mainWithDrawer is
 * shared with UserRightTest, and each test logs in with its own phone number.
 */
package com.talletix.mifm.more;

import static com.talletix.mifm.main.MainScreenTest.follow;
import static com.talletix.mifm.main.MainScreenTest.launchMain;
import static com.talletix.mifm.main.MainScreenTest.logIn;
import static com.talletix.mifm.main.MainScreenTest.openDrawer;
import static com.talletix.mifm.main.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.main.MainScreenAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class AboutTest extends MainScreenAppTest {

    /** The main screen of a logged-in user, with its drawer opened */
    static MainActivity mainWithDrawer(String phone) throws Exception {
        // Logging in has to come before launchMain, so the main screen opens as a signed-in user.
        logIn(phone);
        MainActivity main = launchMain().get();
        openDrawer(main);
        return main;
    }

    @Test
    public void aboutShowsTheVersionAndProtocolOpensPrivacyAndLicence() throws Exception {
        MainActivity main = mainWithDrawer("13800000011");
        main.findViewById(R.id.more_about).performClick();
        // follow turns the activity started by the main screen into a running AboutActivity, so
        // its views can be read.
        AboutActivity about = follow(main, AboutActivity.class);
        // The expected text is built from the same format resource filled with V3.1.7, so the
        // check does not depend on the wording of the resource.
        assertEquals(about.getString(R.string.app_version, "V3.1.7"), text(about, R.id.about_app_version));

        about.findViewById(R.id.about_protocol).performClick();
        ProtocolActivity protocol = follow(about, ProtocolActivity.class);
        protocol.findViewById(R.id.privacy_policy).performClick();
        WebActivity privacy = follow(protocol, WebActivity.class);
        assertEquals(privacy.getString(R.string.privacy_policy), text(privacy, R.id.title_main));
        // Only the end of the address is checked, so the host part can change without breaking the
        // test.
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/userprivate_en.html"));
        protocol.findViewById(R.id.user_license).performClick();
        WebActivity licence = follow(protocol, WebActivity.class);
        assertEquals(licence.getString(R.string.user_agreement), text(licence, R.id.title_main));
        assertTrue(shadowOf((WebView) licence.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/useragent_en.html"));
    }

    @Test
    public void updateDialogLeadsToTheUpdatePanel() throws Exception {
        logIn("13800000012");
        MainActivity main = launchMain().get();
        // The update dialog comes up some time after the main screen starts, so the test waits
        // until the latest dialog exists and is showing before it reads it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title carries 3.1.8 without a V, while the panel below shows V3.1.8.
        assertEquals(main.getString(R.string.update_dialog_title, "3.1.8"), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The right-hand button is the one that leads to the About screen's update panel.
        dialog.findViewById(R.id.dialog_button_right).performClick();

        AboutActivity about = follow(main, AboutActivity.class);
        // The update panel is shown only once its details have loaded, so its fields are read
        // after it becomes visible.
        await(() -> about.findViewById(R.id.update_info).isShown());
        assertEquals(about.getString(R.string.update_latest_version, "V3.1.8"), text(about, R.id.update_latest_version));
        assertEquals("Fixes and improvements", text(about, R.id.update_latest_info));
        assertEquals(about.getString(R.string.update_download), text(about, R.id.update_ok));
    }

    @Test
    public void downloadOfflineCanBeAskedForAgainAfterTheDialogIsClosed() throws Exception {
        logIn("13800000013");
        MainActivity main = launchMain().get();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        AboutActivity about = follow(main, AboutActivity.class);
        await(() -> about.findViewById(R.id.update_info).isShown());

        ConnectivityManager cm = about.getSystemService(ConnectivityManager.class);
        // Empty capabilities give the active network no transport at all, so the download is taken
        // to be off Wi-Fi and the warning dialog is raised instead.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        about.findViewById(R.id.update_ok).performClick();
        Dialog noWifi = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.No_WIFI), ((TextView) noWifi.findViewById(R.id.dialog_title)).getText().toString());
        // The left-hand button closes the warning without starting the download.
        noWifi.findViewById(R.id.dialog_button_left).performClick();

        about.findViewById(R.id.update_ok).performClick();
        // A second tap must bring up a new showing dialog, which proves that closing the first one
        // did not leave the download blocked.
        assertTrue(ShadowDialog.getLatestDialog() != noWifi && ShadowDialog.getLatestDialog().isShowing());
    }
}
