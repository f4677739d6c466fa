/*
 * Fragment form of the category song list, for the category id given to newInstance, with the same
 * paging, playback and row highlighting as the activity but without a header, play-all button or
 * play bar. onCreate reads the id, builds the adapter and registers on EventBus; onCreateView
 * builds the grid; onStart starts the first load. Paging uses nPage and bHasMore from each reply,
 * and scrolling to the last row loads more. It reacts to four playback events, E_PLAY_SONG_CHG not
 * among them.
 */
package com.solmetec.apps.dj99.ui.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.QqxHttpRequest;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.widgets.ImageLoaderOnScroll;
import com.solmetec.apps.dj99.util.HttpRequestListener;
import com.solmetec.apps.dj99.util.market.StarUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private GridView mSongList = null;

	/**
	 * Category id from the "cid" argument; it selects the song list requested by getData.
	 */
	private int nCid = 0;
	private AudioListAdapter mAdapter = null;
	private boolean mIsLoading = false;
	private int nPage = 0;
	private boolean bHasMore = true;
	private boolean canLoad = false;
	private long pre_song_id = 0;

	/**
	 * The id goes into the arguments bundle, which the framework keeps when it recreates the
	 * fragment; onCreate reads it back.
	 */
	public static AudioListFragment newInstance(int cid) {
		Bundle args = new Bundle();
		args.putInt("cid", cid);
		AudioListFragment f = new AudioListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nCid = getArguments().getInt("cid");
		// Built in onCreate, which runs once, so the loaded rows survive when the view is rebuilt
		// and setAdapter reattaches them.
		mAdapter = new AudioListAdapter(this.getActivity());
		Song curTrack = AudioPlaylist.getInstance().currentTrack();
		if (null != curTrack) {
			pre_song_id = curTrack.nRid;
		}
		// Paired with unregister in onDestroy, so events arrive for the fragment's whole life, not
		// just while its view exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_audio_list, container, false);
		onMyCreateView(rootView);
		return rootView;
	}

	private void onMyCreateView(View v) {
		mSongList = v.findViewById(R.id.song_list);
		mSongList.setOnScrollListener(new ImageLoaderOnScroll(new AbsListView.OnScrollListener() {

			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItemIndex reaches the row count only with the last row shown: 30 rows, 25
				// first visible, 5 shown gives 30 and triggers getData.
				if (scrollState == this.SCROLL_STATE_IDLE && this.lastItemIndex == mSongList.getAdapter().getCount()) {
					getData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.lastItemIndex = firstVisibleItem + visibleItemCount;
			}
		}));
		mSongList.setOnItemClickListener(this);
		mSongList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
		mSongList.setAdapter(mAdapter);

	}


	private void getData() {
		// Stops overlapping requests and loads past the last page.
		if (mIsLoading || !bHasMore) {
			return;
		}
		mIsLoading = true;
		String url = UrlMgr.getURL(URL_TYPE.E_SONG_LIST, nCid, nPage);
		QqxHttpRequest request = new QqxHttpRequest();
		// Cached and remote results are both parsed. A page-1 response replaces the list and a
		// repeated later page adds only songs not yet listed, so neither duplicates rows.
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
				// The page number is unchanged, so scrolling to the end again retries it.
				mIsLoading = false;
				Toast.makeText(App.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}, false);
	}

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
			// No rows change, though nPage and bHasMore are already updated from the status.
			if (modelList.size() == 0) {
				mIsLoading = false;
				return;
			}
			// Page 1 replaces the rows; later pages are appended without the songs already listed.
			if (1 == nPage) {
				mAdapter.setList(modelList);
			} else {
				mAdapter.appendData(modelList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(App.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
		}
		// Cleared after success and after a parse failure alike, so a bad reply does not block
		// later loads.
		mIsLoading = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= mAdapter.getCount()) return;
		App.getInst().appMainActivity.playAudio(mAdapter.getList(), position);
		AudioPlaylist.getInstance().setCurPlayTime(0, 0);

		long ts = System.currentTimeMillis();
		// Seconds times 1000 against milliseconds: an interval of 30 with the last ad 40 s ago
		// gives 40000 >= 30000, so an ad may show if ads are enabled and initialize.
		boolean show_interval_insert = (ts - ConstantConfig.Cur_Insert_time) >= ConstantConfig.INSERT_INTERVAL * 1000;
		if (ConstantConfig.AD_ENABLE && ConstantConfig.INSERT_ENABLE && show_interval_insert && App.getInst().initGdtAd()) {
			App.getInst().showInsertAd(true);
			ConstantConfig.Cur_Insert_time = ts;
		} else {
			StarUtils.showStarComment(App.getContext().appMainActivity);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment is started again; canLoad keeps the first load from
		// repeating.
		if (!canLoad) {
			getData();
			canLoad = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(MsgEvent e) {
		long song_id;
		switch (e.msgType()) {
			case E_PLAY_READY:
			case E_PLAY_START:
			case E_PLAY_PAUSE:
			case E_PLAY_STOP:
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
	 * Redraws one row by handing its on-screen child back to getView; nothing happens when the
	 * song is not in the list or its row is above the first visible position.
	 */
	private void updateItem(long songId) {
		if (null == mAdapter) {
			return;
		}

		int pos = mAdapter.objectIndex(songId);
		if (-1 == pos) {
			return;
		}
		int visible_first = mSongList.getFirstVisiblePosition();
		if (pos < visible_first) {
			return;
		}
		View itemView = mSongList.getChildAt(pos - visible_first);
		mSongList.getAdapter().getView(pos, itemView, mSongList);
	}
}
