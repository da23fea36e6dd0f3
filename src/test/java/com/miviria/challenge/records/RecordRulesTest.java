/*
 * Checks rules the record screen applies to what the server returns: controls hidden on another
 * user's record, the cover left in place on a record the user may not see, mile units, a race
 * result's summary, and a blank comment that is never sent. Every test logs in as the same user
 * and opens a record by id from its notification. The units test changes the stub server's user
 * before logging in, so the setting is in place when the session starts.
 */
package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** The rules the record screen rests on: who may act on a record, units, race results, empty comments. */
public class RecordRulesTest extends RecordTestBase {

    @Test
    public void onlyTheOwnerMayDeleteEditOrShare() {
        loginAs("amy@example.com", "run4fun");
        // Cara's public run: Amy may like and comment, but not delete, edit or share.
        RecordFragment rec = openRecordFromNotification(231);
        // Delete and the action layout are hidden on another user's record, while liking stays
        // available.
        assertEquals(View.GONE, in(rec, R.id.recordFrag_delete).getVisibility());
        assertEquals(View.GONE, in(rec, R.id.record_action_layout).getVisibility());
        assertEquals(View.VISIBLE, in(rec, R.id.actionLikeComment_likeLayout).getVisibility());
        // The foreground cover is gone, so the record itself was loaded and shown.
        assertEquals(View.GONE, in(rec, R.id.recordFrag_foreground).getVisibility());
    }

    @Test
    public void aRecordTheUserMayNotSeeStaysCovered() {
        loginAs("amy@example.com", "run4fun");
        // Eve's private run: the server gives nothing, the screen stays covered.
        RecordFragment rec = openRecordFromNotification(251);
        // With no data from the server, the foreground cover stays visible and delete stays
        // hidden.
        assertEquals(View.VISIBLE, in(rec, R.id.recordFrag_foreground).getVisibility());
        assertEquals(View.GONE, in(rec, R.id.recordFrag_delete).getVisibility());
    }

    @Test
    public void numbersFollowTheUsersUnits() {
        // Amy switched to miles: 10.2 km in 55:00 is 6.34 mi at 8:40 a mile, 7 mile rows.
        server().user("1").addProperty("unit", 2);
        // Login comes after the unit change, so the session picks up unit 2.
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(201);
        // 10.2 km ÷ 1.609344 ≈ 6.338 mi, shown as 6.34 followed by the mi string.
        assertEquals("6.34" + activity.getString(R.string.mi),
                ((TextView) in(rec, R.id.dailyRecordItem_distance)).getText().toString());
        // 3300 s ÷ 6.338 mi ≈ 520.7 s per mile, shown as 08:40/mi.
        assertEquals("08:40/mi", ((TextView) in(rec, R.id.dailyRecordItem_pace)).getText().toString());
        // Eight children: a header plus seven mile rows, six full miles and the part-mile left
        // over from 6.34.
        assertEquals(8, ((LinearLayout) in(rec, R.id.dailyRecordItem_paceTableRowLayout)).getChildCount());
    }

    @Test
    public void aRaceResultShowsItsRaceAndRating() {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(206);
        assertEquals(View.VISIBLE, in(rec, R.id.dailyRecordItem_raceSummaryLayout).getVisibility());
        // A race record shows the race summary in place of the ordinary record summary.
        assertEquals(View.GONE, in(rec, R.id.dailyRecordItem_recordSummaryLayout).getVisibility());
        assertEquals("Autumn Half Marathon", ((TextView) in(rec, R.id.dailyRecordItem_raceName)).getText().toString());
        assertEquals(activity.getString(R.string.half_marathon),
                ((TextView) in(rec, R.id.dailyRecordItem_raceDistance)).getText().toString());
        assertEquals(View.VISIBLE, in(rec, R.id.dailyRecordItem_scoreFrame).getVisibility());
    }

    @Test
    public void theCommentFieldSendsOnlyText() {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(231);
        LinearLayout comments = in(rec, R.id.actionLikeComment_comments);
        EditText field = in(rec, R.id.actionLikeComment_commentEdit);
        // The comments layout may be hidden when a record has none, in which case its children are
        // counted as zero.
        int shown = comments.getVisibility() == View.VISIBLE ? comments.getChildCount() : 0;

        field.setText("   ");
        in(rec, R.id.actionLikeComment_send).performClick();
        // settle lets any request go out; scripts() lists the server scripts that were called, and
        // the absence of addRecordComment.php shows a blank text is never sent.
        settle();
        assertFalse(scripts().contains("addRecordComment.php"));

        field.setText("Nice recovery");
        in(rec, R.id.actionLikeComment_send).performClick();
        waitFor("the comment on the card", () -> comments.getChildCount() == shown + 1);
        // The field is cleared once the comment has been sent.
        assertEquals("", field.getText().toString());
        // get(0) reads the first stored comment, which is expected to be the one just sent.
        assertEquals("Nice recovery", J.s(J.objs(J.a(server().find("records", "231"), "comments")).get(0), "comment"));
    }
}
