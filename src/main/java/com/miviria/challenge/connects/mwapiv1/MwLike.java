/*
 * Fetches who liked a record, an event or a share. Each method checks the stored signature, uid
 * and password and returns FAIL if one is null. Otherwise it posts the AuthPairs list plus one id
 * field to its script through runCommand; the id field is event_id, rid or share_id depending on
 * the target.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the lists of users who liked a record, an event or a share.
 */
public class MwLike extends MwBase {

    private static final String GET_EVENT_LIKE_LIST = "getEventLikeList.php";
    private static final String GET_LIKE_LIST_RECORD = "getLikeListRecord.php";
    private static final String GET_SHARE_LIKE_LIST = "getShareLikeList.php";

    public MwLike(MwPref pref) {
        super(pref);
    }

    public RetVal getEventLikeList(String event_id) {
        RetVal ret;
        // Only null is tested, so empty session strings pass and the request is sent.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The id is appended unchecked; a null event_id is still added as a pair.
        pairs.add(new BasicNameValuePair("event_id", event_id));

        return runCommand(GET_EVENT_LIKE_LIST, pairs);
    }

    public RetVal getLikeListRecord(String rid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Records are keyed as rid, the same short name that MwEvent sends as a list under rids.
        pairs.add(new BasicNameValuePair("rid", rid));

        return runCommand(GET_LIKE_LIST_RECORD, pairs);
    }

    public RetVal getShareLikeList(String share_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Same share_id key that MwEvent uses for share lookups and comment lists.
        pairs.add(new BasicNameValuePair("share_id", share_id));

        return runCommand(GET_SHARE_LIKE_LIST, pairs);
    }
}
