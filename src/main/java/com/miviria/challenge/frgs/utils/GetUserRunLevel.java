/*
 * Fetches the user's run level and five pace values and caches them in the private
 * "trainingPlanSetupMisc" shared preferences. It has no callback and returns null, so other code
 * sees the values only by reading those preferences after the task has committed. The raw
 * AsyncTask type takes and returns plain Objects.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwTrainingPlan;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRunLevel extends AsyncTask {
    private Context mContext;

    public GetUserRunLevel(Context mContext){
        this.mContext = mContext;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Outside any try, so a context that is not an MWMainActivity throws out of
        // doInBackground.
        MwPref pref = ((MWMainActivity) mContext).getPref();
        if (pref == null) return null;
        MwTrainingPlan mwTrainingPlan = new MwTrainingPlan(pref);
        MwBase.RetVal retval = mwTrainingPlan.getUserRunLevel();
        if(retval.isOK()){
            try {
                JSONObject jsonObject = new JSONObject(retval.ret_str);
                // getInt and getString throw if a key is missing, and the throw happens before any
                // put, so either all six values are saved or none.
                int run_level = jsonObject.getInt("run_level");
                String e_pace = jsonObject.getString("e_pace");
                String m_pace = jsonObject.getString("m_pace");
                String t_pace = jsonObject.getString("t_pace");
                String i_pace = jsonObject.getString("i_pace");
                String r_pace = jsonObject.getString("r_pace");
                SharedPreferences sharedPref = mContext.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Server keys with underscores are stored under camel-case names, for example
                // "e_pace" becomes "ePace".
                editor.putInt("runLevel", run_level);
                editor.putString("ePace", e_pace);
                editor.putString("mPace", m_pace);
                editor.putString("tPace", t_pace);
                editor.putString("iPace", i_pace);
                editor.putString("rPace", r_pace);
                // commit writes synchronously, which is acceptable because this runs off the UI
                // thread; its boolean result is ignored.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
