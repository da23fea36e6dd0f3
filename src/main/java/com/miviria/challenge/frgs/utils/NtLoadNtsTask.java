/*
 * Loads one page of up to 20 notifications for a start time and appends it to the notification
 * list adapter. The start time works as a cursor: 0 means "use the current time", and a negative
 * value skips the request entirely. doInBackground sets it to -1 when the page comes back empty or
 * no prefs are available. onPostExecute hands whatever was loaded, possibly null, to the adapter
 * and refreshes it.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwNotify;
import com.miviria.challenge.datas.Notification;
import com.miviria.challenge.frgs.NotificationFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class NtLoadNtsTask extends AsyncTask<Void, Void, ArrayList<Notification>> {
    private static final String TAG = NtLoadNtsTask.class.getSimpleName();
    private static final Boolean DEBUG = false;

    private final Context mContext;
    private final NotificationFragment.NotifyAdapter mAdapter;
    private boolean mReachedLastPage;
    /**
     * -1 marks "nothing more to load" and 0 means "start from now". Any other value is sent as the
     * query's start, in the same seconds unit that the 0 case computes.
     */
    long _nt_start_time = -1;

    public NtLoadNtsTask(long startDate, Context context, NotificationFragment.NotifyAdapter adapter){
        mContext = context;
        mAdapter = adapter;
        mReachedLastPage = false;
        _nt_start_time = startDate;
    }

    @Override
    protected ArrayList<Notification> doInBackground(Void... unused) {
        ArrayList<Notification> list = null;
        try {
            // A negative start time makes no request and returns null.
            if(_nt_start_time >= 0) {
                MWMainActivity activity = (MWMainActivity)mContext;
                MwPref mwPref = activity.getPref();
                if (mwPref != null) {
                    MwNotify mwNotify = new MwNotify(mwPref);
                    if (_nt_start_time == 0) {
                        Time now = new Time();
                        now.setToNow();
                        // Converts milliseconds to seconds and adds 60 seconds. For example,
                        // 10,000 ms becomes 10 s, plus 60 gives 70.
                        _nt_start_time = (now.toMillis(true)/1000) + 60;
                    }

                    // Requests a page of at most 20 entries starting from _nt_start_time.
                    MwBase.RetVal rVal = mwNotify.queryNotifyListByDate(null, _nt_start_time, 20);
                    if (rVal.isOK()) {
                        if(DEBUG)
                            Log.d(TAG, "queryNotifyListByDate: " + rVal.ret_str);
                        list = Notification.getInstances(rVal.ret_str);
                        if (list != null && list.size() > 0) {
                        } else {
                            // A null or empty page resets the cursor to -1, the same marker the
                            // constructor's negative input uses.
                            _nt_start_time = -1;
                        }
                    }
                }else{
                    _nt_start_time = -1;
                }
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }

        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<Notification> list) {
        super.onPostExecute(list);
        // list is null when the start time was negative, the request failed, or an exception was
        // caught, and it is passed to add unchanged.
        mAdapter.add(list);
        mAdapter.notifyDataSetChanged();
    }
}
