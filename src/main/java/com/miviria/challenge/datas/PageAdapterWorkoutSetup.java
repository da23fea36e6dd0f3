package com.miviria.challenge.datas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the workout setup screen, one fragment per workout type, in list order.
 */
public class PageAdapterWorkoutSetup extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    /**
     * The list is held by reference; its order is the page order.
     */
    public PageAdapterWorkoutSetup(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = (fragments != null) ? fragments : new ArrayList<Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
