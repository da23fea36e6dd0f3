/*
 * Fetches the agreement PDF link for one signup id off the main thread and hands it to a callback
 * on the main thread. doInBackground reads the preferences from the hosting MWMainActivity and
 * calls the user API. It stores the parsed link in a field, and onPostExecute later passes that
 * field on with the success flag. If the context is not an MWMainActivity, the cast throws, the
 * exception is caught, and the task reports failure.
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

public class GetAgreementLinkTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private long signupId;
    private String pdf_link;

    public interface TaskCallback {
        void onFinish(boolean isOK, String linkddf);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetAgreementLinkTask(Context context, long id) {
        mContext = context;
        signupId = id;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;

        try {
            MWMainActivity context = (MWMainActivity)mContext;
            MwPref mwPref = context.getPref();
            if( mwPref != null ) {
                MwBase.RetVal retVal = new MwUser(mwPref).getAgreementLink(signupId);
                if( retVal.isOK() ) {
                    // Success follows only the API status. A response whose JSON cannot be parsed,
                    // or that lacks pdf_link, still reports true, with the link left null.
                    isOK = true;
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if (!jsonObject.isNull("pdf_link")) {
                            pdf_link = jsonObject.getString("pdf_link");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinish(result, pdf_link);
        }
    }
}
