package com.miviria.challenge.push;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.services.gcm.MyFcmListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The hosts' parts for the push, command and web-page jobs: Android's view of the app's process
 * (foreground or not), Firebase handing a data message or a token to the app's messaging service,
 * the notification shade (tap, swipe away) and a web page sending an "mwapp:" command.
 */
abstract class HostTestBase extends AppTestBase {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What ActivityManager reports for the app's process: foreground while a screen of it shows. */
    protected static void appInForeground(boolean foreground) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Firebase's part: the app's messaging service gets a data message carrying GCM_json. */
    protected static void push(String gcmJson) {
        Bundle data = new Bundle();
        data.putString("GCM_json", gcmJson);
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /** Firebase's part: a new registration token for this device. */
    protected static void newToken(String token) {
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken(token);
        idle();
    }

    protected static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected static Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    protected static int notificationCount() {
        return shadowOf(notificationManager()).getAllNotifications().size();
    }

    /** The intent a tap on the notification starts. */
    protected static Intent tapIntent(Notification n) {
        assertNotNull("notification", n);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** The user swipes the notification away: the system sends its delete intent. */
    protected static void swipeAway(Notification n) throws PendingIntent.CanceledException {
        n.deleteIntent.send();
        idle();
    }

    /** The launcher or the notification shade starts the main screen with this intent. */
    protected MWMainActivity startAppWith(Intent intent) {
        controller = Robolectric.buildActivity(MWMainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** A web page (or a banner, a push) sends an in-app command as UtilsMgr.sendMwAppCmd does. */
    protected static void sendCommand(String cmdInfo) {
        Intent intent = new Intent("do_cmd");
        intent.putExtra("cmd_info", cmdInfo);
        app().sendBroadcast(intent);
        idle();
    }

    /** Waits until a shown text of the screen on top contains part. */
    protected void waitForText(String part) {
        waitFor("\"" + part + "\" on " + topFragment(), () -> {
            if (topFragment() == null) {
                return false;
            }
            for (String t : texts(topFragment().getView())) {
                if (t.contains(part)) {
                    return true;
                }
            }
            return false;
        });
    }
}
