/*
 * Wraps the race endpoints: race lists and lookups, search, the user's race plans with their likes
 * and comments, ratings, status, frame logos and bib numbers. Each method checks that MwPref holds
 * a signature, uid and password, and stops with FAIL before any request when one is null.
 * Otherwise it extends the AuthPairs list with its own fields and calls runCommand with one script
 * name. addRacePlan, addRacePlanNew and removeRacePlan hand back only the err_type; the rest
 * return the whole RetVal. Besides the uid fallback for query_uid, getRaceNew is the one call that
 * reads more state from MwPref: the saved RaceCondition.
 */
package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.datas.RaceCondition;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for races: lists, search, plans, ratings, status and bib numbers. The plan calls answer
 * with the ErrorType alone.
 */
public class MwRace extends MwBase {

    /**
     * Script names, one per public method. addRacePlan and addRacePlanNew send identical fields,
     * as do getRacePlans and getRacePlansNew and as do getRaceList and getRaceListWithDay; in each
     * pair only the script differs.
     */
    private static final String ADD_RACE_PLAN = "addRacePlan.php";
    private static final String ADD_RACE_PLAN_NEW = "addRacePlanNew.php";
    private static final String ADD_RACE_PLAN_COMMENT = "addRacePlanComment.php";
    private static final String ADD_RACE_RATING_COMMENT = "addRaceRatingComment.php";
    private static final String GET_ACTIVE_ONLINE_RACE = "getActiveOnlineRace.php";
    private static final String GET_BEST_RACES = "getBestRaces.php";
    private static final String GET_MAIN_RACES = "getMainRaces.php";
    private static final String GET_RACE_BY_ID = "getRaceById.php";
    private static final String GET_RACE_CONDITION = "getRaceCondition.php";
    private static final String GET_RACE_COUNT = "getRaceCount.php";
    private static final String GET_RACE_FRAME_LOGO = "getRaceFrameLogo.php";
    private static final String GET_RACE_LIST = "getRaceList.php";
    private static final String GET_RACE_LIST_WITH_DAY = "getRaceListWithDay.php";
    private static final String GET_RACE_NEW = "getRaceNew.php";
    private static final String GET_RACE_PLANS = "getRacePlans.php";
    private static final String GET_RACE_PLANS_BY_USER = "getRacePlansByUser.php";
    private static final String GET_RACE_PLANS_NEW = "getRacePlansNew.php";
    private static final String GET_RACE_RATINGS = "getRaceRatings.php";
    private static final String GET_RACE_STATUS = "getRaceStatus.php";
    private static final String GET_RACES = "getRaces.php";
    private static final String GET_USER_RACE_LIST = "getUserRaceList.php";
    private static final String PRE_SET_BIB_NUMBER = "preSetBibNumber.php";
    private static final String REMOVE_RACE_PLAN = "removeRacePlan.php";
    private static final String SEARCH_RACE = "searchRace.php";
    private static final String SET_LIKE_RACE_PLAN = "setLikeRacePlan.php";
    private static final String SET_LIKE_RACE_RATING = "setLikeRaceRating.php";

    public MwRace(MwPref pref) {
        super(pref);
    }

    /**
     * A null comment is left out.
     */
    public ErrorType addRacePlan(String race_id, String race_item_id, String comment) {
        // The plan methods return ErrorType.FAIL directly, not a RetVal, when the session is
        // incomplete; only null is tested, so empty strings pass.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            return ErrorType.FAIL;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_id", race_id));
        pairs.add(new BasicNameValuePair("race_item_id", race_item_id));
        // Only null drops the field; an empty string is still sent as an empty comment.
        if (comment != null) {
            pairs.add(new BasicNameValuePair("comment", comment));
        }

        // Only the err_type of runCommand's result is kept; any data in the response is dropped
        // here.
        return runCommand(ADD_RACE_PLAN, pairs).err_type;
    }

    /**
     * A null comment is left out.
     */
    public ErrorType addRacePlanNew(String race_id, String race_item_id, String comments) {
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            return ErrorType.FAIL;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_id", race_id));
        pairs.add(new BasicNameValuePair("race_item_id", race_item_id));
        // The parameter is named comments, yet the field sent is comment, the same key addRacePlan
        // uses.
        if (comments != null) {
            pairs.add(new BasicNameValuePair("comment", comments));
        }

        return runCommand(ADD_RACE_PLAN_NEW, pairs).err_type;
    }

    public RetVal addRaceRatingComment(String rating_id, String comment) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("rating_id", rating_id));
        // Unlike the plan calls, comment is added even when null.
        pairs.add(new BasicNameValuePair("comment", comment));

        return runCommand(ADD_RACE_RATING_COMMENT, pairs);
    }

    public RetVal getActiveOnlineRace() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Authentication pairs only; no race or user id is sent.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_ACTIVE_ONLINE_RACE, pairs);
    }

    /**
     * Same script as MwUser.getBestRaces. A null query_uid means the current user.
     */
    public RetVal getBestRaces(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The fallback reads the stored uid, which the guard has already found non-null, so
        // query_uid is always present.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_BEST_RACES, pairs);
    }

    public RetVal getMainRaces() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // No filter fields are sent here, unlike getRaceNew, which adds the saved RaceCondition
        // when there is one.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_MAIN_RACES, pairs);
    }

    public RetVal getRaceById(String race_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // race_id is sent as the caller's string, unchecked; getRaceFrameLogo takes the same field
        // as a long.
        pairs.add(new BasicNameValuePair("race_id", race_id));

        return runCommand(GET_RACE_BY_ID, pairs);
    }

    public RetVal getRaceCondition() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Authentication pairs only; the answer supplies the field names that getRaceNew later
        // sends back.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_RACE_CONDITION, pairs);
    }

    public RetVal getRaceCount() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Authentication pairs only; no country, date or filter is sent.
        List<NameValuePair> pairs = AuthPairs();

        return runCommand(GET_RACE_COUNT, pairs);
    }

    public RetVal getRaceFrameLogo(long race_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // race_id is a long here but a String in the other race calls; String.valueOf turns 1234
        // into "1234".
        pairs.add(new BasicNameValuePair("race_id", String.valueOf(race_id)));

        return runCommand(GET_RACE_FRAME_LOGO, pairs);
    }

    /**
     * Races of a country between two months, each given as "yyyy-MM".
     */
    public RetVal getRaceList(String country_id, String start_date, String end_date) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // All three fields pass through as given; the months are neither parsed nor ordered, so a
        // start after the end is sent unchanged.
        pairs.add(new BasicNameValuePair("country_id", country_id));
        pairs.add(new BasicNameValuePair("start_date", start_date));
        pairs.add(new BasicNameValuePair("end_date", end_date));

        return runCommand(GET_RACE_LIST, pairs);
    }

    /**
     * Races of a country between two days, as the caller formats them.
     */
    public RetVal getRaceListWithDay(String country_id, String start_date, String end_date) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Same three fields as getRaceList; only the script differs, and the date strings are not
        // checked here either.
        pairs.add(new BasicNameValuePair("country_id", country_id));
        pairs.add(new BasicNameValuePair("start_date", start_date));
        pairs.add(new BasicNameValuePair("end_date", end_date));

        return runCommand(GET_RACE_LIST_WITH_DAY, pairs);
    }

    public RetVal getRaceNew() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // The filter saved by RaceConditionFragment, under the names getRaceCondition answers with.
        RaceCondition condition = _mw_pref.getRaceCondition();
        // With no saved condition, none of the six filter fields is sent and the request carries
        // only the authentication pairs.
        if (condition != null) {
            // Each getter result is turned into text by String.valueOf, whatever type it returns,
            // before it is paired with its field name.
            pairs.add(new BasicNameValuePair("area_index", String.valueOf(condition.getAreaIndex())));
            pairs.add(new BasicNameValuePair("TYPE_RACE_OTHER", String.valueOf(condition.getRaceOther())));
            pairs.add(new BasicNameValuePair("TYPE_RACE_MARATHON", String.valueOf(condition.getRaceMarathon())));
            pairs.add(new BasicNameValuePair("TYPE_RACE_HALF", String.valueOf(condition.getRaceHalf())));
            pairs.add(new BasicNameValuePair("TYPE_RACE_TRIATHLON", String.valueOf(condition.getRaceTriathlon())));
            pairs.add(new BasicNameValuePair("race_sign_up", String.valueOf(condition.getRaceSignUp())));
        }

        return runCommand(GET_RACE_NEW, pairs);
    }

    public RetVal getRacePlans(String race_id, int start, int count) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_id", race_id));
        // start and count go as decimal text with no range check; start 0 with count 20 sends "0"
        // and "20".
        pairs.add(new BasicNameValuePair("start", String.valueOf(start)));
        pairs.add(new BasicNameValuePair("count", String.valueOf(count)));

        return runCommand(GET_RACE_PLANS, pairs);
    }

    /**
     * A null query_uid means the current user.
     */
    public RetVal getRacePlansByUser(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Same uid fallback as getBestRaces: a null argument sends the stored uid that the guard
        // has checked.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_RACE_PLANS_BY_USER, pairs);
    }

    public RetVal getRacePlansNew(String race_id, int start, int count) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_id", race_id));
        pairs.add(new BasicNameValuePair("start", String.valueOf(start)));
        // Same race_id, start and count fields as getRacePlans; only the script differs.
        pairs.add(new BasicNameValuePair("count", String.valueOf(count)));

        return runCommand(GET_RACE_PLANS_NEW, pairs);
    }

    public RetVal getRaceRatings(String race_id, int start, int count) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Ratings are paged with the same start and count fields as the plan lists, sent as
        // decimal text.
        pairs.add(new BasicNameValuePair("race_id", race_id));
        pairs.add(new BasicNameValuePair("start", String.valueOf(start)));
        pairs.add(new BasicNameValuePair("count", String.valueOf(count)));

        return runCommand(GET_RACE_RATINGS, pairs);
    }

    public RetVal getRaceStatus(String race_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Only race_id is sent; the status returned is for the race as the endpoint sees it for
        // this session.
        pairs.add(new BasicNameValuePair("race_id", race_id));

        return runCommand(GET_RACE_STATUS, pairs);
    }

    /**
     * time is the moment (ms) the list starts from, sent as a decimal long.
     */
    public RetVal getRaces(String country_id, long time, String filter_index, String filter_apply) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("country_id", country_id));
        // time goes as the decimal text of the long, e.g. 1500L becomes "1500"; filter_index and
        // filter_apply are caller-formatted strings sent unchanged.
        pairs.add(new BasicNameValuePair("time", String.valueOf(time)));
        pairs.add(new BasicNameValuePair("filter_index", filter_index));
        pairs.add(new BasicNameValuePair("filter_apply", filter_apply));

        return runCommand(GET_RACES, pairs);
    }

    /**
     * A null query_uid means the current user.
     */
    public RetVal getUserRaceList(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // A null argument sends the stored uid, which the guard has already found non-null.
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_USER_RACE_LIST, pairs);
    }

    public RetVal preSetBibNumber(String race_id, String race_item_id, String bib_number) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_id", race_id));
        pairs.add(new BasicNameValuePair("race_item_id", race_item_id));
        // bib_number stays a String, so a value such as "007" keeps its leading zeros; all three
        // fields are sent unchecked.
        pairs.add(new BasicNameValuePair("bib_number", bib_number));

        return runCommand(PRE_SET_BIB_NUMBER, pairs);
    }

    public ErrorType removeRacePlan(String race_id, String race_item_id) {
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            // Like the add calls, this returns the ErrorType itself, FAIL when the session is
            // incomplete.
            return ErrorType.FAIL;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("race_id", race_id));
        // The plan is identified by race_id and race_item_id, the same pair addRacePlan sends, not
        // by a plan_id.
        pairs.add(new BasicNameValuePair("race_item_id", race_item_id));

        return runCommand(REMOVE_RACE_PLAN, pairs).err_type;
    }

    /**
     * Races whose name holds name, from the moment time (ms) on.
     */
    public RetVal searchRaceByPartOfNameAndMillis(String name, long time) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // name is sent unchanged, so any trimming or case handling is up to the caller.
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("time", String.valueOf(time)));

        return runCommand(SEARCH_RACE, pairs);
    }

    public RetVal setLikeRacePlan(String plan_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Only plan_id is sent; there is no flag choosing like or unlike.
        pairs.add(new BasicNameValuePair("plan_id", plan_id));

        return runCommand(SET_LIKE_RACE_PLAN, pairs);
    }

    public RetVal setLikeRaceRating(String rating_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Only rating_id is sent, with no like or unlike flag, as in setLikeRacePlan.
        pairs.add(new BasicNameValuePair("rating_id", rating_id));

        return runCommand(SET_LIKE_RACE_RATING, pairs);
    }

    /**
     * Adds a comment to a race plan; the answer carries the new "comment_id".
     */
    public RetVal addRacePlanComment(String plan_id, String comment) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("plan_id", plan_id));
        // comment is added even when null; the returned RetVal is passed back whole so the caller
        // can read the comment_id.
        pairs.add(new BasicNameValuePair("comment", comment));

        return runCommand(ADD_RACE_PLAN_COMMENT, pairs);
    }
}
