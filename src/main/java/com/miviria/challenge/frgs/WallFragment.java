/*
 * Hosts a four-page swipeable wall whose pages are WallRecordFragment instances, one per record
 * type, with a tab strip bound to the pager. initViews builds matching title and fragment lists,
 * hands them to WallPageAdapter, and restores and saves the selected page through MwPref. Every
 * page gets the same photo callbacks, whether newly built or restored by the FragmentManager.
 * Those callbacks remember which page asked for a photo, and prepareLeaveComment later forwards
 * the comment and photo file to that page. The fragment registers itself with the host activity
 * only while it is resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordView;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;

public class WallFragment extends MWFragment {
    private static final String TAG = "WallFragment";

    private Context mContext;
    private ViewPager pager;
    private PagerSlidingTabStrip tab;
    private MwPref mwPref;
    private WallRecordFragment wallRecordFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Assumes the host is MWMainActivity. The preference object fetched here is used by
        // initViews to size the tab text.
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wall, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        findViews(v);
        initViews();
    }

    private void findViews(View v) {
        pager = v.findViewById(R.id.wallFrag_pager);
        tab = v.findViewById(R.id.wallFrag_pagerTab);
    }

    private void initViews() {
        tab.setTextSize((int) mwPref.convertPixelToDp(100));
        tab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tab.setTextColor(Color.BLACK);

        // Titles and fragments are kept in two parallel lists that the adapter looks up by the
        // same position, so the four fragment adds below must stay in the same order as the four
        // titles.
        final ArrayList<String> titles = new ArrayList<String>();
        final ArrayList<Fragment> frags = new ArrayList<Fragment>();

        titles.add(mContext.getResources().getString(R.string.tab_new));
        titles.add(mContext.getResources().getString(R.string.tab_local));
        titles.add(mContext.getResources().getString(R.string.tab_friends));
        titles.add(mContext.getResources().getString(R.string.tab_experience));

        frags.add(newTab(RecordView.RecordType.HOT));
        frags.add(newTab(RecordView.RecordType.LOCATE));
        frags.add(newTab(RecordView.RecordType.FRIEND));
        frags.add(newTab(RecordView.RecordType.EVENT_SHARE));

        // The child fragment manager is used because the pages are nested inside this fragment.
        pager.setAdapter(new WallPageAdapter(this.getChildFragmentManager(), titles, frags));

        final MwPref pref = ((MWMainActivity) mContext).getPref();
        // Restores the page the user last selected. onPageSelected writes each new choice back, so
        // returning to the wall reopens the same tab.
        int pagePosition = pref.getWallPagePosition();
        pager.setCurrentItem(pagePosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pref.setWallPagePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Bound after the adapter is set, so the strip can read the page titles from getPageTitle.
        tab.setViewPager(pager);
    }

    /**
     * Creates a page for one record type and wires its photo callbacks before the adapter receives
     * it.
     */
    private WallRecordFragment newTab(RecordView.RecordType type) {

        WallRecordFragment fragment = WallRecordFragment.newInstance(type);
        setupEvent(fragment);
        return fragment;
    }

    private void setupEvent(WallRecordFragment fragment) {
        // Both callbacks store the requesting page in wallRecordFragment before acting. When the
        // comment and photo come back, prepareLeaveComment can then reach the page that started
        // the request. A later request from another page replaces the stored page.
        fragment.setupWallRecordEvent(new WallRecordFragment.WallRecordEvent() {

            @Override
            public void choosePhoto(WallRecordFragment f) {
                wallRecordFragment = f;
                ((MWMainActivity) mContext).sendChoosePhotoIntent();
            }

            @Override
            public void takePicture(WallRecordFragment f) {
                // Opens the picture-taking screen through the activity, passing TAG, where
                // choosePhoto sends an intent instead.
                wallRecordFragment = f;

                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }
        });
    }

    @Override
    public void onResume() {
        // Registers with the host activity only while resumed. onPause removes it, so the two
        // calls must stay paired.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /********************************************************
     * Adapter
     ********************************************************/

    public class WallPageAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles;
        private ArrayList<Fragment> frags;

        public WallPageAdapter(FragmentManager fm,
                              ArrayList<String> titles,
                              ArrayList<Fragment> frags) {
            super(fm);

            this.titles = titles;
            this.frags = frags;
        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds, for
            // example after recreation, instead of calling getItem. Such a fragment never went
            // through newTab, so its callbacks are wired again here.
            Object item = super.instantiateItem(container, position);
            if (item instanceof WallRecordFragment) {
                setupEvent((WallRecordFragment) item);
            }
            return item;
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
            // Returning POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged, so pages are rebuilt rather than kept.
            return POSITION_NONE;
        }
    }

    /********************************************************
     * Ovrride methods
     ********************************************************/

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    public static WallFragment newInstance() {
        WallFragment f = new WallFragment();

        return f;
    }

    public void prepareLeaveComment(String comment, File photoFile) {
        // Does nothing until some page has requested a photo.
        if(wallRecordFragment != null) {
            wallRecordFragment.prepareLeaveComment(comment, photoFile);
        }
    }
}
