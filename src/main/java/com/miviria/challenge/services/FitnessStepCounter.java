/*
 * Subscribes a signed-in Google account to live step-count readings from the Google Fit sensors
 * client and passes each step value to an optional callback. The constructor stores the activity
 * and account that every sensors-client call is built from. initCallback sets who receives step
 * counts, registerFitnessDataListener creates the listener and adds the sensor request, and
 * unregisterFitness later removes that same listener. Removal relies on stepListener having been
 * set by an earlier registration. A separate onDataPoint method logs every field of any data point
 * handed to it.
 */
package com.miviria.challenge.services;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;

import java.util.concurrent.TimeUnit;

public class FitnessStepCounter implements OnDataPointListener {
    private static final String TAG = FitnessStepCounter.class.getSimpleName();

    private Activity activity = null;
    private GoogleSignInAccount googleSignInAccount = null;

    private FitnessStepCallback callback = null;
    public interface FitnessStepCallback {
        void dataPointEvent(int steps);
    }

    /**
     * Static, so it is shared by all instances: each registration replaces it, and
     * unregisterFitness removes whichever listener was stored last.
     */
    private static OnDataPointListener stepListener;

    public FitnessStepCounter(Activity activity, GoogleSignInAccount googleSignInAccount) {
        this.activity = activity;
        this.googleSignInAccount = googleSignInAccount;
    }

    public void initCallback(FitnessStepCallback callback) {
        this.callback = callback;
    }

    public void registerFitnessDataListener() {

        // Create the listener
        stepListener =
                dataPoint -> {
                    // A step-count delta point is scanned field by field, and only a field named
                    // "steps" is forwarded; for a point whose steps field holds 12, the callback
                    // receives 12, the steps counted in that delta.
                    for (Field field : dataPoint.getDataType().getFields()) {
                        if (field.getName().equals("steps")) {
                            int count = dataPoint.getValue(field).asInt();

                            Log.d(TAG, "steps: " + count);

                            // callback is read at each data point, so one set by initCallback
                            // after registration still receives later readings; without one,
                            // values are only logged.
                            if (callback != null) {
                                callback.dataPointEvent(count);
                            }
                        }
                    }
                };

        // Asks for TYPE_STEP_COUNT_DELTA readings every 10 seconds; the completion listener only
        // logs whether registration succeeded, so the caller is never told about a failure.
        Fitness.getSensorsClient(activity, googleSignInAccount)
                .add(
                        new SensorRequest.Builder()
                                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                                .setSamplingRate(10, TimeUnit.SECONDS)
                                .build(),
                        stepListener)
                .addOnCompleteListener(
                        task -> {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "Step Listener Registered.");
                            } else {
                                Log.e(TAG, "Step Listener not registered", task.getException());
                            }
                        });
    }

    public void unregisterFitness() {
        Log.d(TAG, "unregisterFitness");
        // Does nothing when either value was null at construction; otherwise the task result is
        // true only if the listener was actually removed.
        if (activity != null && googleSignInAccount != null) {
            Fitness.getSensorsClient(activity, googleSignInAccount)
                    .remove(stepListener)
                    .addOnCompleteListener(
                            task -> {
                                if (task.isSuccessful() && task.getResult()) {
                                    Log.d(TAG, "Step Listener for steps was removed.");
                                } else {
                                    Log.e(TAG, "Step Listener for steps was not removed.", task.getException());
                                }
                            });
        }
    }

    @Override
    public void onDataPoint(DataPoint dataPoint) {
        // Logs the data type and then each field's name and value, without forwarding anything to
        // the callback.
        DataType type = dataPoint.getDataType();
        Log.i(TAG, "Detected DataPoint type: " + type);
        for (com.google.android.gms.fitness.data.Field field : type.getFields()) {
            com.google.android.gms.fitness.data.Value val = dataPoint.getValue(field);
            Log.i(TAG, "Detected DataPoint field: " + field.getName());
            Log.i(TAG, "Detected DataPoint value: " + val);
        }
    }
}
