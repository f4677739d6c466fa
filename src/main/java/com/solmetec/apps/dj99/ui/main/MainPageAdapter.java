/*
 * Gives the pager its fragments: getCount fixes the number of positions, and getItem builds a page
 * only when the FragmentManager has none for that position yet.
 */
package com.solmetec.apps.dj99.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The main pager's four pages, in the order of the tab bar: home, categories, ranks, me.
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    /**
     * Must match getItem's switch. Any index from 3 up falls to the default branch, so a larger
     * count without a new case gives more MeFragment pages.
     */
    private static final int MAIN_PAGES = 4;

    public MainPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return CateFragment.newInstance();
            case 2:
                return RankFragment.newInstance();
            default:
                return MeFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return MAIN_PAGES;
    }
}
