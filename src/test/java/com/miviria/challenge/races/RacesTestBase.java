package com.miviria.challenge.races;


import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.utils.UtilsMgr;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the race tests: the screen laid out as on a 1080 x 1920 phone (so lists build their
 * rows), rows and texts found inside one screen, and mwapp commands sent as a web page or a push
 * sends them.
 */
public abstract class RacesTestBase extends AppTestBase {

    /**
     * Robolectric's clock, which Android's own classes read (android.text.format.Time.setToNow
     * gives 1970 otherwise), set to the real time before the app starts, as on a phone.
     */
    @Before
    public void setTheClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Measures and lays out the whole window, as a frame would. */
    protected void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /** Sends "mwapp:{json}" the way web pages, banners and pushes do. */
    protected void sendCommand(String json) {
        UtilsMgr.sendMwAppCmd(activity, "mwapp:" + json);
        idle();
    }

    /**
     * The row view of a RecyclerView at an adapter position: the laid-out row when it is on the
     * screen, else a row the list's adapter builds and binds for that position.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected View recyclerRow(RecyclerView list, int position) {
        layout();
        return boundRow(list, position);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View boundRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            RecyclerView.Adapter a = list.getAdapter();
            holder = a.createViewHolder(list, a.getItemViewType(position));
            a.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    /** The texts of every row of a RecyclerView, laying out each in turn. */
    protected List<String> recyclerTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        layout();   // runs the main looper: rows may change
        int n = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            out.addAll(texts(boundRow(list, i)));
        }
        return out;
    }

    /** The texts of the ListView's adapter rows (header and footers left out), each row built by its adapter. */
    protected static List<String> listTexts(ListView list) {
        List<String> out = new ArrayList<>();
        android.widget.ListAdapter a = list.getAdapter();
        if (a == null) {
            return out;
        }
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            out.addAll(texts(a.getView(i, null, list)));
        }
        return out;
    }

    /** The row of a ListView at an adapter position (headers counted): the laid-out one, else one its adapter builds. */
    protected View listRow(ListView list, int position) {
        layout();
        int first = list.getFirstVisiblePosition();
        if (position >= first && position - first < list.getChildCount()) {
            return list.getChildAt(position - first);
        }
        return list.getAdapter().getView(position, null, list);
    }

    /** The first row of a ListView showing the text. */
    protected View listRowWith(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = listRow(list, i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + listTexts(list));
    }

    /** The screen on top, dialogs left out. */
    protected Fragment topPage() {
        List<Fragment> frags = activity.getSupportFragmentManager().getFragments();
        for (int i = frags.size() - 1; i >= 0; i--) {
            Fragment f = frags.get(i);
            if (!(f instanceof DialogFragment) && f.isAdded() && !f.isHidden() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** Waits until the screen under any dialog is of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForPage(Class<T> type) {
        waitFor(type.getSimpleName() + " on top", () -> type.isInstance(topPage()));
        return (T) topPage();
    }
}
