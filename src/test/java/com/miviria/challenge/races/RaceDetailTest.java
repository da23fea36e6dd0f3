package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.frgs.RaceInfoMoreFragment;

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
        waitFor("my race plans", () -> plans.getChildCount() == 2);
        View row = null;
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
        waitFor("the plans of the race", () -> list.getAdapter().getCount() == 3 + 1);
        List<String> shown = listTexts(list);
        assertTrue(shown.toString(), shown.contains("My tenth marathon.") && shown.contains("Going for a new half marathon PB!"));

        String date = server().find("races", 101).get("date").getAsString();
        View header = in(detail, R.id.viewRaceInfo_date);
        assertEquals("Date: " + com.miviria.stub.server.Dates.fmt(Long.parseLong(date), "yyyy-MM-dd"),
                ((TextView) header).getText().toString());
        assertEquals("one card per item", 3, ((ViewGroup) in(detail, R.id.viewRaceInfo_warpForm)).getChildCount());

        in(detail, R.id.viewRaceInfo_introductionMore).performClick();
        RaceInfoMoreFragment more = waitForScreen(RaceInfoMoreFragment.class);
        String all = texts(more.getView()).toString();
        assertTrue(all, all.contains("A flat course along the harbour and the river parks."));
        assertTrue(all, all.contains("Harbour City Sports Office") && all.contains("Half marathon")
                && all.contains("NT$1500") && all.contains(server().url("/web/race/101/rules")));
    }

    @Test
    public void racedetailCommandOpensAPastRaceWithTheParticipantsRecords() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        sendCommand("{\"cmd\":\"racedetail\",\"raceid\":\"105\"}");
        RaceDetailFragmentNew detail = waitForScreen(RaceDetailFragmentNew.class);
        waitFor("the race", () -> ((TextView) in(detail, R.id.fragRaceDetailNew_raceName)).getText().toString()
                .equals("Autumn Half Marathon"));
        ListView list = in(detail, R.id.fragRaceDetailNew_list);
        waitFor("the participants' records", () -> list.getAdapter().getCount() == 2 + 1);
        List<String> shown = listTexts(list);
        assertTrue(shown.toString(), shown.contains("Autumn Half: new PB!") && shown.contains("Ben Lin"));
        // A past race takes no plans: no item chips.
        assertEquals(0, ((ViewGroup) in(detail, R.id.viewRaceInfo_warpItems)).getChildCount());
    }

    @Test
    public void plansComeTenAtATimeAndScrollingToTheEndShowsEachOnce() {
        synchronized (server()) {
            for (int i = 1; i <= 9; i++) {
                server().insert("race_plans", J.obj("uid", 2 + i % 4, "race_id", 101, "race_item_id", 1013,
                        "comment", "Plan " + i, "create_time", Dates.now() - 86400L * (20 + i),
                        "likes", new JsonArray(), "comments", new JsonArray()));
            }
        }
        loginAs("amy@example.com", "run4fun");
        startApp();
        sendCommand("{\"cmd\":\"racedetail\",\"raceid\":\"101\"}");
        RaceDetailFragmentNew detail = waitForScreen(RaceDetailFragmentNew.class);
        waitFor("the first page", () -> {
            ListView l = detail.getView().findViewById(R.id.fragRaceDetailNew_list);
            return l.getAdapter() != null && l.getAdapter().getCount() == 10 + 1;
        });
        ListView list = in(detail, R.id.fragRaceDetailNew_list);
        waitFor("the second page", () -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            layout();
            return list.getAdapter().getCount() == 12 + 1;
        });
        settle();
        List<String> shown = listTexts(list);
        for (int i = 1; i <= 9; i++) {
            assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Plan " + i));
        }
        assertEquals(12 + 1, list.getAdapter().getCount());
        assertEquals("10", server().lastCall("getRacePlansNew.php").get("start"));
    }
}
