/*
 * Shows one tab and one pager page per category, fetched with the same category list request as
 * the grid screen. onCreateView only wires the tab strip and the pager; each onStart calls
 * requestCates, whose cached and remote results both pass through onDataReceive. That method
 * rebuilds three parallel lists and, when any category was read, gives the titles and ids to a new
 * HomeFragmentAdapter and ties the tabs to the pager. The lists outlive the view, so the skip
 * check also looks at the pager's adapter.
 */
package com.solmetec.apps.dj99.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.model.Category;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.network.QqxHttpRequest;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.util.HttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页，包含多个分类对应的列表
 */
public class HomeFragment extends Fragment {

    /**
     * Filled together per entry, so index i in arrayCates, arrayCids and arrayTitles names the
     * same category; all three stay null until the first result.
     */
    private List<Category> arrayCates;

    private List<Integer> arrayCids;

    private List<String> arrayTitles;

    private TabLayout tl_cate;

    private ViewPager vp_songs;

    private TextView tvCopyrightTips;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        this.tl_cate = view.findViewById(R.id.tl_home_fragment);
        this.tvCopyrightTips = view.findViewById(R.id.home_tips_copyright);
        tvCopyrightTips.setVisibility(ConstantConfig.showCopyTips ? View.VISIBLE : View.GONE);

        this.vp_songs = view.findViewById(R.id.view_page_home);
        this.tl_cate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab gets its own TextView from text_tab_select with the tab's text;
                // inflating with a null parent leaves out the layout root's parameters.
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.text_tab_select, null);
                textView.setText(tab.getText());
                tab.setCustomView(textView);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Dropping the custom view returns the tab to its default look, so only the
                // selected tab uses that layout.
                tab.setCustomView(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; requestCates decides whether a fetch is needed.
        this.requestCates();
    }

    private void requestCates() {
        // Only a non-empty list shown in this view's pager skips the request. A null or empty
        // list, including after an empty response, or a rebuilt view fetches again.
        if (arrayCates != null && arrayCates.size() > 0 && vp_songs.getAdapter() != null) {
            return ;
        }

        String url = UrlMgr.getURL(URL_TYPE.E_CATE_LIST, 0, 0);
        // A cached result and a later remote one can both arrive, and each rebuilds the pager; a
        // failure only shows a toast and leaves the pages as they are.
        new QqxHttpRequest().asyncPost(url, new HttpRequestListener.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject result) {
                onDataReceive(result);
            }
        }, true, new HttpRequestListener.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                onDataReceive(result);
            }
        }, new HttpRequestListener.ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(App.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void onDataReceive(JSONObject result) {
        // A result that comes once the fragment has left its activity has no pages to fill.
        if (!isAdded()) {
            return;
        }
        if (arrayCids == null) {
            arrayCids = new ArrayList<>();
        }
        if (arrayTitles == null) {
            arrayTitles = new ArrayList<>();
        }
        if (arrayCates == null) {
            arrayCates = new ArrayList<>();
        }

        try {
            // Cleared before parsing, so a reply with no entries, or one missing its list or
            // baseurl key, leaves them empty and the next onStart fetches again while the pager
            // keeps its old adapter.
            this.arrayTitles.clear();
            this.arrayCids.clear();
            this.arrayCates.clear();

            JSONArray array = result.getJSONArray("list");
            String baseUrl = result.getString("baseurl");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj != null) {
                    Category category = DataParser.toCategory(obj);
                    // For example, a baseurl of B and an nCid of 7 give the picture B7.jpg.
                    category.strPic = baseUrl + category.nCid + ".jpg";
                    arrayCates.add(category);
                    arrayTitles.add(category.strName);
                    arrayCids.add(category.nCid);
                }
            }

            // With no categories, the pager and the tabs are left unchanged.
            if (arrayCids.size() <= 0) {
                return ;
            }

            int nTitles = arrayTitles.size();
            String [] titles = arrayTitles.toArray(new String[nTitles]);
            // Both arrays have nTitles entries because titles and ids are added in pairs; the
            // adapter takes its page count from the titles' length.
            Integer[] cids = arrayCids.toArray(new Integer[nTitles]);

            // A new adapter is built for each result and shown from the first page. Its pages are
            // this fragment's children. Tabs are set up afterwards so they take their titles from
            // getPageTitle.
            this.vp_songs.setAdapter(new HomeFragmentAdapter(getChildFragmentManager(), titles, cids));
            this.vp_songs.setCurrentItem(0);
            this.tl_cate.setupWithViewPager(vp_songs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
