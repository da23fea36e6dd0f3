/*
 * Downloads the ratings for one mall product in the background and returns them together with a
 * success flag. doInBackground calls MwMall.getProductRatings with the product id and parses the
 * reply into the productRatings field. onPostExecute passes both the flag and that field to the
 * callback registered through setTaskCallback.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallProductRating;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetProductRatingsTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private int productId;

    /**
     * Filled only on a successful reply; otherwise it stays null, so the callback receives null
     * alongside false.
     */
    private ArrayList<MallProductRating> productRatings;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<MallProductRating> productRatings);
    }

    public GetProductRatingsTask(Context context, int id) {
        mContext = context;
        productId = id;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        try {
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if(pref != null){
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal rv = mwMall.getProductRatings(productId);
                if(rv.isOK()){
                    productRatings = MallProductRating.getInstances(rv.ret_str);
                    // Set only after parsing returns, so an exception from getInstances leaves the
                    // result false.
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
        if(callback != null) callback.onFinish(result, productRatings);
    }

}
