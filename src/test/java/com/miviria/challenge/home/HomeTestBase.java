package com.miviria.challenge.home;


import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.LikeListFragment;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.stub.server.State;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers of the Me-tab tests: the app started logged in and the Me tab opened with a tap on its
 * button; another user's home opened from a like list; rows of lists tapped as a finger does; views
 * looked up inside one screen.
 */
public abstract class HomeTestBase extends AppTestBase {

    /**
     * Robolectric starts the device clock at 1970; the app reads "now" through android.text.format.Time
     * (this month's goal), so the device clock is set to the real time, as on a phone.
     */
    @Before
    public void deviceClockNow() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Logs in, starts the app and taps the Me tab; returns the home once its data has loaded. */
    protected HomeFragment openMe(String email, String password) {
        loginAs(email, password);
        startApp();
        int loads = count("getIndexTopBanner.php");
        view(R.id.mainLayout_meButton).performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        waitForHomeLoaded(loads);
        return home;
    }

    /**
     * Waits until the home's profile run (started after the count of its last request was
     * {@code before}) has sent its last request, and what it loaded is drawn.
     */
    protected void waitForHomeLoaded(int before) {
        waitFor("the home's data", () -> count("getIndexTopBanner.php") > before);
        settle();
    }

    protected static int count(String script) {
        int n = 0;
        for (State.Call c : server().calls()) {
            if (c.script.equals(script)) n++;
        }
        return n;
    }

    /** Amy opens her record 201 from a notification, its like list, and Ben's row there. */
    protected HomeFragment openBensHome() {
        loginAs("amy@example.com", "run4fun");
        openRecordFromNotification(201);
        return openHomeFromLikeList("Ben Lin");
    }

    /** On the record screen in front, opens the like list and the home of the user named there. */
    protected HomeFragment openHomeFromLikeList(String name) {
        RecordFragment record = waitForScreen(RecordFragment.class);
        waitFor("the record's likes", () -> record.getView().findViewById(R.id.actionLikeComment_likeInfo) != null
                && record.getView().findViewById(R.id.actionLikeComment_likeInfo).hasOnClickListeners());
        settle();
        record.getView().findViewById(R.id.actionLikeComment_likeInfo).performClick();
        LikeListFragment likes = waitForScreen(LikeListFragment.class);
        tapRow((ListView) in(likes, R.id.likeListFrag_list), name);
        HomeFragment home = waitForScreen(HomeFragment.class);
        // The name with the uid is drawn once everything of the user has loaded.
        waitFor(name + "'s home", () -> ((TextView) in(home, R.id.homeFrag_profileText)).getText().toString().startsWith(name + "@"));
        settle();
        return home;
    }

    /** Starts the app from a tap on the "someone liked your record" notification of record rid. */
    protected RecordFragment openRecordFromNotification(int rid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MWMainActivity.class);
        intent.putExtra("FCM_TYPE", "1");
        intent.putExtra("FCM_UID", String.valueOf(rid));
        controller = Robolectric.buildActivity(MWMainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return waitForScreen(RecordFragment.class);
    }

    /** Taps the row of a list that shows the text (the row's own click target, as a finger would). */
    protected static void tapRow(AdapterView<?> list, String text) {
        waitFor("a row with " + text, () -> rowWith(list, text) >= 0);
        tapRow(list, rowWith(list, text));
    }

    /** Taps the row at the position. */
    protected static void tapRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        View target = clickTarget(row);
        if (target != null) {
            target.performClick();
        } else {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
        idle();
    }

    /** The position of the first row showing the text, or -1. */
    protected static int rowWith(AdapterView<?> list, String text) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) return i;
        }
        return -1;
    }

    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View clickTarget(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View t = clickTarget(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Whether the view of the id and every parent up to the row are visible. */
    protected static boolean shownIn(View row, int id) {
        for (View v = row.findViewById(id); v != null; v = v == row ? null : (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }
}
