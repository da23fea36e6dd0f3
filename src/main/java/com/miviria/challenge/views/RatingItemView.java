/*
 * Builds a detached row for one race rating: the layout is inflated with no parent, filled with
 * the owner's avatar and name, a score image and the comment, then handed to the caller through
 * getView to attach.
 */
package com.miviria.challenge.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.RaceRating;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class RatingItemView {

	RelativeLayout parentLayout;

	BezelImageView userIcon;
	TextView userName;
	ImageView userScore;
	TextView userComment;

	RaceRating raceRating;

	/**
	 * The parent only supplies the Context; the row is never added to it here.
	 */
	public RatingItemView(ViewGroup parent, RaceRating raceRating, View v){
		parentLayout = (RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.item_race_rating, null);

		this.raceRating = raceRating;

		findViews();
		initViews();
	}

	private void findViews(){
		userIcon = (BezelImageView)parentLayout.findViewById(R.id.raceRateItem_userIcon);
		userName = (TextView)parentLayout.findViewById(R.id.raceRateItem_userName);
		userScore = (ImageView)parentLayout.findViewById(R.id.raceRateItem_userScore);
		userComment = (TextView)parentLayout.findViewById(R.id.raceRateItem_userComment);
	}

	private void initViews(){
		RaceRating.Owner owner = raceRating.getOwner();
		// The avatar is requested only for a non-empty photo URL; otherwise the icon keeps
		// whatever the layout gives it.
		if (owner != null && owner.photo_img != null && !TextUtils.isEmpty(owner.photo_img)) {
			UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(owner.photo_img, userIcon, UtilsMgr.getDisplayOptions(), null);
		}
		userName.setText(owner.name);

		// Scores 1 to 5 each pick their own drawable; any other score leaves the image untouched.
		switch (raceRating.getScore()) {
			case 1:
				userScore.setImageResource(R.drawable.ic_race_rating_1);
				break;
			case 2:
				userScore.setImageResource(R.drawable.ic_race_rating_2);
				break;
			case 3:
				userScore.setImageResource(R.drawable.ic_race_rating_3);
				break;
			case 4:
				userScore.setImageResource(R.drawable.ic_race_rating_4);
				break;
			case 5:
				userScore.setImageResource(R.drawable.ic_race_rating_5);
				break;
		}
		userComment.setText(raceRating.getComment());
	}

	public View getView(){
		return parentLayout;
	}

}
