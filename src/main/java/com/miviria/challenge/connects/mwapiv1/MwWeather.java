/*
 * Builds the weather request. After the same login check as the other clients, it sends the
 * coordinates with the AuthPairs fields through runCommand.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the weather at a place.
 */
public class MwWeather extends MwBase {

    private static final String GET_WEATHER = "getWeather.php";

    public MwWeather(MwPref pref) {
        super(pref);
    }

    public RetVal getWeather(double lat, double lng) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // String.valueOf keeps full double precision but can switch to exponent form, so 0.0001 is
        // sent as "1.0E-4".
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));

        return runCommand(GET_WEATHER, pairs);
    }
}
