package com.miviria.challenge.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.GroupAnnounceFragment;
import com.miviria.challenge.frgs.GroupChallengeDetailFragment;
import com.miviria.challenge.frgs.GroupChallengeListFragment;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.MallProductDetailFragmentNew;
import com.miviria.challenge.frgs.MwMallContentFragment;
import com.miviria.challenge.frgs.MyMessageFragment;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.frgs.RaceListFragment;
import com.miviria.challenge.frgs.RaceRatingFragmentNew;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.challenge.frgs.SummarySelectFragment;
import com.miviria.challenge.frgs.UserSignUpInfoAllFragment;
import com.miviria.challenge.frgs.WebFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * In-app commands ("mwapp:{...}"), as a web page, a banner or a push sends them: each opens its
 * screen with the given id, and the screen loads that item from the server stand-in.
 */
public class InAppCommandsTest extends HostTestBase {

    @Test
    public void eachCommandOpensItsScreenWithTheGivenId() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        waitForScreen(MainRacesFragment.class);

        command("{\"cmd\":\"webview\",\"url\":\"https://www.race-portal.example/news.php\"}", WebFragment.class);
        // The page URL is passed to the WebView unchanged when no params or url_encode are given.
        assertEquals("https://www.race-portal.example/news.php", loadedUrl());

        command("{\"cmd\":\"racedetail\",\"raceid\":\"101\"}", RaceDetailFragmentNew.class);
        // Ids given as JSON strings reach the server as the same string field.
        sent("getRaceById.php", "race_id", "101");
        waitForText("Harbour City Marathon");

        command("{\"cmd\":\"racerating\",\"raceid\":\"105\"}", RaceRatingFragmentNew.class);
        sent("getRaceRatings.php", "race_id", "105");

        // A year-month date reaches the server as a time in seconds; below it is turned into
        // milliseconds and checked for the command's year and month.
        command("{\"cmd\":\"racelist\",\"date\":\"2025-03\"}", RaceListFragment.class);
        waitFor("races of March 2025", () -> server().lastCall("getRaces.php") != null);
        Calendar asked = Calendar.getInstance();
        asked.setTimeInMillis(Long.parseLong(server().lastCall("getRaces.php").get("time")) * 1000L);
        assertEquals(2025, asked.get(Calendar.YEAR));
        // Calendar months count from zero, so the named constant is compared instead of the number
        // 3.
        assertEquals(Calendar.MARCH, asked.get(Calendar.MONTH));

        command("{\"cmd\":\"clubview\",\"clubid\":\"601\"}", GroupDetailFragmentNew.class);
        sent("getClub.php", "club_id", "601");

        command("{\"cmd\":\"groupAnnounce\",\"clubid\":\"602\"}", GroupAnnounceFragment.class);
        // The announcement screen loads the club's wall, passing the club id as query_uid.
        sent("getWallRecord.php", "query_uid", "602");

        command("{\"cmd\":\"clubChallenges\",\"clubid\":\"601\"}", GroupChallengeListFragment.class);
        sent("getClubChallenges.php", "club_id", "601");

        command("{\"cmd\":\"challenge\",\"challenge_id\":\"702\"}", GroupChallengeDetailFragment.class);
        sent("getChallengeInfo.php", "challenge_id", "702");
        waitForText("10 workouts in two weeks");

        command("{\"cmd\":\"traindetail\",\"rid\":202}", RecordFragment.class);
        // A numeric record id is sent wrapped as a nested JSON array in a string.
        sent("preloadTrainingRecords.php", "record_id", "[[\"202\"]]");

        command("{\"cmd\":\"product\",\"id\":301,\"type\":\"product\"}", MallProductDetailFragmentNew.class);
        sent("getStoreProductDetail.php", "product_id", "301");
        waitForText("Cloudrun 3 road shoes");

        // Both "product" and "store" with type product open the same detail screen.
        command("{\"cmd\":\"store\",\"id\":306,\"type\":\"product\"}", MallProductDetailFragmentNew.class);
        sent("getStoreProductDetail.php", "product_id", "306");

        // "store" with type category opens a category's product list instead, by category id.
        command("{\"cmd\":\"store\",\"id\":13,\"type\":\"category\"}", MwMallContentFragment.class);
        sent("getStoreProductsList.php", "id", "13");
        waitForText("Pace 245 GPS watch");

        // The name field does not change the request's id field.
        command("{\"cmd\":\"category\",\"id\":12,\"type\":\"category\",\"name\":\"Apparel\"}", MwMallContentFragment.class);
        sent("getStoreProductsList.php", "id", "12");

        command("{\"cmd\":\"online_checkin\"}", UserSignUpInfoAllFragment.class);
        // This command has no id, so any call of the sign-up script counts.
        waitFor("the sign-ups loaded", () -> server().lastCall("getUserSignupInfoAll.php") != null);

        command("{\"cmd\":\"message\",\"id\":601,\"type\":1}", MyMessageFragment.class);
        sent("getMessage.php", "target_id", "601");

        // Year and month go as separate fields; the command's uid is not checked here.
        command("{\"cmd\":\"recordMonthSummary\",\"uid\":1,\"year\":2025,\"month\":3}", SummarySelectFragment.class);
        sent("queryTrainingRecordByMonth.php", "year", "2025");
        sent("queryTrainingRecordByMonth.php", "month", "3");

        // A person's page is a HomeFragment flagged as personal, which loads that user by fid.
        command("{\"cmd\":\"personal\",\"uid\":\"3\"}", HomeFragment.class);
        sent("getFriendInfo.php", "fid", "3");
        assertTrue(((HomeFragment) topFragment())._is_personal_home);
        waitForText("Cara Wu");
    }

    @Test
    public void commandRulesLinksParametersUpdatesAndUnknownCommands() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        waitForScreen(MainRacesFragment.class);

        // Parameters are added to the page's query; url_encode is decoded and gets the login.
        command("{\"cmd\":\"webview\",\"url\":\"https://www.race-portal.example/a.php\",\"params\":{\"rid\":105}}",
                WebFragment.class);
        // Each params entry is added to the page's query.
        assertEquals("https://www.race-portal.example/a.php?rid=105", loadedUrl());
        command("{\"cmd\":\"webview\",\"url\":\"https://www.race-portal.example/a.php\",\"params\":{\"q\":\"10K & more\"}}",
                WebFragment.class);
        // A value containing spaces and an ampersand must survive encoding, so parsing the query
        // returns it intact.
        assertEquals("10K & more", Uri.parse(loadedUrl()).getQueryParameter("q"));
        sendCommand("mwapp:{\"cmd\":\"close\"}");
        // url_encode is used instead of url and decoded; auth adds the login fields to the query.
        command("{\"cmd\":\"webview\",\"url\":\"x\",\"url_encode\":\"https%3A%2F%2Fwww.race-portal.example%2Fb.php%3Fk%3D1\","
                + "\"auth\":1}", WebFragment.class);
        Uri page = Uri.parse(loadedUrl());
        assertEquals("/b.php", page.getPath());
        assertEquals("1", page.getQueryParameter("k"));
        assertEquals("challenge_android_v1", page.getQueryParameter("auth"));
        assertEquals("1", page.getQueryParameter("uid"));
        // Only the token's length is checked, not its value.
        assertEquals(32, page.getQueryParameter("token").length());

        // "close" takes the page away again.
        sendCommand("mwapp:{\"cmd\":\"close\"}");
        settle();
        // Three pages opened and two closes leave one WebFragment: a.php, a.php with q, close,
        // b.php, close.
        assertEquals(1, countOf(WebFragment.class));

        // Plain links go to the system's viewer.
        sendCommand("https://www.race-portal.example/c.php");
        // A string without the command prefix is opened as an ACTION_VIEW intent.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.race-portal.example/c.php", view.getDataString());

        // A newer version offers the update; the same version does not.
        sendCommand("mwapp:{\"cmd\":\"versionCheck\",\"version_gcm\":1}");
        // The update dialog is looked up by the tag "MWMainActivity"; version 1 shows nothing.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MWMainActivity"));
        sendCommand("mwapp:{\"cmd\":\"versionCheck\",\"version_gcm\":2}");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MWMainActivity")
                instanceof SimpleConfirmDialogFragment);

        // A command this version does not know, or none, asks for an update.
        ShadowToast.reset();
        sendCommand("mwapp:{\"cmd\":\"somethingNew\"}");
        assertEquals(app().getString(R.string.please_update_application), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A command object with no cmd key gets the same update prompt.
        sendCommand("mwapp:{\"url\":\"https://www.race-portal.example/d.php\"}");
        assertEquals(app().getString(R.string.please_update_application), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedCommandsRunInTheAppOrBecomeNotifications() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        waitForScreen(MainRacesFragment.class);

        // Type 201 always runs its command.
        push("{\"message\":\"New race\",\"notification_type\":\"201\","
                + "\"cmd_info\":\"mwapp:{\\\"cmd\\\":\\\"racerating\\\",\\\"raceid\\\":\\\"105\\\"}\"}");
        waitForScreen(RaceRatingFragmentNew.class);
        sent("getRaceRatings.php", "race_id", "105");

        // Type 102 runs only while the app shows; in the background it is a notification.
        push("{\"message\":\"Club news\",\"notification_type\":\"102\","
                + "\"extra\":{\"cmd_app\":\"mwapp:{\\\"cmd\\\":\\\"clubChallenges\\\",\\\"clubid\\\":\\\"601\\\"}\"}}");
        waitForScreen(GroupChallengeListFragment.class);
        sent("getClubChallenges.php", "club_id", "601");
        // While the app shows, running the command posts no notification.
        assertEquals(0, notificationCount());

        // The process is reported as cached, so the messaging service sees the app in the
        // background.
        appInForeground(false);
        push("{\"message\":\"Club news\",\"notification_type\":\"102\","
                + "\"extra\":{\"cmd_app\":\"mwapp:{\\\"cmd\\\":\\\"clubview\\\",\\\"clubid\\\":\\\"601\\\"}\"}}");
        assertEquals(1, notificationCount());
        // The command did not run, so the club was never requested.
        assertNull(server().lastCall("getClub.php"));
    }

    private void command(String json, Class<? extends Fragment> screen) {
        sendCommand("mwapp:" + json);
        waitForScreen(screen);
    }

    /** The screen asked the server for the item: a call of script has field = value. */
    private static void sent(String script, String field, String value) {
        // Matches on any call in the log, so a call made before this wait also passes.
        waitFor(script + " with " + field + "=" + value, () -> server().calls().stream()
                .anyMatch(call -> call.script.equals(script) && value.equals(call.params.get(field))));
    }

    private String loadedUrl() {
        // Assumes the top fragment is the web page; the assertion gives a clear failure when it
        // has no WebView.
        WebView web = topFragment().getView().findViewById(R.id.webFrag_web);
        assertNotNull(web);
        return shadowOf(web).getLastLoadedUrl();
    }

    private int countOf(Class<?> type) {
        int n = 0;
        // Counts every fragment the manager holds, not only the one on top.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                n++;
            }
        }
        return n;
    }
}
