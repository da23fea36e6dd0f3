/*
 * Removes a coupon from the cart through MwMall.deleteCouponInCart and reports whether it worked,
 * together with the server's error message when it did not. doInBackground uses preferences from
 * the hosting MWMainActivity and, on failure, parses error_msg into the message field.
 * onPostExecute reads that field on the main thread and passes both values to the callback.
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

public class DeleteCouponInCartTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private TaskCallback callback = null;
    /**
     * message stays null on success, when pref is null, and when a failed reply has no error_msg
     * or is not valid JSON.
     */
    private String couponNumber, message;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, String message);
    }

    public DeleteCouponInCartTask(Context context, String couponNumber) {
        mContext = context;
        this.couponNumber = couponNumber;
    }

    public void setTaskCallback(TaskCallback taskCallback) {
        callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;

        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);

                MwBase.RetVal retVal = mwMall.deleteCouponInCart(couponNumber);
                if (retVal.isOK()) {
                    isSuccess = true;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);

                        if (!jsonObject.isNull("error_msg")) {
                            message = jsonObject.getString("error_msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (callback != null) {
            callback.onFinish(isSuccess, message);
        }
    }

}
