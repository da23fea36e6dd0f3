/*
 * Fetches the list of ranking types from the server on a background thread and hands it to a
 * registered callback on the UI thread. doInBackground casts the context to MWMainActivity to get
 * its preferences, asks MwUser for the ranking types, and copies each object of the reply's
 * "ranking_type" array into the rankings list. onPostExecute then passes the success flag and that
 * list to the callback, if one was set before the task finished.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRankingAllTypeTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    /**
     * Filled on the worker thread and read in onPostExecute; it starts empty, so the callback gets
     * an empty list, not null, when nothing is parsed.
     */
    private ArrayList<JSONObject> rankings = new ArrayList<>();

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<JSONObject> array);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetRankingAllTypeTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;
        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {

                MwUser tmp = new MwUser(pref);
                MwBase.RetVal rVal = tmp.getRankingAllType();
                if (rVal.isOK()) {
                    try {
                        JSONObject json = new JSONObject(rVal.ret_str);
                        if (!json.isNull("ranking_type")) {
                            JSONArray array = json.getJSONArray("ranking_type");
                            for (int idx = 0; idx < array.length(); idx++) {
                                rankings.add(array.getJSONObject(idx));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success depends only on the server reply being OK: a body that fails to
                    // parse still returns true, with whatever entries were added before the error.
                    ret = true;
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

        if (callback != null)
            callback.onFinish(success, rankings);
    }
}
