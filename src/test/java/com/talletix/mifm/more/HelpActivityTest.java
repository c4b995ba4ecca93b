/*
 * Robolectric tests of the help screens. The first test checks that HelpActivity lists the
 * question and answer arrays matching the HELP_TYPE extra, with the transmitter set used when the
 * extra is absent. The second test checks that each topic on HelpListActivity opens WebActivity on
 * its own help page.
 */
package com.talletix.mifm.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.R;
import com.talletix.mifm.app.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HelpActivityTest extends AppTest {

    private static ListView questions(Intent intent) {
        // Each call starts a new HelpActivity with the given intent and returns only its list.
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get().findViewById(R.id.help_list);
    }

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate and fill a fresh row, so the row can be
        // read without laying out the list.
        View row = list.getAdapter().getView(position, null, list);
        // Question and answer are joined with a bar, so a single equals check covers both and
        // their pairing.
        return ((TextView) row.findViewById(R.id.help_Q)).getText() + "|" + ((TextView) row.findViewById(R.id.help_A)).getText();
    }

    @Test
    public void listsTheQuestionsAndAnswersOfTheDevice() {
        String[] q = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.help_Q);
        String[] a = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.help_A);
        // An intent with no HELP_TYPE gets the default arrays help_Q and help_A.
        ListView transmitter = questions(new Intent());
        assertEquals(q.length, transmitter.getCount());
        // The last row is compared, so every question up to the end of the array must be present.
        assertEquals(q[q.length - 1] + "|" + a[a.length - 1], row(transmitter, q.length - 1));

        String[] carQ = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.car_help_Q);
        String[] carA = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.car_help_A);
        // CAR_P switches to the car arrays, and the first row shows the pairing starts at index 0.
        ListView purifier = questions(new Intent().putExtra(HelpActivity.HELP_TYPE, HelpActivity.CAR_P));
        assertEquals(carQ.length, purifier.getCount());
        assertEquals(carQ[0] + "|" + carA[0], row(purifier, 0));
    }

    @Test
    public void helpTopicsOpenTheirHelpPages() {
        HelpListActivity topics = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        topics.findViewById(R.id.bc).performClick();
        WebActivity transmitter = startedBy(topics);
        // The transmitter topic loads page 11 and the purifier topic page 12, both in English and
        // under URL_HELP.
        assertEquals(WebActivity.URL_HELP + "11_en.html", shadowOf((WebView) transmitter.findViewById(R.id.webview)).getLastLoadedUrl());
        topics.findViewById(R.id.cp).performClick();
        WebActivity purifier = startedBy(topics);
        assertEquals(WebActivity.URL_HELP + "12_en.html", shadowOf((WebView) purifier.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
