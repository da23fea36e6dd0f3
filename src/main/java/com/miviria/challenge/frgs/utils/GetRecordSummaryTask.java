/*
 * Fetches a RecordSummaryNew for a string query id in the background and delivers it to a callback
 * on the UI thread. The activity's preferences build an MwRaceRecord client, and
 * RecordSummaryNew.getInstances parses its OK reply. Any exception is printed and leaves the
 * result null.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRaceRecord;
import com.miviria.challenge.datas.RecordSummaryNew;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetRecordSummaryTask extends AsyncTask<Void, Void, RecordSummaryNew> {

    private Context mContext;
    private String query_id;

    public interface TaskCallback {
        void onFinish(RecordSummaryNew rsn);
    }

    private TaskCallback callback = null;

    public GetRecordSummaryTask(Context mContext, String query_id) {
        this.mContext = mContext;
        this.query_id = query_id;
    }

    private static final String TAG = "GetRecordSummaryTask";

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected RecordSummaryNew doInBackground(Void... params) {
        // Stays null on a non-OK reply, on missing preferences or after an exception.
        RecordSummaryNew obj = null;
        try{

            final MwPref pref = ((MWMainActivity) mContext).getPref();

            if(pref != null){

                MwRaceRecord tmp = new MwRaceRecord(pref);
                MwBase.RetVal rVal = tmp.getRecordSummaryNew(query_id);
                if(rVal.isOK()){
                    obj = RecordSummaryNew.getInstances(rVal.ret_str);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    protected void onPostExecute(RecordSummaryNew aVoid) {
        super.onPostExecute(aVoid);

        if(this.callback != null){
            // Called whenever a callback is set, including when the result is null, so the
            // callback has to check for null.
            this.callback.onFinish(aVoid);
        }
    }
}
