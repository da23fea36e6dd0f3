package com.miviria.challenge.mall;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.stub.server.State;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the shop tests: the app started logged in with the Mall tab opened by a tap, the
 * window laid out as on a 1080 x 1920 phone at xxhdpi (360 x 640 dp, so lists build their rows and
 * a page of products fills more than a screen), views and texts looked up inside one screen or
 * row, spinners and dialogs used as a user does, and the requests the app sent counted.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class MallTestBase extends AppTestBase {

    /**
     * The cart count is a static of the app's: each test starts from none, as a fresh start does.
     * Spinners report a selection as on a device (after their layout, when their selected view
     * exists), not at once inside setSelection as Robolectric's default does.
     */
    @Before
    public void deviceLikeStart() {
        MwPref.cartItemsCount = 0;
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** The spinners keep reporting as on a device until the app's last tasks have ended. */
    @After
    @Override
    public void stopServer() {
        super.stopServer();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Waits for the app's alert with this title (Google Play services' own may show too). */
    protected static android.app.AlertDialog alert(String title) {
        waitFor("the alert " + title, () -> titled(title) != null);
        return titled(title);
    }

    private static android.app.AlertDialog titled(String title) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog) {
                CharSequence shown = org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getTitle();
                if (shown != null && title.contentEquals(shown)) {
                    return (android.app.AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    /** Logs in, starts the app and taps the Mall tab; returns the mall once its tabs are built. */
    protected MwMallFragment openMall(String email, String password) {
        loginAs(email, password);
        startApp();
        view(R.id.mainLayout_mall).performClick();
        MwMallFragment mall = waitForScreen(MwMallFragment.class);
        androidx.viewpager.widget.ViewPager pager = in(mall, R.id.fragMwMall_viewPager);
        waitFor("the mall's categories", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        settle();
        layout();
        return mall;
    }

    /** Measures and lays out the whole window, as a frame would. */
    protected void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * The row view of a RecyclerView at an adapter position: the laid-out row when it is on the
     * screen and current, else a row the list's adapter builds and binds for that position from its
     * data now (the list is not scrolled, so it asks for nothing more).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected View row(RecyclerView list, int position) {
        assertTrue("no row " + position + " in a list of " + count(list), position < count(list));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            RecyclerView.Adapter a = list.getAdapter();
            holder = a.createViewHolder(list, a.getItemViewType(position));
            a.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    /**
     * Taps a view as a finger does (a touch down and up in its middle): unlike performClick, a view
     * that is not clickable ignores it.
     */
    protected void tap(View v) {
        layout();
        long now = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** Scrolls a list to its last row, as a user's swipe to the bottom does. */
    protected void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(count(list) - 1);
        layout();
    }

    /** The number of rows of a RecyclerView's adapter (0 without one). */
    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts of every row of a RecyclerView, each laid out in turn. */
    protected List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        layout();
        for (int i = 0; i < count(list); i++) {
            out.addAll(texts(row(list, i)));
        }
        return out;
    }

    /** The text of a TextView inside a view. */
    protected static String text(View parent, int id) {
        return ((TextView) in(parent, id)).getText().toString();
    }

    /** Picks the entry of a spinner that shows the text, as a tap in its open list does. */
    protected void choose(android.widget.Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View v = spinner.getAdapter().getView(i, null, spinner);
            if (texts(v).contains(text)) {
                spinner.setSelection(i);
                layout();
                settle();
                layout();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the list");
    }

    /** Whether a drop-down list now shows on the screen with that entry (a spinner opened). */
    protected boolean dropDownShows(String entry) {
        layout();
        android.widget.PopupWindow p = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) return false;
        View content = p.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return texts(content).contains(entry);
    }

    /** The dialog of that kind now showing (waits for it). */
    protected <T extends androidx.fragment.app.DialogFragment> T dialog(Class<T> type) {
        waitFor(type.getSimpleName(), () -> showing(type) != null);
        return showing(type);
    }

    private <T extends androidx.fragment.app.DialogFragment> T showing(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** How many times the app has called a script of the server stand-in. */
    protected static int calls(String script) {
        int n = 0;
        for (State.Call c : server().calls()) {
            if (c.script.equals(script)) n++;
        }
        return n;
    }
}
