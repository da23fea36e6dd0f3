package com.miviria.challenge.social;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.MessageListFragment;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.stub.server.J;

import org.robolectric.Shadows;

/** Helpers of the group tests: a group's page opened as a web page's link opens it, its buttons. */
public abstract class GroupTestBase extends SocialTestBase {

    protected GroupDetailFragmentNew openGroupAs(String email, String password, String clubId) {
        loginAs(email, password);
        startApp();
        return openGroup(clubId);
    }

    /** What a web page's link or a pushed command does: the app's "do_cmd" broadcast with "clubview". */
    protected GroupDetailFragmentNew openGroup(String clubId) {
        settle();
        UtilsMgr.sendMwAppCmd(activity, "mwapp:{\"cmd\":\"clubview\",\"clubid\":\"" + clubId + "\"}");
        waitFor("the page of club " + clubId, () -> topFragment() instanceof GroupDetailFragmentNew
                && topFragment().getView().findViewById(R.id.viewGroupInfo_functionGroup) != null);
        settle();
        return (GroupDetailFragmentNew) topFragment();
    }

    /** Logs Amy in and opens her conversations from the More tab, once they are listed. */
    protected ListView openConversationsOfAmy() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        settle();
        view(R.id.mainLayout_moreButton).performClick();
        settle();
        view(R.id.fragMoreOptionNew_frameMessage).performClick();
        MessageListFragment list = waitForScreen(MessageListFragment.class);
        ListView channels = in(list, R.id.fragMessage_list);
        waitFor("my conversations", () -> channels.getChildCount() > 0);
        return channels;
    }

    /** Taps an entry of the page's "more" popup. */
    protected void more(GroupDetailFragmentNew page, int entry) {
        in(page, R.id.viewGroupInfo_buttonMore).performClick();
        View popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        in(popup, entry).performClick();
    }

    /** A finger's tap: the page's function buttons act on the touch, not on a click. */
    protected static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The back key, until the given screen is on top. */
    protected void back(Class<? extends Fragment> to) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(to);
        settle();
    }

    /** The row (a direct child) of a list that shows the text. */
    protected static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + rowText(list));
    }

    /** Scrolls the list (as a finger does) until a row shows the text; returns that row. */
    protected static View scrollTo(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                if (rowText(list.getChildAt(c)).contains(text)) return list.getChildAt(c);
            }
            list.setSelection(i);
            idle();
        }
        return rowWith(list, text);
    }

    /** The member entry of uid in a club on the server, or null. */
    protected static JsonObject memberOf(String clubId, String uid) {
        JsonObject g = server().find("groups", clubId);
        for (JsonObject m : J.objs(J.a(g, "members"))) {
            if (J.is(m, "uid", uid)) return m;
        }
        return null;
    }
}
