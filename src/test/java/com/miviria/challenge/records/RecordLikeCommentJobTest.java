/*
 * Exercises the like and comment controls on record 201's screen, opened from its notification.
 * Each action is sent to the stub server and then shows up on the card asynchronously, so the
 * tests poll the card with waitFor and then read the server's record to confirm what was stored.
 * The photo comment plays the part of the gallery itself: it catches the pick intent and returns a
 * PNG written to the cache directory.
 */
package com.miviria.challenge.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.LikeListFragment;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.views.dlgs.SimpleDlg;
import com.miviria.stub.server.J;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Jobs 2 and 3: like a record and see who liked it; comment with a text and with a gallery photo. */
public class RecordLikeCommentJobTest extends RecordTestBase {

    @Test
    public void likeARecordAndSeeWhoLikedIt() {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(201);
        TextView count = in(rec, R.id.actionLikeComment_likeCount);
        // The record starts with two likes.
        assertEquals("2", count.getText().toString());

        in(rec, R.id.actionLikeComment_likeLayout).performClick();
        // The count on the card updates asynchronously, so waitFor polls until it reads 3.
        waitFor("the like counted on the card", () -> "3".equals(count.getText().toString()));
        // The likes array holds user ids; the logged-in user's id 1 is appended after the two
        // existing ones.
        assertEquals("[2,3,1]", J.a(server().find("records", "201"), "likes").toString());

        TextView info = in(rec, R.id.actionLikeComment_likeInfo);
        // The text is passed as the assertion message, so a failure shows what the card actually
        // said.
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Amy Chen"));
        info.performClick();
        LikeListFragment likes = waitForScreen(LikeListFragment.class);
        ListView list = in(likes, R.id.likeListFrag_list);
        // The list of likers loads asynchronously, so waitFor polls until all three rows are
        // present.
        waitFor("the three who liked it", () -> list.getAdapter().getCount() == 3);
        // Going back returns to the same RecordFragment, so rec and count stay valid for the
        // second tap.
        activity.onBackPressed();
        waitForScreen(RecordFragment.class);

        // A second tap takes the like back.
        in(rec, R.id.actionLikeComment_likeLayout).performClick();
        // Tapping again removes the like, and the count goes back from 3 to 2.
        waitFor("the like taken back on the card", () -> "2".equals(count.getText().toString()));
        assertEquals("[2,3]", J.a(server().find("records", "201"), "likes").toString());
    }

    @Test
    public void commentWithATextAndWithAGalleryPhoto() throws Exception {
        loginAs("amy@example.com", "run4fun");
        RecordFragment rec = openRecordFromNotification(201);
        LinearLayout comments = in(rec, R.id.actionLikeComment_comments);
        // The record starts with two comments on the card.
        assertEquals(2, comments.getChildCount());

        in(rec, R.id.recordFrag_commentLayout).performClick();
        View dlg = waitForDialog(activity, SimpleDlg.class).getView();
        ((EditText) dlg.findViewById(R.id.comment_edit)).setText("Legs felt fresh");
        // The text comment is sent from the SimpleDlg dialog, not from the inline comment field.
        dlg.findViewById(R.id.simpleDlg_ok).performClick();
        waitFor("the text comment on the card", () -> comments.getChildCount() == 3);
        assertEquals("Legs felt fresh",
                ((TextView) comments.getChildAt(2).findViewById(R.id.actionComment_text)).getText().toString());

        in(rec, R.id.actionLikeComment_choosePhoto).performClick();
        // The photo button starts an ACTION_PICK activity for result; the test answers it through
        // the shadow instead of a real gallery.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            // A blank 40 × 30 bitmap is enough; only its upload and display are checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo comment is added as the card's fourth child, after the text comment.
        waitFor("the photo comment on the card", () -> comments.getChildCount() == 4);
        assertEquals(View.VISIBLE, comments.getChildAt(3).findViewById(R.id.actionComment_photo).getVisibility());

        // The server's comments keep the same order as the card: the two seeded comments, then the
        // text comment, then the photo comment.
        List<JsonObject> stored = J.objs(J.a(server().find("records", "201"), "comments"));
        assertEquals(4, stored.size());
        assertEquals("Legs felt fresh", J.s(stored.get(2), "comment"));
        assertEquals("1", J.s(stored.get(2), "uid"));
        // The "" default keeps startsWith from failing on a missing photo field; the /img/up/
        // prefix shows the server stored the uploaded image.
        assertTrue(stored.get(3).toString(), J.s(stored.get(3), "photo", "").startsWith("/img/up/"));
    }
}
