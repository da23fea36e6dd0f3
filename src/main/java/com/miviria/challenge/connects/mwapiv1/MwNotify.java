/*
 * Reads and updates the user's notifications through four scripts. Every method first checks
 * signature, uid and password in MwPref. When one is null, the three queries return a FAIL RetVal,
 * while setNotifyViewed just returns. Calls taking query_uid put in the stored uid when given
 * null, append their fields to the AuthPairs list and go through runCommand.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the user's notifications.
 */
public class MwNotify extends MwBase {

    private static final String GET_MUST_READ_NOTIFY = "getMustReadNotify.php";
    private static final String GET_NOTIFY_UNREAD_COUNT = "getNotifyUnreadCount.php";
    private static final String QUERY_NOTIFY_LIST_BY_DATE = "queryNotifyListByDate.php";
    private static final String SET_NOTIFY_VIEWED = "setNotifyViewed.php";

    public MwNotify(MwPref pref) {
        super(pref);
    }

    public RetVal getMustReadNotify() {
        RetVal ret;
        // Only null is tested; empty session strings let the request through.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // The must-read list is asked for with the authentication pairs alone; no uid or paging
        // field is added.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_MUST_READ_NOTIFY, pairs);
    }

    /**
     * A null query_uid counts the current user's unread notifications.
     */
    public RetVal getNotifyUnreadCount(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The fallback uid comes from the same MwPref the guard has just checked, so query_uid is
        // never sent as null.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_NOTIFY_UNREAD_COUNT, pairs);
    }

    /**
     * Up to count notifications older than start_time (seconds). A null query_uid means the current
     * user.
     */
    public RetVal queryNotifyListByDate(String query_uid, long start_time, int count) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
        // start_time and count go as decimal text with no range check; count 20 sends "20", and
        // zero or negative values go out unchanged.
        pairs.add(new BasicNameValuePair("start_time", String.valueOf(start_time)));
        pairs.add(new BasicNameValuePair("count", String.valueOf(count)));

        return runCommand(QUERY_NOTIFY_LIST_BY_DATE, pairs);
    }

    /**
     * Returns void, so callers get no signal when the guard stops the call or when the request
     * fails.
     */
    public void setNotifyViewed(String notify_id) {
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            return;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("notify_id", notify_id));

        // The RetVal from runCommand is discarded; only the side effect on the server side is
        // wanted here.
        runCommand(SET_NOTIFY_VIEWED, pairs);
    }
}
