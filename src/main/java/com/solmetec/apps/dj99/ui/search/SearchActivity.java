/*
 * Shows a grid of hot search keywords from the server under a search box, and opens
 * SearchResultActivity with the chosen key in the "search_key" extra, whether the key is typed or
 * tapped. onCreate wires the header, sizes the grid for pad or phone, starts the bottom play bar
 * and registers with EventBus before calling getData. Cached and remote replies both pass through
 * onDataReceive into SearchKeyAdapter. Playback events refresh the play bar on the main thread,
 * and onDestroy unregisters and turns the bar's updates off.
 */
package com.solmetec.apps.dj99.ui.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.network.QqxHttpRequest;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.ui.widgets.AudioPlayCtrlBottom;
import com.solmetec.apps.dj99.util.AppUtils;
import com.solmetec.apps.dj99.util.HttpRequestListener;
import com.solmetec.apps.dj99.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private ImageButton btnReturn;
    private EditText etSearch;
    private Button btnSearch;
    private GridView mKeyList;
    private SearchKeyAdapter mAdapter;
    /**
     * Stops getData from starting a second request while one is pending; the error callback sets
     * it back to false.
     */
    private Boolean isLoading = false;
    private AudioPlayCtrlBottom apcBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setTranslucentStatus(this);

        mAdapter = new SearchKeyAdapter(this);

        //顶部搜索框
        View header = findViewById(R.id.search_header);
        btnReturn = header.findViewById(R.id.btn_search_back);
        etSearch = header.findViewById(R.id.et_search_input);
        AppUtils.addFocusListener(etSearch);
        btnSearch = header.findViewById(R.id.btn_search);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is trimmed, so input of only spaces counts as empty and the click does
                // nothing.
                String strKey = etSearch.getText().toString().trim();
                if (strKey.length() == 0)
                    return;

                // One fixed phrase also sets ConstantConfig.nVip to 1 and writes it to preferences
                // under VIP_KEY, so it is kept across launches; the search itself still goes ahead
                // with that phrase as the key.
                if(strKey.equalsIgnoreCase("会当凌绝顶一览众山小"))
                {
                    ConstantConfig.nVip = 1;
                    SystemPrefrenceIO.getInstance().writeInt("StrCtDj99ConfigGroup", ConstantConfig.VIP_KEY, ConstantConfig.nVip);
                }
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("search_key", strKey);
                startActivity(intent);
            }
        });

        //搜索关键词列表
        mKeyList = findViewById(R.id.sk_grid_view);

        // Pads show three keyword columns and phones show two.
        if(App.isPad()) {
            mKeyList.setNumColumns(3);
        }else {
            mKeyList.setNumColumns(2);
        }
        mKeyList.setOnItemClickListener(this);
        mKeyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning false leaves the long press unconsumed, so nothing happens on it here.
                return false;
            }
        });

        mKeyList.setAdapter(mAdapter);
        //init bottom play control bar
        apcBottom = findViewById(R.id.audio_play_ctrl_search_activity);
        if(apcBottom != null)
        {
            apcBottom.startUpdate(true);
        }

        EventBus.getDefault().register(this);
        // Brings the play bar in line with the current playback state now, rather than waiting for
        // the next playback event.
        apcBottom.updatePlayingStatus();
        apcBottom.startUpdate(true);

        getData();
    }

    private void getData()
    {
        if (isLoading)
            return;

        isLoading = true;

        String strUrl = UrlMgr.getURL(URL_TYPE.E_HOTKEY, 0, 0);
        QqxHttpRequest request = new QqxHttpRequest();
        // Both the cached copy and the server reply go to onDataReceive, so the grid can be filled
        // twice, and each fill replaces the whole list.
        request.asyncPost(strUrl, new HttpRequestListener.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject data) {
                SearchActivity.this.onDataReceive(data);
            }
        }, true, new HttpRequestListener.RemoteListener<JSONObject>()
        {
            @Override
            public void onRemoteResult(JSONObject data)
            {
                SearchActivity.this.onDataReceive(data);
            }
            }, new HttpRequestListener.ErrorListener(){
            @Override
            public void onError()
            {
                isLoading = false;
                Toast.makeText(SearchActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
            }
            }, false);
    }

    /**
     * Expects {"list":[{"name":...},...]}, and each entry's name becomes one grid cell in server
     * order. A missing "list" or "name" throws JSONException, which is only printed, so the grid
     * keeps what it showed before.
     */
    private void onDataReceive(JSONObject data)
    {
        try {
            JSONArray arKeys = data.getJSONArray("list");
            List<String> listKeys = new ArrayList<String>();
            for(int i=0; i < arKeys.length(); i++)
            {
                JSONObject jsonKey = arKeys.getJSONObject(i);
                if(jsonKey != null)
                {
                    listKeys.add(jsonKey.getString("name"));
                }
            }

            mAdapter.setList(listKeys);
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions outside 0 to count-1 are ignored.
        if(position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        String strKey = mAdapter.getItem(position);
        System.out.println(strKey + " is clicked!!!" );
        System.out.println("search button clicked!!!");
        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
        intent.putExtra("search_key", strKey);
        startActivity(intent);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering keeps EventBus from calling Event on a destroyed activity, and
        // startUpdate(false) turns off the updates that startUpdate(true) enabled in onCreate.
        EventBus.getDefault().unregister(this);
        apcBottom.startUpdate(false);
    }

    private int getLayoutResId() {
        return R.layout.activity_search;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgEvent msg)
    {
        // Only the five playback events below refresh the play bar; any other message type falls
        // through and is ignored.
        switch (msg.msgType())
        {
            //歌曲切换
            case E_PLAY_SONG_CHG:
            //歌曲加载成功
            case E_PLAY_READY:
            //歌曲开始播放
            case E_PLAY_START:
            //歌曲播放暂停
            case E_PLAY_PAUSE:
            //歌曲播放停止
            case E_PLAY_STOP:
                apcBottom.updatePlayingStatus();
                break;
        }
    }

}
