/*
 * Shows the category list as a grid and opens the audio list for a tapped category. The adapter is
 * made in onCreate, before any view exists, and the grid is bound to it when the view is built.
 * The first onStart starts the only request, and its cached and remote results both go through
 * onDataReceive into that adapter. Two flags hold the load state: canLoad lets onStart request
 * once per fragment instance, and bIsLoading stops a second request while one is running.
 */
package com.solmetec.apps.dj99.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.model.Category;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.network.QqxHttpRequest;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.ui.audio.AudioListActivity;
import com.solmetec.apps.dj99.util.HttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateFragment extends Fragment implements AdapterView.OnItemClickListener {

    private GridView mCateList;
    private CateFragmentAdapter mAdapter;
    private TextView tvCopyrightTips;

    /**
     * Set when a request starts, and cleared once a result has been parsed or has failed to parse.
     */
    private boolean bIsLoading = false;
    /**
     * Turns true on the first onStart, so a fragment instance that is started again does not
     * reload.
     */
    private boolean canLoad = false;

    public CateFragment() {
    }

    public static CateFragment newInstance() {
        return new CateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view, so a recreated view binds this same adapter and the list it
        // already holds.
        this.mAdapter = new CateFragmentAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cate, container, false);
        onMyCreateView(view);
        return view;
    }

    private void onMyCreateView(View view) {
        this.tvCopyrightTips = view.findViewById(R.id.cate_tips_copyright);
        tvCopyrightTips.setVisibility(ConstantConfig.showCopyTips ? View.VISIBLE : View.GONE);

        this.mCateList = view.findViewById(R.id.cate_list);
        this.mCateList.setOnItemClickListener(this);
        // Returning false reports the long press as not handled.
        this.mCateList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return false;
            }
        });
        this.mCateList.setAdapter(mAdapter);
    }

    private void requestCates() {
        if (bIsLoading) {
            return;
        }
        this.bIsLoading = true;

        String url = UrlMgr.getURL(URL_TYPE.E_CATE_LIST, 0, 0);
        // The cache listener and the remote listener both feed onDataReceive, so the grid may be
        // filled twice, first from cache and then from the network; a failure only shows a toast.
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
        try {
            JSONArray arrayTmp = result.getJSONArray("list");
            List<Category> list = new ArrayList<>();
            String baseUrl = result.getString("baseurl");
            for (int i = 0; i < arrayTmp.length(); i++) {
                JSONObject jsonCate = arrayTmp.getJSONObject(i);
                if (jsonCate != null) {
                    Category category = DataParser.toCategory(jsonCate);
                    // The picture address is the base plus the category id and a .jpg suffix: a
                    // baseurl of B and an nCid of 12 give B12.jpg.
                    category.strPic = baseUrl + category.nCid + ".jpg";
                    list.add(category);
                }
            }
            // An empty list leaves whatever the adapter already shows, so an empty reply does not
            // wipe a grid filled earlier.
            if (list.size() != 0) {
                this.mAdapter.setList(list);
            }
            this.bIsLoading = false;
        } catch (JSONException e) {
            e.printStackTrace();
            this.bIsLoading = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignores a position outside the adapter's current list.
        if (i < 0 || i >= mAdapter.getCount()) {
            return;
        }

        Category item = mAdapter.getItem(i);
        System.out.println(item.strName + " is click!");
        Intent audioListIntent = new Intent(getContext(), AudioListActivity.class);
        // The whole Category goes to AudioListActivity under the key category.
        audioListIntent.putExtra("category", item);
        CateFragment.this.startActivity(audioListIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!canLoad) {
            canLoad = true;
            this.requestCates();
        }
    }
}
