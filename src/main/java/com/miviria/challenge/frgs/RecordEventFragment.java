/*
 * Displays one achievement popup described by a PopupEvent passed in through newInstance.
 * onViewCreated binds the views, hides the record panel, then switches on the event number to set
 * the title, badge, background and texts for that kind of event: monthly, yearly and all-time
 * records, first records, goal completions, accumulated distance, challenge completion and
 * consecutive-day streaks. While resumed the fragment is registered with the host MWMainActivity,
 * and it is removed again on pause. On detach, a nonzero age category in the event makes the host
 * switch to the category rank fragment, passing the same event. Every lifecycle hook that casts
 * the host assumes MWMainActivity.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.PopupEvent;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;

import java.text.DateFormatSymbols;

public class RecordEventFragment extends MWFragment {
	private Context context;

	private RelativeLayout bg;
	private TextView eventTitle, badgeText, badgeText2, badgeDigit, accumulateDistance;
	private ImageView badge;
	private LinearLayout pbLayout, accumulateDistanceLayout;

	private PopupEvent popupEvent;
	/**
	 * 0 means no rank screen follows; copied from the event in onViewCreated and tested in
	 * onDetach.
	 */
	private int ageCategory = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_record_event, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		bg = view.findViewById(R.id.recordEventFrag_bg);
		eventTitle = view.findViewById(R.id.recordEventFrag_eventTitle);
		badge = view.findViewById(R.id.recordEventFrag_badge);
		pbLayout = view.findViewById(R.id.recordEventFrag_pbLayout);
		badgeText = view.findViewById(R.id.recordEventFrag_badgeText);
		badgeText2 = view.findViewById(R.id.recordEventFrag_badgeText2);
		badgeDigit = view.findViewById(R.id.recordEventFrag_badgeDigit);
		accumulateDistanceLayout = view.findViewById(R.id.recordEventFrag_accumulateDistanceLayout);
		accumulateDistance = view.findViewById(R.id.recordEventFrag_accumulateDistance);

		// Hidden by default; only the record cases and the challenge case make it visible again.
		pbLayout.setVisibility(View.GONE);

		badgeDigit.setTypeface(UtilsMgr.getDinTf(context));
		accumulateDistance.setTypeface(UtilsMgr.getDinTf(context));

		// Key matches newInstance; with no event, the views keep their layout defaults apart from
		// the hidden panel.
		popupEvent = getArguments().getParcelable("popup_event");
		if(popupEvent != null) {

			ageCategory = popupEvent.getAgeCategory();

			final long time = popupEvent.getDuration();
			final long distance = popupEvent.getDistance();

			// Event numbers that match no case leave the defaults set above untouched.
			switch (Integer.valueOf(popupEvent.getEventNum())) {
				// monthly records
				case 6000:
					pbLayout.setVisibility(View.VISIBLE);
					// getMonth is treated as 1-based: month 3 gives index 2, the third month name
					// for the default locale.
					badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth()-1]);
					badgeText2.setText(context.getString(R.string.fastest_5k));
					badge.setImageResource(R.drawable._ic_badge_bronze);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 6001:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth()-1]);
					badgeText2.setText(context.getString(R.string.fastest_10k));
					badge.setImageResource(R.drawable._ic_badge_bronze);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 6002:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth()-1]);
					badgeText2.setText(context.getString(R.string.fastest_21k));
					badge.setImageResource(R.drawable._ic_badge_bronze);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 6003:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth()-1]);
					badgeText2.setText(context.getString(R.string.fastest_42k));
					badge.setImageResource(R.drawable._ic_badge_bronze);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 6004:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth()-1]);
					badgeText2.setText(context.getString(R.string.longest_distance));
					badge.setImageResource(R.drawable._ic_badge_bronze);
					// The distance is printed as stored with a "km" suffix, for example 12 becomes
					// "12km".
					badgeDigit.setText(String.valueOf(distance)+"km");
					break;

				case 6005:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth()-1]);
					badgeText2.setText(context.getString(R.string.longest_time));
					badge.setImageResource(R.drawable._ic_badge_bronze);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 6006:
					eventTitle.setText(context.getString(R.string.first_record_of_this_month));
					pbLayout.setVisibility(View.GONE);
					accumulateDistanceLayout.setVisibility(View.GONE);
					badge.setImageResource(R.drawable._ic_first_record_month);
					break;

				// goal completed
				case 6007:
				// All three goal-completion numbers share one branch; completeType 1, 2 and 3 pick
				// run, bike and swim, and any other value falls back to run.
				case 7007:
				case 8007:
					pbLayout.setVisibility(View.GONE);
					accumulateDistanceLayout.setVisibility(View.GONE);
					switch (popupEvent.getCompleteType()) {
						case 1: eventTitle.setText(context.getString(R.string.goal_comp_run));
							badge.setImageResource(R.drawable._ic_goal_comp_run);
							break;
						case 2: eventTitle.setText(context.getString(R.string.goal_comp_bike));
							badge.setImageResource(R.drawable._ic_goal_comp_bike);
							break;
						case 3: eventTitle.setText(context.getString(R.string.goal_comp_swim));
							badge.setImageResource(R.drawable._ic_goal_comp_swim);
							break;
						default: eventTitle.setText(context.getString(R.string.goal_comp_run));
							badge.setImageResource(R.drawable._ic_goal_comp_run);
							break;
					}
					break;

				// monthly accumulated distance
				case 6008:
				case 7008:
				case 8008:
					// The month name is joined directly in front of the accumulate text, with no
					// separator added here.
					eventTitle.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth()-1]+context.getString(R.string.run_accumulate));
					pbLayout.setVisibility(View.GONE);
					accumulateDistanceLayout.setVisibility(View.VISIBLE);
					// White text is paired with the second background here, while the total case
					// uses black text on the third.
					accumulateDistance.setTextColor(Color.WHITE);
					bg.setBackgroundResource(R.drawable._ic_event_bg_2);
					badge.setImageResource(R.drawable._ic_run_month_accumulate);
					accumulateDistance.setText(String.valueOf(popupEvent.getDistanceAchieve()));
					break;

				// total accumulated distance
				case 6009:
				case 7009:
				case 8009:
					eventTitle.setText(context.getString(R.string.run_accumulate));
					pbLayout.setVisibility(View.GONE);
					accumulateDistanceLayout.setVisibility(View.VISIBLE);
					accumulateDistance.setTextColor(Color.BLACK);
					bg.setBackgroundResource(R.drawable._ic_event_bg_3);
					badge.setImageResource(R.drawable._ic_run_total_accumulate);
					accumulateDistance.setText(String.valueOf(popupEvent.getDistanceAchieve()));
					break;

				// yearly records
				case 7000:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(String.valueOf(popupEvent.getYear()));
					badgeText2.setText(context.getString(R.string.fastest_5k));
					badge.setImageResource(R.drawable._ic_badge_silver);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 7001:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(String.valueOf(popupEvent.getYear()));
					badgeText2.setText(context.getString(R.string.fastest_10k));
					badge.setImageResource(R.drawable._ic_badge_silver);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 7002:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(String.valueOf(popupEvent.getYear()));
					badgeText2.setText(context.getString(R.string.fastest_21k));
					badge.setImageResource(R.drawable._ic_badge_silver);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 7003:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(String.valueOf(popupEvent.getYear()));
					badgeText2.setText(context.getString(R.string.fastest_42k));
					badge.setImageResource(R.drawable._ic_badge_silver);
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 7004:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setText(String.valueOf(popupEvent.getYear()));
					badgeText2.setText(context.getString(R.string.longest_distance));
					badge.setImageResource(R.drawable._ic_badge_silver);
					badgeDigit.setText(String.valueOf(distance)+"km");
					break;

				case 7005:
					pbLayout.setVisibility(View.VISIBLE);
					// Same content as the other yearly records; only the order of the calls
					// differs.
					badge.setImageResource(R.drawable._ic_badge_silver);
					badgeText.setText(String.valueOf(popupEvent.getYear()));
					badgeText2.setText(context.getString(R.string.longest_time));
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 7006:
					eventTitle.setText(context.getString(R.string.first_record_of_this_year));
					pbLayout.setVisibility(View.GONE);
					accumulateDistanceLayout.setVisibility(View.GONE);
					badge.setImageResource(R.drawable._ic_first_record_year);
					break;

				// all-time records
				case 8000:
					// All-time records hide badgeText and set no badge image, so the layout's own
					// badge image is kept.
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setVisibility(View.GONE);
					badgeText2.setText(context.getString(R.string.fastest_5k));
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 8001:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setVisibility(View.GONE);
					badgeText2.setText(context.getString(R.string.fastest_10k));
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 8002:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setVisibility(View.GONE);
					badgeText2.setText(context.getString(R.string.fastest_21k));
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 8003:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setVisibility(View.GONE);
					badgeText2.setText(context.getString(R.string.fastest_42k));
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 8004:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setVisibility(View.GONE);
					badgeText2.setText(context.getString(R.string.longest_distance));
					badgeDigit.setText(String.valueOf(distance)+"km");
					break;

				case 8005:
					pbLayout.setVisibility(View.VISIBLE);
					badgeText.setVisibility(View.GONE);
					badgeText2.setText(context.getString(R.string.longest_time));
					badgeDigit.setText(Consts.strTime(time));
					break;

				case 8006:
					eventTitle.setText(context.getString(R.string.first_record_all));
					pbLayout.setVisibility(View.GONE);
					accumulateDistanceLayout.setVisibility(View.GONE);
					badge.setImageResource(R.drawable._ic_first_record_all);
					break;

				// challenge finished
				case 9000:
					pbLayout.setVisibility(View.VISIBLE);
					eventTitle.setText(context.getString(R.string.event_title_finish_challenge));
					badgeText.setText(popupEvent.getChallengeName());
					badgeText2.setText(String.format(context.getString(R.string.event_finished_days), popupEvent.getFinishedDays()));
					// INVISIBLE rather than GONE keeps the digit's space in the layout.
					badgeDigit.setVisibility(View.INVISIBLE);
					break;

				// consecutive days
				case 10000:
					final String days = String.valueOf(popupEvent.getConsecutiveDays());   // the number need to enlarge
					final String strStreak = String.format(context.getString(R.string.popup_consecutive_days), popupEvent.getConsecutiveDays());
					SpannableString sBuilder = new SpannableString(strStreak);
					// Enlarges the first place where the day count appears in the formatted text
					// by 1.75 times; for 12 days, the two characters "12" at that index are
					// scaled.
					sBuilder.setSpan(new RelativeSizeSpan(1.75f), strStreak.indexOf(days), strStreak.indexOf(days)+days.length(), 0);
					eventTitle.setText(sBuilder);
					bg.setBackgroundResource(R.drawable._ic_event_bg);
					badge.setImageResource(R.drawable._ic_consecutive);
					break;
			}
		}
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
	public void onDetach() {
		super.onDetach();
		if(ageCategory != 0) {
			((MWMainActivity)context).replaceFragment(FragUtils.FragID.CATEGORY_RANK, false, true, popupEvent);
		}
	}

	@Override
	public int msgId() {
		return 0;
	}

	@Override
	public void msgDispatch(Message msg) {

	}

	/**
	 * Wraps the event under the "popup_event" key that onViewCreated reads back.
	 */
	public static RecordEventFragment newInstance(PopupEvent parcelable) {
		RecordEventFragment fragment = new RecordEventFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("popup_event", parcelable);
		fragment.setArguments(bundle);
		return fragment;
	}
}
