/*
 * Opens the month-based race list with a "racelist" command and reads the adapter's Race items, so
 * checks see data rather than drawn rows. Each test seeds or alters races in the stub server under
 * its lock before login. It then drives the list through the filter dialog's pickers, a name
 * search sent with the Enter key, a scroll to the end for the next month and a simulated pull-down
 * for the month before. The requests the app made are checked through the server's record of the
 * last call to each script.
 */
package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.frgs.RaceListFragment;
import com.miviria.challenge.views.numberPicker.TextPicker;
import com.google.gson.JsonArray;
import com.miviria.stub.server.Dates;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Job: the race list by month, country and type (opened by the mwapp "racelist" command), its
 * filter dialog and the name search.
 */
public class RaceListTest extends RacesTestBase {

    /** The race names the list shows, in order. */
    private static List<String> names(StickyListHeadersListView list) {
        // Reads the adapter's items rather than its views, so rows off screen are included.
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(((com.miviria.challenge.datas.Race) a.getItem(i)).getName());
        }
        return out;
    }

    /** A race of the user's country, without items, inserted into the server stand-in's state. */
    private static void insertRace(int id, String name, long date) {
        // The date is stored as given, in the same unit the tests read back from the seed's rows
        // with find.
        server().insert("races", J.obj("id", id, "name", name, "date", date, "country_id", 1, "items", new JsonArray()));
    }

    private RaceListFragment openList(long monthOf) {
        startApp();
        // Only year and month go into the command, so any time within a month opens that month.
        sendCommand("{\"cmd\":\"racelist\",\"date\":\"" + Dates.fmt(monthOf, "yyyy-MM") + "\"}");
        return waitForPage(RaceListFragment.class);
    }

    @Test
    public void browseFromAMonthFilterByTypeAndSearchByName() {
        loginAs("amy@example.com", "run4fun");
        // Race 105's date anchors the list, so the test follows the seed rather than the clock.
        long autumnHalf = server().find("races", 105).get("date").getAsLong();
        RaceListFragment screen = openList(autumnHalf);
        StickyListHeadersListView list = in(screen, R.id.fragRaceList_stickyListView);
        // Under ten races: the months after it are fetched too (six more at most).
        waitFor("the races from that month on", () -> names(list).contains("Hualien Coast Duathlon"));
        // settle lets the later months' fetches finish before the order is read.
        settle();
        List<String> shown = names(list);
        assertEquals("Autumn Half Marathon", shown.get(0));
        assertTrue(shown.toString(), shown.indexOf("River Park 10K") < shown.indexOf("Harbour City Marathon"));
        // Races of other countries are absent, so the request is limited to the user's country.
        assertTrue("only my country's races: " + shown, !shown.contains("Tokyo Bay Run") && !shown.contains("Boston Spring 10K"));
        assertEquals(Dates.fmt(autumnHalf, "yyyy/MM"), ((TextView) in(screen, R.id.fragRaceList_date)).getText().toString());

        in(screen, R.id.fragRaceList_filterItem).performClick();
        idle();
        // The dialog is found by the tag it is shown under, which is the list fragment's name.
        DialogFragment filter = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RaceListFragment");
        TextPicker type = in(filter.getView(), R.id.DF_textPickersFirst);
        TextPicker when = in(filter.getView(), R.id.DF_textPickersSecond);
        type.setValue(4);   // the code sends race item type 4, a triathlon, for this entry
        assertEquals("Triathlon", ((TextView) type.getChildAt(0)).getText().toString());
        // Type index 2 shows "Half marathon" and when index 3 shows "Past"; confirming sends
        // filter_index "2".
        type.setValue(2);
        when.setValue(3);
        assertEquals("Half marathon", ((TextView) type.getChildAt(0)).getText().toString());
        assertEquals("Past", ((TextView) when.getChildAt(0)).getText().toString());
        in(filter.getView(), R.id.DF_textPickersConfirm).performClick();
        // Waits on the recorded request rather than on the list, since the list is already
        // non-empty before the filter applies.
        waitFor("the filtered races", () -> server().lastCall("getRaces.php").get("filter_index").equals("2"));
        settle();
        // Among this country's races, only race 105 is a past half marathon.
        assertEquals("[Autumn Half Marathon]", names(list).toString());
        assertEquals("2", server().lastCall("getRaces.php").get("filter_apply"));
        assertEquals("Half marathon/Past", ((TextView) in(screen, R.id.fragRaceList_filterItem)).getText().toString());

        // Back to every race: the months after it are fetched again for the new query.
        in(screen, R.id.fragRaceList_filterItem).performClick();
        idle();
        filter = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RaceListFragment");
        ((TextPicker) in(filter.getView(), R.id.DF_textPickersFirst)).setValue(0);
        ((TextPicker) in(filter.getView(), R.id.DF_textPickersSecond)).setValue(0);
        // Both pickers at 0 remove the filter.
        in(filter.getView(), R.id.DF_textPickersConfirm).performClick();
        waitFor("the races from that month on again", () -> names(list).contains("Hualien Coast Duathlon"));

        EditText search = in(screen, R.id.fragRaceList_search);
        search.setText("harbour");
        // A single Enter key-down starts the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the races found", () -> server().lastCall("searchRace.php") != null);
        settle();
        assertEquals("both editions, oldest first", "[Harbour City Marathon, Harbour City Marathon]", names(list).toString());
        // The month and filter row is hidden while search results show.
        assertEquals(View.GONE, in(screen, R.id.fragRaceList_layoutSpinners).getVisibility());

        // The view for row 1, the later edition, is built from the adapter and clicked, which
        // opens its detail page.
        list.getAdapter().getView(1, null, list.getWrappedList()).performClick();
        RaceDetailFragmentNew detail = waitForPage(RaceDetailFragmentNew.class);
        assertEquals("Harbour City Marathon", ((TextView) in(detail, R.id.fragRaceDetailNew_raceName)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextMonthAndPullingDownThePreviousOne() {
        long autumnHalf = server().find("races", 105).get("date").getAsLong();
        // Calendar.MONTH is zero-based, so adding 1 gives the month number Dates.of takes; mid is
        // then the 15th of race 105's month, as the ten-races count below needs.
        long mid = Dates.of(Dates.field(autumnHalf, java.util.Calendar.YEAR),
                Dates.field(autumnHalf, java.util.Calendar.MONTH) + 1, 15);
        synchronized (server()) {
            for (int i = 1; i <= 9; i++) {   // ten races that month: no filling with later months
                // The nine club runs sit one hour apart after mid, all in the same month.
                insertRace(140 + i, "Club Run " + i, mid + i * 3600L);
            }
            // One race a month before and one a month after bracket the loaded month.
            insertRace(130, "Early Bird 5K", Dates.addMonths(mid, -1));
            insertRace(131, "Next Month Relay", Dates.addMonths(mid, 1));
        }
        loginAs("amy@example.com", "run4fun");
        RaceListFragment screen = openList(autumnHalf);
        StickyListHeadersListView list = in(screen, R.id.fragRaceList_stickyListView);
        waitFor("the month's races", () -> names(list).contains("Club Run 9"));
        settle();
        // With ten races, the month is not filled from later months, so neither neighbour shows at
        // first.
        assertTrue(names(list).toString(), !names(list).contains("Next Month Relay") && !names(list).contains("Early Bird 5K"));

        // Each poll scrolls to the last row and lays out, which triggers the next month's load.
        waitFor("the next month", () -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            layout();
            return names(list).contains("Next Month Relay");
        });
        settle();

        // Pull the list down from its top.
        SwipeRefreshLayout pull = in(screen, R.id.fragRaceList_swipeLayout);
        // The swipe layout only takes a pull while the list sits at its top.
        list.setSelection(0);
        layout();
        long t = android.os.SystemClock.uptimeMillis();
        // A press at y 10, moves every 20 px down to 1200, and a release make one long downward
        // drag.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1200; y += 20) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 100, 1200, 0));
        pulled(pull);
        waitFor("the month before on top", () -> names(list).get(0).equals("Early Bird 5K"));
        settle();
        List<String> shown = names(list);
        // Every name appears once, so prepending the earlier month did not repeat what was already
        // shown.
        for (String name : shown) {
            assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, name));
        }
        // The refreshing state has ended once the earlier month's load completes.
        assertTrue(!pull.isRefreshing());
    }

    @Test
    public void aMonthWithNoRacesIsPassedForTheMonthAfterIt() {
        long now = Dates.now();
        // By the same month numbering as above, +2 puts mid on the 15th of next month.
        long mid = Dates.of(Dates.field(now, java.util.Calendar.YEAR), Dates.field(now, java.util.Calendar.MONTH) + 2, 15);
        synchronized (server()) {
            for (com.google.gson.JsonObject r : server().all("races")) {
                r.addProperty("country_id", 4);   // the seed's races out of the way
            }
            insertRace(130, "Early Bird 5K", mid);
            // Two months after mid, leaving the month in between with no races.
            insertRace(131, "Relay After The Gap", Dates.addMonths(mid, 2));
        }
        loginAs("amy@example.com", "run4fun");
        RaceListFragment screen = openList(mid);
        StickyListHeadersListView list = in(screen, R.id.fragRaceList_stickyListView);
        waitFor("the races after the empty month", () -> names(list).contains("Relay After The Gap"));
        // Exactly these two names: the empty month in between was passed over and added nothing.
        assertEquals("[Early Bird 5K, Relay After The Gap]", names(list).toString());
    }

    /**
     * The pull-down gesture has set the layout refreshing; the layout tells its listener when its
     * spinner's view animation ends, which Robolectric does not play: tell it as that end would.
     */
    private static void pulled(SwipeRefreshLayout layout) {
        assertTrue("the pull was taken", layout.isRefreshing());
        try {
            // The listener is taken from the library's private mListener field; if that field is
            // absent, the failure surfaces as an AssertionError.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
