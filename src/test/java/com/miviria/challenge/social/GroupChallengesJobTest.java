/*
 * Covers group 601's challenges, reached through the challenge button on the group page. The test
 * opens the list, scrolls to a finished challenge and checks its header and that Ben is the first
 * finisher with a day count. It then goes back and creates a challenge, and checks the server
 * record's club, goal and length. It ends by checking the period its detail page shows.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.GroupChallengeCreateFragment;
import com.miviria.challenge.frgs.GroupChallengeDetailFragment;
import com.miviria.challenge.frgs.GroupChallengeListFragment;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.Calendar;

/** A group's challenges, from the page's challenge button. */
public class GroupChallengesJobTest extends GroupTestBase {

    @Test
    public void seeAFinishedChallengeWithItsFinishersAndCreateOne() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        tap(in(page, R.id.viewGroupInfo_buttonChallenge));
        GroupChallengeListFragment list = waitForScreen(GroupChallengeListFragment.class);
        ListView rows = in(list, R.id.fragGroupChallengeList_list);
        // The club's five challenges must all load, with the listing starting at "10 workouts in
        // two weeks".
        waitFor("the club's challenges", () -> rows.getAdapter().getCount() == 5);
        assertTrue(rowText(rows), rowText(rows).startsWith("10 workouts in two weeks|"));

        // A ListView creates views only for visible rows, so the row is scrolled into view first.
        // Past challenges use itemChallengePast_content, and the new one later uses
        // itemChallengeFuture_content.
        scrollTo(rows, "Autumn half build-up").findViewById(R.id.itemChallengePast_content).performClick();
        GroupChallengeDetailFragment detail = waitForScreen(GroupChallengeDetailFragment.class);
        ListView finishers = in(detail, R.id.fragGroupChallengeDetail_list);
        waitFor("the challengers", () -> finishers.getAdapter().getCount() > 2);
        View ben = scrollTo(finishers, "Ben Lin");
        assertEquals("Autumn half build-up", ((TextView) in(detail, R.id.viewGroupChallengeHeader_name)).getText().toString());
        // Ben reached the goal: first of the finishers, with the days it took him
        assertTrue(rowText(ben), rowText(ben).contains("Ben Lin|1|") && rowText(ben).contains(activity.getString(R.string.day)));

        // Going back keeps the same list fragment, so the rows reference taken earlier is still
        // the live list at the count check below.
        back(GroupChallengeListFragment.class);
        in(list, R.id.fragGroupChallengeList_create).performClick();
        GroupChallengeCreateFragment create = waitForScreen(GroupChallengeCreateFragment.class);
        ((EditText) in(create, R.id.fragGroupChallengeCreate_name)).setText("Hill repeats week");
        ((EditText) in(create, R.id.fragGroupChallengeCreate_goal)).setText("30");
        in(create, R.id.fragGroupChallengeCreate_create).performClick();
        waitForScreen(GroupChallengeListFragment.class);
        // Creating the challenge must take the list from 5 rows to 6.
        waitFor("the new challenge listed", () -> rows.getAdapter().getCount() == 6);
        JsonObject made = server().find("challenges", "name", "Hill repeats week");
        assertEquals("601", J.s(made, "club_id"));
        assertEquals(30, J.i(made, "goal"));
        // The start and end are in seconds, as the times 1000 below shows. 7 × 86400 = 604800
        // seconds comes to 7 days, and rounding absorbs an hour lost or gained to a clock change.
        assertEquals("a week from tomorrow", 7, Math.round((J.l(made, "end") - J.l(made, "start")) / 86400.0));

        // Its page shows the period up to the last day picked, that day included.
        scrollTo(rows, "Hill repeats week").findViewById(R.id.itemChallengeFuture_content).performClick();
        detail = waitForScreen(GroupChallengeDetailFragment.class);
        // The period runs from the start day to the day 6 days later, both days included. A
        // challenge starting on day 1 shows "day 1 ~ day 7", 7 days in all.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(J.l(made, "start") * 1000);
        String first = DateFormat.format("yyyy/MM/dd", day).toString();
        day.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(first + " ~ " + DateFormat.format("yyyy/MM/dd", day),
                ((TextView) in(detail, R.id.viewGroupChallengeHeader_period)).getText().toString());
    }
}
