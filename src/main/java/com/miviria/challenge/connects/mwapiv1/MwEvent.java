/*
 * Builds authenticated requests for event feeds, shares, their comment lists and share photos, and
 * hands each one to runCommand with the matching script name. Every public method first checks the
 * signature, uid and password held in MwPref. If any of them is null, it returns a RetVal marked
 * FAIL and never builds a request. Plain calls append form fields to the list from AuthPairs.
 * postNewSharePhoto instead fills a multipart entity from AuthEntity, so a file can travel with
 * the text parts. The RetVal from runCommand is handed back to the caller as it is.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Client for event feeds and shared posts (shares) with their comments and photos.
 */
public class MwEvent extends MwBase {

    /**
     * Script names, one per endpoint; each public method passes exactly one of them to runCommand.
     */
    private static final String GET_EVENT_COMMENT_LIST = "getEventCommentList.php";
    private static final String GET_EVENT_FEED_BY_ID = "getEventFeedById.php";
    private static final String GET_RECORD_EVENT = "getRecordEvent.php";
    private static final String GET_SHARE_BY_ID = "getShareById.php";
    private static final String GET_SHARE_COMMENT_LIST = "getShareCommentList.php";
    private static final String POST_NEW_SHARE_PHOTO = "postNewSharePhoto.php";
    private static final String POST_SHARE = "postShare.php";

    /**
     * Passes pref up to MwBase unchanged; the session values checked below are read through
     * _mw_pref.
     */
    public MwEvent(MwPref pref) {
        super(pref);
    }

    public RetVal getEventCommentList(String event_id) {
        RetVal ret;
        // Only null is tested, so an empty signature, uid or password passes this guard and the
        // request is still made.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // event_id is appended after the authentication pairs without a check, so a null id is
        // still added as a pair.
        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("event_id", event_id));

        return runCommand(GET_EVENT_COMMENT_LIST, pairs);
    }

    public RetVal getEventFeedById(String event_feed_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The key here is event_feed_id, not event_id as in getEventCommentList, even though both
        // take a single id string.
        pairs.add(new BasicNameValuePair("event_feed_id", event_feed_id));

        return runCommand(GET_EVENT_FEED_BY_ID, pairs);
    }

    /**
     * The record ids go as one JSON array of strings, e.g. ["12","15"].
     */
    public RetVal getRecordEvent(ArrayList<String> rids) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The whole list is serialized once, so the request carries a single rids field however
        // many ids there are; an empty list yields the text [].
        pairs.add(new BasicNameValuePair("rids", new JSONArray(rids).toString()));

        return runCommand(GET_RECORD_EVENT, pairs);
    }

    public RetVal getShareById(String share_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Same share_id field as getShareCommentList; only the script differs, so the two calls
        // are told apart by the script name alone.
        pairs.add(new BasicNameValuePair("share_id", share_id));

        return runCommand(GET_SHARE_BY_ID, pairs);
    }

    public RetVal getShareCommentList(String share_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("share_id", share_id));

        return runCommand(GET_SHARE_COMMENT_LIST, pairs);
    }

    /**
     * Adds one photo to a share, as multipart. The image part is sent only when img_path names a
     * regular file.
     */
    public RetVal postNewSharePhoto(String share_id, String img_path, String description, int rotate) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        MultipartEntity entity;
        try {
            // The try covers every part added, so an encoding failure in any text part abandons
            // the whole upload instead of sending a partial body.
            entity = AuthEntity();
            entity.addPart("share_id", textBody(share_id));
            entity.addPart("description", textBody(description));
            // rotate goes as its decimal text, e.g. 90 becomes "90"; no range check is made here.
            entity.addPart("rotate", textBody(String.valueOf(rotate)));
            if (img_path != null) {
                File file = new File(img_path);
                // A null path, a missing file or a directory only leaves the photo part out; the
                // share_id, description and rotate parts are still posted.
                if (file.isFile()) {
                    entity.addPart("photo", new FileBody(file));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The trace is printed and a fresh FAIL RetVal returned, so by err_type alone callers
            // cannot tell this from the missing-session case.
            e.printStackTrace();
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        return runCommand(POST_NEW_SHARE_PHOTO, entity);
    }

    public RetVal postShare(int share_type, String share_content) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // share_type is sent as decimal text, while share_content goes unchanged, so its format is
        // entirely the caller's choice.
        pairs.add(new BasicNameValuePair("share_type", String.valueOf(share_type)));
        pairs.add(new BasicNameValuePair("share_content", share_content));

        return runCommand(POST_SHARE, pairs);
    }
}
