/*
 * Static constants: a map debug key string and a flag for debug logging.
 */
package com.miviria.challenge.utils;

public class GdCONSTS {
    public static final String MAP_DEBUG_KEY = "YOUR_MAP_DEBUG_KEY";
    public static final boolean ENABLE_DEBUG_LOG = true;

}
