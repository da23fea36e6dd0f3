package com.miviria.challenge.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.MyMessageFragment;
import com.miviria.challenge.frgs.RecordEventFragment;
import com.miviria.challenge.frgs.RecordFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up from a tapped notification: the launch intent's FCM_TYPE / FCM_UID pick the screen, on
 * top of the user's home, and the notification is taken away. (Plain start-up, logged out and
 * logged in, is Start's.)
 */
public class LaunchFromNotificationTest extends AccountTestBase {

    private static Intent push(String type, String uid) {
        return new Intent(RuntimeEnvironment.getApplication(), MWMainActivity.class)
                .putExtra("FCM_TYPE", type).putExtra("FCM_UID", uid);
    }

    @Test
    public void tappedCommentNotificationOpensTheRecord() {
        loginAs("amy@example.com", "run4fun");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("201", "comments", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(201, new Notification.Builder(RuntimeEnvironment.getApplication(), "201")
                .setContentText("Ben commented on your run").build());

        launch(push("2", "201"));

        RecordFragment record = waitForScreen(RecordFragment.class);
        assertTrue("the record's description shows",
                showsText(record.getView(), "Easy morning ten by the river."));
        assertTrue("the home is below it", activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HomeFragment));
        assertNull("the notification is gone", shadowOf(nm).getNotification(201));
        assertNull(nm.getNotificationChannel("201"));
    }

    @Test
    public void theNotificationTypePicksTheScreen() {
        // Logged out, a notification opens the login screen: its extras are not used.
        launch(push("2", "201"));
        waitForScreen(LoginFragment.class);

        loginAs("amy@example.com", "run4fun");

        // A chat message (200) opens the chat of its channel.
        MyMessageChannel channel = new MyMessageChannel(2);
        channel.setChannelType(0);
        launch(push("200", "2").putExtra("FCM_MESSAGE_CHANNEL", channel));
        MyMessageFragment chat = waitForScreen(MyMessageFragment.class);
        waitFor("Ben's messages", () -> showsText(chat.getView(), "Bring a spare tube this time"));

        // A new best (24..29) opens the event screen with its figures.
        launch(push("26", "9001").putExtra("FCM_EXTRA_DISTANCE", 21).putExtra("FCM_EXTRA_DURATION", 5400)
                .putExtra("FCM_EXTRA_YEAR", 2024).putExtra("FCM_EXTRA_MONTH", 10));
        waitForScreen(RecordEventFragment.class);

        // Any other type opens the races.
        launch(push("77", "5"));
        waitForScreen(MainRacesFragment.class);
    }
}
