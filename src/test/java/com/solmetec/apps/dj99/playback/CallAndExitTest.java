/*
 * Starts the first home song under paced audio, then sets an off-hook call state. The player must
 * pause, and its position must hold still over three seconds of clock. Next it opens the rank tab,
 * sends a back press and confirms the exit dialog. Checks follow: stored position equals the
 * paused one, page index is 2, player's inner field is cleared, activity finishes, app exits
 * within 600 ms.
 */
package com.solmetec.apps.dj99.playback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.GridView;

import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call pauses playback; then the exit from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PacedAudioTrack.class)
public class CallAndExitTest {

    private static QqxAudioPlayer player() {
        return QqxAudioPlayer.getInstance();
    }

    @Test
    public void aCallPausesAndExitKeepsPositionAndPage() throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity main = Flow.startWithConsent();
        Flow.until(() -> main.findViewById(R.id.song_list) != null && ((GridView) main.findViewById(R.id.song_list)).getChildCount() > 0, 10000);
        GridView home = main.findViewById(R.id.song_list);
        home.performItemClick(home.getChildAt(0), 0, 0);
        // A position past 200 shows that audio has really advanced, not merely been prepared.
        Flow.until(() -> player().isPlaying() && player().current() > 200, 10000);
        Flow.playing();

        // 22: the phone goes off-hook
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Flow.idle(100);
        assertFalse(player().isPlaying());
        // The position is taken once it stops moving. Three more seconds of clock must leave it
        // unchanged, so the player is paused and not just playing slowly.
        long at = Flow.settledPosition();
        Flow.idle(3000);
        assertEquals(at, player().current());

        // 20: on the rank page, back asks; "确定" keeps position and page, releases the player, exits
        main.findViewById(R.id.rl_tab_rank).performClick();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) Flow.latestDialog();
        assertTrue(ask.isShowing());
        // The confirming choice of this dialog sits on its negative button.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Flow.idle(100);
        assertEquals(at, AudioPlaylist.getInstance().curPlayTime());
        // Choosing the rank tab stores page index 2 under this group and key.
        assertEquals(2, SystemPrefrenceIO.getInstance().readInt("StrCtDj99ConfigGroup", "StrDj99PageIndexKey"));
        // The player's release can only be seen through its private field, so the field is read by
        // reflection and must be null.
        Field exo = QqxAudioPlayer.class.getDeclaredField("player");
        exo.setAccessible(true);
        assertNull(exo.get(player()));
        assertTrue(main.isFinishing());
        assertTrue(Flow.exitsWithin(600));
    }
}
