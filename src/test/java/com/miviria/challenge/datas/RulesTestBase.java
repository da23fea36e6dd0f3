package com.miviria.challenge.datas;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.frgs.MainRacesFragment;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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

    /** Every visible text under a view, depth first. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /** The visible texts under a view joined by " | ", for asserts that read like the screen. */
    public static String shown(View v) {
        return String.join(" | ", texts(v));
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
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

    @SuppressWarnings("unchecked")
    public static <V extends View> V in(View parent, int id) {
        View v = parent.findViewById(id);
        assertTrue("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                + " not found", v != null);
        return (V) v;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V in(Fragment screen, int id) {
        assertTrue(screen.getClass().getSimpleName() + " has no view", screen.getView() != null);
        return (V) in(screen.getView(), id);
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
