/*
 * Loads the friends followed by the user identified by the query id on a worker thread. It parses
 * the response together with that id into Friend objects and adds them to the friend list adapter
 * on the UI thread. The context must be MWMainActivity, whose preferences back the request. A
 * wrong context, an exception or a rejected response yields null.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.frgs.FriendListFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrLoadFriendsTask extends AsyncTask<Void, Void, ArrayList<Friend>> {
	
	private final FriendListFragment.FriendListAdapter mAdapter;
	private final Context mContext;
	private String queryId = null;
	
	public UrLoadFriendsTask (Context ctx, FriendListFragment.FriendListAdapter md, String required_query_id) {
		mContext = ctx;
		mAdapter = md;
		queryId = required_query_id;
	}

	@Override
	protected ArrayList<Friend> doInBackground(Void... params) {
		ArrayList<Friend> la = null;
    	try {
			MwPref mMwPref = ((MWMainActivity) mContext).getPref();
			MwFriend mw_friend = new MwFriend(mMwPref);
			MwBase.RetVal ret = mw_friend.getSimpleFollowedFriends(queryId);
	
			if (ret.isOK()) {
				la = Friend.getInstancesNew(ret.ret_str, queryId);
			}
	    	} catch (Exception ex) {
	    		Log.e("EA_DEMO", "Error fetching product list", ex);
	    	}
		return la;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Friend> result) {
		super.onPostExecute(result);
        // Runs on every outcome, so on failure the adapter is handed null.
        mAdapter.add(result, true);
        mAdapter.notifyDataSetChanged();
    }
}
