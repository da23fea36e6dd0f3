/*
 * Builds one list item for a challenge that has not started yet. It is not a View itself: the
 * constructor inflates its own layout, stores a ViewHolder as the root's tag and fills it, and
 * getView returns the root. An item is either a section header, whose text comes from a string
 * resource named by the data, or a content row with the start date, goal, unit and name, which
 * opens the challenge detail screen when tapped.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.MwTextView;

import java.util.Date;

public class ChallengeFutureView {
	private Context mContext;
	private ChallengeInfo challengeInfo;
	private RelativeLayout parentLayout;
	private ViewHolder viewHolder;
	
	public ChallengeFutureView(Context context, View contentView, ChallengeInfo info) {
		this.mContext = context;
		this.challengeInfo = info;
		// The contentView argument is replaced here, so each instance inflates a fresh layout, and
		// inflating with a null parent ignores the root's XML layout params.
		contentView = LayoutInflater.from(mContext).inflate(R.layout.item_challenge_future, null);
		viewHolder = new ViewHolder();
		parentLayout = (RelativeLayout) contentView;
		findViews();
		// The tag is set only after findViews has filled the holder, so anyone reading the tag
		// gets the looked-up views.
		contentView.setTag(viewHolder);
		initViews();
	}
	
	private void findViews() {
		viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemChallengeFuture_header);
		viewHolder.textViewHeader = (TextView) parentLayout.findViewById(R.id.itemChallengeFuture_headerText);
		viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemChallengeFuture_content);
		viewHolder.textViewDate = (TextView) parentLayout.findViewById(R.id.itemChallengeFuture_date);
		viewHolder.textViewValue = (MwTextView) parentLayout.findViewById(R.id.itemChallengeFuture_value);
		viewHolder.textViewName = (TextView) parentLayout.findViewById(R.id.itemChallengeFuture_name);
		viewHolder.textViewUnit = (TextView) parentLayout.findViewById(R.id.itemChallengeFuture_unit);
	}
	
	private void initViews() {
		// Both sections start visible and one branch below hides the other, so exactly one of them
		// shows.
		viewHolder.layoutHeader.setVisibility(View.VISIBLE);
		viewHolder.layoutContent.setVisibility(View.VISIBLE);
		int hasGoal = challengeInfo.getHasGoal();
		int challengeType = challengeInfo.getChallengeType();
		String challengeHeader = challengeInfo.getChallengeHeader();
		if (challengeHeader != null) {
			viewHolder.layoutContent.setVisibility(View.GONE);
			// the header holds the name of a string resource
			String pakName = mContext.getPackageName();
			// getIdentifier returns 0 when no string has that name, and getString(0) then throws
			// Resources.NotFoundException.
			int resId = mContext.getResources().getIdentifier(challengeHeader, "string", pakName);
			viewHolder.textViewHeader.setText(mContext.getString(resId));
		} else {
			viewHolder.layoutHeader.setVisibility(View.GONE);
			String unit = "km";
			// The tap handler casts the context to MWMainActivity, so a context of any other type
			// makes the tap throw ClassCastException.
			viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHALLENGE_DETAIL, false, true, challengeInfo);
				}
			});
			// Type 6 shows "%", types 1 and 2 show the localized "times" string, and every other
			// type keeps "km".
			switch (challengeType) {
			case 6:
				unit = "%";
				break;
			case 1:
			case 2:
				unit = mContext.getString(R.string.times);
				break;
			default:
				break;
			}
			viewHolder.textViewUnit.setText(unit);
			viewHolder.textViewDate.setText(getDateString(challengeInfo.getStartTime()));
			// The goal is shown with one decimal in the default locale, e.g. 5 becomes "5.0".
			viewHolder.textViewValue.setText(String.format("%.1f", challengeInfo.getChallengeGoal()));
			viewHolder.textViewName.setText(challengeInfo.getChallengeName());
		}
	}
	
	
	public View getView() {
		return parentLayout;
	}
	
	// secTime is in seconds
	private String getDateString(long secTime) {
		String dateStr = "";
		
		dateStr = DateFormat.format("yyyy/MM/dd", new Date(secTime*1000)).toString();
		return dateStr;
	}
	
	/**
	 * Keeps the looked-up child views, stored as the root's tag.
	 */
	class ViewHolder {
		LinearLayout layoutHeader;
		TextView textViewHeader;
		LinearLayout layoutContent;
		TextView textViewDate, textViewName, textViewUnit;
		MwTextView textViewValue;
	}

}
