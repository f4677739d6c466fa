package com.solmetec.apps.dj99;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AbsListView;

import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me page's rating link, and the rating prompt after star_inter minutes of use. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private static final String MARKET = "market://details?id=com.solmetec.apps.dj99";

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("StrCtDj99ConfigGroup", Context.MODE_PRIVATE);
    }

    /** Minutes of use, as App's timer counts them. */
    private static long used() {
        return prefs().getLong("StaBv16PzjQivgRuf", 0);
    }

    private static void use(long minutes) {
        prefs().edit().putLong("StaBv16PzjQivgRuf", minutes).commit();
    }

    private static String startedUri() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    /** Taps the list's first song; the rating prompt if that tap brought one up, else null. */
    private static AlertDialog tap(AbsListView songs) {
        Dialog before = Flow.latestDialog();
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        Dialog after = Flow.latestDialog();
        if (after == before) {
            return null;
        }
        assertEquals("求五星好评", shadowOf(after).getTitle().toString());
        return (AlertDialog) after;
    }

    private static void answer(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void ratingLinkOpensTheMarketAndUsePromptsOncePerInterval() throws Exception {
        use(18);
        MainActivity main = Flow.startWithConsent();

        main.findViewById(R.id.rl_tab_me).performClick();
        main.findViewById(R.id.tv_star_comments).performClick();
        assertEquals(MARKET, startedUri());

        main.findViewById(R.id.rl_tab_home).performClick();
        AbsListView songs = Flow.songList(main);
        assertEquals(20, ConstantConfig.Star_Interval);

        // App's timer counts the 19th minute (its first tick comes 10 s after consent, the next a
        // minute later): no prompt below the interval; at 20 minutes there is one
        long end = System.currentTimeMillis() + 20000;
        while (used() < 19) {
            assertTrue("no tick", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        assertSame(null, tap(songs));
        use(20);
        AlertDialog prompt = tap(songs);
        answer(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs().getLong(ConstantConfig.STR_SHOW_STAR_COMMENT_TIMES_KEY, 0));
        assertFalse(prefs().getBoolean(ConstantConfig.STR_HAVE_STAR_KEY, true));
        assertSame(null, tap(songs));

        // the next interval asks again; rating is stored and opens the market
        use(40);
        AlertDialog again = tap(songs);
        assertNotSame(prompt, again);
        answer(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean(ConstantConfig.STR_HAVE_STAR_KEY, false));
        assertEquals(MARKET, startedUri());
        use(60);
        assertSame(null, tap(songs));
    }
}
