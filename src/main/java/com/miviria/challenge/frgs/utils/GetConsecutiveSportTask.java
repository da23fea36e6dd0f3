/*
 * Fetches consecutive-sport data for queryId through MwUser in the background and passes the
 * parsed ConsecutiveSport to a callback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.ConsecutiveSport;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetConsecutiveSportTask extends AsyncTask<Void, Void, ConsecutiveSport> {


    private static final String TAG = GetBestRacesTask.class.getSimpleName();
    private String queryId;
    private TaskCallback callback = null;
    private Context mContext;
    public GetConsecutiveSportTask(Context mContext,String queryId) {
        super();
        this.mContext = mContext;
        this.queryId = queryId;
    }

    public interface TaskCallback{
        public void onFinish(ConsecutiveSport consecutiveSport);
    }

    public void setTaskCallback(TaskCallback refresh){
        callback =refresh;
    }

    @Override
    protected ConsecutiveSport doInBackground(Void... params) {
        ConsecutiveSport con = null;
        try {
            // Requires an MWMainActivity context; a wrong type, a null pref or a failed request
            // all leave the result null, and exceptions are only printed.
            MwPref mwPref = ((MWMainActivity)mContext).getPref();
            if(mwPref != null){
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal rv = mwUser.getConsecutiveSportNew(queryId);
                if(rv.isOK()){
                    con = ConsecutiveSport.getInstances(rv.ret_str);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return con;
    }


    @Override
    protected void onPostExecute(ConsecutiveSport consecutiveSport) {
        super.onPostExecute(consecutiveSport);
        // A null result suppresses the callback, so on failure the caller gets no call at all and
        // sees no difference from a task that is still running.
        if (callback != null && consecutiveSport != null){
            callback.onFinish(consecutiveSport);
        }
    }
}
