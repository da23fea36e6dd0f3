package com.miviria.challenge.datas;


import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;


import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.frgs.MainRacesFragment;

import org.junit.Before;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the rule tests (datas, views, frgs): the app started logged in, rows built by their
 * adapters inside the running activity, the texts a view shows, and dates written as the server
 * writes them.
 */
public abstract class RulesTestBase extends AppTestBase {

    /** Android's own clock classes read Robolectric's clock: set it to the real time, as on a phone. */
    @Before
    public void setTheClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Amy logged in, the app started on the races screen. */
    protected MWMainActivity startAsAmy() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        waitForScreen(MainRacesFragment.class);
        return activity;
    }

    /** Measures and lays out the whole window as a 1080 x 1920 phone frame would. */
    protected void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /** A parent for rows built outside a list. */
    protected ViewGroup parent() {
        return new FrameLayout(activity);
    }

    /** The rows an adapter builds, as a list would ask for them. */
    protected List<View> rows(ListAdapter adapter) {
        List<View> out = new ArrayList<>();
        ViewGroup parent = parent();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getView(i, null, parent));
        }
        return out;
    }

    /** The visible texts under a view joined by " | ", for asserts that read like the screen. */
    public static String shown(View v) {
        return String.join(" | ", texts(v));
    }

    /** Whether the view of that id and every parent up to root are VISIBLE. */
    public static boolean visibleIn(View root, int id) {
        View v = in(root, id);
        while (v != null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (v == root) {
                return true;
            }
            v = (View) v.getParent();
        }
        return false;
    }

    /** Days from now (negative: past) in the device's zone, formatted. */
    public static String day(int days, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        return f.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Days from now as the server writes sign-up times: "yyyy-MM-dd HH:mm:ss" in GMT. */
    public static String gmt(int days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
