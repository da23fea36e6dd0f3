/*
 * Shows one challenge card inside this RelativeLayout, as either an achieved challenge with its
 * medal and a congratulation line, or an unfinished one with a current or remaining value and a
 * unit. The constructor inflates, looks up the views, then binds them from one ChallengeInfo. A
 * non-empty description replaces the value row. A tap sends the challenge's click action command
 * if it has one; otherwise it goes to the ViewListener, which may be set after construction
 * because the handler reads the field only at tap time.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class ChallengeGotView extends RelativeLayout implements View.OnClickListener {
	private static final String TAG = "ChallengeGotView";
	
	private Context mContext;
	private TextView challengeName, textViewLess, textViewDescription, textViewUnit;
	private MwTextView textViewValue;
	private BezelImageView awardImage;
	private ChallengeInfo challengeInfo;
	private LinearLayout layoutItem, layoutLess, layoutDesFrame;
	
	/**
	 * Receives the bound ChallengeInfo when the card is tapped and the challenge has no click
	 * action.
	 */
	public interface ViewListener {
		public void onClick(ChallengeInfo info);
	}
	
	private ViewListener listener = null;
	
	
	public ChallengeGotView(Context context, AttributeSet attrs, ChallengeInfo challengeInfo) {
		super(context, attrs);
		inflate(context, R.layout.item_challenge_got, this);
		mContext = context;
		this.challengeInfo = challengeInfo;
		findViews();
		initViews();
	}
	
	public void setViewListener(ViewListener viewListener) {
		listener = viewListener;
	}
	
	private void findViews() {
		layoutItem = (LinearLayout) findViewById(R.id.itemChallengeGot_item);
		awardImage = (BezelImageView) findViewById(R.id.itemChallengeGot_award);
		challengeName = (TextView) findViewById(R.id.itemChallengeGot_challengeName);
		layoutLess = (LinearLayout) findViewById(R.id.itemChallengeGot_less);
		textViewLess = (TextView) findViewById(R.id.itemChallengeGot_text);
		textViewValue = (MwTextView) findViewById(R.id.itemChallengeGot_value);
		textViewUnit = (TextView) findViewById(R.id.itemChallengeGot_unit);
		layoutDesFrame = (LinearLayout) findViewById(R.id.itemChallengeGot_descriptionFrame);
		textViewDescription = (TextView) findViewById(R.id.itemChallengeGot_descriptionNew);
	}
	
	private void initViews() {
		String name = challengeInfo.getChallengeName();
		long achieveTime = challengeInfo.getAchieveTime();
		int challengeType = challengeInfo.getChallengeType();
		int hasGoal = challengeInfo.getHasGoal();
		// hasGoal 0 picks a running-total label by type (1 and 2 movement, 6 reduced, others
		// accumulated); any other value shows how much is still missing.
		if (hasGoal == 0) {
			switch (challengeType) {
			case 1:
			case 2:
				textViewLess.setText(mContext.getString(R.string.item_current_movement));
				break;
			case 6:
				textViewLess.setText(mContext.getString(R.string.item_current_reduced));
				break;
			default:
				textViewLess.setText(mContext.getString(R.string.challenge_accumulate));
				break;
			}
		} else {
			textViewLess.setText(mContext.getString(R.string.item_challenge_you_still_less));
		}
		// Type 6 shows "%", types 1 and 2 the "times" string, and every other type keeps "km".
		String challengeUnit = "km";
		switch (challengeType) {
		case 1:
		case 2:
			challengeUnit = mContext.getString(R.string.times);
			break;
		case 6:
			challengeUnit = "%";
			break;
		default:
			break;
		}
		
		textViewUnit.setText(challengeUnit);
		// A positive achieve time counts as achieved: the medal loads only when a URL exists, the
		// value row is hidden and the name goes into the congratulation format.
		if (achieveTime > 0) {
			String url = challengeInfo.getMedalUrl();
			if (url != null && !TextUtils.isEmpty(url)) {
				UtilsMgr.getImageLoader(mContext).displayImage(url, awardImage, UtilsMgr.getDisplayOptions(), null);
			}
			layoutLess.setVisibility(View.GONE);
			challengeName.setText(String.format(mContext.getString(R.string.challenge_achieve_congratulation), name));
		} else {
			// Without a goal the current value is shown rounded, e.g. 12.6 as "13", but type 6
			// shows the percent with one decimal, e.g. 12.34 as "12.3"; with a goal the remaining
			// value is shown rounded.
			String valueStr = "%.0f";
			double value = 0.0;
			layoutLess.setVisibility(View.VISIBLE);
			challengeName.setText(challengeInfo.getChallengeName());
			if (hasGoal == 0) {
				value = challengeInfo.getCurrentValue();
				if (challengeType == 6) {
					value = challengeInfo.getCurrentValuePercent();
					valueStr = "%.1f";
				}
				
				textViewValue.setText(String.format(valueStr, value));
			} else {
				textViewValue.setText(String.format("%.0f", challengeInfo.getRemainValue()));
			}
			
		}
		// This runs after both branches, so a non-empty description hides the value row even for
		// an unfinished challenge.
		String description = challengeInfo.getDescriptionNew();
		if (!TextUtils.isEmpty(description)) {
			layoutLess.setVisibility(View.GONE);
			layoutDesFrame.setVisibility(View.VISIBLE);
			textViewDescription.setText(description);
		}
		
		// The action is made final so the anonymous handler can capture it; a null action falls
		// back to the listener.
		final String clickAction = challengeInfo.getClickAction();
		if (clickAction != null) {
			layoutItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilsMgr.sendMwAppCmd(mContext, clickAction);
				}
			});
		} else {
			layoutItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps before a listener is set do nothing.
					if (listener != null)
						listener.onClick(challengeInfo);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		
	}

}
