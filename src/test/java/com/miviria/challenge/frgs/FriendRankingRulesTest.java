/*
 * Tests the friends ranking reached from Me, then My friends. A record seeded for Ben on Monday of
 * last week lets the week periods be told apart by distance. Each period button must send its
 * ranking_date code, select itself and swap in a new adapter with three rows. Pressing the period
 * already shown must neither call the server nor replace the adapter.
 */
package com.miviria.challenge.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.util.Calendar;

/**
 * The friends ranking (FriendRankingFragmentNew): it opens on this month, each period button asks
 * the server for its period (ranking dates 2 last month, 1 this month, 4 last week, 3 this week),
 * and the list then shows that period's ranking alone.
 */
public class FriendRankingRulesTest extends RulesTestBase {

    /**
     * The wait needs both a different adapter object and three rows, so a stale adapter or one
     * that is still empty does not pass; settle then lets the rows finish.
     */
    private ListAdapter waitForNewRanking(ListView list, ListAdapter old) {
        waitFor("the period's ranking", () -> list.getAdapter() != old && list.getAdapter().getCount() == 3);
        settle();
        return list.getAdapter();
    }

    private static String name(ListView list, int i) {
        return ((TextView) in(list.getAdapter().getView(i, null, list), R.id.itemRanking_name)).getText().toString();
    }

    /** The km a row shows ("%.1f km"). */
    private static double km(ListView list, int i) {
        String value = ((TextView) in(list.getAdapter().getView(i, null, list), R.id.itemRanking_value)).getText().toString();
        assertTrue(value, value.endsWith(" km"));
        return Double.parseDouble(value.substring(0, value.length() - 3));
    }

    /**
     * Counts every ranking request in the server log, for the check that nothing more is sent.
     */
    private static long rankingCalls() {
        return server().calls().stream().filter(c -> "getFriendRankingNew.php".equals(c.script)).count();
    }

    @Test
    public void eachPeriodButtonShowsThatPeriodsRankingAlone() {
        // Ben rode 300 km on Monday of last week.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (dow + 5) % 7 is the number of days
        // since Monday; on a Wednesday (4) that is 2, and with 7 more the date moves back to last
        // week's Monday.
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7);
        server().insert("records", J.obj("uid", 2, "workout_type", 6, "distance", 300, "time_interval", 36000,
                "date_time_utc", c.getTimeInMillis(), "create_time", c.getTimeInMillis() / 1000, "view_level", 0));
        startAsAmy();
        view(R.id.mainLayout_meButton).performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        in(home, R.id.homeFrag_myFriends).performClick();
        FriendFragment friends = waitForScreen(FriendFragment.class);
        ListView list = in(friends, R.id.fragFriendRankingNew_list);
        ListAdapter shown = waitForNewRanking(list, null);
        // Opening the screen must ask for code 1, this month, before any button is pressed.
        assertEquals("this month first", "1", server().lastCall("getFriendRankingNew.php").get("ranking_date"));
        assertTrue(in(friends, R.id.fragFriendRankingNew_thisMonth).isSelected());

        // Buttons and dates pair by index: last week 4, this week 3, last month 2.
        int[] buttons = {R.id.fragFriendRankingNew_lastWeek, R.id.fragFriendRankingNew_thisWeek,
                R.id.fragFriendRankingNew_lastMonth};
        String[] dates = {"4", "3", "2"};
        for (int i = 0; i < buttons.length; i++) {
            in(friends, buttons[i]).performClick();
            shown = waitForNewRanking(list, shown);
            assertEquals(dates[i], server().lastCall("getFriendRankingNew.php").get("ranking_date"));
            assertTrue(in(friends, buttons[i]).isSelected());
            assertFalse(in(friends, R.id.fragFriendRankingNew_thisMonth).isSelected());
            if (i == 0) {
                assertEquals("last week Ben leads", "Ben Lin", name(list, 0));
                // Ben's 300 km fall in last week, so he must lead with at least that much.
                assertTrue(km(list, 0) >= 300);
            } else if (i == 1) {
                for (int r = 0; r < 3; r++) {
                    // The 300 km ride is outside this week, so no one here reaches it.
                    assertTrue("not this week: " + name(list, r), km(list, r) < 300);
                }
            }
        }
        // The period already shown is not asked again.
        long calls = rankingCalls();
        in(friends, R.id.fragFriendRankingNew_lastMonth).performClick();
        settle();
        assertTrue(list.getAdapter() == shown);
        assertEquals(calls, rankingCalls());
    }
}
