/*
 * Checks the news speech settings screen. The voice and mode rows each open a list dialog, and a
 * pick is stored in InfoUtil and shown on the screen only when confirmed. A fresh screen shows
 * voice 0 and the online tip, and choosing mode 1 swaps that tip for the offline one. The weather
 * switch changes its stored flag on a single click. Every pick reads ShadowDialog.getLatestDialog,
 * so it must follow the click that opened its dialog.
 */
package com.talletix.mifm.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.R;
import com.talletix.mifm.util.InfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NewsSettingTest extends AppTest {

    /** Picks a row of the list dialog shown last; confirms the choice when asked to. */
    private static void pick(int row, boolean confirm) {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // The view passed is null, and the row index serves as both position and id.
        rows.performItemClick(null, row, row);
        // The right button confirms and the left one cancels; the two getSpeechvoice checks below
        // rely on this.
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.dialog_button_right : R.id.dialog_button_left).performClick();
    }

    private static String text(NewsSetting screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void voiceModeAndWeatherAreStoredAndShown() {
        NewsSetting screen = Robolectric.buildActivity(NewsSetting.class).setup().get();
        String[] voices = screen.getResources().getStringArray(R.array.speech_voice);
        String[] modes = screen.getResources().getStringArray(R.array.speech_mode);
        assertEquals(voices[0], text(screen, R.id.speech_voice_statio));
        assertEquals(screen.getString(R.string.news_online_tip), text(screen, R.id.mode_vaule));

        screen.findViewById(R.id.speech_voice).performClick();
        pick(2, true);
        assertEquals(2, InfoUtil.getSpeechvoice());
        assertEquals(voices[2], text(screen, R.id.speech_voice_statio));
        // a choice not confirmed is not kept
        screen.findViewById(R.id.speech_voice).performClick();
        pick(3, false);
        // After picking row 3 and cancelling, voice 2 from the earlier confirmed pick is still
        // stored.
        assertEquals(2, InfoUtil.getSpeechvoice());

        screen.findViewById(R.id.speech_mode).performClick();
        pick(1, true);
        assertEquals(1, InfoUtil.getSpeechMode());
        assertEquals(modes[1], text(screen, R.id.speech_mode_type));
        // Mode 1 changes the tip under the mode row from the online text to the offline text.
        assertEquals(screen.getString(R.string.news_offline_tip), text(screen, R.id.mode_vaule));

        screen.findViewById(R.id.speech_weather_op).performClick();
        assertFalse(InfoUtil.getNewsWeather());
    }
}
