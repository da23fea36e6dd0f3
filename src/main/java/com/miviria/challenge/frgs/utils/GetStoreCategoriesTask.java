/*
 * Loads the store's category list on a background thread and delivers it to a callback on the UI
 * thread. doInBackground asks MwMall for the categories, using the activity's MwPref, and parses
 * the reply into the categories field, which onPostExecute then hands over.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetStoreCategoriesTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private TaskCallback callback = null;
    private ArrayList<MallCategory> categories;

    public GetStoreCategoriesTask(Context context){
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
                MwBase.RetVal val = mwMall.getStoreCategories();

                if (val.isOK()) {
                    ret = true;
                    // If parsing throws here, ret is already true but categories stays null.
                    categories = MallCategory.getInstances(val.ret_str);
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
        // The callback runs only when categories is non-null. A request that fails (categories is
        // never set) or a parse that throws therefore produces no callback at all, so callers
        // never see ok as false.
        if (callback != null && categories != null)
            callback.onFinish(ok, categories);
    }

    public interface TaskCallback {
        void onFinish(boolean ok, ArrayList<MallCategory> ret_str);
    }
}
