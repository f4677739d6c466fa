/*
 * Shows one ranking chart's songs in a grid, loads further pages over HTTP as the user scrolls to
 * the end, and starts playback through the main activity. initParas reads the chart type from the
 * intent and picks its title. onStart runs the first getData once, and the scroll listener calls
 * getData again when scrolling stops with the last item on screen. getData sends the page kept in
 * nPage. onDataReceive takes the next page and hasmore from the response, then replaces the rows
 * for page 1 or appends for later pages. Playback events from EventBus, registered from onCreate
 * to onDestroy, refresh the bottom control and redraw the old and new current-song rows.
 */
package com.solmetec.apps.dj99.ui.audio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.QqxHttpRequest;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.widgets.AudioPlayCtrlBottom;
import com.solmetec.apps.dj99.ui.widgets.ImageLoaderOnScroll;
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

public class RankDetailListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ImageButton btnReturn;
    private TextView tvTitle;
    private Button btnPlayAll;
    private AudioPlayCtrlBottom apcBottom;
    private AudioListAdapter mAdapter;
    private GridView mAudioList;
    /**
     * True while a request is in flight. It is cleared by onDataReceive and by the error listener.
     */
    private boolean mIsLoading = false;
    /**
     * Holds the page number from the last response and is passed unchanged as the page argument of
     * the next request. It is 0 before any response.
     */
    private int nPage = 0;
    /**
     * Set from each response's hasmore flag. Once false, getData stops requesting.
     */
    private boolean bHasMore = true;
    private String strTitle;
    private URL_TYPE eType;
    /**
     * Ensures onStart triggers the first load only once, so returning to the activity does not
     * reload page data.
     */
    private boolean canLoad = false;
    /**
     * Id of the song last drawn as current, so its row can be redrawn without the highlight when
     * playback moves on.
     */
    private long pre_song_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setTranslucentStatus(this);
        initParas();
        View head_view = this.findViewById(R.id.audio_list_activity_header);
        btnReturn = head_view.findViewById(R.id.sec_btn_back);
        tvTitle = head_view.findViewById(R.id.tv_title_sec);
        btnPlayAll = head_view.findViewById(R.id.sec_btn_playall);

        apcBottom = this.findViewById(R.id.audio_play_ctrl_audiolist_activity);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RankDetailListActivity.this.finish();
            }
        });

        btnPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play-all does nothing until some rows have loaded, and always starts from the
                // first row.
                if (null != mAdapter.getList() && mAdapter.getList().size() > 0) {
                    App.getInst().appMainActivity.playAudio(mAdapter.getList(), 0);
                }
            }
        });

        mAudioList = this.findViewById(R.id.grid_audio_list_activity);
        // Tablets show two columns and phones one.
        if (App.isPad())
            mAudioList.setNumColumns(2);
        else
            mAudioList.setNumColumns(1);

        mAudioList.setOnItemClickListener(this);
        mAudioList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        mAudioList.setOnScrollListener(new ImageLoaderOnScroll(new AbsListView.OnScrollListener() {
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // lastItemIndex equals the row count only when the last row is on screen. For
                // example, first 12 plus 8 visible against 20 rows loads more once scrolling goes
                // idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex == mAudioList.getAdapter().getCount()) {
                    getData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount;
            }
        }));

        mAdapter = new AudioListAdapter(this);
        mAudioList.setAdapter(mAdapter);
        if (null != apcBottom) {
            apcBottom.startUpdate(true);
        }
        tvTitle.setText(strTitle);
        // Recording the playing song now lets the first playback event redraw its row.
        Song cur = AudioPlaylist.getInstance().currentTrack();
        if (cur != null) {
            pre_song_id = cur.nRid;
        }
        apcBottom.updatePlayingStatus();
        EventBus.getDefault().register(this);
    }

    private void initParas() {
        Intent intent = this.getIntent();
        // The extra carries a URL_TYPE ordinal and defaults to the hot list when absent.
        eType = URL_TYPE.values()[intent.getIntExtra("type", URL_TYPE.E_HOT_LIST.ordinal())];
        switch (eType) {
            case E_FAVOR_LIST:
                strTitle = "原创榜";
                break;
            case E_DOWN_LIST:
                strTitle = "飙升榜";
                break;
            case E_SHARE_LIST:
                strTitle = "ACG音乐榜";
                break;
            case E_HOT_LIST:
                strTitle = "热歌榜";
                break;
            default:
                strTitle = "精选榜";
                break;
        }
    }

    private void getData() {
        if (mIsLoading || !bHasMore) /* 正在加载或已无更多数据 */
            return;
        // Set before the request goes out so repeated idle-scroll events cannot start a second
        // load.
        mIsLoading = true;
        String url = UrlMgr.getURL(eType, 0, nPage);
        final QqxHttpRequest req = new QqxHttpRequest();
        // Cached and remote results both go through onDataReceive. Page 1 replaces the list and a
        // repeated later page adds only songs not yet listed, so neither adds duplicate rows.
        req.asyncPost(url, new HttpRequestListener.CacheListener<JSONObject>() {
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
                // Clearing the flag on failure lets a later scroll retry the same page.
                mIsLoading = false;
                Toast.makeText(App.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    private void onDataReceive(final JSONObject result) {
        try {
            JSONObject stateObj = result.getJSONObject("status");
            JSONArray arr = result.getJSONArray("list");

            // nPage and bHasMore are updated before the empty-list check. An empty final page with
            // hasmore false therefore still stops further loading.
            nPage = stateObj.getInt("page");
            bHasMore = stateObj.getBoolean("hasmore");
            List<Song> list = new ArrayList<Song>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                // Null entries are skipped, so the row count can be smaller than the array length.
                if (null != item)
                    list.add(DataParser.toSong(item));
            }

            // An empty page leaves the current rows untouched.
            if (list.size() == 0) {
                mIsLoading = false;
                return;
            }

            // Page 1 replaces the rows; later pages are appended without the songs already listed.
            if (1 == nPage)
                mAdapter.setList(list);
            else
                mAdapter.appendData(list);
        } catch (JSONException e) {
            // On malformed JSON the rows stay as they were, and the loading flag is still cleared
            // below.
            e.printStackTrace();
            Toast.makeText(App.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
        }
        // Reached after both a successful parse and a caught JSONException, so the next scroll can
        // load again.
        mIsLoading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int nCount = mAdapter.getCount();
        // Guards the click position against the adapter's current count before playing.
        if (position < 0 || position >= nCount)
            return;
        App.getInst().appMainActivity.playAudio(mAdapter.getList(), position);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!canLoad) {
            getData();
            canLoad = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the bottom control's updates that were started in onCreate.
        apcBottom.startUpdate(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgEvent event) {
        switch (event.msgType()) {
            case E_PLAY_SONG_CHG: /* fall through */
            case E_PLAY_READY: /* fall through */
            case E_PLAY_START: /* fall through */
            case E_PLAY_PAUSE: /* fall through */
            case E_PLAY_STOP: {
                // The previous current row is redrawn first so it loses its highlight. Then the
                // new current row is redrawn and remembered. If the player has no current track,
                // pre_song_id is kept as it was.
                apcBottom.updatePlayingStatus();
                updateItem(pre_song_id);
                Song currentTrack = QqxAudioPlayer.getInstance().getCurrentTrack();
                if (currentTrack == null)
                    break;
                long songId = currentTrack.nRid;
                updateItem(songId);
                pre_song_id = songId;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Finds the song's row through mAdapter.objectIndex, where -1 means the song is not in this
     * list, and rebinds that row's view in place.
     */
    private void updateItem(long songId) {
        if (mAdapter == null) {
            return;
        }
        int index = mAdapter.objectIndex(songId);
        if (-1 == index)
            return;
        int nFirst = mAudioList.getFirstVisiblePosition();
        // Rows scrolled above the first visible position are skipped. For example, index 9 with
        // first visible 4 maps to child 5. For rows below the screen, getChildAt returns null.
        if (index >= nFirst) {
            View itemView = mAudioList.getChildAt(index - nFirst);
            mAudioList.getAdapter().getView(index, itemView, mAudioList);
        }
    }
}
