/*
 * Supplies the fixed rows of the personal menu from two parallel arrays, one title and one icon
 * per position. getView fills counts from DatabaseMgr for the first four rows, hides the
 * description on the others, and turns row 10 into a switch bound to a stored preference.
 * updateView refreshes one visible row's count after data changes, and onCheckedChanged saves the
 * switch state and confirms it with a toast.
 */
package com.solmetec.apps.dj99.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.database.DatabaseMgr;

public class MeFragmentAdapter extends BaseAdapter
        implements CompoundButton.OnCheckedChangeListener {
    /**
     * Indexed by position together with arrayImgs; both hold 11 entries, and getCount uses the
     * icon array's length, so the two must stay the same length.
     */
    private final String[] arrayTitles;
    private final int[]    arrayImgs;
    private final Context  mContext;

    public MeFragmentAdapter(Activity context) {
        this.mContext = context;
        arrayTitles = new String[] {"收听历史", "歌曲收藏", "歌曲下载", "下载任务管理", "清空缓存", "隐私政策",
                "用户协议", "关于我们", "客服QQ群：123456789", App.getContext().getString(R.string.ICP_No),
                "青少年模式"};
        arrayImgs = new int[] {R.mipmap.history, R.mipmap.audio, R.mipmap.audio,
                R.mipmap.downtask, R.mipmap.clean, R.mipmap.privacy,
                R.mipmap.usr_policy, R.mipmap.about, R.mipmap.qq, R.mipmap.privacy,
                R.mipmap.young
        };
    }

    static class MineItemViewHolder {
        View        mRoot;
        ImageView   mIvIcon;
        TextView    mTvTitle;
        TextView    mTvDesc;
        ImageView   mIvGo;
        Switch      mYoungSwitch;
    }

    @Override
    public int getCount() {
        return arrayImgs.length;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item object; callers identify a row by its position, which getItemId also
        // returns.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MineItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_me, viewGroup, false);
            holder = new MineItemViewHolder();
            holder.mIvIcon  = convertView.findViewById(R.id.iv_item_icon_mine);
            holder.mTvTitle = convertView.findViewById(R.id.tv_item_title_mine);
            holder.mTvDesc  = convertView.findViewById(R.id.tv_item_desc_mine);
            holder.mIvGo    = convertView.findViewById(R.id.iv_go_setting);
            holder.mYoungSwitch = convertView.findViewById(R.id.switch_young_setting);
            holder.mRoot    = convertView;
            convertView.setTag(holder);
        } else {
            holder = (MineItemViewHolder) convertView.getTag();
        }
        holder.mIvIcon.setImageResource(arrayImgs[position]);
        holder.mTvTitle.setText(arrayTitles[position]);
        // Visibility is reset on every bind because rows are recycled; without this a view last
        // used for row 10 would keep its hidden description and visible switch.
        holder.mTvDesc.setVisibility(View.VISIBLE);
        holder.mIvGo.setVisibility(View.VISIBLE);
        holder.mYoungSwitch.setVisibility(View.GONE);

        switch(position) {
            case 0:
                // Each bind queries the database for the count; for example a history of 12
                // entries shows 已收听 12首.
                holder.mTvDesc.setText("已收听 "
                        + DatabaseMgr.getInstance().historyAudios().size() + "首");
                break;
            case 1:
                holder.mTvDesc.setText("共收藏 "
                        + DatabaseMgr.getInstance().favorAudios().size() + "首");
                break;
            case 2:
                holder.mTvDesc.setText("下载成功 "
                        + DatabaseMgr.getInstance().downAudios(true).size() + "首");
                break;
            case 3:
                holder.mTvDesc.setText("正在下载 "
                        + DatabaseMgr.getInstance().downAudios(false).size() + "首");
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                holder.mTvDesc.setVisibility(View.GONE);
                break;
            case 10:
                holder.mTvDesc.setVisibility(View.GONE);
                holder.mIvGo.setVisibility(View.GONE);
                holder.mYoungSwitch.setVisibility(View.VISIBLE);
                // The switch mirrors the flag stored under ConstantConfig.STR_YOUNG_MODE_OPEN_KEY
                // in the StrCtDj99ConfigGroup group.
                if (SystemPrefrenceIO.getInstance().getBool("StrCtDj99ConfigGroup",
                        ConstantConfig.STR_YOUNG_MODE_OPEN_KEY)) {
                    holder.mYoungSwitch.setChecked(true);
                } else {
                    holder.mYoungSwitch.setChecked(false);
                }
                // On a freshly inflated row the listener is attached after setChecked, so setting
                // the initial state does not write the preference or show a toast.
                holder.mYoungSwitch.setOnCheckedChangeListener(this);
                break;
            default:
                holder.mTvDesc.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Refreshes one row's description in place without rebuilding the list. Rows outside the
     * visible range are skipped, since they have no child view and are rebound by getView when
     * shown.
     */
    public void updateView(int index, ListView listView) {
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible  = listView.getLastVisiblePosition();
        MineItemViewHolder holder;
        if (index < firstVisible || index > lastVisible) {
            return;
        }
        // Child views are numbered from the first visible row: index 3 with first visible 1 is
        // child 2.
        View convertView = listView.getChildAt(index - firstVisible);
        holder = (MineItemViewHolder) convertView.getTag();
        switch(index) {
            case 0:
                holder.mTvDesc.setText("已收听 "
                        + DatabaseMgr.getInstance().historyAudios().size() + "首");
                break;
            case 1:
                holder.mTvDesc.setText("共收藏 "
                        + DatabaseMgr.getInstance().favorAudios().size() + "首");
                break;
            case 2:
                holder.mTvDesc.setText("下载成功 "
                        + DatabaseMgr.getInstance().downAudios(true).size() + "首");
                break;
            case 3:
                holder.mTvDesc.setText("正在下载 "
                        + DatabaseMgr.getInstance().downAudios(false).size() + "首");
                break;
            // Rows past the four counted ones only get their description hidden, matching getView.
            default:
                holder.mTvDesc.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Written to the same group and key that getView reads, so the switch shows the new state
        // the next time the row is bound.
        SystemPrefrenceIO.getInstance().writeBool("StrCtDj99ConfigGroup",
                ConstantConfig.STR_YOUNG_MODE_OPEN_KEY, isChecked);
        String strState = isChecked ? "打开" : "关闭";
        Toast.makeText(App.getContext(), "已" + strState + "青少年模式！", Toast.LENGTH_SHORT).show();
    }
}
