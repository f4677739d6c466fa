/*
 * Runs a paged song search for the key passed in the "search_key" extra and lists the results in a
 * grid, where tapping a song plays it. getData builds the URL from strKey and nPage. Cached and
 * remote replies go through onDataReceive, which reads the page number and the hasmore flag, then
 * replaces the list for page 1 or appends later pages. Scrolling to the end while idle asks for
 * the next page, and a new key typed in the header resets paging and clears the list. Playback
 * events redraw the rows of the previous and the current song.
 */
package com.solmetec.apps.dj99.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.QqxHttpRequest;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.audio.AudioListAdapter;
import com.solmetec.apps.dj99.ui.widgets.AudioPlayCtrlBottom;
import com.solmetec.apps.dj99.ui.widgets.ImageLoaderOnScroll;
import com.solmetec.apps.dj99.util.AppUtils;
import com.solmetec.apps.dj99.util.HttpRequestListener;
import com.solmetec.apps.dj99.util.StatusBarUtil;
import com.solmetec.apps.dj99.util.market.StarUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private ImageButton btnReturn;
    private EditText etSearch;
    private Button btnSearch;
    private GridView mSongList;
    private AudioListAdapter mAdapter;
    private Boolean isLoading = false;
    private String strKey;
    /**
     * Page passed to searchURL. It starts at 0 and afterwards holds the page number the server
     * last reported in status.page.
     */
    private int nPage = 0;
    /**
     * Becomes false once the server reports hasmore false; getData then returns early until a new
     * key sets it back to true.
     */
    private boolean bHasMore = true;
    /**
     * Id of the song whose row was last drawn as playing, so that row can be redrawn when playback
     * moves to another song.
     */
    private long pre_song_id = 0;

    private AudioPlayCtrlBottom apcBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setTranslucentStatus(this);

        mAdapter = new AudioListAdapter(this);
        // A missing extra leaves strKey null, and getData then does nothing until a key is typed
        // in the header.
        strKey = (String)getIntent().getSerializableExtra("search_key");
        //顶部搜索框
        View header = findViewById(R.id.search_result_header);
        btnReturn = header.findViewById(R.id.btn_search_back);
        etSearch = header.findViewById(R.id.et_search_input);
        AppUtils.addFocusListener(etSearch);
        btnSearch = header.findViewById(R.id.btn_search);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultActivity.this.finish();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strKey = etSearch.getText().toString().trim();
                if (strKey.length() == 0)
                    Toast.makeText(SearchResultActivity.this, "请输入要搜索的内容~", Toast.LENGTH_SHORT).show();
                else {
                    // A key equal to the current one, ignoring case, only shows a hint and is not
                    // reloaded.
                    if(strKey.equalsIgnoreCase(SearchResultActivity.this.strKey)) {
                        Toast.makeText(SearchResultActivity.this, "搜索一下新的内容吧~", Toast.LENGTH_SHORT).show();
                    }else {
                        // The state is reset before getData. isLoading is cleared so a request
                        // still pending for the old key cannot block the new one, and page 0 with
                        // bHasMore true starts from the first page.
                        nPage =0;
                        isLoading = false;
                        bHasMore = true;
                        SearchResultActivity.this.strKey = strKey;
                        mAdapter.clearData();
                        etSearch.clearFocus(); //clean the focus
                        getData();
                    }
                }
            }
        });

        //搜索结果列表
        mSongList = findViewById(R.id.grid_search_result_activity);
        if(App.isPad()) {
            mSongList.setNumColumns(2);
        }else {
            mSongList.setNumColumns(1);
        }
        mSongList.setOnItemClickListener(this);
        mSongList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                return false;
            }
        });
        mSongList.setOnScrollListener(new ImageLoaderOnScroll(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // lastItemIndex equals the count when the last row is on screen: with 20 items,
                // first visible 14 and 6 visible, it is 20, so the next page is requested. getData
                // drops the call while a request is loading or when no pages remain.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == mSongList.getAdapter().getCount())
                {
                    getData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount;
            }
        }));

        mSongList.setAdapter(mAdapter);
        //init bottom play control bar
        apcBottom = findViewById(R.id.audio_play_ctrl_search_result_activity);

        if(apcBottom != null)
        {
            apcBottom.startUpdate(true);
        }

        // Seeds pre_song_id so the first playback event can redraw the row of the song already
        // playing.
        Song curTrack = AudioPlaylist.getInstance().currentTrack();
        if(curTrack != null)
        {
            pre_song_id = curTrack.nRid;
        }

        EventBus.getDefault().register(this);

        getData();

        apcBottom.updatePlayingStatus();
        apcBottom.startUpdate(true);
    }
    private void getData()
    {
        if (isLoading)
            return;

        if(!bHasMore)
            return;

        if(strKey == null || strKey.trim().length() == 0)
            return;

        isLoading = true;

        String strUrl = UrlMgr.searchURL(strKey, nPage);
        //a new key starts a new search: what comes for an earlier key is dropped
        final String key = strKey;
        QqxHttpRequest request = new QqxHttpRequest();
        request.asyncPost(strUrl, new HttpRequestListener.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject data) {
                if (key.equals(strKey))
                    SearchResultActivity.this.onDataReceive(data);
            }
        }, true, new HttpRequestListener.RemoteListener<JSONObject>()
        {
            @Override
            public void onRemoteResult(JSONObject data)
            {
                if (key.equals(strKey))
                    SearchResultActivity.this.onDataReceive(data);
            }
        }, new HttpRequestListener.ErrorListener(){
            @Override
            public void onError()
            {
                // A failure for an older key is ignored, because the newer search now owns
                // isLoading.
                if (!key.equals(strKey))
                    return;
                isLoading = false;
                // bHasMore goes back to true so the same page can be tried again by scrolling.
                bHasMore = true;
                Toast.makeText(SearchResultActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void onDataReceive(JSONObject data)
    {
        try {
            // Expects a "status" object with "page" and "hasmore", plus a "list" of songs that
            // DataParser.toSong turns into Song objects.
            JSONObject objStatus = data.getJSONObject("status");
            JSONArray arSongs = data.getJSONArray("list");
            nPage = objStatus.getInt("page");
            bHasMore = objStatus.getBoolean("hasmore");
            List<Song> listSongs = new ArrayList<Song>();
            for(int i=0; i < arSongs.length(); i++)
            {
                JSONObject jsonSong = arSongs.getJSONObject(i);
                if(jsonSong != null)
                {
                    listSongs.add(DataParser.toSong(jsonSong));
                }
            }

            // An empty page still updates nPage and bHasMore above, but leaves the shown list as
            // it is.
            if(listSongs.size() == 0)
            {
                isLoading = false;
                return;
            }
            // Page 1 replaces the list, which drops the rows of an earlier key or of a cached
            // copy; any other page number appends.
            if(1 == nPage)
            {
                mAdapter.setList(listSongs);
            }else{
                //a later page can come twice (cache, then server): the adapter adds its songs once
                mAdapter.appendData(listSongs);
            }
        }catch (JSONException e)
        {
            // On malformed JSON the list stays unchanged and a toast is shown; isLoading is still
            // cleared below, so loading can resume.
            e.printStackTrace();
            Toast.makeText(SearchResultActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
        }
        isLoading = false;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        // Hands the whole result list and the tapped position to the main activity to play, then
        // calls setCurPlayTime(0, 0) on the playlist.
        App.getInst().appMainActivity.playAudio(mAdapter.getList(), position);
        AudioPlaylist.getInstance().setCurPlayTime(0,0);

        // 星级评论
        StarUtils.showStarComment(this);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        apcBottom.startUpdate(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgEvent msg)
    {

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
            {
                // Redraws the old playing row first, then the new one, and remembers the new id.
                // If no track is current, only the old row is redrawn.
                apcBottom.updatePlayingStatus();
                //跟新原来的item
                updateItem(pre_song_id);
                //更新当前的item
                Song curSong = QqxAudioPlayer.getInstance().getCurrentTrack();
                if(curSong == null)
                    break;
                long curID = curSong.nRid;
                updateItem(curID);
                pre_song_id = curID;
            }
        }
    }

    /**
     * Finds the row for this song id with objectIndex, which returns -1 when the song is not in
     * the list. It rebinds that row in place by calling the adapter's getView with the row's
     * existing child view, instead of refreshing the whole grid.
     */
    private void updateItem(long nPlayingID)
    {
        if(mAdapter == null)
            return;

        int n = mAdapter.objectIndex(nPlayingID);

        if(-1 != n)
        {
            int nVisibleFirstPos = mSongList.getFirstVisiblePosition();
            // Child views are counted from the first visible position, so position n maps to child
            // n minus first. Rows above the first visible one have no child and are skipped.
            if(n >= nVisibleFirstPos) {
                View v = mSongList.getChildAt(n - nVisibleFirstPos);
                mSongList.getAdapter().getView(n, v, mSongList);
            }
        }

    }


}
