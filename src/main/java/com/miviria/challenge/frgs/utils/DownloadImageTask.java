/*
 * Fetches an image through MwBase.downloadImageNew in the background and reports the boolean it
 * returns to an optional callback. The MwBase client is built from the hosting MWMainActivity's
 * preferences, which is why the context must be that activity.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.utils.prefs.MwPref;

public class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean isSuccess);
    }

    private TaskCallback callback = null;
    private  String imageUrl;
    private Context mContext;

    public void setTaskCallback(TaskCallback aCallback) {
        callback = aCallback;
    }

    /**
     * imageUrl is passed unchanged to downloadImageNew; the callback can be set before or after
     * construction, as long as it is set before execute.
     */
    public DownloadImageTask(Context context, String imageUrl) {
        this.mContext = context;
        this.imageUrl = imageUrl;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean result = false;

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                final MwBase mwBase = new MwBase(pref);
                // The result is whatever downloadImageNew returns; a null pref or an exception
                // leaves it false.
                result = mwBase.downloadImageNew(imageUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinish(result);
        }
    }


}
