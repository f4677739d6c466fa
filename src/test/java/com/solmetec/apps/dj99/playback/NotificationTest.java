/*
 * Starts the first home song and reads the playback notification by its fixed id from the shadow
 * NotificationManager. Each check inflates the big view into a fresh FrameLayout, so it sees the
 * latest posted RemoteViews. Clicks on those inflated buttons drive pause/play, next, previous and
 * favourite. Then the content intent is sent to bring the main screen forward, and the close
 * button stores the position, stops playback and exits the app.
 */
package com.solmetec.apps.dj99.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback notification and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class NotificationTest {

    private static QqxAudioPlayer player() {
        return QqxAudioPlayer.getInstance();
    }

    private static Notification notification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(ConstantConfig.NOTIFICATION_ID);
    }

    /** The notification's big view as the system shows it. */
    private static View shown() {
        // Applying the RemoteViews builds real views, so a click on one fires the PendingIntent
        // bound to it.
        return notification().bigContentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String title() {
        return ((TextView) shown().findViewById(R.id.notify_song_name)).getText().toString();
    }

    private static void press(int button) {
        shown().findViewById(button).performClick();
        Flow.idle(100);
    }

    @Test
    public void itShowsTheSongAndItsButtonsAct() {
        ShadowChoreographer.setPaused(true);
        MainActivity main = Flow.startWithConsent();
        Flow.until(() -> main.findViewById(R.id.song_list) != null && ((GridView) main.findViewById(R.id.song_list)).getChildCount() > 0, 10000);
        GridView home = main.findViewById(R.id.song_list);
        home.performItemClick(home.getChildAt(0), 0, 0);
        Flow.until(() -> player().isPlaying() && AudioPlaylist.getInstance().currentTrack().strName.equals(title()), 10000);
        // The notification stays while playing, alerts only once across updates, and survives a
        // clear-all.
        int kept = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;
        // Masking drops any other flags, so equality means none of the three is missing.
        assertEquals(kept, notification().flags & kept);
        Flow.playing();

        // The same button toggles, first pausing and then resuming.
        press(R.id.paly_pause_music_notify);
        assertFalse(player().isPlaying());
        press(R.id.paly_pause_music_notify);
        Flow.until(() -> player().isPlaying(), 5000);
        int index = AudioPlaylist.getInstance().curIndex();
        press(R.id.next_music_notify);
        assertEquals(index + 1, AudioPlaylist.getInstance().curIndex());
        // The title is re-read until the notification has been rebuilt for the new song; only then
        // is previous pressed.
        Flow.until(() -> AudioPlaylist.getInstance().currentTrack().strName.equals(title()), 5000);
        press(R.id.pre_music_notify);
        assertEquals(index, AudioPlaylist.getInstance().curIndex());

        long rid = AudioPlaylist.getInstance().currentTrack().nRid;
        press(R.id.favor_music_notify);
        assertTrue(DatabaseMgr.getInstance().isFavor(rid));
        // The icon is read from the rebuilt view, so the favourite state must reach the
        // notification and not only the database.
        Flow.until(() -> shadowOf(((ImageView) shown().findViewById(R.id.favor_music_notify)).getDrawable()).getCreatedFromResId() == R.mipmap.favor_high_notify, 5000);

        // a tap on the notification brings the main screen back
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try {
            notification().contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Flow.idle(100);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // REORDER_TO_FRONT brings the existing main screen forward instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // close: the position is kept, playback stops, the app exits
        Flow.until(() -> player().isPlaying() && player().current() > 200, 5000);
        Flow.playing();
        press(R.id.notify_close_btn);
        // Closing saves the position that playback had reached, which was past 200.
        assertTrue(AudioPlaylist.getInstance().curPlayTime() > 200);
        assertFalse(player().isPlaying());
        assertTrue(main.isFinishing());
        assertTrue(Flow.exitsWithin(600));
    }
}
