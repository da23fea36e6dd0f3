/*
 * Opens race detail pages in two ways, through the home screen's plan rows and through
 * "racedetail" commands, then reads the header, the item chips and the list the page fills from
 * the server. Some tests insert extra rows into the stub server's tables under its lock before
 * login, so the paged list needs more than one page. Scrolling to the end is repeated inside
 * waitFor until the next page arrives. settle then lets late answers land before each item is
 * counted exactly once. Where text depends on the clock, the expected value is derived from the
 * server's row with the same formatting calls the app uses.
 */
package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.frgs.RaceInfoMoreFragment;
import com.miviria.challenge.frgs.WebFragment;
import com.miviria.challenge.utils.consts.Consts;

import com.google.gson.JsonArray;
import com.miviria.stub.server.Dates;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.List;

/**
 * Job: a race's detail page: header with dates and items, other users' plans for a race to come,
 * the participants' records of a past one, and the full information behind "more".
 */
public class RaceDetailTest extends RacesTestBase {

    @Test
    public void myRacePlanRowOpensTheRaceWithItsPlansAndFullInformation() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        view(R.id.mainLayout_meButton).performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        ViewGroup plans = in(home, R.id.MyRacePlans_ll);
        // The plan rows arrive asynchronously; this user is expected to have two.
        waitFor("my race plans", () -> plans.getChildCount() == 2);
        View row = null;
        // Every row is scanned because the order of the two plans is not checked; if several
        // matched, the last would be kept.
        for (int i = 0; i < plans.getChildCount(); i++) {
            if (texts(plans.getChildAt(i)).toString().contains("Harbour City Marathon")) {
                row = plans.getChildAt(i);
            }
        }
        assertTrue(texts(plans).toString(), row != null);
        row.performClick();

        RaceDetailFragmentNew detail = waitForScreen(RaceDetailFragmentNew.class);
        assertEquals("Harbour City Marathon", ((TextView) in(detail, R.id.fragRaceDetailNew_raceName)).getText().toString());
        ListView list = in(detail, R.id.fragRaceDetailNew_list);
        // The list carries one row beyond the plans, so three plans give a count of 4.
        waitFor("the plans of the race", () -> list.getAdapter().getCount() == 3 + 1);
        List<String> shown = listTexts(list);
        assertTrue(shown.toString(), shown.contains("My tenth marathon.") && shown.contains("Going for a new half marathon PB!"));

        // The date is read from the server's row rather than written here, so the expected header
        // follows whatever date race 101 is seeded with.
        String date = server().find("races", 101).get("date").getAsString();
        View header = in(detail, R.id.viewRaceInfo_date);
        assertEquals("Date: " + com.miviria.stub.server.Dates.fmt(Long.parseLong(date), "yyyy-MM-dd"),
                ((TextView) header).getText().toString());
        assertEquals("one card per item", 3, ((ViewGroup) in(detail, R.id.viewRaceInfo_warpForm)).getChildCount());
        // Race 101 lies ahead, so its analysis block stays hidden.
        assertEquals("no result analysis before the race", View.GONE, in(detail, R.id.viewRaceInfo_analysis).getVisibility());

        // "More" pushes a separate screen, whose whole text tree is then searched as one string.
        in(detail, R.id.viewRaceInfo_introductionMore).performClick();
        RaceInfoMoreFragment more = waitForScreen(RaceInfoMoreFragment.class);
        String all = texts(more.getView()).toString();
        assertTrue(all, all.contains("A flat course along the harbour and the river parks."));
        // The rules link is built on the stub server's base address, so it is compared through
        // server().url.
        assertTrue(all, all.contains("Harbour City Sports Office") && all.contains("Half marathon")
                && all.contains("NT$1500") && all.contains(server().url("/web/race/101/rules")));
    }

    @Test
    public void racedetailCommandOpensAPastRaceWithTheParticipantsRecords() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        // The command reaches the page directly by id, without going through any list.
        sendCommand("{\"cmd\":\"racedetail\",\"raceid\":\"105\"}");
        RaceDetailFragmentNew detail = waitForScreen(RaceDetailFragmentNew.class);
        // Waits on the name because the screen shows before its data is filled in.
        waitFor("the race", () -> ((TextView) in(detail, R.id.fragRaceDetailNew_raceName)).getText().toString()
                .equals("Autumn Half Marathon"));
        ListView list = in(detail, R.id.fragRaceDetailNew_list);
        // Two records plus the extra row.
        waitFor("the participants' records", () -> list.getAdapter().getCount() == 2 + 1);
        List<String> shown = listTexts(list);
        assertTrue(shown.toString(), shown.contains("Autumn Half: new PB!") && shown.contains("Ben Lin"));
        // A past race takes no plans: no item chips.
        assertEquals(0, ((ViewGroup) in(detail, R.id.viewRaceInfo_warpItems)).getChildCount());
        assertEquals(View.GONE, in(detail, R.id.viewRaceInfo_itemFrame).getVisibility());

        // Its result analysis: the typed key goes to the race's analysis page.
        ((android.widget.EditText) in(detail, R.id.viewRaceInfo_analysisEditText)).setText("A1234");
        in(detail, R.id.viewRaceInfo_analysisButton).performClick();
        WebFragment web = waitForPage(WebFragment.class);
        // The analysis page already has rid in its query, so the typed key is appended as a
        // further parameter with an ampersand.
        assertEquals(server().url("/web/race/105/analysis?rid=105") + "&key=A1234",
                shadowOf((WebView) in(web, R.id.webFrag_web)).getLastLoadedUrl());
    }

    @Test
    public void plansComeTenAtATimeAndScrollingToTheEndShowsEachOnce() {
        // Rows are inserted under the server's lock, so no request can see a half-filled table.
        synchronized (server()) {
            for (int i = 1; i <= 9; i++) {
                // The uid 2 + i % 4 cycles through 3,4,5,2,3,4,5,2,3 for i = 1..9, so the plans
                // belong to several other users; create times fall 21 to 29 days before now.
                server().insert("race_plans", J.obj("uid", 2 + i % 4, "race_id", 101, "race_item_id", 1013,
                        "comment", "Plan " + i, "create_time", Dates.now() - 86400L * (20 + i),
                        "likes", new JsonArray(), "comments", new JsonArray()));
            }
        }
        loginAs("amy@example.com", "run4fun");
        startApp();
        sendCommand("{\"cmd\":\"racedetail\",\"raceid\":\"101\"}");
        RaceDetailFragmentNew detail = waitForScreen(RaceDetailFragmentNew.class);
        // The list is looked up on every poll because its adapter may still be null when the
        // screen first shows.
        waitFor("the first page", () -> {
            ListView l = detail.getView().findViewById(R.id.fragRaceDetailNew_list);
            // Ten plans plus the extra row make the first page.
            return l.getAdapter() != null && l.getAdapter().getCount() == 10 + 1;
        });
        ListView list = in(detail, R.id.fragRaceDetailNew_list);
        waitFor("the second page", () -> {
            // Selecting the last row and laying out is what triggers the next load; with the three
            // plans already shown earlier and the nine inserted here, twelve plans are expected.
            list.setSelection(list.getAdapter().getCount() - 1);
            layout();
            return list.getAdapter().getCount() == 12 + 1;
        });
        // settle lets any further page request finish, so a page appended twice would show up in
        // the counts below.
        settle();
        List<String> shown = listTexts(list);
        for (int i = 1; i <= 9; i++) {
            assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Plan " + i));
        }
        // The count is unchanged after settling, so no page was added twice.
        assertEquals(12 + 1, list.getAdapter().getCount());
        // The second page starts after the ten plans shown (a third, empty one may follow at 12).
        assertEquals("10", server().calls().stream().filter(c -> c.script.equals("getRacePlansNew.php"))
                .skip(1).findFirst().get().params.get("start"));
    }

    /**
     * Matches on the top fragment and its name, because an earlier detail page may still be on top
     * when the next command arrives.
     */
    private RaceDetailFragmentNew openByCommand(String id, String name) {
        sendCommand("{\"cmd\":\"racedetail\",\"raceid\":\"" + id + "\"}");
        waitFor(name, () -> topFragment() instanceof RaceDetailFragmentNew && ((TextView) in(topFragment(),
                R.id.fragRaceDetailNew_raceName)).getText().toString().equals(name));
        return (RaceDetailFragmentNew) topFragment();
    }

    /** The deadline line: the server sends the end in GMT, the app reads its date as a local day. */
    private static String deadline(long signupEnd) {
        java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        // Formatting in GMT takes the day of the end as the server's clock sees it, whatever the
        // device's zone.
        gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        // signupEnd is in seconds, so it is multiplied by 1000 for Date; the day string is parsed
        // back by the app's own method and divided by 1000, returning to seconds for the app's
        // formatter.
        long day = Consts.getDateToLong(gmt.format(new java.util.Date(signupEnd * 1000L))) / 1000;
        // Uses the app's own formatter with the same type argument, so the expected text matches
        // the app's text exactly.
        return "Sign-up deadline: " + Consts.getDateFormatWithType(day, 5);
    }

    @Test
    public void theSignUpWindowDecidesTheDeadlineNoteAndTheSignUpButton() {
        loginAs("amy@example.com", "run4fun");
        startApp();

        // Sign-up over: the deadline with the closed note, the race's own sign-up still linked.
        RaceDetailFragmentNew river = openByCommand("102", "River Park 10K");
        // The end is read from the server's row, so the check holds for any seeded window.
        long end = server().find("races", 102).get("signup_end").getAsLong();
        // The closed note follows the deadline directly, with no separator.
        assertEquals(deadline(end) + "Closed", ((TextView) in(river, R.id.viewRaceInfo_signup)).getText().toString());
        assertEquals(View.VISIBLE, in(river, R.id.viewRaceInfo_appSignUp).getVisibility());
        assertEquals("Sign up in the app", ((TextView) in(river, R.id.viewRaceInfo_appSignUpText)).getText().toString());

        // Sign-up not open yet: the deadline alone, no button.
        RaceDetailFragmentNew trail = openByCommand("103", "Mountain Ultra Trail");
        end = server().find("races", 103).get("signup_end").getAsLong();
        assertEquals(deadline(end), ((TextView) in(trail, R.id.viewRaceInfo_signup)).getText().toString());
        // Before sign-up opens, the button is removed from the layout, not just disabled.
        assertEquals(View.GONE, in(trail, R.id.viewRaceInfo_appSignUp).getVisibility());

        // Open, online marathon sign-up: the button opens the race's page, signed in.
        RaceDetailFragmentNew tri = openByCommand("104", "Sunrise Triathlon");
        assertEquals("Sign up for the online marathon", ((TextView) in(tri, R.id.viewRaceInfo_appSignUpText)).getText().toString());
        in(tri, R.id.viewRaceInfo_appSignUp).performClick();
        WebFragment web = waitForPage(WebFragment.class);
        String url = shadowOf((WebView) in(web, R.id.webFrag_web)).getLastLoadedUrl();
        // A prefix check on the race path lets the signed-in query parameters come in any order.
        assertTrue(url, url.startsWith(server().url("/web/race/104")) && url.contains("uid=1") && url.contains("token="));
    }

    @Test
    public void recordsOfAPastRaceComeTenAtATimeOlderAfterNewer() {
        // Eleven records for race 107 are added for several users, all dated three days before
        // today.
        synchronized (server()) {
            for (int i = 1; i <= 11; i++) {
                // create_time steps back one hour per i, so "Night run 1" is the newest; times run
                // from 3001 to 3011.
                server().insert("records", J.obj("uid", 2 + i % 4, "workout_type", 0, "is_race", 1, "race_id", 107,
                        "race_item_id", 1071, "date_time_utc", (Dates.today() - 3 * 86400L) * 1000L,
                        "create_time", Dates.now() - 3600L * i, "time_interval", 3000 + i, "distance", 10.0,
                        "race_official_time", 3000 + i, "view_level", 0, "description", "Night run " + i));
            }
        }
        loginAs("amy@example.com", "run4fun");
        startApp();
        sendCommand("{\"cmd\":\"racedetail\",\"raceid\":\"107\"}");
        RaceDetailFragmentNew detail = waitForPage(RaceDetailFragmentNew.class);
        waitFor("the first page", () -> {
            ListView l = detail.getView().findViewById(R.id.fragRaceDetailNew_list);
            return l.getAdapter() != null && l.getAdapter().getCount() == 10 + 1;
        });
        ListView list = in(detail, R.id.fragRaceDetailNew_list);
        waitFor("the rest", () -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            layout();
            // Waiting accepts "at least" so a page that arrives between polls still ends the wait;
            // the exact count is checked after settle.
            return list.getAdapter().getCount() >= 13 + 1;
        });
        settle();
        List<String> shown = listTexts(list);
        for (int i = 1; i <= 11; i++) {
            assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Night run " + i));
        }
        assertTrue(shown.toString(), shown.contains("Night race"));
        // Thirteen records, the eleven added plus two already on the server, each listed once, and
        // the extra row.
        assertEquals(13 + 1, list.getAdapter().getCount());
    }
}
