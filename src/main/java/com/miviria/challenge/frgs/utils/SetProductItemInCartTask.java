package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Sets the quantity of one product in the shopping cart on the server, on a background thread. It
 * then reports success or failure to an optional callback on the UI thread. The product id and
 * quantity come from the constructor and are sent as given.
 */
public class SetProductItemInCartTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result);
    }

    private Context mContext;
    private int productId;
    private int quantity;
    private TaskCallback callback = null;

    public SetProductItemInCartTask(Context context, int id, int quantity) {
        this.mContext = context;
        this.productId = id;
        this.quantity = quantity;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean success = false;
        try{
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            if(pref!=null){
                MwMall mr = new MwMall(pref);
                MwBase.RetVal rv;
                // No bounds are applied to quantity here, so zero or negative values reach
                // setProductItemInCart as they are.
                rv = mr.setProductItemInCart(productId, quantity);
                if(rv.isOK()){
                    success = true;
                }
            }
        }catch (Exception e){
            // Any exception, including a failed cast of the context, results in false.
            e.printStackTrace();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(callback != null) {
            // The callback is called only if set before the task completes, and it receives no
            // server detail beyond the flag.
            callback.onFinish(result);
        }
    }
}
