/*
 * Removes one item from the shopping cart on the server in the background and tells an optional
 * callback whether it worked. doInBackground gets preferences from the hosting MWMainActivity,
 * calls MwMall.deleteCartItem with the item key and maps an OK reply to true. A null pref or any
 * exception gives false. onPostExecute forwards the boolean on the main thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.utils.prefs.MwPref;

public class DeleteCartItemTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean isSuccess);
    }

    private TaskCallback callback = null;
    private String itemKey;
    private Context mContext;

    /**
     * context must be an MWMainActivity; itemKey is passed to deleteCartItem unchanged.
     */
    public DeleteCartItemTask(Context context, String itemKey) {
        this.mContext = context;
        this.itemKey = itemKey;
    }

    public void setTaskCallback(TaskCallback aCallback) {
        callback = aCallback;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        boolean result = false;

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                final MwMall mwMall = new MwMall(pref);
                MwBase.RetVal val = mwMall.deleteCartItem(itemKey);
                if (val.isOK()) {
                    result = true;
                }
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
