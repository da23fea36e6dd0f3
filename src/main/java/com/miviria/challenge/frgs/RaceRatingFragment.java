/*
 * Shows the ratings of one race as a paged ListView. The race id comes from the arguments set by
 * newInstance. The first load runs at offset 0 under the main progress bar. Scrolling to the end
 * loads the next page under a smaller bar, unless a load is running or an empty page has marked
 * the end. RatingPageAdapter.addRatings receives each page, hides both bars, and either appends
 * the ratings or records that no more exist, showing the empty view when nothing was loaded at
 * all.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.frgs.utils.LoadRaceRatingTask;
import com.miviria.challenge.views.RaceRatingView;

import java.util.ArrayList;

public class RaceRatingFragment extends Fragment {
	private static final String ARG_RACE_ID = "ARG_RACE_ID";

	private ListView ratingPageList;
	private ProgressBar loadRatingBar;
	private ProgressBar reloadRatingBar;

	private RatingPageAdapter ratingPageAdapter;
	private Context mContext;

	/**
	 * Set once a page comes back empty; from then on, scrolling starts no more loads for this
	 * fragment.
	 */
	private boolean isNoMoreDate = false;
	private String raceId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// Needs the arguments from newInstance; without them getArguments() is null here.
		raceId = getArguments().getString(ARG_RACE_ID);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_race_rating, container, false);
		ratingPageList = (ListView) view.findViewById(R.id.raceRatingFrag_list);
		loadRatingBar = (ProgressBar) view.findViewById(R.id.raceRatingFrag_loadBar);
		reloadRatingBar = (ProgressBar) view.findViewById(R.id.raceRatingFrag_reloadBar);

		ratingPageAdapter = new RatingPageAdapter();
		ratingPageList.setAdapter(ratingPageAdapter);
		ratingPageList.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Skipping a count of 0 keeps the listener from starting a second offset-0 load
				// while the first page is still on its way.
				if (totalItemCount != 0 && !isNoMoreDate) {
					// Last row visible: with 10 rows, first visible 4 and 6 visible, 4 + 6 == 10,
					// so the next page starts at offset 10.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (!LoadRaceRatingTask.isRunning()) {
							reloadRatingBar.setVisibility(View.VISIBLE);
							LoadRaceRatingTask loadRaceRatingTask = new LoadRaceRatingTask(mContext, ratingPageAdapter, raceId, totalItemCount);
							loadRaceRatingTask.execute();
						}
					}
				}
			}
		});
		loadRatingBar.setVisibility(View.VISIBLE);
		new LoadRaceRatingTask(mContext, ratingPageAdapter, raceId, 0).execute();
		return view;
	}

	public static Fragment newInstance(String raceId) {
		Fragment fragment = new RaceRatingFragment();
		Bundle args = new Bundle();
		args.putString(ARG_RACE_ID, raceId);
		fragment.setArguments(args);
		return fragment;
	}

	public class RatingPageAdapter extends BaseAdapter {
		private ArrayList<RaceRating> raceRatings;

		public RatingPageAdapter() {
			raceRatings = new ArrayList<>();
		}

		@Override
		public int getCount() {
			return raceRatings.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return new RaceRatingView(mContext, null, raceRatings.get(position), position).getView();
		}

		public void addRatings(ArrayList<RaceRating> planedRaceItems) {
			loadRatingBar.setVisibility(View.GONE);
			reloadRatingBar.setVisibility(View.GONE);
			// Expects a non-null list; an empty page ends paging, and if no ratings were ever
			// loaded the empty view is shown.
			if (planedRaceItems.size() == 0) {
				isNoMoreDate = true;
				if (raceRatings.size() == 0) {
					// isAdded guards against a result arriving after the fragment has left its
					// activity, when getActivity() would be null.
					if(isAdded()) {
						ratingPageList.setEmptyView(getActivity().findViewById(R.id.raceRatingFrag_empty));
					}
				}
				return;
			}
			if (raceRatings == null) {
				raceRatings = planedRaceItems;
			}
			else {
				raceRatings.addAll(planedRaceItems);
			}
		}
	}
}
