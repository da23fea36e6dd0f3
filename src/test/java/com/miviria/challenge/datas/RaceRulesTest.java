/*
 * Parses race list and single-race JSON into Race objects, then checks how EventRaceAdapter
 * renders them and how a Race survives a Parcel round trip. The race helper builds one list entry
 * from day offsets: the base-class helpers day and gmt turn those offsets into date strings. The
 * expectations are built the same way, so they hold whatever day the test runs. The first test
 * lays rows out under month headers, waits for city names and taps a row to open the race page.
 * The second test passes a Race with a plan made on the device through a Bundle, and then directly
 * through a Parcel.
 */
package com.miviria.challenge.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The race rules the race list and the race page rest on: a race list answer with past and future
 * races, their sign-up windows and month headers as the calendar rows show them, and a Race that
 * crosses screens in a Bundle.
 */
public class RaceRulesTest extends RulesTestBase {

    /**
     * A null sign-up bound leaves that field out of the JSON entirely. The two race items get ids
     * made by appending 1 and 2 to the race id, so race 2 has items 21 and 22, and their interval
     * strings 42K and 10K are what a row lists.
     */
    private static String race(int id, String name, int days, String signupStart, String signupEnd) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"date\":\"" + day(days, "yyyy-MM-dd") + "\","
                + "\"country_id\":1,\"city_id\":2,\"place\":\"River Park\","
                + (signupStart == null ? "" : "\"signup_date\":\"" + signupStart + "\",")
                + (signupEnd == null ? "" : "\"signup_end\":\"" + signupEnd + "\",")
                + "\"race_items\":[{\"item_id\":\"" + id + "1\",\"item_type\":\"1\",\"total_distance\":42.195,"
                + "\"intervals\":[{\"interval_string\":\"42K\",\"unit_type\":1,\"workout_target\":\"42.195\"}]},"
                + "{\"item_id\":\"" + id + "2\",\"item_type\":\"0\",\"total_distance\":10,"
                + "\"intervals\":[{\"interval_string\":\"10K\",\"unit_type\":1}]}]}";
    }

    @Test
    public void calendarRowsShowSignUpWindowsUnderMonthHeadersAndOpenTheRace() {
        startAsAmy();
        // Four races, in order: one past, one whose sign-up is open now, one whose sign-up ended a
        // day ago and one with no window, followed by an entry with no id.
        String answer = "{\"error_type\":0,\"races\":["
                + race(1, "Past Night Run", -40, gmt(-100), gmt(-45)) + ","
                + race(2, "Open Marathon", 60, gmt(-10), gmt(20)) + ","
                + race(3, "Closed 10K", 61, gmt(-60), gmt(-1)) + ","
                + race(4, "Unannounced Trail", 90, null, null) + ","
                + "{\"name\":\"no id: skipped\",\"date\":\"2030-01-01\"}]}";
        ArrayList<Race> races = Race.getInstances(answer);
        assertEquals("the entry without an id is skipped", 4, races.size());

        EventRaceAdapter adapter = new EventRaceAdapter(activity);
        adapter.add(races, true);
        ViewGroup parent = parent();
        // Each row's header is the year and month of its race date.
        int[] days = {-40, 60, 61, 90};
        for (int i = 0; i < days.length; i++) {
            // The header id is the race date read as a yyyyMM number, that is year times 100 plus
            // month, so races in the same month share a header.
            assertEquals(Long.parseLong(day(days[i], "yyyyMM")), adapter.getHeaderId(i));
        }
        // The header text writes the same month as yyyy/MM, unlike the numeric id.
        TextView header = in(adapter.getHeaderView(1, null, parent), R.id.itemEventRaceHeader_text);
        assertEquals(day(60, "yyyy/MM"), header.getText().toString());

        View past = adapter.getView(0, null, parent);
        assertEquals(day(-40, "MM/dd"), ((TextView) in(past, R.id.event_date_txt)).getText().toString());
        // The race items' interval strings are joined with a space, and trim allows for spacing at
        // either end.
        assertEquals("42K 10K", ((TextView) in(past, R.id.event_item_txt)).getText().toString().trim());
        // A window that has already ended shows the closed label instead of its dates.
        assertEquals("Sign-up:Closed", ((TextView) in(past, R.id.event_signup_txt)).getText().toString());

        View open = adapter.getView(1, null, parent);
        // An open window shows its start and end as MM/dd joined by a tilde, and the sign-up icon
        // is visible.
        assertEquals(day(-10, "MM/dd") + "~" + day(20, "MM/dd"),
                ((TextView) in(open, R.id.event_signup_txt)).getText().toString());
        assertEquals(View.VISIBLE, in(open, R.id.eventSignupIcon).getVisibility());

        View closed = adapter.getView(2, null, parent);
        assertEquals("an end one day ago closes the sign-up", "Sign-up:Closed",
                ((TextView) in(closed, R.id.event_signup_txt)).getText().toString());
        // A closed window hides the icon as GONE, which frees its space instead of only making it
        // invisible.
        assertEquals(View.GONE, in(closed, R.id.eventSignupIcon).getVisibility());

        View unannounced = adapter.getView(3, null, parent);
        // With neither bound given, the label stands with nothing after it.
        assertEquals("Sign-up:", ((TextView) in(unannounced, R.id.event_signup_txt)).getText().toString());

        // The city line names the race's city once the country's cities are in.
        waitFor("the city names of Taiwan", () -> {
            TextView city = in(adapter.getView(1, null, parent), R.id.event_place_txt);
            return city.getVisibility() == View.VISIBLE && "Taichung".contentEquals(city.getText());
        });

        // The tap goes through the row view's own click handling and must open the race page for
        // that race.
        adapter.getView(1, null, parent).performClick();
        RaceDetailFragmentNew detail = waitForScreen(RaceDetailFragmentNew.class);
        assertTrue("the race page opens with the tapped race: " + shown(detail.getView()),
                shown(detail.getView()).contains("Open Marathon"));
    }

    @Test
    public void aRaceCrossesScreensInABundleWithItsPlanAndFlags() {
        // Counts come as a number for rating1_count and as a string for rating5_count, and both
        // are read: 1 plus 3 gives the total of 4 checked below. The second past score has no
        // race_id and is dropped.
        Race race = Race.getInstancesNew("{\"error_type\":0,\"id\":\"101\",\"name\":\"Harbour City Marathon\","
                + "\"date\":\"2031-03-09\",\"city_id\":1,\"country_id\":1,\"signup_date\":\"2031-01-01 04:00:00\","
                + "\"signup_end\":\"2031-02-01 15:59:00\",\"one_key_sign_up_id\":501,\"online_marathon_open\":true,"
                + "\"avg_score\":4.5,\"rating1_count\":1,\"rating5_count\":\"3\",\"has_record\":0,"
                + "\"race_items\":[{\"item_id\":\"1011\",\"item_type\":\"1\",\"total_distance\":42.195,"
                + "\"intervals\":[{\"interval_string\":\"42K\",\"unit_type\":1},{\"interval_string\":\"Relay\",\"unit_type\":1}]}],"
                + "\"race_item_info\":[{\"item_name\":\"Marathon\",\"item_fare\":\"NT$1500\"}],"
                + "\"past_score_histories\":[{\"race_id\":\"106\",\"past_score\":{\"year\":\"2024\",\"score\":4.2,\"count\":12}},"
                + "{\"past_score\":{\"year\":\"no race id: skipped\"}}]}");
        // An item's interval strings are joined with a bar; an unknown item id gives an empty
        // string, not null.
        assertEquals("42K|Relay", race.getRaceItemString("1011"));
        assertEquals("", race.getRaceItemString("9999"));
        assertNull("no analysis address", race.getUrl_analysis());
        assertEquals(4, race.getTotalRatingCount());
        assertEquals(1, race.getPastScoreHistories().size());
        assertNull("nothing planned yet", race.getPlanedRaceItemString());

        // The user plans the half on this device: the plan is not part of the race's own JSON.
        race.setPlaned(PlanedRaceItem.newInstance("{\"race_id\":\"101\",\"race_item_id\":\"1011\",\"comment\":\"Sub 4!\"}"));
        // hasRecord is set directly on the field after parsing, and its value must survive the
        // parcel.
        race.hasRecord = 1700000000L;

        Bundle bundle = new Bundle();
        bundle.putParcelable("race", race);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Bundle into a Parcel and reading it back forces real marshalling. The
        // class loader has to be set before getParcelable, so that Race can be found.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle back = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        back.setClassLoader(Race.class.getClassLoader());
        Race copy = back.getParcelable("race");

        // A different instance shows that the values below came through the parcel and not from
        // the original object.
        assertTrue(copy != race);
        assertEquals("101", copy.getId());
        assertEquals("Harbour City Marathon", copy.getName());
        assertEquals("2031-03-09", copy.getDate());
        assertEquals("2031-02-01 15:59:00", copy.getSignupEnd());
        assertEquals(501, copy.getOneKeySignUpId());
        assertTrue(copy.isOnlineMarathonOpen());
        assertEquals("42K|Relay", copy.getRaceItemString("1011"));
        assertEquals(1, copy.getRaceItemInfos().size());
        assertEquals(1, copy.getPastScoreHistories().size());
        assertEquals(4.2f, copy.getPastScoreHistories().get(0).getPastScore().getScore(), 0.001);
        assertEquals("the plan made on the device travels", "1011", copy.getPlanedRaceItemString());
        assertEquals("Sub 4!", copy.getPlanedRaceItem().getComment());
        assertEquals(1700000000L, copy.getHasRecord());
        // hasRating was never set, and it comes back as 0.
        assertEquals(0L, copy.getHasRating());
        assertNull(copy.getUrl_analysis());

        // A race without a plan comes back without one.
        race.setPlaned(null);
        parcel = Parcel.obtain();
        // Race's own writeToParcel and CREATOR are used here without a Bundle, and a null plan
        // must read back as null.
        race.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(Race.CREATOR.createFromParcel(parcel).getPlanedRaceItem());
        parcel.recycle();
    }
}
