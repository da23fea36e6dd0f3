/*
 * Loads a personal-best summary by id in the background and reports it through TaskCallback.
 * doInBackground builds an MwUser from the main activity's preferences, calls getPersonalBest and
 * parses the reply with SportBest.getInstances. onPostExecute then passes the object to the
 * callback, which must be registered via setTaskCallback before execute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SportBest;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetPersonalBestTask extends AsyncTask<Void, Void, SportBest> {
    private static final String TAG = GetPersonalBestTask.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    private Context mContext;
    private String queryId;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(SportBest data);
    }

    public GetPersonalBestTask(Context context, String id) {
        mContext = context;
        queryId = id;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected SportBest doInBackground(Void... params) {
        // Stays null when preferences are missing, the reply is not OK, or anything throws, so the
        // callback must handle a null SportBest.
        SportBest sb = null;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal rv = mwUser.getPersonalBest(queryId);
                if(rv.isOK()){
                    sb = SportBest.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    @Override
    protected void onPostExecute(SportBest data) {
        super.onPostExecute(data);
        // Without a registered callback the result is dropped.
        if(callback != null) callback.onFinish(data);
    }

}
