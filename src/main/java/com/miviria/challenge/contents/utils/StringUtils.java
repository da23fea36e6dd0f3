package com.miviria.challenge.contents.utils;

/**
 * Text helpers for track output.
 */
public class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Milliseconds as a clock time, dropping whole seconds' fractions: "mm:ss" under an hour,
     * otherwise "h:mm:ss". 1500000 gives "25:00" and 3725000 gives "1:02:05".
     */
    public static String formatTime(long time)
    {
        long seconds = time / 1000;
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / 3600;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Wraps text in a CDATA section for XML output; null becomes an empty section. A "]]>" inside
     * the text is split over two sections, so it cannot end the section early.
     */
    public static String stringAsCData(String text)
    {
        if (text == null) {
            text = "";
        }
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
