/*
 * Robolectric test of pushed messages, from the card on the main screen through the message
 * centre. The fake server queues two pushes, and the main screen shows them as one counting card
 * that opens InfoCenterActivity. The test opens one message, deletes the other, and restarts the
 * centre after each step to check that the read mark and the deletion were stored. row() maps a
 * title to a list position so the test can find its rows.
 */
package com.talletix.mifm.more;

import static com.talletix.mifm.main.MainScreenTest.frame;
import static com.talletix.mifm.main.MainScreenTest.launchMain;
import static com.talletix.mifm.main.MainScreenTest.logIn;
import static com.talletix.mifm.main.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.main.MainScreenAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class InfoCenterTest extends MainScreenAppTest {

    /** The row holding the message of this title, or -1 */
    private static int row(ListView list, String title) {
        // Only attached child views are searched, so a message scrolled out of view also gives -1.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.info_title)).getText())) {
                // The child index is shifted by the first visible position to give an adapter
                // position; callers subtract it again to get back to the child.
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    @Test
    public void pushedMessagesShowOnTheCardAndAreOpenedAndDeletedInTheMessageCentre() throws Exception {
        logIn("13800000041");
        SERVER.addPush("Summer offer", "Half price", "https://www.example.com/offer");
        SERVER.addPush("New firmware", "Version 2 is out", "https://www.example.com/firmware");
        MainActivity main = launchMain().get();
        ViewGroup card = main.findViewById(R.id.main_push);
        // Each poll runs frame() first, so queued work can fill the card before it is checked.
        await(() -> {
            frame();
            return card.isShown() && card.getChildCount() > 0;
        });
        // Several unread messages make one card that counts them and opens the message centre.
        String title = ((TextView) card.findViewById(R.id.push_title)).getText().toString();
        // Clicking the card's first child opens the message centre, and that started intent is
        // then fed to a real activity.
        card.getChildAt(0).performClick();
        ActivityController<InfoCenterActivity> centre = Robolectric.buildActivity(InfoCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = centre.get().findViewById(R.id.info_center_listview);
        frame();
        // The card's count must equal the number of messages the centre lists.
        assertEquals(main.getString(R.string.push_main_title, list.getCount()), title);

        int offer = row(list, "Summer offer");
        // Tapping a message opens its link as a plain VIEW intent carrying the pushed address.
        tap(list, offer);
        Intent open = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.example.com/offer", open.getDataString());
        // Restarting the screen makes it read its data again, so the read mark checked next comes
        // from storage and not from the old row.
        centre.pause().stop().restart().resume();
        frame();
        offer = row(list, "Summer offer");
        assertEquals(View.GONE, list.getChildAt(offer - list.getFirstVisiblePosition()).findViewById(R.id.info_read).getVisibility());

        int count = list.getCount();
        int firmware = row(list, "New firmware");
        // info_item_D is the delete control of that row.
        list.getChildAt(firmware - list.getFirstVisiblePosition()).findViewById(R.id.info_item_D).performClick();
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        frame();
        // Deleting removes exactly one row from the live list.
        assertEquals(count - 1, list.getCount());
        assertEquals(-1, row(list, "New firmware"));
        centre.pause().stop().restart().resume();
        frame();
        // After another restart the count stays one lower and the other message is still listed,
        // so the deletion was stored and hit only its target.
        assertEquals(count - 1, list.getCount());
        assertTrue(row(list, "Summer offer") >= 0);
    }
}
