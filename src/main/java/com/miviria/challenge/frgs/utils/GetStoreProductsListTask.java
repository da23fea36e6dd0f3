/*
 * Loads one page of products for a store category on a background thread and returns the page
 * title and product list to a callback on the UI thread. doInBackground reads the top-level
 * "title" and "vip_level" from the JSON reply and parses the same reply into MallProduct objects.
 * It stamps each product with that VIP level and stores title and products in fields for
 * onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStoreProductsListTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;
    private MallCategory mallCategory;
    private int page;
    /**
     * Stays null unless the reply carries a non-null "title".
     */
    private String title = null;
    private ArrayList<MallProduct> products;

    public GetStoreProductsListTask(Context context, MallCategory mallCategory, int page){
        mContext = context;
        this.mallCategory = mallCategory;
        this.page = page;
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
                MwBase.RetVal val = mwMall.getStoreProductsList(mallCategory, page);

                if (val.isOK()) {
                    ret = true;

                    // Defaults to 0 when the reply is empty, lacks "vip_level" or is not valid
                    // JSON; every product then gets 0.
                    int vipLevel = 0;

                    if(!TextUtils.isEmpty(val.ret_str)) {
                        // A header that fails to parse only loses the title and VIP level; product
                        // parsing below still runs.
                        try {
                            JSONObject obj = new JSONObject(val.ret_str);
                            if(!obj.isNull("title"))
                                title = obj.getString("title");

                            if(!obj.isNull("vip_level"))
                                vipLevel = obj.getInt("vip_level");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    products = MallProduct.getInstances(val.ret_str);

                    // For example, a reply with "vip_level" 2 and three products leaves all three
                    // with setVipLevel(2); a null or empty list skips the loop.
                    if(products != null && products.size() > 0) {
                        for(int i=0; i<products.size(); i++) {
                            MallProduct prod = products.get(i);
                            prod.setVipLevel(vipLevel);

                            products.set(i, prod);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including one from product parsing after ret was set, turns the
            // result to false.
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        super.onPostExecute(ok);
        if (callback != null)
            callback.onFinish(ok, title, products);
    }

    public interface TaskCallback {
        void onFinish(boolean ok, String title, ArrayList<MallProduct> products);
    }
}
