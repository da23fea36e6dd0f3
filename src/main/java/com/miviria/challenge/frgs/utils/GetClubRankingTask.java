/*
 * Fetches a club's ranking for a given type and date, appends it to a RankingAdapter, and reports
 * a status plus a row to select. onPreExecute checks for an active network on the main thread and
 * records NG_NO_NETWORK, which makes doInBackground skip the request. doInBackground keeps the
 * preferences in a field because findSelfIndex needs the user's uid afterwards. onPostExecute
 * settles the final TaskResult, then calls the delegate's onFinish followed by onSelection.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.RankingAdapter;
import com.miviria.challenge.datas.RankingItem;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetClubRankingTask extends AsyncTask<Void, Void, ArrayList<RankingItem>> {
    private static final String TAG = "GetClubRankingTask";
    private Context mContext;
    private MwPref mwPref;
    private String clubId;
    private int rankingType, rankingDate, selfIndex = 0;
    private RankingAdapter mAdapter;
    /**
     * Starts as NG and becomes OK only when the API call succeeds.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public interface TaskCallback {
        void onFinish(TaskResult result);
        void onSelection(int i);
    }

    public TaskCallback delegate = null;

    public GetClubRankingTask(Context context, RankingAdapter adapter, String clubId, int rankingType, int rankingDate) {
        mContext = context;
        mAdapter = adapter;
        this.clubId = clubId;
        this.rankingType = rankingType;
        this.rankingDate = rankingDate;
    }

    @Override
    protected ArrayList<RankingItem> doInBackground(Void... voids) {
        ArrayList<RankingItem> rankingList = new ArrayList<>();

        if (mTaskResult != TaskResult.NG_NO_NETWORK) {
            try {
                MWMainActivity context = (MWMainActivity) mContext;
                mwPref = context.getPref();
                if (mwPref != null) {
                    MwBase.RetVal retVal = new MwClub(mwPref).getClubRanking(clubId, rankingType, String.valueOf(rankingDate));
                    if (retVal.isOK()) {
                        mTaskResult = TaskResult.OK;
                        rankingList = RankingItem.getInstances(retVal.ret_str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rankingList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null)
            mTaskResult = TaskResult.NG_NO_NETWORK;
    }

    @Override
    protected void onPostExecute(ArrayList<RankingItem> result) {
        super.onPostExecute(result);

        // A non-empty result means doInBackground reached the API with non-null preferences, so
        // mwPref is set by the time findSelfIndex reads it.
        if( !result.isEmpty() ) {
            selfIndex = findSelfIndex(result);
            mAdapter.add(result, true);
            mAdapter.notifyDataSetChanged();
        }

        // With a network, an empty result on an empty adapter becomes OK_NO_DATA, whether the
        // server sent no rows or the request did not succeed. If earlier rows are already in the
        // adapter, the status is left as is.
        if (mAdapter.getCount() == 0 && result.isEmpty() && mTaskResult != TaskResult.NG_NO_NETWORK) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        if (delegate != null) {
            delegate.onFinish(mTaskResult);
            delegate.onSelection(selfIndex);
        }
    }

    // Position to select: a few rows above the user's own entry, unless it is the last one
    private int findSelfIndex(ArrayList<RankingItem> result) {
        // Example: with 20 rows and the user at index 10, 10 minus 4 gives 6. At index 2 the
        // result clamps to 0. At index 19, the last row, 19 is returned unchanged. If the user is
        // absent, the result is 0.
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getUid() == Long.parseLong(mwPref.getUid())) {
                if (i != result.size()-1) {
                    i -= 4;
                    if (i <= 0) i = 0;
                }
                return i;
            }
        }
        return 0;
    }
}
