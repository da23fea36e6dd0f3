/*
 * Tests the year and month screens that open from rows of the record summary. Each test seeds
 * three 2023 records for Amy on the stub server, opens the summary from Me and taps the row with
 * the wanted text. The year screen is checked through its texts, its request parameters and the
 * bar data read from its chart. The month screen is checked for which child page fills its frame
 * and which button is selected.
 */
package com.miviria.challenge.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The summary screens opened from my record summary: a year row opens that year's summary with a
 * bar for each month (0 where there are no records), a month row opens that month with its
 * records, and its second button the month's charts.
 */
public class SummaryScreensRulesTest extends RulesTestBase {

    /** Amy's records in 2023 only: two runs in March, a ride in July. */
    private static void records2023() {
        // Two March runs (10.0 + 5.5 = 15.5 km) and one July ride of 40.25 km, with no records in
        // any other month.
        record(6, 10.0, 2023, Calendar.MARCH, 5, 3000);
        record(6, 5.5, 2023, Calendar.MARCH, 19, 1800);
        record(7, 40.25, 2023, Calendar.JULY, 2, 5400);
    }

    /**
     * Months are Calendar constants, so they are zero-based (MARCH is 2).
     */
    private static void record(int type, double km, int year, int month, int day, long seconds) {
        Calendar c = Calendar.getInstance();
        // clear resets every field first, so minutes beyond those set, seconds and milliseconds
        // are 0 and each record falls at exactly 07:00.
        c.clear();
        c.set(year, month, day, 7, 0);
        server().insert("records", J.obj("uid", 1, "workout_type", type, "distance", km, "time_interval", seconds,
                "date_time_utc", c.getTimeInMillis(), "create_time", c.getTimeInMillis() / 1000, "view_level", 0,
                "upload_type", "2", "status", 1, "description", "", "likes", J.arr(), "comments", J.arr()));
    }

    /** The data the chart was given (the chart library keeps it to itself). */
    private static BarData chartData(BarChart chart) {
        try {
            Field f = BarChart.class.getDeclaredField("data");
            f.setAccessible(true);
            return (BarData) f.get(chart);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The record summary's rows, from Me, and a tap on the row showing that text. */
    private void openSummaryRow(String text) {
        view(R.id.mainLayout_meButton).performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        in(home, R.id.homeFrag_sportStatLayout).performClick();
        RecordSummaryNewFragment summary = waitForScreen(RecordSummaryNewFragment.class);
        ListView list = in(summary, R.id.fragRecordSummaryNew_list);
        // More than one row means rows beyond the overall one have loaded.
        waitFor("the summary rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // The first row whose texts include the wanted text is tapped, so the scan order
            // decides between rows.
            if (texts(row).contains(text)) {
                in(row, R.id.itemRecordSummaryNew_item).performClick();
                return;
            }
        }
        throw new AssertionError("no summary row " + text);
    }

    @Test
    public void aYearRowOpensItsSummaryWithOneBarPerMonth() {
        records2023();
        startAsAmy();
        openSummaryRow("2023");
        SummaryYearFragment year = waitForScreen(SummaryYearFragment.class);
        assertEquals("2023 summary", ((TextView) in(year, R.id.fragSummaryYear_title)).getText().toString());
        TextView count = in(year, R.id.fragSummaryYear_sportCount);
        waitFor("the year's summary", () -> count.getText().length() > 0);
        assertEquals("3 workouts", count.getText().toString());
        assertEquals("Running 15.5 km", ((TextView) in(year, R.id.fragSummaryYear_run)).getText().toString());
        // query_uid 1 is Amy's own id, and the year is passed as text.
        assertEquals("my own summary", "1", server().lastCall("getYearSummary.php").get("query_uid"));
        assertEquals("2023", server().lastCall("getYearSummary.php").get("year"));

        BarData data = chartData(in(year, R.id.fragSummaryYear_monthChart));
        List<BarEntry> bars = ((BarDataSet) data.getDataSets().get(0)).getEntries();
        assertEquals(12, bars.size());
        // X index m is month m + 1, so March is index 2 (15.5) and July index 6 (40.25); every
        // other month must still have a bar, with value 0.
        float[] expected = {0, 0, 15.5f, 0, 0, 0, 40.25f, 0, 0, 0, 0, 0};
        for (int m = 0; m < 12; m++) {
            assertEquals(m, bars.get(m).getXIndex());
            assertEquals("month " + (m + 1), expected[m], bars.get(m).getVal(), 0.01);
        }
        // The x labels are one-based month numbers, "1" to "12".
        assertEquals("1", data.getXVals().get(0));
        assertEquals("12", data.getXVals().get(11));
    }

    @Test
    public void aMonthRowOpensThatMonthsRecordsAndItsCharts() {
        records2023();
        startAsAmy();
        openSummaryRow("2023/3");
        SummarySelectFragment month = waitForScreen(SummarySelectFragment.class);
        assertEquals("2023/3", ((TextView) in(month, R.id.fragSummarySelect_title)).getText().toString());
        idle();
        // The child page is read from the frame after idle so that the fragment transaction has
        // run.
        Fragment page = month.getChildFragmentManager().findFragmentById(R.id.fragSummarySelect_frame);
        assertTrue("the month's records first: " + page, page instanceof PersonalSummaryFragment);
        assertTrue(in(month, R.id.fragSummarySelect_records).isSelected());
        // The month's records are requested asynchronously, so the call is awaited before its year
        // and one-based month are read.
        waitFor("the month's records asked for", () -> server().lastCall("queryTrainingRecordByMonth.php") != null);
        Map<String, String> asked = server().lastCall("queryTrainingRecordByMonth.php");
        assertEquals("2023", asked.get("year"));
        assertEquals("3", asked.get("month"));

        // The second button replaces the child page with the charts and moves the selection to
        // itself.
        in(month, R.id.fragSummarySelect_chart).performClick();
        idle();
        page = month.getChildFragmentManager().findFragmentById(R.id.fragSummarySelect_frame);
        assertTrue("then the month's charts: " + page, page instanceof SummaryChartFragment);
        assertTrue(in(month, R.id.fragSummarySelect_chart).isSelected());
        assertTrue(!in(month, R.id.fragSummarySelect_records).isSelected());
    }
}
