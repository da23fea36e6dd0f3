package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Sends a privacy setting value to the server on a background thread and reports success or
 * failure to an optional callback on the UI thread. A false result comes from missing preferences,
 * a failed request, or any caught exception, and these cases are not told apart.
 */
public class SetPrivacySettingTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result);
    }

    private Context mContext;
    /**
     * The value is forwarded unchanged to setPrivacySetting; this class does no range check.
     */
    private int type;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetPrivacySettingTask(Context context, int type) {
        this.mContext = context;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK = false;
        try{
            // A context that is not an MWMainActivity throws here, and the catch below turns that
            // into false.
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref!=null){
                MwUser mu = new MwUser(pref);
                MwBase.RetVal rv = mu.setPrivacySetting(type);
                if (rv.isOK()) {
                    isOK = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(callback != null) {
            // Without a registered callback the outcome is discarded.
            callback.onFinish(result);
        }
    }
}
