/*
 * Sends a star score and a text for a race off the UI thread as fire-and-forget. The raw AsyncTask
 * returns null and has no callback, so the caller never learns whether it worked; only a debug log
 * records an OK reply. The preferences that carry the session come from whichever of the two known
 * activity types is the context.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRating;
import com.miviria.challenge.utils.prefs.MwPref;

public class AddRatingTask  extends AsyncTask{
    private static final String TAG = AddRatingTask.class.getSimpleName();
    private Context context;
    private String desc;
    private int score;
    private String raceId;

    public AddRatingTask(Context context, String raceId, int stars, String desc) {
        this.context = context;
        this.raceId = raceId;
        this.score = stars;
        this.desc = desc;
    }


    @Override
    protected Object doInBackground(Object[] params) {

        try {
            MwPref pref = null;
            // Only these two host types are recognised. Any other context leaves pref null, and
            // the request is skipped without an error.
            if (context instanceof MWMainActivity) {
                pref = ((MWMainActivity) context).getPref();
            }
            if (context instanceof RecordEditActivity) {
                pref = ((RecordEditActivity) context).getPref();
            }
            if (pref != null) {
                // The stars given to the constructor are sent unchanged as the score.
                MwBase.RetVal val = new MwRating(pref).addRaceRating(raceId, score, desc);
                if (val.isOK()) {
                    Log.d(TAG, "ok = " + val.ret_str.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
