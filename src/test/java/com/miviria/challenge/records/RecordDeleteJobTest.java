/*
 * Deletes record 202 from the record screen after confirming, then checks three results: the
 * server no longer has the record, the activity is finishing, and its next started activity is
 * MWMainActivity.
 */
package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;

import org.junit.Test;

/** Job 5: delete my record after confirming; the app restarts its main screen. */
public class RecordDeleteJobTest extends RecordTestBase {

    @Test
    public void deleteMyRecord() {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(202);
        in(rec, R.id.recordFrag_delete).performClick();
        // The left frame of SimpleConfirmDialogFragment is the confirming choice, as it is when
        // giving up an edit.
        waitForDialog(activity, SimpleConfirmDialogFragment.class).getView()
                .findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();

        // The activity's finishing marks the restart, so the started intent is read only after
        // this wait.
        waitFor("the main screen restarted", () -> activity.isFinishing());
        assertNull(server().find("records", "202"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MWMainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
