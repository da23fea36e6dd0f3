/*
 * Classifies watch device names, picks a drawable for some of them, and keeps the chosen watch
 * type and device address in the MwPref store given to the constructor. A caller typically turns a
 * device name into a type with getGPSType, passes that type and an address to setGPSWatch, and
 * reads both back later through the getters. Each method that touches the store returns early or
 * returns a default (UNKNOWN_TYPE or null) when the store is null.
 */
package com.miviria.challenge.utils;

import android.text.TextUtils;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.prefs.MwPref;

public class GPSWatchMgr {
    public static final int UNKNOWN_TYPE = 0;
    public static final int MYWATCH_TYPE = 1;

    public static final String MYWATCH_STR = "MyWatch";
    public static final String MYWATCH_V2 = "MW Watch";
    public static final String MYWATCH_V3 = "MWS Watch";
    public static final String MYWATCH_NEW = "MW2 Watch";
    public static final String MYWATCH_NEW3 = "MW3 Watch";
    MwPref _pref;
    public GPSWatchMgr(MwPref pref) {
        _pref = pref;
    }

    /**
     * Matching is exact and case-sensitive; null or any name not in the five constants gives
     * UNKNOWN_TYPE.
     */
    public int getGPSType(String name) {
        if (TextUtils.equals(name, MYWATCH_STR) || TextUtils.equals(name, MYWATCH_V2)
                || TextUtils.equals(name, MYWATCH_V3) || TextUtils.equals(name, MYWATCH_NEW)
                || TextUtils.equals(name, MYWATCH_NEW3)) {
            return MYWATCH_TYPE;
        }
        else {
            return UNKNOWN_TYPE;
        }
    }

    /**
     * Only three names have an icon; "MyWatch", "MW3 Watch", null and unknown names all return 0.
     */
    public int getWatchResId(String watch_type) {
        if (TextUtils.equals(watch_type, MYWATCH_V2)) {
            return R.drawable.ic_mw;
        } else if (TextUtils.equals(watch_type, MYWATCH_V3)) {
            return R.drawable.ic_mws;
        }
        else if (TextUtils.equals(watch_type, MYWATCH_NEW)) {
            return R.drawable.ic_mw2;
        }
        return 0;
    }

    public void setGPSWatch(int type, String address) {
        if (_pref == null)
            return;
        _pref.setGPSWatchType(type);
        // The address is written only for a known type, so saving UNKNOWN_TYPE leaves the
        // previously stored address in place.
        if (type != UNKNOWN_TYPE)
            _pref.setGPSWatchAddress(address);
    }

    public int getGPSWatchType() {
        if (_pref != null)
            return _pref.getGPSWatchType();
        else
            return UNKNOWN_TYPE;
    }

    public String getGPSWatchAddress() {
        if (_pref != null)
            return _pref.getGPSWatchAddress();
        else
            return null;
    }

    public boolean isMwWatch2Or3(String name) {
        return (TextUtils.equals(name, MYWATCH_NEW) || TextUtils.equals(name, MYWATCH_NEW3));
    }

    /**
     * Every known watch collapses to MYWATCH_TYPE, so this returns "MyWatch" whichever model name
     * was matched.
     */
    public String getGPSTypeString(int type) {
        if (type == MYWATCH_TYPE) {
            return MYWATCH_STR;
        }
        else
            return "unknown device";
    }
}
