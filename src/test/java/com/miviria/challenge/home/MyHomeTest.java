package com.miviria.challenge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.DialogFragmentSportMode;
import com.miviria.challenge.frgs.GoalEditFragment;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.utils.UrLoadRacePlansTask;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 1: my home on the Me tab, and the sport-mode choice it asks for. */
public class MyHomeTest extends HomeTestBase {

    @Test
    public void meTabShowsMyProfileStatsGoalsCountsBestRacesAndSignUpBar() {
        HomeFragment home = openMe("amy@example.com", "run4fun");

        assertEquals("Amy Chen@1", text(home, R.id.homeFrag_profileText));
        // Amy: races 206, 208, 209; shoes 1, 2; she follows Ben and Cara.
        assertEquals("3 races", text(home, R.id.homeFrag_numberOfRace));
        assertEquals("2 shoes", text(home, R.id.homeFrag_numberOfShoes));
        assertEquals("2 friends", text(home, R.id.homeFrag_numberOfFriends));
        assertEquals("3", text(home, R.id.homeFrag_sportTimes));
        // Her sport mode (0, runner) is taken from the server without asking; a runner sees the
        // shoes row, not the bikes row.
        assertEquals(0, new MwPref(activity).getUserSportMode());
        assertNull(sportModeDialog());
        assertEquals(View.VISIBLE, in(home, R.id.homeFrag_myShoes).getVisibility());
        assertEquals(View.GONE, in(home, R.id.homeFrag_myBikes).getVisibility());

        // This month's run goal (120 km in the seed) against what the server counts for the month.
        UserProfile.Goal goal = monthGoal();
        assertEquals(120, goal.run_goal, 0.001);
        assertEquals(String.format("%s km", goal.run_dist), text(home, R.id.homeFrag_runValue));
        if (goal.run_dist > 0) {
            assertEquals(Math.min(100, (int) (goal.run_dist / 120 * 100)) + "%", text(home, R.id.homeFrag_runPercentage));
        }

        LinearLayout best = in(home, R.id.homeFrag_bestList);
        assertEquals(View.VISIBLE, in(home, R.id.homeFrag_bestLayout).getVisibility());
        assertEquals(6, best.getChildCount());
        assertEquals("42.2km", ((TextView) best.getChildAt(0).findViewById(R.id.itemBestRecord_value)).getText().toString());

        // Medals of her three race results, her two planned races; her one-day streak is not shown.
        assertEquals(3, ((ViewGroup) in(home, R.id.homeFrag_medals)).getChildCount());
        assertEquals(2, ((LinearLayout) in(home, R.id.MyRacePlans_ll)).getChildCount());
        assertEquals(View.GONE, in(home, R.id.homeFrag_consecutiveSportLayout).getVisibility());

        // The online check-in of her Harbour City Marathon sign-up.
        assertEquals(View.VISIBLE, in(home, R.id.homeFrag_signUp).getVisibility());
        assertEquals("Harbour City Marathon: online check-in", text(home, R.id.homeFrag_signUpTitle));
    }

    @Test
    public void aRacePlanLoadStartedRightAfterAnotherStillGetsThePlans() {
        openMe("amy@example.com", "run4fun");
        List<Integer> loaded = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            UrLoadRacePlansTask task = new UrLoadRacePlansTask(activity, null);
            task.setDelegate(plans -> loaded.add(plans.size()));
            task.execute();
        }
        waitFor("both loads", () -> loaded.size() == 2);
        assertEquals(List.of(2, 2), loaded);
    }

    @Test
    public void withoutSportModeOnTheServerTheHomeAsksAndStoresTheChoice() {
        // Dan has chosen no sport mode (the server answers -1) and set no goal for this month, so
        // the home opens the goal screen by itself and asks for the sport mode on top of it.
        loginAs("dan@example.com", "dan12345");
        startApp();
        view(R.id.mainLayout_meButton).performClick();
        waitFor("the sport-mode dialog", () -> sportModeDialog() != null && sportModeDialog().getDialog() != null);
        sportModeDialog().getDialog().findViewById(R.id.dialogFragSportMode_rider).performClick();
        waitFor("the mode on the server", () -> J.i(server().user("4"), "sport_mode") == 1);
        settle();
        assertNull(sportModeDialog());
        assertEquals(1, new MwPref(activity).getUserSportMode());
        waitForScreen(GoalEditFragment.class);

        // Back on the home, a rider sees the bikes row instead of the shoes row.
        activity.onBackPressed();
        HomeFragment home = waitForScreen(HomeFragment.class);
        settle();
        assertEquals(View.VISIBLE, in(home, R.id.homeFrag_myBikes).getVisibility());
        assertEquals(View.GONE, in(home, R.id.homeFrag_myShoes).getVisibility());
    }

    private DialogFragmentSportMode sportModeDialog() {
        return (DialogFragmentSportMode) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentSportMode");
    }

    private UserProfile.Goal monthGoal() {
        Calendar now = Calendar.getInstance();
        MwBase.RetVal ret = new MwUser(new MwPref(activity)).getUserGoal(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, null);
        assertTrue(ret.isOK());
        UserProfile.Goal goal = new UserProfile.Goal();
        goal.set(ret.ret_str);
        return goal;
    }

    static String text(HomeFragment home, int id) {
        return ((TextView) in(home, id)).getText().toString();
    }
}
