package com.solmetec.apps.dj99.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solmetec.apps.dj99.ui.audio.AudioListFragment;

public class HomeFragmentAdapter extends FragmentPagerAdapter {

    /**
     * This field is static, so the newest adapter's title count becomes the page count for every
     * instance.
     */
    private static int CATE_PAGES ;

    private String[] arrayTitles;

    private Integer[] arrayCids;

    public HomeFragmentAdapter(FragmentManager fragmentManager, String[] titles, Integer[] cids) {
        super(fragmentManager);
        CATE_PAGES = titles.length;
        this.arrayTitles = titles;
        this.arrayCids = cids;
    }

    public HomeFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        // Page i lists audio for arrayCids[i]. The titles and ids are parallel arrays.
        return AudioListFragment.newInstance(arrayCids[i]);
    }

    /**
     * Pages are kept by category id, so a list with other categories at a position gets their
     * own pages instead of those of the categories it replaced.
     */
    @Override
    public long getItemId(int position) {
        return arrayCids[position];
    }

    @Override
    public int getCount() {
        return CATE_PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return arrayTitles[position];
    }
}
