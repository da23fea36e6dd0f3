/*
 * Sends one rating of a race. After checking that the stored signature, uid and password are all
 * set, it adds race_id, score and description to the auth pairs and returns whatever RetVal
 * runCommand gives.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for rating a race.
 */
public class MwRating extends MwBase {

    private static final String ADD_RACE_RATING = "addRaceRating.php";

    public MwRating(MwPref pref) {
        super(pref);
    }

    public RetVal addRaceRating(String race_id, int score, String description) {
        RetVal ret;
        // A missing credential yields a FAIL RetVal and no request is built.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_id", race_id));
        // The score goes as decimal text, with no range check here, so 4 is sent as "4".
        pairs.add(new BasicNameValuePair("score", String.valueOf(score)));
        pairs.add(new BasicNameValuePair("description", description));

        return runCommand(ADD_RACE_RATING, pairs);
    }
}
