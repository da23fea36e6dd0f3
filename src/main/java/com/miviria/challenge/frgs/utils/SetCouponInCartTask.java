/*
 * Applies a coupon number to the mall cart in the background and reports success plus an optional
 * message to a callback on the UI thread. On a failed reply the body is read for error_msg, and
 * that text becomes the message. On success, on a null pref or on an exception, message stays
 * null.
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

public class SetCouponInCartTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String couponNumber;
    /**
     * Holds the server's error text. It is set only when a failed reply carried a non-null
     * error_msg.
     */
    private String message;

    public interface TaskCallback {
        void onFinish(boolean success, String message);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SetCouponInCartTask(Context context, String couponNumber) {
        mContext = context;
        this.couponNumber = couponNumber;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal ret_val = mwMall.setCouponInCart(couponNumber);
                if (ret_val.isOK()) {
                    ret = true;
                } else {
                    try {
                        // A body that is not JSON is logged and ignored, so message stays null.
                        // For example, a failed reply of {"error_msg":"expired"} sets message to
                        // "expired".
                        JSONObject json = new JSONObject(ret_val.ret_str);
                        if (!json.isNull("error_msg")) {
                            message = json.getString("error_msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // message is passed even on success, when it is null. Callers should read it only when
            // success is false.
            callback.onFinish(aBoolean, message);
        }
    }
}
