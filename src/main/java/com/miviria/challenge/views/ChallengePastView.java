/*
 * Builds one list item for a finished challenge. It is not a View: the constructor inflates its
 * own layout, stores a ViewHolder as the root's tag and fills it, and getView returns the root. An
 * item is either a section header, whose text comes from a string resource named by the data, or a
 * content row with the name and, if achieved, the medal, which opens the challenge detail screen
 * when tapped. A non-empty description is shown in either case.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.UtilsMgr;

public class ChallengePastView {
	@SuppressWarnings("unused")
	private static final String TAG = "ChallengePastView";
	private Context mContext;
	private RelativeLayout parentLayout;
	private ViewHolder viewHolder;
	private ChallengeInfo challengeInfo;
	
	public ChallengePastView(Context context, View contentView, ChallengeInfo info) {
		this.mContext = context;
		this.challengeInfo = info;
		// The contentView argument is overwritten, so each instance inflates a fresh layout with
		// no parent.
		contentView = LayoutInflater.from(mContext).inflate(R.layout.item_challenge_past, null);
		viewHolder = new ViewHolder();
		parentLayout = (RelativeLayout) contentView;
		findViews();
		contentView.setTag(viewHolder);
		initViews();
	}
	
	private void findViews() {
		viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemChallengePast_header);
		viewHolder.textViewHeader = (TextView) parentLayout.findViewById(R.id.itemChallengePast_headerText);
		viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemChallengePast_content);
		viewHolder.imageViewAward = (ImageView) parentLayout.findViewById(R.id.itemChallengePast_award);
		viewHolder.challengeName = (TextView) parentLayout.findViewById(R.id.itemChallengePast_challengeName);
		viewHolder.textViewDescription = (TextView) parentLayout.findViewById(R.id.itemChallengePast_description);
	}
	
	private void initViews() {
		// Both sections are made visible first and the branch below hides one, so only one of them
		// shows.
		viewHolder.layoutHeader.setVisibility(View.VISIBLE);
		viewHolder.layoutContent.setVisibility(View.VISIBLE);
		String challengeHeader = challengeInfo.getChallengeHeader();
		if (challengeHeader != null) {
			viewHolder.layoutContent.setVisibility(View.GONE);
			// the header holds the name of a string resource
			String pakName = mContext.getPackageName();
			// An unknown resource name gives id 0, and getString(0) throws
			// Resources.NotFoundException.
			int resId = mContext.getResources().getIdentifier(challengeHeader, "string", pakName);
			viewHolder.textViewHeader.setText(mContext.getString(resId));
		} else {
			viewHolder.layoutHeader.setVisibility(View.GONE);
			// Only content rows get a tap handler, and it casts the context to MWMainActivity, so
			// any other context type throws on tap.
			viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHALLENGE_DETAIL, false, true, challengeInfo);
				}
			});
			
			viewHolder.challengeName.setText(challengeInfo.getChallengeName());
			// The medal image shows only when the achieve time is positive; a missing URL leaves
			// it visible but without a loaded image.
			viewHolder.imageViewAward.setVisibility(View.GONE);
			if (challengeInfo.getAchieveTime() > 0) {
				String url = challengeInfo.getMedalUrl();
				if (url != null && !TextUtils.isEmpty(url)) {
					UtilsMgr.getImageLoader(mContext).displayImage(url, viewHolder.imageViewAward, UtilsMgr.getDisplayOptions(), null);
				}
				viewHolder.imageViewAward.setVisibility(View.VISIBLE);
			}
		}
		// This runs outside the header check, so a header item with a description shows it too.
		String description = challengeInfo.getDescriptionNew();
		if (!TextUtils.isEmpty(description)) {
			viewHolder.textViewDescription.setText(description);
			viewHolder.textViewDescription.setVisibility(View.VISIBLE);
		}
	}
	
	public View getView() {
		return parentLayout;
	}
	
	/**
	 * Keeps the looked-up child views, stored as the root's tag.
	 */
	class ViewHolder {
		LinearLayout layoutHeader, layoutContent;
		TextView textViewHeader;
		TextView challengeName, textViewDescription;
		ImageView imageViewAward;
	}
}
