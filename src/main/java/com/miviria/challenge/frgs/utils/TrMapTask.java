/*
 * Downloads the map data of one training record in the background. If the map fragment and its
 * view still exist, it makes the view visible and draws the map on it. The optional callback
 * receives the parsed map only after it has been drawn. It does not run when the download fails,
 * when the fragment is gone or when the fragment has no view.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class TrMapTask extends AsyncTask<Void, Void, TrainingRecord.Map>
{
    Context _ctx;
    TrainingRecord _tr;
    /**
     * Weak, so a fragment destroyed during the download is skipped rather than drawn on.
     */
    final WeakReference<GMapFragment> _gmapfrg_ref;
    private TaskCallback taskCallback = null;

    public interface TaskCallback {
        public void getMapData(TrainingRecord.Map map);
    }
    public TrMapTask(Context ctx, TrainingRecord tr, GMapFragment gmapfrg)
    {
        _ctx = ctx;
        _tr = tr;
        _gmapfrg_ref = new WeakReference<GMapFragment>(gmapfrg);
    }

    public void setupTaskCallback(TrMapTask.TaskCallback callback) {
        this.taskCallback = callback;
    }

    @Override
    protected TrainingRecord.Map doInBackground(Void... voids)
    {
        try {
            // Any failure, including a context that is not an MWMainActivity, yields null, and
            // onPostExecute then does nothing.
            MwPref pref = ((MWMainActivity)_ctx).getPref();
            if(pref != null) {
                MwRecord rec = new MwRecord(pref);

                MwBase.RetVal ret = rec.getRecordMap(_tr._id);
                if(ret.isOK())
                {
                    return TrainingRecord.Map.getInstance(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(TrainingRecord.Map m)
    {
        super.onPostExecute(m);
        GMapFragment fr = _gmapfrg_ref.get();
        if(m != null && fr != null) {
            // A NullPointerException thrown while drawing is printed, and the callback is then
            // skipped.
            try {
                View gmv = fr.getView();
                // A fragment returns no view before its layout is created or after it is
                // destroyed; in that case nothing is shown.
                if(gmv != null) {
                    gmv.setVisibility(View.VISIBLE);
                    fr.showMap(m, true, _tr);
                    if (taskCallback != null) {
                        taskCallback.getMapData(m);
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }
}
