/*
 * Drives search against the seeded content server. The hot-key grid on SearchActivity must match
 * the server's own hotkey answer, which serverAnswer fetches apart from the app. A tapped key,
 * then a typed key, each open SearchResultActivity, where assertMatches checks every loaded song
 * and a scroll to the end loads the next page. Later keys go into the result screen's own bar
 * through type, so one result grid is refilled and no new screen opens.
 */
package com.solmetec.apps.dj99.content;

import android.widget.EditText;
import android.widget.GridView;

import com.solmetec.apps.dj99.Flow;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.SeededApp;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.search.SearchActivity;
import com.solmetec.apps.dj99.ui.search.SearchResultActivity;
import com.solmetec.apps.dj99.util.cache.CacheCategoryNames;
import com.solmetec.apps.dj99.util.cache.CacheMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Hot keys from the server; a typed or tapped key lists paged matches; empty and same keys toast; a new key searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void keysFindTheirSongs() throws Exception {
        MainActivity main = Flow.startWithConsent();
        main.findViewById(R.id.rl_search).performClick();
        SearchActivity search = Flow.follow(main, SearchActivity.class);
        GridView keys = search.findViewById(R.id.sk_grid_view);
        // The expected keys are taken from the server, not written into the test, so the check
        // holds for whatever the server is seeded with.
        JSONArray hot = serverAnswer("act=hotkey").getJSONArray("list");
        // The wait also needs child views to exist, because the click below passes the child view
        // at position 1.
        Flow.until(() -> keys.getCount() == hot.length() && keys.getChildCount() > 0, 10000);
        for (int i = 0; i < hot.length(); i++) {
            assertEquals(hot.getJSONObject(i).getString("name"), keys.getItemAtPosition(i));
        }

        // The key is read before the click so the results can be checked against that same key.
        String tapped = (String) keys.getItemAtPosition(1);
        keys.performItemClick(keys.getChildAt(1), 1, keys.getItemIdAtPosition(1));
        SearchResultActivity result = Flow.follow(search, SearchResultActivity.class);
        GridView songs = result.findViewById(R.id.grid_search_result_activity);
        Flow.until(() -> songs.getCount() > 0, 10000);
        assertMatches(songs, tapped);
        result.findViewById(R.id.btn_search_back).performClick();

        type(search, "Remix");
        result = Flow.follow(search, SearchResultActivity.class);
        GridView remix = result.findViewById(R.id.grid_search_result_activity);
        // The first page gives 30 songs. Scrolling to the end brings the total to 39, so a later
        // page is appended to the grid and does not replace it.
        Flow.until(() -> remix.getCount() == 30, 10000);
        Flow.scrollToEnd(remix);
        Flow.until(() -> remix.getCount() == 39, 10000);
        assertMatches(remix, "Remix");

        type(result, "");
        assertEquals("请输入要搜索的内容~", ShadowToast.getTextOfLatestToast());
        // This key differs from the last one only in case. The grid keeps its 39 songs and only
        // the repeat toast shows, so keys are compared without regard to case.
        type(result, "remix");
        assertEquals("搜索一下新的内容吧~", ShadowToast.getTextOfLatestToast());
        assertEquals(39, remix.getCount());
        // The House count comes from the server first, so the wait below can expect an exact
        // count.
        int houses = serverAnswer("act=search&key=House").getJSONArray("list").length();
        type(result, "House");
        Flow.until(() -> remix.getCount() == houses, 10000);
        assertMatches(remix, "House");

        // a new key while the last one's songs are on their way: only the new key's stay
        type(result, "夜");
        type(result, "House");
        // The wait runs until the cache holds a fresh entry for the first page of the earlier
        // key's search URL, meaning its answer has arrived. The short idle then lets any late
        // handling run before the grid is checked.
        Flow.until(() -> !CacheMgr.getInstance().isOutOfTime(CacheCategoryNames.CATEGORY_HTTP, UrlMgr.searchURL("夜", 0)), 10000);
        Flow.idle(50);
        assertEquals(houses, remix.getCount());
        assertMatches(remix, "House");
    }

    /** The user types the key into the screen's search bar and taps its search button. */
    private static void type(android.app.Activity screen, String key) {
        ((EditText) screen.findViewById(R.id.et_search_input)).setText(key);
        screen.findViewById(R.id.btn_search).performClick();
    }

    /**
     * A song matches when its name, first tag or second tag contains the key, all in lower case.
     * The joined text doubles as the failure message. An empty grid passes, which is why callers
     * wait for a count first.
     */
    private static void assertMatches(GridView songs, String key) {
        for (int i = 0; i < songs.getCount(); i++) {
            Song s = (Song) songs.getItemAtPosition(i);
            String text = (s.strName + "|" + s.strTag1 + "|" + s.strTag2).toLowerCase();
            assertTrue(text, text.contains(key.toLowerCase()));
        }
    }

    /** The content server's own answer to a query, fetched beside the app. */
    private static JSONObject serverAnswer(String query) throws Exception {
        // setDoOutput with an empty body that is closed at once turns the request into a POST with
        // no body, and the query stays in the URL.
        HttpURLConnection c = (HttpURLConnection) new URL(SeededApp.server().baseUrl() + "/project/dj99/query.php?" + query).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().close();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
