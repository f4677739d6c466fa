/*
 * Shows one of three song lists, picked by the integer "me_type" extra, and keeps it in step with
 * the player and the database. onCreate loads the history, favourite or download records from
 * DatabaseMgr through the matching DataParser converter into a MeListActivityAdapter. It then
 * starts the bottom play control and registers with EventBus, and onDestroy undoes both. Event
 * reloads the list when its own kind of data changes. On playback events it redraws the previous
 * and current track's rows, and pre_song_id remembers which row was last highlighted. Tapping a
 * row plays the adapter's whole list from that position through the main activity.
 */
package com.solmetec.apps.dj99.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.widgets.AudioPlayCtrlBottom;
import com.solmetec.apps.dj99.util.StatusBarUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeListActivity extends AppCompatActivity
implements AdapterView.OnItemClickListener {
    private ImageButton btnReturn;
    private TextView tvTitle;
    private Button btnPlayAll;

    private GridView mAudioList;
    private MeListActivityAdapter mAdapter;
    private AudioPlayCtrlBottom apcBottom;
    private List<Song> arrayList;

    /**
     * List kind from the intent: 0 history, 1 favourites, 2 downloads. It selects the title, the
     * loader, the adapter's delete action and which change events cause a reload.
     */
    private int nType;
    /**
     * nRid of the row last drawn as playing, so the next playback event can redraw it back to
     * normal; 0 until a current track is seen.
     */
    private long pre_song_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_list);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setTranslucentStatus(this);

        Intent it = this.getIntent();
        // The extra must be present and hold 0, 1 or 2: a missing extra fails when the null
        // Integer is unboxed, and any other value overruns strNames below.
        nType = (Integer) it.getSerializableExtra("me_type");

        View vHeader = findViewById(R.id.audio_me_list_activity_header);
        btnReturn = vHeader.findViewById(R.id.sec_btn_back);
        tvTitle = vHeader.findViewById(R.id.tv_title_sec);
        btnPlayAll = vHeader.findViewById(R.id.sec_btn_playall);
        // INVISIBLE rather than GONE, so the shared header keeps its layout with the button
        // hidden.
        btnPlayAll.setVisibility(View.INVISIBLE);
        String[] strNames = {"收听历史", "歌曲收藏", "歌曲下载"};
        tvTitle.setText(strNames[nType]);

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAudioList = findViewById(R.id.grid_me_audio_list_activity);
        // Tablets get two columns and phones one; the list content is the same either way.
        if (App.isPad()) {
            mAudioList.setNumColumns(2);
        } else {
            mAudioList.setNumColumns(1);
        }
        mAudioList.setOnItemClickListener(this);
        // Returning false reports the long press as not handled.
        mAudioList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        mAdapter = new MeListActivityAdapter(this, nType);
        mAudioList.setAdapter(mAdapter);


        // Any other nType leaves arrayList null, so the adapter is never given a list.
        switch (nType){
            case 0:
                arrayList = DataParser.historyToAudioList(DatabaseMgr.getInstance().historyAudios());
                break;
            case 1:
                arrayList = DataParser.favorToAudioList(DatabaseMgr.getInstance().favorAudios());
                break;
            case 2:
                arrayList = DataParser.downToAudioList(DatabaseMgr.getInstance().downAudios(true));
                break;
        }

        if (arrayList != null && arrayList.size()>=0){
            mAdapter.setList(arrayList);
            mAdapter.notifyDataChanged();
        }

        apcBottom = findViewById(R.id.audio_play_ctrl_me_activity);
        if (apcBottom != null) {
            apcBottom.startUpdate(true);
        }
        // Seeds pre_song_id with the track already playing, so the first playback event clears
        // that row's highlight before marking the new one.
        Song song = AudioPlaylist.getInstance().currentTrack();
        if (song != null) {
            pre_song_id = song.nRid;
        }
        apcBottom.updatePlayingStatus();
        // Registered last, after the adapter and apcBottom exist, because every event handler uses
        // them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the adapter, e.g. position 5 when getCount() is 5.
        if (position >= 0 && position < mAdapter.getCount()) {
            // The player receives the whole shown list plus the tapped index, so playback can
            // continue through the list; the stored play time is then reset to zero.
            App.getInst().appMainActivity.playAudio(mAdapter.getList(), position);
            AudioPlaylist.getInstance().setCurPlayTime(0, 0);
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

    }


    /**
     * MAIN mode makes EventBus deliver on the UI thread, so the handler may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgEvent msg) {
        switch (msg.msgType()) {
            case E_PLAY_SONG_CHG:
            case E_PLAY_READY:
            case E_PLAY_START:
            case E_PLAY_PAUSE:
            case E_PLAY_STOP: {
                // Update playing status area
                apcBottom.updatePlayingStatus();
                // clear the status of previous playing song
                updateItem(pre_song_id);
                // update the status of current playing song
                Song song = QqxAudioPlayer.getInstance().getCurrentTrack();
                // With no current track, pre_song_id keeps the old id, so that row is cleared
                // again on the next event.
                if (song == null) {
                    return;
                }
                long song_id = song.nRid;
                updateItem(song_id);
                pre_song_id = song_id;
                break;
            }
            // Download results matter only in download mode; the reload uses the same
            // downAudios(true) query as onCreate.
            case E_DOWN_SUC:
            case E_DOWN_DELETE:
                if(nType==2) {
                    arrayList = DataParser.downToAudioList(DatabaseMgr.getInstance().downAudios(true));
                    mAdapter.setList(arrayList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Favourite changes reload only the favourites list; the other modes ignore them.
            case E_FOVOR_CHG:
                if(nType==1) {
                    arrayList = DataParser.favorToAudioList(DatabaseMgr.getInstance().favorAudios());
                    mAdapter.setList(arrayList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // History changes reload only the history list.
            case E_HISTORY_CHG:
                if(nType==0) {
                    arrayList = DataParser.historyToAudioList(DatabaseMgr.getInstance().historyAudios());
                    mAdapter.setList(arrayList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Redraws one row in place instead of refreshing the whole grid. objectIndex gives the adapter
     * position, and getChildAt takes the row relative to the first visible one: index 7 with first
     * 5 gives child 2. getView then rebinds that existing view as its convertView, resetting
     * number, text and highlight colour. Rows above the screen are skipped; a row below it yields
     * a null child, so getView builds a new row that is not attached.
     */
    private void updateItem(long song_id) {
        if (mAdapter == null) {
            return;
        }
        int index = mAdapter.objectIndex(song_id);
        if (-1 == index) {
            return;
        }
        int first = mAudioList.getFirstVisiblePosition();
        if (index < first) {
            return;
        }
        View view = mAudioList.getChildAt(index - first);
        mAudioList.getAdapter().getView(index, view, mAudioList);
    }

}
