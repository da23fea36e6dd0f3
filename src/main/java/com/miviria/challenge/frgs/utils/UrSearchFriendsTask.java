/*
 * Searches friends by a query string one page of 50 at a time, starting at the given offset, and
 * feeds the parsed Friend list to the search adapter. A static flag shared by all instances,
 * together with the per-instance mOwnsRun, keeps one search in flight at a time. The flag is
 * claimed on the worker thread and released in onPostExecute, only by the task that claimed it.
 * onPreExecute records a missing network in mTaskResult, and the callback receives that value
 * after the adapter is updated.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.frgs.FriendSearchFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class UrSearchFriendsTask extends AsyncTask<Void, Void, ArrayList<Friend>> {

	public interface TaskCallback {
		void onFinish(TaskResult taskResult);
	}

	private static boolean mIsRunning = false;
	/**
	 * True only for the instance that claimed the static flag. Only that instance clears the flag
	 * and reports to the adapter and the callback.
	 */
	private boolean mOwnsRun = false;
	String _search_str = null;
	int _offset = 0;
	private TaskResult mTaskResult = TaskResult.NG;
	public TaskCallback callback = null;

	private final FriendSearchFragment.FriendSearchAdapter mAdapter;
	private final Context mContext;

	public UrSearchFriendsTask(Context ctx, String query_str, int offset,
			FriendSearchFragment.FriendSearchAdapter md) {
		mContext = ctx;
		mAdapter = md;
		_search_str = query_str;
		_offset = offset;
	}

	@Override
	protected ArrayList<Friend> doInBackground(Void... params) {
		ArrayList<Friend> data = null;
		// A task that finds the flag set returns null. Its onPostExecute then returns early, so
		// its callback is never called.
		if (!mIsRunning) {
			try {
				mIsRunning = true;
				mOwnsRun = true;
				MwPref mMwPref = ((MWMainActivity) mContext).getPref();
				MwFriend mMwFriend = new MwFriend(mMwPref);
				// No network check comes before this request. NG_NO_NETWORK from onPreExecute
				// survives only if the request does not succeed.
				MwBase.RetVal ret = mMwFriend.searchFriends(_search_str, _offset, 50);
				if (ret.isOK()) {
					mTaskResult = TaskResult.OK;
					data = Friend.getInstances(ret.ret_str, null);
				}
			} catch (Exception ex) {
				Log.e("EA_DEMO", "Error fetching product list", ex);
				ex.printStackTrace();
			}
		}
		return data;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			mTaskResult = TaskResult.NG_NO_NETWORK;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Friend> result) {
		super.onPostExecute(result);
		if (!mOwnsRun) {
			return;
		}
		// Offset 0 is the first page and passes true. A later page, such as offset 50, passes
		// false.
		if (_offset > 0) {
			mAdapter.add(result, false);
		} else {
			mAdapter.add(result, true);
		}
		mAdapter.notifyDataSetChanged();
		mIsRunning = false;
		// OK_NO_DATA is chosen only when all three hold: the adapter is empty after the add, the
		// request succeeded with an empty list, and no missing network was recorded.
		if (mAdapter.getCount() == 0 && result != null && result.isEmpty()
				&& mTaskResult != TaskResult.NG_NO_NETWORK) {
			mTaskResult = TaskResult.OK_NO_DATA;
		}
		if (callback != null) {
			callback.onFinish(mTaskResult);
		}
	}

	public static boolean isRunning() {
		return mIsRunning;
	}

}
