/*
 * Checks who may do what around a group's page and what a refused action does. Each test opens a
 * page with openGroupAs, acts through its buttons, popup entries and follow-on screens, and then
 * reads both the views and the server's club records (applicants, invites, members). Several tests
 * count script calls before and after an action, because a refused or unchanged action must send
 * nothing. settle() before such a count lets pending work run, so a late call would still be
 * counted.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.GroupInviteVerifyFragment;
import com.miviria.challenge.frgs.GroupMembersFragment;
import com.miviria.challenge.frgs.GroupNotificationFragment;
import com.miviria.challenge.frgs.GroupSetupFragment;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** The rules under a group's page and its functions: who may do what, and what a refusal does. */
public class GroupRulesTest extends GroupTestBase {

    @Test
    public void joiningAGroupWithoutPasswordWaitsForItsManagers() {
        // Club 602 asks this user for no password, so tapping the status button files an
        // application instead of joining.
        GroupDetailFragmentNew page = openGroupAs("eve@example.com", "eve12345", "602");
        Button status = in(page, R.id.viewGroupInfo_status);
        status.performClick();
        waitFor("under review", () -> "Under review".contentEquals(status.getText()));
        // The applicants array is matched as JSON text, with uid 5 written as a number.
        assertTrue(J.a(server().find("groups", "602"), "applicants").toString().contains("\"uid\":5"));
        // No member entry yet: the join waits for a manager.
        assertNull(memberOf("602", "5"));

        // shown again: the page from the server says the same, and the button does nothing
        page = openGroup("602");
        Button again = in(page, R.id.viewGroupInfo_status);
        assertEquals("Under review", again.getText().toString());
        // A second tap on a pending application must not apply again: the sendClubApply.php count
        // stays the same.
        int before = count("sendClubApply.php");
        again.performClick();
        settle();
        assertEquals(before, count("sendClubApply.php"));
    }

    @Test
    public void refusingAnInvitationClosesThePage() {
        // This user holds an invitation to 602; refusing removes uid 3 from the invites and closes
        // the page without adding a member.
        GroupDetailFragmentNew page = openGroupAs("cara@example.com", "coach123", "602");
        in(page, R.id.viewGroupInfo_statusRefuse).performClick();
        waitFor("the page closed", () -> !(topFragment() instanceof GroupDetailFragmentNew));
        assertFalse(J.a(server().find("groups", "602"), "invites").toString().contains("\"uid\":3"));
        assertNull(memberOf("602", "3"));
    }

    @Test
    public void onlyManagersRemoveMembersAndNeverAnotherManager() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        // As a manager of 601 the user sees the members screen with its edit button.
        more(page, R.id.groupMoreFunction_member);
        GroupMembersFragment members = waitForScreen(GroupMembersFragment.class);
        ListView list = in(members, R.id.fragGroupMember_memberList);
        // rowWith searches only laid-out direct children, so the wait is for all four rows to be
        // on screen.
        waitFor("the members", () -> list.getChildCount() == 4);
        in(members, R.id.fragGroupMember_edit).performClick();
        settle();
        // Another manager's row is deleted and the confirmation accepted.
        in(rowWith(list, "Cara Wu"), R.id.itemFriendNew_delete).performClick();
        in(waitForDialog(activity, SimpleConfirmDialogFragment.class).getView(), R.id.DF_SimpleConfirm_frameLeft).performClick();
        // The kick call is sent (more than 0 calls), yet the row stays and member 3 is still on
        // the server, so the refusal comes after the call.
        waitForCall("clubKickMember.php", 0);
        settle();
        assertTrue(rowText(list), rowText(list).contains("Cara Wu"));
        assertNotNull(memberOf("601", "3"));

        // in 602 Amy is a member, not a manager: no edit button
        page = openGroup("602");
        more(page, R.id.groupMoreFunction_member);
        GroupMembersFragment asMember = waitForScreen(GroupMembersFragment.class);
        // A plain member gets no edit button at all.
        assertEquals(View.GONE, in(asMember, R.id.fragGroupMember_edit).getVisibility());
    }

    @Test
    public void aRefusedApplicationLeavesTheList() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        // The tip view is kept, so it can be checked for hiding once the last application is
        // refused.
        View tip = in(page, R.id.viewGroupInfo_needVerify);
        tip.performClick();
        GroupInviteVerifyFragment verify = waitForScreen(GroupInviteVerifyFragment.class);
        ListView list = in(verify, R.id.fragGroupInviteVerify_list);
        waitFor("Eve's application", () -> list.getChildCount() == 1);
        // Refusing the only application removes its row, empties the server's applicants array and
        // adds no member.
        in(rowWith(list, "Eve Tsai"), R.id.groupVerifyItem_refuse).performClick();
        waitFor("the row gone", () -> list.getChildCount() == 0);
        assertEquals(0, J.a(server().find("groups", "601"), "applicants").size());
        assertNull(memberOf("601", "5"));
        // Back on the page the applicant state is shown again, and the tip is gone once none are
        // left.
        back(GroupDetailFragmentNew.class);
        waitFor("no applicants bar", () -> tip.getVisibility() == View.GONE);
    }

    @Test
    public void aSwitchThatCouldNotBeSavedShowsItsStateBack() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        more(page, R.id.groupMoreFunction_notify);
        GroupNotificationFragment notify = waitForScreen(GroupNotificationFragment.class);
        // The inner viewSwitchLoad_switch sits inside the message switch's view; the test waits
        // for it to show before tapping.
        View messages = in(in(notify, R.id.fragGroupNotification_switchMessage), R.id.viewSwitchLoad_switch);
        waitFor("the switches", () -> messages.getVisibility() == View.VISIBLE);
        // serverUnreachable points mw.server at an unreachable address for the steps and restores
        // it in a finally, even if a wait fails.
        serverUnreachable(() -> {
            messages.performClick();
            waitFor("the switch back", () -> messages.getVisibility() == View.VISIBLE);
        });
        // After the failed save the switch reads selected, and the server recorded no
        // setNotifySetting.php call.
        assertTrue(messages.isSelected());
        assertEquals(0, count("setNotifySetting.php"));
    }

    @Test
    public void settingsWithoutAChangeAreNotSent() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        more(page, R.id.groupMoreFunction_setup);
        GroupSetupFragment setup = waitForScreen(GroupSetupFragment.class);
        // Completes the setup screen without editing any field.
        in(setup, R.id.fragGroupSetup_complete).performClick();
        waitForScreen(GroupDetailFragmentNew.class);
        settle();
        // No updateClub.php call was made, and the stored name is still the seeded one.
        assertEquals(0, count("updateClub.php"));
        JsonObject g = server().find("groups", "601");
        assertEquals("Harbour Runners", J.s(g, "name"));
    }
}
