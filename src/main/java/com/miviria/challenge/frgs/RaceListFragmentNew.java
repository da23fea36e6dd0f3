/*
 * Shows a vertical list of race sections, filled first from sections cached in MwPref and then
 * from a network fetch that also refreshes that cache. When the view is created it checks
 * connectivity: offline, it hides the loading layout, shows a toast and stops; online, it fetches
 * the race condition if none is cached, starts the race fetch and builds the adapter. While
 * resumed, the fragment is registered with the host activity and listens for a local
 * "PREF_RACE_CONDITION_UPDATE" broadcast that starts another race fetch; onPause undoes both.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RaceCondition;
import com.miviria.challenge.datas.RaceModelSection;
import com.miviria.challenge.datas.RecyclerViewDataAdapter;
import com.miviria.challenge.frgs.utils.GetRaceConditionTask;
import com.miviria.challenge.frgs.utils.GetRaceNewTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.internets.GdInternet;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class RaceListFragmentNew extends MWFragment {
	private static final String TAG = RaceListFragmentNew.class.getSimpleName();
	private static final Boolean DEBUG = true;

	/**
	 * Starts as an empty list handed to the adapter's constructor, and is pointed at the cached
	 * sections when a cache exists.
	 */
	ArrayList<RaceModelSection> raceModelSections;

	private Context mContext;
	private MwPref mwPref;

	private RecyclerView recycleList;
	private RecyclerViewDataAdapter dataAdapter;

	private LinearLayout layoutLoading;

	/**
	 * True between registerReceiver and unregisterReceiver, so onPause only unregisters a receiver
	 * that was actually registered.
	 */
	private boolean isRegister = false;
	private BroadcastReceiver broadcastReceiver;

	public static RaceListFragmentNew newInstance() {
		RaceListFragmentNew raceListFragmentNew = new RaceListFragmentNew();
		return raceListFragmentNew;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity) getActivity()).addFrag(this);
		// A fresh receiver is built and registered on every resume; onPause removes it, so a
		// paused fragment hears no broadcasts.
		initReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
		unregisterReceiver();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MWMainActivity; mContext and mwPref are read later by every fetch and
		// by the adapter.
		mContext = activity;
		mwPref = ((MWMainActivity) activity).getPref();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_race_list_new, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
	}

	private void findViews(View view) {
		recycleList = view.findViewById(R.id.fragRaceListNew_recycleList);
		layoutLoading = view.findViewById(R.id.fragRaceListNew_loadingLayout);
	}

	private void initViews() {
		// Offline, no adapter is attached and cached sections are not shown, even if MwPref holds
		// some.
		if (!GdInternet.isConnect(mContext)) {
			layoutLoading.setVisibility(View.GONE);
			Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		syncRaceCondition();
		raceModelSections = new ArrayList<>();
		// The fetch callback reads dataAdapter, which is assigned a few lines below, so the
		// callback has to run after this method returns.
		getRaceNew();

		recycleList.setHasFixedSize(true);
		dataAdapter = new RecyclerViewDataAdapter(mContext, mwPref, raceModelSections);
		recycleList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
		recycleList.setAdapter(dataAdapter);
		// Cached sections are shown at once and the spinner is hidden; the network result added
		// later in getRaceNew updates the same adapter.
		if (mwPref.getRaceModelSection() != null) {
			raceModelSections = mwPref.getRaceModelSection();
			dataAdapter.add(mwPref.getRaceModelSection(), true);
			layoutLoading.setVisibility(View.GONE);
		}
	}

	private void syncRaceCondition() {
		// Fetches only when no condition is cached; a failed fetch stores nothing, so the next
		// view creation tries again.
		if (mwPref.getRaceCondition() == null) {
			GetRaceConditionTask getRaceConditionTask = new GetRaceConditionTask(mContext);
			getRaceConditionTask.setTaskCallback(new GetRaceConditionTask.TaskCallback() {
				@Override
				public void onFinish(boolean isSucceed, RaceCondition mRaceCondition) {
					if (isSucceed) {
						mwPref.tempRaceCondition(mRaceCondition);
					}
				}
			});
			getRaceConditionTask.execute();
		}
	}

	private void getRaceNew() {
		GetRaceNewTask getRaceNewTask = new GetRaceNewTask(mContext);
		getRaceNewTask.setupGetRaceNewCallback(new GetRaceNewTask.GetRaceNewCallback() {
			@Override
			public void onFinish(boolean isSucceed, ArrayList<RaceModelSection> races) {

				if (isSucceed) {
					// On success the sections are cached before display, so the next view creation
					// can show them right away.
					mwPref.tempRaceModelSection(races);
					dataAdapter.add(races, true);
				}
				// Hidden whether or not the fetch succeeded, so a failure leaves an empty list
				// rather than a spinner.
				layoutLoading.setVisibility(View.GONE);
			}
		});
		getRaceNewTask.execute();
	}

	private void initReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Repeats the filter's action check null-safely; any matching broadcast reloads
				// the race list.
				if (action != null && action.equals( "PREF_RACE_CONDITION_UPDATE" )  ) {
					getRaceNew();
				}
			}
		};
		registerReceiver();
	}

	private void registerReceiver() {
		LocalBroadcastManager.getInstance( mContext ).registerReceiver(
				broadcastReceiver, new IntentFilter( "PREF_RACE_CONDITION_UPDATE" ));
		isRegister = true;
	}

	private void unregisterReceiver() {
		if (isRegister) {
			LocalBroadcastManager.getInstance( mContext ).unregisterReceiver(broadcastReceiver);
			isRegister = false;
		}
	}

	@Override
	public int msgId() {
		// Fixed id for this fragment in MWFragment messaging; msgDispatch below ignores every
		// message.
		return 598034;
	}

	@Override
	public void msgDispatch(Message msg) {

	}
}
