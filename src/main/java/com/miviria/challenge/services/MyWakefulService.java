/*
 * Runs intents queued for this service as JobIntentService work: enqueueWork submits them under
 * one fixed job ID, and onHandleWork logs the intent's "work" string extra and then passes the
 * intent to completeWakefulIntent.
 */
package com.miviria.challenge.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class MyWakefulService extends JobIntentService {
    private static final String TAG = MyWakefulService.class.getSimpleName();
    /**
     * JobIntentService expects every enqueueWork call for one service class to use the same job
     * ID.
     */
    static final int JOB_ID = 10111;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MyWakefulService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d(TAG, "onHandleWork: " + intent.getStringExtra("work"));

        // Release wake lock
        MyWakefulReceiver.completeWakefulIntent(intent);

    }
}
