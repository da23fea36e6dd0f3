/*
 * Loads followed friends with no query id and adds the parsed list to a NewFriendListAdapter on
 * the UI thread. It passes null to getFollowedFriends and Friend.getInstances where
 * UrLoadFriendsTask passes an id. The hosting context must be MWMainActivity. A failed cast,
 * request or parse leaves the list null.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.datas.NewFriendListAdapter;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrLoadFriendsTaskNew extends AsyncTask<Void, Void, ArrayList<Friend>> {
	
	private final NewFriendListAdapter mAdapter;
	private final Context mContext;
	
	public UrLoadFriendsTaskNew (Context ctx, NewFriendListAdapter md) {
		mContext = ctx;
		mAdapter = md;
	}

	@Override
	protected ArrayList<Friend> doInBackground(Void... params) {
		ArrayList<Friend> la = null;
    	try {
			MwPref mMwPref = ((MWMainActivity) mContext).getPref();
			MwFriend mw_friend = new MwFriend(mMwPref);
			MwBase.RetVal ret = mw_friend.getFollowedFriends(null);
	
			if (ret.isOK()) {
				la = Friend.getInstances(ret.ret_str, null);
			}
	    	} catch (Exception ex) {
	    		Log.e("EA_DEMO", "Error fetching product list", ex);
	    	}
		return la;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Friend> result) {
		super.onPostExecute(result);
        // There is no success check here, so a failed load still reaches the adapter as null and
        // triggers a refresh.
        mAdapter.add(result, true);
        mAdapter.notifyDataSetChanged();
    }
}
