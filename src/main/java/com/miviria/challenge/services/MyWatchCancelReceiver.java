/*
 * On any broadcast it receives, stops MyWatchService through stopService with an explicit intent
 * naming that class; the incoming intent's contents are ignored.
 */
package com.miviria.challenge.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class MyWatchCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent watchIntent = new Intent();
        watchIntent.setComponent(new ComponentName(context, MyWatchService.class));  //要停止的服務
        context.stopService(watchIntent);        //帶參數Intent停止服務
    }
}
