/*
 * Builds one row showing a user's plan for a race: the owner's photo and name, the date the plan
 * was created, the race item label and an optional comment. The constructor inflates the row when
 * no view is given and otherwise reuses convert_view. On both paths it looks the children up again
 * before initViews binds them from the PlanedRaceItem. The Race turns the plan's race item id into
 * display text.
 */
package com.miviria.challenge.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.PlanedRaceItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.Calendar;

public class RacePlanItemView {
		Race _race;
		PlanedRaceItem _pri;
		MWStringMgr _str_mgr;
		
		RelativeLayout _parent_layout;
		RelativeLayout _user_layout;
		BezelImageView _user_icon_img;
		TextView _plan_date_txt;
		TextView _user_name_txt;
		RelativeLayout _race_item_layout;
		TextView _race_item_txt;
		RelativeLayout _desc_layout;
		TextView _desc_txt;
		
		public RacePlanItemView(ViewGroup parent, View convert_view, 
				Race race, 
				PlanedRaceItem pri, 
				MWStringMgr str_mgr) {
				
				_race = race;
				_pri = pri;
				_str_mgr = str_mgr;
				
			if (convert_view == null) {
				_parent_layout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_race_plan, null);
			}
			else {
				_parent_layout = (RelativeLayout) convert_view;
			}

			findViews();
			initViews();
		}
		
		
		public View getView() {
			return _parent_layout;
		}

		void findViews() {
			_user_layout = (RelativeLayout) _parent_layout.findViewById(R.id.user_layout);
			_user_icon_img = (BezelImageView) _parent_layout.findViewById(R.id.user_icon_img);
			_plan_date_txt = (TextView) _parent_layout.findViewById(R.id.user_planed_date_txt);
			_user_name_txt = (TextView) _parent_layout.findViewById(R.id.user_name_txt);
			_race_item_layout = (RelativeLayout) _parent_layout.findViewById(R.id.race_item_layout);
			_race_item_txt = (TextView) _parent_layout.findViewById(R.id.race_item_txt);
			_desc_layout = (RelativeLayout) _parent_layout.findViewById(R.id.desc_layout);
			_desc_txt = (TextView) _parent_layout.findViewById(R.id.desc_txt);
		}
		
		void initViews() {

			
			
			//user icon
			if (_pri._owner != null && _pri._owner.photo_img != null && !TextUtils.isEmpty(_pri._owner.photo_img)) {
					// The photo is loaded only when the owner exists and has a non-empty image
					// URL; otherwise the icon view is left untouched.
					UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(_pri._owner.photo_img, _user_icon_img, UtilsMgr.getDisplayOptions(), null);
			}
		
			//plan time
			Calendar cal = Calendar.getInstance();
			// _create_time is in seconds. It is cast to long before multiplying by 1000 because an
			// int product would overflow for any value above 2,147,483 seconds.
			cal.setTimeInMillis((long)_pri._create_time * 1000);
			
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, hence the +1. Fields are read in the device's default
			// time zone, and a month of 3 and a day of 7 print as 03 and 07.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			
			_plan_date_txt.setText(String.format("%d/%02d/%02d", year, month, day));
				
			//Name
			_user_name_txt.setText(_pri._owner != null ? _pri._owner.name : "");
							
			//Race
			_race_item_txt.setText(_race.getRaceItemString(_pri._race_item_id));
			
			//desc
			String desc = _pri._comment;
			// A null or empty comment hides the whole description block so that no empty box is
			// shown.
			if (desc == null || TextUtils.isEmpty(desc)) {
				_desc_layout.setVisibility(View.GONE);
			}
			else {
				_desc_txt.setText(desc);
				_desc_layout.setVisibility(View.VISIBLE);
			}
		}
}
