/*
 * Runs two friends journeys that start from Amy's home. The first walks the friends pager tabs in
 * order: this month's ranking, the friends she follows, then a search in which she follows Dan. It
 * checks both the rows shown and the follow the server now holds. The second taps Ben in the
 * ranking to open his home, then opens his friends list, which is requested for his uid.
 */
package com.miviria.challenge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.FriendFragment;
import com.miviria.challenge.frgs.FriendListFragment;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.stub.server.J;

import org.junit.Test;

/** Friends, from the friends entry of my home (Me tab). */
public class FriendsJobTest extends GroupTestBase {

    @Test
    public void myFriendsRankingListAndFollowSomeoneFound() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_myFriends).performClick();
        FriendFragment friends = waitForScreen(FriendFragment.class);
        ListView ranking = in(friends, R.id.fragFriendRankingNew_list);
        // The ranking must show three rows, ranked by km in the order Amy, Ben, Cara.
        waitFor("this month's ranking", () -> ranking.getChildCount() == 3);
        assertRanking(ranking, "km", "Amy Chen", "Ben Lin", "Cara Wu");

        ViewPager pager = in(friends, R.id.friendFrag_pager);
        pager.setCurrentItem(1);
        ListView list = in(friends, R.id.friendListFrag_list);
        waitFor("the friends I follow", () -> list.getChildCount() == 2);
        // The expected text gives each row's name and then its button text, with Cara listed
        // before Ben.
        assertEquals("Cara Wu|Unfollow|Ben Lin|Unfollow|", rowText(list));

        pager.setCurrentItem(2);
        // Let the pager finish switching before the search tab's views are used.
        settle();
        ((EditText) in(friends, R.id.friendSearchFrag_searchText)).setText("dan");
        in(friends, R.id.friendSearchFrag_searchImage).performClick();
        ListView found = in(friends, R.id.friendSearchFrag_list);
        waitFor("the users found", () -> found.getChildCount() == 1);
        TextView follow = in(rowWith(found, "Dan Huang"), R.id.friendItem_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitFor("following Dan", () -> "Unfollow".contentEquals(follow.getText()));
        // The server must now hold a follow from uid 1 to fid 4, Dan.
        assertTrue(server().all("follows").stream().anyMatch(f -> J.is(f, "uid", "1") && J.is(f, "fid", "4")));
    }

    @Test
    public void aUsersFriendsFromHisHome() {
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_myFriends).performClick();
        FriendFragment friends = waitForScreen(FriendFragment.class);
        ListView ranking = in(friends, R.id.fragFriendRankingNew_list);
        waitFor("the ranking", () -> ranking.getChildCount() == 3);
        View ben = rowWith(ranking, "Ben Lin");
        // performItemClick is given the row view and its position, as a tap on that row would.
        ranking.performItemClick(ben, ranking.getPositionForView(ben), 0);
        HomeFragment benHome = waitForScreen(HomeFragment.class);
        // Let Ben's home finish loading before its friends button is tapped.
        settle();
        in(benHome, R.id.homeFrag_myFriends).performClick();
        FriendListFragment list = waitForScreen(FriendListFragment.class);
        ListView rows = in(list, R.id.friendListFrag_list);
        waitFor("Ben's friends", () -> rows.getChildCount() == 1);
        // The request asks for uid 2, Ben, and not for the user who is signed in.
        assertEquals("2", sent("getSimpleFollowedFriends.php", "query_uid"));
        // Ben follows me: my own row has no follow button
        assertEquals("Amy Chen|", rowText(rows));
    }
}
