/*
 * Tests the club challenge screens through app commands and the stub server. The first test opens
 * club 601's list and checks the create form's defaults. It then checks that each bad input is
 * refused before anything is sent, and it checks the start and end seconds that a valid challenge
 * stores. The second test reads each challenge through MwClub directly to predict the header text.
 * It then opens the same challenge by its id and compares the header with that prediction. Between
 * challenges the back stack is popped so each command opens a fresh detail screen.
 */
package com.miviria.challenge.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/**
 * The club challenge screens: the create form refuses an empty name, a negative goal and a period
 * that ends before it starts, and sends whole days (the last day included); a challenge opened by
 * its id (a push or a link) is loaded first, and its header shows the user's progress as achieved,
 * remaining toward the goal, or accumulated without a goal.
 */
public class GroupChallengeRulesTest extends RulesTestBase {

    /**
     * Commands go through the same "mwapp:" entry as a push or a link; idle runs the queued
     * main-thread work so that the screen change has happened.
     */
    private void command(String json) {
        UtilsMgr.sendMwAppCmd(activity, "mwapp:" + json);
        idle();
    }

    /**
     * Returns epoch seconds, not milliseconds, for local midnight; midnight(10) and midnight(11)
     * bound a one-day challenge held ten days from now.
     */
    private static long midnight(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return c.getTimeInMillis() / 1000;
    }

    /** Taps the date button and picks the day that many days from today. */
    private static void pickDay(View button, int daysFromToday) {
        button.performClick();
        // The button is expected to open a DatePickerDialog, and the latest shown dialog is taken
        // as that one.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Confirming with the positive button is what hands the date back to the form; only
        // updating the picker would not.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theCreateFormRefusesBadInputAndSendsWholeDays() {
        startAsAmy();
        command("{\"cmd\":\"clubChallenges\",\"clubid\":\"601\"}");
        GroupChallengeListFragment list = waitForScreen(GroupChallengeListFragment.class);
        ListView rows = in(list, R.id.fragGroupChallengeList_list);
        waitFor("the club's challenges", () -> rows.getAdapter().getCount() > 0);
        int before = rows.getAdapter().getCount();
        in(list, R.id.fragGroupChallengeList_create).performClick();
        GroupChallengeCreateFragment create = waitForScreen(GroupChallengeCreateFragment.class);
        EditText name = in(create, R.id.fragGroupChallengeCreate_name);
        EditText goal = in(create, R.id.fragGroupChallengeCreate_goal);
        View send = in(create, R.id.fragGroupChallengeCreate_create);
        // Defaults: from tomorrow for a week.
        assertEquals(day(1, "yyyy/MM/dd"), ((TextView) in(create, R.id.fragGroupChallengeCreate_start)).getText().toString());
        assertEquals(day(7, "yyyy/MM/dd"), ((TextView) in(create, R.id.fragGroupChallengeCreate_end)).getText().toString());

        // The name is whitespace only, so the form is expected to trim it before judging it empty.
        name.setText("  ");
        send.performClick();
        assertNotNull("an empty name is refused", name.getError());
        name.setText("Hill week");
        goal.setText("-2");
        send.performClick();
        assertNotNull("a negative goal is refused", goal.getError());
        // The goal is cleared so that the next refusal can only come from the dates: day 9 ends
        // before day 10.
        goal.setText("");
        pickDay(in(create, R.id.fragGroupChallengeCreate_start), 10);
        pickDay(in(create, R.id.fragGroupChallengeCreate_end), 9);
        send.performClick();
        assertEquals("The last day cannot be before the first day.", ShadowToast.getTextOfLatestToast());
        settle();
        // None of the three refusals may reach createChallenge.php.
        assertNull("nothing was sent", server().lastCall("createChallenge.php"));

        // A one-day challenge counting workouts, without a goal.
        pickDay(in(create, R.id.fragGroupChallengeCreate_end), 10);
        ((Spinner) in(create, R.id.fragGroupChallengeCreate_type)).setSelection(1);
        send.performClick();
        waitForScreen(GroupChallengeListFragment.class);
        JsonObject made = server().find("challenges", "name", "Hill week");
        assertEquals("601", J.s(made, "club_id"));
        assertEquals(1, J.i(made, "type"));
        // An empty goal field is stored as 0.
        assertEquals(0, J.d(made, "goal"), 0);
        assertEquals("from the first day's midnight", midnight(10), J.l(made, "start"));
        // The end is the midnight after the last day, so the last day counts in full.
        assertEquals("to the midnight after the last day", midnight(11), J.l(made, "end"));
        waitFor("the list shows it", () -> rows.getAdapter().getCount() == before + 1);
    }

    @Test
    public void aChallengeOpenedByItsIdShowsTheUsersProgress() {
        // Amy ran 20 km a month ago, which with her half marathon completes 703 (40 km, finished).
        long when = midnight(-30) + 7 * 3600;
        server().insert("records", J.obj("uid", 1, "workout_type", 6, "distance", 20, "time_interval", 7200,
                "date_time_utc", when * 1000, "create_time", when, "view_level", 0, "upload_type", "2"));
        startAsAmy();
        // 702: ten workouts (a goal); 704: no goal yet, upcoming; 703: achieved.
        StringBuilder branches = new StringBuilder();
        // The order 702, 704, 703 is meant to give the branches remaining, accumulated and
        // achieved, which the final check pins down as "RCA".
        for (String id : new String[]{"702", "704", "703"}) {
            // The header text is predicted from a direct API read, so the screen must show the
            // same achieve time, goal flag and values.
            MwBase.RetVal ret = new MwClub(activity.getPref()).getChallengeInfo(id);
            ChallengeInfo info = ChallengeInfo.newInstance(ret.ret_str);
            String unit = info.getChallengeType() == 1 ? " times" : " km";
            String expected;
            // An achieve time above 0 outranks the goal flag, so a challenge that is done shows
            // congratulations even when it has a goal.
            branches.append(info.getAchieveTime() > 0 ? "A" : info.getHasGoal() != 0 ? "R" : "C");
            if (info.getAchieveTime() > 0) {
                expected = "Congratulations! You completed " + info.getChallengeName();
            } else if (info.getHasGoal() != 0) {
                expected = "Remaining " + String.format(Locale.getDefault(), "%.1f", info.getRemainValue()) + unit;
            } else {
                expected = "Accumulated " + String.format(Locale.getDefault(), "%.1f", info.getCurrentValue()) + unit;
            }

            command("{\"cmd\":\"challenge\",\"challenge_id\":\"" + id + "\"}");
            GroupChallengeDetailFragment detail = waitForScreen(GroupChallengeDetailFragment.class);
            TextView title = in(detail, R.id.viewGroupChallengeHeader_name);
            // The title matching the name is the sign that this id's data, not a previous one's,
            // has loaded.
            waitFor("challenge " + id + " loaded", () -> info.getChallengeName().contentEquals(title.getText()));
            assertEquals("challenge " + id, expected,
                    ((TextView) in(detail, R.id.viewGroupChallengeHeader_progress)).getText().toString());
            TextView goal = in(detail, R.id.viewGroupChallengeHeader_goal);
            if (info.getHasGoal() != 0) {
                assertEquals("Goal: " + String.format(Locale.getDefault(), "%.1f", info.getChallengeGoal()) + unit,
                        goal.getText().toString());
            } else {
                assertEquals("no goal line", View.GONE, goal.getVisibility());
            }
            assertTrue(((TextView) in(detail, R.id.viewGroupChallengeHeader_period)).getText().toString().contains(" ~ "));
            // Popping the detail screen leaves the next command to open a new detail fragment.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        assertEquals("remaining, accumulated, achieved", "RCA", branches.toString());
    }
}
