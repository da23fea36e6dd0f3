/*
 * Fetches the bikes owned by a given user id on a background thread and delivers them to a
 * callback on the UI thread. doInBackground queries MwEquipment and keeps the parsed bikes in a
 * field. onPostExecute passes the load flag and that field on.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Bike;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetOwnerBikesTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetOwnerBikesTask";
    private Context mContext;
    private String queryId;

    public GetOwnerBikesTask(Context context, String uid) {
        mContext = context;
        queryId = uid;
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public interface TaskCallback {
        void onFinish(boolean load, ArrayList<Bike> list);
    }

    /**
     * Null unless the reply was OK, so the callback must handle null both on failure and when
     * parsing throws after load is set.
     */
    private ArrayList<Bike> bikes;

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean load = false;

        try{
            // The cast throws ClassCastException if the task was built with anything other than an
            // MWMainActivity; the catch below then leaves load false.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref!=null) {
                MwEquipment mw = new MwEquipment(pref);
                MwBase.RetVal retVal = mw.getOwnerBikes(queryId);
                if (retVal.isOK()) {
                    load = true;
                    bikes = Bike.getInstances(retVal.ret_str);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return load;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(callback!=null)
            callback.onFinish(result, bikes);
    }
}
