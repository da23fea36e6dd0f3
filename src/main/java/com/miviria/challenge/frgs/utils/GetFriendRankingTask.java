/*
 * Fetches the friend ranking list in the background, appends it to a ranking adapter, and
 * refreshes the adapter on the UI thread. A static flag shared by all instances marks a fetch in
 * progress. A task that finds the flag set skips the network call and returns an empty list, and
 * only the task that set the flag clears it. Other code can poll isRunning to see whether a fetch
 * is active.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.FriendRanking;
import com.miviria.challenge.frgs.FriendRankingFragment;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFriendRankingTask extends AsyncTask<Void, Void, ArrayList<FriendRanking>> {

    /**
     * Shared by every instance of this task. It is true from the start of a fetch until that
     * fetch's onPostExecute.
     */
    private static boolean mIsRunning = false;
    /**
     * Per-instance record of whether this task raised the static flag, so that it alone lowers it.
     */
    private boolean mSetRunning = false;

    private FriendRankingFragment.FriendRankingAdapter mAdapter;
    private Context mContext;

    private final HomeFragment _frag;

    public GetFriendRankingTask(final Context context, FriendRankingFragment.FriendRankingAdapter adapter, HomeFragment frag) {
        this.mContext = context;
        this.mAdapter = adapter;
        _frag = frag;
    }

    @Override
    protected ArrayList<FriendRanking> doInBackground(Void... params) {
        ArrayList<FriendRanking> friendRankings = new ArrayList<>();
        if (!mIsRunning) {
            try {
                mIsRunning = true;
                mSetRunning = true;
                MwPref mwPref = ((MWMainActivity) mContext).getPref();
                if (mwPref != null) {
                    MwFriend mwFriend = new MwFriend(mwPref);
                    MwBase.RetVal ret = mwFriend.getFriendRanking();
                    if (ret.isOK()) {
                        friendRankings = FriendRanking.getInstances(ret.ret_str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Logs under a fixed tag in addition to the stack trace. The result stays the
                // empty list, or whatever was assigned before the throw.
                Log.e("EA_DEMO", "getFriendRankingTask error");
            }
        }

        return friendRankings;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }

    @Override
    protected void onPostExecute(ArrayList<FriendRanking> friendRankings) {
        super.onPostExecute(friendRankings);
        if (mAdapter != null) {
            // Appends to the rows the adapter already holds. A skipped or failed fetch appends an
            // empty list.
            mAdapter.addFriendRankings(friendRankings);
            mAdapter.notifyDataSetChanged();
        }
        // Cleared only after the adapter has the rows, so isRunning stays true through the UI
        // update. A skipped task leaves it set.
        if (mSetRunning) mIsRunning = false;
    }
}
