/*
 * Retrieves the cart contents from the mall API in the background. It then hands a MallCart built
 * from the response, together with a success flag, to a callback on the main thread. The cart is
 * kept in a field between doInBackground and onPostExecute.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallCart;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetCartItemsTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private MallCart mallCart;

    public interface TaskCallback {
        void onFinish(boolean isOK, MallCart mallCart);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetCartItemsTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;

        try {
            MWMainActivity context = (MWMainActivity)mContext;
            MwPref mwPref = context.getPref();
            if( mwPref != null ) {
                MwBase.RetVal retVal = new MwMall(mwPref).getCartItems();
                if( retVal.isOK() ) {
                    // The flag is set before parsing. If MallCart.getInstances throws, the flag is
                    // already true and the cart field stays null, so the callback can receive true
                    // with no cart.
                    isOK = true;
                    mallCart = MallCart.getInstances(retVal.ret_str);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if( callback != null ) {
            callback.onFinish(result, mallCart);
        }
    }
}
