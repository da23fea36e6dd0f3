/*
 * Renders one club member row from item_friend_new, reusing a recycled row through the ViewHolder
 * kept in its tag. initViews fills photo and name, then wires the row by ClubInfoType. CLUB_MEMBER
 * rows open the member's dashboard on touch up; CLUB_INVITE rows show a radio button and toggle
 * the member's selection flag. The delete button reports kickSelect to the listener. After
 * construction, callers show the delete button through isEditMode and the section header through
 * sectionHeader.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ClubInfoListAdapter;
import com.miviria.challenge.datas.ClubMember;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.MwUserInfo;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class ClubInfoItemView {
	/**
	 * # 可以選取要邀請的人 的個人資料 Layout
	 */
	private static final String TAG = "ClubInfoItemView";

	private Context mContext;
	private ClubMember clubMember;
	private ClubInfoListAdapter.ClubInfoType mInfoType;
	private ClubInfoItemListener listener = null;
	private ViewHolder viewHolder;

	private RelativeLayout parentLayout;

	public ClubInfoItemView(Context context, View convertView, ClubInfoListAdapter.ClubInfoType infoType, MwUserInfo clubMemberInfo, Group group) {
		mContext = context;
		// The member info is cast to ClubMember, so passing any other MwUserInfo throws
		// ClassCastException.
		clubMember = (ClubMember) clubMemberInfo;
		mInfoType = infoType;

		if (convertView == null) {
			// inflate layout
			LayoutInflater inflater = LayoutInflater.from(mContext);
			RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.item_friend_new, null);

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

	public void setClubInfoItemListener(ClubInfoItemListener listener) {
		this.listener = listener;
	}

	private void findViews() {
		viewHolder.layoutHeader = (LinearLayout) parentLayout.findViewById(R.id.itemFriendNew_header);
		viewHolder.friendItem = (LinearLayout) parentLayout.findViewById(R.id.itemFriendNew_item);
		viewHolder.personalImage = (BezelImageView) parentLayout.findViewById(R.id.itemFriendNew_personalImage);
		viewHolder.personalName = (MwTextView) parentLayout.findViewById(R.id.itemFriendNew_personalName);
		viewHolder.selectButton = (RadioButton) parentLayout.findViewById(R.id.itemFriendNew_radioButton);
        viewHolder.layoutDelete = (ImageButton) parentLayout.findViewById(R.id.itemFriendNew_delete);
	}

	private void initViews() {

		// Reset on every bind; callers show the header again through sectionHeader.
		viewHolder.layoutHeader.setVisibility(View.GONE);

        prepareUserInfo();

		// 預設不顯示
		viewHolder.selectButton.setVisibility(View.GONE);

		// The radio button was just hidden, so only the invite case shows it, and a recycled
		// invite row loses it in member mode.
		switch (mInfoType) {
			case CLUB_MEMBER:
				// Returning true for every event, ACTION_DOWN included, keeps the gesture on this
				// view so the ACTION_UP arrives here.
				viewHolder.friendItem.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, clubMember);
						}
						return true;
					}
				});
				break;

			case CLUB_INVITE: // 在列表邀請時
				// radio button 顯示
				viewHolder.selectButton.setChecked(false);
				if (clubMember.getSelectStatus()) {
					viewHolder.selectButton.setChecked(true);
				}

				// Touching the row and tapping the button both go through updateSelectStatus, so
				// either way toggles the same flag.
				viewHolder.friendItem.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							updateSelectStatus(clubMember);
						}
						return true;
					}
				});

				viewHolder.selectButton.setVisibility(View.VISIBLE);
				viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateSelectStatus(clubMember);
					}
				});
				break;
		}

		// Wired for every type; whether the button can be seen is decided only by isEditMode.
		viewHolder.layoutDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
                    listener.kickSelect(clubMember);
				}
			}
		});
	}

	public View getView() {
		return parentLayout;
	}

	private void prepareUserInfo() {
		// 使用圖片網址
		String photoPath = clubMember.getUserIconPath();
		if (photoPath != null && !TextUtils.isEmpty(photoPath)) {
			// An empty path is handled below so a recycled row drops its previous image.
			UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(photoPath, viewHolder.personalImage, UtilsMgr.getDisplayOptions(), null);
		} else {
			UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(null, viewHolder.personalImage, UtilsMgr.getDisplayOptions(), null);
		}

		// names
		String personalName = Html.fromHtml(clubMember.getUserName()).toString();
		viewHolder.personalName.setText(personalName);
		// The typeface is applied on every bind, so a recycled row gets the same font again.
		viewHolder.personalName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));
	}

	/**
	 * Flips the model flag and the radio check together so they stay in step. For example, false
	 * becomes true, the button is checked, and onSelectNew receives the same member now flagged
	 * true.
	 */
	private void updateSelectStatus(ClubMember clubInfo) {
		Boolean bSelect = clubInfo.getSelectStatus();
		clubInfo.setSelectStatus(!bSelect);
		viewHolder.selectButton.setChecked(! bSelect);

		if (listener != null)
			listener.onSelectNew(clubInfo);
	}

	public void sectionHeader(boolean enable){
		if(enable){
			viewHolder.layoutHeader.setVisibility(View.VISIBLE);
		}else{
			viewHolder.layoutHeader.setVisibility(View.GONE);
		}
	}

    /**
     * initViews never touches the delete button's visibility, so callers call this on every bind
     * to keep recycled rows correct; passing false always hides it.
     */
    public void isEditMode(boolean isEdit) {
        // Member 可以被 Kick 掉 (level 10 cannot be kicked)
        if (isEdit && clubMember.getLevelInClub() != 10)
            viewHolder.layoutDelete.setVisibility(View.VISIBLE);
        else
            viewHolder.layoutDelete.setVisibility(View.GONE);
    }

    class ViewHolder {

		LinearLayout layoutHeader;

		LinearLayout friendItem;
		BezelImageView personalImage;
		MwTextView personalName;
		RadioButton selectButton;
        ImageButton layoutDelete;
	}

	public interface ClubInfoItemListener {
		void onSelectNew(ClubMember clubInfo);
		void kickSelect(ClubMember clubInfo);
	}
}
