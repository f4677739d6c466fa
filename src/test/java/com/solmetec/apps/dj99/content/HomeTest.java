package com.solmetec.apps.dj99.content;

import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.ui.audio.AudioListAdapter;
import com.solmetec.apps.dj99.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 4: the home page has one tab per server category, each listing that category's songs page by page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachCategoryTabListsItsSongsPageByPage() {
        MainActivity main = Flow.startWithConsent();
        TabLayout tabs = main.findViewById(R.id.tl_home_fragment);
        Flow.until(() -> tabs.getTabCount() == 4, 10000);
        String[] names = {"慢摇串烧", "电音House", "中文DJ", "车载舞曲"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }

        GridView first = page(main, 0);
        Flow.until(() -> first.getCount() == 30, 10000);
        Flow.scrollToEnd(first);
        Flow.until(() -> first.getCount() == 34, 10000);
        assertCategory(first, 1);
        assertEquals(1001, ((Song) first.getItemAtPosition(0)).nRid);

        tabs.getTabAt(1).view.performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_page_home)).getCurrentItem());
        GridView second = page(main, 1);
        Flow.until(() -> second.getCount() == 12, 10000);
        assertCategory(second, 2);
    }

    /** The song list of the home pager's page i (FragmentPagerAdapter's tag for it). */
    private static GridView page(MainActivity main, int i) {
        return (GridView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_page_home + ":" + i).getView();
    }

    private static void assertCategory(GridView list, int cid) {
        for (Song song : ((AudioListAdapter) list.getAdapter()).getList()) {
            assertEquals(cid, song.nCid);
        }
    }
}
