/*
 * Robolectric test of the music category screen. category() opens MusicMiActivity for one
 * MUSIC_TYPE. The recommended category loads 25 channels per page and fetches the next page when
 * the list reaches its end, the playlist category arrives in one load of 8, and tapping a channel
 * opens its detail page in WebActivity.
 */
package com.talletix.mifm.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.SignedInTest;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.domain.MIChannel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MusicMiActivityTest extends SignedInTest {

    private static MusicMiActivity category(int type) {
        // The category is chosen only by the MUSIC_TYPE extra in the starting intent.
        return Robolectric.buildActivity(MusicMiActivity.class, new Intent().putExtra(MusicMiActivity.MUSIC_TYPE, type)).setup().get();
    }

    @Test
    public void listsTheChannelsOfACategoryPageByPageAndOpensOne() {
        MusicMiActivity top = category(MusicMiActivity.MUSIC_TYPE_RECOMMEND);
        assertEquals(top.getString(R.string.music_title1), ((TextView) top.findViewById(R.id.title_main)).getText().toString());
        ListView channels = top.findViewById(R.id.mi_music_listview);
        // Channels arrive after the screen is set up, so the test waits for the first full page of
        // 25.
        await(() -> channels.getCount() == 25);
        // the next page comes when the list is scrolled to its end
        channels.setSelection(24);
        // Selecting the last row, index 24, reaches the end of the list and brings in the second
        // page, making 50.
        await(() -> channels.getCount() == 50);
        // Index 25 is the 26th channel, the first of the second page.
        assertEquals("recommend 26", ((MIChannel) channels.getItemAtPosition(25)).getName());

        // playlists come in one list
        ListView lists = category(MusicMiActivity.MUSIC_TYPE_LIST).findViewById(R.id.mi_music_listview);
        await(() -> lists.getCount() == 8);

        // Position 3 and id 3 go to the list's item click handler as if the fourth row were
        // tapped.
        channels.performItemClick(null, 3, 3);
        WebActivity detail = startedBy(top);
        // The detail address is the fixed detail path followed by the channel's nid.
        assertEquals("http://app.fm.duokanbox.com/detail/" + ((MIChannel) channels.getItemAtPosition(3)).getNid(),
                shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
