/*
 * Drives the app's launcher activity, GuideActivity, through its first screens under Robolectric.
 * A first run shows the privacy dialog, whose confirmation stores the current privacy version and,
 * after the splash delay, leads to the login screen. A stored version skips the dialog. A launch
 * advert whose picture and ID are already in place makes back presses be ignored. Stored state is
 * set before launch() because setup() runs the activity's whole start-up in one go, so anything
 * set afterwards would be read too late.
 */
package com.talletix.mifm;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.talletix.mifm.advert.AdvertInfoUtil;
import com.talletix.mifm.advert.AdvertManager;
import com.talletix.mifm.login.LoginActivity;
import com.talletix.mifm.util.InfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class StartupTest extends AppTest {

    /**
     * Builds the activity from a MAIN/LAUNCHER intent, as the home screen would start it, and
     * takes it through create, start and resume.
     */
    private static ActivityController<GuideActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(GuideActivity.class, launcher).setup();
    }

    @Test
    public void firstRunShowsPrivacyThenSplashThenLogin() throws Exception {
        GuideActivity guide = launch().get();
        // Null here means no dialog was shown at all during setup.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog on a first run", privacy);
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.dialog_privacy_ok).performClick();
        assertEquals(InfoUtil.PRIVACY_VERSION, InfoUtil.getPrivacyVersion());
        // Waits out the splash in real time, then runs whatever the main looper has queued, so the
        // move to the next screen has happened before it is checked.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        Activity next = startedBy(guide);
        assertTrue(next instanceof LoginActivity);
        assertNotNull(next.findViewById(R.id.login_id));
    }

    @Test
    public void acceptedPrivacyIsNotAskedAgain() {
        // With the current version already stored, the guide finds nothing new to accept and must
        // show no dialog.
        InfoUtil.setPrivacyVersion(InfoUtil.PRIVACY_VERSION);
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backIsIgnoredWhileTheLaunchAdvertShows() {
        InfoUtil.setPrivacyVersion(InfoUtil.PRIVACY_VERSION);
        // Requests the launch advert first, and the wait below holds until both its picture file
        // and its ID are stored, so the guide finds a complete advert when it starts.
        AdvertManager.getInstance().getAdvert(AdvertManager.TYPE_KP);
        await(() -> new File(AdvertManager.PATH_LAUNCH_ACTIVE, "Launch_Pic").exists() && AdvertInfoUtil.getLaunchID() > 0);
        ActivityController<GuideActivity> controller = launch();
        assertTrue(controller.get().findViewById(R.id.guide_active_img).isShown());
        // Back goes through the dispatcher, as a real key press would; the assertion below checks
        // the screen did not start finishing.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        assertFalse(controller.get().isFinishing());
    }
}
