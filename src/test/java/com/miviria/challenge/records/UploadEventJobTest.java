package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.frgs.CategoryRankFragment;
import com.miviria.challenge.frgs.RecordEventFragment;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Job 8: after an upload, the achievement popup and, for an event with an age category, the
 * category rank. The upload here is a finished GPS track the app finds when it starts.
 */
public class UploadEventJobTest extends RecordTestBase {

    @Test
    public void afterAnUploadTheAchievementAndTheCategoryRankShow() {
        loginAs("amy@example.com", "run4fun");
        // 5 km in 23:20: faster than any 5K Amy has run.
        RecordFixtures.insertTrack(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 3600_000L,
                51, 0.000899, 28_000L);
        int before = server().all("records").size();
        startApp();
        runUploadService();

        // The track went up as GPX; the local row keeps the record's id and is done.
        JsonObject r = server().all("records").get(before);
        assertEquals(51, J.a(r, "track").size());
        assertEquals(1400, J.l(r, "time_interval"));
        assertEquals("1", J.s(r, "upload_type"));
        MyTracksProviderUtils local = MyTracksProviderUtils.Factory.get(RuntimeEnvironment.getApplication());
        Training row = local.getTraining(local.getLastTrainingId());
        assertEquals(J.s(r, "id"), row.getRid());
        assertEquals(5, row.getTrStatus());
        assertEquals(1, row.getTrGiveup());

        RecordEventFragment event = waitForScreen(RecordEventFragment.class);
        assertEquals("[\"" + J.s(r, "id") + "\"]", server().lastCall("getRecordEvent.php").get("rids"));
        assertEquals(activity.getString(R.string.fastest_5k),
                ((TextView) in(event, R.id.recordEventFrag_badgeText2)).getText().toString());
        assertEquals("23:20", ((TextView) in(event, R.id.recordEventFrag_badgeDigit)).getText().toString());

        // Closing the popup shows the rank in Amy's category: women of her age band (born 1990).
        activity.onBackPressed();
        CategoryRankFragment rank = waitForScreen(CategoryRankFragment.class);
        String title = ((TextView) in(rank, R.id.categoryRankFrag_titleLn1)).getText().toString();
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        int[] bands = {R.string.age_under_20, R.string.age_20_to_29, R.string.age_30_to_39, R.string.age_40_to_49,
                R.string.age_50_to_59, R.string.age_over_60};
        assertTrue(title, title.contains(activity.getResources().getStringArray(R.array.genders)[1] + " "
                + activity.getString(bands[age < 20 ? 0 : Math.min(5, age / 10 - 1)])));
    }
}
