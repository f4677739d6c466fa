package com.solmetec.apps.dj99;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.solmetec.apps.dj99.ui.main.CateFragment;
import com.solmetec.apps.dj99.ui.main.HomeFragment;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.main.MeFragment;
import com.solmetec.apps.dj99.ui.main.RankFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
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
    }
}
