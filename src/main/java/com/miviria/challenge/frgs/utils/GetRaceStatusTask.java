/*
 * Checks, for one race id, whether the user has a record and a rating for that race, and reports
 * both as longs with a success flag. Preferences come from either MWMainActivity or
 * RecordEditActivity. doInBackground reads bHasRecord and bHasRating into fields, and
 * onPostExecute passes them to the callback set by setupTaskCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceStatusTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = GetRaceStatusTask.class.getSimpleName();

    private Context mContext;
    private String raceId;

    /**
     * Both default to 0, which the callback receives for any key missing or null in the reply, or
     * when the request fails.
     */
    private long hasRecord = 0;
    private long hasRating = 0;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, long hasRecord, long hasRating);
    }

    public GetRaceStatusTask(Context mContext, String id) {
        this.mContext = mContext;
        this.raceId = id;
    }

    public void setupTaskCallback(TaskCallback cb) {
        this.callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void ... params){
        boolean result = false;

        try {
            // Other context types leave pref null, so no request is made and the result is false.
            MwPref pref = null;
            if(mContext instanceof MWMainActivity){
                pref = ((MWMainActivity)mContext).getPref();
            }
            if(mContext instanceof RecordEditActivity){
                pref = ((RecordEditActivity)mContext).getPref();
            }

            if(pref != null){
                MwRace mwRace = new MwRace(pref);

                MwBase.RetVal rv = mwRace.getRaceStatus(raceId);

                if(rv.isOK()){
                    try {
                        JSONObject jsonObject = new JSONObject(rv.ret_str);
                        if(!jsonObject.isNull("bHasRecord")){
                            // If bHasRecord cannot be read as a number, the exception skips the
                            // bHasRating read, leaving hasRating at 0.
                            hasRecord = jsonObject.getLong("bHasRecord");
                        }
                        if(!jsonObject.isNull("bHasRating")){
                            hasRating = jsonObject.getLong("bHasRating");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Set after the parse attempt regardless of JSON errors, so an OK reply with a
                    // malformed body still reports true with zero flags.
                    result = true;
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

        if(callback != null) callback.onFinish(result, hasRecord, hasRating);

    }
}
