/*
 * Opens the first category's list once while the content server runs and goes back. It then stops
 * the server and opens the same category again. The second list must still show the 30 fetched
 * songs, starting at rid 1001, and no failure toast may appear.
 */
package com.solmetec.apps.dj99.content;

import android.widget.GridView;

import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.SeededApp;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.ui.audio.AudioListActivity;
import com.solmetec.apps.dj99.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A list fetched once still shows, from the HTTP cache, when the server is gone. */
@RunWith(RobolectricTestRunner.class)
public class OfflineListTest {

    @Test
    public void aFetchedListShowsFromTheCacheWithTheServerStopped() {
        MainActivity main = Flow.startWithConsent();
        main.findViewById(R.id.rl_tab_cate).performClick();
        GridView cates = main.findViewById(R.id.cate_list);
        // Waiting for a drawn child keeps getChildAt(0) from returning null.
        Flow.until(() -> cates.getChildCount() > 0, 10000);
        cates.performItemClick(cates.getChildAt(0), 0, cates.getItemIdAtPosition(0));
        AudioListActivity online = Flow.follow(main, AudioListActivity.class);
        GridView fetched = online.findViewById(R.id.grid_audio_list_activity);
        Flow.until(() -> fetched.getCount() == 30, 10000);
        // Closing the first list lets the next Flow.follow pick up a new AudioListActivity.
        online.findViewById(R.id.sec_btn_back).performClick();

        // The server is stopped before the second tap, so any network fetch for the list fails.
        SeededApp.server().stop();
        cates.performItemClick(cates.getChildAt(0), 0, cates.getItemIdAtPosition(0));
        AudioListActivity offline = Flow.follow(main, AudioListActivity.class);
        GridView cached = offline.findViewById(R.id.grid_audio_list_activity);
        Flow.until(() -> cached.getCount() == 30, 10000);
        // The extra idle gives a late failing request time to change the count or show the toast
        // checked below.
        Flow.idle(1000);
        assertEquals(30, cached.getCount());
        assertEquals(1001, ((Song) cached.getItemAtPosition(0)).nRid);
        assertFalse(ShadowToast.showedToast("获取数据失败"));
    }
}
