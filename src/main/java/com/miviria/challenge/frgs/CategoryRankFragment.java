/*
 * Shows where one record ranks within its gender and age group, using a PopupEvent passed through
 * the fragment arguments. initViews turns the event's age category into a group label, and its
 * event number and duration into a distance-plus-time result. It also turns the two rank counts
 * into a percentage shown as text and on a seek bar.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.PopupEvent;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;

public class CategoryRankFragment extends MWFragment {
	private SeekBar progressBar;
	private TextView titleLn1;
	private TextView titleLn2;
	private TextView result;
	private Context context;
	private PopupEvent popupEvent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_category_rank, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Arguments are set only by newInstance, so creating the fragment another way leaves no
		// arguments to read here.
		popupEvent = getArguments().getParcelable("popup_event");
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

	@Override
	public int msgId() {
		return 0;
	}

	@Override
	public void msgDispatch(Message msg) {
	}

	private void findViews(View view) {
		result = view.findViewById(R.id.categoryRankFrag_result);
		titleLn1 = view.findViewById(R.id.categoryRankFrag_titleLn1);
		titleLn2 = view.findViewById(R.id.categoryRankFrag_titleLn2);
		progressBar = view.findViewById(R.id.categoryRankFrag_progressBar);
	}

	private void initViews() {
		// The result and the second title line use the typeface from UtilsMgr.getDinTf.
		result.setTypeface(UtilsMgr.getDinTf(context));
		titleLn2.setTypeface(UtilsMgr.getDinTf(context));

		if (popupEvent != null) {

			// Share of the group ranked below this record: the difference is cast to double first,
			// so the division is not integer division. Example: group rank 200 and own rank 10
			// give (200 - 10) / 200 * 100 = 95.0.
			double topTen = (double) (popupEvent.getCategoryRank() - popupEvent.getMyCategoryRank()) / popupEvent.getCategoryRank() * 100;

			String[] genderArray = context.getResources().getStringArray(R.array.genders);

			String category = "";
			// Categories 1 to 6 use the first gender label and 7 to 12 the second, each stepping
			// through the six age bands. Any other value leaves the label empty.
			switch (popupEvent.getAgeCategory()) {
				case 1:
					category = genderArray[0] + " " + context.getString(R.string.age_under_20);
					break;
				case 2:
					category = genderArray[0] + " " + context.getString(R.string.age_20_to_29);
					break;
				case 3:
					category = genderArray[0] + " " + context.getString(R.string.age_30_to_39);
					break;
				case 4:
					category = genderArray[0] + " " + context.getString(R.string.age_40_to_49);
					break;
				case 5:
					category = genderArray[0] + " " + context.getString(R.string.age_50_to_59);
					break;
				case 6:
					category = genderArray[0] + " " + context.getString(R.string.age_over_60);
					break;
				case 7:
					category = genderArray[1] + " " + context.getString(R.string.age_under_20);
					break;
				case 8:
					category = genderArray[1] + " " + context.getString(R.string.age_20_to_29);
					break;
				case 9:
					category = genderArray[1] + " " + context.getString(R.string.age_30_to_39);
					break;
				case 10:
					category = genderArray[1] + " " + context.getString(R.string.age_40_to_49);
					break;
				case 11:
					category = genderArray[1] + " " + context.getString(R.string.age_50_to_59);
					break;
				case 12:
					category = genderArray[1] + " " + context.getString(R.string.age_over_60);
					break;
				default:
					break;
			}
			// The group label is inserted into a localized format string.
			titleLn1.setText(String.format(context.getString(R.string.this_record_in_group_is_top_percent), category));

			String eventName = "";
			// The event number is a string parsed with Integer.valueOf, which throws
			// NumberFormatException for non-numeric text. The last digit picks the distance across
			// the 6000, 7000 and 8000 ranges: 0 for 5K, 1 for 10K, 2 for 21K, 3 for 42K. Unknown
			// numbers give an empty name.
			switch (Integer.valueOf(popupEvent.getEventNum())) {
				case 6000:
					eventName = "5K";
					break;
				case 6001:
					eventName = "10K";
					break;
				case 6002:
					eventName = "21K";
					break;
				case 6003:
					eventName = "42K";
					break;
				case 7000:
					eventName = "5K";
					break;
				case 7001:
					eventName = "10K";
					break;
				case 7002:
					eventName = "21K";
					break;
				case 7003:
					eventName = "42K";
					break;
				case 8000:
					eventName = "5K";
					break;
				case 8001:
					eventName = "10K";
					break;
				case 8002:
					eventName = "21K";
					break;
				case 8003:
					eventName = "42K";
					break;
				default:
					break;
			}
			// Duration is formatted by Consts.strTime and appended after a space, so an unknown
			// event shows only the time.
			eventName += " " + Consts.strTime(popupEvent.getDuration());
			result.setText(eventName);

			// The displayed figure is 100 minus topTen; in the example above, 5.0.
			titleLn2.setText(String.format(context.getString(R.string.rank_in_category), 100 - topTen));
			// The bar takes the truncated topTen, 95 in the example.
			progressBar.setProgress((int) topTen);
		}
	}

	/**
	 * The event travels as a Parcelable in the arguments bundle, so the fragment can be recreated
	 * with its arguments.
	 */
	public static CategoryRankFragment newInstance(PopupEvent event) {
		CategoryRankFragment fragment = new CategoryRankFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("popup_event", event);
		fragment.setArguments(bundle);
		return fragment;
	}
}
