/*
 * Checks that the language screen stores the choice, brings an already open screen back in that
 * language, and asks nothing when the current language is picked again. UIManager's register of
 * activities is emptied first, so only this test's screens are affected. Row 3 stores "en". Row 0
 * stores "default", which the zh-rCN qualifiers resolve to "zh".
 */
package com.talletix.mifm.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.lib.common_util.LibInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LanguageChangeActivityTest extends AppTest {

    /**
     * The list of the 13 languages offered.
     */
    private static ListView languages(LanguageChangeActivity screen) {
        return screen.findViewById(R.id.language_list);
    }

    /** The activities of earlier tests were never destroyed, so they are still registered */
    @Before
    public void forgetEarlierScreens() {
        UIManager.getInstance().removeAll();
    }

    @Test
    public void storesTheChosenLanguageAndDoesNotAskForTheCurrentOne() {
        RuntimeEnvironment.setQualifiers("zh-rCN"); // the phone's language
        // a screen already open comes up again in the chosen language
        ActivityController<LanguageChangeActivity> open = Robolectric.buildActivity(LanguageChangeActivity.class).setup();
        LanguageChangeActivity screen = Robolectric.buildActivity(LanguageChangeActivity.class).setup().get();
        assertEquals(13, languages(screen).getCount());
        languages(screen).performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        assertEquals("en", LibInfoUtil.getLanguage());
        assertTrue(screen.isFinishing());
        // The open screen's return in the new language is posted to the main looper, and idling
        // runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", open.get().getLanguage());

        // English is now the current language: choosing it again asks nothing
        LanguageChangeActivity again = Robolectric.buildActivity(LanguageChangeActivity.class).setup().get();
        // The latest dialog is remembered: picking the current language must leave it as the
        // latest.
        Dialog before = ShadowDialog.getLatestDialog();
        languages(again).performItemClick(null, 3, 3);
        assertSame(before, ShadowDialog.getLatestDialog());

        languages(again).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        // Row 0 stores "default" rather than a language code, and the open screen follows the
        // phone's zh.
        assertEquals("default", LibInfoUtil.getLanguage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("zh", open.get().getLanguage());
    }
}
