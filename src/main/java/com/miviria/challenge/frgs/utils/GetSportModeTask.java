/*
 * Reads the user's sport mode from the server in the background and passes it with a success flag
 * to a callback on the UI thread. An OK reply counts as success, and its "sport_mode" field, when
 * present and not null, supplies the integer mode.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSportModeTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Keeps Java's default of 0 when the field is missing, null or unparsable; a reply of
     * {"sport_mode":2} gives 2, while {} gives 0 with success true, indistinguishable by value
     * from a real mode 0.
     */
    private int sportMode;

    public interface TaskCallback{
        void onFinish(boolean status, int sportMode);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetSportModeTask(Context context){
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {

                MwUser tmp = new MwUser(pref);
                MwBase.RetVal rVal = tmp.getUserSportMode();
                if (rVal.isOK()) {
                    // Success is fixed here, before parsing, so the inner JSONException handler
                    // keeps it true with sportMode left at 0.
                    ret = true;

                    try {
                        JSONObject js = new JSONObject(rVal.ret_str);
                        if (!js.isNull("sport_mode")) {
                            sportMode = js.getInt("sport_mode");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aVoid) {
        super.onPostExecute(aVoid);

        if(this.callback != null){
            this.callback.onFinish(aVoid, sportMode);
        }
    }

}
