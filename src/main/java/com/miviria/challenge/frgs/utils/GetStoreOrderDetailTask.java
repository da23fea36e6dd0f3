/*
 * Fetches the detail lines of one store order, identified by the orderId given to the constructor,
 * on a background thread and returns them to a callback on the UI thread. The parsed list is kept
 * in the details field between doInBackground and onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallOrderDetail;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetStoreOrderDetailTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;
    private String orderId;
    private ArrayList<MallOrderDetail> details;

    public GetStoreOrderDetailTask(Context context, String orderId){
        mContext = context;
        this.orderId = orderId;
    }

    public void setTaskCallback(TaskCallback callback){
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {

            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal val = mwMall.getStoreOrderDetail(orderId);

                if (val.isOK()) {
                    // Parsing comes before ret = true, so an exception here leaves the result
                    // false; details is null whenever ok is false.
                    details = MallOrderDetail.getInstances(val.ret_str);
                    ret = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        // Whenever a callback is set it is called, including with false and null details.
        if (callback != null)
            callback.onFinish(ok, details);
    }

    public interface TaskCallback {

        void onFinish(boolean ok, ArrayList<MallOrderDetail> retData);
    }

}
