package com.miviria.challenge.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines to logcat and appends them to a log file, one line per message:
 * "yyyy-MM-dd HH:mm:ss.SSS LEVEL Tag: message". Without a file path only logcat gets the lines.
 * A failed file write is reported to logcat and otherwise ignored.
 */
public class M1Logger {

    private final String mTag;
    private final String mFilePath;

    private final SimpleDateFormat mTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * The class gives the tag; filePath is the log file, or null for none.
     */
    public M1Logger(Class<?> cls, String filePath) {
        mTag = (cls != null) ? cls.getSimpleName() : "M1Logger";
        mFilePath = filePath;
    }

    public void error(String msg) {
        Log.e(mTag, String.valueOf(msg));
        write("ERROR", msg);
    }

    public void warn(String msg) {
        Log.w(mTag, String.valueOf(msg));
        write("WARN", msg);
    }

    private synchronized void write(String level, String msg) {
        if (mFilePath == null) {
            return;
        }
        FileWriter writer = null;
        try {
            File file = new File(mFilePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            writer = new FileWriter(file, true);
            writer.write(mTimeFormat.format(new Date()) + " " + level + " " + mTag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(mTag, "cannot write log file " + mFilePath, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
