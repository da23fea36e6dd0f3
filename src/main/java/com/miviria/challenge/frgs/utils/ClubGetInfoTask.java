/*
 * Loads users for a club screen in one of two modes. With no search name it fetches the club's
 * info list; otherwise it fetches one page of a user search, 50 at a time, starting at the given
 * offset. The parsed rows go into the shared ClubInfoListAdapter on the UI thread, and a
 * TaskResult that sums up network state, success and emptiness goes to the callback. mTaskResult
 * is updated in onPreExecute, then doInBackground, then onPostExecute, in that order.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ClubInfoListAdapter;
import com.miviria.challenge.datas.ClubInviteInfo;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.MwUserInfo;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class ClubGetInfoTask extends AsyncTask<Void, Void, ArrayList<MwUserInfo>> {

    public interface TaskCallback {
        void onFinish(TaskResult result);
    }

    private Context mContext = null;
    private Group mGroup = null;
    private ClubInfoListAdapter mAdapter = null;
    /**
     * A public field, so it must be set before execute() for the result to be delivered.
     */
    public TaskCallback callback = null;
    /**
     * Starts as NG. onPreExecute may change it to NG_NO_NETWORK, an OK reply sets it to OK, and
     * onPostExecute may change it to OK_NO_DATA.
     */
    private TaskResult mTaskResult = TaskResult.NG;
    private String searchName = null;
    private int mOffset = 0;

    public ClubGetInfoTask(Context context, final Group group, final ClubInfoListAdapter listAdapter, String s_name, int offset) {
        mContext = context;
        mGroup = group;
        mAdapter = listAdapter;
        searchName = s_name;
        mOffset = offset;
    }


    @Override
    protected ArrayList<MwUserInfo> doInBackground(Void... params) {
        ArrayList<MwUserInfo> group_list = null;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwClub mw = new MwClub(pref);
                MwBase.RetVal ret_val;
                if (searchName == null) {
                    ret_val = mw.getClubInfo(mGroup.getClub_id());
                } else {
                    // The page size is fixed at 50, so the caller advances the offset by 50: 0 for
                    // the first page, 50 for the second, and so on.
                    ret_val = mw.searchMoreUser(searchName,mOffset,50);
                }
                if (ret_val.isOK()) {
                    mTaskResult = TaskResult.OK;
                    if (searchName == null) {
                        group_list = ClubInviteInfo.getInstances(ret_val.ret_str);
                    } else {
                        group_list = ClubInviteInfo.getInstancesFromMWUser(ret_val.ret_str);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group_list;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The request still runs without a network. doInBackground does not check this flag, and
        // an OK reply would replace it with OK.
        if (ni == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<MwUserInfo> group_list) {
        super.onPostExecute(group_list);

        if (group_list != null && !group_list.isEmpty()) {
            if (searchName == null) {
                mAdapter.add(group_list, true);
            } else {
                // The first search page (offset 0) is added with true and later pages with false,
                // so appended pages are handled differently from a new search.
                if (mOffset > 0) {
                    mAdapter.addSearchResult(group_list, false);
                } else {
                    mAdapter.addSearchResult(group_list, true);
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        // This applies only when the adapter is empty overall and this run added nothing. A failed
        // request with an empty adapter is also reported as OK_NO_DATA. An empty later page over
        // 20 rows already shown keeps OK.
        if (mAdapter.getCount() == 0 && (group_list == null || group_list.isEmpty()) && mTaskResult != TaskResult.NG_NO_NETWORK) {
            mTaskResult = TaskResult.OK_NO_DATA;
        }

        if (callback != null) {
            callback.onFinish(mTaskResult);
        }
    }
}
