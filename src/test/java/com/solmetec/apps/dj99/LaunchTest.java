package com.solmetec.apps.dj99;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.ui.SplashActivity;
import com.solmetec.apps.dj99.ui.audio.AudioPlayingActivity;
import com.solmetec.apps.dj99.ui.main.CateFragment;
import com.solmetec.apps.dj99.ui.main.HomeFragment;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.main.MeFragment;
import com.solmetec.apps.dj99.ui.main.RankFragment;
import com.solmetec.apps.dj99.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The selected tab's icon is the "s_" one, the others the "uns_" ones. */
    private static void assertTabs(MainActivity main, int selected) {
        int[] views = {R.id.img_home_tab, R.id.img_cate_tab, R.id.img_rank_tab, R.id.img_me_tab};
        int[] on = {R.mipmap.s_home, R.mipmap.s_cate, R.mipmap.s_rank, R.mipmap.s_me};
        int[] off = {R.mipmap.uns_home, R.mipmap.uns_cate, R.mipmap.uns_rank, R.mipmap.uns_me};
        assertEquals(selected, ((ViewPager) main.findViewById(R.id.page_main)).getCurrentItem());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == selected ? on[i] : off[i], icon(main, views[i]));
        }
    }

    @Test
    public void consentLeadsToTheMainScreenWithItsFourPages() {
        MainActivity main = Flow.startWithConsent();

        ViewPager pages = main.findViewById(R.id.page_main);
        assertEquals(4, pages.getAdapter().getCount());
        Flow.idle(500);
        Class<?>[] order = {HomeFragment.class, CateFragment.class, RankFragment.class, MeFragment.class};
        for (int i = 0; i < 4; i++) {
            assertTrue(order[i].isInstance(((androidx.fragment.app.FragmentPagerAdapter) pages.getAdapter()).getItem(i)));
        }
        assertEquals(R.mipmap.s_home, icon(main, R.id.img_home_tab));
        assertEquals(R.mipmap.uns_cate, icon(main, R.id.img_cate_tab));
        assertEquals(R.mipmap.uns_rank, icon(main, R.id.img_rank_tab));
        assertEquals(R.mipmap.uns_me, icon(main, R.id.img_me_tab));

        // tabs, search bar, round cover, the page kept at exit
        int[] tabs = {R.id.rl_tab_cate, R.id.rl_tab_rank, R.id.rl_tab_me, R.id.rl_tab_home};
        for (int i = 0; i < 4; i++) {
            main.findViewById(tabs[i]).performClick();
            assertTabs(main, (i + 1) % 4);
        }
        main.findViewById(R.id.rl_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.img_play_tab).performClick();
        assertEquals("还没有播放歌曲奥~", ShadowToast.getTextOfLatestToast());
        assertFalse(AudioPlaylist.getInstance().hasPlaylist());
        AbsListView songs = Flow.songList(main);
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        main.findViewById(R.id.img_play_tab).performClick();
        assertEquals(AudioPlayingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.rl_tab_rank).performClick();
        main.onBackPressed();
        android.app.AlertDialog exit = (android.app.AlertDialog) Flow.latestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(Flow.exitsWithin(600));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTabs(Flow.follow(splash, MainActivity.class), 2);
    }
}
