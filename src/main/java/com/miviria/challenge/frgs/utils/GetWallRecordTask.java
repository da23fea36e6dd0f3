/*
 * Loads one page of training records for a wall, appends them to a RecordView adapter and reports
 * a TaskResult to an optional callback. onPreExecute checks connectivity on the UI thread,
 * doInBackground makes a two-step request, first for id and date pairs and then for the full
 * records, and onPostExecute adds the records and settles the final result. mTaskResult and
 * _tr_start_time are written in the background and read in onPostExecute, carrying the outcome
 * across threads.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordView;

import java.util.ArrayList;

public class GetWallRecordTask extends AsyncTask<Void, Void, ArrayList<TrainingRecord>>
{
    private final Context mContext;
    private final RecordView.RecordAdapter mAdapter;
    private TaskCallback mTaskCallback       = null;
    /**
     * Starts as NG and may change to NG_NO_NETWORK in onPreExecute, OK after a successful detail
     * call, or OK_NO_DATA in onPostExecute.
     */
    private TaskResult mTaskResult        = TaskResult.NG;

    /**
     * 0 means use the resolved start time as the event bound.
     */
    long eventBeforeTime  = -1;
    /**
     * Negative means skip fetching and, in onPostExecute, that nothing is left to load; 0 means
     * start from the current time.
     */
    long _tr_start_time   = -1;
    String _query_uid     = null;
    int _rtype            = -1;

    public GetWallRecordTask(int rtype, String query_uid, long start_time, Context context, RecordView.RecordAdapter adapter, long eventTime)
    {
        mContext             = context;
        mAdapter             = adapter;
        _tr_start_time       = start_time;
        _rtype               = rtype;
        _query_uid           = query_uid;
        eventBeforeTime      = eventTime;
    }

    public void
    setupTaskCallback (TaskCallback taskCallback)
    {
        mTaskCallback = taskCallback;
    }
    protected void
    onPreExecute ()
    {
        super.onPreExecute ();

        // onPreExecute runs before doInBackground, so the flag set here is seen by the background
        // check.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
        {
            // internet not connected
            mTaskResult = TaskResult.NG_NO_NETWORK;
        }
    }

    @Override
    protected ArrayList<TrainingRecord>
    doInBackground (Void... arg0)
    {
        ArrayList<TrainingRecord> tr_list = new ArrayList<TrainingRecord>();

        // Without a network no API call is made and the empty list keeps NG_NO_NETWORK.
        if(mTaskResult == TaskResult.NG_NO_NETWORK){
            return tr_list;
        }

        try
        {
            if (_tr_start_time >= 0)
            {
                MwPref pref = ((MWMainActivity)mContext).getPref();
                if (pref == null) {
                    // Set to -1 so onPostExecute treats missing preferences as nothing to load and
                    // reports OK_NO_DATA.
                    _tr_start_time = -1;
                    return tr_list;
                }

                MwRecord apiV1 = new MwRecord(pref);

                // Example: a current time of 1,000,000,000,000 ms gives 1,000,000,000 s, plus 60
                // gives 1,000,000,060.
                if (_tr_start_time == 0){
                    Time nowTime = new Time();
                    nowTime.setToNow();
                    _tr_start_time = nowTime.toMillis(true)/1000;
                    _tr_start_time += 60;
                }

                // On the first page both time bounds then equal the resolved start time.
                if(eventBeforeTime == 0){
                    eventBeforeTime = _tr_start_time;
                }

                MwBase.RetVal retval = apiV1.getWallRecord(_tr_start_time, _rtype, _query_uid, 10, eventBeforeTime);
                // The loop runs once; it exists so break can jump past the detail request.
                do {
                    if (retval.isOK()) {
                        ArrayList<TrainingRecord.TrainingRecordIDDate> idDateList = TrainingRecord.getIDDateListForWall(retval.ret_str);
                        if (idDateList != null && idDateList.size() > 0) {

                            // If the preferences vanish between the two calls, break leaves NG
                            // with _tr_start_time still non-negative, so onPostExecute keeps NG.
                            pref = ((MWMainActivity)mContext).getPref();
                            if (pref == null) {
                                break;
                            }

                            retval = apiV1.getWallRecordDetail(idDateList);

                            if (retval.isOK()) {
                                // OK is set before parsing, so a null wallList leaves the list
                                // empty and onPostExecute turns OK into OK_NO_DATA.
                                mTaskResult = TaskResult.OK;
                                ArrayList<TrainingRecord> wallList = TrainingRecord.getInstancesForWall(retval.ret_str);
                                if (wallList != null) {
                                    tr_list = wallList;
                                }
                            }
                        } else {
                            // An empty id list marks the end of the wall, which onPostExecute
                            // reports as OK_NO_DATA.
                            _tr_start_time = -1;
                        }
                    }
                } while (false);
            }
        }
        catch (Exception e)
        {
            // An exception keeps whatever list and result were reached before it.
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return tr_list;
    }

    @Override
    protected void
    onPostExecute (ArrayList<TrainingRecord> tr_list)
    {
        super.onPostExecute (tr_list);

        // Records are added only when there are some, tagged with the same rtype used in the
        // request.
        if (!tr_list.isEmpty())
            mAdapter.add(tr_list, _rtype);

        Log.e("DebugWallRecord", "mTaskResult: " + mTaskResult + ", tr_list.count: " + tr_list.size());

        // An empty list reports OK_NO_DATA when the calls succeeded or there is nothing left to
        // fetch; NG from failed calls and no network are kept.
        if (tr_list.isEmpty()){
            if(mTaskResult == TaskResult.OK || (mTaskResult != TaskResult.NG_NO_NETWORK && _tr_start_time < 0))
                mTaskResult = TaskResult.OK_NO_DATA;
        }

        // Called after the adapter is updated, so the callback sees the new rows.
        if(mTaskCallback != null)
            mTaskCallback.onFinish(mTaskResult);
    }

    public interface TaskCallback
    {
        void onFinish(TaskResult results);
    }
}
