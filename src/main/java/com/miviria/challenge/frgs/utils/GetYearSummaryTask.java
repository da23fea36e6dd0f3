/*
 * Fetches a year summary for an id and year in the background and hands the parsed result to an
 * optional callback. doInBackground casts the context to MWMainActivity to reach its preferences,
 * calls MwUser.getYearSummary and parses the reply with SummaryYear.getInstances. onPostExecute
 * then passes the result on the UI thread. A callback set with setTaskCallback before the task
 * finishes receives it; without one the result is dropped.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SummaryYear;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetYearSummaryTask extends AsyncTask<Void, Void, SummaryYear>{
    private static final String TAG = GetPersonalBestTask.class.getSimpleName();
    private static final Boolean DEBUG = true;
    private Context mContext;
    private String queryId, queryYear;
    private TaskCallback callback = null;
    public interface TaskCallback {
        void onFinish(SummaryYear summaryYear);
    }

    public GetYearSummaryTask(Context context, String queryId, String year){
        this.mContext = context;
        this.queryId = queryId;
        this.queryYear = year;
    }

    public void setTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected SummaryYear doInBackground(Void... voids) {
        // Stays null when preferences are missing, the reply is not OK, or any exception is
        // caught, including a context that is not an MWMainActivity, so the callback receives null
        // on every failure path.
        SummaryYear summaryYear = null;
        try{
            MWMainActivity activity = (MWMainActivity)mContext;
            MwPref pref = activity.getPref();
            if( pref != null ){
                MwUser user = new MwUser(pref);
                MwBase.RetVal retVal = user.getYearSummary(queryId, queryYear);
                if( retVal.isOK() ){
                    summaryYear = SummaryYear.getInstances(retVal.ret_str);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return summaryYear;
    }

    @Override
    protected void onPostExecute(SummaryYear summaryYear) {
        super.onPostExecute(summaryYear);
        if( callback != null )callback.onFinish( summaryYear );
    }
}
