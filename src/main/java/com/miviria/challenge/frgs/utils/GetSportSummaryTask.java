/*
 * Fetches the sport summary for a query id in the background and delivers it to a callback on the
 * UI thread, but only when a summary was built. MwUser.getSportSummary supplies the reply, which
 * SportSummary.getInstances parses.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SportSummary;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetSportSummaryTask extends AsyncTask <Void, Void, SportSummary>{

    public interface TaskCallback {
        void onFinish(SportSummary summary);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    private Context mContext;
    private String queryId;

    public GetSportSummaryTask(Context context, String qId) {
        mContext = context;
        queryId = qId;
    }

    @Override
    protected SportSummary doInBackground(Void... params) {
        // Stays null if the preferences are missing, the reply is not OK or parsing throws.
        SportSummary summary = null;
        try{

            final MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){

                MwUser tmp = new MwUser(pref);
                MwBase.RetVal rVal = tmp.getSportSummary(queryId);
                if(rVal.isOK()){

                    summary = SportSummary.getInstances(rVal.ret_str);

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return summary;
    }

    @Override
    protected void onPostExecute(SportSummary summary) {
        super.onPostExecute(summary);

        // A null summary skips the callback entirely, so callers get no notice of failure and must
        // not wait on it.
        if(callback != null && summary != null){
            callback.onFinish(summary);
        }
    }
}
