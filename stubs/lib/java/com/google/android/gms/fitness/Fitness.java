// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Entry point to the fitness clients. The stand-in keeps its data in this process (see FitnessStore):
 * reads return only what was written through HistoryClient.updateData, and no device sensor feeds it.
 */
public final class Fitness {
    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }

    public static RecordingClient getRecordingClient(Activity activity, GoogleSignInAccount account) {
        return new RecordingClient(account);
    }

    public static SensorsClient getSensorsClient(Activity activity, GoogleSignInAccount account) {
        return new SensorsClient(account);
    }
}
