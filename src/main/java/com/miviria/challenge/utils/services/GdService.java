/*
 * Reports whether a service of the calling app is running, by scanning the services the
 * ActivityManager lists and matching both the class name and this app's package.
 */
package com.miviria.challenge.utils.services;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service helpers.
 */
public class GdService {

    /**
     * True when a service of this app with the given fully qualified class name is running.
     */
    public static boolean isServiceRunning(String className, Context context) {
        if (className == null || context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service, not a capped number.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The package check keeps a service with the same class name in another package from
            // matching.
            if (info.service != null && className.equals(info.service.getClassName())
                    && context.getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
