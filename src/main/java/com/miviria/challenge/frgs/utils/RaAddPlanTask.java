/*
 * Registers the user's plan to attend a race item, with a comment, through MwRace. Once the server
 * accepts, it records a PlanedRaceItem on the local Race and switches the attend button's label.
 * The views are held through weak references so that a pending task does not keep them alive.
 * Nothing changes locally when the request fails.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.PlanedRaceItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class RaAddPlanTask extends AsyncTask<Void, Void, Boolean> {

    Context _ctx;
    Race _race;
    String _race_item_id;
    String _comment;
    /**
     * Weak references let the layout and button be collected while the request is running; get()
     * then returns null.
     */
    final WeakReference<RelativeLayout> _info_layout_ref;
    final WeakReference<Button> willAttenButtonRef;

    public RaAddPlanTask(Context ctx, Race race, String race_item_id, String comment,
                         RelativeLayout info_layout, Button willAttenButton){
        _ctx = ctx;
        _race = race;
        _race_item_id = race_item_id;
        _comment = comment;
        _info_layout_ref = new WeakReference<>(info_layout);
        willAttenButtonRef = new WeakReference<>(willAttenButton);
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        try {
            MWMainActivity activity = (MWMainActivity)_ctx;
            MwPref mwPref = activity.getPref();
            if(mwPref != null){
                MwRace mwRace = new MwRace(mwPref);
                // Success is judged by comparing the returned ErrorType with OK, not by a RetVal.
                if(mwRace.addRacePlan(_race.getId(), _race_item_id, _comment) == MwBase.ErrorType.OK){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // On false the Race object and the button keep their previous state.
        if(result){
            PlanedRaceItem planedRaceItem = new PlanedRaceItem(_race_item_id, _comment);
            // The local plan is recorded only after the server has accepted it, so the Race
            // mirrors the server's state.
            _race.setPlaned(planedRaceItem);

            Button btn = willAttenButtonRef.get();
            // A button that has already been collected is skipped.
            if(btn != null) btn.setText(R.string.cancel_attend);

        }
    }
}
