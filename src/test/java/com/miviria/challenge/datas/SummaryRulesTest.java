/*
 * Tests how a summary tree is parsed and laid out as list rows, and how personal-best details
 * become chart and record rows. Each test parses JSON with the model's getInstances, loads the
 * result into its adapter and reads the rendered rows back through the base class helpers. The
 * summary adapter takes a flat list that summaryRows builds, and it reads the sport mode from the
 * user preferences at getView time. The personal-best adapter takes a whole detail and replaces
 * its rows on each add. Both adapters report taps through a listener that the tests capture into
 * lists.
 */
package com.miviria.challenge.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.miviria.challenge.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The summary rules the record summary and personal-best screens rest on: a summary with years and
 * months as its rows show them (overall, year, month; the sport mode picks the distance), and a
 * personal-best detail whose rows show a distance or a time and hand over the record id.
 */
public class SummaryRulesTest extends RulesTestBase {

    /**
     * Two years, the first with two months: month 3 has no year field and no swim distance, and
     * month 1 has neither a bike nor a swim distance, so those parse as 0.
     */
    private static final String SUMMARY = "{\"error_type\":0,\"run_dist\":812.46,\"bike_dist\":1520.5,\"swim_dist\":12,"
            + "\"sport_count\":150,\"years\":["
            + "{\"year\":2025,\"run_dist\":300.04,\"bike_dist\":600,\"swim_dist\":2,\"sport_count\":60,\"months\":["
            + "{\"month\":3,\"run_dist\":42.25,\"bike_dist\":80,\"sport_count\":9},"
            + "{\"year\":2025,\"month\":1,\"run_dist\":30,\"sport_count\":5}]},"
            + "{\"year\":2024,\"run_dist\":512.42,\"bike_dist\":920.5,\"sport_count\":90,\"months\":[]}]}";

    /** The rows of the summary list in the order the record summary screen lays them out. */
    private static ArrayList<RecordSummaryNew> summaryRows(RecordSummaryNew summary) {
        // The row type is set on each node before it is added (0 overall, 1 year, 2 month), and
        // years are each followed by their own months, so the result is overall, 2025, 2025/3,
        // 2025/1, 2024.
        ArrayList<RecordSummaryNew> rows = new ArrayList<>();
        summary.setSummaryType(0);
        rows.add(summary);
        for (RecordSummaryNew.RecordSummaryYear year : summary.getSummaryYears()) {
            year.setSummaryType(1);
            rows.add(year);
            for (RecordSummaryNew month : year.getSummaryMonth()) {
                month.setSummaryType(2);
                rows.add(month);
            }
        }
        return rows;
    }

    @Test
    public void aSummaryWithYearsAndMonthsShowsOneRowEachAndTheSportModesDistance() {
        startAsAmy();
        RecordSummaryNew summary = RecordSummaryNew.getInstances(SUMMARY);
        assertEquals(2, summary.getSummaryYears().size());
        RecordSummaryNew.RecordSummaryYear y2025 = summary.getSummaryYears().get(0);
        assertEquals(2025, y2025.getYear());
        assertEquals(2, y2025.getSummaryMonth().size());
        // The month parsed from JSON with no year key must take its year from the enclosing year
        // entry.
        assertEquals("a month without a year belongs to its year", 2025, y2025.getSummaryMonth().get(0).getYear());
        assertEquals(3, y2025.getSummaryMonth().get(0).getMonth());
        // Month 1 has no bike_dist, so the parsed distance defaults to 0.
        assertEquals(0, y2025.getSummaryMonth().get(1).getBikeDistance(), 1e-9);
        // Unparsable input yields null rather than an empty summary.
        assertNull(RecordSummaryNew.getInstances("not json"));

        RecordSummaryNewAdapter adapter = new RecordSummaryNewAdapter(activity);
        final List<RecordSummaryNew> tapped = new ArrayList<>();
        adapter.setAdapterListener(tapped::add);
        // The true flag is taken here as replacing the adapter's rows; the count check below
        // relies on exactly the five rows from summaryRows.
        adapter.add(summaryRows(summary), true);
        assertEquals("overall, two years, two months", 5, adapter.getCount());

        // Sport mode 0 makes the rows show the running distance, rounded to one decimal: 812.46
        // shows as 812.5, 42.25 as 42.3 and 300.04 as 300.0.
        activity.getPref().setupUserSportMode(0);
        List<View> rows = rows(adapter);
        assertEquals("Summary | 150 | 812.5", shown(rows.get(0)));
        assertEquals("2025 | 60 | 300.0", shown(rows.get(1)));
        assertEquals("2025/3 | 9 | 42.3", shown(rows.get(2)));
        assertEquals("2025/1 | 5 | 30.0", shown(rows.get(3)));
        assertEquals("2024 | 90 | 512.4", shown(rows.get(4)));

        // A month row recycled for a year row shows the year alone.
        ViewGroup parent = parent();
        // The view built for the month row at position 2 is passed back as convertView for the
        // year row at position 4, so the month label must be hidden again rather than left visible
        // from its earlier use.
        View recycled = adapter.getView(4, adapter.getView(2, null, parent), parent);
        assertEquals("2024 | 90 | 512.4", shown(recycled));
        assertEquals(View.GONE, in(recycled, R.id.itemRecordSummaryNew_summaryMonth).getVisibility());

        // A rider's rows show the cycling distance.
        activity.getPref().setupUserSportMode(1);
        // Rows are rendered again after the mode change, so the adapter must read the mode at
        // getView time; 1520.5 and 80 are the bike distances.
        rows = rows(adapter);
        assertEquals("Summary | 150 | 1520.5", shown(rows.get(0)));
        assertEquals("2025/3 | 9 | 80.0", shown(rows.get(2)));

        in(rows.get(1), R.id.itemRecordSummaryNew_item).performClick();
        in(rows.get(3), R.id.itemRecordSummaryNew_item).performClick();
        // The listener receives the very objects that were added, not copies, which is why
        // assertSame holds.
        assertSame(y2025, tapped.get(0));
        assertSame(y2025.getSummaryMonth().get(1), tapped.get(1));
    }

    @Test
    public void personalBestRowsShowADistanceOrATimeAndOpenTheirRecord() {
        startAsAmy();
        // The third record has no record_id and must be dropped, which leaves two records.
        SportBestDetail distance = SportBestDetail.getInstances("{\"error_type\":0,"
                + "\"monthly\":[{\"month\":3,\"dist\":42.2},{\"month\":2,\"dist\":30}],"
                + "\"records\":[{\"record_id\":\"201\",\"date\":\"2025-03-02\",\"dist\":42.2,\"time\":15000},"
                + "{\"record_id\":\"202\",\"date\":\"2025-02-10\",\"dist\":30,\"time\":11000},"
                + "{\"date\":\"no record id: skipped\",\"dist\":1}]}");
        // Record 206 has dist -1 and record 207 has no dist at all, so both count as time records.
        SportBestDetail time = SportBestDetail.getInstances("{\"monthly\":[],"
                + "\"records\":[{\"record_id\":\"206\",\"date\":\"2024-11-17\",\"dist\":-1,\"time\":5432},"
                + "{\"record_id\":\"207\",\"date\":\"2024-10-01\",\"time\":1505}]}");
        assertEquals(2, distance.getMonthlies().size());
        // An empty string parses to null.
        assertNull(SportBestDetail.getInstances(""));

        SportBestDetailAdapter adapter = new SportBestDetailAdapter(activity);
        final List<String> opened = new ArrayList<>();
        adapter.setAdapterListener(opened::add);
        adapter.add(distance, true);
        assertEquals("the month chart, then two records", 3, adapter.getCount());
        // Position 0 holds a map keyed by Sport.CHART for the monthly chart, and the records
        // follow it.
        assertTrue(((HashMap<?, ?>) adapter.getItem(0)).containsKey(Sport.CHART));
        List<View> rows = rows(adapter);
        assertTrue("the chart row shows its chart", visibleIn(rows.get(0), R.id.itemSummaryView_customLineChart));
        // The chart row has no text of its own.
        assertEquals("", shown(rows.get(0)));
        assertEquals("2025-03-02 | 42.2 | km", shown(rows.get(1)));
        assertEquals("2025-02-10 | 30 | km", shown(rows.get(2)));
        // A tap on a record row passes that record's id ("202") to the listener.
        in(rows.get(2), R.id.itemSummaryView_content).performClick();
        assertEquals("202", opened.get(0));

        // A time type: no chart without months, and the time in place of a distance.
        adapter.add(time, true);
        // Adding the time detail replaces the earlier rows, and with an empty monthly array no
        // chart row is added, so there are two rows.
        assertEquals(2, adapter.getCount());
        rows = rows(adapter);
        // 5432 s is 1 h, 30 min and 32 s, so it is shown as H:MM:SS; 1505 s is 25 min and 5 s,
        // shown as MM:SS when it is under an hour.
        assertEquals("2024-11-17 | 1:30:32", shown(rows.get(0)));
        assertEquals("a missing distance is a time too", "2024-10-01 | 25:05", shown(rows.get(1)));
        assertFalse(shown(rows.get(0)).contains("km"));
    }
}
