/*
 * Plays the first song of the first category from its list screen. It checks the bottom bar's
 * title, cover, progress, play/pause icon and next button. It then opens the playlist dialog and
 * checks that the current row's highlight moves to a tapped row. Last comes the playing screen's
 * sleep timer, read through App's static audioTimer field: five minutes is set and then cancelled,
 * and ten minutes is set and fired early, stopping playback and resetting the play mode.
 */
package com.solmetec.apps.dj99.playback;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.model.AudioPlayMode;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.audio.AudioListActivity;
import com.solmetec.apps.dj99.ui.audio.AudioPlayingActivity;
import com.solmetec.apps.dj99.ui.audio.AudioTimmerDialog;
import com.solmetec.apps.dj99.ui.audio.PlaylistDialog;
import com.solmetec.apps.dj99.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The bottom bar, the playlist dialog and the sleep timer, on one song list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class ControlsTest {

    private static QqxAudioPlayer player() {
        return QqxAudioPlayer.getInstance();
    }

    /**
     * Returns the resource id the drawable was created from, so icons can be compared as R ids
     * rather than as bitmaps.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Rows are reached by child index, so the adapter position is shifted by the first visible
     * one. The row must be on screen, or getChildAt finds nothing.
     */
    private static int color(ListView list, int pos) {
        return ((TextView) list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.audio_name)).getCurrentTextColor();
    }

    /**
     * audioTimer is a private static field of App and is read by reflection. After the no-timer
     * choice it reads null.
     */
    private static Timer audioTimer() throws Exception {
        Field f = App.class.getDeclaredField("audioTimer");
        f.setAccessible(true);
        return (Timer) f.get(null);
    }

    /**
     * Opens the timer dialog, picks one option and confirms it. The dialog must close on confirm.
     */
    private static void choose(AudioPlayingActivity screen, int button) {
        screen.findViewById(R.id.playing_timmer).performClick();
        Dialog timer = Flow.latestDialog();
        assertTrue(timer instanceof AudioTimmerDialog);
        timer.findViewById(button).performClick();
        timer.findViewById(R.id.timmer_ok).performClick();
        assertFalse(timer.isShowing());
    }

    @Test
    public void bottomBarPlaylistDialogAndSleepTimer() throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity main = Flow.startWithConsent();
        AudioListActivity list = Flow.firstCategory(main, 0);
        GridView grid = list.findViewById(R.id.grid_audio_list_activity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Flow.until(() -> player().isPlaying(), 10000);

        // 12: title, cover and progress of the playing song; play/pause; next
        TextView title = list.findViewById(R.id.tv_song_name_apc_bottom);
        ImageView cover = list.findViewById(R.id.song_cover_apc_bottom);
        ImageView play = list.findViewById(R.id.img_btn_play_pause_apc_bottom);
        ProgressBar progress = list.findViewById(R.id.progress_audio_pc_bottom);
        assertEquals(AudioPlaylist.getInstance().currentTrack().strName, title.getText().toString());
        // Progress above zero and a cover that has left its placeholder show the bar is fully
        // filled in before the pause checks.
        Flow.until(() -> progress.getProgress() > 0 && icon(cover) != R.mipmap.placeholder_play_round && player().isPlaying(), 10000);
        Flow.playing();
        play.performClick();
        assertFalse(player().isPlaying());
        // While paused the button shows the play icon. The pause icon returns only after playback
        // resumes, hence the wait below.
        assertEquals(R.mipmap.play_btn_bottom, icon(play));
        play.performClick();
        Flow.until(() -> player().isPlaying() && icon(play) == R.mipmap.pause_btn_bottom, 10000);
        int index = AudioPlaylist.getInstance().curIndex();
        list.findViewById(R.id.img_btn_next_apc_bottom).performClick();
        assertEquals(index + 1, AudioPlaylist.getInstance().curIndex());
        Flow.until(() -> player().isPlaying(), 10000);
        assertEquals(AudioPlaylist.getInstance().currentTrack().strName, title.getText().toString());

        // 11: the bar's playlist button shows the queue with the current song marked; a tap plays another
        list.findViewById(R.id.img_btn_playlist_apc_bottom).performClick();
        Dialog dialog = Flow.latestDialog();
        assertTrue(dialog instanceof PlaylistDialog);
        ListView queue = dialog.findViewById(R.id.list_playlist);
        // More than two laid-out rows guarantee a visible row other than the current one.
        Flow.until(() -> queue.getChildCount() > 2, 10000);
        // The queue holds the whole category page of 30 songs.
        assertEquals(30, queue.getCount());
        int cur = AudioPlaylist.getInstance().curIndex();
        // Picks the first visible row, or the row after it when that one is current. Example:
        // first visible 0 and current 0 gives 1. First visible 0 and current 4 gives 0.
        int other = queue.getFirstVisiblePosition() == cur ? cur + 1 : queue.getFirstVisiblePosition();
        assertEquals(list.getResources().getColor(R.color.seg_high_color), color(queue, cur));
        assertEquals(list.getResources().getColor(R.color.album_item_title), color(queue, other));
        queue.performItemClick(queue.getChildAt(other - queue.getFirstVisiblePosition()), other, other);
        // Index, playback and highlight are waited for together because the list redraws only
        // after the switch.
        Flow.until(() -> AudioPlaylist.getInstance().curIndex() == other && player().isPlaying()
                && color(queue, other) == list.getResources().getColor(R.color.seg_high_color), 10000);
        assertEquals(list.getResources().getColor(R.color.album_item_title), color(queue, cur));
        dialog.dismiss();

        // 10: the bar's title opens the playing screen; its sleep timer
        title.performClick();
        AudioPlayingActivity screen = Flow.follow(list, AudioPlayingActivity.class);
        choose(screen, R.id.timmer_5_min);
        // The five-minute timer is kept so it can be shown cancelled after the no-timer choice.
        Timer fiveMinutes = audioTimer();
        // Playback goes on after this call, so the false flag leaves the task unrun. The delay is
        // just under 300000 ms because some clock has already passed.
        long left = Flow.due(fiveMinutes, false);
        assertTrue(String.valueOf(left), left > 290000 && left <= 300000);
        choose(screen, R.id.timmer_no_set);
        assertNull(audioTimer());
        // A cancelled java.util.Timer throws IllegalStateException on schedule. A schedule that
        // succeeds means the old timer was never cancelled.
        try {
            fiveMinutes.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the 5 minute timer is still running");
        } catch (IllegalStateException cancelled) {
        }
        Flow.until(() -> player().isPlaying() && player().current() > 200, 10000);
        Flow.playing();
        choose(screen, R.id.timmer_10_min);
        // Choosing ten minutes sets the E_10M mode. Once the timer fires, the mode goes back to
        // E_NO_RULE.
        assertEquals(AudioPlayMode.E_10M, ConstantConfig.CurrentAudioMode);
        // With true the task also runs now, so playback stops without ten minutes of clock.
        left = Flow.due(audioTimer(), true);
        assertTrue(String.valueOf(left), left > 590000 && left <= 600000);
        // the clock barely moves while the timer's thread hands the stop to the main thread
        Flow.untilPosted(() -> !player().isPlaying(), 5000);
        assertEquals(AudioPlayMode.E_NO_RULE, ConstantConfig.CurrentAudioMode);
        // Three more seconds must leave the position unchanged, so playback stopped and did not
        // merely slow.
        long at = Flow.settledPosition();
        assertTrue(at > 0);
        Flow.idle(3000);
        assertEquals(at, player().current());
        assertFalse(player().isPlaying());
    }
}
