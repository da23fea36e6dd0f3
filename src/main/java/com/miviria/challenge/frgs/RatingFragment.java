/*
 * Shows a five-choice rating screen for the race whose name and id come from the fragment
 * arguments, and submits the chosen score with a typed comment. refreshStars keeps selectScore and
 * the five radio images in step, and the finish button refuses to submit while no choice is made
 * or the comment is blank. When the arguments already hold a score and comment, the screen starts
 * prefilled and, after submitting, pops the back stack. Otherwise, submitting also stores the
 * connectivity state in the preference, starts an upload task and restarts the main activity.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.frgs.utils.AddRatingTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrUploaderTask;
import com.miviria.challenge.utils.prefs.MwPref;

public class RatingFragment extends MWFragment {
	private static final String TAG = "RatingFragment";

	private Context mContext;
	private RelativeLayout veryGood, good, average, bad, veryBad;
	private ImageView veryGoodImage, goodImage, averageImage, badImage, veryBadImage;
	private EditText desc;
	private TextView title, finish;

	/**
	 * 0 means no choice yet; 1 to 5 map from veryBad up to veryGood, as set by refreshStars.
	 */
	private int selectScore = 0;
	private Bundle arguments;
	/**
	 * Holds only the score passed in for an existing rating; submission always sends selectScore.
	 */
	int ratingScore = 0;
	String raceId, raceName, ratingComment;

	/**
	 * Taken from the host in onAttach; only RecordEditActivity and MWMainActivity hosts supply
	 * one, and updateConnectStatus uses it without a null check.
	 */
	private MwPref _pref;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// initViews and prepareUploadTraining read from this bundle without a null check, so the
		// fragment must be created with arguments, as newInstance does.
		arguments = getArguments();

		// preference
		if(_pref == null) {
			final FragmentActivity act = getActivity();
			if(act instanceof RecordEditActivity) _pref = ((RecordEditActivity) act).getPref();
			if(act instanceof MWMainActivity) _pref = ((MWMainActivity) act).getPref();
		}
	}

	public static RatingFragment newInstance(Bundle bundle) {
		RatingFragment fragment = new RatingFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_rating, container, false);
	}

	@Override
	public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
		findViews(v);
		initViews();
	}

	private void findViews(View v) {
		title = v.findViewById(R.id.ratingFrag_title);
		finish = v.findViewById(R.id.ratingFrag_finish);
		veryGood = v.findViewById(R.id.ratingFrag_veryGood);
		good = v.findViewById(R.id.ratingFrag_good);
		average = v.findViewById(R.id.ratingFrag_average);
		bad = v.findViewById(R.id.ratingFrag_bad);
		veryBad = v.findViewById(R.id.ratingFrag_veryBad);

		veryGoodImage = v.findViewById(R.id.ratingFrag_veryGoodImage);
		goodImage = v.findViewById(R.id.ratingFrag_goodImage);
		averageImage = v.findViewById(R.id.ratingFrag_averageImage);
		badImage = v.findViewById(R.id.ratingFrag_badImage);
		veryBadImage = v.findViewById(R.id.ratingFrag_veryBadImage);

		desc = v.findViewById(R.id.ratingFrag_desc);
	}

	private void initViews() {
		raceName = arguments.getString("race_name");
		raceId = arguments.getString("race_id");
		title.setText(raceName);

		// Must run after findViews, since prefilling writes into desc and the radio images.
		checkIfModifyRating();

		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// check if input
				if(selectScore == 0 || desc.getText().toString().trim().isEmpty()) {
					desc.setError(getActivity().getString(R.string.please_give_score_and_comment));
					return;
				}


				// The rating task is started in both cases; only what follows differs between a
				// new and an existing rating.
				addRaceRating();
				prepareUploadTraining();
			}
		});

		veryGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshStars(5);
			}
		});

		good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshStars(4);
			}
		});

		average.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshStars(3);
			}
		});

		bad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshStars(2);
			}
		});

		veryBad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshStars(1);
			}
		});
	}

	private void addRaceRating() {
		AddRatingTask task = new AddRatingTask(getActivity(), raceId, selectScore, desc.getText().toString());
		task.execute();
	}

	private void prepareUploadTraining() {
		// The presence of both keys marks an edit of an existing rating, the same test
		// checkIfModifyRating uses to prefill.
		if(!(arguments.containsKey("race_rating_score") &&
				arguments.containsKey("race_rating_comment"))){
			updateConnectStatus();
			TrUploaderTask task = new TrUploaderTask(getActivity(), TAG);
			task.execute();
			startActivity(new Intent(getActivity(), MWMainActivity.class));
			// Finishing the host after starting MWMainActivity leaves the main screen in place of
			// the current activity.
			getActivity().finish();
		}else{
			// When editing, it just returns to the previous fragment.
			getActivity().getSupportFragmentManager().popBackStack();
		}

	}

	private void checkIfModifyRating() {
		if(arguments.containsKey("race_rating_score") &&
				arguments.containsKey("race_rating_comment")){
			ratingScore = arguments.getInt("race_rating_score");
			desc.setText(arguments.getString("race_rating_comment"));
			refreshStars(ratingScore);
		}
	}

	/**
	 * Every image is reset first, so exactly one is on for scores 1 to 5; any other score, such as
	 * 0, leaves all off while still being stored in selectScore.
	 */
	private void refreshStars(int score) {
		selectScore = score;

		veryGoodImage.setImageResource(R.drawable._ic_radio_off);
		goodImage.setImageResource(R.drawable._ic_radio_off);
		averageImage.setImageResource(R.drawable._ic_radio_off);
		badImage.setImageResource(R.drawable._ic_radio_off);
		veryBadImage.setImageResource(R.drawable._ic_radio_off);

		switch (score) {
			case 5: veryGoodImage.setImageResource(R.drawable._ic_radio_on); break;
			case 4: goodImage.setImageResource(R.drawable._ic_radio_on); break;
			case 3: averageImage.setImageResource(R.drawable._ic_radio_on); break;
			case 2: badImage.setImageResource(R.drawable._ic_radio_on); break;
			case 1: veryBadImage.setImageResource(R.drawable._ic_radio_on); break;
		}
	}

	private void updateConnectStatus() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as disconnected; a network still connecting counts as
		// connected.
		boolean isConnected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
		_pref.setRecordFinishStatus(isConnected);
	}

	/**
	 * Both message hooks are inert: msgId returns 0 and msgDispatch does nothing.
	 */
	@Override
	public int msgId() {
		return 0;
	}

	@Override
	public void msgDispatch(Message msg) {

	}
}
