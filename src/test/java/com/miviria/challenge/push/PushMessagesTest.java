/*
 * Tests push registration and push messages. newToken hands a push token to the app; the app keeps
 * it in the default preferences and sends it to the server's UpdateGCMRegistrationIdNew.php. push
 * hands a JSON data message to the app's messaging service. The tests then check the posted
 * notifications, looked up by id, and the per-group message lines kept in MwPref. appInForeground
 * decides whether a push posts a notification at all. Time is moved on by idling the main looper,
 * and tasksDone waits for queued AsyncTasks to finish. count tallies the server's recorded calls
 * by script name.
 */
package com.miviria.challenge.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.LoginMwFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.MyMessageFragment;
import com.miviria.challenge.frgs.RecordEventFragment;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.stub.server.State;

import org.junit.Test;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Push registration and push messages: Firebase's part (the token, the data message) is handed to
 * the app's messaging service; Android's part is the process state and the notification shade.
 */
public class PushMessagesTest extends HostTestBase {

    /**
     * A chat push of type 200 from sender 2. The test looks up its notification under id 2, the
     * sender_id, and expects the message field as its text.
     */
    private static final String CHAT = "{\"message\":\"Ben Lin: see you at the start\",\"notification_type\":\"200\","
            + "\"receiver_type\":0,\"sender_id\":\"2\",\"name\":\"Ben Lin\"}";

    /**
     * A record-event push. Its notification is looked up under the link_id 6000, and its duration
     * of 1500 s shows as 25:00 (1500 / 60 = 25 minutes).
     */
    private static final String FASTEST_5K = "{\"message\":\"New fastest 5K of the month!\",\"notification_type\":\"24\","
            + "\"link_id\":\"6000\",\"extra\":{\"duration\":1500,\"year\":2025,\"month\":3}}";

    @Test
    public void loggingInRegistersTheDeviceForPushWithTheServer() {
        // This test logs in through the login screens, not through loginAs.
        startApp();
        waitForScreen(LoginFragment.class);
        view(R.id.loginFrag_mwLoginButton).performClick();
        waitForScreen(LoginMwFragment.class);
        ((EditText) view(R.id.loginMwFrag_emailEdit)).setText("amy@example.com");
        ((EditText) view(R.id.loginMwFrag_passwordEdit)).setText("run4fun");
        view(R.id.loginMwFrag_loginButton).performClick();
        waitForScreen(MainRacesFragment.class);

        // The token arrives after login is done, so the sync below must come from the main screen.
        newToken("fcm-token-amy");
        assertEquals("fcm-token-amy", PreferenceManager.getDefaultSharedPreferences(app())
                .getString(MwPref.GCM_REGISTRATION_ID, null));
        // Five seconds pass on the main looper, so the sync scheduled after the token can run.
        later(5);
        waitFor("the token synced", () -> server().lastCall("UpdateGCMRegistrationIdNew.php") != null);
        // A missing registration_id is read as null before getAsString, so the poll keeps waiting
        // instead of throwing.
        waitFor("the token stored", () -> "fcm-token-amy".equals(server().user("1").get("registration_id") == null
                ? null : server().user("1").get("registration_id").getAsString()));
    }

    @Test
    public void theTokenSyncIsTriedTwiceAtMost() {
        loginAs("amy@example.com", "run4fun");
        // The token comes after the first try: the second try sends it.
        startApp();
        // The first try comes with no token stored, so it sends nothing.
        later(5);
        newToken("fcm-token-1");
        later(5);
        waitFor("the second try", () -> server().lastCall("UpdateGCMRegistrationIdNew.php") != null);
        assertEquals("fcm-token-1", server().lastCall("UpdateGCMRegistrationIdNew.php").get("registration_id"));
        // With 30 s more and all queued tasks finished, still exactly one call was made, so no
        // third try follows.
        later(30);
        tasksDone();
        assertEquals(1, syncCalls());

        // A new start of the screen that gets its token only after the second try never sends it.
        controller.pause().stop().destroy();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove(MwPref.GCM_REGISTRATION_ID).commit();
        startApp();
        // Three five-second steps pass both tries before the token arrives.
        later(5);
        later(5);
        later(5);
        newToken("fcm-token-2");
        later(30);
        tasksDone();
        // The count is still 1, the call from before, so the late token was never sent.
        assertEquals(1, syncCalls());
    }

    @Test
    public void aChatMessageNotifiesInTheBackgroundAndRefreshesTheOpenConversation() throws Exception {
        loginAs("amy@example.com", "run4fun");
        // With the app in the background, the push posts a notification.
        appInForeground(false);
        push(CHAT);
        Notification n = notification(2);
        assertNotNull("chat notification", n);
        assertEquals("Ben Lin: see you at the start", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        appInForeground(true);
        // Launches the app with the intent the notification would fire when tapped.
        startAppWith(tapIntent(n));
        waitForScreen(MyMessageFragment.class);
        assertNull("tapped notification removed", notification(2));
        waitFor("the conversation with Ben loaded", () -> chatLoads() > 0);
        // The conversation is loaded with the push's sender_id as target_id and with its
        // receiver_type.
        assertEquals("2", server().lastCall("getMessage.php").get("target_id"));
        assertEquals("0", server().lastCall("getMessage.php").get("receiver_type"));
        // The number of loads so far is kept, so a reload can be told apart from the first load.
        int loads = chatLoads();

        push(CHAT.replace("see you at the start", "I am at gate 3"));
        waitFor("the conversation reloaded", () -> chatLoads() > loads);
        // In the foreground the new chat message only reloads the open conversation and posts
        // nothing.
        assertEquals(0, notificationCount());
    }

    @Test
    public void recordAndCommentNotificationsOpenTheirScreensAndResetOnDismiss() throws Exception {
        loginAs("amy@example.com", "run4fun");
        appInForeground(false);
        push(FASTEST_5K);
        push("{\"message\":\"Ben Lin commented on your run\",\"notification_type\":\"2\",\"link_id\":\"201\"}");
        // The two notifications are kept apart by their link_id, which is their notification id.
        Notification event = notification(6000);
        Notification comment = notification(201);
        assertNotNull("record event notification", event);
        assertNotNull("comment notification", comment);

        appInForeground(true);
        startAppWith(tapIntent(comment));
        waitForScreen(RecordFragment.class);
        waitFor("record 201 loaded", () -> server().lastCall("preloadTrainingRecords.php") != null
                && server().lastCall("preloadTrainingRecords.php").get("record_id").contains("\"201\""));
        waitForText("Easy morning ten by the river.");
        assertNull(notification(201));

        // One stored line is kept under the group key "6000" before the dismiss.
        assertEquals(1, pref().getNotificationMessages("6000").size());
        // Dismissing clears that group's stored lines and deletes the channel named "6000".
        swipeAway(event);
        assertTrue(pref().getNotificationMessages("6000").isEmpty());
        assertTrue(shadowOf(notificationManager()).isChannelDeleted("6000"));

        appInForeground(false);
        // The event is pushed again after the reset, so its tap opens the event screen.
        push(FASTEST_5K);
        appInForeground(true);
        startAppWith(tapIntent(notification(6000)));
        waitForScreen(RecordEventFragment.class);
        waitForText("Fastest 5K");
        // 25:00 is 1500 s shown as minutes and seconds.
        waitForText("25:00");
    }

    @Test
    public void messagesOfOneGroupStackUntilDismissedAndOnlyBackgroundPushesNotify() throws Exception {
        loginAs("amy@example.com", "run4fun");
        appInForeground(false);
        push("{\"message\":\"Ben: nice run\",\"notification_type\":\"2\",\"link_id\":\"201\"}");
        assertEquals("Ben: nice run", text(notification(201)));
        push("{\"message\":\"Cara: great pace\",\"notification_type\":\"2\",\"link_id\":\"201\"}");
        Notification stacked = notification(201);
        // A second message in one group bumps the count to 2. The text becomes the expand hint,
        // and both lines are kept in the preferences.
        assertEquals(2, stacked.number);
        assertEquals(app().getString(R.string.swipe_down_to_expand), text(stacked));
        Set<String> lines = pref().getNotificationMessages("201");
        assertTrue(lines.contains("Ben: nice run") && lines.contains("Cara: great pace"));

        // Dismissing the stack resets the group, so the next push shows alone again.
        swipeAway(stacked);
        push("{\"message\":\"Dan: well done\",\"notification_type\":\"2\",\"link_id\":\"201\"}");
        assertEquals("Dan: well done", text(notification(201)));

        // Other groups stay apart, and a push without text is dropped.
        push("{\"message\":\"Ben commented on your ride\",\"notification_type\":\"2\",\"link_id\":\"203\"}");
        assertEquals("Ben commented on your ride", text(notification(203)));
        int shown = notificationCount();
        // Both a push with no message and text that is not JSON leave the notification count as it
        // was.
        push("{\"notification_type\":\"2\",\"link_id\":\"204\"}");
        push("not json");
        assertEquals(shown, notificationCount());

        // With a screen of the app showing, no notification is posted.
        appInForeground(true);
        push("{\"message\":\"Eve commented\",\"notification_type\":\"2\",\"link_id\":\"205\"}");
        assertNull(notification(205));
        // Passes whether the group "205" is missing (null) or empty.
        assertFalse(pref().getNotificationMessages("205") != null && !pref().getNotificationMessages("205").isEmpty());
    }

    private static String text(Notification n) {
        // Checks for null first, so a missing notification fails with its name instead of a null
        // pointer.
        assertNotNull("notification", n);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static MwPref pref() {
        return new MwPref(app());
    }

    /** Time passes for the screen and its background thread. */
    private static void later(int seconds) {
        // idleFor moves the main looper's clock on and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits until the AsyncTasks started so far have run: they run one after another. */
    private static void tasksDone() {
        // execute runs on AsyncTask's default serial executor. This task therefore runs only after
        // those queued before it, and its flag shows they have finished.
        AtomicBoolean ran = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ran.set(true);
                return null;
            }
        }.execute();
        waitFor("the tasks started before", ran::get);
    }

    private static int syncCalls() {
        return count("UpdateGCMRegistrationIdNew.php");
    }

    private static int chatLoads() {
        return count("getMessage.php");
    }

    private static int count(String script) {
        int n = 0;
        // Walks every call the stub server recorded and counts those whose script name matches
        // exactly.
        for (State.Call c : server().calls()) {
            if (c.script.equals(script)) {
                n++;
            }
        }
        return n;
    }
}
