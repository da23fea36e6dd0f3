/*
 * Loads a single shared wall post by its share id and delivers it to a callback as a one-element
 * list of TrainingRecord, with a success flag. The OK reply is parsed into a JSONObject and handed
 * to TrainingRecord.getInstanceForWall. The list is created only when that call returns a record.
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

public class GetShareByIdTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String shareId;
    /**
     * Null unless a record was built, so callers must handle null even when success is true.
     */
    private ArrayList<TrainingRecord> records;

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<TrainingRecord> records);
    }

    private TaskCallback callback = null;

    public GetShareByIdTask(Context context, String sId) {
        mContext = context;
        shareId = sId;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {

                MwEvent tmp = new MwEvent(pref);
                MwBase.RetVal rVal = tmp.getShareById(shareId);
                if (rVal.isOK()) {
                    // Set before parsing, so a JSON error or a null record from getInstanceForWall
                    // still reports success while the records list stays null.
                    ret = true;
                    JSONObject js = new JSONObject(rVal.ret_str);
                    TrainingRecord record = TrainingRecord.getInstanceForWall(js);
                    if (record != null) {
                        records = new ArrayList<>();
                        records.add(record);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);

        if (this.callback != null)
            callback.onFinish(status, records);
    }

}
