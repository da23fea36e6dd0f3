/*
 * Shows one ranking page: a list of ranking entries for the club id, ranking type and date code
 * stored in its arguments. GetClubRankingTask loads the entries, fills the RankingAdapter, and
 * reports back through onFinish and onSelection. A load starts only when two flags are both true:
 * isPrepared, set once the views and adapter exist, and isVisible, set when the pager shows this
 * page. Whichever of initViews or setUserVisibleHint happens second starts the task, so pages that
 * have not been shown do not load.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.RankingAdapter;
import com.miviria.challenge.frgs.utils.GetClubRankingTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;

public class GroupRankingListFragment extends MWFragment implements GetClubRankingTask.TaskCallback {
	private static final String TAG = GroupRankingListFragment.class.getSimpleName();
	private static final Boolean DEBUG = true;

	private Context mContext;
	private ProgressBar progressBar;
	private ListView listView;
	private RankingAdapter rankingAdapter;

	/**
	 * Follows the user-visible hint; only setUserVisibleHint changes it.
	 */
	private boolean isVisible = false;
	/**
	 * Set to true in initViews and never cleared.
	 */
	private boolean isPrepared = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_group_ranking_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
	}

	private void findViews(View v) {
		progressBar = (ProgressBar) v.findViewById(R.id.groupRankingListFrag_loadBar);
		listView = (ListView) v.findViewById(R.id.groupRankingListFrag_list);
	}

	private void initViews() {
		// Needs the arguments built by newInstance(int, Group, int); the no-argument factory sets
		// none.
		int rankingType = (Integer) getArguments().getSerializable("rankingType");
		rankingAdapter = new RankingAdapter(mContext, progressBar, rankingType);
		listView.setAdapter(rankingAdapter);
		// The spinner stays up until onFinish hides it.
		progressBar.setVisibility(ProgressBar.VISIBLE);
		isPrepared = true;
		// Covers the case where the page was already visible before its views existed, so the
		// earlier hint could not start a load.
		getRankingData();
	}

	@Override
	public void onFinish(TaskResult result) {
		// Hidden on every result, success or failure.
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		switch (result) {
		case OK_NO_DATA: {
			Log.d(TAG, "OK_NO_DATA");
			break;
		}
		// Both failure results show the same toast. Any other result only hides the bar.
		case NG_NO_NETWORK:
		case NG: {
			Toast.makeText(mContext, "NG_NO_NETWORK", Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onSelection(int position) {
		// Scrolls the list to the position the task picked.
		listView.setSelection(position);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// For example, if the hint arrives before onViewCreated, isVisible becomes true but
		// isPrepared is still false, so nothing loads until initViews calls again. Once prepared,
		// each return to this page starts a new task.
		if (getUserVisibleHint()) {
			isVisible = true;
			getRankingData();
		} else {
			isVisible = false;
		}
	}

	// loads only once the views exist and the page is shown to the user
	private void getRankingData() {
		if (!isPrepared || !isVisible) {
			return;
		}

		String club_id = (String) getArguments().getSerializable("club_id");
		int rankingType = (Integer) getArguments().getSerializable("rankingType");
		int rankingDate = (Integer) getArguments().getSerializable("rankingDate");

		// The adapter goes to the task, which fills it directly.
		GetClubRankingTask task = new GetClubRankingTask(mContext, rankingAdapter, club_id, rankingType, rankingDate);
		// The delegate is set before execute so the callbacks reach this fragment.
		task.delegate = this;
		task.execute();
	}

	public static GroupRankingListFragment newInstance(int rankingType, Group mGroup, int rankingDate) {
		GroupRankingListFragment f = new GroupRankingListFragment();
		Bundle args = new Bundle();
		// mGroup must be non-null. The club id is stored as a string and read back as one in
		// getRankingData.
		args.putSerializable("club_id", mGroup.getClub_id());
		args.putSerializable("rankingType", rankingType);
		args.putSerializable("rankingDate", rankingDate);
		f.setArguments(args);

		return f;
	}

	public static GroupRankingListFragment newInstance() {
		return new GroupRankingListFragment();
	}

	@Override
	public int msgId() {
		return 0;
	}

	@Override
	public void msgDispatch(Message msg) {
	}
}
