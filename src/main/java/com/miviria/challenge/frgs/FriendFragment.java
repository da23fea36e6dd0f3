/*
 * Shows three friend pages (ranking, friend list, search) in a swipeable ViewPager with a tab
 * strip above it. Factory methods set either a queryId, which is passed on to the ranking and list
 * pages, or the tab to open first. initViews builds matching title and fragment lists, hands them
 * to FriendPageAdapter on the child fragment manager, picks the start page, then binds the tab
 * strip.
 */
package com.miviria.challenge.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FriendFragment extends MWFragment {
    private ViewPager pager;
    private PagerSlidingTabStrip pagerTab;
    /**
     * Null unless given to newInstance(String); it is forwarded to the ranking and list pages.
     */
    private String queryId = null;
    /**
     * Page to open first, indexed in initViews order: 0 ranking, 1 list, 2 search.
     */
    private int displayIndex = 0;

    public FriendFragment() {
    }

    public static FriendFragment newInstance(String fid) {
        FriendFragment friendFragment = new FriendFragment();
        if (fid != null) {
            friendFragment.queryId = fid;
        }
        return friendFragment;
    }

    /**
     * Overloads newInstance(String); a bare null argument would be ambiguous to the compiler, so
     * callers must pass a typed value.
     */
    public static Fragment newInstance(Integer displayIndex) {
        FriendFragment friendFragment = new FriendFragment();
        if (displayIndex != null) {
            friendFragment.displayIndex = displayIndex;
        }
        return friendFragment;
    }

    public static Fragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View view) {
        pagerTab = (PagerSlidingTabStrip) view.findViewById(R.id.friendFrag_pagerTab);
        pager = (ViewPager) view.findViewById(R.id.friendFrag_pager);
    }

    private void initViews() {
        // Titles and fragments are indexed by the same position in the adapter, so both lists must
        // keep the same order and length.
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Fragment> frags = new ArrayList<Fragment>();

        //tag
        titles.add(getActivity().getResources().getString(R.string.friend_frag_tab_ranking));
        titles.add(getActivity().getResources().getString(R.string.friend_frag_tab_list));
        titles.add(getActivity().getResources().getString(R.string.search));
        //fragment
        frags.add(FriendRankingFragmentNew.newInstance(queryId));
        frags.add(FriendListFragment.newInstance(queryId));
        frags.add(FriendSearchFragment.newInstance());
        // The child fragment manager makes the pages children of this fragment.
        pager.setAdapter(new FriendPageAdapter(getChildFragmentManager(), titles, frags));

        // Set after the adapter exists; ViewPager clamps an index past the last page to the last
        // page.
        if (displayIndex != 0) {
            pager.setCurrentItem(displayIndex);
        }

        // Bound last because the tab strip reads its titles and page count from the pager's
        // adapter.
        pagerTab.setViewPager(pager);
    }

    public class FriendPageAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;
        private ArrayList<Fragment> frags;

        public FriendPageAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> frags) {
            super(fm);
            this.titles = titles;
            this.frags = frags;
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // On notifyDataSetChanged every page is treated as removed, so the pager rebuilds all
            // of them.
            return FragmentPagerAdapter.POSITION_NONE;
        }

    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
