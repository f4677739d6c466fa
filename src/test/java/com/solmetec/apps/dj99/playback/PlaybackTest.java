/*
 * Taps the third song of a category list and follows playback, watching EventBus messages through
 * Seen. Files planted in the save path first give three cases for the next songs: a stream, a
 * downloaded WAV shorter than its stream, and a broken download that errors. A fresh AudioPlaylist
 * instance then reads back the stored queue, index, mode and position. Finally MainActivity is
 * torn down and rebuilt, and a tap must play again.
 */
package com.solmetec.apps.dj99.playback;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AUDIO_PLAY_MODE;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.NotifyType;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.audio.AudioListActivity;
import com.solmetec.apps.dj99.ui.audio.AudioPlayingActivity;
import com.solmetec.apps.dj99.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap in a list plays through MainActivity, the bound service and the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class PlaybackTest {

    /**
     * Collects the type of every MsgEvent posted on the default bus while registered, in arrival
     * order.
     */
    public static class Seen {
        public final List<NotifyType> types = new ArrayList<>();

        @Subscribe
        public void on(MsgEvent e) {
            types.add(e.msgType());
        }
    }

    private static QqxAudioPlayer player() {
        return QqxAudioPlayer.getInstance();
    }

    /**
     * Uses the child index as the position, which holds only while row 0 is the first visible one.
     */
    private static int color(GridView grid, int pos) {
        return ((TextView) grid.getChildAt(pos).findViewById(R.id.audio_name)).getCurrentTextColor();
    }

    /** A mono 16-bit 8 kHz WAV of ms milliseconds of silence. */
    private static byte[] wav(int ms) {
        // 8 kHz mono gives 8 samples per millisecond at 2 bytes each. For 1000 ms that is 8000
        // samples and 16000 data bytes after the 44-byte header.
        int n = 8 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // The fields, in order, are: RIFF size as 36 plus the data bytes, fmt size 16, PCM format
        // 1, one channel, 8000 Hz, byte rate 16000, block align 2, 16 bits, then the data size.
        // The samples stay zero, which is silence.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        return b.array();
    }

    @Test
    public void aTappedSongPlaysOnThroughTheListAndSurvivesARestart() throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity main = Flow.startWithConsent();
        // 1004 is downloaded (a 1 s WAV, the stream has 2 s), 1005's download is broken.
        Files.write(Paths.get(ConstantConfig.savePath, "1004.m4a"), wav(1000));
        // Zeroed bytes are not a playable file, so this song must fail.
        Files.write(Paths.get(ConstantConfig.savePath, "1005.m4a"), new byte[4000]);
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);

        AudioListActivity list = Flow.firstCategory(main, 3);
        GridView grid = list.findViewById(R.id.grid_audio_list_activity);
        // Position 2 holds 1003, so the queue runs on into the planted 1004 and 1005.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Flow.until(() -> player().isPlaying(), 10000);

        assertEquals(1003, AudioPlaylist.getInstance().currentTrack().nRid);
        // The tap makes the whole 30-song page the queue.
        assertEquals(30, AudioPlaylist.getInstance().myPlaylist().size());
        Flow.idle(200);
        assertTrue(seen.types.contains(NotifyType.E_PLAY_READY));
        assertTrue(main.findViewById(R.id.img_play_tab).getRotation() > 0);
        assertEquals(list.getResources().getColor(R.color.seg_high_color), color(grid, 2));
        assertEquals(list.getResources().getColor(R.color.album_item_title), color(grid, 1));
        assertEquals("霓虹街角", ((TextView) list.findViewById(R.id.tv_song_name_apc_bottom)).getText().toString());
        ImageView button = list.findViewById(R.id.img_btn_play_pause_apc_bottom);
        Flow.until(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.pause_btn_bottom, 5000);
        // The tapped song heads the history, and the play rank below must also list it first once
        // logged.
        assertEquals(1003, DatabaseMgr.getInstance().historyAudios().get(0).nRid);
        Flow.until(() -> Flow.firstOfRank("play") == 1003, 5000);

        // 1003 ends, 1004 plays from its file, 1005 fails, 1006 follows
        Flow.until(() -> AudioPlaylist.getInstance().curIndex() == 3 && player().isPlaying(), 10000);
        // A duration of 1000 rather than the stream's 2 s shows the local file was played.
        assertEquals(1000, player().duration());
        // Playing at index 5 means index 4 failed and playback moved on, and the events confirm
        // both a completion and an error.
        Flow.until(() -> AudioPlaylist.getInstance().curIndex() == 5 && player().isPlaying(), 10000);
        assertTrue(seen.types.contains(NotifyType.E_PLAY_COMPLETE));
        assertTrue(seen.types.contains(NotifyType.E_PLAY_ERROR));
        // Row 2 loses its highlight once another song plays.
        assertEquals(list.getResources().getColor(R.color.album_item_title), color(grid, 2));

        // the play mode set on the playing screen, the position stored by App's minute timer
        main.findViewById(R.id.img_play_tab).performClick();
        // One press of the mode button, checked below as random in the stored playlist.
        Flow.follow(main, AudioPlayingActivity.class).findViewById(R.id.playing_mode).performClick();
        Flow.until(() -> player().isPlaying() && player().current() > 200, 10000);
        Flow.playing();
        // App's private minute timer is fired at once through due, so the position is stored
        // without a minute of clock.
        Field minute = App.class.getDeclaredField("useIntervalTimmer");
        minute.setAccessible(true);
        Flow.due((Timer) minute.get(null), true);
        Flow.untilPosted(() -> AudioPlaylist.getInstance().curPlayTime() > 0, 5000);

        // A second instance, made through the private constructor and loaded by getPlaylist, reads
        // what was stored rather than the live singleton's memory.
        Constructor<AudioPlaylist> create = AudioPlaylist.class.getDeclaredConstructor();
        create.setAccessible(true);
        AudioPlaylist read = create.newInstance();
        assertTrue(read.getPlaylist());
        assertEquals(30, read.myPlaylist().size());
        assertEquals(AudioPlaylist.getInstance().curIndex(), read.curIndex());
        assertEquals(AUDIO_PLAY_MODE.E_PLAY_RAND, read.eMode);
        assertTrue(read.curPlayTime() > 0);
        assertEquals(player().duration(), read.curPlayDuration());

        // the main screen destroyed and made anew releases the player; a tap plays again
        ActivityController<MainActivity> made = ReflectionHelpers.getField(shadowOf(main), "controller");
        made.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The old list grid still starts playback with the new main screen; position 1 holds 1002.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Flow.until(() -> player().isPlaying(), 10000);
        assertEquals(1002, AudioPlaylist.getInstance().currentTrack().nRid);
    }
}
