package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.WebFragment;

import org.junit.Test;

/** Job: the featured races on the Races tab, and a race's page opened from its banner. */
public class FeaturedRacesTest extends RacesTestBase {

    @Test
    public void featuredRacesShowAndABannerOpensTheRacePage() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        MainRacesFragment races = waitForScreen(MainRacesFragment.class);
        RecyclerView list = in(races, R.id.fragMainRaces_list);
        waitFor("the featured races", () -> list.getAdapter().getItemCount() > 0);

        // Featured races to come, soonest first: 102 (+12 d), 108, 101, 104.
        assertEquals(4, list.getAdapter().getItemCount());
        android.view.View first = recyclerRow(list, 0);
        assertEquals("River Park 10K", ((TextView) in(first, R.id.itemRaceCT_name)).getText().toString());
        assertEquals("Sign-up closed", ((TextView) in(first, R.id.itemRaceCT_status)).getText().toString());

        in(first, R.id.itemRaceCT_frame).performClick();
        WebFragment web = waitForScreen(WebFragment.class);
        String url = shadowOf((WebView) in(web, R.id.webFrag_web)).getLastLoadedUrl();
        // An offline race opens its app entry page, signed in, with its id and the device.
        assertTrue(url, url.startsWith(server().url("/web/race/102/app")));
        assertTrue(url, url.contains("uid=1") && url.contains("token=") && url.contains("race_id=102")
                && url.contains("device=2"));
    }
}
