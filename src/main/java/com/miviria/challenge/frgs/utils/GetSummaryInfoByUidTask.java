/*
 * Looks up summary information for the user given by queryId on a background thread and returns it
 * to a callback on the UI thread. Unlike the Boolean-result tasks, the parsed SummaryInfo is the
 * AsyncTask result itself. The callback therefore receives null when there is no MwPref, when the
 * reply is not OK, or when an exception is thrown.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SummaryInfo;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetSummaryInfoByUidTask extends AsyncTask<Void, Void, SummaryInfo> {
    private static final String TAG = GetPersonalBestTask.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private TaskCallback callback = null;

    private Context mContext;
    private String queryId;

    public GetSummaryInfoByUidTask(Context context, String queryId){
        mContext = context;
        this.queryId = queryId;
    }

    public void setTaskCallback(TaskCallback callback){
        this.callback = callback;
    }

    @Override
    protected SummaryInfo doInBackground(Void... params) {
        SummaryInfo obj = null;

        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal val = mwUser.getSummaryInfo(queryId);

                if (val.isOK()) {
                    // Only an OK reply is parsed; otherwise obj keeps its null start value.
                    obj = SummaryInfo.getInstances(val.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    @Override
    protected void onPostExecute(SummaryInfo obj) {
        super.onPostExecute(obj);
        // The callback is the only way the result leaves the task, and it is skipped when none was
        // set.
        if (callback != null)
            callback.onFinish(obj);
    }

    public interface TaskCallback {

        void onFinish(SummaryInfo obj);
    }
}
