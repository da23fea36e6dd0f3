/*
 * Checks paging of the notifications list. 25 notifications for uid 1 are seeded one minute apart
 * before login; the first request asks for 20 rows, and scrolling to the last row fetches older
 * ones by time. Every notification of uid 1 ends up marked viewed.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.NotificationFragment;
import com.miviria.stub.server.Dates;
import com.miviria.stub.server.J;

import org.junit.Test;

/** The rules under the notifications list: pages of 20, older ones loaded on scrolling. */
public class NotificationRulesTest extends GroupTestBase {

    @Test
    public void olderNotificationsLoadWhenTheListIsScrolledToTheEnd() {
        long now = Dates.now();
        // Notification i is posted i minutes before now: the newest at now−60, the 20th at
        // now−1200, the 25th at now−1500.
        for (int i = 1; i <= 25; i++) {
            server().insert("notifications", J.obj("uid", 1, "type", 2, "from", J.arr(2), "msg", "liked your run " + i,
                    "post_time", now - i * 60, "is_viewed", 0, "must_read", 0));
        }
        loginAs("amy@example.com", "run4fun");
        startApp();
        settle();
        view(R.id.mainLayout_moreButton).performClick();
        settle();
        view(R.id.fragMoreOptionNew_frameNotification).performClick();
        NotificationFragment screen = waitForScreen(NotificationFragment.class);
        ListView list = in(screen, R.id.notificationFrag_list);
        // Only one request was made, asking for 20 rows.
        waitFor("the first page", () -> list.getAdapter().getCount() == 20);
        assertEquals("20", sent("queryNotifyListByDate.php", "count"));
        assertEquals(1, count("queryNotifyListByDate.php"));

        // Selecting row 19, the last of the first page, triggers the next request.
        list.setSelection(19);
        waitFor("the older page", () -> list.getAdapter().getCount() == 31);
        // start_time is one second before the 20th post_time, now − 20·60 − 1, i.e. now−1201, so
        // the next page starts strictly older than the last row shown.
        assertEquals(String.valueOf(now - 20 * 60 - 1), sent("queryNotifyListByDate.php", "start_time"));
        settle();
        for (JsonObject n : server().all("notifications")) {
            // Each of uid 1's notifications, including those loaded by scrolling, now has
            // is_viewed 1.
            if (J.is(n, "uid", "1")) assertEquals(J.s(n, "msg"), 1, J.i(n, "is_viewed"));
        }
    }
}
