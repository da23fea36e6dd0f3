/*
 * Shows the planned items of one race in a ListView that loads more pages as the user scrolls. The
 * race comes from the arguments set by newInstance. onCreateView starts a first LoadRacePlanTask
 * at offset 0, and the scroll listener starts another at the current item count when the last row
 * is visible and no load is running. Each task hands its page to PlanPageAdapter.addPlans, which
 * hides the progress bar and appends the items.
 */
package com.miviria.challenge.frgs;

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
import com.miviria.challenge.datas.PlanedRaceItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.frgs.utils.LoadRacePlanTask;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RacePlanItemView;

import java.util.ArrayList;

public class RacePlanFragment extends Fragment {
	private static final String ARG_RACE = "race";

	private Race race;
	private ListView planPageList;
	private ProgressBar loadPlanBar;

	private PlanPageAdapter planPageAdapter;
	private MwPref pref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be MWMainActivity, and the arguments must hold the race put there by
		// newInstance.
		pref = ((MWMainActivity) getActivity()).getPref();
		race = getArguments().getParcelable(ARG_RACE);
		View view = inflater.inflate(R.layout.frag_race_plan, container, false);
		loadPlanBar = (ProgressBar) view.findViewById(R.id.racePlanFrag_loadBar);

		planPageList = (ListView) view.findViewById(R.id.racePlanFrag_list);
		planPageAdapter = new PlanPageAdapter();
		planPageList.setAdapter(planPageAdapter);
		planPageList.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row is visible: with 20 rows, first visible 12 and 8 visible,
				// 12 + 8 == 20, so the next page is requested from offset 20.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// Checked on the task class, not on an instance, so a second request is
					// skipped while any plan load runs.
					if(!LoadRacePlanTask.isRunning()) {
						LoadRacePlanTask loadRacePlanTask = new LoadRacePlanTask(getActivity(), planPageAdapter,
								race.getId(), totalItemCount);
						loadRacePlanTask.execute();
					}
				}
			}
		});
		// First page from offset 0; later pages come from the scroll listener.
		new LoadRacePlanTask(getActivity(), planPageAdapter, race.getId(), 0).execute();
		return view;
	}

	public static Fragment newInstance(Race race) {
		Fragment fragment = new RacePlanFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_RACE, race);
		fragment.setArguments(args);
		return fragment;
	}

	public class PlanPageAdapter extends BaseAdapter {
		private ArrayList<PlanedRaceItem> planedRaceItems;

		public PlanPageAdapter() {
			planedRaceItems = new ArrayList<>();
		}

		@Override
		public int getCount() {
			return planedRaceItems.size();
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
			// A new RacePlanItemView is built on every call, since convertView is not reused.
			return (new RacePlanItemView(parent, null, race
					, planedRaceItems.get(position), pref.getStrMgr()).getView());
		}

		public void addPlans(ArrayList<PlanedRaceItem> planedRaceItems) {
			// The bar is hidden before the null check, so a load that returns null still clears
			// it.
			loadPlanBar.setVisibility(View.GONE);
			if (planedRaceItems == null) {
				return;
			}
			if (this.planedRaceItems == null) {
				this.planedRaceItems = planedRaceItems;
			}
			else {
				this.planedRaceItems.addAll(planedRaceItems);
			}
		}
	}
}
