/*
 * Builds the two review requests. Each method returns a FAIL RetVal when the stored signature, uid
 * or password is null. Otherwise it starts from the AuthPairs list, adds any period fields and
 * hands the list with its script name to runCommand.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the training reviews (weekly report and period comparison).
 */
public class MwReview extends MwBase {

    /**
     * Script names given to runCommand as the command of each request.
     */
    private static final String GET_LAST_WEEK_REPORT = "getLastWeekReport.php";
    private static final String GET_REVIEW_PERIOD = "getReviewPeriod.php";

    public MwReview(MwPref pref) {
        super(pref);
    }

    public RetVal getLastWeekReport() {
        RetVal ret;
        // A null login value short-circuits with a RetVal that has only err_type set to FAIL, so
        // runCommand is never called.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // No fields beyond those from AuthPairs are sent for the weekly report.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_LAST_WEEK_REPORT, pairs);
    }

    /**
     * The four times are sent unchanged as decimal longs.
     */
    public RetVal getReviewPeriod(long start_time, long end_time, long compare_start_time, long compare_end_time) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Each long goes out as its decimal text, so 1500000000 becomes "1500000000". Nothing here
        // checks that a start comes before its end or that the two periods differ.
        pairs.add(new BasicNameValuePair("start_time", String.valueOf(start_time)));
        pairs.add(new BasicNameValuePair("end_time", String.valueOf(end_time)));
        pairs.add(new BasicNameValuePair("compare_start_time", String.valueOf(compare_start_time)));
        pairs.add(new BasicNameValuePair("compare_end_time", String.valueOf(compare_end_time)));

        return runCommand(GET_REVIEW_PERIOD, pairs);
    }
}
