/*
 * Exercises NotificationItemView and FriendItemView as list rows. Notifications are parsed from
 * server JSON, drawn, reused as a convert view and tapped to check the screen each tap opens.
 * Friend rows send follow and unfollow through the stub server and wait for the answer. The last
 * case rebinds a row to another friend while a request is in flight, and checks that the late
 * answer updates the first friend's data but not the reused row.
 */
package com.miviria.challenge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.datas.Notification;
import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The rules of the notification and friend rows: what a notification row says and where a tap
 * leads (its app command, else the sender's home); a friend row's follow button, which the user
 * has not for himself, goes through the server, and an answer for a row that shows another friend
 * by then is not drawn there.
 */
public class RowRulesTest extends RulesTestBase {

    @Test
    public void aNotificationRowNamesItsSenderMarksUnreadAndOpensItsCommandOrTheSender() {
        startAsAmy();
        // The third entry has no id and is dropped, leaving 2. is_viewed is accepted as 0 and as
        // true, and the first post_time lies one hour in the past.
        ArrayList<Notification> list = Notification.getInstances("{\"error_type\":0,\"notifications\":["
                + "{\"id\":\"905\",\"is_viewed\":0,\"post_time\":" + (System.currentTimeMillis() / 1000 - 3600) + ","
                + "\"msg\":\"planned the <10K>\",\"obj\":{\"froms\":[{\"uid\":\"3\",\"name\":\"Cara Wu\",\"icon\":\"\"}]},"
                + "\"extra\":{\"cmd_app\":\"mwapp:{\\\"cmd\\\":\\\"racedetail\\\",\\\"raceid\\\":\\\"101\\\"}\"}},"
                + "{\"id\":\"901\",\"is_viewed\":true,\"msg\":\"started following you\",\"obj\":{\"froms\":[{\"uid\":\"2\",\"name\":\"Ben Lin\"}]}},"
                + "{\"msg\":\"no id: skipped\"}]}");
        assertEquals(2, list.size());

        // With no view to reuse, a new row is inflated.
        View withCommand = new NotificationItemView(parent(), null, list.get(0)).getLayout();
        // The text is the sender's name, a space, then msg unchanged, angle brackets included.
        assertEquals("the sender, then the message as typed", "Cara Wu planned the <10K>",
                ((TextView) in(withCommand, R.id.notificationItem_text)).getText().toString());
        assertEquals(View.VISIBLE, in(withCommand, R.id.notificationItem_unread).getVisibility());
        assertTrue(((TextView) in(withCommand, R.id.notificationItem_time)).getText().length() > 0);
        // Passing the first row back as the convert view returns that same view, so every field
        // must be reset. The read entry hides the unread mark, and an entry without post_time
        // shows an empty time.
        View plain = new NotificationItemView(parent(), withCommand, list.get(1)).getLayout();
        assertTrue("the row is reused", plain == withCommand);
        assertEquals("Ben Lin started following you", ((TextView) in(plain, R.id.notificationItem_text)).getText().toString());
        assertEquals(View.GONE, in(plain, R.id.notificationItem_unread).getVisibility());
        assertEquals("", ((TextView) in(plain, R.id.notificationItem_time)).getText().toString());

        // This entry has no app command, so the tap opens the sender's home.
        plain.performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        waitFor("Ben's home", () -> shown(home.getView()).contains("Ben Lin"));

        // This entry carries a racedetail command with raceid 101, so the tap opens that race's
        // detail screen.
        new NotificationItemView(parent(), null, list.get(0)).getLayout().performClick();
        RaceDetailFragmentNew race = waitForScreen(RaceDetailFragmentNew.class);
        waitFor("the race of the command", () -> shown(race.getView()).contains("Harbour City Marathon"));
    }

    @Test
    public void aFriendRowFollowsThroughTheServerButNotOneselfOrAnotherRowsFriend() {
        startAsAmy();
        // The list includes the signed-in user (uid 1), whose row must have no button.
        ArrayList<Friend> friends = Friend.getInstancesNew("{\"friends\":[{\"uid\":\"1\",\"name\":\"Amy Chen\"},"
                + "{\"uid\":\"4\",\"name\":\"Dan Huang\",\"is_friend\":0},{\"uid\":\"5\",\"name\":\"Eve Tsai\",\"is_friend\":0}]}", "4");
        View self = new FriendItemView(activity, null, friends.get(0)).getView();
        assertEquals("no button for oneself", View.GONE, in(self, R.id.friendItem_follow).getVisibility());

        View row = new FriendItemView(activity, null, friends.get(1)).getView();
        TextView follow = in(row, R.id.friendItem_follow);
        assertEquals("Follow", follow.getText().toString());
        // Each click waits for the server. The follows record for fid 4 appears and then
        // disappears, and the Friend object's isFriend follows it.
        follow.performClick();
        waitFor("the follow shown", () -> "Unfollow".contentEquals(follow.getText()));
        assertNotNull(server().find("follows", "fid", "4"));
        assertTrue(friends.get(1).isFriend());
        follow.performClick();
        waitFor("the unfollow shown", () -> "Follow".contentEquals(follow.getText()));
        assertNull(server().find("follows", "fid", "4"));

        // Dan is followed, but before the answer the row is reused for Eve.
        follow.performClick();
        // The row is rebound to the next friend before the follow answer arrives. The answer still
        // updates the first friend's object, but the reused row keeps the new friend's name and
        // button state.
        View reused = new FriendItemView(activity, row, friends.get(2)).getView();
        assertTrue(reused == row);
        waitFor("Dan followed", () -> friends.get(1).isFriend());
        settle();
        assertEquals("Eve Tsai", ((TextView) in(row, R.id.friendItem_name)).getText().toString());
        assertEquals("Eve's state, not Dan's", "Follow", follow.getText().toString());
    }
}
