/*
 * Loads one user's training records for a given year and month on a background thread, together
 * with that month's summary, then hands both to a callback on the UI thread. doInBackground makes
 * two server calls through MwRecord. The first is a month query whose reply supplies both the
 * summary and a list of record IDs with dates. The second is a bulk load of those IDs. The summary
 * reaches onPostExecute through the recordSummary field, which AsyncTask makes visible to the UI
 * thread once the background work ends.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.RecordSummaryNew;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalSummaryView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrLoadMonthRecordsTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>>
{
    //log tag
    private static final String TAG = TrLoadMonthRecordsTask.class.getSimpleName();
    
    private final Context mContext;
    private final PersonalSummaryView.MonthRecordAdapter mAdapter;
    /**
     * Progress indicator hidden once loading ends; it may be null.
     */
    ProgressBar _spinner;
    String _query_uid;
    int _year, _month;

    private TaskCallback callback = null;

    public interface TaskCallback {
        void onLoadRecordFinish(ArrayList<TrainingRecord> records, RecordSummaryNew summary);
    }

    public TrLoadMonthRecordsTask(Context mContext, PersonalSummaryView.MonthRecordAdapter adapter, String uid, int yyyy, int mm, ProgressBar spinner) {
        this.mContext = mContext;
        _spinner = spinner;
        _query_uid = uid;
        _year = yyyy;
        _month = mm;
        mAdapter = adapter;
    }

    /**
     * The callback is read only in onPostExecute, so set it before executing; without one the
     * loaded records go nowhere.
     */
    public void setTaskCallback(TaskCallback callBack) {
        this.callback = callBack;
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... voids) {

        // Every return path yields this empty list or a parsed list, so onPostExecute never
        // receives null.
        ArrayList<TrainingRecord> retArray = new ArrayList<TrainingRecord>();
        try {
            // The context must be an MWMainActivity; any other context throws a
            // ClassCastException, which the outer catch turns into an empty result.
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if(pref == null) {
                return retArray;

            }
            MwRecord rec = new MwRecord(pref);
            MwBase.RetVal ret = rec.queryTrainingRecordByMonth(0L, _query_uid, 10, _year, _month);
            if(ret.isOK()) {
                if(!TextUtils.isEmpty(ret.ret_str)) {
                    try {
                        JSONObject jso = new JSONObject(ret.ret_str);
                        // A missing or JSON-null "summary_month" leaves recordSummary null, and a
                        // parse failure here is only printed, so the record load below still runs.
                        if(!jso.isNull("summary_month"))
                            recordSummary = RecordSummaryNew.newInstance(jso.getJSONObject("summary_month"));
                    } catch(JSONException je) {
                        je.printStackTrace();
                    }
                }
                // The same reply string is parsed again for the record IDs; a null or empty ID
                // list skips the second request and returns the empty list.
                ArrayList<TrainingRecord.TrainingRecordIDDate> tr_ids = TrainingRecord.getIDDateList(ret.ret_str);
                if(tr_ids != null && tr_ids.size() > 0) {
                    if (((MWMainActivity) mContext).getPref() != null) {
                        ret = rec.loadTrainingRecords(tr_ids);
                        if(ret.isOK()) {
                            ArrayList<TrainingRecord> input = TrainingRecord.getInstances(ret.ret_str);
                            return (input == null) ? retArray : input;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return retArray;
    }
    /**
     * Written in doInBackground and read in onPostExecute; it stays null when the reply had no
     * month summary or could not be parsed.
     */
    RecordSummaryNew recordSummary = null;

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> result) {
        super.onPostExecute(result);

        //loading finished - stop spinner
        if(_spinner!=null)
            _spinner.setVisibility(View.GONE);

        // The summary may be null while records are present, or the reverse, since the two are
        // parsed independently.
        if(callback != null)
            callback.onLoadRecordFinish(result, this.recordSummary);

    }
}
