/*
 * Fills in the detail of a product the caller already holds by requesting it from the store by the
 * product's id on a background thread. The mallProduct field starts as the constructor's argument
 * and is replaced on success by the result of MallProduct.updateDetail. onPostExecute hands
 * whichever object the field holds to the callback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetStoreProductDetailTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;
    private MallProduct mallProduct;

    public GetStoreProductDetailTask(Context context, MallProduct mallProduct){
        mContext = context;
        this.mallProduct = mallProduct;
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
                // mallProduct must be non-null; a null one throws inside the try and the task
                // reports false.
                MwBase.RetVal val = mwMall.getStoreProductDetail(mallProduct.getId());

                if (val.isOK()) {
                    ret = true;
                    mallProduct = MallProduct.updateDetail(mallProduct, val.ret_str);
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
        // When the update did not happen, the callback gets the product exactly as it was passed
        // in.
        if (callback != null)
            callback.onFinish(ok, mallProduct);
    }

    public interface TaskCallback {
        void onFinish(boolean ok, MallProduct mallProduct);
    }
}
