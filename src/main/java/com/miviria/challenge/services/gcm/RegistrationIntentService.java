/*
 * An IntentService that, each time it is started, waits on its worker thread for the Firebase
 * instance id and then subscribes to every topic in TOPICS. It records success or failure as
 * "sentTokenToServerNew" in the default SharedPreferences and then always sends a local
 * "registrationComplete" broadcast.
 */
package com.miviria.challenge.services.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each name gets a "/topics/" prefix before subscribing; for example, "global" becomes
     * "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // Blocking is allowed here because onHandleIntent runs off the main thread.
            Tasks.await(FirebaseInstanceId.getInstance().getInstanceId());
            subscribeTopics();
            // True only once the instance id came and every subscription was confirmed.
            sharedPreferences.edit().putBoolean("sentTokenToServerNew", true).apply();

        } catch (Exception e) {
            // Any failure, including an interrupt or a rejected subscription, stores false.
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServerNew", false).apply();
        }

        //Notify
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on both paths, so listeners can always stop waiting and read the flag.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Subscribes one topic at a time, and the first failure throws and skips the rest.
     */
    private void subscribeTopics() throws Exception {
        for (String topic : TOPICS) {
            String itTopic = "/topics/" + topic;
            Tasks.await(FirebaseMessaging.getInstance().subscribeToTopic(itTopic));
        }
    }
}
