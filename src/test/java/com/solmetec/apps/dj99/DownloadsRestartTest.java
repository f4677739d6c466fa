/*
 * Starts the app over a store seeded with two unfinished downloads, then drives the me page and
 * the downloading screen with clicks, checking labels, icons, database rows and the saved file
 * after each step. The app subclass writes the rows before the app starts; the test opens the
 * downloading list from row 3 of the me page, resumes and pauses both songs, deletes 1004 and lets
 * 1003 finish against the test server.
 */
package com.solmetec.apps.dj99;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.database.DownAudio;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.mine.DowningAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads unfinished at the last exit come back paused; the download manager resumes, pauses and deletes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DownloadsRestartTest.LastRunLeftDownloads.class)
public class DownloadsRestartTest {

    /** Before App.onCreate the store holds what the last run left: 1003 was downloading, 1004 waiting. */
    public static class LastRunLeftDownloads extends SeededApp {
        @Override
        public void onCreate() {
            // LitePal must be initialized before save() can write rows, and both rows are saved
            // before super.onCreate so the app finds them when it starts.
            LitePal.initialize(this);
            store(1003, "霓虹街角", 1, 2000);
            store(1004, "醉梦人间", 0, 1000);
            super.onCreate();
        }

        private static void store(long rid, String name, int status, long addTime) {
            Song song = new Song();
            song.nRid = rid;
            song.strName = name;
            // The audio is fetched from the seeded test server as .wav, yet the finished download
            // is saved as <rid>.m4a, as the last assertions check.
            song.strUrl = server().baseUrl() + "/audio/" + rid + ".wav";
            song.strPic = song.strDuration = song.strTag1 = song.strTag2 = "";
            DownAudio row = DataParser.audioToDown(song);
            row.status = status;
            // 1003 gets the later addTime, and the list is expected to show it in row 0.
            row.addTime = addTime;
            row.save();
        }
    }

    private static String state(ListView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.downing_audio_state)).getText().toString();
    }

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void unfinishedDownloadsComeBackPausedAndArePausedResumedAndDeleted() {
        // Choreographer frames are paused, so frame work does not run on its own between the
        // test's steps.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Flow.startWithConsent();
        main.findViewById(R.id.rl_tab_me).performClick();
        Flow.idle(300);
        ListView me = main.findViewById(R.id.mine_fragment_list_view);
        // Row 3 of the me page counts unfinished downloads; both seeded rows are counted although
        // neither is running.
        assertEquals("正在下载 2首", MyListsTest.desc(me, 3));
        MyListsTest.tap(me, 3);
        DowningAudioActivity downing = Flow.follow(main, DowningAudioActivity.class);
        Flow.idle(200);
        ListView rows = downing.findViewById(R.id.audio_downing_list_view);
        View tips = downing.findViewById(R.id.tips_audio_no_downing);
        assertEquals(2, rows.getCount());
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals("霓虹街角", ((TextView) rows.getChildAt(0).findViewById(R.id.downing_audio_name)).getText().toString());
        assertEquals("已暂停", state(rows, 0));
        assertEquals("已暂停", state(rows, 1));

        // a row tap resumes 1004 and pauses it again; its delete button removes it
        MyListsTest.tap(rows, 1);
        assertEquals("下载中", state(rows, 1));
        MyListsTest.tap(rows, 1);
        assertEquals("已暂停", state(rows, 1));
        rows.getChildAt(1).findViewById(R.id.downing_delete_btn).performClick();
        // Delete removes the database row at once, and the me page list, held from before, already
        // shows the count dropped to 1 without being reopened.
        assertNull(DatabaseMgr.getInstance().getDown(1004));
        assertEquals(1, rows.getCount());
        assertEquals("正在下载 1首", MyListsTest.desc(me, 3));
        Flow.idle(200);

        // 1003's button resumes, pauses and resumes it; it downloads with progress and leaves the list
        ImageButton button = rows.getChildAt(0).findViewById(R.id.downing_ctr_btn);
        ProgressBar bar = rows.getChildAt(0).findViewById(R.id.downing_audio_progress);
        button.performClick();
        // The control button shows a_downing while the song downloads and a_pause while it is
        // paused; three clicks leave it downloading.
        assertEquals(R.mipmap.a_downing, icon(button));
        button.performClick();
        assertEquals(R.mipmap.a_pause, icon(button));
        button.performClick();
        assertEquals(R.mipmap.a_downing, icon(button));
        Flow.until(() -> tips.getVisibility() == View.VISIBLE, 10000);
        // The bar was taken before the row left the list, so it still holds the final 100.
        assertEquals(100, bar.getProgress());
        assertEquals(0, rows.getCount());
        // Status 3 marks the finished row, which stays in the database after leaving the
        // downloading list.
        assertEquals(3, DatabaseMgr.getInstance().getDown(1003).status);
        assertTrue(new File(ConstantConfig.savePath, "1003.m4a").length() > 0);
        assertEquals("下载成功 1首", MyListsTest.desc(me, 2));
        assertEquals("正在下载 0首", MyListsTest.desc(me, 3));
    }
}
