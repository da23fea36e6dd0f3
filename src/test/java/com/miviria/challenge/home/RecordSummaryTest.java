/*
 * Tests for the record summary ("diary") screen: Amy's own summary opened down to a year, a month
 * and a personal-best record, Ben's summary as a visitor, and Cara's title while an Epson sync is
 * pending. The expected year, month label and workout count are computed from the stub server's
 * "records" table through lastRecordDay and recordsIn, so they follow the seeded data rather than
 * fixed numbers. Each step waits for its fragment to be on top before touching views, and it
 * returns with back presses.
 */
package com.miviria.challenge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.frgs.RecordSummaryNewFragment;
import com.miviria.challenge.frgs.SportBestDetailFragment;
import com.miviria.challenge.frgs.SummaryInfoFragment;
import com.miviria.challenge.frgs.SummarySelectFragment;
import com.miviria.challenge.frgs.SummaryYearFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.Calendar;

/** Job 5: my record summary by year and month, and the summary info with personal bests. */
public class RecordSummaryTest extends HomeTestBase {

    /**
     * One walk through the summary list: a year row, a month row and the overall Summary row, each
     * opened in turn.
     */
    @Test
    public void myRecordSummaryOpensTheYearTheMonthAndMyBestsDownToARecord() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_sportStatLayout).performClick();
        RecordSummaryNewFragment summary = waitForScreen(RecordSummaryNewFragment.class);
        ListView list = in(summary, R.id.fragRecordSummaryNew_list);
        // The list fills after the summary request is answered, so the test waits for the first
        // row.
        waitFor("the summary", () -> list.getAdapter().getCount() > 0);
        assertEquals("My diary", ((TextView) in(summary, R.id.fragRecordSummaryNew_title)).getText().toString());
        // On her own summary the add button is visible, unlike on another user's.
        assertEquals(View.VISIBLE, in(summary, R.id.fragRecordSummaryNew_add).getVisibility());

        // A year: its workouts.
        Calendar last = lastRecordDay("1");
        // The year of Amy's newest record is one that is sure to have a row in the summary.
        int year = last.get(Calendar.YEAR);
        tapRow(list, String.valueOf(year));
        SummaryYearFragment yearScreen = waitForScreen(SummaryYearFragment.class);
        TextView count = in(yearScreen, R.id.fragSummaryYear_sportCount);
        waitFor("the year's numbers", () -> count.getText().length() > 0);
        // recordsIn with month -1 counts all of Amy's records in that year; if it finds 12, the
        // screen must read "12 workouts".
        assertEquals(recordsIn("1", year, -1) + " workouts", count.getText().toString());
        // Back returns to the summary, and the test waits for it to be on top before tapping the
        // next row.
        activity.onBackPressed();

        // A month: its records.
        waitForScreen(RecordSummaryNewFragment.class);
        // Calendar.MONTH is zero-based, so March (2) becomes 3 and the label is year, "/", then
        // the month without padding.
        String month = year + "/" + (last.get(Calendar.MONTH) + 1);
        tapRow(list, month);
        SummarySelectFragment monthScreen = waitForScreen(SummarySelectFragment.class);
        assertEquals(month, ((TextView) in(monthScreen, R.id.fragSummarySelect_title)).getText().toString());
        // The month screen shows its records in a child fragment placed in its frame, and the test
        // only checks that such a fragment exists.
        assertNotNull(monthScreen.getChildFragmentManager().findFragmentById(R.id.fragSummarySelect_frame));
        activity.onBackPressed();

        // The overall row: the summary info, a personal best, its best record.
        waitForScreen(RecordSummaryNewFragment.class);
        tapRow(list, "Summary");
        SummaryInfoFragment info = waitForScreen(SummaryInfoFragment.class);
        // "Longest run" is a row of the summary info list that leads to that best's detail screen.
        tapRow((ListView) in(info, R.id.fragSummaryInfo_list), "Longest run");
        SportBestDetailFragment best = waitForScreen(SportBestDetailFragment.class);
        assertEquals("Longest run", ((TextView) in(best, R.id.fragSportBestDetail_title)).getText().toString());
        ListView records = in(best, R.id.fragSportBestDetail_list);
        waitFor("the best records", () -> records.getAdapter().getCount() > 0);
        // Below the monthly chart, the longest first: her marathon, record 208.
        tapRow(records, 1);
        waitForScreen(RecordFragment.class);
        waitFor("record 208", () -> server().lastCall("preloadTrainingRecords.php") != null
                && server().lastCall("preloadTrainingRecords.php").get("record_id").contains("208"));
    }

    /**
     * A visitor's view of Ben's summary, reached from his profile area on the home.
     */
    @Test
    public void anotherUsersSummaryIsTheirsWithoutTheAddButton() {
        HomeFragment ben = openBensHome();
        in(ben, R.id.homeFrag_profileLayout).performClick();
        RecordSummaryNewFragment summary = waitForScreen(RecordSummaryNewFragment.class);
        ListView list = in(summary, R.id.fragRecordSummaryNew_list);
        waitFor("the summary", () -> list.getAdapter().getCount() > 0);
        assertEquals("Ben Lin's diary", ((TextView) in(summary, R.id.fragRecordSummaryNew_title)).getText().toString());
        // GONE, not INVISIBLE: the add button takes no space for a visitor.
        assertEquals(View.GONE, in(summary, R.id.fragRecordSummaryNew_add).getVisibility());
        assertEquals("2", server().lastCall("getRecordSummaryNew.php").get("query_uid"));
        // No getEpsonSyncStatus.php request may be made while viewing another user's summary.
        assertTrue(server().lastCall("getEpsonSyncStatus.php") == null);
    }

    /**
     * Cara's own summary, whose title reports the pending Epson sync.
     */
    @Test
    public void myOwnSummaryTitleShowsARunningEpsonSync() {
        // Cara's Epson watch still has two trainings to sync.
        loginAs("cara@example.com", "coach123");
        // startApp comes after loginAs, so the app starts already signed in as Cara.
        startApp();
        view(R.id.mainLayout_meButton).performClick();
        // Cara has no goal this month: the home sends her to the goal screen first.
        waitForScreen(com.miviria.challenge.frgs.GoalEditFragment.class);
        // Back leaves the goal screen and returns to the home, which is then awaited.
        activity.onBackPressed();
        HomeFragment home = waitForScreen(HomeFragment.class);
        in(home, R.id.homeFrag_sportStatLayout).performClick();
        RecordSummaryNewFragment summary = waitForScreen(RecordSummaryNewFragment.class);
        TextView title = in(summary, R.id.fragRecordSummaryNew_title);
        // The title changes to the sync text only after the sync status arrives, so the test waits
        // for the "Syncing" prefix first.
        waitFor("the sync count", () -> title.getText().toString().startsWith("Syncing"));
        assertEquals("Syncing Epson: 2 records", title.getText().toString());
    }

    /**
     * Scans every record of the user and keeps the largest date_time_utc; with no records it stays
     * 0 and the calendar holds the epoch.
     */
    private static Calendar lastRecordDay(String uid) {
        long newest = 0;
        for (JsonObject r : server().all("records")) {
            // J.is compares the stored uid with the given string.
            if (J.is(r, "uid", uid)) newest = Math.max(newest, J.l(r, "date_time_utc"));
        }
        Calendar c = Calendar.getInstance();
        // The instant is read in the default time zone, so the year and month follow that zone.
        c.setTimeInMillis(newest);
        return c;
    }

    /** The user's records in the year (and month 1..12, or -1 for all). */
    private static int recordsIn(String uid, int year, int month) {
        // The year must match; the month is checked only when it is 0 or more, so -1 counts the
        // whole year.
        int n = 0;
        Calendar c = Calendar.getInstance();
        for (JsonObject r : server().all("records")) {
            if (!J.is(r, "uid", uid)) continue;
            c.setTimeInMillis(J.l(r, "date_time_utc"));
            // MONTH plus one turns the zero-based month into 1..12 to compare with the argument.
            if (c.get(Calendar.YEAR) == year && (month < 0 || c.get(Calendar.MONTH) + 1 == month)) n++;
        }
        return n;
    }
}
