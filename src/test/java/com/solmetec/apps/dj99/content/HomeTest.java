package com.solmetec.apps.dj99.content;

import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.SeededApp;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.ui.audio.AudioListAdapter;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.util.cache.CacheCategoryNames;
import com.solmetec.apps.dj99.util.cache.CacheMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import static org.junit.Assert.assertEquals;

/** The home page has one tab per server category, each listing that category's songs page by page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachCategoryTabListsItsSongsPageByPage() throws Exception {
        // copies cached over a day ago, shown before the server's: a category list without the
        // first category, and the first category's second page
        String cates = UrlMgr.getURL(URL_TYPE.E_CATE_LIST, 0, 0), page2 = UrlMgr.getURL(URL_TYPE.E_SONG_LIST, 1, 1);
        JSONObject old = new JSONObject(answer(cates));
        old.getJSONArray("list").remove(0);
        CacheMgr.getInstance().cache(CacheCategoryNames.CATEGORY_HTTP, 0, 0, cates, old.toString().getBytes());
        CacheMgr.getInstance().cache(CacheCategoryNames.CATEGORY_HTTP, 0, 0, page2, answer(page2).getBytes());
        MainActivity main = Flow.startWithConsent();
        TabLayout tabs = main.findViewById(R.id.tl_home_fragment);
        Flow.until(() -> tabs.getTabCount() == 4, 10000);
        String[] names = {"慢摇串烧", "电音House", "中文DJ", "车载舞曲"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }

        GridView first = page(main, 1);
        Flow.until(() -> first.getCount() == 30, 10000);
        Flow.scrollToEnd(first);
        Flow.until(() -> first.getCount() == 34, 10000);
        Flow.until(() -> !CacheMgr.getInstance().isOutOfTime(CacheCategoryNames.CATEGORY_HTTP, page2), 10000);
        Flow.idle(50);
        assertEquals(34, first.getCount());
        assertCategory(first, 1);
        assertEquals(1001, ((Song) first.getItemAtPosition(0)).nRid);

        tabs.getTabAt(1).view.performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_page_home)).getCurrentItem());
        GridView second = page(main, 2);
        Flow.until(() -> second.getCount() == 12, 10000);
        assertCategory(second, 2);

        // the home page's view rebuilt, as a pager does beyond its limit: tabs and lists come back
        FragmentManager fm = main.getSupportFragmentManager();
        fm.beginTransaction().detach(home(main)).commitNow();
        fm.beginTransaction().attach(home(main)).commitNow();
        TabLayout rebuilt = main.findViewById(R.id.tl_home_fragment);
        Flow.until(() -> rebuilt.getTabCount() == 4, 10000);
        Flow.songList(main);

        // the screen rebuilt twice while the server takes calls but never answers: once they fail,
        // both screens left behind toast like the new one, for the category lists and three pages
        int port = SeededApp.server().port(), toasts = ShadowToast.shownToastCount();
        SeededApp.server().stop();
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            CacheMgr.getInstance().clearAll();
            for (int i = 0; i < 2; i++) {
                MainActivity left = App.getInst().appMainActivity;
                left.recreate();
                Flow.until(() -> App.getInst().appMainActivity != left, 10000);
            }
        }
        Flow.until(() -> ShadowToast.shownToastCount() == toasts + 10, 10000);
    }

    private static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.page_main + ":0");
    }

    /** The song list of the home pager's page for category cid (FragmentPagerAdapter's tag for it). */
    private static GridView page(MainActivity main, int cid) {
        return (GridView) home(main).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_page_home + ":" + cid).getView();
    }

    private static String answer(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    private static void assertCategory(GridView list, int cid) {
        for (Song song : ((AudioListAdapter) list.getAdapter()).getList()) {
            assertEquals(cid, song.nCid);
        }
    }
}
