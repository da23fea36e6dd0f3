/*
 * Fetches a user's race record summary from the server in two forms. Each form first checks that
 * the stored signature, uid and password are all present, then adds a query_uid to the auth pairs
 * and hands them with its own script name to runCommand. The older form takes a numeric uid, and
 * the newer one takes text and falls back to the stored uid.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the summaries of a user's race records.
 */
public class MwRaceRecord extends MwBase {

    private static final String GET_RECORD_SUMMARY = "getRecordSummary.php";
    private static final String GET_RECORD_SUMMARY_NEW = "getRecordSummaryNew.php";

    public MwRaceRecord(MwPref pref) {
        super(pref);
    }

    public RetVal getRecordSummary(long query_uid) {
        RetVal ret;
        // Any missing credential ends the call here with a FAIL RetVal, so no pairs are built and
        // runCommand is not reached.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The long goes as decimal text, so 12345 is sent as "12345".
        pairs.add(new BasicNameValuePair("query_uid", String.valueOf(query_uid)));

        return runCommand(GET_RECORD_SUMMARY, pairs);
    }

    /**
     * A null query_uid means the current user.
     */
    public RetVal getRecordSummaryNew(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The stored uid stands in for a null query_uid; the guard above has already checked
        // getUid() for null.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_RECORD_SUMMARY_NEW, pairs);
    }
}
