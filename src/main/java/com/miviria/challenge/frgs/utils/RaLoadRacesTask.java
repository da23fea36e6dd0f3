/*
 * Loads the races of a country for either a whole month or a single day through MwRace. It
 * delivers the list to a race adapter, a callback, or both. The month constructor sets the year,
 * month and adapter, while the date constructor sets targetDate and leaves the adapter null. The
 * public taskCallback field must be assigned before execute() to receive the result.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRace;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.EventView;

import java.util.ArrayList;

public class RaLoadRacesTask extends AsyncTask<Void, Void, ArrayList<Race>> {

    private final Context mContext;
    /**
     * Null when the date constructor is used, in which case only taskCallback sees the list.
     */
    private EventView.RaceAdapter mAdapter = null;
    int _country_id;
    int _year;
    int _month;
    /**
     * Read in onPostExecute, so it must be assigned before the task finishes; it is called even
     * when the list is null.
     */
    public TaskCallback taskCallback;
    /**
     * A null or empty value selects the month query built from _year and _month.
     */
    String targetDate;

    public interface TaskCallback {
        void raceLoadFinish(ArrayList<Race> raceList);
    }

    public RaLoadRacesTask(int country_id, int year, int month, Context context, EventView.RaceAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
        _country_id = country_id;
        _year = year;
        _month = month;
    }

    public RaLoadRacesTask(Context context, int country_id, String targetDate){
        mContext = context;
        _country_id = country_id;
        this.targetDate = targetDate;
    }

    @Override
    protected ArrayList<Race> doInBackground(Void... unused) {
        ArrayList<Race> list = null;
        try {
            // prefs come from either supported activity type; any other context leaves pref null
            // and the result null.
            MwPref pref = null;
            if (mContext instanceof MWMainActivity) {
                MWMainActivity mainActivity = (MWMainActivity) mContext;
                pref = mainActivity.getPref();
            }
            if (mContext instanceof RecordEditActivity) {
                RecordEditActivity recordEditActivity = (RecordEditActivity) mContext;
                pref = recordEditActivity.getPref();
            }

            if (pref != null) {
                MwRace mwRace = new MwRace(pref);
                MwBase.RetVal rVal;
                // Uses the same month string as both bounds, with the year as is and the month
                // zero-padded to two digits, so month 3 becomes "03".
                if (targetDate == null || targetDate.isEmpty()) {
                    rVal = mwRace.getRaceList(String.valueOf(_country_id),
                            String.format("%d-%02d", _year, _month),
                            String.format("%d-%02d", _year, _month));
                } else {
                    // The day string is passed unchanged as both the start and the end of the
                    // range.
                    rVal = mwRace.getRaceListWithDay(String.valueOf(_country_id),
                            targetDate,
                            targetDate);
                }

                if (rVal.isOK()) {
                    list = Race.getInstances(rVal.ret_str);
                }
            }


        } catch (Exception e) {
            // Any exception leaves list null, which is still delivered to the adapter and the
            // callback.
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<Race> list) {
        super.onPostExecute(list);
        // The old rows are cleared before the new list is added, so a failed load leaves the
        // adapter empty.
        if(mAdapter != null){
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.add(list);
        }

        if(taskCallback != null)
            taskCallback.raceLoadFinish(list);
    }
}
