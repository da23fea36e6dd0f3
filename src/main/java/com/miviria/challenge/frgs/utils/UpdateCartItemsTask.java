/*
 * Changes the quantity of one mall cart item on the server and, if the server accepts, sets the
 * same quantity on the local item, then tells an optional callback whether it worked. The item key
 * is captured when the task is built and is what identifies the entry to the server. The context
 * must be an MWMainActivity; any failure returns false and leaves the local item as it was.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MallCartItem;
import com.miviria.challenge.utils.prefs.MwPref;

public class UpdateCartItemsTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result);
    }

    private Context mContext;
    private MallCartItem mallCartItem;
    private String key;
    private int newQuantityInCart;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public UpdateCartItemsTask(Context context, MallCartItem mallCartItem, int newQuantity) {
        mContext = context;
        this.mallCartItem = mallCartItem;
        // Read once here, so a later change to the item's key does not change which cart entry
        // this task updates.
        key = mallCartItem.getKey();
        newQuantityInCart = newQuantity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();

            if (pref != null) {
                MwMall mwMall = new MwMall(pref);
                MwBase.RetVal retVal = mwMall.updateCartItems(newQuantityInCart, key);
                if (retVal.isOK()) {
                    result = true;
                    // Local state changes only after an OK reply; for example, an item at 2 asked
                    // to go to 3 becomes 3 on success and stays 2 on failure. This write happens
                    // on the worker thread, before onPostExecute runs.
                    mallCartItem.setQuantityInCart(newQuantityInCart);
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
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
