/*
 * Removes the planned race item from a race on the server in the background, then on the UI thread
 * clears the race's plan and sets the attend button back to its will-attend text. doInBackground
 * returns true only when removeRacePlan reports ErrorType.OK. Any exception gives false and leaves
 * the race and the button untouched, including a context that is not an MWMainActivity.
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
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class RaRemovePlanTask extends AsyncTask<Void, Void, Boolean> {
    Context _ctx;
    Race _race;
    /**
     * The views are held weakly so a pending task does not keep them alive. Each one must be read
     * back and checked for null before use.
     */
    final WeakReference<RelativeLayout> _info_layout_ref;
    final WeakReference<Button> willAttendButtonRef;

    public RaRemovePlanTask(Context _ctx, Race _race_item, RelativeLayout info_rl, Button ra_plan_btn) {
        this._ctx = _ctx;
        this._race = _race_item;

        _info_layout_ref = new WeakReference<>(info_rl);
        willAttendButtonRef = new WeakReference<>(ra_plan_btn);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        try {
            MWMainActivity parent_mw = (MWMainActivity) this._ctx;
            MwPref pref = parent_mw.getPref();
            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                // Needs _race to have a planned item. If getPlanedRaceItem returns null, the call
                // throws, the catch below takes it and the task reports false.
                MwBase.ErrorType ret_error = mwRace.removeRacePlan(_race.getId(), _race.getPlanedRaceItem().getRaceItemId());
                if (ret_error == MwBase.ErrorType.OK) {
                    ret = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            // The local plan is cleared only after the server confirmed the removal, so a failure
            // keeps the race and the button in their planned state.
            _race.setPlaned(null);
            Button btn = willAttendButtonRef.get();
            if (btn != null) {
                btn.setText(R.string.will_attend);
            }
        }
    }
}
