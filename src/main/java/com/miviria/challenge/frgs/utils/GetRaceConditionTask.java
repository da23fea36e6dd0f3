/*
 * Retrieves race condition data in the background and reports a success flag plus the parsed
 * RaceCondition. doInBackground stores the parsed object in the condition field. onPostExecute
 * later passes that field to the callback set with setTaskCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.RaceCondition;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetRaceConditionTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;

    /**
     * Written on the background thread and read on the UI thread; it remains null unless an OK
     * reply was parsed.
     */
    private RaceCondition condition;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, RaceCondition rc);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    public GetRaceConditionTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected Boolean doInBackground(Void ... params){
        boolean result = false;

        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal rv = mwRace.getRaceCondition();
                if(rv.isOK()){
                    // The flag is raised before parsing, so if RaceCondition.getInstances throws,
                    // the callback still receives true with condition left null.
                    result = true;
                    condition = RaceCondition.getInstances(rv.ret_str);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(callback != null) callback.onFinish(result, condition);
    }
}
