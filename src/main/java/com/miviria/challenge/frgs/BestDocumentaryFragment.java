/*
 * Shows one user's finish records as a two-page swiper, a summary page and a best-record page,
 * with two buttons mirroring and driving the selected page. A factory fills the shared Data holder
 * before the fragment is attached. preCheck then fills it from the stored profile of the signed-in
 * user when no uid was supplied. The same Data instance is handed to both child pages, so they see
 * the same uid, name and profile. The fragment registers itself with the host activity only
 * between onResume and onPause.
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
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * 完賽紀錄
 */
public class BestDocumentaryFragment extends MWFragment {
	private static final String TAG = "BestDocumentaryFragment";

	/**
	 * Page indices must match the order the child fragments are added in initViews.
	 */
	private static final int PAGE_SUMMARY = 0;
	private static final int PAGE_BEST = 1;

	// View
	private ViewPager viewPager;
	private Button buttonSummary;
	private Button buttonBestRecord;

	// var
	private Context mContext;
	private MwPref mwPref;
	/**
	 * Start page; only the RecordSummaryNewFragment factory switches this to PAGE_SUMMARY, so
	 * every other entry opens on the best-record page.
	 */
	private int displayPage = PAGE_BEST;

	Data inputData = new Data();

	public BestDocumentaryFragment() {
	}

	@Override
	public int msgId() {
		return 598021;
	}

	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Host activity must be an MWMainActivity; mwPref is needed later by preCheck, which runs
		// in onCreateView after attach.
		this.mContext = activity;
		this.mwPref = ((MWMainActivity)getActivity()).getPref();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the child pages are built in onViewCreated, so they receive a Data object
		// that already holds a uid.
		preCheck();
		return inflater.inflate(R.layout.frag_best_documentary, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		findViews(view);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
	}

	private void findViews(final View view) {
		buttonSummary = view.findViewById(R.id.fragBestDocumentary_summary);
		buttonBestRecord = view.findViewById(R.id.fragBestDocumentary_best);
		viewPager = view.findViewById(R.id.fragBestDocumentary_viewPager);
	}

	private void initViews() {
		ArrayList<Fragment> frags = new ArrayList<>();
		frags.add(SportSummaryFragment.newInstance(inputData));//總覽
		frags.add(SportBestFragment.newInstance(inputData));//最佳紀錄
		// Children come from the child fragment manager so they belong to this fragment rather
		// than the activity.
		BestDocumentaryPageAdapter pageAdapter = new BestDocumentaryPageAdapter(getChildFragmentManager(), frags);

		viewPager.setAdapter(pageAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 counts as the best-record page.
				if(position == PAGE_SUMMARY) {
					buttonSummary.setSelected(true);
					buttonBestRecord.setSelected(false);
				}
				else {
					buttonSummary.setSelected(false);
					buttonBestRecord.setSelected(true);
				}
			}
		});

		// Summary is marked first; the setCurrentItem call below runs after the page listener is
		// attached, so starting on PAGE_BEST goes through onPageSelected and flips the buttons.
		buttonSummary.setSelected(true);
		buttonSummary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSummary.setSelected(true);
				buttonBestRecord.setSelected(false);
				viewPager.setCurrentItem(PAGE_SUMMARY);
			}
		});
		buttonBestRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonSummary.setSelected(false);
				buttonBestRecord.setSelected(true);
				viewPager.setCurrentItem(PAGE_BEST);
			}
		});
		viewPager.setCurrentItem(displayPage);
	}

	private void preCheck() {
		// A uid of -1 means no factory supplied a user, for example newInstance() or a null
		// argument. The signed-in user's profile is used, and isPersonal is set to false.
		if(inputData.uid == -1) {
			UserProfile userProfile = mwPref.getUserProfile();
			// Long.parseLong throws NumberFormatException if the stored uid is not a decimal
			// number.
			inputData.uid = Long.parseLong(userProfile.uid);
			inputData.userName = userProfile.name;
			inputData.isPersonal = false;
			inputData.userProfile = userProfile;
		}
	}

	public static BestDocumentaryFragment newInstance() {
		return new BestDocumentaryFragment();
	}

	public static BestDocumentaryFragment newInstance(final HomeFragment.Personal personalInfo) {
		BestDocumentaryFragment fragment = new BestDocumentaryFragment();
		// With a null argument the Data defaults stay, so preCheck later loads the stored profile.
		if(personalInfo != null) {
			fragment.inputData.userProfile = personalInfo._user_profile;
			fragment.inputData.userName = personalInfo._personal_name;
			fragment.inputData.uid = personalInfo._personal_id;
			fragment.inputData.isPersonal = personalInfo._is_personal;
		}
		return fragment;
	}

	// 從總覽進入(要打開總覽)
	public static Fragment newInstance(RecordSummaryNewFragment.Data data) {
		BestDocumentaryFragment fragment = new BestDocumentaryFragment();
		// Opening the summary page only happens when data is non-null; a null argument behaves
		// like newInstance().
		if(data != null) {
			fragment.inputData.userProfile = data._user_profile;
			fragment.inputData.userName = data._personal_name;
			fragment.inputData.uid = data._personal_id;
			fragment.inputData.isPersonal = data._is_personal;
			fragment.displayPage = PAGE_SUMMARY;
		}
		return fragment;
	}

	/**
	 * Inner (non-static) class, so each instance is tied to its enclosing fragment.
	 */
	public class Data {
		long uid = -1;
		String userName;
		/**
		 * Default of true is overwritten by every path that sets a uid.
		 */
		boolean isPersonal = true;
		UserProfile userProfile;
	}

	public class BestDocumentaryPageAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> frags;

		public BestDocumentaryPageAdapter(FragmentManager fm, ArrayList<Fragment> input) {
			super(fm);
			this.frags = input;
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
		public int getItemPosition(Object object) {
			// Every item is reported as changed, so a notifyDataSetChanged call makes the pager
			// rebuild all pages.
			return POSITION_NONE;
		}
	}
}
