/*
 * Binds Song rows for the audio list screens, reusing each row view through a holder stored in the
 * view's tag. Each bind numbers the row from 1, fills in name, tags and duration, and colors the
 * name by whether the song's rid matches the playlist's current track. objectIndex finds a row by
 * rid; appendData uses it to drop songs already listed, and the screens use it to find a row to
 * repaint.
 */
package com.solmetec.apps.dj99.ui.audio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.util.ArrayListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends ArrayListAdapter<Song> {
	private Activity mContext = null;

	/**
	 * Row views looked up once at inflate time, so rebinding a reused row skips findViewById.
	 */
	private static class SongViewHolder {
		View mRoot;
		TextView tvName;
		TextView tvTag1, tvTag2;
		TextView tvDuration;
	}

	public AudioListAdapter(Activity context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		Song model = getItem(position);
		View view = convertView;

		final SongViewHolder holder;
		// A reused convertView must carry a holder set here in its tag, or the cast fails.
		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.list_item_audio, group, false);
			holder = new SongViewHolder();
			holder.tvName = view.findViewById(R.id.audio_name);
			holder.tvTag1 = view.findViewById(R.id.audio_item_tag1);
			holder.tvTag2 = view.findViewById(R.id.audio_item_tag2);
			holder.tvDuration = view.findViewById(R.id.audio_item_duration);
			holder.mRoot = view;
			view.setTag(holder);
		} else {
			holder = (SongViewHolder) view.getTag();
		}

		renderSongItem(position, holder, model);
		return view;
	}

	private void renderSongItem(int position, SongViewHolder holder, Song model) {
		// The number follows the row position, not the song: position 0 shows as "1. " plus the
		// name.
		holder.tvName.setText((position + 1) + ". " + model.strName);
		holder.tvTag1.setText(model.strTag1);
		holder.tvTag2.setText(model.strTag2);
		holder.tvDuration.setText(model.strDuration);

		Song curTrack = AudioPlaylist.getInstance().currentTrack();
		// The name is highlighted only when the playlist's current track has this row's rid; every
		// other case, including no track, uses the normal title color.
		if (curTrack == null || curTrack.nRid != model.nRid) {
			holder.tvName.setTextColor(App.getContext().getResources().getColor(R.color.album_item_title));
		} else {
			holder.tvName.setTextColor(App.getContext().getResources().getColor(R.color.seg_high_color));
		}
	}

	/**
	 * Linear scan returning the first row whose rid matches, or -1 when the list is null, empty or
	 * lacks the song.
	 */
	public final int objectIndex(long nSongId) {
		if (null == mList || 0 == mList.size())
			return -1;

		for (int n = 0; n < mList.size(); ++n) {
			if (nSongId == mList.get(n).nRid) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * Adds the songs after the ones shown, leaving out those listed already: a later page can
	 * come twice, from the cache and then from the server.
	 */
	@Override
	public void appendData(List<Song> list) {
		List<Song> fresh = new ArrayList<Song>();
		// Each song is checked only against rows already shown, not against the rest of the
		// incoming page: with rows [A, B] and input [B, C] only C is added, but a page holding C
		// twice adds both.
		for (Song song : list) {
			if (-1 == objectIndex(song.nRid))
				fresh.add(song);
		}
		super.appendData(fresh);
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}
