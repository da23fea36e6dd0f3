// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Registrations of listeners for live sensor data (this stand-in has no sensor, so none is delivered). */
public class SensorsClient {
    private final GoogleSignInAccount account;

    SensorsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
        if (account == null) {
            return Tasks.forException(FitnessStore.signInRequired());
        }
        if (request == null || listener == null) {
            return Tasks.forException(new IllegalArgumentException("Sensor request and listener are required"));
        }
        FitnessStore.addListener(listener);
        return Tasks.forResult(null);
    }

    /** Succeeds with true when the listener was registered and is now removed. */
    public Task<Boolean> remove(OnDataPointListener listener) {
        if (account == null) {
            return Tasks.forException(FitnessStore.signInRequired());
        }
        return Tasks.forResult(FitnessStore.removeListener(listener));
    }
}
