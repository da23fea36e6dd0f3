/*
 * Fetches a page of training records in the background and appends them to a RecordView adapter,
 * then reports a TaskResult to an optional callback. onPreExecute marks the run NG_NO_NETWORK when
 * there is no active network, and that makes doInBackground return an empty list without a
 * request. Otherwise doInBackground asks MwRecord for record ids starting at _tr_start_time, then
 * loads those records and returns them. onPostExecute runs on the UI thread: it adds any non-empty
 * result to the adapter and turns an empty outcome with an empty adapter into OK_NO_DATA.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordView;

import java.util.ArrayList;

public class GetClubRecordTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>> {
    /**
     * Starts as NG and becomes OK only after the records load; onPreExecute and onPostExecute may
     * also overwrite it.
     */
    private TaskResult mTaskResult = TaskResult.NG;

    public interface TaskCallback {
        void onFinish(TaskResult result);
    }

    private TaskCallback mTaskCallback;


    public void setupTaskCallback(TaskCallback callback){
        mTaskCallback = callback;
    }

    private final Context mContext;
    private final RecordView.RecordAdapter mAdapter;
    /**
     * A negative value skips the server query entirely; doInBackground replaces 0 with the current
     * time in seconds plus 60.
     */
    long _tr_start_time = -1;
    int _rtype;
    String _query_uid;
    long eventBeforeTime = -1;

    public GetClubRecordTask(int type ,String query_uid,long l, Context context, RecordView.RecordAdapter adapter,long time) {
        super();
        mContext = context;
        mAdapter = adapter;
        _tr_start_time = l;
        _rtype = type;
        _query_uid = query_uid;
        eventBeforeTime = time;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //check connectivity before starting the task
        ConnectivityManager conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo =  conManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected ArrayList<TrainingRecord> doInBackground(Void... params) {
        ArrayList<TrainingRecord> rets = new ArrayList<>();

        // NG_NO_NETWORK is set only by onPreExecute, which AsyncTask runs before doInBackground.
        if(mTaskResult == TaskResult.NG_NO_NETWORK)
            return rets;

        try {
            //checking if there are new records to draw
            if (_tr_start_time >= 0) {
                // The context must be an MWMainActivity; any other type throws ClassCastException,
                // and the catch below turns that into an empty result with NG.
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if (pref != null) {
                    //if time == 0, set the time to now
                    MwRecord myRecord = new MwRecord(pref);
                    if (_tr_start_time == 0) {
                        Time now = new Time();
                        now.setToNow();
                        // Example: at 5,000,000 ms this gives 5,000,000 / 1000 + 60 = 5,060.
                        _tr_start_time = now.toMillis(true) / 1000 + 60;
                    }

                    // This runs after the zero check, so a 0 event time takes the resolved start
                    // time rather than 0.
                    if ( eventBeforeTime == 0 )
                        eventBeforeTime = _tr_start_time;

                    MwBase.RetVal rv = myRecord.queryTrainingRecordByDate(_tr_start_time, _rtype,_query_uid, 10);
                    if (rv.isOK()) {
                        ArrayList<TrainingRecord.TrainingRecordIDDate> rids = TrainingRecord.getIDDateList(rv.ret_str);
                        if ( rids != null && rids.size() > 0) {
                            if (((MWMainActivity) mContext).getPref() != null) {

                                rv = myRecord.loadTrainingRecords(rids);

                                if (rv.isOK()) {
                                    // OK is set before parsing, so a null parse result still
                                    // reports OK with an empty list, which onPostExecute may turn
                                    // into OK_NO_DATA.
                                    mTaskResult = TaskResult.OK;
                                    ArrayList<TrainingRecord> recs = TrainingRecord.getInstances(rv.ret_str);
                                    if (recs != null) {
                                        return recs;
                                    }
                                }
                            }
                        }
                        else {
                            // An empty or null id list leaves the result NG and resets the
                            // package-visible start time to -1, the same value that skips the
                            // query.
                            _tr_start_time = -1;
                        }
                    }
                }
                else {
                    _tr_start_time = -1;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return rets;
    }

    @Override
    protected void onPostExecute(ArrayList<TrainingRecord> records) {
        super.onPostExecute(records);

        if (!records.isEmpty()) {
            mAdapter.add(records,_rtype);
        }

        // Case check: with an empty adapter, a failed query (NG) and an empty load (OK) both end
        // as OK_NO_DATA, while NG_NO_NETWORK is kept; with a non-empty adapter the result stays as
        // it was.
        if (mAdapter.getCount() == 0 && records.isEmpty()) {
            if (mTaskResult != TaskResult.NG_NO_NETWORK) {
                mTaskResult = TaskResult.OK_NO_DATA;
            }
        }
        if(mTaskCallback != null){
            mTaskCallback.onFinish(mTaskResult);
        }
    }
}
