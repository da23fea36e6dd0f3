/*
 * Fetches one page of mall products that match a search key in the background. On the UI thread it
 * hands the success flag and the parsed list to an optional callback. products stays null unless
 * the call succeeds and parsing completes. A null pref, a reply that is not OK or any exception
 * gives false with a null list.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class SearchProductTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String searchKey;
    private int page;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask orders these steps, so the UI
     * thread sees the value that was stored.
     */
    private ArrayList<MallProduct> products;

    public interface TaskCallback {
        void onFinish(boolean success, ArrayList<MallProduct> products);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public SearchProductTask(Context context, String searchKey, int page) {
        mContext = context;
        this.searchKey = searchKey;
        this.page = page;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) mContext;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal ret_val = mwMall.searchProduct(searchKey, page);
                if (ret_val.isOK()) {
                    // Parsing comes before ret is set. If getInstances throws, ret stays false and
                    // products stays null.
                    products = MallProduct.getInstances(ret_val.ret_str);
                    ret = true;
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
            // The callback always runs when set. On failure it gets false with a null list, so
            // callers should check the flag before using products.
            callback.onFinish(aBoolean, products);
        }
    }
}
