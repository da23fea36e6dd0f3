/*
 * Fetches all of the user's signup entries in the background and hands them, with a success flag,
 * to an optional callback on the UI thread. doInBackground parses the "signup_data" array of the
 * response into the signupDataCTs field, and onPostExecute reads that field. success reflects only
 * the API status, not whether any entries were parsed.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.SignupDataCT;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserSignupInfoAllTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TaskCallback callback = null;

    /**
     * Remains null unless a "signup_data" array was present and parsed.
     */
    private ArrayList<SignupDataCT> signupDataCTs = null;

    public GetUserSignupInfoAllTask(Context act) {
        mContext = act;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean success = false;
        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref == null) return false;

            MwUser user = new MwUser(pref);
            MwBase.RetVal retval = user.getUserSignupInfoAll();
            if (retval.isOK()) {
                // Set before parsing, so a JSON error or a missing array still reports true with a
                // null list.
                success = true;
                try {
                    JSONObject jsonObject = new JSONObject(retval.ret_str);

                    // For {"signup_data": null} or a response without the key, the list stays null
                    // rather than empty.
                    if (!jsonObject.isNull("signup_data")) {
                        JSONArray signupArray = jsonObject.getJSONArray("signup_data");
                        signupDataCTs = SignupDataCT.getInstances(signupArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // Callers must check the list for null even when aBoolean is true.
            callback.onFinish(aBoolean, signupDataCTs);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isSuccessful, ArrayList<SignupDataCT> signupDataCTs);
    }
}
