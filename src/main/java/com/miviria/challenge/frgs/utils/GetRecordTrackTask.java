/*
 * Retrieves the record tracks for a sport type and area in the background and reports them with a
 * success flag to a callback on the UI thread. MwUser.getRecordTracks is called with both values
 * as given, and RecordTrack.getInstances parses an OK reply into the list.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.RecordTrack;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRecordTrackTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Null until an OK reply is parsed, so a false status arrives with a null list.
     */
    private ArrayList<RecordTrack> recordTracks;
    /**
     * Both are passed unchanged to getRecordTracks; the task does no range checks on them.
     */
    private int sportType, area;

    public interface TaskCallback {
        void onFinish(boolean status, ArrayList<RecordTrack> records);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetRecordTrackTask(Context context, int sport, int area){
        this.mContext = context;
        sportType = sport;
        this.area = area;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {

                MwUser tmp = new MwUser(pref);
                MwBase.RetVal rVal = tmp.getRecordTracks(sportType, area);
                if (rVal.isOK()) {
                    // True is set first, so if getInstances throws, the callback still sees true
                    // with a null list.
                    ret = true;
                    recordTracks = RecordTrack.getInstances(rVal.ret_str);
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
            callback.onFinish(status, recordTracks);
    }

}
