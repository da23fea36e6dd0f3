/*
 * Fetches the medals of the user given by the query uid on a worker thread. It parses them into
 * Medal objects and passes the list to a MedalsView on the UI thread. The task holds the view
 * strongly for its whole lifetime.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.Medal;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.MedalsView;

import java.util.ArrayList;

public class UrLoadMedalsTask extends AsyncTask<Void, Void, ArrayList<Medal>> {

	private final MedalsView _medals_view;
	String _query_uid;
	private final Context mContext;

	public UrLoadMedalsTask(Context ctx, MedalsView medal_view, String query_uid) {
		mContext = ctx;
		_medals_view = medal_view;
		_query_uid = query_uid;
	}

	@Override
	protected ArrayList<Medal> doInBackground(Void... params) {
		ArrayList<Medal> result = null;
		try {
			MwPref mMwPref = ((MWMainActivity) mContext).getPref();
			// A null preference object skips the request and leaves the result null.
			if (mMwPref != null) {
				MwUser mMwUser = new MwUser(mMwPref);
				MwBase.RetVal retval = mMwUser.getUserMedal(_query_uid);
				if (retval.isOK()) {
					result = Medal.getInstances(retval.ret_str);
				}
			}
		} catch (Exception e) {
			Log.e("EA_DEMO", "Error fetching product list", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<Medal> result) {
		super.onPostExecute(result);
		// Always called, so a failed or skipped load passes null to the view.
		_medals_view.setMedals(result);
	}
}
