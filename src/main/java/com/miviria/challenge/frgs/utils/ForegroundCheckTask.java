/*
 * Checks on a background thread whether ActivityManager lists a running process that is marked
 * foreground and whose name equals this app's package name. It uses the first context passed to
 * execute, switched to its application context when one exists. A missing context, manager or
 * process list gives false rather than an error.
 */
package com.miviria.challenge.frgs.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Answers whether this app's process is in the foreground, i.e. one of its screens is shown.
 * Started with the context to check and read with get().
 */
public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return false;
        }
        // A null application context falls back to the given context, so the package name lookup
        // still works.
        final Context context = params[0].getApplicationContext() != null
                ? params[0].getApplicationContext() : params[0];
        return isAppOnForeground(context);
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly after the package counts, so a process with a suffixed
            // name does not match.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }
}
