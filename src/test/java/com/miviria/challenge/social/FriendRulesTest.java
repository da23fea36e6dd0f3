/*
 * Covers two rules of the friends screens, each reached by signing in as Amy, opening the friends
 * entry of her home and switching the pager to a tab. The paging test seeds 55 users and follows
 * the search through a first page, a second page and a failed search with its retry footer. The
 * follow test unfollows a friend, then tries to follow a blocked user and expects the button to
 * stay Follow. rowsOf counts only real rows, because the list adapter also counts the footer.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.FriendFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** The rules under the friends screens: search paging and its retry footer, the follow buttons. */
public class FriendRulesTest extends GroupTestBase {

    @Test
    public void searchLoadsPagesOf50AsTheListScrollsAndOffersARetry() {
        // There are 55 users, so one page of 50 leaves 5 for a second. "%02d" gives Runner 01 to
        // Runner 55, so only Runner 01 to Runner 09 contain "runner 0" once case is ignored, which
        // is the 9 expected after the retry.
        for (int i = 1; i <= 55; i++) {
            server().insert("users", J.obj("email", "runner" + i + "@example.com", "password", "x",
                    "name", String.format("Runner %02d", i)));
        }
        FriendFragment friends = openFriendsTab(2);
        EditText text = in(friends, R.id.friendSearchFrag_searchText);
        View search = in(friends, R.id.friendSearchFrag_searchImage);
        ListView found = in(friends, R.id.friendSearchFrag_list);

        // With an empty field, settle lets any request finish. A count of 0 from
        // RecordTestBase.count means no searchFriendSimple call reached the server.
        search.performClick();
        settle();
        assertEquals("no search without a nickname", 0, count("searchFriendSimple.php"));

        text.setText("runner");
        search.performClick();
        // The first page must fill the adapter with exactly 50 items, from offset 0 with limit 50.
        waitFor("the first page", () -> found.getAdapter().getCount() == 50);
        assertEquals("0", sent("searchFriendSimple.php", "offset"));
        assertEquals("50", sent("searchFriendSimple.php", "limit"));
        // Selecting index 49, the last loaded row, brings the end of the list into view, which is
        // what loads the second page: 50 + 5 = 55 rows.
        found.setSelection(49);
        waitFor("the second page", () -> rowsOf(found) == 55);
        assertEquals("50", sent("searchFriendSimple.php", "offset"));

        // a new search that cannot reach the server: the rows go, the retry footer shows
        int before = count("searchFriendSimple.php");
        // The new search runs while the server is unreachable. The old 55 rows must be cleared and
        // the retry footer must appear.
        serverUnreachable(() -> {
            text.setText("runner 0");
            search.performClick();
            waitFor("the retry footer", () -> found.getFooterViewsCount() == 1);
        });
        assertEquals(0, rowsOf(found));
        // An unchanged call count shows the failed search never reached the server's call log.
        assertEquals(before, count("searchFriendSimple.php"));
        // Footers come after the rows in the ListView's adapter, so the last position is the
        // footer. With 0 rows the count is 1 and the position is 0.
        View retry = found.getAdapter().getView(found.getAdapter().getCount() - 1, null, found);
        retry.performClick();
        // The retry runs outside serverUnreachable, so it reaches the server as a fresh search
        // starting again at offset 0.
        waitFor("the search again", () -> rowsOf(found) == 9);
        assertEquals("0", sent("searchFriendSimple.php", "offset"));
    }

    @Test
    public void followButtonsShowWhatTheServerHolds() {
        // A block row for uid 1 and fid 4, so that Dan, found later in the search, is someone Amy
        // has blocked.
        server().list("blocks").add(J.obj("uid", 1, "fid", 4, "time", 0));
        FriendFragment friends = openFriendsTab(1);
        ListView list = in(friends, R.id.friendListFrag_list);
        waitFor("my friends", () -> list.getChildCount() == 2);
        TextView ben = in(rowWith(list, "Ben Lin"), R.id.friendItem_follow);
        ben.performClick();
        // The button text flips to Follow, and the server's follows table must no longer hold uid
        // 1 following fid 2.
        waitFor("unfollowed", () -> "Follow".contentEquals(ben.getText()));
        assertFalse(server().all("follows").stream().anyMatch(f -> J.is(f, "uid", "1") && J.is(f, "fid", "2")));

        // Dan, whom I blocked, cannot be followed: the button stays as it was
        ViewPager pager = in(friends, R.id.friendFrag_pager);
        pager.setCurrentItem(2);
        settle();
        ((EditText) in(friends, R.id.friendSearchFrag_searchText)).setText("dan");
        in(friends, R.id.friendSearchFrag_searchImage).performClick();
        ListView found = in(friends, R.id.friendSearchFrag_list);
        waitFor("Dan found", () -> found.getChildCount() == 1);
        TextView dan = in(rowWith(found, "Dan Huang"), R.id.friendItem_follow);
        int before = count("followFriend.php");
        dan.performClick();
        // waitForCall waits for a followFriend call beyond the earlier count. settle lets the
        // reply be handled before the button is read, and it must still say Follow.
        waitForCall("followFriend.php", before);
        settle();
        assertEquals("Follow", dan.getText().toString());
    }

    private FriendFragment openFriendsTab(int tab) {
        in(openMe("amy@example.com", "run4fun"), R.id.homeFrag_myFriends).performClick();
        FriendFragment friends = waitForScreen(FriendFragment.class);
        ((ViewPager) in(friends, R.id.friendFrag_pager)).setCurrentItem(tab);
        settle();
        return friends;
    }

    /**
     * A ListView with footers wraps its adapter, and the wrapper's count includes the footer
     * views, so they are subtracted to count real rows.
     */
    private static int rowsOf(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }
}
