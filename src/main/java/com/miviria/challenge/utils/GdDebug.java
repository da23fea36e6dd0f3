/*
 * Wraps android.util.Log for the app's tags. The d and w methods log only while ENABLED is true,
 * and it is a compile-time constant. The e methods always log and then throw
 * IllegalArgumentException, so they end the caller's flow unless it catches. isDebugMode reads the
 * debuggable flag from the installed package's manifest.
 */
package com.miviria.challenge.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GdDebug {
    public static final boolean ENABLED = true;

    public static boolean isDebugMode(Context context)
    {
        try {
            // GET_SIGNATURES is requested, but only applicationInfo.flags is read from the result.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                return true;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the trace is printed and the app is reported as not
            // debuggable.
            e.printStackTrace();
        }
        return false;
    }
    public static void d(String tag, String message) {
        if (ENABLED) {
            Log.d(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable exception) {
        if (ENABLED) {
            Log.d(tag, message, exception);
        }
    }

    public static void w(String tag, String message) {
        if (ENABLED) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable exception) {
        if (ENABLED) {
            Log.w(tag, message, exception);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        // The exception carries no message, so the text is found only in the log entry written
        // just before.
        throw new IllegalArgumentException();
    }

    public static void e(String tag, String message, Throwable exception) {
        Log.e(tag, message, exception);
        throw new IllegalArgumentException();
    }

}
