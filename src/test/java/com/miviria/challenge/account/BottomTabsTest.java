/*
 * Drives the logged-in app through its bottom tab bar in one fixed order: Me, More, Races, Mall,
 * then Back. Each click is followed by a wait for the fragment it should bring up, and one piece
 * of content on that screen shows it loaded. Amy is logged in before the app starts. The closing
 * Back press is checked only after the mall has hidden the tab bar.
 */
package com.miviria.challenge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.MoreOptionFragmentNew;
import com.miviria.challenge.frgs.MwMallFragment;

import org.junit.Test;

/** The bottom tabs Races, Mall, Me and More each open their screen. */
public class BottomTabsTest extends AccountTestBase {

    @Test
    public void eachTabOpensItsScreen() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        waitForScreen(MainRacesFragment.class);

        view(R.id.mainLayout_meButton).performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        // This is polled rather than asserted at once, unlike the More screen's ID line, so the
        // name may appear after the fragment does.
        waitFor("Amy's name on her home", () -> showsText(home.getView(), "Amy Chen"));

        view(R.id.mainLayout_moreButton).performClick();
        MoreOptionFragmentNew more = waitForScreen(MoreOptionFragmentNew.class);
        assertTrue(showsText(more.getView(), "ID: 1"));

        view(R.id.mainLayout_mainRace).performClick();
        waitForScreen(MainRacesFragment.class);

        view(R.id.mainLayout_mall).performClick();
        waitForScreen(MwMallFragment.class);
        ViewPager pages = view(R.id.fragMwMall_viewPager);
        // The adapter may still be null when the mall screen first shows, so it is checked before
        // getCount is called.
        waitFor("the mall's categories", () -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        assertEquals("the tab bar is hidden in the mall", View.GONE,
                view(R.id.mainLayout_radioGroup).getVisibility());

        // Back leaves the mall for the races, with the tab bar.
        activity.onBackPressed();
        waitForScreen(MainRacesFragment.class);
        assertEquals(View.VISIBLE, view(R.id.mainLayout_radioGroup).getVisibility());
    }
}
