/*
 * Checks the hand-over from a workout in progress to the workout screen, and step counting on that
 * screen. The test creates TrackRecordingService with Robolectric and makes it look live to the
 * app in two ways: it is listed among the running services, and its binder is the one any bind to
 * it receives. It then starts the app and checks that the launch screen finishes and starts
 * WorkoutActivity, which the test builds from that intent. Last, it adds a step counter, feeds it
 * running totals around a pause and resume, and checks that the screen's listeners are gone once
 * it is destroyed.
 */
package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.R;
import com.miviria.challenge.WorkoutActivity;
import com.miviria.challenge.frgs.SportFragment;
import com.miviria.challenge.services.TrackRecordingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

/**
 * Job: a GPS workout under way. With TrackRecordingService recording (as SportPreFragment leaves it
 * after the countdown), the app's start hands over to WorkoutActivity, which shows SportFragment.
 */
public class WorkoutScreenJobTest extends RecordTestBase {

    @Test
    public void aRecordingWorkoutOpensTheWorkoutScreenWhichCountsStepsOnlyWhileRunning() throws InterruptedException {
        loginAs("amy@example.com", "run4fun");
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, TrackRecordingService.class);
        // The service is created and started with the same intent later given to onBind, so the
        // binder the app receives belongs to this very instance.
        ServiceController<TrackRecordingService> service = Robolectric.buildService(TrackRecordingService.class, start)
                .create().startCommand(0, 1);
        // What Android tells of the running service: its entry among the running services, its binder.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The ActivityManager shadow now reports exactly one running service. This entry is what
        // the app's start can find when it asks what is running.
        running.service = new ComponentName(app, TrackRecordingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        // Any bindService for this component name gets the binder of the service already created
        // above, not a new instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(running.service,
                service.get().onBind(start));

        // Robolectric records started activities instead of launching them, so the test reads the
        // intent and checks that the launch screen is finishing.
        startApp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // WorkoutActivity is built from the recorded intent so it keeps whatever extras the launch
        // screen put in.
        ActivityController<WorkoutActivity> workout = Robolectric.buildActivity(WorkoutActivity.class, next).setup();
        idle();
        // The fragment is looked up by its container id in the workout layout, and its view must
        // be on screen along with the stats block.
        Fragment shown = workout.get().getSupportFragmentManager().findFragmentById(R.id.workout_sportFragment);
        assertTrue(String.valueOf(shown), shown instanceof SportFragment);
        assertTrue(shown.getView().isShown());
        assertTrue(shown.getView().findViewById(R.id.sportFrag_statLayout).isShown());

        // The phone's step counter, found when the screen comes back to the front.
        SensorManager sensors = (SensorManager) workout.get().getSystemService(Context.SENSOR_SERVICE);
        // The counter is added only after setup, so it can be seen only when the screen resumes
        // again at the pause/resume below.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        workout.pause().resume();
        View sport = shown.getView();
        TextView cadence = sport.findViewById(R.id.sportFrag_cadenceValue);
        // The counter's running total: 30 steps, then 70 more while paused; the cadence is taken
        // every 30 steps from the second on.
        steps(sensors, counter, 1000);
        // TYPE_STEP_COUNTER reports a running total since boot, not a delta, so 1000 then 1030
        // means 30 steps.
        steps(sensors, counter, 1030);
        // Thread.sleep lets real wall-clock time pass, which Robolectric's scheduler does not
        // simulate, so more than a second separates these steps from what follows.
        Thread.sleep(1100);
        // Pause and then resume by tapping, as a runner does. The next total of 1100 carries the
        // 70 steps taken in between.
        sport.findViewById(R.id.sportFrag_pauseText).performClick();
        sport.findViewById(R.id.sportFrag_resumeText).performClick();
        steps(sensors, counter, 1100);
        // An empty cadence shows that the jump to 1100 after the resume produced no reading. The
        // next 30 steps, to 1130, do produce one.
        assertEquals("", cadence.getText().toString());
        steps(sensors, counter, 1130);
        assertFalse(cadence.getText().toString().isEmpty());

        workout.pause().stop().destroy();
        // After the destroy, the sensor manager must hold no listener at all, so the step counter
        // is released along with the screen.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /**
     * Sends one event whose only value is the counter's running total. idle() then runs the
     * main-looper work it posted, so the view is updated before the caller asserts.
     */
    private static void steps(SensorManager sensors, Sensor counter, float total) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {total}).build());
        idle();
    }
}
