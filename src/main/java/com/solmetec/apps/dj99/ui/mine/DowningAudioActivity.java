/*
 * Lists unfinished downloads and keeps their rows current from download events. onCreate loads the
 * rows from the database, shows a tip when there are none, and registers with EventBus; onDestroy
 * unregisters. A row tap pauses or resumes the matching task in AudioDownMgr and redraws that row.
 * Events that change the set of downloads reload the whole list, while start, error and progress
 * events redraw or update just one visible row, found by its rid.
 */
package com.solmetec.apps.dj99.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.database.DownAudio;
import com.solmetec.apps.dj99.download.AudioDownMgr;
import com.solmetec.apps.dj99.model.DownStatus;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DowningAudioActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener {
    private ListView           downAudioList;
    /**
     * Holds the rows shown; its objectIndex maps a rid to a list position for the single-row
     * updates.
     */
    private DowningAudioAdapter adapter;
    private TextView            tipsNoDown;
    private TextView            tvTitle;
    private ImageButton         btnReturn;
    private Button              btnPlayAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downing_audio);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setTranslucentStatus(this);

        View headerView = findViewById(R.id.audio_downing_activity_header);
        btnReturn       = headerView.findViewById(R.id.sec_btn_back);
        tvTitle         = headerView.findViewById(R.id.tv_title_sec);
        btnPlayAll      = headerView.findViewById(R.id.sec_btn_playall);
        btnPlayAll.setVisibility(View.INVISIBLE);

        tvTitle.setText("下载任务管理");
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tipsNoDown = findViewById(R.id.tips_audio_no_downing);
        downAudioList = findViewById(R.id.audio_downing_list_view);
        downAudioList.setOnItemClickListener(this);
        downAudioList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unhandled, so it does nothing of its own
                // here.
                return false;
            }
        });
        adapter = new DowningAudioAdapter(this);
        downAudioList.setAdapter(adapter);
        // false selects unfinished downloads, the same set that MeFragmentAdapter counts on its
        // download task row.
        adapter.setList(DatabaseMgr.getInstance().downAudios(false));
        adapter.notifyDataChanged();
        if (adapter.getCount() == 0) {
            tipsNoDown.setVisibility(View.VISIBLE);
        } else {
            tipsNoDown.setVisibility(View.GONE);
        }
        // Registered last, after the adapter exists, because every event handler reads the
        // adapter; the matching unregister in onDestroy stops events reaching a destroyed
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownAudio audio = adapter.getItem(position);
        // Only a task the manager currently holds is toggled; without one the tap just redraws the
        // row.
        DownAudio task = AudioDownMgr.getInstance().getTask(audio.nRid);
        if (task != null) {
            int state = task.status;
            // 0: waiting, 1: downloading, 2: error, 4: paused
            if (state == 0 || state == 1) {
                AudioDownMgr.getInstance().pauseTask(task);
            } else if (state == 2 || state == 4) {
                // An errored or paused task goes back in the queue as waiting, with its status
                // field set to match.
                task.status = 0;
                AudioDownMgr.getInstance().addTask(task, DownStatus.E_DOWN_WAITING);
            }
        }
        updateItem(audio.nRid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebinds one row in place by calling getView with the row's current child view, avoiding a
     * full list refresh. Example: first visible position 5 and the rid at position 7 gives child
     * index 2.
     */
    private void updateItem(long rid) {
        int nPosition = adapter.objectIndex(rid);
        if (-1 == nPosition) {
            return;
        }
        int nFirstPosition = downAudioList.getFirstVisiblePosition();
        if (nPosition >= nFirstPosition) {
            View convertView = downAudioList.getChildAt(nPosition - nFirstPosition);
            downAudioList.getAdapter().getView(nPosition, convertView, downAudioList);
        }
    }

    private void updateItemProgress(long rid, long cur_progress, long max_progress) {
        // A zero total means no known size; returning here keeps the percentage below from
        // dividing by zero.
        if (max_progress == 0) {
            return;
        }
        int nPosition = adapter.objectIndex(rid);
        if (-1 == nPosition) {
            return;
        }
        int curFirst = downAudioList.getFirstVisiblePosition();
        int curEnd = downAudioList.getLastVisiblePosition();
        // Only rows on screen have a child view; other rows are drawn fresh by getView when
        // scrolled into view.
        if (nPosition >= curFirst && nPosition <= curEnd) {
            View convertView = downAudioList.getChildAt(nPosition - curFirst);
            ProgressBar pb = convertView.findViewById(R.id.downing_audio_progress);
            TextView infoTextView = convertView.findViewById(R.id.downing_audio_state);
            if (pb != null) {
                // Percentage of max_progress: for example 30 of 120 gives 30*100/120.0 = 25.0,
                // stored as 25.
                pb.setProgress((int) (cur_progress * 100 / (max_progress * 1.0)));
            }
            infoTextView.setText(R.string.state_down);
        }
    }

    /**
     * Runs on the main thread, so it may touch views directly. For single-row events the message
     * carries the rid as decimal text; Long.parseLong throws NumberFormatException otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgEvent event) {
        switch (event.msgType()) {
            case E_DOWN_ADD:
            case E_DOWN_DELETE:
            case E_DOWN_CANCEL:
            case E_DOWN_SUC:
                adapter.setList(DatabaseMgr.getInstance().downAudios(false));
                adapter.notifyDataChanged();
                if (adapter.getCount() == 0) {
                    tipsNoDown.setVisibility(View.VISIBLE);
                } else {
                    tipsNoDown.setVisibility(View.GONE);
                }
                break;
            case E_DOWN_START:
            case E_DOWN_ERR:
                updateItem(Long.parseLong(event.message()));
                break;
            case E_DOWN_PROGRESS:
                updateItemProgress(Long.parseLong(event.message()),
                        event.progress(), event.total());
                break;
            default:
                break;
        }
    }
}
