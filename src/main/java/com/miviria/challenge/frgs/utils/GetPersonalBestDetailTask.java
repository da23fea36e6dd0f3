/*
 * Fetches one personal-best detail record off the UI thread and hands the parsed result to a
 * callback on the UI thread. The constructor fixes the query id and type, and setTaskCallback must
 * be called before execute for the result to be delivered. doInBackground asks MwUser for the
 * detail and parses the reply with SportBestDetail.getInstances. onPostExecute forwards the value,
 * which is null on any failure.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SportBestDetail;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetPersonalBestDetailTask extends AsyncTask<Void, Void, SportBestDetail> {
    private static final String TAG = GetPersonalBestDetailTask.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    private Context mContext;
    private String queryId, queryType;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(SportBestDetail data);
    }

    public GetPersonalBestDetailTask(Context context, String qi, String qt) {
        mContext = context;
        queryId = qi;
        queryType = qt;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected SportBestDetail doInBackground(Void... params) {
        SportBestDetail sbd = null;
        try {
            // The context must be an MWMainActivity; any other context throws ClassCastException
            // here, and the catch below turns that into a null result.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwUser mwUser = new MwUser(pref);
                MwBase.RetVal rv = mwUser.getPersonalBestDetail(queryId, queryType);
                if(rv.isOK()){
                    sbd = SportBestDetail.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbd;
    }

    @Override
    protected void onPostExecute(SportBestDetail data) {
        super.onPostExecute(data);
        if(callback != null) callback.onFinish(data);
    }
}
