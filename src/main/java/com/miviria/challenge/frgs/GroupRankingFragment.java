/*
 * Shows a group's ranking as tabbed pages chosen by two toggle buttons, total and days. Pressing a
 * button marks it selected, clears the other, and rebuilds the ViewPager. Total mode gets four
 * pages and days mode gets two, each a GroupRankingListFragment built from a ranking type, the
 * group and a date code. The tab strip is bound to the pager after each new adapter so it shows
 * the new titles. While resumed, the fragment registers itself with the hosting MWMainActivity.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

public class GroupRankingFragment extends MWFragment {
	private static final String TAG = GroupRankingFragment.class.getSimpleName();
	private static final Boolean DEBUG = true;

	private Context mContext;
	private ViewPager viewPagerRanking;
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	/**
	 * Set only by newInstance(Group). Every ranking page reads its club id from it, so it must be
	 * non-null before the buttons build any pages.
	 */
	private Group mGroup;
	private Button buttonDays;
	private Button buttonTotal;

	/**
	 * Registers with the host activity while this fragment is resumed, and onPause undoes it. The
	 * cast means the host must be an MWMainActivity.
	 */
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

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the string lookups in getResourcesString.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_group_ranking, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		findViews(view);
		// Must run after findViews, because initViews uses the buttons and pager found there.
		initViews();
	}

	private void findViews(View v) {
		buttonTotal = (Button) v.findViewById(R.id.fragMwGroupRanking_total);
		buttonDays = (Button) v.findViewById(R.id.fragMwGroupRanking_days);
		viewPagerRanking = (ViewPager) v.findViewById(R.id.fragMwGroupRanking_viewPage);
		pagerSlidingTabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.fragMwGroupRanking_pagerSlidingTabStrip);
	}

	private void initViews() {
		// Neither button is selected yet, so this first call always takes total mode and opens the
		// screen on the four total pages.
		refreshRankingUI(buttonTotal);
		buttonTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshRankingUI(buttonTotal);
			}
		});
		buttonDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshRankingUI(buttonDays);
			}
		});
	}

	/**
	 * Id 0 yields an empty title instead of a resource lookup.
	 */
	private String getResourcesString(int strId) {
		if (strId == 0)
			return "";

		return mContext.getResources().getString(strId);
	}

	private void refreshRankingUI(Button button) {
		// Pressing the button that is already selected returns here, so the pager is not rebuilt
		// and stays on its current page.
		if (button.isSelected())
			return;

		// Any button other than buttonDays falls through to total mode.
		if (button.equals(buttonDays)) {
			buttonDays.setSelected(true);
			buttonTotal.setSelected(false);
			prepareDaysData();
		} else {
			buttonDays.setSelected(false);
			buttonTotal.setSelected(true);
			prepareTotalData();
		}
	}

	private void prepareTotalData() {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getResourcesString(R.string.tab_ranking_last_month));
		titles.add(getResourcesString(R.string.tab_ranking_this_month));
		titles.add(getResourcesString(R.string.tab_ranking_last_week));
		titles.add(getResourcesString(R.string.tab_ranking_this_week));

		// ranking type 0: total; ranking date 2: last month, 1: this month, 4: last week, 3: this week
		ArrayList<Fragment> frags = new ArrayList<Fragment>();
		// Pages and titles pair up by index. For example, frags.get(0), with date code 2, is shown
		// under titles.get(0), last month.
		frags.add(GroupRankingListFragment.newInstance(0, mGroup, 2));
		frags.add(GroupRankingListFragment.newInstance(0, mGroup, 1));
		frags.add(GroupRankingListFragment.newInstance(0, mGroup, 4));
		frags.add(GroupRankingListFragment.newInstance(0, mGroup, 3));

		// Uses the child fragment manager, so the pages belong to this fragment rather than to the
		// activity.
		RankingPageAdapter adapter = new RankingPageAdapter(getChildFragmentManager(), titles, frags);
		viewPagerRanking.setAdapter(adapter);
		// Index 1 is this month in both modes, so switching modes keeps the same period on screen.
		viewPagerRanking.setCurrentItem(1);
		// Bound after setAdapter so the strip reads the new page count and titles.
		pagerSlidingTabStrip.setViewPager(viewPagerRanking);
	}

	private void prepareDaysData() {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getResourcesString(R.string.tab_ranking_last_month));
		titles.add(getResourcesString(R.string.tab_ranking_this_month));

		// ranking type 1: days
		ArrayList<Fragment> frags = new ArrayList<Fragment>();
		frags.add(GroupRankingListFragment.newInstance(1, mGroup, 2));
		frags.add(GroupRankingListFragment.newInstance(1, mGroup, 1));

		RankingPageAdapter adapter = new RankingPageAdapter(getChildFragmentManager(), titles, frags);
		viewPagerRanking.setAdapter(adapter);
		viewPagerRanking.setCurrentItem(1);
		viewPagerRanking.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}

		});
		pagerSlidingTabStrip.setViewPager(viewPagerRanking);
	}

	/**
	 * Serves pages and titles from two lists the caller fills in matching order. titles needs at
	 * least as many entries as frags, since getPageTitle is asked for every position below
	 * getCount.
	 */
	public class RankingPageAdapter extends FragmentPagerAdapter {
		private ArrayList<String> titles;
		private ArrayList<Fragment> frags;

		public RankingPageAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> frags) {
			super(fm);
			this.titles = titles;
			this.frags = frags;
		}

		public Fragment getItem(int index) {
			return frags.get(index);
		}

		public int getCount() {
			return frags.size();
		}

		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		/**
		 * The pager finds a page it made before by this id in the child fragment manager, so the
		 * pages of the two modes (4 total pages, 2 days pages) must not share ids.
		 */
		@Override
		public long getItemId(int position) {
			// With 4 pages the ids are 40 to 43, and with 2 pages they are 20 and 21. Positions
			// stay below 10, so the two modes never produce the same id.
			return frags.size() * 10 + position;
		}

		@Override
		public int getItemPosition(Object object) {
			// On a data-set change, every page reports as gone, so the pager destroys and
			// re-creates its pages instead of keeping old ones.
			return POSITION_NONE;
		}
	}

	public static GroupRankingFragment newInstance(Group mGroup) {
		GroupRankingFragment f = new GroupRankingFragment();
		// A null group leaves mGroup unset.
		if (mGroup != null)
			f.mGroup = mGroup;

		return f;
	}

	public static GroupRankingFragment newInstance() {
		return new GroupRankingFragment();
	}

	@Override
	public int msgId() {
		return 589829;
	}

	@Override
	public void msgDispatch(Message msg) {
	}
}
