/*
 * Wraps the server's PHP endpoints for profile, goals, statistics, medals, settings, weight,
 * steps, banners, phone verification and event sign-up, and hands every request to the inherited
 * runCommand, whose RetVal each method returns unchanged or rebuilds. Requests carry auth, a token
 * that getToken derives from the stored signature and password, and the uid from _mw_pref. Some
 * methods build that list by hand. The others first refuse with FAIL when the signature, uid or
 * password is missing, then start from AuthPairs. A few lookups go through _cache_utils, keyed by
 * one of the integer ids plus the parameter list's toString, and store only successful responses.
 * updateUserInfo clears the cached user info so that the next getUserInfo goes back to the server.
 */
package com.miviria.challenge.connects.mwapiv1;

import android.util.Log;

import com.miviria.challenge.contents.MWApi;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Declares no instance fields, only constants, so all state it reads (_mw_pref, _cache_utils) and
 * the helpers runCommand, getAuth, getToken and AuthPairs come from MwBase.
 */
public class MwUser extends MwBase {

    /**
     * Log tag for the Log.e calls in getGomoreStatusNew, logUserHeartRate, setUserLanguage and
     * getAgreementLink.
     */
    private static final String TAG = "MwUser";
    private static final Boolean DEBUG = false;
    //API id
    public static final int GET_COUNTRY_LIST_ID = 110100737;
    public static final int GET_SUPPORT_LANGUAGE_LIST_ID = 110100738;
    public static final int GET_CITY_LIST_ID = 110100739;
    public static final int GET_GENDER_LIST_ID = 110100740;
    public static final int GET_WORKOUT_TYPE_ID = 110100741;

    /**
     * The user-scoped ids below are paired with query strings that contain auth, token and uid, so
     * entries for different accounts or tokens do not collide.
     */
    public static final int GET_USER_INFO_ID = 15728902;
    public static final int GET_USER_STAT_INFO_ID = 262407;
    public static final int GET_USER_SUMMARY_ID = 15728912;
    public static final int GET_USER_GOAL_ID = 15728904;
    public static final int GET_USER_MEDAL_ID = 262409;
    // for event mode
    public static final String GET_USER_SIGNUP_INFO = "getUserSignupInfo.php";
    public static final String GET_USER_SIGNUP_INFO_ALL = "getUserSignupInfoAll.php";
    public static final String GET_ONLINE_CHECKIN_RACE = "getOnlineCheckinRace.php";
    public static final String GET_AGREMENT_LINK = "getAgreementLink.php";
    public static final String GET_RACE_PACK_INFO = "getRacePackInfo.php";
    public static final String SET_ONLINE_CHECKIN_FINISH = "setOnlineCheckinFinish.php";
    public static final String SET_USER_SIGN_UP_JSON = "setUserSignupJson.php";
    //API URL
    private static final String USER_WEIGHT_GET = "getUserWeight.php";
    private static final String USER_WEIGHT_SET = "setUserWeight.php";
    private static final String GET_RECORD_TRACKS = "getRecordTracks.php";
    private static final String GET_MY_TRACKS = "getMyTracks.php";
    private static final String GET_MY_TRACKS_STATUS = "getMyTracksStatus.php";
    private static final String GET_MW_COINS = "getMwCoins.php";
    private static final String GET_RANKING_ALL_TYPE = "getRankingAllType.php";
    private static final String GET_STEPS_LAST_SYNC_TIME = "getStepsLastSyncTime.php";
    private static final String SYNC_DAILY_STEPS = "syncDailySteps.php";
    private static final String GET_BEST_RACES = "getBestRaces.php";
    private static final String GET_RACES_SHOES_FRIENDS_COUNT = "getRacesShoesFriendsCount.php";
    private static final String CHECK_PHONE_VERIFY = "isPhoneVerify.php";
    private static final String SET_VERIFY_PHONE = "setVerifyPhone.php";
    private static final String VERIFY_PHONE_CODE = "verifyPhoneCode.php";

    //Auth
    private static final String SET_USER_SPORT_MODE = "setUserSportMode.php";
    private static final String GET_USER_SPORT_MODE = "getUserSportMode.php";
    private static final String SET_PRIVACY_SETTING = "setPrivacySetting.php";
    private static final String GET_PRIVACY_SETTING = "getPrivacySetting.php";
    private static final String GET_SPORT_SUMMARY = "getSportSummary.php";
    private static final String GET_PERSONAL_BEST = "getPersonalBest.php";
    private static final String GET_PERSONAL_BEST_DETAIL = "getPersonalBestDetail.php";
    private static final String GET_YEAR_SUMMARY = "getYearSummary.php";
    private static final String GET_CONSECUTIVE_SPORT_NEW = "getConsecutiveSportNew.php";
    private static final String EXPERIMENT_FEEDBACK = "ExperimentFeedback.php";
    private static final String GET_SUMMARY_INFO_BY_UID = "getSummaryInfoByUid.php";
    private static final String CHECK_EPSON_TRAINING = "checkEpsonTraining.php";
    private static final String SHOW_ADS_BOARD = "showAdsBoard.php";
    private static final String IS_FRIEND_BLOCK = "isFriendBlock.php";
    private static final String GET_EPSON_SYNC_STATUS = "getEpsonSyncStatus.php";
    private static final String GET_USER_ACTIVITY_MATERIAL = "getUserActivityMaterial.php";
    private static final String INIT_GOMORE_WORKOUT = "initGomoreWorkout.php";
    private static final String GET_INDEX_TOP_BANNER = "getIndexTopBanner.php";
    private static final String GET_SYNC_PARTNERS = "getSyncPartners.php";
    private static final String GET_GOMORE_SUMMARY = "getGomoreSummary.php";
    private static final String GET_GOMORE_TRAINING_LOAD = "getGomoreTrainingLoad.php";
    private static final String GET_GOMORE_STATUS = "getGomoreStatus.php";
    private static final String GET_GOMORE_DATA = "getGomoreData.php";
    private static final String GET_SLIDER_BANNERS = "getSliderBanners.php";
    private static final String GET_DOWNLOAD_FW_VERSION = "getDownloadFwVersion.php";
    private static final String LOG_USER_HEART_RATE = "logUserHeartRate.php";
    private static final String INIT_GOMORE_LICENSE = "initGomoreLicense.php";
    private static final String LOG_GOMORE_LICENSE = "logGomoreLicense.php";

    /**
     * Only forwards the preferences to MwBase; nothing else is set up, so a new instance can be
     * used at once.
     */
    public MwUser(MwPref pref) {
        super(pref);
    }

    /**
     * Cache-first lookup with no parameters, so the query string is "" and at most one entry
     * exists under GET_COUNTRY_LIST_ID; nothing in this class clears it, so after the first
     * success the list comes from the cache on later calls.
     */
    public RetVal getCountryList() {
        RetVal cRet = new RetVal();

        MWApi api = _cache_utils.queryApi(GET_COUNTRY_LIST_ID, "");
        if (api == null) {
            // The cast picks the List overload of runCommand; a bare null would be ambiguous
            // because this class also calls runCommand with a MultipartEntity.
            cRet = runCommand("getCountryList.php", (List<NameValuePair>) null);
            // Only a successful response is stored, so a failed fetch leaves the cache empty and
            // the next call tries the server again.
            if (cRet.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(GET_COUNTRY_LIST_ID);
                new_api.setQStr("");
                new_api.setRStr(cRet.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            // On a hit, the fresh RetVal gets only err_type and ret_str filled from the stored
            // response; any other RetVal fields keep their defaults.
            cRet.err_type = ErrorType.OK;
            cRet.ret_str = api.getRStr();
        }

        return cRet;
    }

    /**
     * Same cache-first flow as getCountryList, under GET_SUPPORT_LANGUAGE_LIST_ID with the empty
     * query string.
     */
    public RetVal getSupportLanguageList() {
        RetVal cRet = new RetVal();

        MWApi api = _cache_utils.queryApi(GET_SUPPORT_LANGUAGE_LIST_ID, "");
        if (api == null) {
            cRet = runCommand("getSupportLanguageList.php", (List<NameValuePair>) null);
            if (cRet.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(GET_SUPPORT_LANGUAGE_LIST_ID);
                new_api.setQStr("");
                new_api.setRStr(cRet.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            cRet.err_type = ErrorType.OK;
            cRet.ret_str = api.getRStr();
        }

        return cRet;
    }

    /**
     * Cache-first city list, with one cached entry per country: the key is the id plus the
     * parameter list's text.
     */
    public RetVal getCityList(String countryID) {
        RetVal cRet = new RetVal();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("country_id", countryID));

        // ArrayList.toString joins the BasicNameValuePair texts, so countryID "12" gives the key
        // "[country_id=12]"; the same string is stored with the response so a later lookup for
        // that country matches it.
        String qStr = params.toString();
        MWApi api = _cache_utils.queryApi(GET_CITY_LIST_ID, qStr);

        if (api == null) {
            cRet = runCommand("getCityList.php", params);
            if (cRet.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(GET_CITY_LIST_ID);
                new_api.setQStr(qStr);
                new_api.setRStr(cRet.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            cRet.err_type = ErrorType.OK;
            cRet.ret_str = api.getRStr();
        }
        return cRet;
    }

    /**
     * Gender names per language, cached like getCityList; languageID "2" is keyed as
     * "[language_id=2]", so each language keeps its own entry.
     */
    public RetVal getGenderList(String languageID) {
        RetVal cRet = new RetVal();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("language_id", languageID));

        String qStr = params.toString();
        MWApi api = _cache_utils.queryApi(GET_GENDER_LIST_ID, qStr);

        if (api == null) {
            cRet = runCommand("getGenderList.php", params);
            if (cRet.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(GET_GENDER_LIST_ID);
                new_api.setQStr(qStr);
                new_api.setRStr(cRet.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            cRet.err_type = ErrorType.OK;
            cRet.ret_str = api.getRStr();
        }

        return cRet;
    }

    /**
     * Uploads the whole profile as a multipart form, plus an optional picture file, then
     * invalidates the cached user info when the server accepts it.
     */
    public RetVal updateUserInfo(UserProfile profile, String filename) {
        RetVal cRet;
        UnsupportedEncodingException exception = null;
        MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        // The signature and password are read once so the token part and the later request use the
        // same credential snapshot.
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        try {
            // The StringBody constructors here declare UnsupportedEncodingException, which is why
            // the parts are added inside the try block.
            multiEntity.addPart("auth", new StringBody(getAuth()));
            multiEntity.addPart("token", new StringBody(getToken(signature, password)));
            multiEntity.addPart("uid", new StringBody(profile.uid));
            // The name is the only part given an explicit UTF-8 charset; the numeric fields below
            // are plain digits and use the StringBody default.
            multiEntity.addPart("name", new StringBody(profile.name, "text/plain", Charset.forName("UTF-8")));
            // Numbers are sent in decimal form via String.valueOf, for example a birth month of 7
            // becomes "7", with no zero padding.
            multiEntity.addPart("birth_year", new StringBody(String.valueOf(profile.b_year)));
            multiEntity.addPart("birth_month", new StringBody(String.valueOf(profile.b_month)));
            multiEntity.addPart("birth_day", new StringBody(String.valueOf(profile.b_day)));
            multiEntity.addPart("height", new StringBody(String.valueOf(profile.height)));
            multiEntity.addPart("weight", new StringBody(String.valueOf(profile.weight)));
            multiEntity.addPart("max_heart_rate", new StringBody(String.valueOf(profile.maxHeartRate)));
            multiEntity.addPart("gender_id", new StringBody(String.valueOf(profile.gender)));
            multiEntity.addPart("country_id", new StringBody(String.valueOf(profile.country_id)));
            multiEntity.addPart("unit", new StringBody(String.valueOf(profile.unit)));
            multiEntity.addPart("city_id", new StringBody(String.valueOf(profile.city_id)));
            multiEntity.addPart("language_id", new StringBody(String.valueOf(profile.language_id)));

            // The file part is optional: it is added only when a filename is given and that path
            // is a regular file, so a missing or directory path still sends the profile without a
            // file.
            if (filename != null) {
                File file = new File(filename);
                if (file.isFile()) {
                    FileBody fileBody = new FileBody(file);
                    multiEntity.addPart("file", fileBody);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            exception = e;
        }

        // If any part failed to encode, the partly built entity is dropped and FAIL is returned
        // without contacting the server.
        if (exception != null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        } else
            cRet = runCommand("updateUserInfo.php", multiEntity);

        // Clearing GET_USER_INFO_ID only after success forces the next getUserInfo to fetch the
        // updated profile; on failure the old cached copy stays in place.
        if (cRet.isOK()) {
            _cache_utils.clearApi(GET_USER_INFO_ID);
        }

        return cRet;
    }

    /**
     * Cache-first read of the signed-in user's profile under GET_USER_INFO_ID, refreshed only when
     * updateUserInfo clears it.
     */
    public RetVal getUserInfo() {
        RetVal cRet = new RetVal();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        // The key includes auth, token and uid, so a new password or signature produces a
        // different token and therefore a miss, and a different account never reads another's
        // entry.
        String qStr = params.toString();
        MWApi api = _cache_utils.queryApi(GET_USER_INFO_ID, qStr);

        // On a miss the server response is stored under this exact key; on a hit the RetVal is
        // rebuilt from the stored text without a request.
        if (api == null) {
            cRet = runCommand("getUserInfo.php", params);
            if (cRet.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(GET_USER_INFO_ID);
                new_api.setQStr(qStr);
                new_api.setRStr(cRet.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            cRet.err_type = ErrorType.OK;
            cRet.ret_str = api.getRStr();
        }

        return cRet;
    }

    /**
     * Same cache-first pattern as getUserInfo but for getUserStatistics.php under
     * GET_USER_STAT_INFO_ID; nothing in this class clears that id, so a stored statistics response
     * keeps being returned for the same credentials.
     */
    public RetVal getUserStat() {
        RetVal cRet = new RetVal();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        String qStr = params.toString();
        MWApi api = _cache_utils.queryApi(GET_USER_STAT_INFO_ID, qStr);

        if (api == null) {
            cRet = runCommand("getUserStatistics.php", params);
            if (cRet.isOK()) {
                MWApi new_api = new MWApi();
                new_api.setMWApiId(GET_USER_STAT_INFO_ID);
                new_api.setQStr(qStr);
                new_api.setRStr(cRet.ret_str);
                _cache_utils.updateApi(new_api);
            }
        } else {
            cRet.err_type = ErrorType.OK;
            cRet.ret_str = api.getRStr();
        }

        return cRet;
    }

    /**
     * Fetches monthly goals for a user from the server on every call and stores the response under
     * GET_USER_GOAL_ID keyed by uid, target user, year and month.
     */
    public RetVal getUserGoal(int year, int month, String query_uid) {
        RetVal cRet;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        // A null query_uid falls back to the signed-in uid, so the server always receives a
        // query_uid parameter.
        if (query_uid != null)
            params.add(new BasicNameValuePair("query_uid", query_uid));
        else
            params.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        // Year and month go out as decimal strings, for example month 3 becomes "query_month=3",
        // and both are part of the cache key.
        params.add(new BasicNameValuePair("query_year", String.valueOf(year)));
        params.add(new BasicNameValuePair("query_month", String.valueOf(month)));

        String qStr = params.toString();
        // always fetched fresh; the cached entry is only refreshed
        _cache_utils.queryApi(GET_USER_GOAL_ID, qStr);

        // The cache is written only when runCommand reports OK; a failed request returns its
        // RetVal and leaves any earlier entry untouched.
        cRet = runCommand("getPersonalGoal.php", params);
        if (cRet.isOK()) {
            MWApi new_api = new MWApi();
            new_api.setMWApiId(GET_USER_GOAL_ID);
            new_api.setQStr(qStr);
            new_api.setRStr(cRet.ret_str);
            _cache_utils.updateApi(new_api);
        }

        return cRet;
    }

    /**
     * Network-first like getUserGoal: the response always comes from getPersonalSummary.php and,
     * on success, replaces the GET_USER_SUMMARY_ID entry for this parameter list.
     */
    public RetVal getUserSummary(String query_uid) {
        RetVal cRet;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        // Null means the caller's own summary: query_uid is filled from the stored uid.
        if (query_uid != null)
            params.add(new BasicNameValuePair("query_uid", query_uid));
        else
            params.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        String qStr = params.toString();
        // The lookup's return value is not used; the data returned to the caller is whatever
        // runCommand produces next.
        _cache_utils.queryApi(GET_USER_SUMMARY_ID, qStr);

        cRet = runCommand("getPersonalSummary.php", params);
        if (cRet.isOK()) {
            MWApi new_api = new MWApi();
            new_api.setMWApiId(GET_USER_SUMMARY_ID);
            new_api.setQStr(qStr);
            new_api.setRStr(cRet.ret_str);
            _cache_utils.updateApi(new_api);
        }
        return cRet;
    }

    /**
     * Uncached call to getConsecutiveSport.php for one user, with the same null-to-own-uid
     * fallback for query_uid.
     */
    public RetVal getUserConsecutiveSport(String query_uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        if (query_uid != null)
            params.add(new BasicNameValuePair("query_uid", query_uid));
        else
            params.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand("getConsecutiveSport.php", params);
    }

    /**
     * Asks isFollowedFriend.php about another user, passed as fid; a null argument sends the
     * caller's own uid as fid.
     */
    public RetVal getUserFollowd(String query_uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        if (query_uid != null)
            params.add(new BasicNameValuePair("fid", query_uid));
        else
            params.add(new BasicNameValuePair("fid", _mw_pref.getUid()));

        return runCommand("isFollowedFriend.php", params);
    }

    /**
     * Saves the goal held in profile.goal; a profile whose goal is null fails with a
     * NullPointerException before any request is made.
     */
    public RetVal setUserGoal(UserProfile profile) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        // Year, month and the run, bike and swim distances are sent as String.valueOf text, in
        // that order, with no unit conversion here.
        params.add(new BasicNameValuePair("year", String.valueOf(profile.goal.year)));
        params.add(new BasicNameValuePair("month", String.valueOf(profile.goal.month)));
        params.add(new BasicNameValuePair("goal_run_dist", String.valueOf(profile.goal.run_goal)));
        params.add(new BasicNameValuePair("goal_bike_dist", String.valueOf(profile.goal.bike_goal)));
        params.add(new BasicNameValuePair("goal_swim_dist", String.valueOf(profile.goal.swimming_goal)));

        // cleanUserStatic from MwBase runs only after the server accepts the new goal, so a
        // rejected update leaves cached state as it was.
        RetVal cRet = runCommand("setPersonalGoal.php", params);
        if (cRet.isOK()) {
            cleanUserStatic();
        }
        return cRet;
    }

    /**
     * Same request as the UserProfile overload but takes the Goal directly; both send identical
     * parameter names and both call cleanUserStatic on success.
     */
    public RetVal setUserGoal(UserProfile.Goal goal) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        params.add(new BasicNameValuePair("year", String.valueOf(goal.year)));
        params.add(new BasicNameValuePair("month", String.valueOf(goal.month)));
        params.add(new BasicNameValuePair("goal_run_dist", String.valueOf(goal.run_goal)));
        params.add(new BasicNameValuePair("goal_bike_dist", String.valueOf(goal.bike_goal)));
        params.add(new BasicNameValuePair("goal_swim_dist", String.valueOf(goal.swimming_goal)));

        RetVal cRet = runCommand("setPersonalGoal.php", params);
        if (cRet.isOK()) {
            cleanUserStatic();
        }
        return cRet;
    }

    /**
     * Network-first medal list for a user, sent with fixed sort_type and version values and stored
     * under GET_USER_MEDAL_ID on success.
     */
    public RetVal getUserMedal(String query_uid) {
        RetVal cRet;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        if (query_uid != null)
            params.add(new BasicNameValuePair("query_uid", query_uid));
        else
            params.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        // These fixed values are added before the key is built, so they are part of the cache key
        // as well as the request.
        params.add(new BasicNameValuePair("sort_type", "1"));
        params.add(new BasicNameValuePair("version", "2"));

        String qStr = params.toString();
        // As in getUserSummary, the lookup result is discarded and the response always comes from
        // getPersonalMedals.php.
        _cache_utils.queryApi(GET_USER_MEDAL_ID, qStr);

        cRet = runCommand("getPersonalMedals.php", params);
        if (cRet.isOK()) {
            MWApi new_api = new MWApi();
            new_api.setMWApiId(GET_USER_MEDAL_ID);
            new_api.setQStr(qStr);
            new_api.setRStr(cRet.ret_str);
            _cache_utils.updateApi(new_api);
        }
        return cRet;
    }

    // user notify
    public RetVal getUserGoalMsg() {
        // Sends only the basic auth, token and uid triple to getUserGoalMsg.php and returns the
        // raw result without caching.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        return runCommand("getUserGoalMsg.php", params);
    }

    // login time
    public RetVal setLoginTime() {
        // Reports a login to setLoginTime.php with the fixed device value "3" alongside the usual
        // auth, token and uid.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("device", "3"));
        return runCommand("setLoginTime.php", params);
    }

    // for gcm registration id update
    public RetVal syncRegistrationId(String registration_id) {
        // Sends the push registration id together with the app version code from preferences and
        // the fixed app_system and company values to UpdateGCMRegistrationIdNew.php.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("app_system", "1"));
        // The version code is read from preferences on each call, so the server sees the version
        // stored at that moment.
        params.add(new BasicNameValuePair("app_version", _mw_pref.getVersionCode()));
        params.add(new BasicNameValuePair("registration_id", registration_id));
        params.add(new BasicNameValuePair("company", "1"));

        return runCommand("UpdateGCMRegistrationIdNew.php", params);
    }

    /**
     * Counts for a user from getRacesShoesFriendsCount.php, sent with ver "2"; null query_uid
     * means the signed-in user.
     */
    public RetVal getRacesShoesFriendsCount(String query_uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        if (query_uid != null)
            params.add(new BasicNameValuePair("query_uid", query_uid));
        else
            params.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("ver", "2"));
        return runCommand("getRacesShoesFriendsCount.php", params);
    }

    /**
     * Best race results for uid, or for the signed-in user when uid is null; it first makes sure
     * credentials exist.
     */
    public RetVal getBestRaces(String uid) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        // Missing signature, uid or password yields FAIL without a request; the returned RetVal
        // has no ret_str set here.
        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        // AuthPairs supplies the starting list and this method appends only query_uid, so the
        // credential part of the request is built in one place shared with the methods below.
        List<NameValuePair> pairs = AuthPairs();

        if (uid != null) {
            pairs.add(new BasicNameValuePair("query_uid", uid));
        } else {
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
        }

        return runCommand(GET_BEST_RACES, pairs);
    }

    /**
     * Checks whether the user with the given uid is blocked; uid is sent as fid with no fallback,
     * unlike getBestRaces.
     */
    public RetVal isFriendBlock(String uid) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("fid", uid));
        return runCommand(IS_FRIEND_BLOCK, pairs);
    }

    /**
     * Reads the privacy setting; nothing beyond the AuthPairs list is sent.
     */
    public RetVal getPrivacySetting() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_PRIVACY_SETTING, pairs);
    }

    /**
     * Reads the sport mode using only the AuthPairs list, after the same credential check.
     */
    public RetVal getUserSportMode() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_USER_SPORT_MODE, pairs);
    }

    /**
     * Sends the new mode as its decimal text under "mode"; the int is not range-checked here.
     */
    public RetVal setUserSportMode(int mode) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("mode", String.valueOf(mode)));
        return runCommand(SET_USER_SPORT_MODE, pairs);
    }

    /**
     * The argument is called mode but is sent under the "privacy" key, for example 1 becomes
     * "privacy=1".
     */
    public RetVal setPrivacySetting(int mode) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("privacy", String.valueOf(mode)));
        return runCommand(SET_PRIVACY_SETTING, pairs);
    }

    /**
     * Sport summary for uid; there is no null fallback here, so the query_uid value is passed on
     * exactly as given.
     */
    public RetVal getSportSummary(String uid) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("query_uid", uid));
        return runCommand(GET_SPORT_SUMMARY, pairs);
    }

    /**
     * Personal-best overview for uid, built the same way as getSportSummary.
     */
    public RetVal getPersonalBest(String uid) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("query_uid", uid));
        return runCommand(GET_PERSONAL_BEST, pairs);
    }

    /**
     * Detail for one personal-best type; both uid and type are forwarded as strings without
     * checks.
     */
    public RetVal getPersonalBestDetail(String uid, String type) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("query_uid", uid));
        pairs.add(new BasicNameValuePair("type", type));
        return runCommand(GET_PERSONAL_BEST_DETAIL, pairs);
    }

    /**
     * The year is taken as a String and sent unchanged, so the caller controls its format.
     */
    public RetVal getYearSummary(String uid, String year) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("query_uid", uid));
        pairs.add(new BasicNameValuePair("year", year));
        return runCommand(GET_YEAR_SUMMARY, pairs);
    }

    /**
     * Consecutive-sport data from the newer endpoint, keyed by query_uid; compare
     * getUserConsecutiveSport, which builds its pairs by hand and falls back to the own uid.
     */
    public RetVal getConsecutiveSportNew(String uid) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("query_uid", uid));
        return runCommand(GET_CONSECUTIVE_SPORT_NEW, pairs);
    }

    /**
     * Posts only the AuthPairs list to the experiment feedback endpoint.
     */
    public RetVal experimentFeedback() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();

        return runCommand(EXPERIMENT_FEEDBACK, pairs);
    }

    /**
     * Summary info for a given uid from getSummaryInfoByUid.php, without caching.
     */
    public RetVal getSummaryInfo(String uid) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("query_uid", uid));
        return runCommand(GET_SUMMARY_INFO_BY_UID, pairs);
    }

    /**
     * Training-check call that sends nothing beyond the AuthPairs list.
     */
    public RetVal checkEpsonTraining() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();

        return runCommand(CHECK_EPSON_TRAINING, pairs);
    }

    /**
     * The date range bounds are longs written with Long.toString, so the server receives their
     * plain decimal value in whatever unit the caller uses.
     */
    public RetVal getUserWeight(long sdate, long edate) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("date_start", Long.toString(sdate)));
        pairs.add(new BasicNameValuePair("date_end", Long.toString(edate)));

        return runCommand(USER_WEIGHT_GET, pairs);
    }

    /**
     * Weight is forwarded as the caller's string and the timestamp as decimal text; this class
     * does not parse or validate either.
     */
    public RetVal addUserWeight(String weight, long timestamp) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("weight", weight));
        pairs.add(new BasicNameValuePair("time_stamp", Long.toString(timestamp)));

        return runCommand(USER_WEIGHT_SET, pairs);
    }

    /**
     * Asks which board to show for a page, telling the server the screen size stored in
     * preferences.
     */
    public RetVal showAdsBoard(String show_page) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("show_page", show_page));
        // Float.toString always writes a decimal point, so a stored width of 1080 is sent as
        // "1080.0".
        pairs.add(new BasicNameValuePair("device_width", Float.toString(_mw_pref.getDisplayWidth())));
        pairs.add(new BasicNameValuePair("device_height", Float.toString(_mw_pref.getDisplayHeight())));
        return runCommand(SHOW_ADS_BOARD, pairs);
    }

    /**
     * Sync-status query that uses only the AuthPairs list.
     */
    public RetVal getEpsonSyncStatus() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_EPSON_SYNC_STATUS, pairs);
    }

    /**
     * Activity material request that uses only the AuthPairs list.
     */
    public RetVal getActivityMaterial() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_USER_ACTIVITY_MATERIAL, pairs);
    }

    /**
     * Workout initialisation; the type parameter is optional.
     */
    public RetVal initGomoreWorkout(String type) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();

        // A null or empty type is left out entirely rather than sent as an empty value.
        if (type != null && !type.isEmpty()) {
            pairs.add(new BasicNameValuePair("type", type));
        }
        return runCommand(INIT_GOMORE_WORKOUT, pairs);
    }

    /**
     * License initialisation where mac_address is optional in the same way as type in
     * initGomoreWorkout.
     */
    public RetVal initGomoreLicense(String mac_address) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        // A null or empty address means the request goes out with only the AuthPairs list.
        if (mac_address != null && !mac_address.isEmpty()) {
            pairs.add(new BasicNameValuePair("mac_address", mac_address));
        }
        return runCommand(INIT_GOMORE_LICENSE, pairs);
    }

    /**
     * Logs a license using the given device id and key, both forwarded unchecked as device_id and
     * secret_key.
     */
    public RetVal logGomoreLicense(String device_id, String key) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("device_id", device_id));
        pairs.add(new BasicNameValuePair("secret_key", key));
        return runCommand(LOG_GOMORE_LICENSE, pairs);
    }

    /**
     * Top banner request with fixed version "3" and app_from "challenge" appended to the AuthPairs
     * list.
     */
    public RetVal getIndexTopBanner() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("version", "3"));
        pairs.add(new BasicNameValuePair("app_from", "challenge"));
        return runCommand(GET_INDEX_TOP_BANNER, pairs);
    }

    /**
     * Slider banners request with no extra parameters.
     */
    public RetVal getSliderBanners() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_SLIDER_BANNERS, pairs);
    }

    /**
     * Partner list request with no extra parameters.
     */
    public RetVal getSyncPartners() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_SYNC_PARTNERS, pairs);
    }

    /**
     * Summary request with no extra parameters.
     */
    public RetVal getGomoreSummary() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_GOMORE_SUMMARY, pairs);
    }

    /**
     * Training-load request with no extra parameters.
     */
    public RetVal getGomoreTrainingLoad() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_GOMORE_TRAINING_LOAD, pairs);
    }

    /**
     * Status request without a workout type; getGomoreStatusNew calls the same endpoint and adds
     * one.
     */
    public RetVal getGomoreStatus() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_GOMORE_STATUS, pairs);
    }

    /**
     * Same endpoint as getGomoreStatus, with workout_type appended so the server can narrow the
     * status.
     */
    public RetVal getGomoreStatusNew( String type) {
        RetVal cRet;
        // Logged at error level on every call, before the credential check, so the type shows up
        // even when the request is refused.
        Log.e(TAG, "getGomoreStatusNew workout_type: " + type);
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("workout_type", type));
        return runCommand(GET_GOMORE_STATUS, pairs);
    }

    /**
     * Data for one record id, sent as rid.
     */
    public RetVal getGomoreData(String rid) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("rid", rid));
        return runCommand(GET_GOMORE_DATA, pairs);
    }

    /**
     * Firmware version query that uses only the AuthPairs list.
     */
    public RetVal getDownloadFwVersion() {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }


        List<NameValuePair> pairs = AuthPairs();
        return runCommand(GET_DOWNLOAD_FW_VERSION, pairs);
    }

    /**
     * Records one heart-rate value, sent as its decimal text.
     */
    public RetVal logUserHeartRate(int heart_rate) {
        RetVal cRet;
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        if (signature == null || _mw_pref.getUid() == null || password == null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        }

        List<NameValuePair> pairs = AuthPairs();
        // Logs the value at error level right before it is added to the request.
        Log.e(TAG, "logRestHr_2: " + heart_rate);
        pairs.add(new BasicNameValuePair("heart_rate", String.valueOf(heart_rate)));

        return runCommand(LOG_USER_HEART_RATE, pairs);
    }

    // Challenge Coins
    public RetVal getMwCoins() {
        // Coin balance request with hand-built auth, token and uid and no credential check, so
        // null preference values go into the pairs as they are.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        return runCommand(GET_MW_COINS, params);
    }

    /**
     * Record tracks filtered by s_type and area, both sent as decimal text.
     */
    public RetVal getRecordTracks(int s_type, int area) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();
        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("s_type", String.valueOf(s_type)));
        params.add(new BasicNameValuePair("area", String.valueOf(area)));
        return runCommand(GET_RECORD_TRACKS, params);
    }

    /**
     * event_id is sent under the name rid, together with a fixed sport_type of "0".
     */
    public RetVal getMwTracks(long event_id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();
        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("sport_type", "0"));
        params.add(new BasicNameValuePair("rid", String.valueOf(event_id)));
        return runCommand(GET_MY_TRACKS, params);
    }

    /**
     * Track status query with a fixed device value of "2"; compare setLoginTime, which sends "3".
     */
    public RetVal getMwTrackStatus() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();
        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("device", "2"));
        return runCommand(GET_MY_TRACKS_STATUS, params);
    }

    /**
     * Ranking request using only the basic triple.
     */
    public RetVal getRankingAllType() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));
        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();
        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        return runCommand(GET_RANKING_ALL_TYPE, params);
    }

    // Steps
    public RetVal getStepsLastSyncTime() {
        // Asks when steps were last synced; the result is returned raw for the caller to parse.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        return runCommand(GET_STEPS_LAST_SYNC_TIME, params);
    }

    public RetVal syncDailySteps(JSONObject steps) {
        // Uploads step data as one form field holding the JSON text; a null steps object fails
        // when toString is called, before anything is sent.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        // JSONObject.toString gives compact JSON, for example a key k mapped to 100 becomes
        // {"k":100}, and the server receives that string as steps_ary.
        params.add(new BasicNameValuePair("steps_ary", steps.toString()));

        return runCommand(SYNC_DAILY_STEPS, params);
    }

    // User change language
    public RetVal setUserLanguage(int language) {
        // Logs the requested language at error level, then sends it as language_id; the cached
        // gender and city lists are not cleared here.
        Log.e(TAG, "setUserLanguage>> " + language);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("language_id", String.valueOf(language)));

        return runCommand("setUserLanguage.php", params);
    }

    // Phone verify
    public RetVal checkPhoneVerify() {
        // Asks whether the account's phone is verified, with the fixed company value "1" also used
        // by the two phone methods below.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("company", "1"));

        return runCommand(CHECK_PHONE_VERIFY, params);
    }

    public RetVal setVerifyPhone(String phone_number) {
        // Starts phone verification for the given number, sent unchanged as phone.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("company", "1"));
        params.add(new BasicNameValuePair("phone", phone_number));

        return runCommand(SET_VERIFY_PHONE, params);
    }

    public RetVal verifyPhoneCode(String phone_number, String code) {
        // Completes verification by sending the same phone number together with the received code;
        // both are sent as given.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("company", "1"));
        params.add(new BasicNameValuePair("phone", phone_number));
        params.add(new BasicNameValuePair("code", code));

        return runCommand(VERIFY_PHONE_CODE, params);
    }

    // for event mode
    public RetVal getUserSignupInfoAll() {
        // Lists all sign-up records for the user from the event-mode endpoint.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        return runCommand(GET_USER_SIGNUP_INFO_ALL, params);
    }

    public RetVal getUserSignupInfo(long signup_id) {
        // One sign-up record, with signup_id sent as decimal text.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("signup_id", String.valueOf(signup_id)));

        return runCommand(GET_USER_SIGNUP_INFO, params);
    }

    public RetVal getOnlineCheckinRace() {
        // Online check-in race query with only the basic triple.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

        return runCommand(GET_ONLINE_CHECKIN_RACE, params);
    }

    public RetVal getAgreementLink(long signup_id) {
        // Agreement link for one sign-up; the id is logged at error level and then sent as
        // signup_id.
        Log.e(TAG, "getAgreementLink>> " + signup_id);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("signup_id", String.valueOf(signup_id)));

        return runCommand(GET_AGREMENT_LINK, params);
    }

    /**
     * Uploads a signature image for a sign-up entry as multipart; unlike updateUserInfo it clears
     * no cache on success.
     */
    public RetVal setUserSignupJson(long signup_id, int idx, String filename) {
        RetVal cRet;
        UnsupportedEncodingException exception = null;
        MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        try {
            multiEntity.addPart("auth", new StringBody(getAuth()));
            multiEntity.addPart("token", new StringBody(getToken(signature, password)));

            multiEntity.addPart("uid", new StringBody(_mw_pref.getUid()));
            multiEntity.addPart("signup_id", new StringBody(String.valueOf(signup_id)));
            // The key value is fixed to "sign_img" and idx tells the server which image slot this
            // is.
            multiEntity.addPart("key", new StringBody("sign_img"));
            multiEntity.addPart("idx", new StringBody(String.valueOf(idx)));
            // The image part is added only when the path names an existing regular file, otherwise
            // the form is sent without sign_img_file.
            if (filename != null) {
                File file = new File(filename);
                if (file.isFile()) {
                    FileBody fileBody = new FileBody(file);
                    multiEntity.addPart("sign_img_file", fileBody);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            exception = e;
        }

        // An encoding failure while building the parts returns FAIL without calling runCommand.
        if (exception != null) {
            cRet = new RetVal();
            cRet.err_type = ErrorType.FAIL;
            return cRet;
        } else
            cRet = runCommand(SET_USER_SIGN_UP_JSON, multiEntity);

        return cRet;
    }

    /**
     * Race pack details for one sign-up id, uncached.
     */
    public RetVal getRacePackInfo(long signup_id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("signup_id", String.valueOf(signup_id)));

        return runCommand(GET_RACE_PACK_INFO, params);
    }

    /**
     * Finishes online check-in by sending the sign-up id and the caller's verify_code as given.
     */
    public RetVal setOnlineCheckinFinish(long signup_id, String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", getAuth()));

        String signature = _mw_pref.getSignature();
        String password = _mw_pref.getPassword();

        params.add(new BasicNameValuePair("token", getToken(signature, password)));
        params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        params.add(new BasicNameValuePair("signup_id", String.valueOf(signup_id)));
        params.add(new BasicNameValuePair("verify_code", code));

        return runCommand(SET_ONLINE_CHECKIN_FINISH, params);
    }
}
