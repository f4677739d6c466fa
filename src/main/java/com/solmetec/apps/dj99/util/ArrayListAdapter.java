package com.solmetec.apps.dj99.util;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of T; subclasses write getView. mList is null until the first setList
 * or appendData.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Activity mContext;

    protected List<T> mList;

    public ArrayListAdapter(Activity context) {
        this.mContext = context;
    }

    /**
     * Shows the given list at once. The list itself is kept, not a copy.
     */
    public void setList(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Adds the rows after the ones shown. A new list is built, so a list handed out by getList
     * (e.g. to the playlist) does not change.
     */
    public void appendData(List<T> list) {
        List<T> newList = new ArrayList<T>();
        if (mList != null) {
            newList.addAll(mList);
        }
        newList.addAll(list);
        this.mList = newList;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Empties the adapter with a new list, leaving the old one to whoever holds it.
     */
    public void clearData() {
        this.mList = new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
