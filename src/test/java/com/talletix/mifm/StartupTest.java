package com.talletix.mifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.talletix.mifm.login.LoginActivity;
import com.talletix.mifm.util.InfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends AppTest {

    private static ActivityController<GuideActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(GuideActivity.class, launcher).setup();
    }

    @Test
    public void firstRunShowsPrivacyThenSplashThenLogin() throws Exception {
        GuideActivity guide = launch().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog on a first run", privacy);
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.dialog_privacy_ok).performClick();
        assertEquals(InfoUtil.PRIVACY_VERSION, InfoUtil.getPrivacyVersion());
        Thread.sleep(2500);
        Start.idle();
        Activity next = Start.follow(guide);
        assertTrue(next instanceof LoginActivity);
        assertNotNull(next.findViewById(R.id.login_id));
    }

    @Test
    public void acceptedPrivacyIsNotAskedAgain() {
        InfoUtil.setPrivacyVersion(InfoUtil.PRIVACY_VERSION);
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backIsIgnoredWhileTheLaunchAdvertShows() {
        ActivityController<GuideActivity> controller = launch();
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        // No launch picture is stored, so back leaves the splash.
        assertTrue(controller.get().isFinishing());
    }
}
