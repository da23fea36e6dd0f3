package com.miviria.challenge.services.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Fetches the instance id, subscribes to topics and records the outcome in "sentTokenToServerNew".
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            FirebaseInstanceId.getInstance().getInstanceId();
            subscribeTopics();
            // True means only that the calls returned without throwing; their asynchronous results
            // are not awaited.
            sharedPreferences.edit().putBoolean("sentTokenToServerNew", true).apply();

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServerNew", false).apply();
        }

        //Notify
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void subscribeTopics() {
        for (String topic : TOPICS) {
            // "global" becomes "/topics/global".
            String itTopic = "/topics/" + topic;
            FirebaseMessaging.getInstance().subscribeToTopic(itTopic);
        }
    }
}
