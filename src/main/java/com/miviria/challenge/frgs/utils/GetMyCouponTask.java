/*
 * Loads the user's coupons through MwMall on a background thread and delivers them to a callback
 * on the UI thread. doInBackground stores the parsed coupons in a field and returns whether the
 * request succeeded. onPostExecute combines that flag with a null check before calling back.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.datas.MyCoupon;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMyCouponTask extends AsyncTask<Void, Void, Boolean> {

  private Context mContext;

  public GetMyCouponTask(Context context) {
    mContext = context;
  }

  public interface TaskCallback {
    void onFinish(boolean load, ArrayList<MyCoupon> list);
  }

  private TaskCallback callback = null;

  public void setTaskCallback(TaskCallback taskCallback) {
    this.callback = taskCallback;
  }

  /**
   * Null when preferences are missing, the reply is not OK or an exception is caught;
   * onPostExecute uses this null to set the load flag it reports.
   */
  private ArrayList<MyCoupon> myCoupons;

  @Override
  protected Boolean doInBackground(Void... params) {

    boolean load = false;

    try{
      MwPref pref = ((MWMainActivity)mContext).getPref();
      if (pref!=null) {
        MwMall mw = new MwMall(pref);
        MwBase.RetVal retVal = mw.getMyCoupons();
        if (retVal.isOK()) {
          // Flag set before parsing; if getInstances throws, myCoupons stays null and
          // onPostExecute reports load as false anyway.
          load = true;
          myCoupons = MyCoupon.getInstances(retVal.ret_str);
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return load;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    // The callback always fires. On failure, or when the list is null, load is false and the
    // list is empty, so the caller learns that the load failed.
    if(callback!=null)
      callback.onFinish(result && myCoupons!=null, myCoupons!=null ? myCoupons : new ArrayList<MyCoupon>());
  }
}
