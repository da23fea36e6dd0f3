package com.miviria.challenge.social;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.stub.server.State;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the friends, groups, messages and notifications tests: the app started logged in as
 * a seeded user, its tabs tapped, views looked up inside one screen, the calls the app made.
 */
public abstract class SocialTestBase extends AppTestBase {

    /** Robolectric's device clock starts at 1970; a phone's shows the real time. */
    @Before
    public void deviceClockNow() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Logs in as the user, starts the app and taps the Me tab; returns the home once loaded. */
    protected HomeFragment openMe(String email, String password) {
        loginAs(email, password);
        startApp();
        view(R.id.mainLayout_meButton).performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        settle();
        return home;
    }

    /** How many times the app called the script. */
    protected static int count(String script) {
        int n = 0;
        for (State.Call c : server().calls()) {
            if (c.script.equals(script)) n++;
        }
        return n;
    }

    /** The scripts the app has called so far, in order. */
    protected static List<String> scripts() {
        List<String> list = new ArrayList<>();
        for (State.Call c : server().calls()) {
            list.add(c.script);
        }
        return list;
    }

    /** The gallery's answer to the app's pick request: the file the user chose. */
    protected void pickFromGallery(java.io.File file) {
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        org.robolectric.Shadows.shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
    }

    /** A photo on the phone (a small PNG). */
    protected java.io.File photo(String name) throws java.io.IOException {
        java.io.File photo = new java.io.File(activity.getCacheDir(), name);
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        }
        return photo;
    }

    /** A field of the app's last call of the script. */
    protected static String sent(String script, String field) {
        assertTrue(script + " not sent", server().lastCall(script) != null);
        return server().lastCall(script).get(field);
    }

    /** Runs the steps while the server cannot be reached (as without a network), then reconnects. */
    protected static void serverUnreachable(Runnable steps) {
        System.setProperty("mw.server", "http://127.0.0.1:9");
        try {
            steps.run();
        } finally {
            System.setProperty("mw.server", com.miviria.stub.server.StandInServer.baseUrl());
        }
    }

    /** Waits until the app has called the script more often than {@code before}. */
    protected static void waitForCall(String script, int before) {
        waitFor(script + " sent", () -> count(script) > before);
    }

    /** Waits for a dialog of that class to show and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends DialogFragment> T waitForDialog(FragmentActivity act, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName() + " showing", () -> {
            found[0] = findFragment(act.getSupportFragmentManager().getFragments(), type);
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static Fragment findFragment(List<Fragment> frags, Class<?> type) {
        for (Fragment f : frags) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                return f;
            }
            if (f.isAdded()) {
                Fragment c = findFragment(f.getChildFragmentManager().getFragments(), type);
                if (c != null) return c;
            }
        }
        return null;
    }

    /** The texts of the TextViews under a view, in order (to find a row by what it shows). */
    protected static String rowText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /**
     * Checks rows of a ranking list ("rank|name|value unit|"): the names given, ranks from 1 and
     * values that never grow down the list (the values depend on today's date, the order not).
     */
    protected static void assertRanking(ViewGroup list, String unit, String... names) {
        java.util.Set<String> shown = new java.util.HashSet<>();
        double last = Double.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            String[] cells = rowText(list.getChildAt(i)).split("\\|");
            assertTrue(rowText(list), cells.length == 3 && cells[2].endsWith(unit));
            double value = Double.parseDouble(cells[2].substring(0, cells[2].length() - unit.length()).trim());
            assertTrue(rowText(list), value <= last);
            assertTrue(rowText(list), Integer.parseInt(cells[0]) <= i + 1);
            last = value;
            shown.add(cells[1]);
        }
        assertTrue(rowText(list), list.getChildCount() > 0 && rowText(list.getChildAt(0)).startsWith("1|"));
        org.junit.Assert.assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(names)), shown);
    }

    /** Prints the view tree (while writing a test). */
    protected static void dump(View v, String ind) {
        String id = v.getId() == View.NO_ID || v.getId() < 0x7f000000 ? "" : v.getResources().getResourceEntryName(v.getId());
        String txt = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id
                + (v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVIS") + txt);
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
}
