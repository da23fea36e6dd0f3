/*
 * Tests the online check-in screens against the stub server: the list of the user's sign-ups, one
 * sign-up's participants, the agreement page with its signature pad, and the race-pack code entry.
 * Local helpers tap only enabled, clickable views, fetch a showing dialog by tag, find a
 * RecyclerView row by its text, and replay a drawn stroke as touch events on the pad. The list is
 * reached either through the Me tab's sign-up bar or through the "online_checkin" command in
 * mySignUps. The first two tests then check what the server stored for sign-up 501, and the third
 * checks a group sign-up's row.
 */
package com.miviria.challenge.races;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.RaceRegistrationFragment;
import com.miviria.challenge.frgs.UserSignUpInfoAllFragment;
import com.miviria.challenge.frgs.UserSignUpInfoFragment;
import com.miviria.challenge.frgs.UserSignUpInfoShowFragment;

import org.junit.Test;

/**
 * Job: the online race sign-up from the Me tab's sign-up bar: my sign-ups, one sign-up's
 * participants, signing the agreement with a drawn signature, and collecting the race pack with
 * the staff's code.
 */
public class RaceSignUpTest extends RacesTestBase {

    /** Taps a button as a finger would: only an enabled, clickable one reacts. */
    private static void tap(View v) {
        // performClick runs a view's click listener even when the view is disabled, so this
        // assertion keeps a tap on an inactive button from passing silently.
        assertTrue("enabled and clickable", v.isEnabled() && v.isClickable());
        v.performClick();
    }

    /**
     * Idling first lets a pending show commit. The assertion fails when no fragment has the tag,
     * the fragment is not a dialog, its Dialog has not been created yet, or it is not showing.
     */
    private DialogFragment dialog(String tag) {
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue("dialog " + tag + " showing", f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing());
        return (DialogFragment) f;
    }

    /** The row of the list that shows the text. */
    private View rowWith(RecyclerView list, String text) {
        // Each row comes from recyclerRow, so rows off screen are built and bound by the adapter.
        // Matching runs against the printed list of the row's texts, so a substring of one
        // TextView, line breaks included, is enough.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = recyclerRow(list, i);
            if (texts(row).toString().contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + recyclerTexts(list));
    }

    /**
     * xy holds x, y pairs. The pad gets DOWN at the first pair, MOVE at each middle pair and UP at
     * the last pair. For example, (100,300 200,250 300,320 420,260) gives DOWN at t, MOVEs at t+2,
     * t+4 and t+6, and UP at (420,260) at t+8.
     */
    private static void stroke(View pad, float... xy) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Sign-up 501 is the one whose second participant is Lily, and both of the first two tests
     * change it.
     */
    private static JsonObject signup501() {
        return server().find("signups", 501);
    }

    @Test
    public void signTheAgreementThenCollectThePackWithTheStaffCode() {
        loginAs("amy@example.com", "run4fun");
        startApp();
        // The sign-up bar sits on the home screen that the Me tab opens.
        view(R.id.mainLayout_meButton).performClick();
        HomeFragment home = waitForScreen(HomeFragment.class);
        View bar = in(home, R.id.homeFrag_signUp);
        waitFor("the sign-up bar", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("Harbour City Marathon: online check-in",
                ((TextView) in(home, R.id.homeFrag_signUpTitle)).getText().toString());
        tap(in(home, R.id.homeFrag_signUpButton));

        UserSignUpInfoAllFragment all = waitForScreen(UserSignUpInfoAllFragment.class);
        RecyclerView signups = in(all, R.id.fragUserSignupInfoAll_list);
        // Amy has two sign-ups: one with Amy and Lily, and another with only Amy, whose pack is
        // already collected.
        waitFor("my sign-ups", () -> signups.getAdapter().getItemCount() == 2);
        View harbour = rowWith(signups, "Lily Chen");
        assertEquals("Amy Chen\nHalf marathon\nLily Chen\n10K\n",
                ((TextView) in(harbour, R.id.fragSignupData_info)).getText().toString());
        View river = rowWith(signups, "Amy Chen\n10K\n");
        assertFalse("a collected pack: nothing more to do", in(river, R.id.fragSignupData_button).isClickable());
        tap(in(harbour, R.id.fragSignupData_button));

        UserSignUpInfoFragment participants = waitForScreen(UserSignUpInfoFragment.class);
        RecyclerView people = in(participants, R.id.fragUserSignupInfo_list);
        waitFor("the participants", () -> people.getAdapter().getItemCount() == 2);
        Button lily = in(rowWith(people, "Lily Chen"), R.id.fragSignupData_button);
        assertEquals("Sign the athlete waiver", lily.getText().toString());
        tap(lily);

        RaceRegistrationFragment registration = waitForScreen(RaceRegistrationFragment.class);
        WebView agreement = in(registration, R.id.fragRaceRegistration_webView);
        // The WebView shadow records the URL it was asked to load. It must end with race 101's
        // agreement PDF on the stub server.
        waitFor("the agreement shown", () -> shadowOf(agreement).getLastLoadedUrl() != null);
        assertTrue(shadowOf(agreement).getLastLoadedUrl(),
                shadowOf(agreement).getLastLoadedUrl().endsWith(server().url("/web/race/101/agreement.pdf")));
        View pad = in(registration, R.id.fragRaceRegistration_drawView);
        // Draws one stroke through four points so that the signature pad has something to save.
        stroke(pad, 100, 300, 200, 250, 300, 320, 420, 260);
        tap(in(registration, R.id.fragRaceRegistration_save));

        // waitForPage accepts the screen even when a dialog is showing on top of it.
        UserSignUpInfoShowFragment show = waitForPage(UserSignUpInfoShowFragment.class);
        JsonObject signedLily = signup501().getAsJsonArray("participants").get(1).getAsJsonObject();
        assertEquals(1, signedLily.get("signed").getAsInt());
        byte[] jpeg = server().image(signedLily.get("sign_img").getAsString());
        // A JPEG starts with the bytes FF D8. Both bytes are masked with 0xff because Java bytes
        // are signed.
        assertTrue("the drawn signature uploaded as a JPEG", jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        TextView info = in(show, R.id.fragUserSignupInfoShow_info);
        waitFor("the pack information", () -> info.getText().toString().startsWith("Pick-up: the day before the race"));
        // Once every participant has signed, a tip dialog appears under this screen's tag and must
        // be dismissed before collecting the pack.
        waitFor("everyone signed: the pack tip", () -> activity.getSupportFragmentManager()
                .findFragmentByTag("UserSignUpInfoShowFragment") != null);
        dialog("UserSignUpInfoShowFragment").dismiss();

        Button collect = in(show, R.id.fragUserSignupInfoShow_getSupplies);
        tap(collect);
        DialogFragment code = dialog("UserSignUpInfoShowFragment");
        ((EditText) in(code.getView(), R.id.dialogFragSimpleEditText_content)).setText("1111");
        in(code.getView(), R.id.dialogFragSimpleEditText_confirm).performClick();
        waitFor("the server's answer", () -> server().lastCall("setOnlineCheckinFinish.php") != null);
        // Settling lets the error dialog take over the same tag the code dialog used.
        settle();
        DialogFragment error = dialog("UserSignUpInfoShowFragment");
        assertEquals("Wrong verification code", ((TextView) in(error.getView(), R.id.DF_SimpleConfirm_content)).getText().toString());
        // A wrong code leaves received_package at 0 on the server.
        assertEquals(0, signup501().get("received_package").getAsInt());
        in(error.getView(), R.id.DF_SimpleConfirm_frameLeft).performClick();
        idle();

        tap(collect);
        code = dialog("UserSignUpInfoShowFragment");
        ((EditText) in(code.getView(), R.id.dialogFragSimpleEditText_content)).setText("2468");
        in(code.getView(), R.id.dialogFragSimpleEditText_confirm).performClick();
        // The second code, 2468, makes the server mark the pack as received.
        waitFor("the pack collected", () -> signup501().get("received_package").getAsInt() == 1);
        settle();
        in(dialog("UserSignUpInfoShowFragment").getView(), R.id.DF_SimpleConfirm_frameLeft).performClick();

        // Back on the participants, reloaded: both checked in.
        waitForPage(UserSignUpInfoFragment.class);
        // The participants list reloads after collection, so each poll looks up Lily's button
        // afresh instead of holding an old view.
        waitFor("the participants reloaded", () -> {
            Button b = in(rowWith(people, "Lily Chen"), R.id.fragSignupData_button);
            return !b.isEnabled();
        });
        Button amy = in(rowWith(people, "Amy Chen"), R.id.fragSignupData_button);
        assertFalse(amy.isEnabled());
        assertEquals("The race pack has been collected", amy.getText().toString());
    }

    @Test
    public void leavingTheAgreementWhileTheSignatureUploadsKeepsTheParticipants() {
        // Enters through the online_checkin command rather than the Me tab.
        RecyclerView signups = mySignUps("amy@example.com", "run4fun", 2);
        tap(in(rowWith(signups, "Lily Chen"), R.id.fragSignupData_button));
        UserSignUpInfoFragment participants = waitForScreen(UserSignUpInfoFragment.class);
        RecyclerView people = in(participants, R.id.fragUserSignupInfo_list);
        waitFor("the participants", () -> people.getAdapter().getItemCount() == 2);
        tap(in(rowWith(people, "Lily Chen"), R.id.fragSignupData_button));
        RaceRegistrationFragment registration = waitForScreen(RaceRegistrationFragment.class);

        // A page that finishes without having started is loaded again later, not by holding the screen.
        WebView agreement = in(registration, R.id.fragRaceRegistration_webView);
        waitFor("the agreement shown", () -> shadowOf(agreement).getLastLoadedUrl() != null);
        long before = SystemClock.uptimeMillis();
        shadowOf(agreement).getWebViewClient().onPageFinished(agreement, shadowOf(agreement).getLastLoadedUrl());
        // Robolectric's uptime clock only moves when something advances it, so an unchanged value
        // shows the callback did not hold the main thread for any time.
        assertEquals(before, SystemClock.uptimeMillis());

        stroke(in(registration, R.id.fragRaceRegistration_drawView), 100, 300, 200, 250, 300, 320);
        tap(in(registration, R.id.fragRaceRegistration_save));
        // Back is pressed right after save, before the signature upload has finished. The
        // signature must still be stored, and the participants screen must end up resumed.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("Lily signed", () -> signup501().getAsJsonArray("participants").get(1).getAsJsonObject()
                .get("signed").getAsInt() == 1);
        settle();
        assertTrue(participants.isResumed());
    }

    @Test
    public void aGroupSignUpShowsTheServersMessageInsteadOfTheButton() {
        // Cara has a single sign-up, which is a group sign-up.
        RecyclerView signups = mySignUps("cara@example.com", "coach123", 1);
        View row = recyclerRow(signups, 0);
        // That row hides the action button and shows the server's message in its place.
        assertEquals(View.GONE, in(row, R.id.fragSignupData_button).getVisibility());
        assertEquals(View.VISIBLE, in(row, R.id.fragSignupData_frameTipIn).getVisibility());
        assertEquals("Online check-in is not open", ((TextView) in(row, R.id.fragSignupData_infoTipIn)).getText().toString());
    }

    /** My sign-ups, opened by the app's online check-in command. */
    private RecyclerView mySignUps(String email, String password, int count) {
        // Waits until the list holds exactly count sign-ups, so callers can index rows straight
        // away.
        loginAs(email, password);
        startApp();
        sendCommand("{\"cmd\":\"online_checkin\"}");
        UserSignUpInfoAllFragment all = waitForPage(UserSignUpInfoAllFragment.class);
        RecyclerView signups = in(all, R.id.fragUserSignupInfoAll_list);
        waitFor("my sign-ups", () -> signups.getAdapter().getItemCount() == count);
        return signups;
    }
}
