/*
 * Asks the mall API for the number of items in the cart in the background, then reports success
 * and the count to a callback on the main thread. doInBackground writes the count into a field
 * that onPostExecute reads afterwards, relying on AsyncTask running those two steps in order.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCartItemsCountTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Starts at zero, so a failed request, or a missing or null cart_count key, reports 0.
     */
    private int itemCount = 0;

    public interface TaskCallback {
        void onFinish(boolean isOK, int itemCont);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetCartItemsCountTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;

        try {
            MWMainActivity context = (MWMainActivity)mContext;
            MwPref mwPref = context.getPref();
            if( mwPref != null ) {
                MwBase.RetVal retVal = new MwMall(mwPref).getCartItemsCount();
                if( retVal.isOK() ) {
                    // The flag follows the API status alone. A body that fails to parse as JSON
                    // still yields true, with the count left at 0.
                    isOK = true;
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        if (!jsonObject.isNull("cart_count")) {
                            itemCount = jsonObject.getInt("cart_count");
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

        if( callback != null ) {
            callback.onFinish(result, itemCount);
        }
    }
}
