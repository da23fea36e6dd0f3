package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.MapFragment;
import com.miviria.challenge.frgs.PhotosFragment;
import com.miviria.challenge.frgs.RecordFragment;

import org.junit.Test;

/** Job 1: one record in detail, from the record's notification: numbers, tables, charts, photos, route. */
public class RecordDetailJobTest extends RecordTestBase {

    @Test
    public void recordDetailShowsNumbersTablesChartsPhotosAndRoute() {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(201);
        assertEquals("[[\"201\"]]", server().lastCall("preloadTrainingRecords.php").get("record_id"));

        assertEquals("10.20km", ((TextView) in(rec, R.id.dailyRecordItem_distance)).getText().toString());
        assertEquals("05:23/km", ((TextView) in(rec, R.id.dailyRecordItem_pace)).getText().toString());
        assertEquals("Easy morning ten by the river.", ((TextView) in(rec, R.id.dailyRecordItem_descText)).getText().toString());

        // Pace table: a header and the first 10 of 11 kilometres, the rest behind "more".
        LinearLayout paces = in(rec, R.id.dailyRecordItem_paceTableRowLayout);
        assertEquals(11, paces.getChildCount());
        TextView morePaces = in(rec, R.id.dailyRecordItem_morePaceRow);
        assertEquals(View.VISIBLE, morePaces.getVisibility());
        morePaces.performClick();
        assertEquals(12, paces.getChildCount());
        // Lap table: a header and the two 5.1 km laps of 27'30".
        LinearLayout laps = in(rec, R.id.dailyRecordItem_lapTableRowLayout);
        assertEquals(3, laps.getChildCount());
        assertEquals("27'30\" / 5100", ((TextView) laps.getChildAt(1).findViewById(R.id.laptable_col1)).getText().toString());

        // Heart-rate charts from the record's samples; zones of the record's maximum of 171.
        assertEquals(View.VISIBLE, in(rec, R.id.dailyRecordItem_lineChart).getVisibility());
        assertEquals(View.VISIBLE, in(rec, R.id.dailyRecordItem_lineChartNew).getVisibility());
        assertEquals(View.VISIBLE, in(rec, R.id.dailyRecordItem_horizontalBarChart).getVisibility());
        assertEquals("111~135", ((TextView) in(rec, R.id.dailyRecordItem_chartDescription1)).getText().toString());

        // The photo full screen, then back.
        in(rec, R.id.dailyRecordItem_pic1).performClick();
        PhotosFragment photos = waitForScreen(PhotosFragment.class);
        assertEquals("Sunrise", ((TextView) in(photos, R.id.photoText)).getText().toString());
        activity.onBackPressed();
        waitForScreen(RecordFragment.class);

        // The route screen asks the server for the record's route.
        int routes = count("getRecordMap.php");
        in(rec, R.id.dailyRecordItem_fakeMap).performClick();
        waitForScreen(MapFragment.class);
        waitFor("the route requested", () -> count("getRecordMap.php") == routes + 1);
        assertEquals("201", server().lastCall("getRecordMap.php").get("rid"));
    }
}
