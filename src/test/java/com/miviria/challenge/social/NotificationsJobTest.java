/*
 * Reads the notification list and follows two kinds of entry: an invitation opens the group page
 * it names, and an entry without a command opens the sender's home. openNotifications does the
 * shared login, the More tab and the wait for the first rows. Server calls (getClub.php,
 * getPersonalSummary.php) confirm which page was opened.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.NotificationFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** My notifications, from the More tab. */
public class NotificationsJobTest extends GroupTestBase {

    @Test
    public void readMyNotificationsAndOpenWhatOnePointsTo() {
        NotificationFragment screen = openNotifications();
        ListView list = in(screen, R.id.notificationFrag_list);
        // The invitation row shows its unread mark; the comment row's mark is gone.
        View invitation = rowWith(list, "Dan Huang invited you to join Sunrise Tri Team");
        assertEquals(View.VISIBLE, in(invitation, R.id.notificationItem_unread).getVisibility());
        assertEquals(View.GONE, in(rowWith(list, "Cara Wu commented on your record"),
                R.id.notificationItem_unread).getVisibility());
        // Opening the list marks notifications 903, 904 and 905 viewed on the server; each is
        // waited for in turn.
        for (String id : new String[]{"903", "904", "905"}) {
            waitFor(id + " marked viewed", () -> J.i(server().find("notifications", id), "is_viewed") == 1);
        }

        invitation.performClick();
        GroupDetailFragmentNew page = waitForScreen(GroupDetailFragmentNew.class);
        // findViewById can return null before the info view is built, so the null check comes
        // before isShown.
        waitFor("the invitation's answer buttons", () -> page.getView().findViewById(R.id.viewGroupInfo_statusVerify) != null
                && page.getView().findViewById(R.id.viewGroupInfo_statusVerify).isShown());
        // The club requested is 603, the one the invitation points to.
        assertEquals("603", sent("getClub.php", "club_id"));
    }

    @Test
    public void aNotificationWithoutACommandOpensTheSendersHome() {
        NotificationFragment screen = openNotifications();
        ListView list = in(screen, R.id.notificationFrag_list);
        // scrollTo scrolls the list until this row is laid out, since rowWith alone finds only
        // rows already on screen.
        scrollTo(list, "Dan Huang started following you").performClick();
        HomeFragment dan = waitForScreen(HomeFragment.class);
        // lastCall is checked for null first because sent fails when the call is absent; the wait
        // lasts until a call for uid 4 is seen.
        waitFor("Dan's home", () -> server().lastCall("getPersonalSummary.php") != null
                && "4".equals(sent("getPersonalSummary.php", "query_uid")));
    }

    private NotificationFragment openNotifications() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        settle();
        view(R.id.mainLayout_moreButton).performClick();
        settle();
        view(R.id.fragMoreOptionNew_frameNotification).performClick();
        NotificationFragment screen = waitForScreen(NotificationFragment.class);
        ListView list = in(screen, R.id.notificationFrag_list);
        waitFor("my notifications", () -> list.getChildCount() > 0);
        // settle after the first rows appear, so later lookups see a finished list.
        settle();
        return screen;
    }
}
