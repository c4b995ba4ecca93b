/*
 * Robolectric test of the two switches on the settings screen, for voice prompts and for the
 * restriction reminder. Each click changes the switch and the mode stored behind it.
 * TrafficHelper.isTip follows the restriction mode, and a second settings screen shows that the
 * stored modes are read back when the screen opens.
 */
package com.talletix.mifm.more;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talletix.mifm.R;
import com.talletix.mifm.SignedInTest;
import com.talletix.mifm.lib.common_ui.ui.widget.SwitchButton;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.traffic.TrafficHelper;
import com.talletix.mifm.util.InfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SettingActivityTest extends SignedInTest {

    private static boolean on(SettingActivity screen, int id) {
        // SwitchButton keeps its state in a private switchOn field, so it is read by reflection.
        return ReflectionHelpers.<Boolean>getField(screen.<SwitchButton>findViewById(id), "switchOn");
    }

    @Test
    public void switchesTurnVoicePromptsAndTheRestrictionReminderOff() {
        // An area is selected before the screen opens; isTip is true afterwards while the
        // restriction mode is on.
        AreaUtils.setSelectId(1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(on(settings, R.id.setting_voice_state));
        assertTrue(on(settings, R.id.setting_voice_restriction_state));
        assertTrue(TrafficHelper.isTip());

        settings.findViewById(R.id.setting_voice_state).performClick();
        settings.findViewById(R.id.setting_voice_restriction_state).performClick();
        // The voice switch writes to InfoUtil and the restriction switch to LibInfoUtil, two
        // different stores.
        assertFalse(InfoUtil.getCurrentVoiceMode());
        assertFalse(LibInfoUtil.getCurrentVoiceRestrictionMode());
        assertFalse(on(settings, R.id.setting_voice_restriction_state));
        // the restriction reminder is what the daily check and the voice prompt ask for
        assertFalse(TrafficHelper.isTip());

        // a screen opened later shows the stored modes
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A new screen shows both switches off, taken from the stored modes and not from the first
        // screen.
        assertFalse(on(again, R.id.setting_voice_state));
        assertFalse(on(again, R.id.setting_voice_restriction_state));
        again.findViewById(R.id.setting_voice_restriction_state).performClick();
        // Turning the restriction reminder back on makes isTip true again.
        assertTrue(TrafficHelper.isTip());
    }
}
