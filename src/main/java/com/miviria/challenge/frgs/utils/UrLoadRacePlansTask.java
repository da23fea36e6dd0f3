/*
 * Loads the race plans of the user given by the query uid on a worker thread and passes the parsed
 * PlanedRaceItem list to an optional delegate on the UI thread. A static flag, also exposed
 * through isRunning, lets only one request run at a time across all instances. A task that finds
 * the flag set returns without making a request.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.PlanedRaceItem;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrLoadRacePlansTask extends AsyncTask<Void, Void, ArrayList<PlanedRaceItem>> {
	/**
	 * Shared by all instances; set and cleared on the worker thread around the request, so a task
	 * started meanwhile skips the request.
	 */
	private static boolean mIsRunning = false;
	
	public interface TaskDelegate {
		void updateRacePlan(ArrayList<PlanedRaceItem> plan_list);
	}

	private Context mContext;
	private TaskDelegate delegate = null;
	private String _query_uid;
	
	public UrLoadRacePlansTask(Context context, String query_uid) {
		mContext = context;
		_query_uid = query_uid;
	}

	public void setDelegate(TaskDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected ArrayList<PlanedRaceItem> doInBackground(Void... params) {
		// Starts as an empty list, so a skipped request, a rejected response or an exception
		// before parsing all hand the delegate an empty list instead of null.
		ArrayList<PlanedRaceItem> data = new ArrayList<PlanedRaceItem>();
		if (! mIsRunning) {
			try {
				mIsRunning = true;
				MwPref mMwPref = ((MWMainActivity) mContext).getPref();
				if (mMwPref != null) {
					MwRace mMwRace = new MwRace(mMwPref);
					MwBase.RetVal ret = mMwRace.getRacePlansByUser(_query_uid);
					if (ret.isOK()) {
						data = PlanedRaceItem.getInstances(ret.ret_str);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The finally clears the flag even when the request or the parse throws, so one
				// failure does not block later tasks.
				mIsRunning = false;
			}
		}
		return data;
	}
  
	@Override
	protected void onPostExecute(ArrayList<PlanedRaceItem> result) {
		super.onPostExecute(result);
		// The delegate is read only here on the UI thread. A delegate set after execute still
		// receives the list if it is set before this step runs.
		if (delegate != null) delegate.updateRacePlan(result);
    }
	
	public static boolean isRunning() {
		return mIsRunning;
	}
	
}
