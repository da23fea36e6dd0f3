/*
 * Pager adapter serving a fixed list of fragments with matching tab titles, where index i in each
 * list belongs to the same page.
 */
package com.miviria.challenge.views.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;


public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> titles;
    private ArrayList<Fragment> views;

    public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> views) {
        super(fm);
        this.titles = titles;
        this.views = views;
    }

    @Override
    public Fragment getItem(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragment list, so the titles list must hold at least as
        // many entries for getPageTitle to find a title for every page.
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // always recreate pages when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
