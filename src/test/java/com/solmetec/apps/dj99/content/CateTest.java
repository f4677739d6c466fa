/*
 * Drives the category tab under Robolectric. The first category's second page is seeded into the
 * cache as a stale copy. Tapping the first category opens an AudioListActivity that loads 30
 * songs, and scrolling to the end adds the second page's 4. The test then waits for the server's
 * copy to refresh that cache entry, checks the rids run 1001 to 1034, and checks that play all and
 * a row tap set the AudioPlaylist.
 */
package com.solmetec.apps.dj99.content;

import android.widget.GridView;
import android.widget.TextView;

import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.Category;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.ui.audio.AudioListActivity;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.util.cache.CacheCategoryNames;
import com.solmetec.apps.dj99.util.cache.CacheMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The category grid; a tap lists that category's songs, paged on scroll; play all; a tap plays. */
@RunWith(RobolectricTestRunner.class)
public class CateTest {

    @Test
    public void aCategoryListsItsSongsPagedAndPlays() throws Exception {
        // the second page cached over a day ago: shown at once, then the server's copy comes
        String second = UrlMgr.getURL(URL_TYPE.E_SONG_LIST, 1, 1);
        // The seeded bytes are read straight from the server, so the later refresh brings
        // identical content and the count must stay 34.
        CacheMgr.getInstance().cache(CacheCategoryNames.CATEGORY_HTTP, 0, 0, second, new URL(second).openStream().readAllBytes());
        MainActivity main = Flow.startWithConsent();
        main.findViewById(R.id.rl_tab_cate).performClick();
        GridView cates = main.findViewById(R.id.cate_list);
        // A drawn child is also needed, or getChildAt(0) below would return null.
        Flow.until(() -> cates.getCount() == 4 && cates.getChildCount() > 0, 10000);
        assertEquals("慢摇串烧", ((Category) cates.getItemAtPosition(0)).strName);
        cates.performItemClick(cates.getChildAt(0), 0, cates.getItemIdAtPosition(0));

        AudioListActivity list = Flow.follow(main, AudioListActivity.class);
        assertEquals("慢摇串烧", ((TextView) list.findViewById(R.id.tv_title_sec)).getText().toString());
        GridView songs = list.findViewById(R.id.grid_audio_list_activity);
        Flow.until(() -> songs.getCount() == 30, 10000);
        Flow.scrollToEnd(songs);
        Flow.until(() -> songs.getCount() == 34, 10000);
        // The entry stops being out of time only once the server's copy has replaced the stale
        // one. The idle and recount then show the refresh appended no duplicate rows.
        Flow.until(() -> !CacheMgr.getInstance().isOutOfTime(CacheCategoryNames.CATEGORY_HTTP, second), 10000);
        Flow.idle(50);
        assertEquals(34, songs.getCount());
        // The rows keep page order: position i holds rid 1001 + i.
        for (int i = 0; i < 34; i++) {
            assertEquals(1001 + i, ((Song) songs.getItemAtPosition(i)).nRid);
        }

        // Play all puts every loaded row in the playlist and starts at the first.
        list.findViewById(R.id.sec_btn_playall).performClick();
        assertEquals(34, AudioPlaylist.getInstance().myPlaylist().size());
        assertEquals(1001, AudioPlaylist.getInstance().currentTrack().nRid);

        int last = songs.getLastVisiblePosition();
        // The adapter position is turned into a child index, as in MyListsTest.tap.
        songs.performItemClick(songs.getChildAt(last - songs.getFirstVisiblePosition()), last, songs.getItemIdAtPosition(last));
        assertEquals(last, AudioPlaylist.getInstance().curIndex());
        // The playlist holds the very Song object the grid shows, not an equal copy.
        assertSame(songs.getItemAtPosition(last), AudioPlaylist.getInstance().currentTrack());
    }
}
