/*
 * Loads the record summaries for a numeric query id and appends them straight into a
 * RecordSummaryFragment adapter, with no callback. doInBackground parses the "recordSummary" array
 * of an OK reply, builds a RecordSummary from each element and keeps the non-null ones.
 * onPostExecute adds the list to the adapter and refreshes it on the UI thread. Only JSONException
 * is caught, so any other exception, including a failed cast of the context to MWMainActivity,
 * propagates out of doInBackground.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRaceRecord;
import com.miviria.challenge.datas.RecordSummary;
import com.miviria.challenge.frgs.RecordSummaryFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecordSummary extends AsyncTask<Void, Void, ArrayList<RecordSummary>> {

    private static final String TAG = GetRecordSummary.class.getSimpleName();
    private Context mContext;
    private long mQueryId;
    /**
     * Supplied by the fragment; the task only calls add and notifyDataSetChanged on it, both on
     * the UI thread.
     */
    private RecordSummaryFragment.RecordSummaryAdapter mAdapter;

    public GetRecordSummary(Context context, long id, RecordSummaryFragment.RecordSummaryAdapter adapter) {
        mContext = context;
        mQueryId = id;
        mAdapter = adapter;
    }

    @Override
    protected ArrayList<RecordSummary> doInBackground(Void... params) {

        MwPref pref = ((MWMainActivity) mContext).getPref();
        ArrayList<RecordSummary> ret = new ArrayList<>();
        if (pref != null) {

            MwRaceRecord tmp = new MwRaceRecord(pref);
            MwBase.RetVal rVal = tmp.getRecordSummary(mQueryId);
            if (rVal.isOK()) {
                try {
                    JSONObject tmpObj = new JSONObject(rVal.ret_str);
                    if (!tmpObj.isNull("recordSummary")) {
                        JSONArray array = tmpObj.getJSONArray("recordSummary");
                        for (int idx = 0; idx < array.length(); idx++) {
                            // Each element is re-parsed from its string form into a fresh
                            // JSONObject before RecordSummary.newInstance reads it.
                            JSONObject js = new JSONObject(array.get(idx).toString());
                            RecordSummary recordSummary = RecordSummary.newInstance(js);
                            // newInstance can return null, and such entries are dropped rather
                            // than added.
                            if (recordSummary != null) {
                                ret.add(recordSummary);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop, but summaries added before it are kept and
                    // still shown.
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    @Override
    protected void onPostExecute(ArrayList<RecordSummary> recordSummaries) {
        super.onPostExecute(recordSummaries);

        // Runs even when the list is empty, so the adapter is refreshed after every load.
        mAdapter.add(recordSummaries);
        mAdapter.notifyDataSetChanged();
    }
}
