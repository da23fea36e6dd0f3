/*
 * Exercises the monthly goal screen against the stub server. Goals typed into the three fields are
 * sent when the complete button is tapped, read back from the server's goals rows by user id and
 * year-month, and compared with what the home draws. openedGoalScreen waits until the loading view
 * is gone, so typed values are not overwritten by a late load. After a save, each test records the
 * home-data request count first and then waits for it to grow, so assertions run on the reloaded
 * home rather than the earlier one.
 */
package com.miviria.challenge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.GoalEditFragment;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 2: this month's distance goals, set on the goal screen, stored on the server, shown on the home. */
public class GoalEditTest extends HomeTestBase {

    @Test
    public void goalsSetOnTheGoalScreenAreStoredAndShownOnTheHome() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_goalLayout).performClick();
        GoalEditFragment edit = openedGoalScreen();
        assertEquals("120", field(edit, R.id.goalEditFrag_runGoalText).getText().toString());

        field(edit, R.id.goalEditFrag_runGoalText).setText("150");
        field(edit, R.id.goalEditFrag_bikeGoalText).setText("80");
        field(edit, R.id.goalEditFrag_swimGoalText).setText("10");
        // The count is taken before the tap so that waitForHomeLoaded waits for the reload that
        // the save triggers, not one that has already happened.
        int loads = count("getIndexTopBanner.php");
        in(edit, R.id.goalEditFrag_complete).performClick();
        waitForScreen(HomeFragment.class);
        waitForHomeLoaded(loads);

        JsonObject goal = thisMonthsGoal("1");
        assertEquals(150, J.d(goal, "run"), 0.001);
        assertEquals(80, J.d(goal, "bike"), 0.001);
        assertEquals(10, J.d(goal, "swim"), 0.001);
        // The run value is shown as "N km", and stripping the unit leaves the number. The
        // percentage is truncated: for example, 37.5 km of a 150 goal gives (int) 25.0, shown as
        // "25%". When nothing has been run, the check is skipped.
        double ran = Double.parseDouble(MyHomeTest.text(home, R.id.homeFrag_runValue).replace(" km", ""));
        if (ran > 0) {
            assertEquals((int) (ran / 150 * 100) + "%", MyHomeTest.text(home, R.id.homeFrag_runPercentage));
        }
    }

    /**
     * A user without a goal for this month lands on the goal screen from the Me tab. Once a goal
     * is saved, a later visit to the tab stays on the home.
     */
    @Test
    public void withoutAGoalTheHomeSendsMeToTheGoalScreenUntilOneIsSet() {
        // Cara has no goal for this month: her home opens the goal screen with the server's message.
        loginAs("cara@example.com", "coach123");
        startApp();
        view(R.id.mainLayout_meButton).performClick();
        GoalEditFragment edit = openedGoalScreen();
        // The heading uses the month name in the device's default locale, so the expected text is
        // built with the same locale and the current date.
        assertEquals("Set your goals for " + new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date()),
                ((TextView) in(edit, R.id.goalEditFrag_cheerUpText)).getText().toString());
        assertNull(thisMonthsGoal("3"));

        field(edit, R.id.goalEditFrag_runGoalText).setText("60");
        in(edit, R.id.goalEditFrag_complete).performClick();
        // No home reload marks this save, so the test polls the server's goals rows for uid 3
        // until this month's row appears.
        waitFor("the goal on the server", () -> thisMonthsGoal("3") != null);
        assertEquals(60, J.d(thisMonthsGoal("3"), "run"), 0.001);
        waitForScreen(HomeFragment.class);

        // The next visit of the Me tab stays on the home.
        int asked = count("getUserGoalMsg.php");
        view(R.id.mainLayout_mainRace).performClick();
        view(R.id.mainLayout_meButton).performClick();
        waitFor("the goal check", () -> count("getUserGoalMsg.php") > asked);
        settle();
        assertTrue(topFragment() instanceof HomeFragment);
    }

    /**
     * Completing with untouched fields sends no setPersonalGoal request. Zero, empty and negative
     * values entered together remove this month's goal instead of storing it.
     */
    @Test
    public void anUnchangedGoalIsNotSentAndClearedGoalsRemoveTheGoal() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_goalLayout).performClick();
        GoalEditFragment edit = openedGoalScreen();
        in(edit, R.id.goalEditFrag_complete).performClick();
        waitForScreen(HomeFragment.class);
        settle();
        assertNull(server().lastCall("setPersonalGoal.php"));

        in(home, R.id.homeFrag_goalLayout).performClick();
        edit = openedGoalScreen();
        field(edit, R.id.goalEditFrag_runGoalText).setText("0");
        field(edit, R.id.goalEditFrag_bikeGoalText).setText("");
        field(edit, R.id.goalEditFrag_swimGoalText).setText("-5");
        int loads = count("getIndexTopBanner.php");
        in(edit, R.id.goalEditFrag_complete).performClick();
        waitForScreen(HomeFragment.class);
        waitForHomeLoaded(loads);
        assertNull(thisMonthsGoal("1"));
        if (Double.parseDouble(MyHomeTest.text(home, R.id.homeFrag_runValue).replace(" km", "")) > 0) {
            // Without a goal the month's run shows no share of it.
            assertEquals(View.GONE, in(home, R.id.homeFrag_runPercentage).getVisibility());
        }
    }

    private GoalEditFragment openedGoalScreen() {
        GoalEditFragment edit = waitForScreen(GoalEditFragment.class);
        waitFor("the goals loaded", () -> in(edit, R.id.goalEditFrag_loading).getVisibility() == View.GONE);
        return edit;
    }

    private static EditText field(GoalEditFragment edit, int id) {
        return in(edit, id);
    }

    /**
     * Formatting yyyy-MM with Locale.US gives ASCII digits whatever the device locale, to match
     * the stored year_month values. The method returns null when the user has no row for the
     * month, which callers treat as having no goal.
     */
    private static JsonObject thisMonthsGoal(String uid) {
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        for (JsonObject g : server().all("goals")) {
            if (J.is(g, "uid", uid) && month.equals(J.s(g, "year_month"))) return g;
        }
        return null;
    }
}
