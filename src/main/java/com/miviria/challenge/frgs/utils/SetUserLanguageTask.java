package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Sends the user's chosen language id to the server on a background thread and reports success or
 * failure to an optional callback on the UI thread. Missing preferences, a rejected request, and
 * any caught exception all produce false.
 */
public class SetUserLanguageTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result);
    }

    private Context mContext;
    /**
     * The id is forwarded unchanged to setUserLanguage, with no validation here.
     */
    private int languageId;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetUserLanguageTask(Context context, int languageId) {
        this.mContext = context;
        this.languageId = languageId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK = false;
        try{
            // A context that is not an MWMainActivity throws on this cast, and the catch turns
            // that into false.
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref!=null){
                MwUser mu = new MwUser(pref);
                MwBase.RetVal rv = mu.setUserLanguage(languageId);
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
            // The callback gets only the flag; no server message is passed on.
            callback.onFinish(result);
        }
    }
}
