/*
 * Drives a group's page through its common jobs: showing its header and feed, joining with a
 * password, and accepting an invitation then leaving. Each test logs in through openGroupAs, which
 * opens the page by the app's "clubview" command and returns it once its function group is laid
 * out. The page's views are read through in(...), and the server's own records are then checked
 * with memberOf and sent, so a pass means both the screen and the stored state changed. A wait
 * comes before each check because the page loads and the server answers asynchronously.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentPassword;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;

import org.junit.Test;

/** A group's page, opened by its "clubview" command: the header, the feed, joining and leaving. */
public class GroupPageJobTest extends GroupTestBase {

    @Test
    public void aGroupsPageWithItsMembersActivity() {
        // In club 601 the status bar is already gone, the same state the join tests reach after
        // joining.
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        assertEquals("437 km", ((TextView) in(page, R.id.viewGroupInfo_distance)).getText().toString());
        assertEquals(View.GONE, in(page, R.id.viewGroupInfo_statusBar).getVisibility());
        assertEquals("1 people want to join", ((TextView) in(page, R.id.viewGroupInfo_applicantTip)).getText().toString());
        String challenges = rowText(in(page, R.id.viewGroupInfo_challenges));
        assertTrue(challenges, challenges.contains("10 workouts in two weeks") && challenges.contains("Run 100 km this month"));
        ListView list = in(page, R.id.fragGroupDetailNew_list);
        // The adapter's count, not the laid-out children, is checked, so rows loaded off screen
        // still count.
        waitFor("the members' records", () -> list.getAdapter().getCount() > 1);
        // sent reads the last getWallRecord.php call, so these fields belong to the newest feed
        // request the page made.
        assertEquals("8", sent("getWallRecord.php", "rtype"));
        assertEquals("601", sent("getWallRecord.php", "query_uid"));
    }

    @Test
    public void joinAProtectedGroupWithItsPassword() {
        // Club 604 asks this user for a password: the status bar shows and the more button stays
        // invisible until joined.
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "604");
        View bar = in(page, R.id.viewGroupInfo_statusBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, in(page, R.id.viewGroupInfo_buttonMore).getVisibility());
        // Tapping the status button opens the password dialog rather than sending an application.
        in(page, R.id.viewGroupInfo_status).performClick();
        DialogFragmentPassword dlg = waitForDialog(activity, DialogFragmentPassword.class);
        EditText pw = in(dlg.getView(), R.id.DF_password_content);
        pw.setText("owls");
        in(dlg.getView(), R.id.DF_password_confirm).performClick();
        settle();
        // The wrong password is reported as the field's error, and the zero count shows it never
        // reached the apply script.
        assertEquals("The password is not correct.", String.valueOf(pw.getError()));
        assertEquals(0, count("sendClubApply.php"));

        // The same dialog is reused, since it stays open after the error.
        pw.setText("owls2024");
        in(dlg.getView(), R.id.DF_password_confirm).performClick();
        waitFor("joined", () -> bar.getVisibility() == View.GONE);
        // The member entry for uid 1 now exists on the server, with level 3.
        assertEquals(3, com.miviria.stub.server.J.i(memberOf("604", "1"), "level"));
        // Once a member, the more button shows, the reverse of the check before joining.
        assertEquals(View.VISIBLE, in(page, R.id.viewGroupInfo_buttonMore).getVisibility());
    }

    @Test
    public void acceptAnInvitationThenLeaveTheGroup() {
        // In club 603 the status button is gone and the verify button answers the pending
        // invitation.
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "603");
        View bar = in(page, R.id.viewGroupInfo_statusBar);
        assertEquals(View.GONE, in(page, R.id.viewGroupInfo_status).getVisibility());
        in(page, R.id.viewGroupInfo_statusVerify).performClick();
        // Accepting joins at once, with no password or review step.
        waitFor("joined", () -> bar.getVisibility() == View.GONE);
        assertNotNull(memberOf("603", "1"));

        // more() taps the entry in the latest popup window, so it must follow the page's more
        // button being laid out.
        more(page, R.id.groupMoreFunction_leave);
        SimpleConfirmDialogFragment confirm = waitForDialog(activity, SimpleConfirmDialogFragment.class);
        in(confirm.getView(), R.id.DF_SimpleConfirm_frameLeft).performClick();
        waitFor("the page closed", () -> !(topFragment() instanceof GroupDetailFragmentNew));
        // The server no longer holds the member entry, so leaving removed it and did not only
        // close the page.
        assertNull(memberOf("603", "1"));
    }
}
