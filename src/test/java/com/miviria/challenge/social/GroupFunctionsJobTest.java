/*
 * Covers functions of a group reached from its page, each test signing in as Amy and opening group
 * 601 or 602. The tests cover rankings and the bulletin, removing a member, and inviting a user
 * found by name. They also cover leaving the invite screen before the reply, accepting an
 * application, turning one notification off, and changing the name, logo and privacy. Most tests
 * act through the app and then check the server's data or the requests it got. Several reopen a
 * screen to see that the change was kept. openInvite and pickEve are shared by the two invite
 * tests, and the local assertNull puts the value into its failure message.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.GroupAnnounceFragment;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.GroupInviteFragment;
import com.miviria.challenge.frgs.GroupInviteVerifyFragment;
import com.miviria.challenge.frgs.GroupListFragment;
import com.miviria.challenge.frgs.GroupMembersFragment;
import com.miviria.challenge.frgs.GroupNotificationFragment;
import com.miviria.challenge.frgs.GroupRankingFragment;
import com.miviria.challenge.frgs.GroupSetupFragment;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** A group's functions, opened from its page as a manager or member does. */
public class GroupFunctionsJobTest extends GroupTestBase {

    @Test
    public void rankingsAndAnnouncements() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        tap(in(page, R.id.viewGroupInfo_buttonRanking));
        GroupRankingFragment ranking = waitForScreen(GroupRankingFragment.class);
        ListView thisMonth = in(ranking, R.id.groupRankingListFrag_list);
        // The monthly ranking must list all four members by km, from Amy to Dan.
        waitFor("this month's ranking", () -> thisMonth.getChildCount() == 4);
        assertRanking(thisMonth, "km", "Amy Chen", "Ben Lin", "Cara Wu", "Dan Huang");
        assertEquals("1", sent("getClubRanking.php", "ranking_date"));

        // Switching the measure to days must keep the same ranking_date as the first request. Only
        // ranking_type changes.
        in(ranking, R.id.fragMwGroupRanking_days).performClick();
        View pager = in(ranking, R.id.fragMwGroupRanking_viewPage);
        String days = activity.getString(R.string.day);
        // The wait ends once the pager shows the day unit and no " km", so it cannot pass on the
        // old km rows.
        waitFor("this month's days ranking", () -> rowText(pager).contains(days) && !rowText(pager).contains(" km"));
        assertEquals("1", sent("getClubRanking.php", "ranking_type"));
        assertEquals("1", sent("getClubRanking.php", "ranking_date"));
        back(GroupDetailFragmentNew.class);

        // The call count is read before the tap so that waitForCall waits for a new getWallRecord
        // call, not an earlier one.
        int before = count("getWallRecord.php");
        tap(in(page, R.id.viewGroupInfo_announce));
        GroupAnnounceFragment announce = waitForScreen(GroupAnnounceFragment.class);
        waitForCall("getWallRecord.php", before);
        assertEquals("9", sent("getWallRecord.php", "rtype"));
        ListView feed = in(announce, R.id.fragGroupAnnounce_list);
        // The adapter stays null until the bulletin loads, so it is checked before the item count
        // is read.
        waitFor("the club's bulletin", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
    }

    @Test
    public void aManagerRemovesAMember() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        more(page, R.id.groupMoreFunction_member);
        GroupMembersFragment members = waitForScreen(GroupMembersFragment.class);
        ListView list = in(members, R.id.fragGroupMember_memberList);
        waitFor("the members", () -> list.getChildCount() == 4);
        // Edit mode is what puts a delete button on each member row, so settle lets it apply
        // before Dan's row is used.
        in(members, R.id.fragGroupMember_edit).performClick();
        settle();
        View dan = rowWith(list, "Dan Huang");
        in(dan, R.id.itemFriendNew_delete).performClick();
        SimpleConfirmDialogFragment confirm = waitForDialog(activity, SimpleConfirmDialogFragment.class);
        // The left frame is the choice that goes ahead with the removal. The list must then drop
        // from 4 rows to 3.
        in(confirm.getView(), R.id.DF_SimpleConfirm_frameLeft).performClick();
        waitFor("Dan's row gone", () -> list.getChildCount() == 3);
        // No membership for uid 4 must be left in group 601 on the server.
        assertNull(memberOf("601", "4"));

        back(GroupDetailFragmentNew.class);
        more(page, R.id.groupMoreFunction_member);
        members = waitForScreen(GroupMembersFragment.class);
        ListView again = in(members, R.id.fragGroupMember_memberList);
        // Reopening the members screen reloads the list, and Dan must still be gone.
        waitFor("the members again", () -> again.getChildCount() > 0);
        settle();
        assertFalse(rowText(again), rowText(again).contains("Dan Huang"));
    }

    @Test
    public void inviteSomeoneFoundByName() {
        GroupInviteFragment invite = openInvite();
        ListView list = in(invite, R.id.fragGroupInvite_friendList);
        EditText search = in(invite, R.id.fragGroupInvite_searchFriend);
        // Clearing the field reloads the friends; the search footer stays a single one.
        search.setText("eve");
        search.setText("");
        settle();
        assertEquals(1, list.getFooterViewsCount());
        pickEve(invite, list);
        TextView button = in(invite, R.id.fragGroupInvite_inviteText);
        // The button counts the people picked: Eve alone gives "Invite (1)".
        assertEquals("Invite (1)", button.getText().toString());
        in(invite, R.id.fragGroupInvite_invite).performClick();
        waitForScreen(GroupDetailFragmentNew.class);
        // The request sends Eve's uid as a one-item array, and group 602's invites on the server
        // must include uid 5.
        assertEquals("[5]", sent("clubInvite.php", "invite_ids"));
        boolean invited = false;
        // The |= keeps invited true once any invite matches uid 5.
        for (JsonObject i : J.objs(J.a(server().find("groups", "602"), "invites"))) invited |= J.is(i, "uid", "5");
        assertTrue(invited);
    }

    @Test
    public void leavingBeforeTheInviteIsAnsweredKeepsTheGroupPage() {
        GroupInviteFragment invite = openInvite();
        pickEve(invite, in(invite, R.id.fragGroupInvite_friendList));
        in(invite, R.id.fragGroupInvite_invite).performClick();
        // Back is pressed right after the invite tap, before any reply. waitForCall with 0 then
        // waits for the first clubInvite call, and settle lets the reply be handled.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForCall("clubInvite.php", 0);
        settle();
        // Once that late reply is handled, the group page must still be on top.
        assertTrue(topFragment() instanceof GroupDetailFragmentNew);
    }

    /** Amy's invite screen of her group 602. */
    private GroupInviteFragment openInvite() {
        // Invites use group 602, while the other tests use 601.
        more(openGroupAs("amy@example.com", "run4fun", "602"), R.id.groupMoreFunction_invite);
        GroupInviteFragment invite = waitForScreen(GroupInviteFragment.class);
        settle();
        return invite;
    }

    /** Finds Eve by name through "Search more users" and picks her. */
    private void pickEve(GroupInviteFragment invite, ListView list) {
        ((EditText) in(invite, R.id.fragGroupInvite_searchFriend)).setText("eve");
        // settle lets the typed filter apply. The "Search more users" row then searches the
        // server, and Eve is picked by her row's radio button.
        settle();
        rowWith(list, "Search more users").performClick();
        waitFor("Eve found", () -> rowText(list).contains("Eve Tsai"));
        in(rowWith(list, "Eve Tsai"), R.id.itemFriendNew_radioButton).performClick();
    }

    @Test
    public void aManagerAcceptsAnApplication() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        View tip = in(page, R.id.viewGroupInfo_needVerify);
        // The tip must show because group 601 has an application waiting.
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        GroupInviteVerifyFragment verify = waitForScreen(GroupInviteVerifyFragment.class);
        ListView list = in(verify, R.id.fragGroupInviteVerify_list);
        waitFor("Eve's application", () -> list.getChildCount() == 1);
        View eve = rowWith(list, "Eve Tsai");
        in(eve, R.id.groupVerifyItem_verify).performClick();
        // Accepting shows the status view on Eve's row, and the server must then hold uid 5 as a
        // member of 601.
        waitFor("accepted", () -> in(eve, R.id.groupVerifyItem_status).getVisibility() == View.VISIBLE);
        assertNotNull(memberOf("601", "5"));
        back(GroupDetailFragmentNew.class);
        // Back on the page, the tip must turn GONE because no applicant is left.
        waitFor("no applicants left", () -> tip.getVisibility() == View.GONE);
    }

    @Test
    public void turnAGroupNotificationOff() {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        more(page, R.id.groupMoreFunction_notify);
        GroupNotificationFragment notify = waitForScreen(GroupNotificationFragment.class);
        View records = in(in(notify, R.id.fragGroupNotification_switchRecord), R.id.viewSwitchLoad_switch);
        // The switch becomes visible once the settings have loaded, and selected means on.
        waitFor("the switches", () -> records.getVisibility() == View.VISIBLE);
        assertTrue(records.isSelected());
        records.performClick();
        // Both conditions are waited on, so the wait ends only when the switch shows again in its
        // new state.
        waitFor("switched off", () -> records.getVisibility() == View.VISIBLE && !records.isSelected());
        assertEquals("601", sent("setNotifySetting.php", "club_id"));
        // The request names club 601, the record setting's type and status "0" for off.
        assertEquals("30", sent("setNotifySetting.php", "notification_type"));
        assertEquals("0", sent("setNotifySetting.php", "status"));

        back(GroupDetailFragmentNew.class);
        more(page, R.id.groupMoreFunction_notify);
        GroupNotificationFragment again = waitForScreen(GroupNotificationFragment.class);
        View records2 = in(in(again, R.id.fragGroupNotification_switchRecord), R.id.viewSwitchLoad_switch);
        View messages2 = in(in(again, R.id.fragGroupNotification_switchMessage), R.id.viewSwitchLoad_switch);
        waitFor("the switches again", () -> records2.getVisibility() == View.VISIBLE);
        // After reopening, only the record switch is off and the message switch is still on, so
        // only the one setting changed.
        assertFalse(records2.isSelected());
        assertTrue(messages2.isSelected());
    }

    @Test
    public void changeAGroupsNameLogoAndPrivacy() throws Exception {
        GroupDetailFragmentNew page = openGroupAs("amy@example.com", "run4fun", "601");
        more(page, R.id.groupMoreFunction_setup);
        GroupSetupFragment setup = waitForScreen(GroupSetupFragment.class);
        EditText name = in(setup, R.id.fragGroupSetup_groupName);
        // The page starts with the stored name, and the new name, private privacy and a gallery
        // logo are all set before Complete is tapped.
        assertEquals("Harbour Runners", name.getText().toString());
        name.setText("Harbour Runners Club");
        in(setup, R.id.fragGroupSetup_privacyPrivate).performClick();
        in(setup, R.id.fragGroupSetup_clubLogo).performClick();
        pickFromGallery(photo("logo.png"));
        settle();
        in(setup, R.id.fragGroupSetup_complete).performClick();
        waitForScreen(GroupListFragment.class);
        JsonObject g = server().find("groups", "601");
        assertEquals("Harbour Runners Club", J.s(g, "name"));
        // Choosing private must store permission "0", and the logo must now point under /img/up/.
        assertEquals("0", J.s(g, "permission"));
        assertTrue(J.s(g, "logo"), J.s(g, "logo").startsWith("/img/up/"));
        settle();

        // Amy is still signed in, so openGroup reopens 601 without a login. The name and privacy
        // read back from the setup screen.
        page = openGroup("601");
        more(page, R.id.groupMoreFunction_setup);
        setup = waitForScreen(GroupSetupFragment.class);
        assertEquals("Harbour Runners Club", ((EditText) in(setup, R.id.fragGroupSetup_groupName)).getText().toString());
        assertTrue(((RadioButton) in(setup, R.id.fragGroupSetup_privacyPrivate)).isChecked());
    }

    /**
     * Shadows JUnit's assertNull so a failure message shows the value that was found.
     */
    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(String.valueOf(o), o);
    }
}
