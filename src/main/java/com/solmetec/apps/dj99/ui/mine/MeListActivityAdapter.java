/*
 * Binds Song rows for MeListActivity's grid, reusing row views through a holder stored in each
 * view's tag. Each row shows a 1-based number with the name, two tags and the duration. The name
 * is highlighted when the song's nRid matches AudioPlaylist's current track. A delete icon removes
 * the song from the history, favourite or download records, depending on the type given at
 * construction. objectIndex lets the activity find a song's position so it can redraw just that
 * row.
 */
package com.solmetec.apps.dj99.ui.mine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.util.ArrayListAdapter;

public class MeListActivityAdapter extends ArrayListAdapter<Song> {
    private Activity mContext;
    /**
     * Uses the same codes as MeListActivity (0, 1, 2); any other value makes the delete icon do
     * nothing.
     */
    private int nType;

    public MeListActivityAdapter(Activity activity, int type) {
        super(activity);
        mContext = activity;
        nType=type;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View root = view;
        MeSongViewHolder holder;
        // A fresh view is inflated and its holder cached in the tag. A recycled view reuses its
        // tag, which relies on every row having been built here.
        if (root == null) {
            root = mContext.getLayoutInflater().inflate(R.layout.list_item_audio_me, parent, false);
            holder = new MeSongViewHolder();
            holder.tvName = root.findViewById(R.id.audio_me_item_name);
            holder.tvTag1 = root.findViewById(R.id.audio_me_item_tag1);
            holder.tvTag2 = root.findViewById(R.id.audio_me_item_tag2);
            holder.tvDuration = root.findViewById(R.id.audio_me_duration);
            holder.ivDelete = root.findViewById(R.id.audio_me_item_del);
            holder.mRoot = root;
            root.setTag(holder);
        } else {
            holder = (MeSongViewHolder) root.getTag();
        }

        renderSongItem(position, holder, getItem(position));
        return root;
    }

    @Override
    public boolean isEnabled(int index) {
        // Every row counts as enabled, so taps on any row reach the activity's click listener.
        return true;
    }

    private static class MeSongViewHolder {
        View mRoot;
        TextView tvName;
        TextView tvTag1;
        TextView tvTag2;
        TextView tvDuration;
        ImageView ivDelete;
    }

    private void renderSongItem(int position, MeSongViewHolder holder, final Song cur_song) {
        // Numbering is 1-based: position 0 shows as "1. " followed by the name.
        holder.tvName.setText((position+1) + ". " + cur_song.strName);
        holder.tvTag1.setText(cur_song.strTag1);
        holder.tvTag2.setText(cur_song.strTag2);
        holder.tvDuration.setText(cur_song.strDuration);
        Song song = AudioPlaylist.getInstance().currentTrack();
        // Matching is by nRid, so the same song held in different Song objects is still
        // highlighted.
        if (song != null && song.nRid == cur_song.nRid) {
            holder.tvName.setTextColor(App.getContext()
                    .getResources().getColor(R.color.seg_high_color));
        } else {
            holder.tvName.setTextColor(App.getContext()
                    .getResources().getColor(R.color.album_item_title));
        }
        // The listener is replaced on every bind and captures this position's song, so a recycled
        // row deletes its current song, not the one it showed before.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the database changes here; MeListActivity reloads the list on the matching
                // change event.
                switch (nType){
                    case 0:
                        DatabaseMgr.getInstance().deleteHistory(cur_song.nRid);
                        break;
                    case 1:
                        DatabaseMgr.getInstance().deleteFavor(cur_song.nRid);
                        break;
                    case 2:
                        DatabaseMgr.getInstance().deleteDown(cur_song.nRid);
                        break;
                }
            }
        });
    }

    // return the item index of the give song
    public final int objectIndex(long objId) {
        // Linear scan returning the first position whose nRid matches, so duplicates resolve to
        // the earliest; -1 for a null or empty list or no match.
        if (null == mList || 0 == mList.size()) {
            return -1;
        }
        for (int n = 0; n < mList.size(); ++n) {
            if (objId == mList.get(n).nRid) {
                return n;
            }
        }
        return -1;
    }
}
