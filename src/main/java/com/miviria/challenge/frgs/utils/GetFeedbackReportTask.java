/*
 * Downloads the user's feedback reports in the background, appends them to a
 * FeedbackHistoryFragment adapter and reports a TaskResult to the public delegate. onPreExecute
 * marks the run NG_NO_NETWORK when there is no active network, and doInBackground then returns an
 * empty list without a request. A successful request sets OK before parsing. onPostExecute then
 * adds any reports and refreshes the adapter, and it turns an empty outcome with an empty adapter
 * into OK_NO_DATA unless the network was missing.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFeedbackNew;
import com.miviria.challenge.datas.FeedbackReport;
import com.miviria.challenge.frgs.FeedbackHistoryFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetFeedbackReportTask extends AsyncTask<Void, Void, ArrayList<FeedbackReport>> {
    private static final String TAG = "GetFeedbackReportTask";
    private TaskResult mTaskResult = TaskResult.NG;

    public interface TaskCallback {
        public void onFinish(TaskResult result);
    }

    /**
     * A public field used in place of a setter; assign it before the task finishes, or onFinish is
     * never called.
     */
    public TaskCallback delegate = null;



    private Context mContext;
    private FeedbackHistoryFragment.FeedbackReportAdapter mAdapter;

    public GetFeedbackReportTask(Context context, FeedbackHistoryFragment.FeedbackReportAdapter adapter) {
        super();
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    protected ArrayList<FeedbackReport> doInBackground(Void... params) {
        ArrayList<FeedbackReport> rets = new ArrayList<>();
        // Relies on onPreExecute having run first, which AsyncTask guarantees.
        if(mTaskResult == TaskResult.NG_NO_NETWORK) {
            return rets;
        }

        try {
            // Needs an MWMainActivity context; a cast failure or a request error is printed and
            // yields the empty list.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwFeedbackNew feedbackNew = new MwFeedbackNew(pref);
                MwBase.RetVal rv = feedbackNew.getFeedbackReports();
                if (rv.isOK()) {
                    mTaskResult = TaskResult.OK;

                    ArrayList<FeedbackReport> reports = FeedbackReport.getFeedbackReport(rv.ret_str);
                    if(reports != null){
                        return reports;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rets;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //check connectivity before starting the task
        ConnectivityManager conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =  conManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }


    }

    @Override
    protected void onPostExecute(ArrayList<FeedbackReport> records) {
        super.onPostExecute(records);

        if (!records.isEmpty()) {
            // notifyDataSetChanged follows add so that views attached to the adapter redraw with
            // the new rows.
            mAdapter.add(records, true);
            mAdapter.notifyDataSetChanged();
        }

        // Case check: with an empty adapter and an empty result, NG (failed request) or OK (no
        // reports parsed) becomes OK_NO_DATA and NG_NO_NETWORK is kept; a non-empty adapter leaves
        // the result as it is.
        if (mAdapter.getCount() == 0 && records.isEmpty()) {
            if (mTaskResult != TaskResult.NG_NO_NETWORK) {
                mTaskResult = TaskResult.OK_NO_DATA;
            }
        }
        if(delegate != null){
            delegate.onFinish(mTaskResult);
        }
    }
}
