/*
 * Saves shoes to the server, creating them when their id is null and editing them otherwise, then
 * passes the outcome and the shoes to an optional callback on the main thread. For created shoes,
 * the reply's "shoes_id" is read as a string and stored on the same Shoes object, so the callback
 * sees the new id. Preferences come from the context, which must be a RecordEditActivity or an
 * MWMainActivity. Unlike bikes, new shoes are recognised by a null id rather than -1, and creating
 * and editing use two separate equipment calls.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateShoesTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        void onFinish(boolean result, Shoes shoes);
    }

    private Context mContext;
    private Shoes mShoes;
    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public UpdateShoesTask(Context context, Shoes shoes) {
        mContext = context;
        mShoes = shoes;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;

        try {
            MwPref pref = null;
            if (mContext instanceof RecordEditActivity) {
                pref = ((RecordEditActivity) mContext).getPref();
            } else {
                pref = ((MWMainActivity) mContext).getPref();
            }

            if (pref != null) {
                MwEquipment mwEquipment = new MwEquipment(pref);
                String shoes_id = mShoes.getId();

                MwBase.RetVal retVal;

                // A null id marks shoes not yet stored on the server.
                if (shoes_id == null) {
                    retVal = mwEquipment.addOwnerShoes(mShoes, null);
                } else {
                    retVal = mwEquipment.editOwnerShoes(mShoes, null);
                }

                if (retVal.isOK()) {
                    result = true;

                    // Only created shoes need their id from the reply; edited shoes already have
                    // one.
                    if (shoes_id == null) {
                        try {
                            JSONObject jNode = new JSONObject(retVal.ret_str);
                            String name = "shoes_id";

                            if(!jNode.isNull(name)) {
                                // getString coerces a numeric value to text, so a reply of
                                // {"shoes_id":17} stores "17".
                                String data = jNode.getString(name);
                                try {
                                    mShoes.setId(data);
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

        // The result stays true even if the reply could not be parsed, so the callback can receive
        // true while the id is still null.
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, mShoes);
        }
    }
}
