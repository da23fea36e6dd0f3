/*
 * Fetches a single event-feed entry by id, turns it into a wall-style TrainingRecord and reports
 * success, along with a list holding that record, to a callback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEvent;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetEventFeedByIdTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        public void onFinish(boolean success, ArrayList<TrainingRecord> record);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private String eventFeedId;
    /**
     * Null unless a record was parsed; when it is set it holds exactly one record.
     */
    private ArrayList<TrainingRecord> records;


    public GetEventFeedByIdTask(Context context,String id){
        super();
        mContext = context;
        eventFeedId = id;
    }

    public void setupTaskCallback(GetEventFeedByIdTask.TaskCallback refresh){
        callback = refresh;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwEvent mwEvent = new MwEvent(mwPref);
                MwBase.RetVal rv = mwEvent.getEventFeedById(eventFeedId);
                if (rv.isOK()) {
                    // Success is fixed before the JSON is read, so a malformed body or a null
                    // record still gives true with records null; callers must check the list.
                    ret = true;
                    JSONObject obj = new JSONObject(rv.ret_str);
                    TrainingRecord tr = TrainingRecord.getInstanceForWall(obj);
                    if(tr != null){
                        records = new ArrayList<>();
                        records.add(tr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            // Called for both outcomes whenever a callback is set, even when records is null.
            callback.onFinish(success,  records);
        }
    }


}
