/*
 * Wraps the friend endpoints: follow and unfollow, friend info, two ranking calls, two
 * followed-friend lists, two name searches and blocking. Each method checks the session values in
 * MwPref and returns a FAIL RetVal if signature, uid or password is null. Otherwise it appends its
 * own fields to the AuthPairs list and passes it to runCommand with the matching script name.
 * Methods taking a query_uid fall back to the stored uid when given null, and the earlier guard
 * ensures that uid is set.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for following, searching, blocking and ranking friends. A friend's uid goes in "fid",
 * as in MwUser's friend lookups.
 */
public class MwFriend extends MwBase {

    /**
     * Script names, one per public method; each method passes exactly one of them to runCommand.
     */
    private static final String FOLLOW_FRIEND = "followFriend.php";
    private static final String GET_FOLLOWED_FRIENDS = "getFollowedFriends.php";
    private static final String GET_FRIEND_INFO = "getFriendInfo.php";
    private static final String GET_FRIEND_RANKING = "getFriendRanking.php";
    private static final String GET_FRIEND_RANKING_NEW = "getFriendRankingNew.php";
    private static final String GET_SIMPLE_FOLLOWED_FRIENDS = "getSimpleFollowedFriends.php";
    private static final String SEARCH_FRIEND_SIMPLE = "searchFriendSimple.php";
    private static final String SEARCH_FRIENDS = "searchFriends.php";
    private static final String UNFOLLOW_FRIEND = "unfollowFriend.php";
    private static final String USER_BLOCK = "userBlock.php";

    public MwFriend(MwPref pref) {
        super(pref);
    }

    public RetVal followFriend(String fid) {
        RetVal ret;
        // Only null is tested; an empty signature, uid or password still lets the request go out.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // fid is appended without a check, so a null fid is still added as a pair.
        pairs.add(new BasicNameValuePair("fid", fid));

        return runCommand(FOLLOW_FRIEND, pairs);
    }

    /**
     * A null query_uid asks for the current user's friends.
     */
    public RetVal getFollowedFriends(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The fallback reads _mw_pref.getUid(), which the guard has already found non-null, so
        // query_uid is always sent; with a stored uid of "42" and a null argument the request
        // carries query_uid=42.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_FOLLOWED_FRIENDS, pairs);
    }

    public RetVal getFriendInfo(String fid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("fid", fid));

        return runCommand(GET_FRIEND_INFO, pairs);
    }

    public RetVal getFriendRanking() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Unlike getFriendRankingNew, this ranking call sends no date and no query_uid, only the
        // authentication pairs.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_FRIEND_RANKING, pairs);
    }

    /**
     * A null query_uid ranks the current user's friends.
     */
    public RetVal getFriendRankingNew(String ranking_date, String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // ranking_date goes as the caller formatted it; it is neither parsed nor checked here.
        pairs.add(new BasicNameValuePair("ranking_date", ranking_date));
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_FRIEND_RANKING_NEW, pairs);
    }

    /**
     * A null query_uid asks for the current user's friends.
     */
    public RetVal getSimpleFollowedFriends(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Same fallback as getFollowedFriends: a null argument sends the stored uid, which the
        // guard has checked is set.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_SIMPLE_FOLLOWED_FRIENDS, pairs);
    }

    public RetVal searchFriendSimple(String name, int offset, int limit) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("name", name));
        // offset and limit go as decimal text with no bounds check: offset 20 and limit 10 send
        // "20" and "10", and negative values go out unchanged.
        pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        pairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        return runCommand(SEARCH_FRIEND_SIMPLE, pairs);
    }

    public RetVal searchFriends(String name, int offset, int limit) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Same name, offset and limit fields as searchFriendSimple; only the script differs.
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        pairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        return runCommand(SEARCH_FRIENDS, pairs);
    }

    public RetVal unfollowFriend(String fid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Mirror of followFriend: the same fid field goes to a different script.
        pairs.add(new BasicNameValuePair("fid", fid));

        return runCommand(UNFOLLOW_FRIEND, pairs);
    }

    /**
     * status is sent as given (block or unblock, as the caller chose).
     */
    public RetVal userBlock(String fid, int status) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("fid", fid));
        // status is converted with String.valueOf, so 1 goes as "1"; any value is accepted here
        // and its meaning is left to the endpoint.
        pairs.add(new BasicNameValuePair("status", String.valueOf(status)));

        return runCommand(USER_BLOCK, pairs);
    }
}
