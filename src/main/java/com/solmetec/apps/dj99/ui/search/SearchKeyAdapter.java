/*
 * Binds hot search keywords to grid cells. getView inflates list_item_search_key only when no
 * recycled view is passed in, and keeps the cell's child views in a SearchKeyHolder stored as the
 * view's tag so reuse skips the lookups. renderItem then chooses between a hot icon and a running
 * number based on the position.
 */
package com.solmetec.apps.dj99.ui.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.util.ArrayListAdapter;

public class SearchKeyAdapter extends ArrayListAdapter<String>
{
    public SearchKeyAdapter(Activity context) {
        super(context);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        String strKey = getItem(position);
        SearchKeyHolder holder;
        if(view == null)
        {
            // The parent is passed so the grid's layout params apply, and attachToRoot is false
            // because the grid adds the returned view itself.
            view = mContext.getLayoutInflater().inflate(R.layout.list_item_search_key, parent, false);
            holder = new SearchKeyHolder();
            holder.mIvHot = view.findViewById(R.id.iv_hot_search_key);
            holder.mTvIndex = view.findViewById(R.id.tv_index_search_key);
            holder.mTvKey = view.findViewById(R.id.tv_name_search_key);
            holder.mRoot = view;
            view.setTag(holder);
        }
        else{
            holder = (SearchKeyHolder)view.getTag();
        }

        renderItem(position, holder, strKey);
        return view;
    }
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    private void renderItem(int position, SearchKeyHolder holder, String strKey)
    {
        // Positions 0 to 3 show the hot icon. From position 4 on, numbering restarts at 1, so
        // position 4 shows "1. " and position 9 shows "6. ".
        if(position < 4){
            holder.mIvHot.setVisibility(View.VISIBLE);
            holder.mTvIndex.setVisibility(View.GONE);
        }else{
            holder.mIvHot.setVisibility(View.GONE);
            holder.mTvIndex.setVisibility(View.VISIBLE);
            holder.mTvIndex.setText((position -3) + ". ");
        }

        holder.mTvKey.setText(strKey);
    }

    /**
     * Caches the row's views so a recycled cell needs no findViewById calls; mRoot is the cell
     * itself.
     */
    private static class SearchKeyHolder{
        View mRoot;
        ImageView mIvHot;
        TextView mTvIndex;
        TextView mTvKey;
    }
}
