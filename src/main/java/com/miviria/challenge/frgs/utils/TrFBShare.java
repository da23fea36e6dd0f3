package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.contents.Training;

/**
 * Handle facebook sharing
 */
public class TrFBShare extends AsyncTask<Void, Void, Boolean> {
    public interface ShareFBCallback {
        void onFinish();
    }

    private ShareFBCallback callback = null;

    Context _ctx;
    FbApi _fbapi;
    Training _tr;

    public TrFBShare(Context ctx, FbApi fbapi, Training tr) {
        _ctx = ctx;
        _fbapi = fbapi;
        _tr = tr;
    }

    public void setupShareFBCallback(ShareFBCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (_fbapi != null) {
            // Whatever publishTraining returns is the flag that picks the success or failure
            // message.
            return _fbapi.publishTraining(_tr);
        }

        // With no FbApi the task reports failure, and the user sees the failure message.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Show alert dialog
        if (_ctx != null) {
            // Both getString and showOkDialog need the context to be an MWMainActivity; any other
            // context fails this cast on the UI thread.
            String mesg = ((MWMainActivity)_ctx).getString(result ? R.string.share_fb_success : R.string.share_fb_failed);
            AlertCaller.showOkDialog((MWMainActivity) _ctx,
                    "Facebook",
                    mesg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The callback fires on the dialog click, so anything chained after
                            // sharing waits for the user.
                            if (callback != null) callback.onFinish();
                        }
                    });
        }
    }
}
