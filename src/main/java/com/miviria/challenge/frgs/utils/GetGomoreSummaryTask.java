/*
 * Fetches the Gomore summary in the background and hands the reply, parsed as a JSONObject, to a
 * callback on the UI thread. A null object covers every failure: missing preferences, a non-OK
 * reply, an exception from the call, or reply text that does not parse as JSON.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetGomoreSummaryTask extends AsyncTask<Void, Void, JSONObject> {

    private Context context;
    private TaskCallback taskCallback;

    public GetGomoreSummaryTask(final Context context) {
        this.context = context;
    }

    public void setTaskCallback(final TaskCallback callback) {
        this.taskCallback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Stays null on any failure, so the callback must handle a null argument.
        JSONObject retData = null;
        try {
            MwPref mwPref = ((MWMainActivity) context).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal ret = mwUser.getGomoreSummary();
                if (ret.isOK()) {
                    // The JSONObject constructor throws JSONException if the reply text is not a
                    // JSON object. The catch below turns that into a null result.
                    retData = new JSONObject(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retData;
    }

    @Override
    protected void onPostExecute(final JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // The callback is optional. Without one, the parsed summary is dropped.
        if (taskCallback != null) {
            taskCallback.onFinish(jsonObject);
        }
    }

    public interface TaskCallback {
        void onFinish(final JSONObject data);
    }
}
