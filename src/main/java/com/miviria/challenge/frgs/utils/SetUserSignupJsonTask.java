package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Sends one signup image path, at index idx, for a signup id to the server, then reports the
 * outcome to an optional callback.
 */
public class SetUserSignupJsonTask extends AsyncTask<Void, Void, Boolean> {

    public interface TaskCallback {
        void onFinish(boolean bRet);
    }

    private Context mContext;
    private long signupId;
    private int idx;
    private String imagePath;
    private TaskCallback callback = null;

    /**
     * The index and path are forwarded unchanged. No check is made on either here.
     */
    public SetUserSignupJsonTask(Context context, long signupId, int idx, String imagePath) {
        mContext = context;
        this.signupId = signupId;
        this.idx = idx;
        this.imagePath = imagePath;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean bOK = false;
        try{
            MWMainActivity act = (MWMainActivity)mContext;
            MwPref pref = act.getPref();
            // With no pref, no request is made and the result stays false.
            if(pref!=null){
                MwUser mu = new MwUser(pref);
                MwBase.RetVal rv;
                rv = mu.setUserSignupJson(signupId, idx, imagePath);
                if(rv.isOK()){
                    bOK = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return bOK;
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param bRet The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Boolean bRet) {
        super.onPostExecute(bRet);
        // The callback must be set before the task finishes to receive the result.
        if(callback != null) {
            callback.onFinish(bRet);
        }
    }


}
