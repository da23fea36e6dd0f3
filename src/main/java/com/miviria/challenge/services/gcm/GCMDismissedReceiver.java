/*
 * Handles broadcasts about push notifications. For the dismiss action it reads a channel id from
 * the extra whose key is the action string itself, resets the stored notification id for that
 * channel, and on Android O and later deletes that notification channel. The cancel action is
 * accepted and does nothing.
 */
package com.miviria.challenge.services.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.miviria.challenge.utils.prefs.MwPref;

public class GCMDismissedReceiver extends BroadcastReceiver {
    public static final String INTENT_NOTIFICATION_DISMISS = "INTENT_NOTIFICATION_DISMISS";
    public static final String INTENT_NOTIFICATION_CANCEL = "INTENT_NOTIFICATION_CANCEL";
    private static final String TAG = "GCMDismissedReceiver";

    private MwPref _pref;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new MwPref is built on each broadcast from the context it arrives with.
        _pref = new MwPref(context);
        String actionType = intent.getAction();
        Log.d(TAG, "onReceive: " + actionType);
        // Switching on a String throws NullPointerException if the intent carries no action.
        switch (actionType) {
            case INTENT_NOTIFICATION_DISMISS:
                // logic to execute when user swipes notification away from Android system bar
            {
                Bundle bundle = intent.getExtras();
                // The extra key is the same string as the action constant.
                String MyChannelID = bundle.getString(INTENT_NOTIFICATION_DISMISS);
                _pref.resetNotificationId(MyChannelID);
                deleteNotification(context, MyChannelID);
                break;
            }
            case INTENT_NOTIFICATION_CANCEL:
            {
                break;
            }
        }
    }

    /**
     * Cancels one notification by its numeric id.
     */
    private void cancelNotification(Context context, int notificationId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        nMgr.cancel(notificationId);
    }

    private void deleteNotification(Context context, String mChannelID) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so on older versions only the stored id is
        // reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nMgr.deleteNotificationChannel(mChannelID);
        }
    }
}
