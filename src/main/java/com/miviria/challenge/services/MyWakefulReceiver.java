package com.miviria.challenge.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Forwards received intents to `MyWakefulService` as queued work.
 */
public class MyWakefulReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = MyWakefulReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Start wakeful service on receiving its intent
        Log.e(TAG, "MyWakefulReceiver onReceive");
        // The received intent itself is retargeted at MyWakefulService in this package, whatever
        // component it named before, and then queued.
        MyWakefulService.enqueueWork(context,
                intent.setComponent(new ComponentName(context.getPackageName(), MyWakefulService.class.getName())));
    }
}
