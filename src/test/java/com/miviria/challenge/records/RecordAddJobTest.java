/*
 * Drives the manual-record editor through three paths after a login: a training entered from the
 * record summary's add button, a form missing its distance or its time, and a race record dated on
 * a race from the stub server. The editor is reached either by navigating the app or by building
 * RecordEditActivity directly with Robolectric. New records reach the stub server only in these
 * tests through runUploadService, so each test counts the server's records before tapping OK and
 * checks the count after the service runs.
 */
package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.frgs.DialogFragmentEditText;
import com.miviria.challenge.frgs.DialogFragmentMessage;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.RecordSummaryNewFragment;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Job 7: add a record by hand from my record summary's "add": a training with distance and time
 * goes up through the upload service; without a distance or a time it is refused; a race record
 * asks for the bib number when the race offers a result analysis.
 */
public class RecordAddJobTest extends RecordTestBase {

    @Test
    public void addATrainingByHand() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        view(R.id.mainLayout_meButton).performClick();
        waitForScreen(HomeFragment.class);
        view(R.id.homeFrag_sportStatLayout).performClick();
        RecordSummaryNewFragment summary = waitForScreen(RecordSummaryNewFragment.class);
        in(summary, R.id.fragRecordSummaryNew_add).performClick();
        RecordEditActivity editor = openEditor();
        // The editor opened from the summary starts with an empty distance, so it is a new record
        // rather than an edit of an existing one.
        assertEquals("", ((EditText) editor.findViewById(R.id.sport_distance_edit)).getText().toString());

        // The count is taken before OK, so after the upload the new record is expected at index
        // before, assuming the server appends records in order.
        int before = server().all("records").size();
        ((EditText) editor.findViewById(R.id.sport_distance_edit)).setText("8.5");
        ((EditText) editor.findViewById(R.id.sport_desc_edit)).setText("Evening jog");
        // pickTime takes hours, minutes and seconds; 0, 47, 30 shows as 00:47:30 and is uploaded
        // as 47 × 60 + 30 = 2850 seconds in time_interval.
        pickTime(editor, R.id.sport_time_txt, 0, 47, 30);
        assertEquals("00:47:30", ((TextView) editor.findViewById(R.id.sport_time_txt)).getText().toString());
        editor.findViewById(R.id.recordEditFrag_ok).performClick();
        // The editor is closed and the main screen regained before the upload service runs.
        backToMain(editor);

        runUploadService();
        assertEquals(before + 1, server().all("records").size());
        JsonObject r = server().all("records").get(before);
        // The uid is "1", the id the stub server gives the logged-in user, as server().user("1")
        // in the rules test also assumes.
        assertEquals("1", J.s(r, "uid"));
        assertEquals(8.5, J.d(r, "distance"), 1e-9);
        assertEquals(2850, J.l(r, "time_interval"));
        assertEquals("Evening jog", J.s(r, "description"));
        assertEquals("2", J.s(r, "upload_type"));
        // The record_logs row keyed by the new record's id reads confirmed, which shows that the
        // server acknowledged the upload.
        assertEquals("confirmed", J.s(server().find("record_logs", "rid", J.s(r, "id")), "state"));
    }

    @Test
    public void aRecordWithoutDistanceOrTimeIsRefused() {
        loginAs("amy@example.com", "run4fun");
        // Built directly rather than reached by navigation, since only the check run on OK matters
        // here.
        RecordEditActivity editor = Robolectric.buildActivity(RecordEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordEditActivity.class)).setup().get();
        // Lets queued main-looper work finish before the form is touched.
        idle();
        // A time without a distance.
        pickTime(editor, R.id.sport_time_txt, 0, 30, 0);
        editor.findViewById(R.id.recordEditFrag_ok).performClick();
        // The refusal appears as a DialogFragmentMessage whose text is the
        // distance_time_can_not_be_zero string.
        DialogFragmentMessage msg = waitForDialog(editor, DialogFragmentMessage.class);
        assertEquals(editor.getString(R.string.distance_time_can_not_be_zero),
                ((TextView) msg.getView().findViewById(R.id.DF_messageContent)).getText().toString());
        // The dialog is dismissed and the looper idled, so the second case starts with no message
        // open.
        msg.dismiss();
        idle();
        // A distance without a time.
        pickTime(editor, R.id.sport_time_txt, 0, 0, 0);
        ((EditText) editor.findViewById(R.id.sport_distance_edit)).setText("5");
        editor.findViewById(R.id.recordEditFrag_ok).performClick();
        // The second case only needs the same kind of message dialog to appear.
        waitForDialog(editor, DialogFragmentMessage.class);

        // Neither refusal finishes the editor or starts a service, so nothing was handed on for
        // upload.
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void aRaceRecordAsksForTheBibNumberWhenTheRaceHasAnAnalysis() {
        loginAs("amy@example.com", "run4fun");
        RecordEditActivity editor = Robolectric.buildActivity(RecordEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordEditActivity.class)).setup().get();
        idle();
        // The Autumn Half Marathon (race 105, with a result analysis) was 20 days ago.
        Calendar day = Calendar.getInstance();
        // The race date is stored in seconds; multiplying by 1000L gives the milliseconds Calendar
        // expects, in long arithmetic.
        day.setTimeInMillis(J.l(server().find("races", "105"), "date") * 1000L);
        // Calendar.MONTH counts from 0, while pickDate takes a month counted from 1, hence the +
        // 1.
        pickDate(editor, R.id.sport_date_txt, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        // The date is picked first, so switching to the race type loads that day's races into the
        // race spinner.
        editor.findViewById(R.id.recordTypeRace).performClick();
        Spinner races = editor.findViewById(R.id.raceOption_raceNameSpinner);
        // The race spinner fills asynchronously; waitFor polls until it is enabled and has at
        // least one entry.
        waitFor("the day's races", () -> races.isEnabled() && races.getAdapter().getCount() > 0);
        assertEquals("Autumn Half Marathon", races.getSelectedItem().toString());
        Spinner items = editor.findViewById(R.id.raceOption_raceItemSpinner);
        // The item at index 1 is the one later stored as race item 1052.
        items.setSelection(1);
        idle();
        // The official race time of 48:30 is checked later as race_official_time, 48 × 60 + 30 =
        // 2910 seconds.
        pickTime(editor, R.id.raceGrade_gradeTime, 0, 48, 30);
        ((EditText) editor.findViewById(R.id.sport_distance_edit)).setText("10");
        pickTime(editor, R.id.sport_time_txt, 0, 48, 30);
        int before = server().all("records").size();
        editor.findViewById(R.id.recordEditFrag_ok).performClick();

        // Because race 105 offers a result analysis, OK opens a bib-number dialog before the
        // editor closes.
        DialogFragmentEditText bib = waitForDialog(editor, DialogFragmentEditText.class);
        ((EditText) bib.getView().findViewById(R.id.dialogFragSimpleEditText_content)).setText("A1234");
        bib.getView().findViewById(R.id.dialogFragSimpleEditText_confirm).performClick();
        backToMain(editor);
        // The bib number is stored without the upload service, so it is awaited before
        // runUploadService is called.
        waitFor("the bib number stored", () -> server().find("bib_numbers", "race_id", "105") != null);
        JsonObject stored = server().find("bib_numbers", "race_id", "105");
        assertEquals("A1234", J.s(stored, "bib_number"));
        assertEquals("1052", J.s(stored, "race_item_id"));

        // The record itself only reaches the server once the upload service runs.
        runUploadService();
        JsonObject r = server().all("records").get(before);
        assertEquals("105", J.s(r, "race_id"));
        assertEquals("1052", J.s(r, "race_item_id"));
        assertEquals(2910, J.l(r, "race_official_time"));
    }
}
