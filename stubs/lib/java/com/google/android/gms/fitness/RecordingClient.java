// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Subscriptions to background recording of a data type. */
public class RecordingClient {
    private final GoogleSignInAccount account;

    RecordingClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> subscribe(DataType dataType) {
        if (account == null) {
            return Tasks.forException(FitnessStore.signInRequired());
        }
        FitnessStore.subscribe(dataType);
        return Tasks.forResult(null);
    }
}
