/*
 * Taps the first song of the home grid, queues downloads from the playing screen, and checks the
 * saved file, the progress events, the daily cap and playback from the file after the test server
 * stops. Seen is registered on the EventBus and records each MsgEvent as text, so waits and
 * assertions match on prefixes of those strings. The cap of five comes from the server's conf, so
 * the test waits for it before tapping anything.
 */
package com.solmetec.apps.dj99;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.ui.audio.AudioPlayingActivity;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.mine.MeListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song queued on the playing screen is downloaded into savePath, listed, played from its file; the daily cap. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /** The events the app posts, as "TYPE rid progress/total". */
    public static class Seen {
        public final List<String> events = new ArrayList<>();

        @Subscribe
        public void on(MsgEvent e) {
            events.add(e.msgType() + " " + e.message() + " " + e.progress() + "/" + e.total());
        }

        /**
         * Prefix match: callers end the rid with a space, so rid 12 does not match an event for
         * rid 123.
         */
        boolean has(String start) {
            return events.stream().anyMatch(s -> s.startsWith(start));
        }
    }

    private static void click(AudioPlayingActivity playing, int id, int times) {
        for (int i = 0; i < times; i++) {
            playing.findViewById(id).performClick();
        }
    }

    @Test
    public void aQueuedSongIsDownloadedListedAndPlayedFromItsFileUpToTheDailyCap() throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity main = Flow.startWithConsent();
        Flow.until(() -> ConstantConfig.Max_Download_Times == 5, 10000);
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);
        GridView songs = Flow.songList(main);
        MyListsTest.tap(songs, 0);
        main.findViewById(R.id.img_play_tab).performClick();
        AudioPlayingActivity playing = Flow.follow(main, AudioPlayingActivity.class);
        click(playing, R.id.playing_mode, 2); // "one": the song stays current
        Song song = AudioPlaylist.getInstance().currentTrack();

        click(playing, R.id.playing_down, 1);
        assertEquals("已添加下载任务", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.playing_icn_downed,
                shadowOf(((ImageView) playing.findViewById(R.id.playing_down)).getDrawable()).getCreatedFromResId());
        Flow.until(() -> seen.has("E_DOWN_SUC " + song.nRid + " "), 10000);
        // The server's bytes for the same URL are read again to compare with the saved file byte
        // for byte.
        byte[] wav = new URL(song.strUrl).openStream().readAllBytes();
        File file = new File(ConstantConfig.savePath, song.nRid + ".m4a");
        assertArrayEquals(wav, Files.readAllBytes(file.toPath()));
        // The last progress event reports progress equal to total, both the file length, e.g.
        // "4096/4096" for a 4096-byte file.
        assertTrue(seen.events.contains("E_DOWN_PROGRESS " + song.nRid + " " + wav.length + "/" + wav.length));
        assertEquals(3, DatabaseMgr.getInstance().getDown(song.nRid).status);

        // four more a day (max_down 5 from the server's conf), then the toast
        click(playing, R.id.playing_mode, 1); // loop again, for "next"
        // Each pass moves to another song and queues it; with the first song that makes five for
        // the day.
        for (int i = 0; i < 4; i++) {
            click(playing, R.id.playing_next, 1);
            click(playing, R.id.playing_down, 1);
            assertEquals("已添加下载任务", ShadowToast.getTextOfLatestToast());
        }
        click(playing, R.id.playing_next, 1);
        click(playing, R.id.playing_down, 1);
        assertEquals("每天最多下载5首歌曲，明天再试吧", ShadowToast.getTextOfLatestToast());
        // The refused song gets no download row.
        assertFalse(DatabaseMgr.getInstance().isDown(AudioPlaylist.getInstance().currentTrack().nRid));
        click(playing, R.id.playing_mode, 2);
        // Waits until downAudios(true) holds five rows before the me page is read.
        Flow.until(() -> DatabaseMgr.getInstance().downAudios(true).size() == 5, 10000);
        playing.finish();

        // the me page counts them; list 2 shows them; a tap plays the file (the server is gone)
        main.findViewById(R.id.rl_tab_me).performClick();
        Flow.idle(300);
        ListView me = main.findViewById(R.id.mine_fragment_list_view);
        assertEquals("下载成功 5首", MyListsTest.desc(me, 2));
        assertEquals("正在下载 0首", MyListsTest.desc(me, 3));
        MyListsTest.tap(me, 2);
        MeListActivity downs = Flow.follow(main, MeListActivity.class);
        GridView rows = downs.findViewById(R.id.grid_me_audio_list_activity);
        assertEquals(5, rows.getCount());
        int at = 0;
        // The list order is not fixed by the test, so the first song's position is searched by
        // rid.
        while (((Song) rows.getAdapter().getItem(at)).nRid != song.nRid) {
            at++;
        }
        // With the server stopped, the tap can only play from the saved file.
        SeededApp.server().stop();
        // Earlier events are cleared so the wait below sees only events of this playback.
        seen.events.clear();
        MyListsTest.tap(rows, at);
        Flow.until(() -> seen.has("E_PLAY_COMPLETE") || seen.has("E_PLAY_ERROR"), 10000);
        assertEquals(song.nRid, AudioPlaylist.getInstance().currentTrack().nRid);
        // The event list is the failure message, to show what the player posted.
        assertFalse(seen.events.toString(), seen.has("E_PLAY_ERROR"));
    }
}
