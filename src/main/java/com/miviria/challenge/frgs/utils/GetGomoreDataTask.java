/*
 * Fetches Gomore data for one record id in the background and passes a success flag and the parsed
 * GomoreData to a callback on the UI thread. The parsed object is held in a field between
 * doInBackground and onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.GomoreData;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetGomoreDataTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private String recordId;
    /**
     * Null unless the reply is OK. The callback receives null on any failure.
     */
    private GomoreData gomoreData;
    private TaskCallback callback = null;

    public GetGomoreDataTask(final Context context, final String recordId) {
        this.mContext = context;
        this.recordId = recordId;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false when preferences are missing, the reply is not OK, or the call throws before
        // the flag is set.
        boolean retVal = false;
        try {
            // The context must be an MWMainActivity. Otherwise the cast throws and the catch
            // returns false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwUser mwUser = new MwUser(mwPref);
                MwBase.RetVal ret = mwUser.getGomoreData(recordId);
                if (ret.isOK()) {
                    retVal = true;
                    gomoreData = GomoreData.getInstance(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // With no callback set, both the flag and the data are dropped.
            callback.onFinish(aBoolean, gomoreData);
        }
    }

    public interface TaskCallback {
        void onFinish(final boolean isSuccess, final GomoreData gomoreData);
    }
}
