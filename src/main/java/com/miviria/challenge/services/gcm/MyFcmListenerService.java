/*
 * Receives Firebase Cloud Messaging pushes and turns the JSON under the "GCM_json" data key into
 * either in-app broadcasts or system notifications, picking a handler by the numeric
 * notification_type. The notification handlers build an Intent for MWMainActivity and all end in
 * prepareNotificationCompat. That method posts nothing while the app is in the foreground, and it
 * uses the numeric group id string as the channel id, the request code and the notification id.
 * The handlers share the MwPref instance created in onCreate and the static counters on MwPref, so
 * onCreate must run before any message is handled. New tokens are only stored in the default
 * SharedPreferences.
 */
package com.miviria.challenge.services.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.ForegroundCheckTask;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    public static final String FCM_TYPE = "FCM_TYPE";
    public static final String FCM_UID = "FCM_UID";

    public static final String ACTION_FEEDBACK = "ACTION_FEEDBACK";

    public static final String ACTION_PUSH_MESSAGE = "ACTION_PUSH_MESSAGE";

    public static final String FCM_MESSAGE_CHANNEL_ID = "FCM_MESSAGE_CHANNEL_ID";
    public static final String FCM_MESSAGE_CHANNEL = "FCM_MESSAGE_CHANNEL";

    public static final String FCM_EXTRA_DISTANCE = "FCM_EXTRA_DISTANCE";
    public static final String FCM_EXTRA_DURATION = "FCM_EXTRA_DURATION";
    public static final String FCM_EXTRA_YEAR = "FCM_EXTRA_YEAR";
    public static final String FCM_EXTRA_MONTH = "FCM_EXTRA_MONTH";

    /**
     * Assigned in onCreate and used as the Context for the foreground check and the content
     * PendingIntent.
     */
    private Context mContext;

    /**
     * Keeps the message list for each group; updateNotificationIdWithMessage's return value
     * becomes the count shown on a stacked notification.
     */
    private MwPref _pref;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields must be set here because every handler below reads them.
        mContext = this;
        _pref = new MwPref(this);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e(TAG, "onNewToken: " + s);
        sendRegistrationToServer(s);
    }

    /**
     * Writes the token under "registrationId" in the default SharedPreferences; no network call
     * happens in this method.
     */
    private void sendRegistrationToServer(String s) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putString("registrationId", s).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Pushes with an empty data map are only logged, and a notification-only payload never
        // reaches the handlers.
        if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            if (data != null && data.get("GCM_json") != null) {
                GCMNotification gcm = GCMNotification.newInstance(data.get("GCM_json").toString());
                // A payload that gives no GCMNotification or has no message text is dropped before
                // any counter changes.
                if (gcm == null || gcm.message == null) {
                    return;
                }
                //update feedback receiver
                if (gcm.feedbackComment != null) {
                    // The counter is static, so the new total is shared process-wide and is
                    // broadcast as it stands; for example, 2 becomes 3 and 3 is sent.
                    MwPref.numFeedbackComment += 1;
                    prepareFeedbackIntent(MwPref.numFeedbackComment);
                }
                sendNotification(gcm);
            }

            // Check if message contains a notification payload.
            if (message.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
            }
        } else {
            Log.d(TAG, "GCM receive data null!");
        }
    }

    /**
     * Blocks on get() until ForegroundCheckTask finishes. If it is interrupted or fails, the
     * result stays false, so the app is treated as being in the background and a system
     * notification may be posted.
     */
    private boolean checkAppForeground() {
        boolean isAppForeground = false;
        try {
            isAppForeground = (boolean) new ForegroundCheckTask().execute(mContext).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "checkAppForeground: " + isAppForeground);
        return isAppForeground;
    }

    private void sendNotification(GCMNotification gcm) {
        // parseInt throws NumberFormatException for a null or non-numeric type, and nothing here
        // catches it.
        switch (Integer.parseInt(gcm.notification_type)){
            // new message
            case GCMNotification.MESSAGE_PUSH:
                prepareMessageChannel(gcm);
                break;
            // challenge event updates
            case GCMNotification.NEW_FASTEST_5K:
            case GCMNotification.NEW_FASTEST_10K:
            case GCMNotification.NEW_FASTEST_21K:
            case GCMNotification.NEW_FASTEST_42K:
            case GCMNotification.LONGEST_DISTANCE:
            case GCMNotification.LONGEST_TIME:
                prepareEventNotification(gcm);
                break;
            // new comment
            case GCMNotification.NEW_COMMENT:
                prepareCommentNotification(gcm);
                break;
            // command info
            case GCMNotification.GCM_COMMAND_MODE:
                prepareCommandInfo(gcm);
                break;
            // app command
            case 102:
                // The command is broadcast only when the app is in the foreground; otherwise the
                // push is posted like any other notification so it is not lost.
                if (checkAppForeground()) {
                    prepareCommandApp(gcm);
                } else {
                    prepareOtherNotification(gcm);
                }
                break;
            default:
                prepareOtherNotification(gcm);
        }
    }

    /**
     * If the extra is not valid JSON or has no "cmd_app" key, getString throws, the exception is
     * caught, and the broadcast carries an empty string.
     */
    private void prepareCommandApp(GCMNotification gcm) {
        //{"message_id":"1","notification_type":"102","extra":{"cmd_app":"command"}}
        String cmd_app = "";
        try {
            JSONObject json_extra = new JSONObject(gcm.extra);
            cmd_app = json_extra.getString("cmd_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("do_cmd");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("cmd_info",cmd_app);
        sendBroadcast(intent);
    }

    private void prepareCommandInfo(GCMNotification gcm) {
        //{"message_id":"17","notification_type":"201","cmd_info":"<command info>"}
        Intent intent = new Intent();
        // Uses the same "do_cmd" action as prepareCommandApp, so one receiver handles both command
        // types, but this one is sent without a foreground check.
        intent.setAction("do_cmd");
        intent.setPackage(getPackageName());
        intent.putExtra("cmd_info",gcm.cmdInfo);
        sendBroadcast(intent);
    }

    /**
     * Lets open screens refresh the channel identified by link_id while no system notification is
     * shown.
     */
    private void prepareNewMessageIntent(GCMNotification gcm) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PUSH_MESSAGE);
        intent.setPackage(getPackageName());
        intent.putExtra(FCM_MESSAGE_CHANNEL_ID, gcm.link_id);
        intent.putExtra(FCM_MESSAGE_CHANNEL, gcm.getMessageChannel());
        sendBroadcast(intent);
    }

    private void prepareMessageChannel(GCMNotification gcm) {
        Intent intent = new Intent(this, MWMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // "0" is the fallback group and must stay numeric because prepareNotificationCompat parses
        // it with Integer.valueOf.
        String groupId = "0";
        MwPref.notificationUid += 1;
        int notifyId = 1;
        int notification_type = Integer.parseInt(gcm.notification_type);
        intent.putExtra(FCM_TYPE, gcm.notification_type);
        switch (notification_type) {
            case GCMNotification.MESSAGE_PUSH:
                groupId = gcm.link_id;
                intent.putExtra(FCM_UID, gcm.link_id);
                //create group
                if (!checkAppForeground()) {
                    notifyId = _pref.updateNotificationIdWithMessage(groupId, gcm.message);
                    intent.putExtra(FCM_MESSAGE_CHANNEL, gcm.getMessageChannel());
                }
                break;
            default:
                intent.putExtra(FCM_UID, "0");
        }

        // This is checked again because the foreground state can change between the two calls.
        // When true, the broadcast replaces the system notification that prepareNotificationCompat
        // will skip.
        if (checkAppForeground()) {
            prepareNewMessageIntent(gcm);
        }

        prepareNotificationCompat(intent, gcm.message, groupId, notifyId);
    }

    /**
     * Each call increments notificationUid and uses the result as its own group, so these
     * notifications never stack: for example, uid 5 becomes 6, which gives channel "6" and
     * notification id 6. The fixed id of 1 means no inbox style.
     */
    private void prepareOtherNotification(GCMNotification json_gcm) {
        Intent gcm_intent = new Intent(this, MWMainActivity.class);
        gcm_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String grp_id;
        MwPref.notificationUid = MwPref.notificationUid + 1;
        grp_id = String.valueOf(MwPref.notificationUid);
        int notification_type = Integer.parseInt(json_gcm.notification_type);
        gcm_intent.putExtra(FCM_TYPE, json_gcm.notification_type);
        switch (notification_type) {
            case GCMNotification.CLUB_INVITED:
                gcm_intent.putExtra(FCM_UID, json_gcm.inviteId);
                break;
            case GCMNotification.CREATE_RECORD:
                gcm_intent.putExtra(FCM_UID, json_gcm.recordId);
                break;
            default:
                gcm_intent.putExtra(FCM_UID, "0");
        }

        prepareNotificationCompat(gcm_intent, json_gcm.message, grp_id, 1);
    }

    /**
     * Groups record and event pushes by link_id so repeated updates for the same challenge stack.
     * Without a link_id they go to group "0" with no FCM_UID and no extras.
     */
    private void prepareEventNotification(GCMNotification json_gcm) {
        Intent gcm_intent = new Intent(this, MWMainActivity.class);
        gcm_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gcm_intent.putExtra(FCM_TYPE, json_gcm.notification_type);
        String grp_id = "0";
        int notification_id = 1;
        if (json_gcm.link_id != null) {
            //create group
            grp_id = json_gcm.link_id;
            if (!checkAppForeground()) {
                notification_id = _pref.updateNotificationIdWithMessage(grp_id, json_gcm.message);
            }
            gcm_intent.putExtra(FCM_UID, json_gcm.link_id);

            // Each extra integer is copied only when its key is present and not JSON null. A
            // malformed extra skips every extra, but the notification is still posted.
            try {
                JSONObject jsonExtra = new JSONObject(json_gcm.extra);
                if (!jsonExtra.isNull("distance")) {
                    gcm_intent.putExtra(FCM_EXTRA_DISTANCE, jsonExtra.getInt("distance"));
                }
                if (!jsonExtra.isNull("duration")) {
                    gcm_intent.putExtra(FCM_EXTRA_DURATION, jsonExtra.getInt("duration"));
                }
                if (!jsonExtra.isNull("year")) {
                    gcm_intent.putExtra(FCM_EXTRA_YEAR, jsonExtra.getInt("year"));
                }
                if (!jsonExtra.isNull("month")) {
                    gcm_intent.putExtra(FCM_EXTRA_MONTH, jsonExtra.getInt("month"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prepareNotificationCompat(gcm_intent, json_gcm.message, grp_id, notification_id);
    }

    /**
     * Uses the same link_id grouping as event notifications but copies no extras.
     */
    private void prepareCommentNotification(GCMNotification json_gcm) {
        Intent gcm_intent = new Intent(this, MWMainActivity.class);
        String grp_id = "0";
        gcm_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gcm_intent.putExtra(FCM_TYPE, json_gcm.notification_type);
        int notification_id = 1;
        if (json_gcm.link_id != null) {
            //create group
            grp_id = json_gcm.link_id;
            if (!checkAppForeground()) {
                notification_id = _pref.updateNotificationIdWithMessage(grp_id, json_gcm.message);
            }
            gcm_intent.putExtra(FCM_UID, json_gcm.link_id);
        }
        prepareNotificationCompat(gcm_intent, json_gcm.message, grp_id, notification_id);
    }

    /**
     * grp_id must parse as an int, because Integer.valueOf throws otherwise. The same value is the
     * channel id and name, the PendingIntent request code, the notification id and the foreground
     * service id, so a new push in a group replaces that group's existing notification.
     */
    private void prepareNotificationCompat(Intent gcm_intent, String message, String grp_id, int notification_id) {
        //no system notification while the app is in the foreground
        if (checkAppForeground()) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.InboxStyle inboxStyle;
        Log.d(TAG, "prepareNotificationCompat, " + message + ", " + grp_id + ", " + notification_id);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is created once per group with high importance; later pushes reuse it
            // unchanged.
            if (notificationManager.getNotificationChannel(
                    grp_id) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        grp_id, grp_id, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // group request code, so tapping opens the latest push.
        PendingIntent gcm_pending_intent = PendingIntent.getActivity(
                mContext,
                Integer.valueOf(grp_id),
                gcm_intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, grp_id)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setContentIntent(gcm_pending_intent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setAutoCancel(true);

        // The same broadcast fires on swipe-away and from the Dismiss button, sending the group id
        // to GCMDismissedReceiver.
        PendingIntent gcm_dismiss_intent = createGCMIntent(this, grp_id, "INTENT_NOTIFICATION_DISMISS");
        notificationBuilder.setDeleteIntent(gcm_dismiss_intent);
        notificationBuilder.addAction(
                R.drawable.ic_home_more,
                "Dismiss",
                gcm_dismiss_intent);

        // A count above one expands to an inbox of the stored messages. For example, the third
        // message in group 42 shows the number 3 and the lines stored for "42"; below Jelly Bean
        // the text becomes "3 new messages.".
        if (notification_id > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setContentText(getString(R.string.swipe_down_to_expand));
                notificationBuilder.setNumber(notification_id);
                inboxStyle = prepareInboxStyleNew(grp_id);
                notificationBuilder.setStyle(inboxStyle);
            } else {
                notificationBuilder.setContentText(String.format("%d new messages.", notification_id));
            }
        }

        Notification notification = notificationBuilder.build();
        // Plain assignment replaces every flag the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        Log.e(TAG, "notify: " + grp_id);
        notificationManager.notify(Integer.valueOf(grp_id) /* ID of notification */, notification);
        // Reusing the notify id lets the foreground service show this same notification instead of
        // a second one.
        startForeground(Integer.valueOf(grp_id), notification);
        wakeUpScreen();
    }

    private void prepareFeedbackIntent(int feedback) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FEEDBACK);
        intent.setPackage(getPackageName());
        // The extra key equals the action name and carries the updated feedback count.
        intent.putExtra(ACTION_FEEDBACK, feedback);
        sendBroadcast(intent);
    }

    /**
     * Despite its name, notification_id receives the group id, which must be numeric.
     * FLAG_CANCEL_CURRENT with that request code cancels any earlier dismiss intent for the same
     * group and replaces it with this one.
     */
    private PendingIntent createGCMIntent(Context context, String notification_id, String receiver) {
        Log.d(TAG, "createGCMIntent: " + notification_id + ", intentKey: " + receiver);

        Intent delintent = new Intent(context, GCMDismissedReceiver.class);
        delintent.putExtra(receiver, notification_id);
        delintent.setAction(receiver);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Integer.valueOf(notification_id), delintent, PendingIntent.FLAG_CANCEL_CURRENT);

        return pendingIntent;
    }

    /**
     * Adds one line per message stored for the group, in the order MwPref returns them.
     */
    private NotificationCompat.InboxStyle prepareInboxStyleNew(String notification_id) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String s: _pref.getNotificationMessages(notification_id)) {
            inboxStyle.addLine(s);
        }

        return inboxStyle;
    }

    private void wakeUpScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, and the immediate release
        // hands control back to the normal screen timeout.
        wakeLock.acquire();
        wakeLock.release();
    }
}
