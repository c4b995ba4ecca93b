/*
 * Sends a feedback from the drawer and follows it through the list and its detail. The list
 * activity is driven by hand through its ActivityController: it is stopped while the send screen
 * is open and restarted afterwards, as the system would do. On restart the list loads again and
 * shows the new feedback as unread. Opening its detail and coming back hides the unread mark and
 * sets FeedBackHelper's read flag.
 */
package com.talletix.mifm.feedback;

import static com.talletix.mifm.main.MainScreenTest.follow;
import static com.talletix.mifm.main.MainScreenTest.frame;
import static com.talletix.mifm.main.MainScreenTest.launchMain;
import static com.talletix.mifm.main.MainScreenTest.logIn;
import static com.talletix.mifm.main.MainScreenTest.openDrawer;
import static com.talletix.mifm.main.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.feedback.dao.FBType;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.main.MainScreenAppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedBackTest extends MainScreenAppTest {

    @Test
    public void feedbackSentShowsInTheListAndItsDetailMarksItRead() throws Exception {
        logIn("13800000031");
        MainActivity main = launchMain().get();
        // the feedback types the main screen fetches
        await(() -> FBType.get() != null);
        openDrawer(main);
        main.findViewById(R.id.feed_back).performClick();
        // The drawer row only asks for the list activity; the test builds it from that intent with
        // a controller so it can stop and restart it.
        ActivityController<FeedBackListActivity> list = Robolectric.buildActivity(FeedBackListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();

        // An empty list asks for the type of a first feedback at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        // Confirming the dialog starts the send screen.
        FeedBackActivity send = follow(list.get(), FeedBackActivity.class);
        list.pause().stop();
        send.findViewById(R.id.fb_send).performClick();
        // An empty text is refused with the empty-content toast.
        assertEquals(send.getString(R.string.fb_content_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.fb_content)).setText("The channel drifts");
        send.findViewById(R.id.fb_send).performClick();
        // A successful send finishes the send screen, and the success toast is checked after that.
        await(send::isFinishing);
        assertEquals(send.getString(R.string.fb_send_success), ShadowToast.getTextOfLatestToast());

        // Back on the list: the server lists it again, unacknowledged, so it comes back as new.
        list.restart().resume();
        ListView rows = list.get().findViewById(R.id.feedback_listview);
        // Each poll lets a frame pass so the list lays out its rows, and the unread mark must be
        // shown, not merely present.
        await(() -> {
            frame();
            View read = rows.findViewById(R.id.fb_item_read);
            return read != null && read.isShown();
        });
        assertEquals("The channel drifts", ((TextView) rows.findViewById(R.id.fb_item_Q)).getText().toString());

        // A real touch on row 0, so the list's item click handling runs as it would for a finger.
        tap(rows, 0);
        FeedBackDetailActivity detail = follow(list.get(), FeedBackDetailActivity.class);
        assertEquals("The channel drifts", ((TextView) detail.findViewById(R.id.fb_detail_Q)).getText().toString());
        // The full stop and restart makes the list load again after the detail has marked the item
        // read.
        list.pause().stop().restart().resume();
        frame();
        // The unread mark of row 0 is gone and the read flag is set.
        assertEquals(View.GONE, rows.findViewById(R.id.fb_item_read).getVisibility());
        assertTrue(FeedBackHelper.getIsRead());
    }
}
