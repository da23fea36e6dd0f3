/*
 * Fetches the current user's store order list on a background thread and delivers it to a callback
 * on the UI thread. doInBackground uses the activity's MwPref to build an MwMall client and parses
 * a successful reply into mallOrders. onPostExecute passes that field with the success flag.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallOrder;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetStoreOrderListTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;
    private ArrayList<MallOrder> mallOrders;

    public GetStoreOrderListTask(Context context){
        mContext = context;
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
                MwBase.RetVal val = mwMall.getStoreOrderList();

                if (val.isOK()) {
                    ret = true;
                    // ret is already true here, so if parsing throws the callback receives ok true
                    // with a null list; callers should check the list as well as the flag.
                    mallOrders = MallOrder.getInstances(val.ret_str);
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
        if (callback != null)
            callback.onFinish(ok, mallOrders);
    }

    public interface TaskCallback {
        void onFinish(boolean ok, ArrayList<MallOrder> mallOrders);
    }
}
