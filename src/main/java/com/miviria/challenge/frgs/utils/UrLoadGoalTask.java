/*
 * Fetches a user's goal for the current month on a worker thread. On the UI thread it parses the
 * raw response into a UserProfile.Goal and gives it to the PersonalEditGoalView stored as the tag
 * of a given layout. Only the year and month from the device clock are sent.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;
import android.widget.RelativeLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditGoalView;

import java.lang.ref.WeakReference;

public class UrLoadGoalTask extends AsyncTask<Void, Void, String> {
	/**
	 * Weak so the pending request does not hold the layout. If the layout is collected before the
	 * response arrives, the goal is dropped.
	 */
	private final WeakReference<RelativeLayout> _goal_layout_ref;
	String _query_uid;
	private final Context _cxt;

	public UrLoadGoalTask(Context ctx, RelativeLayout goal_layout, String query_uid) {
		_cxt = ctx;
		_goal_layout_ref = new WeakReference<RelativeLayout>(goal_layout);
		_query_uid = query_uid;
	}

	@Override
	protected String doInBackground(Void... params) {
		String m = null;
		try {
			MwPref mMwPref = ((MWMainActivity) _cxt).getPref();
			MwUser mMwUser = new MwUser(mMwPref);
			Time time = new Time();
			time.setToNow();
			// Time.month counts from 0, so adding 1 sends calendar months 1 to 12; in March, month
			// is 2 and 3 is sent.
			MwBase.RetVal retval = mMwUser.getUserGoal(time.year, time.month+1, _query_uid);
			if (retval.isOK())
				m = retval.ret_str;
		} catch (Exception ex) {
			Log.e("EA_DEMO", "Error fetching product list", ex);
		}
		return m;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result != null) {
			RelativeLayout goal_layout = _goal_layout_ref.get();

			if (goal_layout != null) {
				PersonalEditGoalView goal_view = (PersonalEditGoalView) goal_layout.getTag();
				if (goal_view != null) {
					// A new Goal is filled from the response each time, so the view receives a new
					// object rather than an update to its previous one.
					UserProfile.Goal goal = new UserProfile.Goal();
					goal.set(result);
					goal_view.setGoal(goal);
				}
			}
		}
	}
}
