/*
 * Reads the current user's coupon count from MwMall in the background and reports it, with a
 * success flag, to an optional callback on the UI thread.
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

public class GetCouponCountTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        public void onFinish(boolean success, int couponCount);
    }

    /**
     * Defaults to 0 and keeps that value when coupon_count is missing or null, or when the body
     * fails to parse.
     */
    private int couponCount = 0;
    private Context mContext;
    private TaskCallback callback = null;

    public GetCouponCountTask(Context context){
        super();
        mContext = context;
    }

    public void setTaskCallback(TaskCallback refresh){
        callback = refresh;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            MwPref mwpref = ((MWMainActivity) mContext).getPref();
            if (mwpref != null) {
                MwMall mwMall = new MwMall(mwpref);
                MwBase.RetVal rv = mwMall.getMyCoupons();
                if (rv.isOK()) {
                    // Success reflects only the server reply: a body that fails to parse still
                    // reports true with a count of 0.
                    ret = true;
                    try {
                        JSONObject obj = new JSONObject(rv.ret_str);
                        if (!obj.isNull("coupon_count")) {
                            couponCount = obj.getInt("coupon_count");
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            // Called whenever a callback is set, including on failure, where success is false and
            // the count is 0.
            callback.onFinish(success, couponCount);
        }
    }
}
