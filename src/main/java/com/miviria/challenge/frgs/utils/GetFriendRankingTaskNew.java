/*
 * Fetches a friend ranking for a given ranking date and query uid, appends it to a RankingAdapter,
 * and reports a TaskResult, a row to select and the fetched items to a callback. onPreExecute
 * checks connectivity on the UI thread and marks NG_NO_NETWORK, which makes doInBackground skip
 * the request. doInBackground sets OK only on a successful reply, and onPostExecute may turn OK
 * into OK_NO_DATA. The preferences read in the background are kept in a field because
 * findSelfIndex needs the user's uid later on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.datas.RankingAdapter;
import com.miviria.challenge.datas.RankingItem;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFriendRankingTaskNew extends AsyncTask<Void, Void, ArrayList<RankingItem>> {

    private static final String TAG = "GetFriendRankingTaskNew";

    private Context mContext;
    private RankingAdapter mAdapter;
    private int rankingDate;
    private String query_uid;
    /**
     * Starts as NG and stays NG if the preferences are missing, the reply is not OK, or the call
     * throws before OK is set.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    private MwPref mwPref;
    private TaskCallback callback = null;
    /**
     * Stays 0 unless a non-empty list arrives and an adapter is set.
     */
    private int selfIndex = 0;

    public GetFriendRankingTaskNew(final Context context, final RankingAdapter adapter, final int rankingDate, final String query_uid) {
        this.mContext = context;
        this.mAdapter = adapter;
        this.rankingDate = rankingDate;
        this.query_uid = query_uid;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<RankingItem> doInBackground(Void... params) {
        ArrayList<RankingItem> rankingItems = new ArrayList<>();
        if (mTaskResult != TaskResult.NG_NO_NETWORK) {
            try {
                // Kept in a field, not a local, because findSelfIndex reads the uid from it after
                // this method returns.
                mwPref = ((MWMainActivity) mContext).getPref();
                if (mwPref != null) {
                    MwFriend mwFriend = new MwFriend(mwPref);
                    MwBase.RetVal ret = mwFriend.getFriendRankingNew(String.valueOf(rankingDate), query_uid);
                    if (ret.isOK()) {
                        mTaskResult = TaskResult.OK;
                        rankingItems = RankingItem.getInstances(ret.ret_str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rankingItems;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only the absence of an active network is treated as offline. Any non-null NetworkInfo
        // lets the request run.
        if (networkInfo == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<RankingItem> rankingItems) {
        super.onPostExecute(rankingItems);
        if (!rankingItems.isEmpty()) {
            if (mAdapter != null) {
                // Non-empty items only come from an OK reply, so mwPref has been assigned by the
                // time findSelfIndex reads it.
                selfIndex = findSelfIndex(rankingItems);
                mAdapter.add(rankingItems, true);
                mAdapter.notifyDataSetChanged();
            }
        }
        // OK_NO_DATA only when the adapter is still empty and this fetch returned nothing. A
        // failed or no-network result is kept as is.
        if (mAdapter != null && mAdapter.getCount() == 0 && rankingItems.isEmpty() && mTaskResult == TaskResult.OK) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        // The callbacks run in a fixed order: the result first, then the index to select, then the
        // items from this fetch. The items may be empty.
        if (callback != null) {
            callback.onFinish(mTaskResult);
            callback.onSelection(selfIndex);
            callback.updateRankingUI(rankingItems);
        }
    }

    // Position to select: four rows above the user's own entry (unless it is the last one), never below 0
    private int findSelfIndex(ArrayList<RankingItem> rankingItems) {
        // Worked examples with 10 rows: the user at index 6 gives 2, at index 3 or 4 gives 0, and
        // at index 9 (the last row) gives 9. If the user is not found, the result is 0.
        for (int i = 0; i < rankingItems.size(); i++) {
            // The stored uid string is parsed as a long on every pass and compared with each row's
            // uid.
            if (rankingItems.get(i).getUid() == Long.parseLong(mwPref.getUid())) {
                if (i != rankingItems.size() - 1) {
                    if (i - 4 > 0) {
                        return i - 4;
                    }
                    return 0;
                }
                return i;
            }
        }
        return 0;
    }

    public interface TaskCallback {
        void onFinish(final TaskResult taskResult);

        void onSelection(final int index);

        void updateRankingUI(final ArrayList<RankingItem> rankingItems);
    }
}
