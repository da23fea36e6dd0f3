/*
 * Requests the checkout form fields for the cart from the mall API in the background. It then
 * gives the success flag and a MallCartCheckoutField parsed from the response to a callback on the
 * main thread. The parsed value lives in a field between the two phases.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallCartCheckoutField;
import com.miviria.challenge.utils.prefs.MwPref;

public class GetCheckoutFieldsTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private MallCartCheckoutField checkoutField;

    public interface TaskCallback {
        void onFinish(boolean isOK, MallCartCheckoutField checkoutField);
    }

    private TaskCallback callback = null;
    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetCheckoutFieldsTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;

        try {
            MWMainActivity context = (MWMainActivity)mContext;
            MwPref mwPref = context.getPref();
            if( mwPref != null ) {
                MwBase.RetVal retVal = new MwMall(mwPref).getCheckoutFields();
                if( retVal.isOK() ) {
                    // The task is marked successful before parsing, so an exception from
                    // MallCartCheckoutField.getInstances reports true with checkoutField still
                    // null.
                    isOK = true;
                    checkoutField = MallCartCheckoutField.getInstances(retVal.ret_str);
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

        // Called on failure as well, with false and a null checkoutField.
        if( callback != null ) {
            callback.onFinish(result, checkoutField);
        }
    }
}
