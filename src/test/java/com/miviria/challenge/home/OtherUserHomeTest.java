/*
 * Covers actions on another user's home reached from the like list of one's own record: follow and
 * unfollow, opening a conversation, block and unblock from the overflow menu, and a report dialog.
 * Each test taps a control, polls the stub server's follows, blocks or feedback_reports rows until
 * the change appears, and then settles before reading the UI. The helpers more() and confirm()
 * reach the popup menu and the confirmation dialog, which sit outside the fragment's own views,
 * through Robolectric's latest popup window and the fragment manager.
 */
package com.miviria.challenge.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentReportUser;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.MyMessageFragment;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.stub.server.J;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4: another user's home, reached from the like list of my record: follow and unfollow, a
 * message, block and unblock, report.
 */
public class OtherUserHomeTest extends HomeTestBase {

    /**
     * In the seed, uid 1 already follows uid 2, so the follow button starts checked. Unfollowing
     * goes through a confirmation, while following again is sent at once.
     */
    @Test
    public void fromTheLikeListOfMyRecordIUnfollowAndFollowBen() {
        HomeFragment ben = openBensHome();
        assertEquals("Ben Lin@2", MyHomeTest.text(ben, R.id.homeFrag_profileText));
        assertEquals(View.VISIBLE, in(ben, R.id.homeFrag_headerFunctions).getVisibility());
        RadioButton follow = in(ben, R.id.homeFrag_followNew);
        assertTrue("Amy follows Ben", follow.isChecked());

        // Unfollowing asks first.
        follow.performClick();
        confirm("Unfriend Ben Lin?");
        // Polls the follows rows for the pair (1, 2). settle() then lets the button redraw before
        // its checked state and text are read.
        waitFor("the unfollow on the server", () -> !follows("1", "2"));
        settle();
        assertFalse(follow.isChecked());
        assertEquals("Friend", follow.getText().toString());

        follow.performClick();
        waitFor("the follow on the server", () -> follows("1", "2"));
        settle();
        assertTrue(follow.isChecked());
        assertEquals("Friends", follow.getText().toString());
    }

    @Test
    public void theMessageButtonOpensTheConversationWithBen() {
        HomeFragment ben = openBensHome();
        in(ben, R.id.homeFrag_message).performClick();
        MyMessageFragment chat = waitForScreen(MyMessageFragment.class);
        // The title is read only after the conversation request has reached the server and the UI
        // has settled.
        waitFor("the conversation", () -> server().lastCall("getMessage.php") != null);
        settle();
        assertEquals("Ben Lin", ((TextView) in(chat, R.id.fragMyMessage_title)).getText().toString());
    }

    @Test
    public void blockingMarksTheNameAndUnblockingClearsIt() {
        HomeFragment ben = openBensHome();
        more(ben).getContentView().findViewById(R.id.homeMoreFunction_block).performClick();
        confirm("Block Ben Lin?");
        waitFor("the block on the server", () -> blocks("1", "2"));
        settle();
        assertEquals("Ben Lin (blocked)", MyHomeTest.text(ben, R.id.homeFrag_profileText));
        // A block also leaves the follow button unchecked.
        assertFalse(((RadioButton) in(ben, R.id.homeFrag_followNew)).isChecked());

        // The menu now offers to unblock, which needs no confirmation.
        TextView unblock = more(ben).getContentView().findViewById(R.id.homeMoreFunction_block);
        assertEquals("Unblock", unblock.getText().toString());
        unblock.performClick();
        waitFor("the unblock on the server", () -> !blocks("1", "2"));
        settle();
        assertEquals("Ben Lin", MyHomeTest.text(ben, R.id.homeFrag_profileText));
    }

    /**
     * An empty description is rejected on the device: the dialog stays added and no commitReport
     * request is sent. A filled-in description is stored as a report.
     */
    @Test
    public void aReportNeedsADescriptionAndIsSentAsAUserReport() {
        HomeFragment ben = openBensHome();
        more(ben).getContentView().findViewById(R.id.homeMoreFunction_report).performClick();
        idle();
        DialogFragmentReportUser dialog = (DialogFragmentReportUser) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogFragmentReportUser");
        // A DialogFragment's views live in its dialog window rather than under the fragment's
        // view, so the form is searched through the window's decor view.
        View form = dialog.getDialog().getWindow().getDecorView();

        form.findViewById(R.id.DF_reportUser_confirm).performClick();
        idle();
        assertTrue("an empty report keeps the dialog", dialog.isAdded());
        assertNull(server().lastCall("commitReport.php"));

        ((EditText) form.findViewById(R.id.DF_reportUserDescription)).setText("Sends me adverts.");
        form.findViewById(R.id.DF_reportUser_confirm).performClick();
        waitFor("the report on the server", () -> server().lastCall("commitReport.php") != null);
        settle();
        JsonObject report = null;
        // Scans every report row and keeps the last one from reporter 1 about user 2.
        for (JsonObject r : server().all("feedback_reports")) {
            if (J.is(r, "uid", "1") && J.is(r, "report_uid", "2")) report = r;
        }
        assertTrue("the report is stored", report != null);
        // The stored type is the string "8". The description starts with the reported user's name,
        // the uid in parentheses and a newline, followed by the typed text.
        assertEquals("8", J.s(report, "type"));
        assertTrue(J.s(report, "description").startsWith("Ben Lin (2)\nSends me adverts."));
    }

    private PopupWindow more(HomeFragment home) {
        in(home, R.id.homeFrag_more).performClick();
        idle();
        // The popup is not in the fragment's view tree, so it is taken from the application
        // shadow, which tracks the most recently shown popup window. Each call taps the button
        // again, so the menu reflects the current block state.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private void confirm(String question) {
        waitFor("the question " + question, () -> activity.getSupportFragmentManager()
                .findFragmentByTag("SimpleConfirmDialogFragment") != null);
        SimpleConfirmDialogFragment dialog = (SimpleConfirmDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SimpleConfirmDialogFragment");
        View content = dialog.getDialog().getWindow().getDecorView();
        assertEquals(question, ((TextView) content.findViewById(R.id.DF_SimpleConfirm_content)).getText().toString());
        // Tapping the left frame carries the action out, and callers then wait for its effect on
        // the server.
        content.findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        idle();
    }

    /**
     * Scans the follows rows and returns true on the first row whose uid and fid both match.
     */
    private static boolean follows(String uid, String fid) {
        for (JsonObject f : server().all("follows")) {
            if (J.is(f, "uid", uid) && J.is(f, "fid", fid)) return true;
        }
        return false;
    }

    /**
     * Scans the blocks rows in the same way, with the blocker in uid and the blocked user in fid.
     */
    private static boolean blocks(String uid, String fid) {
        for (JsonObject b : server().all("blocks")) {
            if (J.is(b, "uid", uid) && J.is(b, "fid", fid)) return true;
        }
        return false;
    }
}
