/*
 * Loads clubs on a worker thread, parses them into Group objects and adds them to the list
 * adapter. With no query string it loads the user's own clubs; otherwise it searches by that
 * string. onPreExecute runs first and sets NG_NO_NETWORK when there is no active network, which
 * makes doInBackground skip the request. mTaskResult carries state across these steps: it starts
 * as NG, becomes OK only after a successful request and parse, and is reported to the optional
 * callback after the adapter refreshes.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.GroupListFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrLoadClubsTask extends AsyncTask<Void, Void, ArrayList<Group>> {
	
	public interface TaskCallback {
		void onFinish(TaskResult taskResult);
	}

    private static final String TAG = UrLoadClubsTask.class.getSimpleName();
    private static final Boolean DEBUG = true;
	/**
	 * Written on the UI thread in onPreExecute, then read and written on the worker thread in
	 * doInBackground; AsyncTask runs these steps in that order.
	 */
	private TaskResult mTaskResult = TaskResult.NG;
	private TaskCallback callback = null;
	
	private final GroupListFragment.GroupListAdapter mAdapter;
	private final Context mContext;
	private final String query_string;
	
	public UrLoadClubsTask (Context ctx, GroupListFragment.GroupListAdapter md, String query_string) {
		mContext = ctx;
		mAdapter = md;
		this.query_string = query_string;
	}
	
	public void setTaskCallback(TaskCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected ArrayList<Group> doInBackground(Void... params) {
		ArrayList<Group> data = null;
		if (mTaskResult != TaskResult.NG_NO_NETWORK) {
	    	try {
				MwPref mMwPref = ((MWMainActivity) mContext).getPref();
				MwClub mMwClub = new MwClub(mMwPref);
				MwBase.RetVal ret = null;
				// A null query selects getMyClub. Any other string, including an empty one,
				// selects the search.
				if (query_string == null) {
					ret = mMwClub.getMyClub();
				} else {
					ret = mMwClub.searchClubListWithQueryString(query_string);
				}
				if (ret.isOK()) {
					data = Group.getInstances(ret.ret_str);
					// Set only after parsing, so an exception from Group.getInstances leaves the
					// result at NG.
					mTaskResult = TaskResult.OK;
				}
	    	} catch (Exception ex) {
	    		ex.printStackTrace();
	    	}
		}
		return data;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ConnectivityManager connMgr = (ConnectivityManager) 
		        mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			mTaskResult = TaskResult.NG_NO_NETWORK;
		}
	}
  
	@Override
	protected void onPostExecute(ArrayList<Group> result) {
		super.onPostExecute(result);
        // Called on every outcome, so after a failure or with no network the adapter receives
        // null.
        mAdapter.add(result, true);
		mAdapter.notifyDataSetChanged();

		if (callback != null) {
			callback.onFinish(mTaskResult);
		}
    }
	
}
