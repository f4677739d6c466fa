/*
 * Shows the songs of one category, passed in the launching intent under "category", as a grid of
 * one column (two on a pad) and loads them page by page. getData requests the page held in nPage;
 * onDataReceive parses the reply, stores the page number and hasmore flag it reports, and replaces
 * or extends the adapter's rows. Scrolling the last row into view when the grid settles starts the
 * next load. A row tap or the play-all button hands the whole list to the main activity for
 * playback, and player events on EventBus repaint the rows of the previous and the current track.
 */
package com.solmetec.apps.dj99.ui.audio;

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
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.Category;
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
import com.solmetec.apps.dj99.util.market.StarUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private GridView mAudioList = null;

	private ImageButton btnReturn = null;
	private TextView tvTitle = null;
	private Button btnPlayAll;
	private AudioListAdapter mAdapter = null;

	private AudioPlayCtrlBottom apcBottom = null;
	/**
	 * Category from the intent: nCid selects the song list and strName titles the screen. onCreate
	 * reads it with no null check, so the intent must carry it.
	 */
	private Category mCate;
	/**
	 * True while a request is in flight; getData starts no other until onDataReceive or onError
	 * clears it.
	 */
	private boolean mIsLoading = false;
	/**
	 * Page number sent with the next request; starts at 0 and is overwritten by each reply's
	 * status.page.
	 */
	private int nPage = 0;
	/**
	 * The hasmore flag of the last reply; once it is false, getData does nothing.
	 */
	private boolean bHasMore = true;
	/**
	 * Set after the first load, so that onStart, which runs each time the activity comes back to
	 * the foreground, loads only once.
	 */
	private boolean canLoad = false;
	/**
	 * Rid of the row last highlighted, so a player event can repaint it in the normal color before
	 * highlighting the new track; stays 0 until a track is known.
	 */
	private long pre_song_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_list);
		StatusBarUtil.setStatusBarColor(this, Color.WHITE);
		StatusBarUtil.setTranslucentStatus(this);

		mAdapter = new AudioListAdapter(this);
		mCate = (Category) getIntent().getSerializableExtra("category");

		View header_view = findViewById(R.id.audio_list_activity_header);
		btnReturn = header_view.findViewById(R.id.sec_btn_back);
		tvTitle = header_view.findViewById(R.id.tv_title_sec);
		btnPlayAll = header_view.findViewById(R.id.sec_btn_playall);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnPlayAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no rows the button does nothing; otherwise playback starts from the first
				// song.
				if (null != mAdapter.getList() && mAdapter.getList().size() > 0) {
					App.getInst().appMainActivity.playAudio(mAdapter.getList(), 0);
				}
			}
		});
		mAudioList = findViewById(R.id.grid_audio_list_activity);
		if (App.isPad()) {
			mAudioList.setNumColumns(2);
		} else {
			mAudioList.setNumColumns(1);
		}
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
				// lastItemIndex equals the row count only when the last row is visible: with 20
				// rows, 14 first visible and 6 shown it is 20, so getData runs; its mIsLoading and
				// bHasMore checks stop repeated idle events from starting parallel requests or
				// loading past the end.
				if (scrollState == this.SCROLL_STATE_IDLE && this.lastItemIndex == mAudioList.getAdapter().getCount()) {
					getData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Kept here because onScrollStateChanged is given no positions.
				this.lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		}));
		mAudioList.setAdapter(mAdapter);

		apcBottom = findViewById(R.id.audio_play_ctrl_audiolist_activity);
		// Paired with startUpdate(false) in onDestroy.
		if (null != apcBottom)
			apcBottom.startUpdate(true);

		tvTitle.setText(mCate.strName);

		// Seeds pre_song_id with the track already playing, so the first player event can clear
		// its highlight.
		Song curTrack = AudioPlaylist.getInstance().currentTrack();
		if (null != curTrack) {
			pre_song_id = curTrack.nRid;
		}
		apcBottom.updatePlayingStatus();

		// Paired with unregister in onDestroy; Event then runs on the main thread.
		EventBus.getDefault().register(this);
	}


	private void getData() {
		if (mIsLoading || !bHasMore) {
			return;
		}
		mIsLoading = true;
		String url = UrlMgr.getURL(URL_TYPE.E_SONG_LIST, mCate.nCid, nPage);
		QqxHttpRequest request = new QqxHttpRequest();
		// Both the cached and the remote result go through onDataReceive. A page-1 response
		// replaces the list, so a later remote page 1 overwrites the cached copy instead of adding
		// to it; a later page adds only the songs its cached copy did not list already.
		request.asyncPost(url, new HttpRequestListener.CacheListener<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject jsonObject) {
				onDataReceive(jsonObject);
			}
		}, true, new HttpRequestListener.RemoteListener<JSONObject>() {
			@Override
			public void onRemoteResult(JSONObject jsonObject) {
				onDataReceive(jsonObject);
			}
		}, new HttpRequestListener.ErrorListener() {
			@Override
			public void onError() {
				// nPage is left as it was, so the next scroll to the end retries the same page.
				mIsLoading = false;
				Toast.makeText(App.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}, false);
	}

	/**
	 * Expects {"status":{"page":..,"hasmore":..},"list":[..]}. A missing key throws JSONException,
	 * which is logged and toasted.
	 */
	private void onDataReceive(JSONObject jsonObject) {
		JSONObject statusObj;
		JSONArray listObj;
		try {
			statusObj = jsonObject.getJSONObject("status");
			listObj = jsonObject.getJSONArray("list");
			nPage = statusObj.getInt("page");
			bHasMore = statusObj.getBoolean("hasmore");

			List<Song> modelList = new ArrayList<Song>();
			for (int i = 0; i < listObj.length(); i++) {
				JSONObject item = listObj.getJSONObject(i);
				if (item == null) continue;
				Song model = DataParser.toSong(item);
				modelList.add(model);
			}
			// An empty list changes no rows, but nPage and bHasMore have already been taken from
			// the status.
			if (modelList.size() == 0) {
				mIsLoading = false;
				return;
			}
			// Page 1 starts a new list; every other page is appended after the rows already shown,
			// without the songs among them.
			if (1 == nPage) {
				mAdapter.setList(modelList);
			} else {
				mAdapter.appendData(modelList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(App.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
		}
		// Reached after success and after a JSONException alike, so a malformed reply does not
		// block later loads.
		mIsLoading = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= mAdapter.getCount()) return;

		App.getInst().appMainActivity.playAudio(mAdapter.getList(), position);
		// Resets the stored play position so the new song starts from zero.
		AudioPlaylist.getInstance().setCurPlayTime(0, 0);
		long ts = System.currentTimeMillis();
		// INSERT_INTERVAL is in seconds and the timestamps in milliseconds: with an interval of 60
		// and the last ad 45 s ago, 45000 < 60000 gives false and the rating prompt shows instead.
		boolean show_interval_insert = (ts - ConstantConfig.Cur_Insert_time) >= ConstantConfig.INSERT_INTERVAL * 1000;
		if (ConstantConfig.AD_ENABLE && ConstantConfig.INSERT_ENABLE && show_interval_insert && App.getInst().initGdtAd()) {
			App.getInst().showInsertAd(true);
			// Updated only when an ad shows, so the interval counts from the last ad shown, not
			// the last tap.
			ConstantConfig.Cur_Insert_time = ts;
		} else {
			StarUtils.showStarComment(AudioListActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		apcBottom.startUpdate(false);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!canLoad) {
			getData();
			canLoad = true;
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(MsgEvent e) {
		long song_id;
		switch (e.msgType()) {
			case E_PLAY_SONG_CHG:
			case E_PLAY_READY:
			case E_PLAY_START:
			case E_PLAY_PAUSE:
			case E_PLAY_STOP:
				apcBottom.updatePlayingStatus();
				updateItem(pre_song_id);
				Song curSong = QqxAudioPlayer.getInstance().getCurrentTrack();
				if (null == curSong)
					return;

				song_id = curSong.nRid;
				updateItem(song_id);
				pre_song_id = song_id;
				break;
		}
	}

	/**
	 * Rebinds a single row in place instead of refreshing the whole grid; it returns when the song
	 * is not listed or its row lies above the first visible one. Passing the child at pos minus
	 * the first visible position as convertView makes getView reuse that row's holder, so
	 * renderSongItem recolors it against the current track.
	 */
	private void updateItem(long songId) {
		if (null == mAdapter) {
			return;
		}

		int pos = mAdapter.objectIndex(songId);
		if (-1 == pos) {
			return;
		}
		int visible_first = mAudioList.getFirstVisiblePosition();
		if (pos < visible_first) {
			return;
		}
		View itemView = mAudioList.getChildAt(pos - visible_first);
		mAudioList.getAdapter().getView(pos, itemView, mAudioList);
	}
}
