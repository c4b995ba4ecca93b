/*
 * Checks the filter screens reached from the purifier screen through settings and the filter list:
 * the filter's number and name, its two pie charts, and writing its first-use day to the purifier.
 * It also checks how the detail screen behaves after the link is lost. filterList() connects and
 * walks the screens with follow(). drawn() turns one draw of a chart into a count of its arcs and
 * the texts it drew, in drawing order.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.talletix.mifm.R;
import com.talletix.mifm.app.carpurifier_pro.PurifierAppTest;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarPurifierProFilterDetailActivityTest extends PurifierAppTest {

    /** The labels the chart draws (its legend and centre), after it has drawn its slices. */
    private static List<String> drawn(PieChart chart) {
        // A fresh canvas for each call, so the shadow history holds only this chart's draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // Each slice is drawn as one arc, so the arc count is the number of slices.
        texts.add(shadow.getArcPaintHistoryCount() + " slices");
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private CarPurifierProFilterListActivity filterList() {
        CarPurifierProActivity screen = connect();
        screen.findViewById(R.id.title_end).performClick();
        CarPurifierProSetActivity settings = follow(screen);
        settings.findViewById(R.id.filter_list).performClick();
        return follow(settings);
    }

    @Test
    public void theFilterItsChartsAndItsFirstUseComeFromThePurifier() {
        // Speed times of 0, 600, 900 and 1200 give a total of 2700. The three non-zero times
        // become 22.2, 33.3 and 44.4 %.
        purifier.filterSpeeds = new int[]{0, 600, 900, 1200};
        CarPurifierProFilterListActivity list = filterList();
        ListView rows = list.findViewById(R.id.listView);
        // getView builds the first row directly, so the check does not depend on the list's own
        // layout.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("RM0012345678 Pro filter", ((TextView) row.findViewById(R.id.number)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText());
        rows.performItemClick(row, 0, 0);
        CarPurifierProFilterDetailActivity detail = follow(list);
        ViewGroup pages = detail.findViewById(R.id.viewPage);
        // Both pages must be present and the second one measured before its chart can be drawn at
        // a real size.
        await(() -> pages.getChildCount() == 2 && pages.getChildAt(1).getWidth() > 0);
        // Moves the main looper's clock two seconds forward, so delayed work posted by the charts
        // runs before they are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> charts = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            charts.add(drawn(pages.getChildAt(i).findViewById(R.id.pieView)).toString());
        }
        // The pages are sorted, so the result does not depend on which page holds which chart.
        Collections.sort(charts);
        // the time at the highest speed is 0: no slice for it
        assertEquals("[[3 slices, Air quality, 16.7 %, 33.3 %, 50.0 %, Poor, Moderate, Good], "
                + "[3 slices, Fan speed, 22.2 %, 33.3 %, 44.4 %, High, Medium, Low]]", charts.toString());

        detail.findViewById(R.id.filter_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 2 appears as 03 on the screen and in the
        // third byte. Each byte written holds two decimal digits.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView firstUse = detail.findViewById(R.id.filterFirstTime);
        await(() -> "First used: 2024-03-15".contentEquals(firstUse.getText()));
        assertArrayEquals(new byte[]{0x20, 0x24, 0x03, 0x15}, purifier.firstUse);
    }

    @Test
    public void theFilterScreenResumesAfterThePurifierWentAway() {
        CarPurifierProFilterListActivity list = filterList();
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The detail screen is built here, not through open(), so leave() does not see it; the
        // test destroys it itself at the end.
        ActivityController<CarPurifierProFilterDetailActivity> detail = Robolectric.buildActivity(
                CarPurifierProFilterDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // While DeviceInfo holds the filter, the change-time control is shown.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.change_time).getVisibility());
        PluginBluetoothManager.instance.disConnect();
        // Disconnecting clears the filter from DeviceInfo, but that happens asynchronously, so the
        // test waits for it.
        await(() -> DeviceInfo.getInstance().getFilterBean() == null);
        // Only on resume does the screen read DeviceInfo again and hide the control.
        detail.pause().resume();
        assertEquals(View.GONE, detail.get().findViewById(R.id.change_time).getVisibility());
        detail.pause().stop().destroy();
    }
}
