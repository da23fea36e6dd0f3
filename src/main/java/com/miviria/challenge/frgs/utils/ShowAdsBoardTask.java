/*
 * Fetches the ad board for a given page from the server on a background thread and returns it
 * parsed to an optional callback. doInBackground calls MwUser.showAdsBoard with showPage and, on
 * an OK result, parses the response body with AdsBoard.getInstances. onPostExecute passes both the
 * success flag and the parsed board to the callback, so callers must handle a null board.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.AdsBoard;
import com.miviria.challenge.utils.prefs.MwPref;

public class ShowAdsBoardTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private TaskCallback callback = null;
    /**
     * Stays null whenever the request fails or parsing does not complete.
     */
    private AdsBoard adsBoard = null;

    private String showPage = "";

    public interface TaskCallback {
        void onFinish(boolean isOk, AdsBoard adsBoard);
    }

    public ShowAdsBoardTask(Context context, String show_page) {
        mContext = context;
        showPage = show_page;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean retVal = Boolean.FALSE;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref == null) return retVal;

            MwUser mwuser = new MwUser(pref);
            MwBase.RetVal ret = mwuser.showAdsBoard(showPage);
            if (ret.isOK()) {
                // The flag is set before parsing, so if getInstances throws, the catch below still
                // leaves the task reporting true, with adsBoard null.
                retVal = Boolean.TRUE;
                adsBoard = AdsBoard.getInstances(ret.ret_str);
            } else {
                retVal = Boolean.FALSE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The same adsBoard field written in the background is read here, after doInBackground has
        // returned.
        if (callback != null)
            callback.onFinish(result, adsBoard);
    }
}
