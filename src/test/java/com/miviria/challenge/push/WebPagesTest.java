/*
 * Tests pages shown in WebFragment and the More tab's links to web pages. The tests open a page
 * with an mwapp: command, read the URL the page loaded from the Robolectric WebView shadow, and
 * then play the page's link clicks through the app's WebViewClient. They check which screen comes
 * on top. For browser links they read the ACTION_VIEW intent the activity starts. Any token in a
 * URL must match a live session for user 1 on the stub server.
 */
package com.miviria.challenge.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.MoreOptionFragmentNew;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.frgs.WebFragment;

import org.junit.Test;

/**
 * Web pages inside the app (WebFragment) and the More tab's links to pages: the WebView engine's
 * part (a link the page follows) is handed to the app's WebViewClient; the system browser's part is
 * the intent the app starts.
 */
public class WebPagesTest extends HostTestBase {

    @Test
    public void aPageOpensWithTheLoginWhenAskedAndItsShopLinksGoToTheMall() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        waitForScreen(MainRacesFragment.class);

        // An mwapp: command of type webview. auth 1 asks for the login to be added to the page's
        // URL.
        sendCommand("mwapp:{\"cmd\":\"webview\",\"auth\":1,"
                + "\"url\":\"https://www.race-portal.example/product/event/race_sign_up/introduction.php?rid=101\"}");
        WebView web = page();
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/product/event/race_sign_up/introduction.php", url.getPath());
        assertEquals("101", url.getQueryParameter("rid"));
        // The auth, uid and token parameters appear in addition to the page's own rid.
        assertEquals("challenge_android_v1", url.getQueryParameter("auth"));
        assertEquals("1", url.getQueryParameter("uid"));
        assertNotNull("the page's token is the user's live login",
                server().session("1", url.getQueryParameter("token")));

        // The page's own links: the checkout page of the app, an in-app command, the shop.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the app handled the link itself; it loads the checkout-app page instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.runner-site.example/store/checkout"));
        assertEquals("https://www.runner-site.example/store/checkout-app", shadowOf(web).getLastLoadedUrl());

        // An mwapp: command from inside the page opens the detail screen of race 102.
        assertTrue(client.shouldOverrideUrlLoading(web, "mwapp:{\"cmd\":\"racedetail\",\"raceid\":\"102\"}"));
        idle();
        waitForScreen(RaceDetailFragmentNew.class);
        waitForText("River Park 10K");
        // Popping the back stack returns to the same page.
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitForScreen(WebFragment.class);

        // The shop's root link opens the in-app mall.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.runner-site.example/store/"));
        waitForScreen(MwMallFragment.class);
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitForScreen(WebFragment.class);
        // A my-account order link also opens the mall.
        assertTrue(client.shouldOverrideUrlLoading(web,
                "https://www.runner-site.example/challenge/my-account?view-order=5001"));
        waitForScreen(MwMallFragment.class);
    }

    @Test
    public void theMoreTabOpensTheRaceResultsPageWithoutTheLogin() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        view(R.id.mainLayout_moreButton).performClick();
        waitForScreen(MoreOptionFragmentNew.class);
        view(R.id.fragMoreOptionNew_resultInquiry).performClick();
        idle();
        Uri url = Uri.parse(shadowOf(page()).getLastLoadedUrl());
        assertEquals("/product/event/race_sign_up/result.php", url.getPath());
        // The whole query is only uid=1, so no auth or token is added to this page.
        assertEquals("uid=1", url.getQuery());
    }

    @Test
    public void theMoreTabsPartnersOpenTheirSyncPagesInTheBrowser() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        view(R.id.mainLayout_moreButton).performClick();
        MoreOptionFragmentNew more = waitForScreen(MoreOptionFragmentNew.class);
        RecyclerView strip = more.getView().findViewById(R.id.viewRecycleGroups_list);
        assertNotNull("the partner strip", strip);
        // Two partners are listed, which are the two checked below.
        assertEquals(2, strip.getAdapter().getItemCount());
        // The list has to be laid out first, or findViewHolderForAdapterPosition returns null.
        layout(strip);

        assertSyncPage(strip, 0, "Garmin Connect", "/api/garmin_ct/garminSyn.php");
        assertSyncPage(strip, 1, "Strava", "/api/strava_ct/synchronizeStrava.php");
    }

    /**
     * Clicks one partner cell and checks the browser intent it starts: ACTION_VIEW, the partner's
     * path, auth, uid, version 2, and a token that is a live session for user 1.
     */
    private void assertSyncPage(RecyclerView strip, int position, String name, String path) {
        View cell = strip.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(texts(cell).contains(name));
        cell.performClick();
        // Takes the most recent activity the app started.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(name + " opens the browser", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri url = browser.getData();
        assertEquals(path, url.getPath());
        assertEquals("challenge_android_v1", url.getQueryParameter("auth"));
        assertEquals("1", url.getQueryParameter("uid"));
        assertEquals("2", url.getQueryParameter("version"));
        assertNotNull("the page's token is the user's live login",
                server().session("1", url.getQueryParameter("token")));
    }

    /** The WebView of the page on top. */
    private WebView page() {
        // Waits for WebFragment to be the screen on top, then returns its WebView.
        WebFragment frag = waitForScreen(WebFragment.class);
        return frag.getView().findViewById(R.id.webFrag_web);
    }

    private void layout(View v) {
        View root = activity.getWindow().getDecorView();
        // Measures the window's root view at exactly 1080 × 1920 and lays it out. idle then lets
        // the RecyclerView create its cells, and the assert below checks that at least one child
        // exists.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
        assertTrue("cells laid out", ((RecyclerView) v).getChildCount() > 0);
    }
}
