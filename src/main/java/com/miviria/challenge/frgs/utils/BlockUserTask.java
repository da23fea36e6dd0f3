/*
 * Blocks or unblocks another user off the UI thread, depending on status. It reports the outcome
 * through one of two callback methods, chosen by that same status. The context must be
 * MWMainActivity; a failed cast, a missing preference or a reply that is not OK all report false.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwFriend;
import com.miviria.challenge.utils.prefs.MwPref;

public class BlockUserTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void addUserBlock(boolean ok);
        void deleteUserBlock(boolean ok);
    }

    private static final String TAG = BlockUserTask.class.getSimpleName();
    private Context mContext = null;
    private TaskCallback callback = null;
    private String blockId = null;
    /**
     * Sent to the server as given. In onPostExecute only the value 1 goes to addUserBlock; every
     * other value, for example 2, is reported through deleteUserBlock.
     */
    private int status = 0;

    public BlockUserTask(Context context, String blockId, int status) {
        mContext = context;
        this.blockId = blockId;
        this.status = status;
    }

    public void setBlockCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean ret = false;

        try {
            MwPref pref = ((MWMainActivity) mContext).getPref();
            if (pref != null) {
                MwFriend mw = new MwFriend(pref);
                // Both the block and the unblock use this one API call; only the status argument
                // tells them apart.
                MwBase.RetVal ret_val = mw.userBlock(blockId, status);
                if (ret_val.isOK()) {
                    ret = true;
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
        if (callback != null) {
            //status 1:block ; status 0:unblock
            if(status != 1){
                callback.deleteUserBlock(result);
            }else{
                callback.addUserBlock(result);
            }
        }
    }
}
