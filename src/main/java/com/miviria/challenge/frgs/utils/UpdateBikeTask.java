/*
 * Saves a bike to the server, creating it when its id is -1 and updating it otherwise, then hands
 * the outcome and the bike to an optional callback on the main thread. For a new bike, the id the
 * server returns under "id" is written into the same Bike instance, so the callback receives it
 * with its server id. Preferences come from the context, which must be a RecordEditActivity or an
 * MWMainActivity. The callback is read in onPostExecute, so it should be set before the task is
 * executed.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Bike;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBikeTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result, Bike bike);
    }

    private Context mContext;
    private Bike mBike;
    /**
     * With no callback set, the result is computed but nothing is notified.
     */
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public UpdateBikeTask(Context context, Bike bike) {
        mContext = context;
        mBike = bike;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = null;
            // Any other context type fails the MWMainActivity cast; the exception is caught and
            // the task returns false.
            if (mContext instanceof RecordEditActivity) {
                pref = ((RecordEditActivity) mContext).getPref();
            } else {
                pref = ((MWMainActivity) mContext).getPref();
            }

            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);
                long bike_id = mBike.getId();

                MwBase.RetVal retVal;

                // -1 marks a bike not yet stored; both paths call addOwnerBikes and differ only in
                // the flag, false for a new bike and true for an existing one.
                if (bike_id == -1) {
                    retVal = mwEquipment.addOwnerBikes(mBike, false);
                } else {
                    retVal = mwEquipment.addOwnerBikes(mBike, true);
                }

                if (retVal.isOK()) {
                    result = true;

                    // Only a created bike needs its id from the reply; for example, a reply of
                    // {"id":42} sets the id to 42.
                    if (bike_id == -1) {
                        try {
                            JSONObject jNode = new JSONObject(retVal.ret_str);
                            String name = "id";

                            // isNull is true for a missing key as well as a JSON null, so in
                            // either case the id stays -1.
                            if(!jNode.isNull(name)) {
                                try {
                                    mBike.setId(jNode.getLong(name));
                                } catch (final NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A successful save stays true even if the reply could not be parsed, so the callback can
        // see true with the id still -1.
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, mBike);
        }
    }
}
