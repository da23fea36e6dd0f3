/*
 * Builds or refills one row of a challenge participant list from item_challenger. A ViewHolder is
 * stored in the row's tag, so a recycled convertView skips the view lookups. Each row is either a
 * section header or a participant entry. A ChallengeUser with a non-null header shows only the
 * header bar. Otherwise initViews fills rank, avatar, name, value and unit, and isViewSelf colors
 * the entry green with white text when its user id matches the uid saved in the activity's
 * preferences. The context must be an MWMainActivity, which supplies that uid and performs the
 * fragment switch when an entry is touched.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.datas.ChallengeUser;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class ChallengerItemView {
	/**
	 * ## 挑戰者 Layout
	 */
	private static final String TAG = "ChallengerItemView";

	public static final String HEADER_CHALLENGE_FINISHED = "challenge_finished";
	public static final String HEADER_CHALLENGE_NOT_FINISH = "challenge_not_finish";
	public static final String HEADER_GROUP_RANK = "group_rank";

	private Context mContext;
	/**
	 * Stays -1 until isViewSelf runs, which happens only for entry rows, never for header rows.
	 */
	private long selfUid = -1;
	private ChallengeUser challengeUser;
	private ChallengeInfo challengeInfo;
	private ViewListener listener = null;
	private ViewHolder viewHolder;

	private RelativeLayout parentLayout;

	public ChallengerItemView(Context context, View convertView, ChallengeUser challengeUser, ChallengeInfo challengeInfo) {
		mContext = context;
		this.challengeUser = challengeUser;
		this.challengeInfo = challengeInfo;

		// A non-null convertView must be a row this class built earlier, because its tag is cast
		// back to this ViewHolder and the view itself to RelativeLayout.
		if (convertView == null) {
			// inflate layout
			LayoutInflater inflater = LayoutInflater.from(mContext);
			RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.item_challenger, null);

			// view holder pattern
			viewHolder = new ViewHolder();

			parentLayout = rootView;
			findViews();
			convertView = rootView;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			parentLayout = (RelativeLayout) convertView;
		}

		initViews();
	}

	public void setViewListener(ViewListener listener) {
		this.listener = listener;
	}

	private void findViews() {
		viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemChallenger_header);
		viewHolder.textViewHeader = (TextView) parentLayout.findViewById(R.id.itemChallenger_headerText);
		viewHolder.layoutContent = (LinearLayout) parentLayout.findViewById(R.id.itemChallenger_content);
		viewHolder.challengerRank = (MwTextView) parentLayout.findViewById(R.id.itemChallenger_rank);
		viewHolder.challengerImage = (BezelImageView) parentLayout.findViewById(R.id.itemChallenger_personalImage);
		viewHolder.imageViewBorder = (ImageView) parentLayout.findViewById(R.id.itemChallenger_border);
		viewHolder.challengerName = (MwTextView) parentLayout.findViewById(R.id.itemChallenger_personalName);
		viewHolder.textViewLess = (TextView) parentLayout.findViewById(R.id.itemChallenger_less);
		viewHolder.textValue = (MwTextView) parentLayout.findViewById(R.id.itemChallenger_value);
		viewHolder.textViewUnit = (TextView) parentLayout.findViewById(R.id.itemChallenger_unit);
	}

	private void initViews() {

		// Both parts start hidden, so a recycled row shows only the part chosen below and never
		// the previous row's one.
		viewHolder.layoutHeader.setVisibility(View.GONE);
		viewHolder.layoutContent.setVisibility(View.GONE);

		//section header
		String header = challengeUser.getHeader();
		int hasGoal = challengeInfo.getHasGoal();

		if (header != null) {
			String packageName = mContext.getPackageName();
			// The header value is looked up as a string resource name. getIdentifier returns 0 for
			// an unknown name and getString(0) then throws, so any header that gets displayed must
			// name a string resource.
			int resId = mContext.getResources().getIdentifier(header, "string", packageName);

			// With no goal, a finished header shows nothing, a not-finished header shows the fixed
			// personal rank title, a group rank header shows its own resource, and any other
			// header leaves the bar hidden; with a goal, every header shows its resource.
			if (hasGoal == 0) {
				switch (header) {
					case HEADER_CHALLENGE_FINISHED:
						break;
					case HEADER_CHALLENGE_NOT_FINISH:
						viewHolder.textViewHeader.setText(mContext.getString(R.string.item_personal_rank));
						viewHolder.layoutHeader.setVisibility(View.VISIBLE);
						break;
					case HEADER_GROUP_RANK:
						viewHolder.textViewHeader.setText(mContext.getString(resId));
						viewHolder.layoutHeader.setVisibility(View.VISIBLE);
						break;
				}
			} else {
				viewHolder.textViewHeader.setText(mContext.getString(resId));
				viewHolder.layoutHeader.setVisibility(View.VISIBLE);
			}
		} else {
			//content
			isViewSelf();
			viewHolder.layoutContent.setVisibility(View.VISIBLE);

			//unit depends on the challenge type
			String unit;
			int challengeType = challengeInfo.getChallengeType();
			// Types 1 and 2 share the times string, 6 uses a percent sign and every other type
			// falls back to km; status 1 below replaces this unit with the day string.
			switch (challengeType) {
				case 1:     // no break;
				case 2:
					unit = mContext.getString(R.string.times);
					break;
				case 6:
					unit = "%";
					break;
				default:
					unit = "km";
				break;
			}

			//less
			viewHolder.textViewLess.setVisibility(View.VISIBLE);

			String format = "%.0f";
			final int challengeStatus = challengeUser.getChallengeStatus();
			// Status 1 shows rank and finished days. Any other status shows rank and current value
			// when there is no goal, or the remaining value without a rank when there is one. %.0f
			// rounds to a whole number, so 12.6 finished days shows as 13.
			switch (challengeStatus) {
				case 1:
					// index and finished days
					viewHolder.challengerRank.setVisibility(View.VISIBLE);
					viewHolder.textViewLess.setVisibility(View.INVISIBLE);	//keep the position
					viewHolder.challengerRank.setText("" + challengeUser.getIndex());
					viewHolder.textValue.setText(String.format(format, challengeUser.getFinishedDays()));
					unit = mContext.getString(R.string.day);
					break;
				default:
					if (hasGoal == 0) {
						// index and current value
						viewHolder.challengerRank.setVisibility(View.VISIBLE);
						viewHolder.challengerRank.setText("" + challengeUser.getIndex());


						int stringId = R.string.challenge_accumulate;
						// Type 6 gets one decimal, so a current value of 2.46 shows as 2.5 rather
						// than 2.
						if(challengeType == 6){
							stringId = R.string.item_weight_loss;
							format = "%.1f";
						}
						viewHolder.textViewLess.setText(mContext.getString(stringId));
						viewHolder.textValue.setText(String.format(format, challengeUser.getCurrentValue()));
					} else {
						// remain value
						viewHolder.challengerRank.setVisibility(View.GONE);
						viewHolder.textViewLess.setText(mContext.getString(R.string.challenge_less));
						viewHolder.textValue.setText(String.format(format, challengeUser.getRemainValue()));
					}
					break;
			}
			viewHolder.textViewUnit.setText(unit);

			//icon and name
			String photoPath = challengeUser.getUserIcon();
			if (photoPath != null && ! TextUtils.isEmpty(photoPath)) { // empty check
				UtilsMgr.getImageLoader(mContext).displayImage(photoPath, viewHolder.challengerImage, UtilsMgr.getDisplayOptions(), null);
			} else {
				// Setting the placeholder directly also replaces any avatar a recycled row was
				// still showing.
				viewHolder.challengerImage.setImageResource(R.drawable.person_image_empty);
			}
            // Html.fromHtml turns entities in the name into plain text, so "&amp;" shows as "&".
            // The name must not be null.
            String personalName = Html.fromHtml(challengeUser.getUserName()).toString();
			viewHolder.challengerName.setText(personalName);

			// Only entry rows get this listener, and it captures this bind's status and user, so
			// it is set again on every bind.
			viewHolder.layoutContent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true for every event, ACTION_DOWN included, keeps the gesture on
					// this view so the later ACTION_UP reaches here. Statuses 0 and 1 open the
					// dashboard with the whole ChallengeUser, status 2 opens group detail with the
					// user id as a string, and any other status does nothing.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						switch (challengeStatus) {
							case 0:
								// no break;
							case 1:
								((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, challengeUser);
								break;
							case 2:
								((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_DETAIL_NEW, false, true, String.valueOf(challengeUser.getUserId()));
								break;
						}
					}
					return true;
				}
			});
		}
	}

	private void isViewSelf() {

		//自己為綠色
		selfUid = Long.parseLong(((MWMainActivity) mContext).getPref().getUid());

		// Both branches set the same seven properties, so a recycled row never keeps the other
		// branch's colors.
		if (selfUid == challengeUser.getUserId()) {
			viewHolder.layoutContent.setBackgroundColor(mContext.getResources().getColor(R.color.press_green));
			//排名
			viewHolder.challengerRank.setTextColor(Color.WHITE);
			//個人名字
			viewHolder.challengerName.setTextColor(Color.WHITE);
			//圖片邊框
			Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.circle_border);
			mDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			viewHolder.imageViewBorder.setImageDrawable(mDrawable);
			//差多少
			viewHolder.textViewLess.setTextColor(Color.WHITE);
			//多少值
			viewHolder.textValue.setTextColor(Color.WHITE);
			//單位
			viewHolder.textViewUnit.setTextColor(Color.WHITE);
		} else {
			viewHolder.layoutContent.setBackgroundColor(Color.WHITE);
			viewHolder.challengerRank.setTextColor(Color.BLACK);
			viewHolder.challengerName.setTextColor(Color.BLACK);
			viewHolder.imageViewBorder.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.circle_border));
			viewHolder.textViewLess.setTextColor(Color.BLACK);
			viewHolder.textValue.setTextColor(Color.BLACK);
			viewHolder.textViewUnit.setTextColor(Color.BLACK);

		}
	}

	/**
	 * Returns the freshly inflated root or the recycled convertView, whichever the constructor
	 * used.
	 */
	public View getView() {
		return parentLayout;
	}

	/**
	 * Holds the child views of one inflated row; it lives in the row's tag and is reused by every
	 * ChallengerItemView later built on that row.
	 */
	class ViewHolder {
		LinearLayout layoutHeader;
		TextView textViewHeader;

		LinearLayout layoutContent;
		MwTextView challengerRank;
		BezelImageView challengerImage;
		ImageView imageViewBorder;
		MwTextView challengerName;
		TextView textViewLess;
		MwTextView textValue;
		TextView textViewUnit;
	}

	public interface ViewListener {
		void onClick(ChallengeInfo challengeInfo);
	}
}
