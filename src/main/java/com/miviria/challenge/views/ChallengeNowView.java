/*
 * Builds one list item for a running challenge. It is not a View: the constructor inflates its own
 * layout, stores a ViewHolder as the root's tag and fills it, and getView returns the root. The
 * row shows the name, the participant count, a current or remaining value with its unit, and, once
 * achieved, a medal. A description takes the place of the value row. A tap opens the challenge
 * detail screen through MWMainActivity.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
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
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class ChallengeNowView {
	private Context mContext;
	private ViewHolder viewHolder;
	private RelativeLayout parentLayout;
	private ChallengeInfo challengeInfo;
	
	public ChallengeNowView(Context context, View contentView, ChallengeInfo info) {
		this.mContext = context;
		this.challengeInfo = info;
		// The passed contentView is replaced, so every instance inflates a new layout with no
		// parent and never reuses a recycled view.
		contentView = LayoutInflater.from(mContext).inflate(R.layout.item_challenge_now, null);
		viewHolder = new ViewHolder();
		parentLayout = (RelativeLayout) contentView;
		findViews();
		// The tag is set after findViews, so it carries a filled holder.
		contentView.setTag(viewHolder);
		initViews();
	}
	
	private void findViews() {
		viewHolder.textViewUnit = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_lessTimesUnit);
		viewHolder.textViewLess = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_less);
		viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemChallengeNow_content);
		viewHolder.imageViewAward = (BezelImageView) parentLayout.findViewById(R.id.itemChallengeNow_award);
		viewHolder.challengeName = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_challengeName);
		viewHolder.lessValue = (MwTextView) parentLayout.findViewById(R.id.itemChallengeNow_lessValue);
		viewHolder.textViewParticipate = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_participate);
		viewHolder.layoutLess = (LinearLayout) parentLayout.findViewById(R.id.itemChallengeGot_less);
		viewHolder.textViewDescription = (TextView) parentLayout.findViewById(R.id.itemChallengeNow_description);
	}
	
	private void initViews() {
		String name = challengeInfo.getChallengeName();
		int challengeType = challengeInfo.getChallengeType();
		int hasGoal = challengeInfo.getHasGoal();
		long achieveTime = challengeInfo.getAchieveTime();
		String description = challengeInfo.getDescriptionNew();
		// The value row starts hidden and reappears only when there is no description and the
		// challenge is not yet achieved.
		viewHolder.layoutLess.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(description)) {
			viewHolder.textViewDescription.setVisibility(View.VISIBLE);
			viewHolder.textViewDescription.setText(description);
		} else{
			if (achieveTime<= 0) {
				viewHolder.layoutLess.setVisibility(View.VISIBLE);
			}
		}
		
		
		// The award image stays hidden unless the achieve time is positive.
		viewHolder.imageViewAward.setVisibility(View.GONE);
		if (achieveTime > 0) {
			String url = challengeInfo.getMedalUrl();
			if (url != null && !TextUtils.isEmpty(url)) {
				UtilsMgr.getImageLoader(mContext).displayImage(url, viewHolder.imageViewAward, UtilsMgr.getDisplayOptions(), null);
			}
			viewHolder.imageViewAward.setVisibility(View.VISIBLE);
		}
		
		String valueStr = "%.0f";
		double value = 0.0;
		// Without a goal the label is the accumulated text and the value is rounded, e.g. 7.5 as
		// "8"; type 6 switches to the weight-loss label and a one-decimal percent, e.g. 3.25 as
		// "3.2" or "3.3" by rounding mode. With a goal the label is the "less" text and the
		// remaining value is rounded.
		if (hasGoal == 0) {
			value = challengeInfo.getCurrentValue();
			int stringRes = R.string.challenge_accumulate;
			if (challengeType == 6) {
				stringRes = R.string.item_weight_loss;
				value = challengeInfo.getCurrentValuePercent();
				valueStr = "%.1f";
			}
			viewHolder.textViewLess.setText(mContext.getString(stringRes));
			viewHolder.lessValue.setText(String.format(valueStr, value));
		} else {
			viewHolder.textViewLess.setText(mContext.getString(R.string.challenge_less));
			viewHolder.lessValue.setText(String.format("%.0f", challengeInfo.getRemainValue()));
		}
		
		// This load runs whenever a URL exists, whatever the achieve time, so it can target an
		// image that stays hidden.
		String url = challengeInfo.getMedalUrl();
		if (url != null && !TextUtils.isEmpty(url)) {
			UtilsMgr.getImageLoader(mContext).displayImage(url, viewHolder.imageViewAward, UtilsMgr.getDisplayOptions(), null);
		}
		viewHolder.challengeName.setText(name);
		// The participant count is passed to the localized format string as its only argument.
		viewHolder.textViewParticipate.setText(String.format(mContext.getString(R.string.challenge_participated_in), challengeInfo.getTotalPeople()));
		String lessUnit = "km";
		// Type 6 shows "%", types 1 and 2 the "times" string, and every other type keeps "km".
		switch (challengeType) {
		case 6:
			lessUnit = "%";
			break;
		case 1:
		case 2:
			lessUnit = mContext.getString(R.string.times);
			break;
		default:
			break;		
		}
		viewHolder.textViewUnit.setText(lessUnit);
		// The handler casts the context to MWMainActivity, so any other context type makes the tap
		// throw ClassCastException.
		viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHALLENGE_DETAIL, false, true, challengeInfo);
			}
		});
	}
	
	public View getView() {
		return parentLayout;
	}
	
	/**
	 * Keeps the looked-up child views, stored as the root's tag.
	 */
	class ViewHolder {
		LinearLayout layoutContent, layoutLess;
		BezelImageView imageViewAward;
		TextView textViewLess, textViewUnit, challengeName, textViewParticipate, textViewDescription;
		MwTextView lessValue;
	}

}
