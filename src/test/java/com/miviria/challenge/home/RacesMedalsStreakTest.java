/*
 * Tests that drive a user's race list, medal list and consecutive-sport-day streak from the home
 * screen, checked against the stub server. Each test opens a home through the HomeTestBase
 * helpers, clicks a view and waits for the next fragment. It then checks either the rendered list
 * rows or the request the app sent to the stub server. addRun writes records straight into the
 * server's "records" table, and the streak test calls it before the home is opened so the home's
 * load already includes them.
 */
package com.miviria.challenge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.ConsecutiveSportFragment;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.MedalFragment;
import com.miviria.challenge.frgs.MyRaceListFragment;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** Job 6: a user's race list, medals and consecutive sport days. */
public class RacesMedalsStreakTest extends HomeTestBase {

    /**
     * Amy's own race list: the title row, races grouped under type headers, and a tap that opens
     * the matching record.
     */
    @Test
    public void myRaceListShowsMyRaceResultsAndOpensOne() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_myRaces).performClick();
        MyRaceListFragment races = waitForScreen(MyRaceListFragment.class);
        ListView list = in(races, R.id.fragMyRacesList_list);
        // The adapter fills only after the server answers, so the test polls for a known row
        // before asserting on the others.
        waitFor("the races", () -> rowWith(list, "Lakeside Night Run") >= 0);
        assertTrue(rowWith(list, "My races") >= 0);
        assertTrue(rowWith(list, "Autumn Half Marathon") >= 0);
        assertTrue(rowWith(list, "Harbour City Marathon") >= 0);
        // In sections by race type, each under its header.
        View header = list.getAdapter().getView(rowWith(list, "Harbour City Marathon") - 1, null, list);
        // The row just above the marathon is its section header, and shownIn requires that header
        // text to be visible.
        assertTrue(shownIn(header, R.id.itemRace_headerText));
        assertEquals("Marathon", ((TextView) header.findViewById(R.id.itemRace_headerText)).getText().toString());

        tapRow(list, "Autumn Half Marathon");
        waitForScreen(RecordFragment.class);
        // The record screen is checked through the record_id it sent to
        // preloadTrainingRecords.php; contains also accepts a value that holds several ids.
        waitFor("record 206", () -> server().lastCall("preloadTrainingRecords.php") != null
                && server().lastCall("preloadTrainingRecords.php").get("record_id").contains("206"));
    }

    @Test
    public void anotherUsersRaceListHoldsTheirRaces() {
        HomeFragment ben = openBensHome();
        // The home's race counter for Ben shows his single race as "1 races".
        assertEquals("1 races", MyHomeTest.text(ben, R.id.homeFrag_numberOfRace));
        in(ben, R.id.homeFrag_myRaces).performClick();
        MyRaceListFragment races = waitForScreen(MyRaceListFragment.class);
        ListView list = in(races, R.id.fragMyRacesList_list);
        waitFor("the races", () -> rowWith(list, "Autumn Half Marathon") >= 0);
        assertTrue(rowWith(list, "Ben Lin's races") >= 0);
        // Amy's race must be absent, so the list holds only the viewed user's races and not the
        // logged-in user's.
        assertEquals(-1, rowWith(list, "Lakeside Night Run"));
        // The stub server recorded the list request with query_uid "2", Ben's uid.
        assertEquals("2", server().lastCall("getUserRaceList.php").get("query_uid"));
    }

    @Test
    public void myMedalsOpenTheRecordTheyWereEarnedOn() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_medals).performClick();
        MedalFragment medals = waitForScreen(MedalFragment.class);
        ListView list = in(medals, R.id.fragMedal_list);
        // The seeded data gives Amy exactly three medals, so the wait ends only when all of them
        // are listed.
        waitFor("the medals", () -> list.getAdapter().getCount() == 3);
        tapRow(list, "Harbour City Marathon");
        waitForScreen(RecordFragment.class);
        waitFor("record 208", () -> server().lastCall("preloadTrainingRecords.php") != null
                && server().lastCall("preloadTrainingRecords.php").get("record_id").contains("208"));
    }

    @Test
    public void aStreakOfTenDaysShowsOnTheHomeAndOpensItsDays() {
        // Amy ran on each of the nine days before yesterday that she has no record yet.
        for (int day : new int[]{2, 4, 5, 6, 8, 9, 10}) {
            // uid "1" is Amy's, and each listed day gets one run.
            addRun("1", day);
        }
        HomeFragment home = openMe("amy@example.com", "run4fun");
        View streak = in(home, R.id.homeFrag_consecutiveSportLayout);
        assertEquals(View.VISIBLE, streak.getVisibility());
        // The home shows the streak length as a bare number, and the award icon is visible
        // alongside it.
        assertEquals("10", MyHomeTest.text(home, R.id.ConsecutiveSport_num));
        assertEquals(View.VISIBLE, in(home, R.id.iv_consecutive_sport_award).getVisibility());

        streak.performClick();
        ConsecutiveSportFragment days = waitForScreen(ConsecutiveSportFragment.class);
        TextView count = in(days, R.id.fragConsecutiveSport_days);
        // The count starts empty on the streak screen and is filled once the server answers, so
        // the test waits for any text first.
        waitFor("the streak", () -> count.getText().length() > 0);
        assertEquals("10 consecutive days", count.getText().toString());
        assertEquals("Amy Chen", ((TextView) in(days, R.id.fragConsecutiveSport_userName)).getText().toString());
    }

    /** A 5 km run of the user, the given number of days ago at 07:00. */
    static void addRun(String uid, int daysAgo) {
        // Calendar.getInstance uses the default time zone, so "days ago" counts local calendar
        // days.
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Only the hour and minute are reset, and seconds and milliseconds keep their current
        // values: run at 15:30:12 with daysAgo 2, this gives two days earlier at 07:00:12.
        c.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(java.util.Calendar.HOUR_OF_DAY, 7);
        c.set(java.util.Calendar.MINUTE, 0);
        long ms = c.getTimeInMillis();
        // uid is stored as a number, date_time_utc in milliseconds and create_time in whole
        // seconds derived from the same instant; is_race 0 marks the record as not a race.
        server().insert("records", J.obj("uid", Integer.parseInt(uid), "workout_type", 6, "date_time_utc", ms,
                "create_time", ms / 1000, "time_interval", 1800, "distance", 5.0, "view_level", 0, "is_race", 0));
    }
}
