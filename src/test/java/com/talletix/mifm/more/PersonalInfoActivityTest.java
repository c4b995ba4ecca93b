/*
 * Robolectric test of the personal info screen for a signed-in user. It stores a nickname and adds
 * two cars on the fake server, then checks the id and nickname, that the screen makes a default
 * car, that the default can be moved, and that logging out clears the login state. defaults()
 * reads back the server's selected flags, so every change is checked both on screen and on the
 * server.
 */
package com.talletix.mifm.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.SignedInTest;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalInfoActivityTest extends SignedInTest {

    /** selected of each of the user's cars on the server, in the order added */
    private String defaults() throws JSONException {
        // The JSON text from the server is parsed as an array of cars in the order they were
        // added.
        JSONArray cars = new JSONArray(carInfo("4"));
        StringBuilder selected = new StringBuilder();
        for (int i = 0; i < cars.length(); i++) {
            // Each car adds its selected flag as one digit, so with the first car as default the
            // result is "10".
            selected.append(cars.getJSONObject(i).getInt("selected"));
        }
        return selected.toString();
    }

    @Test
    public void showsTheUserMakesTheChosenCarTheDefaultAndLogsOut() throws Exception {
        UserInfoCache.setUserNick("Li Lei");
        // Both cars are added with selected 0, so at first neither is the default.
        carInfo("1", "car_type", "2", "car_plates", "京A11111", "frame_num", "", "engine_num", "111111", "selected", "0");
        carInfo("1", "car_type", "2", "car_plates", "京B22222", "frame_num", "", "engine_num", "222222", "selected", "0");

        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals(uid, ((TextView) personal.findViewById(R.id.personal_id)).getText().toString());
        assertEquals("Li Lei", ((TextView) personal.findViewById(R.id.personal_nick)).getText().toString());
        ListView cars = personal.findViewById(R.id.listview);
        // without a default car the first one is made the default
        await(() -> cars.getCount() == 3 && ((CarInfo) cars.getItemAtPosition(0)).getSelected() == 1);
        // The default set by the screen must also have reached the server.
        assertEquals("10", defaults());

        // A freshly built row for position 1 carries its own default button, so clicking it acts
        // on the second car without laying out the list.
        cars.getAdapter().getView(1, null, cars).findViewById(R.id.info_item_default).performClick();
        // Choosing a default first asks for confirmation; nothing changes until it is confirmed.
        confirm();
        await(() -> ((CarInfo) cars.getItemAtPosition(1)).getSelected() == 1);
        assertEquals(0, ((CarInfo) cars.getItemAtPosition(0)).getSelected());
        assertEquals("京B22222", ((CarInfo) cars.getItemAtPosition(1)).getCar_plates());
        // Exactly one car is selected afterwards, and it is the second.
        assertEquals("01", defaults());

        personal.findViewById(R.id.about_login_out).performClick();
        // Logging out is confirmed as well; afterwards the login state is 0 and the login screen
        // is the next one started.
        confirm();
        assertEquals(0, NetInfoUtil.getLoginState());
        assertEquals(LoginActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
    }
}
