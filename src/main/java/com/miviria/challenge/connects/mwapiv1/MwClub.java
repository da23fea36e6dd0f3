package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the club (group) and club challenge scripts. Ids are sent as the strings the
 * callers hold.
 */
public class MwClub extends MwBase {

    private static final String CLUB_INVITE = "clubInvite.php";
    private static final String CLUB_KICK_MEMBER = "clubKickMember.php";
    private static final String CREATE_CHALLENGE = "createChallenge.php";
    private static final String GET_CHALLENGE_INFO = "getChallengeInfo.php";
    private static final String GET_CLUB = "getClub.php";
    private static final String GET_CLUB_APPLICANT = "getClubApplicant.php";
    private static final String GET_CLUB_CHALLENGES = "getClubChallenges.php";
    private static final String GET_CLUB_INFO = "getClubInfo.php";
    private static final String GET_CLUB_MEMBERS = "getClubMembers.php";
    private static final String GET_CLUB_RANKING = "getClubRanking.php";
    private static final String GET_FINISH_CHALLENGERS = "getFinishChallengers.php";
    private static final String GET_MY_CHALLENGES = "getMyChallenges.php";
    private static final String GET_MY_CLUB = "getMyClub.php";
    private static final String GET_NOTIFY_SETTING = "getNotifySetting.php";
    private static final String LEAVE_CLUB = "leaveClub.php";
    private static final String REPLY_CLUB_INVITE_OR_APPLY = "replyClubInviteOrApply.php";
    private static final String SEARCH_CLUB_LIST = "searchClubList.php";
    private static final String SEARCH_MORE_USER = "searchMoreUser.php";
    private static final String SEND_CLUB_APPLY = "sendClubApply.php";
    private static final String SET_NOTIFY_SETTING = "setNotifySetting.php";
    private static final String UPDATE_CLUB = "updateClub.php";

    public MwClub(MwPref pref) {
        super(pref);
    }

    /**
     * invite_ids is the list of invited uids as the Group holds it, sent unchanged.
     */
    public RetVal clubInvite(String club_id, String invite_ids) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));
        pairs.add(new BasicNameValuePair("invite_ids", invite_ids));

        return runCommand(CLUB_INVITE, pairs);
    }

    public RetVal clubKickMember(String club_id, String kick_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));
        pairs.add(new BasicNameValuePair("kick_uid", kick_uid));

        return runCommand(CLUB_KICK_MEMBER, pairs);
    }

    public RetVal getChallengeInfo(String challenge_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("challenge_id", challenge_id));

        return runCommand(GET_CHALLENGE_INFO, pairs);
    }

    public RetVal getClub(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));

        return runCommand(GET_CLUB, pairs);
    }

    public RetVal getClubApplicant(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));

        return runCommand(GET_CLUB_APPLICANT, pairs);
    }

    public RetVal getClubChallenges(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));

        return runCommand(GET_CLUB_CHALLENGES, pairs);
    }

    public RetVal getClubInfo(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));

        return runCommand(GET_CLUB_INFO, pairs);
    }

    public RetVal getClubMembers(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));

        return runCommand(GET_CLUB_MEMBERS, pairs);
    }

    public RetVal getClubRanking(String club_id, int ranking_type, String ranking_date) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));
        pairs.add(new BasicNameValuePair("ranking_type", String.valueOf(ranking_type)));
        pairs.add(new BasicNameValuePair("ranking_date", ranking_date));

        return runCommand(GET_CLUB_RANKING, pairs);
    }

    public RetVal getFinishChallengers(String challenge_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("challenge_id", challenge_id));

        return runCommand(GET_FINISH_CHALLENGERS, pairs);
    }

    /**
     * A null club_id leaves the field out: the challenges of all the user's clubs.
     */
    public RetVal getMyChallenges(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        if (club_id != null) {
            pairs.add(new BasicNameValuePair("club_id", club_id));
        }

        return runCommand(GET_MY_CHALLENGES, pairs);
    }

    public RetVal getMyClub() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_MY_CLUB, pairs);
    }

    /**
     * A null club_id leaves the field out: the user's general notification settings.
     */
    public RetVal getNotifySetting(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        if (club_id != null) {
            pairs.add(new BasicNameValuePair("club_id", club_id));
        }

        return runCommand(GET_NOTIFY_SETTING, pairs);
    }

    public RetVal leaveClub(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));

        return runCommand(LEAVE_CLUB, pairs);
    }

    /**
     * reply_status is "1" (accept) or "2" (refuse). to_uid names the applicant when a club manager
     * answers an application; it is left out when the user answers an invitation.
     */
    public RetVal replyClubInviteOrApply(String club_id, String reply_status, String to_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));
        pairs.add(new BasicNameValuePair("reply_status", reply_status));
        if (to_uid != null) {
            pairs.add(new BasicNameValuePair("to_uid", to_uid));
        }

        return runCommand(REPLY_CLUB_INVITE_OR_APPLY, pairs);
    }

    public RetVal searchClubListWithQueryString(String query_string) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("query_string", query_string));

        return runCommand(SEARCH_CLUB_LIST, pairs);
    }

    /**
     * Searches users to invite by part of their name, limit results from offset on.
     */
    public RetVal searchMoreUser(String name, int offset, int limit) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        pairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        return runCommand(SEARCH_MORE_USER, pairs);
    }

    public RetVal sendClubApply(String club_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));

        return runCommand(SEND_CLUB_APPLY, pairs);
    }

    /**
     * A null club_id leaves the field out, as in getNotifySetting. status is sent as given.
     */
    public RetVal setNotifySetting(String club_id, String notification_type, String status) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        if (club_id != null) {
            pairs.add(new BasicNameValuePair("club_id", club_id));
        }
        pairs.add(new BasicNameValuePair("notification_type", notification_type));
        pairs.add(new BasicNameValuePair("status", status));

        return runCommand(SET_NOTIFY_SETTING, pairs);
    }

    /**
     * Creates a club (club_id null) or updates one, as multipart so that the background image can go
     * along. The image part is sent only for a regular file; a null invite_ids is left out.
     */
    public RetVal updateClub(String club_id, CharSequence name, String club_property, String club_permission, File background_file, String invite_ids) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        MultipartEntity entity;
        try {
            entity = AuthEntity();
            if (club_id != null) {
                entity.addPart("club_id", textBody(club_id));
            }
            entity.addPart("club_name", textBody(name == null ? null : name.toString()));
            entity.addPart("club_property", textBody(club_property));
            entity.addPart("club_permission", textBody(club_permission));
            if (invite_ids != null) {
                entity.addPart("invite_ids", textBody(invite_ids));
            }
            if (background_file != null && background_file.isFile()) {
                entity.addPart("background_img", new FileBody(background_file));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        return runCommand(UPDATE_CLUB, entity);
    }

    /**
     * Creates a challenge in a club: its name, type, goal and time span (start and end in
     * milliseconds).
     */
    public RetVal createChallenge(String club_id, String name, int type, double goal, long start_time, long end_time) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("club_id", club_id));
        pairs.add(new BasicNameValuePair("challenge_name", name));
        pairs.add(new BasicNameValuePair("challenge_type", String.valueOf(type)));
        pairs.add(new BasicNameValuePair("challenge_goal", String.valueOf(goal)));
        pairs.add(new BasicNameValuePair("start_time", String.valueOf(start_time)));
        pairs.add(new BasicNameValuePair("end_time", String.valueOf(end_time)));

        return runCommand(CREATE_CHALLENGE, pairs);
    }
}
