/*
 * Submits a mall order in the background and hands the caller either a payment URL or a server
 * error message. doInBackground gets preferences from the hosting MWMainActivity, posts the
 * MallOrderInfo through MwMall.createOrder and parses the JSON reply. It stores payment_url and
 * error_msg in fields that onPostExecute later reads on the main thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallOrderInfo;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * When a callback is set, exactly one of these fires per run: onFinish with the URL on
     * success, or createFailed otherwise.
     */
    public interface TaskCallback {
        void onFinish(boolean isSuccess, String paymentUrl);
        void createFailed(String errorMsg);
    }

    private TaskCallback callback = null;
    private MallOrderInfo mallOrderInfo;
    private Context mContext;
    /**
     * Both stay null unless an OK reply carries the matching non-null key; they are written on the
     * worker thread and read in onPostExecute.
     */
    private String errorMessage, paymentUrl;

    public CreateOrderTask(Context context, MallOrderInfo orderInfo) {
        this.mContext = context;
        mallOrderInfo = orderInfo;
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
                MwBase.RetVal val = mwMall.createOrder(mallOrderInfo);
                // Success needs both an OK reply and a non-null payment_url, so an OK reply
                // without that key is still reported through createFailed.
                if (val.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(val.ret_str);

                        if (!jsonObject.isNull("payment_url")) {
                            paymentUrl = jsonObject.getString("payment_url");
                            result = true;
                        }

                        // error_msg is captured whether or not payment_url was present, but it
                        // reaches the caller only through createFailed; after a non-OK reply or an
                        // exception it is null.
                        if (!jsonObject.isNull("error_msg")) {
                            errorMessage = jsonObject.getString("error_msg");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
            if (result) {
                callback.onFinish(result, paymentUrl);

            } else {
                callback.createFailed(errorMessage);
            }
        }
    }


}
