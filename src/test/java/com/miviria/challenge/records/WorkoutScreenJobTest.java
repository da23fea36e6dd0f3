package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.R;
import com.miviria.challenge.WorkoutActivity;
import com.miviria.challenge.frgs.SportFragment;
import com.miviria.challenge.services.TrackRecordingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * Job: a GPS workout under way. With TrackRecordingService recording (as SportPreFragment leaves it
 * after the countdown), the app's start hands over to WorkoutActivity, which shows SportFragment.
 */
public class WorkoutScreenJobTest extends RecordTestBase {

    @Test
    public void aRecordingWorkoutOpensTheWorkoutScreen() {
        loginAs("amy@example.com", "run4fun");
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, TrackRecordingService.class);
        ServiceController<TrackRecordingService> service = Robolectric.buildService(TrackRecordingService.class, start)
                .create().startCommand(0, 1);
        // What Android tells of the running service: its entry among the running services, its binder.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TrackRecordingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(running.service,
                service.get().onBind(start));

        startApp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class, next).setup().get();
        idle();
        Fragment shown = workout.getSupportFragmentManager().findFragmentById(R.id.workout_sportFragment);
        assertTrue(String.valueOf(shown), shown instanceof SportFragment);
        assertTrue(shown.getView().isShown());
        assertTrue(shown.getView().findViewById(R.id.sportFrag_statLayout).isShown());
    }
}
