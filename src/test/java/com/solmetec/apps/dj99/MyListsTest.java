/*
 * Drives the app under Robolectric through the me page's history and favourites, with audio output
 * replaced by the PacedAudioTrack shadow. Playing the first two home songs and favouring the first
 * fills both stores. The me page's two rows then show the counts. Each row opens a MeListActivity
 * whose grid lists the stored songs newest first. Deleting a row there updates the grid, the store
 * and the me page's count. Tapping a history row replaces the playlist.
 */
package com.solmetec.apps.dj99;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.playback.PacedAudioTrack;
import com.solmetec.apps.dj99.ui.audio.AudioPlayingActivity;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.mine.MeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;

/** History and favourites listed newest first, a row deleted, a row played, the me page's counts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class MyListsTest {

    /**
     * getChildAt indexes only the views on screen, so the adapter position is shifted by the first
     * visible one: position 5 with row 3 at the top is child 2. The row must be visible, and the
     * position also serves as the item id.
     */
    static void tap(AbsListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Reads the description label of a me-page row, where row is a child index among the visible
     * rows.
     */
    static String desc(ListView me, int row) {
        return ((TextView) me.getChildAt(row).findViewById(R.id.tv_item_desc_mine)).getText().toString();
    }

    /**
     * Taps a me-page row, takes the MeListActivity that main started through Flow.follow, and
     * idles before the caller reads its grid.
     */
    private static MeListActivity open(MainActivity main, ListView me, int row) {
        tap(me, row);
        MeListActivity list = Flow.follow(main, MeListActivity.class);
        Flow.idle(200);
        return list;
    }

    /**
     * The name label carries a numbered prefix, so callers compare against "1. " plus the song
     * name.
     */
    private static String rowName(GridView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.audio_me_item_name)).getText().toString();
    }

    @Test
    public void historyAndFavouritesListDeleteAndPlayWhileTheMePageCounts() {
        // frames run as the test moves the clock: a spinning cover must not move it on its own
        ShadowChoreographer.setPaused(true);
        // The first two songs of the home grid are kept so their names can be matched in the lists
        // later.
        MainActivity main = Flow.startWithConsent();
        GridView songs = Flow.songList(main);
        Song first = (Song) songs.getAdapter().getItem(0);
        Song second = (Song) songs.getAdapter().getItem(1);
        main.findViewById(R.id.rl_tab_me).performClick();
        Flow.idle(300);
        ListView me = main.findViewById(R.id.mine_fragment_list_view);
        // Before anything has played, the history count row reads zero.
        assertEquals("已收听 0首", desc(me, 0));

        // the playing screen of the first song: play mode "one" (a list no longer runs on into
        // history), favour
        tap(songs, 0);
        main.findViewById(R.id.img_play_tab).performClick();
        AudioPlayingActivity playing = Flow.follow(main, AudioPlayingActivity.class);
        playing.findViewById(R.id.playing_mode).performClick();
        playing.findViewById(R.id.playing_mode).performClick();
        playing.findViewById(R.id.playing_favor).performClick();
        // The playing screen is closed before the second tap, so that song is played from the home
        // grid with main in front.
        playing.finish();
        Flow.idle(200);
        tap(songs, 1);
        Flow.idle(500);
        // Both songs count as heard, but only the first was favoured.
        assertEquals("已收听 2首", desc(me, 0));
        assertEquals("共收藏 1首", desc(me, 1));

        // history, newest first; a row's delete; a tap plays the list from that row
        MeListActivity history = open(main, me, 0);
        GridView rows = history.findViewById(R.id.grid_me_audio_list_activity);
        assertEquals(2, rows.getCount());
        // The second song was played last, so it heads the list.
        assertEquals("1. " + second.strName, rowName(rows, 0));
        assertEquals("2. " + first.strName, rowName(rows, 1));
        // The me page's count drops from 2 to 1 without reopening the page, even though
        // MeListActivity is in front.
        rows.getChildAt(0).findViewById(R.id.audio_me_item_del).performClick();
        Flow.idle(200);
        assertEquals(1, rows.getCount());
        assertEquals("1. " + first.strName, rowName(rows, 0));
        assertEquals("已收听 1首", desc(me, 0));
        // After the delete, only the first song is left, so the playlist holds that single row and
        // it is the current track.
        tap(rows, 0);
        assertEquals(1, AudioPlaylist.getInstance().myPlaylist().size());
        assertEquals(first.nRid, AudioPlaylist.getInstance().currentTrack().nRid);
        history.finish();

        // favourites: the favoured song, deleted
        MeListActivity favour = open(main, me, 1);
        rows = favour.findViewById(R.id.grid_me_audio_list_activity);
        assertEquals(1, rows.getCount());
        assertEquals("1. " + first.strName, rowName(rows, 0));
        rows.getChildAt(0).findViewById(R.id.audio_me_item_del).performClick();
        Flow.idle(200);
        // The delete empties both the grid and the stored favourites, and the me page's second row
        // reads zero.
        assertEquals(0, rows.getCount());
        assertEquals(0, DatabaseMgr.getInstance().favorAudios().size());
        assertEquals("共收藏 0首", desc(me, 1));
    }
}
