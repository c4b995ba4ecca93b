/*
 * Checks that the traffic restriction screen shows the tail numbers stored for today and tomorrow
 * of the current city, first for the default city and then for one chosen in the city dialog. The
 * expected values are read from limitLineDao by city code and TimeUtil's date strings. They are
 * compared with each row's TextViews joined by "和", which is the form the stored number has.
 */
package com.talletix.mifm.traffic;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.SignedInTest;
import com.talletix.mifm.database.MIFMDatabase;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.util.InfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TrafficControlsActivityTest extends SignedInTest {

    /** The tail numbers a row shows, joined with "和" as the server gives them */
    private static String shown(LinearLayout row) {
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only TextView children are counted, so other views in the row are skipped: text
            // views "1" and "6" give "1和6".
            if (row.getChildAt(i) instanceof TextView) {
                numbers.append(numbers.length() > 0 ? "和" : "").append(((TextView) row.getChildAt(i)).getText());
            }
        }
        return numbers.toString();
    }

    private static String stored(String city, String date) {
        // The keys are the city code and the date string, so each expected value is the row stored
        // for that day.
        return MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(city, date).getNumber();
    }

    @Test
    public void showsTodayAndTomorrowOfTheChosenCity() {
        TrafficControlsActivity screen = Robolectric.buildActivity(TrafficControlsActivity.class).setup().get();
        LinearLayout today = screen.findViewById(R.id.todayweihao);
        LinearLayout tomorrow = screen.findViewById(R.id.tomoweihao);
        // first city of the table until one is chosen: 北京, 110000
        await(() -> today.getChildCount() > 0 && tomorrow.getChildCount() > 0);
        assertEquals(stored("110000", TimeUtil.getNowTime()), shown(today));
        assertEquals(stored("110000", TimeUtil.getTomorrowTime()), shown(tomorrow));
        assertEquals("北京", ((TextView) screen.findViewById(R.id.city)).getText().toString());

        // change city: 上海 (row 8)
        String beijing = shown(today);
        screen.findViewById(R.id.title_end_tv).performClick();
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        cities.performItemClick(null, 8, 8);
        confirm();
        // The city code is stored as soon as the dialog is confirmed, before the rows reload.
        assertEquals("310000", InfoUtil.getTcitynum());
        await(() -> !beijing.equals(shown(today)));
        assertEquals(stored("310000", TimeUtil.getNowTime()), shown(today));
        assertEquals(stored("310000", TimeUtil.getTomorrowTime()), shown(tomorrow));
        assertEquals("上海", ((TextView) screen.findViewById(R.id.city)).getText().toString());
    }
}
