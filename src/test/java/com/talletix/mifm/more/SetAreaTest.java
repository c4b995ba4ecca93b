/*
 * Robolectric tests of SetAreaActivity opened from two screens. pick() follows the start request
 * of the given screen and taps a row. From the login screen, while logged out, the area screen
 * stays open and only the stored choice changes. From About, while logged in, it closes, and both
 * callers show the new area name after they resume.
 */
package com.talletix.mifm.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.R;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SetAreaTest extends AppTest {

    /** Opens the area screen that the given one asked for and taps the row at position. */
    private static SetAreaActivity pick(Activity from, int position) {
        // The area screen must be the next activity the caller started; the assertion fails if it
        // was something else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SetAreaActivity.class.getName(), intent.getComponent().getClassName());
        SetAreaActivity area = Robolectric.buildActivity(SetAreaActivity.class, intent).setup().get();
        ListView list = area.findViewById(R.id.area_select_list);
        // The child view, the position and its item id go to the click listener as if the row were
        // tapped.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return area;
    }

    @Test
    public void areaChosenFromLoginShowsThereOnReturn() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.btn_area).performClick();
        SetAreaActivity area = pick(login.get(), 2);
        // not logged in: the screen stays, only the choice moves
        assertFalse(area.isFinishing());
        String name = AreaUtils.getAreaList(area.getResources()).get(2).getName();
        // The chosen area is stored in AreaUtils by id, the id of the third row.
        assertEquals(AreaUtils.getAreaList(area.getResources()).get(2).getId(), AreaUtils.getSelectId());
        // The login screen picks up the new area only when it resumes.
        login.pause().resume();
        assertEquals(name, ((TextView) login.get().findViewById(R.id.btn_area)).getText().toString());
    }

    @Test
    public void areaChosenFromAboutClosesAndShowsThere() {
        // A token and login state 1 make the area screen take the logged-in path, which closes it
        // after a pick.
        NetInfoUtil.setToken("t");
        NetInfoUtil.setLoginState(1);
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        about.get().findViewById(R.id.about_area).performClick();
        SetAreaActivity area = pick(about.get(), 3);
        assertTrue(area.isFinishing());
        // Pause and resume make About read the stored area again before its label is checked.
        about.pause().resume();
        assertEquals(AreaUtils.getAreaList(area.getResources()).get(3).getName(),
                ((TextView) about.get().findViewById(R.id.about_area_name)).getText().toString());
    }
}
