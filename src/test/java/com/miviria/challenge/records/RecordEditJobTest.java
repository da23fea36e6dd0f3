/*
 * Opens records 201 and 202 in RecordEditActivity from the record screen's edit button. Opening
 * the editor leaves a local Training row whose rid is the record's id; saving writes the changed
 * fields to that row, and the upload service then sends them to the server. Confirming a give-up
 * deletes the row and leaves the server's record as it was. Both tests find the row through
 * getLastTrainingId, so they depend on the editor's row being the newest one.
 */
package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6: edit my record from its edit button. The form shows the record; the change is kept in a
 * local training row and uploaded; giving up asks first and drops that row.
 */
public class RecordEditJobTest extends RecordTestBase {

    @Test
    public void editMyRecordAndUploadTheChange() {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(201);
        in(rec, R.id.recordFrag_editLayout).performClick();
        RecordEditActivity editor = openEditor();

        EditText distance = editor.findViewById(R.id.sport_distance_edit);
        EditText place = editor.findViewById(R.id.sport_place_edit);
        EditText desc = editor.findViewById(R.id.sport_desc_edit);
        RadioGroup feeling = editor.findViewById(R.id.radiogroup_sportStatus);
        assertEquals("10.20", distance.getText().toString());
        // 00:55:00 is 55 × 60 = 3300 seconds, the time_interval expected after the upload.
        assertEquals("00:55:00", ((TextView) editor.findViewById(R.id.sport_time_txt)).getText().toString());
        assertEquals("Riverside Park", place.getText().toString());
        assertEquals("Easy morning ten by the river.", desc.getText().toString());
        // The first feeling button is checked, which matches the record's stored feeling.
        assertTrue(((RadioButton) feeling.getChildAt(0)).isChecked());

        MyTracksProviderUtils local = MyTracksProviderUtils.Factory.get(RuntimeEnvironment.getApplication());
        // getLastTrainingId picks the row the editor just wrote; its rid ties it to server record
        // 201.
        Training row = local.getTraining(local.getLastTrainingId());
        assertEquals("201", row.getRid());

        place.setText("River park north");
        desc.setText("Easy ten, windy");
        // The third feeling button, at index 2, is uploaded as status 3.
        feeling.getChildAt(2).performClick();
        editor.findViewById(R.id.recordEditFrag_ok).performClick();
        backToMain(editor);
        // After OK the local row already holds the new description, before any upload.
        assertEquals("Easy ten, windy", local.getTraining(row.getId()).getDescription());

        runUploadService();
        JsonObject r = server().find("records", "201");
        assertEquals("River park north", J.s(r, "place"));
        assertEquals("Easy ten, windy", J.s(r, "description"));
        assertEquals(3, J.i(r, "status"));
        // The fields left untouched keep their values through the round trip: 10.20 shown becomes
        // 10.2 on the server.
        assertEquals(10.2, J.d(r, "distance"), 1e-9);
        assertEquals(3300, J.l(r, "time_interval"));
        // After the service runs, the row's trGiveup reads 1.
        assertEquals(1, local.getTraining(row.getId()).getTrGiveup());
    }

    @Test
    public void givingUpAnEditAsksAndDropsTheLocalRow() {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(202);
        in(rec, R.id.recordFrag_editLayout).performClick();
        RecordEditActivity editor = openEditor();
        MyTracksProviderUtils local = MyTracksProviderUtils.Factory.get(RuntimeEnvironment.getApplication());
        // The row id is read right after opening, so the later lookup refers to the editor's own
        // row.
        long row = local.getLastTrainingId();
        assertNotNull(local.getTraining(row));

        ((EditText) editor.findViewById(R.id.sport_desc_edit)).setText("never mind");
        // Here recordEditFrag_delete gives up the edit; it does not delete the server record.
        editor.findViewById(R.id.recordEditFrag_delete).performClick();
        waitForDialog(editor, SimpleConfirmDialogFragment.class).getView()
                .findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        editorClosed();
        // Confirming the give-up deletes the local row, and the unsaved description never reaches
        // the server.
        assertNull(local.getTraining(row));
        assertEquals("Tempo 5K", J.s(server().find("records", "202"), "description"));
    }
}
