/*
 * Creates a race record on the server and stores the returned record_id on the RaceRecord. It then
 * uploads the record's certificate and each of its photos against that id, all on the background
 * thread. The result is true once the record call succeeded and an id is known. The return values
 * of createRecordPhoto are not read. onPostExecute adds nothing beyond the base call.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.RaceRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class RaUploadRecordTask extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    RaceRecord _race_record;

    public RaUploadRecordTask(Context mContext, RaceRecord race_record) {
        this.mContext = mContext;
        this._race_record = race_record;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) this.mContext;
            MwPref pref = parent_mw.getPref();
            MwRecord mwRecord = new MwRecord(pref);

            MwBase.RetVal ret_val = mwRecord.createRaceRecord(_race_record);
            if (ret_val.isOK()) {
                try {
                    // The reply body must be a JSON object. A parse error is swallowed and _id
                    // keeps whatever value it had, so the null check below decides whether to go
                    // on.
                    JSONObject body = new JSONObject(ret_val.ret_str);
                    if (!body.isNull("race_record_id")) {
                        _race_record._id = body.getString("race_record_id");
                    }
                } catch (JSONException ex) {
                }

                // Photos have to be attached to a record id, so without one the task stops with
                // false before any upload.
                if (_race_record._id == null) {
                    return false;
                }

                //photos
                if (_race_record._cert != null) {
                    // The certificate goes first with the flag true. The ordinary photos follow
                    // with false.
                    mwRecord.createRecordPhoto(_race_record._id, _race_record._cert, true);
                }
                // The loop runs to photoNum() but reads from _photos, so the two must agree. If
                // photoNum() is larger than the list, get throws, the catch takes it and the
                // result stays false even though the record exists.
                for (int i = 0; i < _race_record.photoNum(); ++i) {
                    PhotoItem pi = _race_record._photos.get(i);
                    mwRecord.createRecordPhoto(_race_record._id, pi, false);
                }

                ret = true;
            }

        } catch (Exception e) {
            Log.e("EA_DEMO",  "Error fetching product list",  e);
        }
        return ret;

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }
}
