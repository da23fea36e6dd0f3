/*
 * Asks the server for a race year and race count, caches the raw reply in preferences, and reports
 * both values as strings. doInBackground writes the year and raceCount fields. onPostExecute
 * passes them with the success flag to the callback set through setTaskCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRaceCountTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    /**
     * Both default to "0", so the callback gets "0" values whenever the reply lacks either key or
     * cannot be parsed.
     */
    private String year = "0";
    private String raceCount = "0";

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, String year, String count);
    }

    public GetRaceCountTask(Context context) {
        mContext = context;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal rv = mwRace.getRaceCount();
                if(rv.isOK()){
                    result = true;

                    try {
                        JSONObject jobjRet = new JSONObject(rv.ret_str);

                        // Both keys must be present. Only then is the raw reply cached via
                        // tempRaceCountInfo and the fields updated, so a partial reply leaves the
                        // cache untouched while result stays true.
                        if(!jobjRet.isNull("race_year") && !jobjRet.isNull("race_count")) {
                            pref.tempRaceCountInfo(rv.ret_str);

                            year = jobjRet.getString("race_year");
                            raceCount = jobjRet.getString("race_count");
                        }

                    } catch (JSONException e) {
                    }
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
        if(callback != null) callback.onFinish(result, year, raceCount);
    }
}
