/*
 * Feeds pages to a ViewPager from two parallel lists: fragments give the pages and the page count,
 * and the category at the same index gives each tab title. append extends both lists, add changes
 * only the titles, and addNew replaces both with fresh copies. The caller must keep the two lists
 * aligned by index.
 */
package com.miviria.challenge.datas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AdapterMall extends FragmentPagerAdapter {

    private ArrayList<MallCategory> mallCategories;
    private ArrayList<Fragment> fragments;

    public AdapterMall(FragmentManager fm, ArrayList<MallCategory> categories, ArrayList<Fragment> list) {
        super(fm);
        mallCategories = categories;
        fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return (fragments.get(position));
    }

    @Override
    public int getCount() {
        return (fragments.size());
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every current page as stale, so after notifyDataSetChanged the pager
        // asks for all pages again instead of keeping the old ones.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty category list gives a blank title.
        return (mallCategories != null && mallCategories.size() > 0 ? mallCategories.get(position).getName() : "");
    }

    public void append(ArrayList<MallCategory> categories, ArrayList<Fragment> list) {
        if (mallCategories == null) {
            mallCategories = new ArrayList<>();
        }

        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        this.mallCategories.addAll(categories);
        this.fragments.addAll(list);
        notifyDataSetChanged();
    }

    public void add(ArrayList<MallCategory> categories, boolean bRefresh) {
        if (mallCategories == null) {
            mallCategories = new ArrayList<>();
        }

        if (bRefresh) {
            this.mallCategories.clear();
        }

        if (categories != null) {
            this.mallCategories.addAll(categories);
        }

        notifyDataSetChanged();
    }

    /**
     * Copies into new lists, so later changes to the caller's lists no longer reach this adapter.
     */
    public void addNew(ArrayList<MallCategory> categories, ArrayList<Fragment> list) {
        this.mallCategories = new ArrayList<>();
        this.fragments = new ArrayList<>();
        this.mallCategories.addAll(categories);
        this.fragments.addAll(list);
        notifyDataSetChanged();
    }
}
