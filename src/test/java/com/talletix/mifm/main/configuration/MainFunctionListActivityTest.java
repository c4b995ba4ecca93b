/*
 * Robolectric test of the screen that shows, hides and reorders the main-screen plates. The list
 * lives in the MIFMDataManager singleton, which plates() flattens into a short string after each
 * action. The test drives rows through real clicks, and drags through ItemTouchHelperCallBack. It
 * then drops the singleton to prove the order was stored and can be read back.
 */
package com.talletix.mifm.main.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.CommonAdapter;
import com.talletix.mifm.lib.common_ui.adapter.RecyclerViewAdapter.CommonEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class MainFunctionListActivityTest extends AppTest {

    /** Plate ids in list order, the hidden section after the bar, e.g. "1,3|2" */
    private static String plates() {
        // Function rows give their ids, rows of view type 2 give a bar, and every other row, such
        // as a title, is skipped.
        StringBuilder plates = new StringBuilder();
        for (CommonEntity entity : MIFMDataManager.getInstance().getPlateList()) {
            if (entity instanceof FunctionModel) {
                // A comma goes in only when something precedes it that is not the bar; for example
                // title, 1, 3, hidden title, 2 gives "1,3|2" and never "1,3|,2".
                plates.append(plates.length() > 0 && plates.charAt(plates.length() - 1) != '|' ? "," : "").append(((FunctionModel) entity).getId());
            } else if (entity.getViewType() == 2) {
                plates.append('|');
            }
        }
        return plates.toString();
    }

    /** The row at position once the list is laid out again */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The RecyclerView creates view holders only during layout, so it is measured and laid out
        // at a fixed 480 by 800 first; an unlaid or off-screen position would come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void hidesReordersAndShowsPlatesAndKeepsTheirOrder() {
        ActivityController<MainFunctionListActivity> screen = Robolectric.buildActivity(MainFunctionListActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        View nothingHidden = screen.get().findViewById(R.id.hide_tip);
        // rows: title, 1 weather, 2 violations, 3 restrictions, hidden title
        assertEquals("1,2,3|", plates());
        assertEquals(View.VISIBLE, nothingHidden.getVisibility());

        // Position 2 is plate 2 (0 title, 1 plate 1, 2 plate 2, 3 plate 3, 4 hidden title);
        // clicking it moves it below the hidden title, so the hidden tip disappears.
        row(list, 2).itemView.performClick();
        assertEquals("1,3|2", plates());
        assertEquals(View.GONE, nothingHidden.getVisibility());

        // dragging moves a plate within its own section only
        ItemTouchHelperCallBack drag = new ItemTouchHelperCallBack((CommonAdapter) list.getAdapter());
        // After the hide, position 2 holds plate 3 and position 4 holds plate 2 in the hidden
        // section, so this move across the bar is refused.
        assertFalse(drag.onMove(list, row(list, 2), row(list, 4)));
        // Moving plate 3 onto position 1 stays inside the shown section, so it is accepted and
        // swaps it with plate 1.
        assertTrue(drag.onMove(list, row(list, 2), row(list, 1)));
        assertEquals("3,1|2", plates());

        // the order is stored when the screen stops, and read again by a new run of the app
        screen.pause().stop();
        // Clearing the static instance makes getInstance build a new manager, so the next check
        // reads only what the stop stored.
        ReflectionHelpers.setStaticField(MIFMDataManager.class, "mManager", null);
        assertEquals("3,1|2", plates());

        MainFunctionListActivity again = Robolectric.buildActivity(MainFunctionListActivity.class).setup().get();
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        // In the rebuilt list position 4 is plate 2 in the hidden section; clicking it appends it
        // to the end of the shown section, leaving the hidden section empty and the tip visible
        // again.
        row(list2, 4).itemView.performClick();
        assertEquals("3,1,2|", plates());
        assertEquals(View.VISIBLE, again.findViewById(R.id.hide_tip).getVisibility());
    }
}
