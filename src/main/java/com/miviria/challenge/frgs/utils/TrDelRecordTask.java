package com.miviria.challenge.frgs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Deletes a training record on the server and, once that succeeds, deletes the matching local
 * training, then restarts the main screen. Its preferences come from a new MwPref built on the
 * context rather than from the activity. In onPostExecute the context must still be an Activity,
 * because it is used to start MWMainActivity and finish the current screen.
 */
public class TrDelRecordTask extends AsyncTask<Void, Void, Boolean> {
    Context _ctx;
    TrainingRecord _tr;
    Training _training;

    public TrDelRecordTask(Context ctx, TrainingRecord tr, Training training) {
        _ctx = ctx;
        _tr = tr;
        _training = training;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        MwBase.RetVal ret;
        Boolean result;

        try {
            result = Boolean.FALSE;

            MwPref pref = new MwPref(_ctx);
            MwRecord mwrecord = new MwRecord(pref);
            // The record is identified by the _id of the TrainingRecord given to the constructor.
            ret = mwrecord.deleteTrainingRecord(_tr._id);
            if (ret.isOK()) {
                // The local copy is removed only after the server confirms. A null training means
                // there is no local copy to delete.
                if (_training != null) {
                    MyTracksProviderUtils provider_utils = MyTracksProviderUtils.Factory.get(_ctx);
                    provider_utils.deleteTraining(_training.getId());
                }
                result = Boolean.TRUE;
            }
        } catch (Exception e) {
            // If the local delete throws after the server delete succeeded, the task still reports
            // false.
            result = Boolean.FALSE;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        // doInBackground never returns null, so unboxing here is sound. On failure nothing happens
        // and the user stays on the current screen.
        if (result) {
            Activity act = (Activity) _ctx;
            Intent intent = new Intent(act, MWMainActivity.class);
            act.startActivity(intent);
            // Finishing the current activity removes it from the back stack after MWMainActivity
            // starts.
            act.finish();
        }
    }
}
