/*
 * Binds each unfinished download to a row with its name, a state label, a pause/resume button, a
 * delete button and a progress bar. The state comes from the live task in AudioDownMgr when there
 * is one, else from the stored database record, so rows for tasks the manager does not hold still
 * show a state. Progress is drawn as zero here; DowningAudioActivity fills it in from progress
 * events.
 */
package com.solmetec.apps.dj99.ui.mine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.database.DownAudio;
import com.solmetec.apps.dj99.download.AudioDownMgr;
import com.solmetec.apps.dj99.model.DownStatus;
import com.solmetec.apps.dj99.util.ArrayListAdapter;

public class DowningAudioAdapter extends ArrayListAdapter<DownAudio> {

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class MineDowningAudioHolder {
        View        mRoot;
        TextView    tvName;
        TextView    tvDownState;
        ProgressBar pbDownProgress;
        ImageButton btnDelete;
        ImageButton btnCtrl;
    }

    public DowningAudioAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownAudio da = getItem(position);
        MineDowningAudioHolder holder;
        if(convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(
                    R.layout.list_item_audio_downing, parent, false);
            holder = new MineDowningAudioHolder();
            holder.btnCtrl          = convertView.findViewById(R.id.downing_ctr_btn);
            holder.btnDelete        = convertView.findViewById(R.id.downing_delete_btn);
            holder.tvName           = convertView.findViewById(R.id.downing_audio_name);
            holder.tvDownState      = convertView.findViewById(R.id.downing_audio_state);
            holder.pbDownProgress   = convertView.findViewById(R.id.downing_audio_progress);
            holder.mRoot            = convertView;
            convertView.setTag(holder);
        } else {
            // A recycled view from this adapter carries a holder, because every view it inflates
            // gets one set as its tag.
            holder = (MineDowningAudioHolder) convertView.getTag();
        }
        renderItem(position, holder, da);
        return convertView;
    }

    private void renderItem(final int position, MineDowningAudioHolder holder, DownAudio da) {
        if (da == null) {
            return;
        }
        holder.tvName.setText(da.strName);
        // Same lookup order as the button handler below: live task first, stored record second.
        DownAudio task = AudioDownMgr.getInstance().getTask(da.nRid);
        if (task == null) {
            task = DatabaseMgr.getInstance().getDown(da.nRid);
        }
        if (task != null) {
            // 0: waiting, 1: downloading, 2: error, 4: paused
            switch (task.status) {
                case 1:
                    holder.tvDownState.setText(R.string.state_down);
                    holder.btnCtrl.setImageResource(R.mipmap.a_downing);
                    break;
                case 2:
                    holder.tvDownState.setText(R.string.state_error);
                    holder.btnCtrl.setImageResource(R.mipmap.a_pause);
                    break;
                case 4:
                    holder.tvDownState.setText(R.string.state_pause);
                    holder.btnCtrl.setImageResource(R.mipmap.a_pause);
                    break;
                case 0:
                    holder.tvDownState.setText(R.string.state_wait);
                    holder.btnCtrl.setImageResource(R.mipmap.a_downing);
                    break;
            }
        }
        // Listeners are replaced on every bind, so a recycled row acts on the item it now shows,
        // which da captures.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only removes the stored record; this handler does not touch the adapter's list.
                DatabaseMgr.getInstance().deleteDown(da.nRid);
            }
        });
        holder.btnCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageButton btn = (ImageButton) view;
                // Status is read again on tap rather than reused from binding, since it may have
                // changed since the row was drawn.
                DownAudio task = AudioDownMgr.getInstance().getTask(da.nRid);
                if (task == null) {
                    task = DatabaseMgr.getInstance().getDown(da.nRid);
                }
                if (task != null) {
                    if (task.status == 1
                            || task.status == 0) {
                        AudioDownMgr.getInstance().pauseTask(task);
                        // The icon is swapped at once instead of waiting for a redraw.
                        btn.setImageResource(R.mipmap.a_pause);
                    } else if (task.status == 4
                            || task.status == 2) {
                        AudioDownMgr.getInstance().addTask(task, DownStatus.E_DOWN_WAITING);
                        btn.setImageResource(R.mipmap.a_downing);
                    }
                }
            }
        });
        // Progress starts at zero on each bind; later progress events update the visible bar.
        holder.pbDownProgress.setProgress(0);
    }

    // 返回指定rid对象的索引号
    public final int objectIndex(long rid) {
        if (null == mList || 0 == mList.size()) {
            return -1;
        }
        // Linear scan; with duplicate rids the first match wins, and a null or empty list gives
        // -1.
        for (int i = 0; i < mList.size(); ++i) {
            if (rid == mList.get(i).nRid) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row accepts taps, which DowningAudioActivity handles in onItemClick.
        return true;
    }
}
