/*
 * Posts rank logs through LogUtil and polls Flow.ranked until the server's top three per log type
 * match the expected order. It then opens each of the four rank lists from the rank tab and checks
 * the title, the top three rids, and that row 3 is rid 1001. The hot list is paged to 60 and then
 * 68 rows before play all. The down list, with an empty second page seeded in the cache, still
 * pages on to its third page.
 */
package com.solmetec.apps.dj99.content;

import android.widget.GridView;
import android.widget.TextView;

import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.ui.audio.RankDetailListActivity;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.util.LogUtil;
import com.solmetec.apps.dj99.util.cache.CacheCategoryNames;
import com.solmetec.apps.dj99.util.cache.CacheMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The rank page opens each of the four rank lists, ordered by the logged counts, paged; play all. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Test
    public void eachRankListFollowsTheLoggedCounts() {
        MainActivity main = Flow.startWithConsent();
        int[] buttons = {R.id.img_rank_hot, R.id.img_rank_down, R.id.img_rank_share, R.id.img_rank_favor};
        URL_TYPE[] logs = {URL_TYPE.E_LOG_PLAY, URL_TYPE.E_LOG_DOWN, URL_TYPE.E_LOG_SHARE, URL_TYPE.E_LOG_FAVOR};
        String[] titles = {"热歌榜", "飙升榜", "ACG音乐榜", "原创榜"};
        // 3, 2 and 1 logs; the rids fall, so with ties going to the lower rid the server lists
        // them in this order only once it has counted every log
        long[][] tops = {{4010, 3007, 2003}, {3007, 2003, 1020}, {4010, 3007, 1020}, {4010, 2003, 1020}};
        // Entry n gets 3 - n logs: for play, 4010 three times, 3007 twice and 2003 once.
        for (int k = 0; k < 4; k++) {
            for (int n = 0; n < 3; n++) {
                for (int times = 3 - n; times > 0; times--) {
                    LogUtil.log(logs[k], tops[k][n]);
                }
            }
        }
        String[] types = {"play", "down", "share", "favor"};
        // Returns false until all four types list their top three exactly as tops does, then stops
        // polling.
        Flow.until(() -> {
            for (int k = 0; k < 4; k++) {
                if (!Arrays.equals(tops[k], Flow.ranked(types[k], 3))) {
                    return false;
                }
            }
            return true;
        }, 10000);

        // the down list's second page came empty once, more to follow: the third page still loads
        CacheMgr.getInstance().cache(CacheCategoryNames.CATEGORY_HTTP, 24 * 60 * 60, 1, UrlMgr.getURL(URL_TYPE.E_DOWN_LIST, 0, 1),
                "{\"status\":{\"page\":2,\"hasmore\":true},\"list\":[]}".getBytes());
        main.findViewById(R.id.rl_tab_rank).performClick();
        for (int k = 0; k < 4; k++) {
            main.findViewById(buttons[k]).performClick();
            RankDetailListActivity rank = Flow.follow(main, RankDetailListActivity.class);
            assertEquals(titles[k], ((TextView) rank.findViewById(R.id.tv_title_sec)).getText().toString());
            GridView songs = rank.findViewById(R.id.grid_audio_list_activity);
            // A rank list's first page holds 30 rows; the logged rids lead it, and the rest start
            // at rid 1001.
            Flow.until(() -> songs.getCount() == 30, 10000);
            for (int n = 0; n < 3; n++) {
                assertEquals(tops[k][n], ((Song) songs.getItemAtPosition(n)).nRid);
            }
            assertEquals(1001, ((Song) songs.getItemAtPosition(3)).nRid);
            // The hot list loads two more pages, 30 and then 8 rows. Play all takes all 68 and
            // starts at the top rid, 4010.
            if (k == 0) {
                Flow.scrollToEnd(songs);
                Flow.until(() -> songs.getCount() == 60, 10000);
                Flow.scrollToEnd(songs);
                Flow.until(() -> songs.getCount() == 68, 10000);
                rank.findViewById(R.id.sec_btn_playall).performClick();
                assertEquals(68, AudioPlaylist.getInstance().myPlaylist().size());
                assertEquals(4010, AudioPlaylist.getInstance().currentTrack().nRid);
            }
            if (k == 1) {
                // Selecting row 29 puts the list at its end. Each poll scrolls again, since the
                // cached empty second page adds nothing and only a further scroll can reach the
                // third page: 30 + 0 + 8 = 38.
                songs.setSelection(29);
                Flow.until(() -> {
                    Flow.scrollToEnd(songs);
                    return songs.getCount() == 38;
                }, 10000);
            }
            // Going back returns to main, so the next button tap opens a fresh
            // RankDetailListActivity.
            rank.findViewById(R.id.sec_btn_back).performClick();
        }
    }
}
