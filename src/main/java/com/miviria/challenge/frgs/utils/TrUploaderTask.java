/*
 * Starts the training upload service as a foreground service, but only when it is not already
 * running. The running check happens on the worker thread; onPostExecute on the main thread starts
 * the service only if that check returned true. The caller's "from" string is only used in a log
 * line.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.miviria.challenge.services.TrainingUploadService;
import com.miviria.challenge.utils.services.GdService;

public class TrUploaderTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "TrUploaderTask";
    private final Context mContext;

    public TrUploaderTask(Context context, String from) {
        mContext = context;
        Log.e(TAG, "TrUploaderTask from: " + from);
    }

    //Searching for a specific service
    @Override
    protected Boolean doInBackground(Void... params) {
        if (mContext != null) {
            // The service is looked up by the fully qualified class name of TrainingUploadService,
            // so this string must follow that class if it moves.
            if (false == GdService.isServiceRunning("com.miviria.challenge.services.TrainingUploadService", mContext)) {
                return true;
            }
        }
        // A null context also yields false, so no start is attempted.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            Intent intent = new Intent(mContext, TrainingUploadService.class);
            // A SecurityException from the start is printed and otherwise ignored, so the caller
            // is never told that the start failed.
            try {
                ContextCompat.startForegroundService(mContext, intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
