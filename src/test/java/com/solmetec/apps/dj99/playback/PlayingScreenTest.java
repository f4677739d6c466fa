/*
 * Starts the third home song and opens AudioPlayingActivity from the play tab. It then works
 * through the screen's controls against the shared QqxAudioPlayer and AudioPlaylist. Covered are a
 * seek by touch, play/pause icons, favourite on and off, share, download, next and previous, and
 * the three play modes with icons and toasts. The timer and playlist dialogs are opened. It ends
 * by giving the background a null bitmap and checking that a destroyed screen's cover stops
 * turning. The click helper idles 100 ms so each action is handled before the checks.
 */
package com.solmetec.apps.dj99.playback;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.audio.AudioPlayingActivity;
import com.solmetec.apps.dj99.ui.audio.AudioTimmerDialog;
import com.solmetec.apps.dj99.ui.audio.PlaylistDialog;
import com.solmetec.apps.dj99.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playing screen, opened from the main screen's round cover. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class PlayingScreenTest {

    private static QqxAudioPlayer player() {
        return QqxAudioPlayer.getInstance();
    }

    private static long rid() {
        return AudioPlaylist.getInstance().currentTrack().nRid;
    }

    /**
     * Compares icons by the resource id their drawable was created from.
     */
    private static int icon(AudioPlayingActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(AudioPlayingActivity screen, int id) {
        screen.findViewById(id).performClick();
        Flow.idle(100);
    }

    /** A finger put down on the bar at the fraction of its width and lifted. */
    private static void touch(SeekBar bar, float fraction) {
        // x is the left padding plus the fraction of the track between the paddings. For a
        // 1000-pixel bar with 20-pixel paddings, 0.75 gives 20 + 0.75 × 960 = 740. Down and up at
        // one x make a tap, not a drag.
        long t = SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void itsControlsActOnThePlayer() {
        ShadowChoreographer.setPaused(true);
        MainActivity main = Flow.startWithConsent();
        Flow.until(() -> main.findViewById(R.id.song_list) != null && ((GridView) main.findViewById(R.id.song_list)).getChildCount() > 2, 10000);
        GridView home = main.findViewById(R.id.song_list);
        // not the first song: the share rank lists 1001 first while no share is logged
        home.performItemClick(home.getChildAt(2), 2, 2);
        Flow.until(() -> player().isPlaying(), 10000);

        main.findViewById(R.id.img_play_tab).performClick();
        AudioPlayingActivity screen = Flow.follow(main, AudioPlayingActivity.class);
        assertEquals(AudioPlaylist.getInstance().currentTrack().strName, screen.getSupportActionBar().getTitle().toString());

        // seek: a touch at three quarters of the bar
        SeekBar bar = screen.findViewById(R.id.play_seek);
        // The bar needs a width for the touch to land. A start below 1000 makes the seek a clear
        // jump forward.
        Flow.until(() -> bar.getWidth() > 0 && player().isPlaying() && player().current() < 1000, 10000);
        Flow.playing();
        touch(bar, 0.75f);
        // For a 2000 ms song three quarters is 1500, and the bound of 1400 leaves room.
        assertTrue(String.valueOf(player().current()), player().current() >= 1400);

        // play/pause
        Flow.playing();
        click(screen, R.id.playing_play);
        assertFalse(player().isPlaying());
        assertEquals(R.mipmap.play_rdi_btn_play, icon(screen, R.id.playing_play));
        // The paused song's rid is kept for the favourite, share and download checks.
        long paused = rid();

        // favourite on and off
        click(screen, R.id.playing_favor);
        assertTrue(DatabaseMgr.getInstance().isFavor(paused));
        assertEquals(R.mipmap.playing_icn_favored, icon(screen, R.id.playing_favor));
        assertEquals("已收藏歌曲", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.playing_favor);
        assertFalse(DatabaseMgr.getInstance().isFavor(paused));
        assertEquals(R.mipmap.playing_icn_favor, icon(screen, R.id.playing_favor));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

        // share is logged; download queues the song
        click(screen, R.id.playing_share);
        // Once the share is logged this song leads the share rank, which is why the song tapped
        // was not the rank's first.
        Flow.until(() -> Flow.firstOfRank("share") == paused, 5000);
        click(screen, R.id.playing_down);
        assertTrue(DatabaseMgr.getInstance().isDown(paused));
        assertEquals(R.mipmap.playing_icn_downed, icon(screen, R.id.playing_down));
        assertEquals("已添加下载任务", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.playing_play);
        // Waits for both playing and the pause icon, since the icon changes only after playback
        // resumes.
        Flow.until(() -> player().isPlaying() && icon(screen, R.id.playing_play) == R.mipmap.play_rdi_btn_pause, 10000);

        // next and previous
        int index = AudioPlaylist.getInstance().curIndex();
        click(screen, R.id.playing_next);
        assertEquals(index + 1, AudioPlaylist.getInstance().curIndex());
        assertEquals(AudioPlaylist.getInstance().currentTrack().strName, screen.getSupportActionBar().getTitle().toString());
        click(screen, R.id.playing_pre);
        assertEquals(index, AudioPlaylist.getInstance().curIndex());

        // play mode: loop -> random -> one -> loop, each with its toast; in "one" the song starts again at its end
        int[] icons = {R.mipmap.play_mode_shuffle, R.mipmap.play_mode_one, R.mipmap.play_mode_loop};
        String[] names = {"随机播放", "单曲循环", "顺序播放"};
        for (int i = 0; i < 3; i++) {
            click(screen, R.id.playing_mode);
            assertEquals(icons[i], icon(screen, R.id.playing_mode));
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
            assertEquals(names[i], AudioPlaylist.getInstance().eMode.getStrMode());
            // When i is 1 the mode is single loop. The position must pass 1500 and then come back
            // below 1000 while the index stays the same.
            if (i == 1) {
                Flow.until(() -> player().current() > 1500, 10000);
                Flow.until(() -> player().isPlaying() && player().current() < 1000, 10000);
                assertEquals(index, AudioPlaylist.getInstance().curIndex());
                // next starts the song again
                Flow.until(() -> player().current() > 1000, 10000);
                screen.findViewById(R.id.playing_next).performClick();
                // In single-loop mode next restarts the same song instead of advancing, so the
                // position drops below 500.
                assertTrue(player().current() < 500);
            }
        }

        // the sleep timer and playlist dialogs open
        click(screen, R.id.playing_timmer);
        assertTrue(Flow.latestDialog() instanceof AudioTimmerDialog && Flow.latestDialog().isShowing());
        Flow.latestDialog().dismiss();
        click(screen, R.id.playing_playlist);
        assertTrue(Flow.latestDialog() instanceof PlaylistDialog && Flow.latestDialog().isShowing());

        // the background takes a cleared image; a closed screen's cover stops turning
        ImageView background = screen.findViewById(R.id.albumArt);
        // A null bitmap yields a BitmapDrawable with no bitmap instead of an error.
        background.setImageBitmap(null);
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        Flow.playing();
        // A separate screen is built and destroyed, and its cover's angle must stay unchanged over
        // 500 ms afterwards.
        ActivityController<AudioPlayingActivity> closed = Robolectric.buildActivity(AudioPlayingActivity.class).setup();
        View cover = closed.get().findViewById(R.id.img_activity_playing);
        closed.pause().stop().destroy();
        float angle = cover.getRotation();
        Flow.idle(500);
        assertEquals(angle, cover.getRotation(), 0f);
    }
}
