/*
 * Fetches the Gomore training load in the background and passes the reply, parsed as a JSONObject,
 * to a callback on the UI thread. A null object is the only failure signal, whether the
 * preferences were missing, the reply was not OK, the call threw, or the text was not valid JSON.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONObject;

public class GetGomoreTrainingLoadTask extends AsyncTask<Void, Void, JSONObject> {

    private Context context;
    private TaskCallback taskCallback;

    public GetGomoreTrainingLoadTask(final Context context) {
        this.context = context;
    }

    public void setTaskCallback(final TaskCallback callback) {
        this.taskCallback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Remains null on every failure path, so the callback must handle a null argument.
        JSONObject retData = null;
        try {
            MwPref mwPref = ((MWMainActivity) context).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal ret = mwUser.getGomoreTrainingLoad();
                if (ret.isOK()) {
                    // Malformed reply text makes the JSONObject constructor throw, and the catch
                    // turns that into a null result.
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

        // Nothing is delivered unless setTaskCallback was called before the task finished.
        if (taskCallback != null) {
            taskCallback.onFinish(jsonObject);
        }
    }

    public interface TaskCallback {
        void onFinish(final JSONObject data);
    }
}
