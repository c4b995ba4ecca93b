/*
 * Tests the violation query screen. Once the rules data is fetched, it tells the screen how many
 * engine digits a region needs and whether to ask for a chassis number. The dialogs then fill in
 * the plate and the engine number, and the query opens a WebActivity on a server URL that carries
 * the user, phone, plate and engine. The second test stores the rules first, then sets a city in
 * LibInfoUtil, and checks the plate prefix a newly built screen presets.
 */
package com.talletix.mifm.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.SignedInTest;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.lib.common_ui.ui.widget.SelectorTextView;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ViolationActicityTest extends SignedInTest {

    /** Types into the edit dialog shown last and confirms it; gives the dialog. */
    private static Dialog enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        dialog.findViewById(R.id.dialog_button_right).performClick();
        return dialog;
    }

    @Test
    public void queriesTheViolationsOfTheEnteredCar() throws Exception {
        // This phone number reappears in the query URL as the tel parameter.
        UserInfoCache.setPhone("13800000000");
        ViolationActicity screen = Robolectric.buildActivity(ViolationActicity.class).setup().get();
        // the rules file is fetched once: 京 plates need the engine number (6) but no chassis number
        await(() -> MIFMDataManager.getInstance().eCodeSize == 6);
        assertEquals(View.GONE, screen.findViewById(R.id.personal_chassis_number).getVisibility());

        screen.findViewById(R.id.personal_plate_number).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_roller_right).performClick();
        enter("a1234");
        screen.findViewById(R.id.personal_engine_number).performClick();
        // "e12" is shorter than the 6 digits required, so the dialog stays open and a toast names
        // the required length.
        assertTrue(enter("e12").isShowing());
        assertEquals(screen.getString(R.string.engine_number_must, 6), ShadowToast.getTextOfLatestToast());
        enter("e12345");

        screen.findViewById(R.id.query).performClick();
        WebActivity web = startedBy(screen);
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The plate is URL-encoded as UTF-8 because of 京, and the engine number arrives in
        // capitals. The check uses startsWith, so further parameters may follow.
        assertTrue(url, url.startsWith(SERVER.url() + "car/vi?user_id=" + uid + "&tel=13800000000&carnumber="
                + URLEncoder.encode("京AA1234", "UTF-8") + "&cardrive=E12345"));
        // The page is actually fetched from the test server, and it must mention the queried
        // plate.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("京AA1234"));
        }
        // the queried car is saved to the user's cars
        await(() -> carInfo("4").contains("京AA1234"));
    }

    @Test
    public void presetsThePlatePrefixOfTheCityThePhoneIsIn() {
        UserInfoCache.setPhone("13800000000");
        Robolectric.buildActivity(ViolationActicity.class).setup();
        // The first screen is built only to fetch the rules; waiting for the 4 stored rows means
        // the screens built afterwards read stored rules.
        await(() -> MIFMDataManager.getInstance().getViolateDao().getAllData().size() == 4);
        // The city is set before the screen is built, and only screens built after the change are
        // checked.
        LibInfoUtil.setCity("广州市");
        ViolationActicity screen = Robolectric.buildActivity(ViolationActicity.class).setup().get();
        assertEquals("粤A", ((SelectorTextView) screen.findViewById(R.id.personal_plate_number_state1)).getText());
        // Beijing's prefix in the rules is the province alone: the default keeps its letter
        LibInfoUtil.setCity("北京市");
        screen = Robolectric.buildActivity(ViolationActicity.class).setup().get();
        assertEquals("京A", ((SelectorTextView) screen.findViewById(R.id.personal_plate_number_state1)).getText());
    }
}
