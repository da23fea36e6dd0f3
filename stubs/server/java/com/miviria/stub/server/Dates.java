// Stand-in of the app's server, written for this project's tests and start: dates relative to today.
package com.miviria.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time helpers (epoch seconds, the JVM's default time zone, as the app uses) and the seed's relative
 * dates. A seed string of the form
 * <pre>
 *   "@&lt;offset&gt;[ HH:mm][|format]"     offset: now | today | +Nd | -Nd | +Nh | -Nh | +Nm | -Nm
 * </pre>
 * is replaced when the seed loads: day offsets count from today's midnight (plus HH:mm when given),
 * h/m offsets from now. Without format it becomes epoch seconds (a number); format "ms" gives epoch
 * milliseconds, "s" epoch seconds as text, anything else is a SimpleDateFormat pattern (text).
 * Examples: "@+30d 07:00", "@-10d|yyyy-MM-dd", "@-2h|ms".
 */
public final class Dates {

    private static final Pattern REL = Pattern.compile(
            "^@(now|today|[+-]\\d+[dhm])(?: (\\d{1,2}):(\\d{2}))?(?:\\|(.+))?$");

    private Dates() {
    }

    /** Now, in epoch seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Today's midnight (local time), in epoch seconds. */
    public static long today() {
        return dayStart(now());
    }

    /** The midnight (local time) of the day holding sec. */
    public static long dayStart(long sec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    /** Epoch seconds of a local date (month 1..12). */
    public static long of(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 0, 0, 0);
        return c.getTimeInMillis() / 1000L;
    }

    /** Calendar field (Calendar.YEAR, MONTH (0-based), DAY_OF_MONTH, ...) of sec in local time. */
    public static int field(long sec, int calendarField) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000L);
        return c.get(calendarField);
    }

    /** sec + n months (local time). */
    public static long addMonths(long sec, int n) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000L);
        c.add(Calendar.MONTH, n);
        return c.getTimeInMillis() / 1000L;
    }

    public static String fmt(long sec, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getDefault());
        return f.format(new Date(sec * 1000L));
    }

    /** Epoch seconds of a text in that pattern, or def when it doesn't parse. */
    public static long parse(String text, String pattern, long def) {
        if (text == null) return def;
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getDefault());
            return f.parse(text.trim()).getTime() / 1000L;
        } catch (ParseException e) {
            return def;
        }
    }

    /**
     * Epoch seconds of a time value as the app sends it: epoch seconds, epoch milliseconds (13
     * digits and more), "yyyy-MM-dd[ HH:mm[:ss]]" or "yyyy/MM/dd[ ...]". def when none fits.
     */
    public static long toSec(String text, long def) {
        if (text == null || text.trim().isEmpty()) return def;
        String t = text.trim();
        try {
            double d = Double.parseDouble(t);
            long v = (long) d;
            return Math.abs(v) >= 100000000000L ? v / 1000L : v;
        } catch (NumberFormatException ignored) {
            // a date text
        }
        t = t.replace('/', '-');
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM"};
        for (String p : patterns) {
            long v = parse(t, p, Long.MIN_VALUE);
            if (v != Long.MIN_VALUE) return v;
        }
        return def;
    }

    /** True when s is a relative seed date ("@+30d ..."). */
    public static boolean isRelative(String s) {
        return s != null && s.startsWith("@") && REL.matcher(s).matches();
    }

    /** The value a relative seed date stands for (see the class comment). */
    public static JsonElement resolve(String s) {
        Matcher m = REL.matcher(s);
        if (!m.matches()) return new JsonPrimitive(s);
        String off = m.group(1);
        long sec;
        if (off.equals("now")) {
            sec = now();
        } else if (off.equals("today")) {
            sec = today();
        } else {
            long n = Long.parseLong(off.substring(0, off.length() - 1).replace("+", ""));
            char unit = off.charAt(off.length() - 1);
            if (unit == 'd') {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(today() * 1000L);
                c.add(Calendar.DAY_OF_MONTH, (int) n);
                sec = c.getTimeInMillis() / 1000L;
            } else if (unit == 'h') {
                sec = now() + n * 3600L;
            } else {
                sec = now() + n * 60L;
            }
        }
        if (m.group(2) != null) {
            sec = dayStart(sec) + Integer.parseInt(m.group(2)) * 3600L + Integer.parseInt(m.group(3)) * 60L;
        }
        String format = m.group(4);
        if (format == null) return new JsonPrimitive(sec);
        if (format.equals("ms")) return new JsonPrimitive(sec * 1000L);
        if (format.equals("s")) return new JsonPrimitive(String.valueOf(sec));
        return new JsonPrimitive(fmt(sec, format));
    }
}
