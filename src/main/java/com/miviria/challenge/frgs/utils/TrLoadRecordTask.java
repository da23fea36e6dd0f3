/*
 * Fetches one training record's JSON by its ID in the background and, on success, opens
 * RecordEditActivity with that JSON passed under the "view_training_record_json" extra.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.utils.prefs.MwPref;

public class TrLoadRecordTask extends AsyncTask<Void, Void, String>
{
    Context _ctx;
    String _tid;

    public TrLoadRecordTask(Context ctx, String tid)
    {
        _ctx = ctx;
        _tid = tid;
    }


    @Override
    protected String doInBackground(Void... voids)
    {
        try {
            // A missing preference object, a failed request or any exception, including a context
            // that is not an MWMainActivity, all end in null.
            MwPref pref = ((MWMainActivity)_ctx).getPref();
            if(pref != null)
            {
                MwRecord rec = new MwRecord(pref);

                MwBase.RetVal ret = rec.getTrainingRecord(_tid);
                if(ret.isOK())
                {
                    return ret.ret_str;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String jsonstr)
    {
        super.onPostExecute(jsonstr);
        // Null means the load failed, so no screen is opened and nothing else signals the failure.
        if(jsonstr != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("view_training_record_json", jsonstr);
            final Intent it = new Intent(_ctx, RecordEditActivity.class);
            it.putExtras(bundle);
            _ctx.startActivity(it);
        }
    }
}
