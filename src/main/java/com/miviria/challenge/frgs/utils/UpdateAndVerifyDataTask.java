/*
 * Submits a prepared data update request to the Google Fit history client for the given account
 * and logs the outcome. The update runs asynchronously: doInBackground only starts it, registers
 * the listeners and returns null at once, so this task finishing does not mean the update has
 * completed. Success and failure are only logged, never passed back to a caller.
 */
package com.miviria.challenge.frgs.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.DataUpdateRequest;

public class UpdateAndVerifyDataTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "UpdateAndVerifyDataTask";

    private DataUpdateRequest updateRequest;
    private GoogleSignInAccount googleSignInAccount;
    private Activity activity;

    public UpdateAndVerifyDataTask(Activity activity, GoogleSignInAccount googleSignInAccount, DataUpdateRequest updateRequest) {
        this.activity = activity;
        this.googleSignInAccount = googleSignInAccount;
        this.updateRequest = updateRequest;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Listeners added without an executor run on the main thread once the update completes,
        // after this method has already returned.
        Fitness.getHistoryClient(activity, googleSignInAccount)
                .updateData(updateRequest)
                .addOnSuccessListener(aVoid -> Log.e(TAG, "DebugGoogle updateData success."))
                .addOnFailureListener(e -> {
                    Log.e(TAG, "failed to get history", e);
                });
        return null;
    }
}
