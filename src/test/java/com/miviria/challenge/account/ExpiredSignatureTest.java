package com.miviria.challenge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * An expired signature logs the user out and restarts the app: once the profile in the API cache is
 * stale (4 h), the Me screen's profile request is answered with error_type 2, HomeFragment reports it (20014), MWMainActivity logs out, schedules
 * its own start 1 s ahead and ends the process. The exit is recorded by AccountTestRunner instead
 * of ending the test JVM; the scheduled start is then run and shows the login screen.
 */
public class ExpiredSignatureTest extends AccountTestBase {

    @Before
    public void noExitYet() {
        System.clearProperty(AccountTestRunner.EXIT_STATUS);
    }

    @Test
    public void expiredSignatureLogsOutAndSchedulesTheRestart() {
        loginAs("amy@example.com", "run4fun");
        // Hours later (her profile in the API cache is stale) her session has expired on the server.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        server().expireSessions("1");
        startApp();
        waitForScreen(MainRacesFragment.class);

        // MWMainActivity is instrumented here, so its clock is Robolectric's.
        long before = ShadowSystem.currentTimeMillis();
        view(R.id.mainLayout_meButton).performClick();
        waitForScreen(HomeFragment.class);
        waitFor("the app to ask for the exit", () -> System.getProperty(AccountTestRunner.EXIT_STATUS) != null);
        idle();

        assertEquals("0", System.getProperty(AccountTestRunner.EXIT_STATUS));
        assertEquals(activity.getString(R.string.account_check_failed_relogin), ShadowToast.getTextOfLatestToast());
        assertFalse(new MwPref(activity).isLogin());

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull("a restart is scheduled", alarm);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 1000
                && alarm.getTriggerAtMs() <= ShadowSystem.currentTimeMillis() + 1000);
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MWMainActivity.class.getName(), restart.getComponent().getClassName());

        // The restart: the app starts again, logged out.
        controller = Robolectric.buildActivity(MWMainActivity.class, restart).setup();
        activity = controller.get();
        waitForScreen(LoginFragment.class);
    }
}
