/*
 * Shows a race's name, an average-rating header and a paged list of its ratings. The race is given
 * either directly or by id; given an id, onViewCreated waits for GetRaceByIdTask to return it, and
 * nothing is set up if no race results. Pages come from GetRatingListTask, using the adapter's
 * count as offset, and reach the adapter through refreshList, while the loading and previousTotal
 * pair limits scroll-triggered requests. Header and row callbacks pop the back stack and, through
 * MWMainActivity, open the rating form or the record screen.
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.datas.RaceRatingAdapter;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetRaceByIdTask;
import com.miviria.challenge.frgs.utils.GetRatingListTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.views.AverageRatingView;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class RaceRatingFragmentNew extends MWFragment {
	private static final String TAG = RaceRatingFragmentNew.class.getSimpleName();

	private Context mContext;
	private Race mRace;
	private RaceRatingAdapter ratingAdapter;

	private TextView textViewRaceName;
	private ListView listView;
	private ProgressBar progressLoad;
	private ProgressBar progressReload;
	private AverageRatingView averageRatingView;

	/**
	 * An empty value means no lookup by id in onViewCreated; it is set by newInstance(String) or
	 * restored from arguments in onCreate.
	 */
	private String raceId = "";
	/**
	 * Total list count, header included, seen after the last page arrived; 0 until the first page
	 * shows up in onScroll.
	 */
	private int previousTotal = 0;
	/**
	 * True while a page request is outstanding; it starts true so scrolling waits for the first
	 * page.
	 */
	private boolean loading = true;

	public static RaceRatingFragmentNew newInstance(String raceName) {
		RaceRatingFragmentNew fragmentNew = new RaceRatingFragmentNew();
		if (raceName != null && !raceName.isEmpty()) {
			// Kept in the field for immediate use and in the arguments so onCreate can restore it
			// when the fragment is recreated.
			fragmentNew.raceId = raceName;
			Bundle args = new Bundle();
			args.putString("race_id", raceName);
			fragmentNew.setArguments(args);
		}
		return fragmentNew;
	}

	public static RaceRatingFragmentNew newInstance(Race race) {
		RaceRatingFragmentNew fragmentNew = new RaceRatingFragmentNew();
		if (race != null) {
			// mRace is not kept across recreation, but the arguments carry its id, so a recreated
			// fragment fetches the race by id.
			fragmentNew.mRace = race;
			Bundle args = new Bundle();
			args.putString("race_id", race.getId());
			fragmentNew.setArguments(args);
		}
		return fragmentNew;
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

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation mRace is null, so the id comes from the arguments and the race is
		// looked up again in onViewCreated.
		if (mRace == null && getArguments() != null) {
			raceId = getArguments().getString("race_id", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_race_rating_new, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (!raceId.isEmpty()) {
			GetRaceByIdTask task = new GetRaceByIdTask(mContext, raceId);
			task.execute();
			try {
				// get() waits for the lookup to finish, so view setup pauses here; on an exception
				// the trace is printed and mRace keeps its value.
				mRace = task.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		// Without a race, views are never looked up and the list stays empty.
		if (mRace == null) {
			return;
		}

		findViews(view);
		initViews();
	}

	private void findViews(View view) {
		textViewRaceName = view.findViewById(R.id.fragRaceRatingNew_raceName);
		listView = view.findViewById(R.id.fragRaceRatingNew_list);
		progressLoad = view.findViewById(R.id.fragRaceRatingNew_loadBar);
		progressReload = view.findViewById(R.id.fragRaceRatingNew_reloadBar);
	}

	private void initViews() {
		textViewRaceName.setText(mRace.getName());
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		initAverageRatingHeader();

		ratingAdapter = new RaceRatingAdapter(mContext);
		ratingAdapter.setupRatingAdapterListener(new RaceRatingAdapter.RatingAdapterListener() {
			@Override
			public void onRatingModify(RaceRating rating) {
				// The back stack is popped before the rating form replaces this screen, with the
				// chosen rating's score and comment.
				getActivity().getSupportFragmentManager().popBackStack();
				prepareModifyRating(rating);
			}
		});
		listView.setAdapter(ratingAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header view counts in totalItemCount, hence the +1. Before the first page
				// arrives the count is 1, which is not > 0 + 1, so loading stays true. With the
				// header plus 10 ratings, 11 > 1 and loading clears; the next request starts after
				// the 10 ratings loaded.
				if (loading && totalItemCount > previousTotal + 1) {
					loading = false;
					previousTotal = totalItemCount;
				}
				if (!loading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					loading = true;
					progressReload.setVisibility(View.VISIBLE);
					loadRatingList();
				}
			}
		});
		progressLoad.setVisibility(View.VISIBLE);
		loadRatingList();
	}

	/**
	 * Uses the same bundle keys as prepareModifyRating but with score 0 and an empty comment, so
	 * the form opens blank.
	 */
	private void prepareAddRating() {
		Log.d(TAG, "prepareAddRating");
		Bundle bundle = new Bundle();
		bundle.putString("race_name", mRace.getName());
		bundle.putString("race_id", mRace.getId());
		bundle.putInt("race_rating_score", 0);
		bundle.putString("race_rating_comment", "");
		((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RATING, false, true, bundle);
	}

	private void prepareModifyRating(RaceRating rating) {
		Bundle bundle = new Bundle();
		bundle.putString("race_name", mRace.getName());
		bundle.putString("race_id", mRace.getId());
		bundle.putInt("race_rating_score", rating.getScore());
		bundle.putString("race_rating_comment", rating.getComment());
		((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RATING, false, true, bundle);
	}

	private void initAverageRatingHeader() {
		averageRatingView = new AverageRatingView(mContext, null, mRace);
		listView.addHeaderView(averageRatingView);
		averageRatingView.setupRatingViewListener(new AverageRatingView.RatingViewListener() {
			@Override
			public void addRecord() {
				shallAddRecordDialog();
			}

			@Override
			public void addRating() {
				getActivity().getSupportFragmentManager().popBackStack();
				prepareAddRating();
			}
		});
	}

	/**
	 * Tells the user to add a record first; once the message is read, the back stack is popped and
	 * the record screen opens for this race.
	 */
	private void shallAddRecordDialog() {
		FragmentTransaction dialogFragmentTransaction = ((MWMainActivity) mContext)
				.getSupportFragmentManager().beginTransaction();
		DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
		dialogFragmentMessage.setDisplayContent(
				mContext.getString( R.string.item_shall_add_record_before_add_rating) );
		dialogFragmentMessage.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
			@Override
			public void messageReadDone() {
				getActivity().getSupportFragmentManager().popBackStack();
				((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_RECORD_NEW, false, true, mRace);
			}
		});
		dialogFragmentMessage.show(dialogFragmentTransaction, TAG);
	}

	private void loadRatingList() {
		// The offset is the adapter's count, which leaves out the header: 0 for the first page,
		// then 10 after ten ratings.
		GetRatingListTask task = new GetRatingListTask(mContext, mRace.getId(), ratingAdapter.getCount());
		task.setTaskCallback(new GetRatingListTask.TaskCallback() {
			@Override
			public void onFinish(ArrayList<RaceRating> list) {
				refreshList(list);
			}
		});
		task.execute();
	}

	private void refreshList(ArrayList<RaceRating> list) {
		// previousTotal is still 0 when the first page arrives, so only that call passes true to
		// add; later pages pass false.
		if (previousTotal > 0) {
			ratingAdapter.add(list, false);
		} else {
			ratingAdapter.add(list, true);
		}
		// Both bars are hidden, whether the page came from the first load or from scrolling.
		progressLoad.setVisibility(View.GONE);
		progressReload.setVisibility(View.GONE);

	}

	@Override
	public int msgId() {
		// Fixed id for this fragment in MWFragment messaging; msgDispatch below ignores every
		// message.
		return 598036;
	}

	@Override
	public void msgDispatch(Message msg) {

	}
}
