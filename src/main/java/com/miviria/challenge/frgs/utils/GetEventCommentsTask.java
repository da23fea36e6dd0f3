/*
 * Loads the comment list for one event or shared post in the background, picking the endpoint by
 * type, and passes success and the parsed comments to a callback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEvent;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetEventCommentsTask extends AsyncTask<Void, Void, Boolean> {
    public interface TaskCallback {
        public void onFinish(boolean success, ArrayList<TrainingRecord.Comment> comments);
    }

    private Context mContext;
    private TaskCallback callback = null;
    private String eventId;
    /**
     * Null until a successful reply is handled; on failure the callback receives null, and after
     * success it gets whatever commentHandle returns.
     */
    private ArrayList<TrainingRecord.Comment> comments;
    private int type;
    public void setTaskCallback(TaskCallback refresh){
        callback = refresh;
    }

    public GetEventCommentsTask(Context context,String id,int typeTemp){
        super();
        mContext = context;
        eventId = id;
        type = typeTemp;
    }

    /**
     * Has the same effect as setTaskCallback; the later call replaces the earlier callback.
     */
    public void setupTaskCallback(GetEventCommentsTask.TaskCallback refresh){
        callback = refresh;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        try {
            // Needs an MWMainActivity context; any other type makes the cast throw, and the task
            // then reports false.
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwEvent mwEvent = new MwEvent(mwPref);
                MwBase.RetVal rv ;
                // type 3 is a shared post
                if((type == 3 ))
                    rv = mwEvent.getShareCommentList(eventId);
                else
                    rv = mwEvent.getEventCommentList(eventId);
                if (rv.isOK()) {
                    // ret is set before parsing, so if commentHandle throws, the outer catch
                    // leaves success true with comments still null.
                    ret = true;

                    comments   = TrainingRecord.commentHandle(rv.ret_str);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onFinish(success, comments);
        }
    }


}
