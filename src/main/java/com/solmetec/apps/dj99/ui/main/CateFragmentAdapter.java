/*
 * Binds each Category to a grid cell showing its cover image and name. getView inflates a cell
 * only when there is none to recycle and keeps its views in a holder stored as the cell's tag;
 * renderItem then fills that holder for the current position.
 */
package com.solmetec.apps.dj99.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.Category;
import com.solmetec.apps.dj99.util.ArrayListAdapter;

public class CateFragmentAdapter extends ArrayListAdapter<Category> {

    private static class CategoryViewHolder {
        View mRoot;
        ImageView mIvCover;
        TextView mTvName;
    }

    public CateFragmentAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CategoryViewHolder viewHolder;
        Category category = getItem(i);
        if (view == null) {
            view = this.mContext.getLayoutInflater().inflate(R.layout.list_item_cate, viewGroup, false);
            viewHolder = new CategoryViewHolder();
            viewHolder.mIvCover = view.findViewById(R.id.img_cate_cover);
            viewHolder.mTvName = view.findViewById(R.id.category_name);
            viewHolder.mRoot = view;
            view.setTag(viewHolder);
        } else {
            // A recycled cell already carries the holder set when it was inflated.
            viewHolder = (CategoryViewHolder) view.getTag();
        }
        renderItem(i, viewHolder, category);
        return view;
    }

    private void renderItem(int i, CategoryViewHolder holder, Category category) {
        // Background, image and name are all set on every bind, so a recycled cell shows nothing
        // left over from its previous item.
        holder.mRoot.setBackgroundColor(Color.TRANSPARENT);
        ImageLoader.getInstance().displayImage(category.strPic, holder.mIvCover, App.getCoverOption());
        holder.mTvName.setText(category.strName);
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }
}
