/*
 * Fetches the messages for a target and post type between a start and an end date through
 * MwMessage, with the count capped by a limit. The parsed list and a success flag go to an
 * optional callback on the UI thread. The constructor fixes the query, doInBackground stores the
 * list in a field, and onPostExecute forwards it, so the callback should be registered before
 * execute().
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwMessage;
import com.miviria.challenge.datas.MyMessage;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class MessageGetTask extends AsyncTask<Void, Void, Boolean> {
    private ArrayList<MyMessage> messages;
    private Context mContext;
    /**
     * The 0 initializer is always replaced by the constructor argument; what a limit of 0 means is
     * left to getMessage.
     */
    private long getLimit = 0l;
    private MessageGetCallback callback = null;

    private long targetId;
    private long postType;
    private long dateStart;
    private long dateEnd;

    public interface MessageGetCallback{
        void onFinish(boolean success, ArrayList<MyMessage> messages);
    }

    public void setMessageGetCallback(MessageGetCallback callback){
        this.callback = callback;
    }

    public MessageGetTask(Context ctx, long tId, long pType, long dStart, long dEnd, long getLimit){
        this.mContext = ctx;
        this.targetId = tId;
        this.postType = pType;
        this.dateStart = dStart;
        this.dateEnd = dEnd;
        this.getLimit = getLimit;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            // A context that is not an MWMainActivity throws ClassCastException, which is caught
            // and yields false.
            MWMainActivity mainActivity = (MWMainActivity) mContext;
            MwPref pref = mainActivity.getPref();
            if (pref != null) {
                MwMessage message = new MwMessage(pref);
                MwBase.RetVal rVal = message.getMessage(targetId, postType, dateStart, dateEnd, getLimit);

                if (rVal.isOK()) {
                    ret = true;
                    // If parsing throws after ret is set, the result stays true while messages
                    // stays null.
                    messages = MyMessage.getInstances(rVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Without a callback the loaded list is discarded.
        if(callback != null)
            callback.onFinish(result, messages);
    }
}
