/*
 * Lists the songs of the AudioPlaylist singleton in a dialog, colors the current track's name, and
 * starts playback from a tapped row. The adapter holds no copy and reads the singleton on every
 * call, so notifyDataSetChanged re-reads the live list. That refresh runs in onStart and on
 * song-change, start and ready events delivered on the main thread by EventBus. The dialog is
 * registered with EventBus only between onStart and onStop. If no playlist exists when onCreate
 * runs, no adapter is created and the later refresh paths skip their work.
 */
package com.solmetec.apps.dj99.ui.audio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView playList;
    private TextView tvPlaylistTitle;
    private ImageButton closeBtn;
    private PlaylistAdapter adapter;

    public PlaylistDialog(Context context) {
        super(context, R.style.QQXDialogAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.playlist_dialog);
        playList = findViewById(R.id.list_playlist);
        final PlaylistDialog dlg = this;

        // Returning here leaves adapter null, which is why onStart, Event and updateItem all check
        // it before use.
        if (!AudioPlaylist.getInstance().hasPlaylist())
            return;
        adapter = new PlaylistAdapter();
        playList.setAdapter(adapter);
        playList.setOnItemClickListener(this);
        playList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false reports the long press as not handled.
                return false;
            }
        });
        playList.setDividerHeight(0);

        closeBtn = findViewById(R.id.btn_plist_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Scrolls the list so the current track's row is shown when the dialog opens.
        playList.setSelection(AudioPlaylist.getInstance().curIndex());
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebinds one on-screen row in place instead of refreshing the whole list. The index comes
     * from QqxAudioPlayer's list, not from the adapter's data.
     */
    private void updateItem(long songId) {
        if (adapter == null) {
            return;
        }
        int index = adapter.objectIndex(songId);
        if (-1 == index)
            return;
        int nFirst = playList.getFirstVisiblePosition();
        // Rows above the first visible one have no child view. For example, index 7 with first
        // visible 5 maps to child 2.
        if (index >= nFirst) {
            View itemView = playList.getChildAt(index - nFirst);
            playList.getAdapter().getView(index, itemView, playList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgEvent event) {
        switch (event.msgType()) {
            case E_PLAY_SONG_CHG:
            case E_PLAY_START:
            case E_PLAY_READY:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private class PlaylistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An absent playlist counts as zero rows, so the list shows empty instead of failing.
            return AudioPlaylist.getInstance().hasPlaylist() ? AudioPlaylist.getInstance().myPlaylist().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return AudioPlaylist.getInstance().myPlaylist().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable if the playlist changes.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the passed-in view is not reused.
            View root = LayoutInflater.from(App.getContext()).inflate(R.layout.list_item_audio, null);

            int color_normal = App.getContext().getResources().getColor(R.color.album_item_title);
            int color_high = App.getContext().getResources().getColor(R.color.seg_high_color);

            TextView tvName = root.findViewById(R.id.audio_name);
            TextView tvTag1 = root.findViewById(R.id.audio_item_tag1);
            TextView tvTag2 = root.findViewById(R.id.audio_item_tag2);
            TextView tvDuration = root.findViewById(R.id.audio_item_duration);

            Song itemData = (Song) getItem(position);
            Song cur = AudioPlaylist.getInstance().currentTrack();
            // The current track is matched by nRid, so only the row with the same id gets the
            // highlight color.
            if (cur != null && cur.nRid == itemData.nRid) {
                tvName.setTextColor(color_high);
            } else {
                tvName.setTextColor(color_normal);
            }
            // Numbering is one-based, so position 0 is shown as "1. " followed by the name.
            tvName.setText((position + 1) + ". " + itemData.strName);
            tvTag1.setText(itemData.strTag1);
            tvTag2.setText(itemData.strTag2);
            tvDuration.setText(itemData.strDuration);
            return root;
        }

        /**
         * Linear search of the player's playlist by nRid. It returns -1 when that list is null,
         * empty, or does not contain the id.
         */
        public final int objectIndex(long songId) {
            if (QqxAudioPlayer.getInstance().getPlayList() == null
                    || QqxAudioPlayer.getInstance().getPlayList().size() == 0)
                return -1;
            for (int i = 0; i < QqxAudioPlayer.getInstance().getPlayList().size(); i++) {
                if (songId == QqxAudioPlayer.getInstance().getPlayList().get(i).nRid) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Song cur = AudioPlaylist.getInstance().currentTrack();
        if (cur == null)
            return;
        if (cur.nRid == ((Song) adapter.getItem(position)).nRid) {
            return;
        }
        QqxAudioPlayer.getInstance().play(AudioPlaylist.getInstance().myPlaylist(), position);
    }
}
