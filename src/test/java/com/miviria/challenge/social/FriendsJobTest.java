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

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FriendsJobTest extends SocialTestBase {

    @Test
    public void myFriendsRankingListAndFollowFromSearch() {
        ShadowLog.stream = System.out;
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_myFriends).performClick();
        FriendFragment friends = waitForScreen(FriendFragment.class);
        ListView ranking = in(friends, R.id.fragFriendRankingNew_list);
        waitFor("the ranking", () -> ranking.getChildCount() == 3);
        System.out.println("RANK " + texts(ranking));

        ViewPager pager = in(friends, R.id.friendFrag_pager);
        pager.setCurrentItem(1);
        ListView list = in(friends, R.id.friendListFrag_list);
        waitFor("my friends", () -> list.getChildCount() == 2);
        System.out.println("LIST " + texts(list));

        pager.setCurrentItem(2);
        settle();
        ((EditText) in(friends, R.id.friendSearchFrag_searchText)).setText("dan");
        in(friends, R.id.friendSearchFrag_searchImage).performClick();
        ListView found = in(friends, R.id.friendSearchFrag_list);
        waitFor("the search result", () -> found.getChildCount() == 1);
        System.out.println("FOUND " + texts(found));
        TextView follow = in(found.getChildAt(0), R.id.friendItem_follow);
        follow.performClick();
        waitFor("following Dan", () -> "Unfollow".contentEquals(follow.getText()));
        System.out.println(server().db().get("follows"));
        System.out.println(scripts());
    }

    @Test
    public void aUsersFriendsFromTheRanking() {
        ShadowLog.stream = System.out;
        HomeFragment home = openMe("amy@example.com", "run4fun");
        in(home, R.id.homeFrag_myFriends).performClick();
        FriendFragment friends = waitForScreen(FriendFragment.class);
        ListView ranking = in(friends, R.id.fragFriendRankingNew_list);
        waitFor("the ranking", () -> ranking.getChildCount() == 3);
        ranking.performItemClick(ranking.getChildAt(0), 0, 0);
        HomeFragment ben = waitForScreen(HomeFragment.class);
        settle();
        in(ben, R.id.homeFrag_myFriends).performClick();
        FriendListFragment list = waitForScreen(FriendListFragment.class);
        ListView rows = in(list, R.id.friendListFrag_list);
        waitFor("Ben's friends", () -> rows.getChildCount() > 0);
        System.out.println("BEN " + texts(rows));
        System.out.println(scripts());
    }
}
