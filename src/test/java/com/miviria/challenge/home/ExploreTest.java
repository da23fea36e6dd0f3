package com.miviria.challenge.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.stub.server.State;

import org.junit.Test;

public class ExploreTest extends HomeTestBase {

    @Test
    public void explore() {
        loginAs("dan@example.com", "dan12345");
        startApp();
        view(R.id.mainLayout_meButton).performClick();
        for (int i = 0; i < 20; i++) { idle(); try { Thread.sleep(100);} catch (Exception e) {} }
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            System.out.println("FRAG " + f + " added=" + f.isAdded() + " hidden=" + f.isHidden() + " view=" + (f.getView() != null));
        for (State.Call c : server().calls()) System.out.println("CALL " + c.script + " " + c.params);
    }

    static void dump(View v, String ind) {
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        String txt = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVIS") + txt);
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
}
