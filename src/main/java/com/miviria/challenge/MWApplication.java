/*
 * Application subclass that lazily builds two loggers whose files sit in a log subfolder read from
 * preferences, reads the debug log back as text, and caches one set of overlay window layout
 * params. Each getter builds its object on the first call and returns that same instance
 * afterwards. A change to the preference folder after first use therefore does not move a logger
 * that already exists.
 */
package com.miviria.challenge;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miviria.challenge.utils.M1Logger;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MWApplication extends MultiDexApplication {


    //use for write log
    private M1Logger logger;
    private M1Logger debugLogger;

    private FirebaseAnalytics mFirebaseAnalytics;

    private WindowManager.LayoutParams wmParams = null;

    /**
     * When the preference has no subfolder, subPath stays null and M1Logger is built with a null
     * path.
     */
    public M1Logger getLogger() {
        if (logger == null) {
            MwPref pref = new MwPref(this);
            String subPath = null;
            if (pref.getLogSubFolder() != null)
                subPath = pref.getLogSubFolder() + File.separator + "m1log_service.log";

            logger = new M1Logger(MWApplication.class, subPath);
        }
        return logger;
    }

    /**
     * Logs to mw_debug.log, the same file that getDebugContent reads back.
     */
    public M1Logger getDebugLogger() {
        if (debugLogger == null) {
            final MwPref pref = new MwPref(this);
            String subPath = null;
            if (pref.getLogSubFolder() != null)
                subPath = pref.getLogSubFolder() + File.separator + "mw_debug.log";

            debugLogger = new M1Logger(MWApplication.class, subPath);
        }
        return debugLogger;
    }

    /**
     * Reads mw_debug.log line by line and adds '\n' after each line, so a file with lines "a" and
     * "b" returns "a\nb\n". An IOException partway through returns the text read so far. A missing
     * file, or a path that is not a regular file, returns the literal "file not exists".
     */
    public String getDebugContent() {
        MwPref pref = new MwPref(this);

        File file = new File(pref.getLogSubFolder(), "mw_debug.log");
        StringBuilder text = new StringBuilder();

        if (file.isFile()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return text.toString();
        }

        return "file not exists";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MultiDex.install(this);
    }

    /**
     * Layout params for an overlay window, created once.
     */
    public WindowManager.LayoutParams getMywmParams() {
        // Built only on the first call; later callers get the same object, so a change one caller
        // makes is seen by all.
        if (wmParams == null) {
            // Chooses the window type by SDK level: the raw value 2038 from Android O on, and
            // TYPE_PHONE before that.
            int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 2038 : WindowManager.LayoutParams.TYPE_PHONE;
            // The window wraps its content, takes neither focus nor touches, is laid out in screen
            // coordinates and uses a translucent pixel format.
            wmParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
        }

        return wmParams;
    }
}
