/*
 * Wraps one app-wide SharedPreferences file behind typed getters and setters for login
 * credentials, cached profile JSON, workout, watch and display settings, and Gson-serialized
 * lists. It also lays out the app's folders under the external files directory. Many accessors
 * check the preferences handle and return a fixed default when it is null. Folder getters resolve
 * the root first, cache each subfolder path in the preferences on first use and create a missing
 * directory. The constructor runs a one-time uid and password migration, static counters feed the
 * badge number, and two URL builders append credential-derived query parameters.
 */
package com.miviria.challenge.utils.prefs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.datas.ActivityMaterial;
import com.miviria.challenge.datas.AdsBoard;
import com.miviria.challenge.datas.DragIcon;
import com.miviria.challenge.datas.OnlineMarathonStatus;
import com.miviria.challenge.datas.RaceCondition;
import com.miviria.challenge.datas.RaceModelSection;
import com.miviria.challenge.datas.SlideBanner;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.images.GdPicture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MwPref {

    private static final String TAG = MwPref.class.getSimpleName();

    // m1 folder
    public static final String PREF_M1_FOLDER = "Challenge";
    // subfolder
    public static final String PREF_USER_SFOLDER = "user";
    /**
     * Where a folder getter uses one of these names, the same string is both the directory name
     * appended to the root and the preferences key that caches the full path. For example,
     * getLogSubFolder stores the root path plus separator plus "log" under the key "log".
     */
    public static final String PREF_WORKOUT_SFOLDER = "workout";
    public static final String PREF_LOG_SFOLDER = "log";
    public static final String PREF_TRACK_SFOLDER = "track";
    public static final String PREF_BIN_SFOLDER = "bins";
    public static final String PREF_SCREENSHOT_SFOLDER = "screenshot";
    public static final String PREF_FOLDER_SIGNUP = "signup";
    public static final String PREF_FOLDER_DOWNLOADS = "downloads";

    /**
     * Name of the single preferences file that each instance opens in its constructor, so all
     * instances share the same stored values.
     */
    private static final String PREF_NAME = "com.miviria.challenge_pref";
    public static final String PREF_INIT_DB = "init_db";
    public static final String PREF_LOGIN = "login";
    public static final String PREF_ISFBLOGIN = "is_fblogin";
    public static final String PREF_UID = "uid";
    public static final String PREF_PASSWORD = "password";
    /**
     * Passed with the stored password to MwBase.getToken when generateUrl and genUrlOauth build
     * the token query parameter.
     */
    public static final String PREF_SIGNATURE = "app_signature"; // use for AuthToken
    /**
     * The owner info, statics, goal, summary and consecutive-sport entries hold raw JSON strings
     * that getUserProfile merges into one UserProfile. The info entry is the base: without it no
     * profile is built and the other four are ignored.
     */
    public static final String PREF_OWNER_INFO_STR = "owner_info_str";
    public static final String PREF_OWNER_STATICS_STR = "owner_statics_str";
    public static final String PREF_OWNER_GOAL_STR = "owner_goal_str";
    public static final String PREF_OWNER_SUMMARY_STR = "personal_owner_str";
    public static final String PREF_OWNER_CONSECUTIVE_SPORT_STR = "owner_consecutive_sport_str";
    /**
     * Older profile JSON that checkDefault reads through getUserProfileString to recover uid and
     * password when no password is stored under its own key.
     */
    public static final String PREF_USER_PROFILE = "user_profile";
    public static final String PREF_OWNER_SHOES_STR = "shoes_list_str";
    public static final String PREF_OWNER_BIKE_STR = "PREF_OWNER_BIKE_STR";
    public static final String PREF_OWNER_PHTO_URL_STR = "owner_photo_url_str";
    public static final String PREF_OWNER_WORKOUT_TYPE_STR = "workout_type_str";
    public static final String PREF_OWNER_WORKOUT_STATUS_STR = "workout_status_str";
    // pref key
    public static final String PREF_WO_CALORIE_RUN_VAL = "wo_calorie_run_val";        // workout calorie run condition value
    public static final String PREF_WO_TIME_RUN_VAL = "wo_time_run_val";            // workout time run condition value
    public static final String PREF_WO_DIST_RUN_VAL = "wo_dist_run_val";            // workout distance run condition value
    public static final String PREF_WO_COND_TYPE = "wo_cond_type";                // workout condition type
    public static final String PREF_WO_METRONOME_RUNNING_STEP = "wo_metronome_running_step";    // metronome running step
    public static final String PREF_WO_METRONOME_ONOFF = "wo_metronome_onoff";            // metronome on off status
    public static final String PREF_WO_IS_SPEED_MONITOR = "wo_is_speed_monitor";        // is speed monitor
    public static final String PREF_WO_SPEED_MONITOR_SELECTED = "wo_speed_monitor_type_selected";    // workout speed monitor type
    public static final String PREF_WO_IS_VOICE_PROMPT = "wo_is_voice_prompt";            // voice prompt on off status
    public static final String PREF_WO_VOICE_VOLUME = "wo_voice_volume";            // voice volume, range = [0-100]
    public static final String PREF_WO_IS_LAP_MODE = "wo_is_lap_mode";            // workout lap mode selected
    public static final String PREF_WO_COUNTDOWN_START = "wo_countdown_start";                // workout countdown before start
    public static final String PREF_WO_LAP_TYPE_SELECTED = "wo_lap_type_selected";        // workout lap type selected
    public static final String PREF_WO_LAP_CONDITION_SELECTED = "wo_lap_condition_selected";        // workout lap condition selected
    public static final String PREF_WO_ENABLE_AUTO_PAUSE_MODE = "pref_wo_enable_auto_pause_mode";    // auto-pause mode
    public static final String PREF_GPS_WORKOUT_TYPE_SELECTED = "gps_workout_type_selected";        // GPS workout type selected

    public static final String PREF_TOTAL_RUN_DISTANCE = "total_run_distance";    // workout total accumulated distance
    public static final String PREF_TOTAL_SPORT_TIMES = "total_sport_times";    // workout total sports times

    // GPS watch
    public static final String PREF_AC_GPS_WATCH_TYPE = "ac_gps_watch_type";        // gps watch type
    public static final String PREF_AC_GPS_WATCH_ADDRESS = "ac_gps_watch_address";    // gps watch address

    // user sport mode
    public static final String PREF_USER_SPORT_MODE = "PREF_USER_SPORT_MODE";

    public static final String PREF_READ_FITNESS_HISTORY_DONE = "PREF_READ_FITNESS_HISTORY_DONE";
    public static final String PREF_READ_FITNESS_DONE = "PREF_READ_FITNESS_DONE";

    //Check draw permission
    public static final String PREF_DRAW_OVERLAYS = "PREF_DRAW_OVERLAYS";

    public static final String PREF_SEND_CHAT_IMAGE = "PREF_SEND_CHAT_IMAGE";
    public static final String PREF_FB_UP = "pref_fb_up";
    public static final String PREF_WALL_PAGE_POSITION = "wall_page_position";
    /**
     * Set once the constructor's migration pass has run; while it is true, later instances skip
     * checkDefault.
     */
    public static final String PREF_DEFAULT_CHECKED = "pref_default_checked_240";

    /**
     * Holds the int given to setOnClientConnectionState; 0 is both the reset value and the read
     * default.
     */
    public static final String PREF_UNKNOWN_ERROR_STATUS = "PREF_UNKNOWN_ERROR_STATUS";
    public static final String PREF_DEVICE_INFO = "DEVICE_INFO";
    public static final String PREF_LAST_UPLOAD_TRAINING_ID = "last_upload_training_id";
    public static final String PREF_IS_INDOOR_RUN = "PREF_IS_INDOOR_RUN";
    public static final String PREF_WATCH_SERVICE_DESTROY = "PREF_WATCH_SERVICE_DESTROY";
    public static final String PREF_REFRESH_BIKES = "PREF_REFRESH_BIKES";
    public static final String PREF_REFRESH_SHOES = "PREF_REFRESH_SHOES";
    public static final String PREF_REFRESH_USER_SIGN_UP_INFO = "PREF_REFRESH_USER_SIGN_UP_INFO";
    public static final String PREF_REFRESH_CLUBINFO = "PREF_REFRESH_CLUBINFO";
    public static final String PREF_REFRESH_SPORT_MODE = "PREF_REFRESH_SPORT_MODE";
    public static final String PREF_NEW_HOME_USER_INFO = "PREF_NEW_HOME_USER_INFO";
    public static final String PREF_NEW_HOME_USER_BEST_RACES = "PREF_NEW_HOME_USER_BEST_RACES";
    public static final String PREF_UNREAD_MESSAGE = "PREF_UNREAD_MESSAGE";
    public static final String PREF_UNREAD_NOTIFICATION = "PREF_UNREAD_NOTIFICATION";
    public static final String PREF_PRESENT_APP = "PREF_PRESENT_APP";
    public static final String PREF_RACE_COUNT = "PREF_RACE_COUNT";
    public static final String PREF_PRIVACY = "PREF_PRIVACY";
    public static final String PREF_WAKE_UP_APP = "PREF_WAKE_UP_APP";
    /**
     * Backs setRecordFinishStatus and getRecordFinishStatus, which read false when nothing is
     * stored.
     */
    public static final String PREF_IS_CONNECT_NETWORK = "PREF_IS_CONNECT_NETWORK";
    public static final String PREF_MAP_TYPE = "PREF_MAP_TYPE";
    public static final String PREF_SHOW_GPS_WARNING = "PREF_SHOW_GPS_WARNING";
    public static final String PREF_BONDED_DEVICE = "PREF_BONDED_DEVICE";
    public static final String PREF_ACTIVITY_MATERIAL = "PREF_ACTIVITY_MATERIAL";
    public static final String PREF_GOMORE_DEVICE_ID = "PREF_GOMORE_DEVICE_ID";
    public static final String PREF_UPDATE_GOMORE = "PREF_UPDATE_GOMORE";
    public static final String PREF_UPLOAD_TRACK = "PREF_UPLOAD_TRACK";
    public static final String PREF_COMMAND_EXPIRED = "PREF_COMMAND_EXPIRED";
    public static final String PREF_API_VERSION = "pref_api_version";
    /**
     * isApiEqualCurVersion compares the stored PREF_API_VERSION with this value, and
     * setApi2CurVersion writes it.
     */
    public static final String CUR_API_VERSION = "1.0";
    public static final String GCM_REGISTRATION_COMPLETE = "registrationComplete";
    public static final String GCM_REGISTRATION_ID = "registrationId";
    public static final String GCM_SENT_TOKEN_TO_SERVER = "sentTokenToServerNew";
    public static final String PREF_GCM_MESSAGE = "PREF_GCM_MESSAGE";
    public static final String PREF_RACE_CONDITION = "PREF_RACE_CONDITION";
    public static final String PREF_RACE_CONDITION_UPDATE = "PREF_RACE_CONDITION_UPDATE";
    public static final String PREF_RACE_MODELS = "PREF_RACE_MODELS";
    public static final String PREF_SLIDE_BANNER = "PREF_SLIDE_BANNER";
    public static final String PREF_DRAG_ICON = "PREF_DRAG_ICON";
    public static final String PREF_DISPLAY_HOME_SPORT_INFO = "PREF_DISPLAY_HOME_SPORT_INFO";
    /**
     * Screen size in dp written by refreshDisplayMetrics; the getters read 0 until that has run.
     */
    public static final String PREF_DISPLAY_WIDTH = "PREF_DISPLAY_WIDTH";
    public static final String PREF_DISPLAY_HEIGHT = "PREF_DISPLAY_HEIGHT";
    public static final String PREF_WORKOUT_ATTRIBUTE = "PREF_WORKOUT_ATTRIBUTE";
    public static final String PREF_FROM_FRAG_NAME = "PREF_FROM_FRAG_NAME";
    public static final String PREF_WATCH_SETTING_REFRESH = "PREF_WATCH_SETTING_REFRESH";
    public static final String PREF_ONLINE_RACE_STATUE = "PREF_ONLINE_RACE_STATUE";
    public static final String PREF_USER_START_DATE = "PREF_USER_START_DATE";
    public static final String PREF_DAILY_STEP = "PREF_DAILY_STEP";
    public static final String PREF_CART_ITEMS_COUNT = "PREF_CART_ITEMS_COUNT";
    public static final String PREF_CVS_RETURN = "PREF_CVS_RETURN";
    public static final String PREF_AVERAGE_STRIDE = "PREF_AVERAGE_STRIDE";
    public static final String PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW = "workout_new_voice_prompt_flow";
    public static final String PREF_CHOOSE_PHOTO = "PREF_CHOOSE_PHOTO";
    public static final String PREF_SEARCH_HISTORY = "PREF_SEARCH_HISTORY";
    public static final String PREF_DOWNLOAD_FW_FILE_NAME = "PREF_DOWNLOAD_FW_FILE_NAME";

    // number
    public static int unreadMessageCount;
    /**
     * These static counters are shared by every instance in the process and summed by
     * getBadgeNumber. They are plain fields held in memory and are not read from or written to the
     * preferences in this class.
     */
    public static int unreadNotificationCount;
    public static int cartItemsCount;
    /**
     * Created lazily by getStrMgr and reused on later calls.
     */
    private MWStringMgr _str_mgr;
    /**
     * Opened in the constructor. Many methods null-check it and fall back to a default value or
     * skip the write.
     */
    private SharedPreferences _s_pref;
    private Context _ctx;
    public static int notificationUid;
    public static int numFeedbackComment;
    public static List<String> messageGCM= new ArrayList<>();
    public final static int RANKING_THIS_MONTH       = 1;
    public final static int RANKING_LAST_MONTH     = 2;
    public final static int RANKING_THIS_WEEK         = 3;
    public final static int RANKING_LAST_WEEK         = 4;

    public static final Boolean NEW_NOTIFY = true;

    //constructor
    @SuppressWarnings("ResourceType")
    public MwPref(Context cx) {
        _ctx = cx;
        // With MODE_MULTI_PROCESS the platform reloads the file when another process has changed
        // it, so a separate process of the app can share these settings.
        _s_pref = _ctx.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);

        // The flag is written only after checkDefault returns, so it records a finished migration
        // pass. After that, constructing MwPref costs one boolean read.
        if (!isDefaultChecked()) {
            checkDefault();
            setDefaultChecked();
        }
    }

    public Context getContext() {
        return _ctx;
    }

    /**
     * Upgrade path from the older single profile entry. Only when no password is stored does it
     * parse PREF_USER_PROFILE as JSON and copy any non-null uid and password fields into their own
     * keys. The email field is read and discarded, and a string that is not valid JSON is only
     * logged.
     */
    private void checkDefault() {
        // check with USER_PROFILE
        String uid, password;

        password = getPassword();
        if (password == null) { // use USER_PROFILE to upgrade!
            String user = getUserProfileString();
            if (user != null) {
                try {
                    JSONObject obj = new JSONObject(user);
                    if (!obj.isNull("uid")) {
                        uid = obj.getString("uid");
                        setUid(uid);
                    }
                    if (!obj.isNull("email")) {
                        obj.getString("email"); // skip
                    }
                    if (!obj.isNull("password")) {
                        password = obj.getString("password");
                        setPassword(password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isDefaultChecked() {
        if (_s_pref != null) {
            return _s_pref.getBoolean(PREF_DEFAULT_CHECKED, false); // if not get, means not checked!
        } else {
            return false;
        }
    }

    private void setDefaultChecked() {
        if (_s_pref != null) {
            // commit() writes synchronously, so the flag is on disk before the constructor
            // returns.
            _s_pref.edit().putBoolean(MwPref.PREF_DEFAULT_CHECKED, true).commit();
        }
    }

    /**
     * True only when a version string is stored and equals CUR_API_VERSION. A fresh install or a
     * null handle reports false until setApi2CurVersion has run.
     */
    public boolean isApiEqualCurVersion() {
        String ver = null;
        if (_s_pref != null) {
            ver = _s_pref.getString(PREF_API_VERSION, null);
        }
        if (ver != null && TextUtils.equals(ver, CUR_API_VERSION)) {
            return true;
        } else {
            return false;
        }
    }

    public void setApi2CurVersion() {
        if (_s_pref != null) {
            _s_pref.edit().putString(PREF_API_VERSION, CUR_API_VERSION).commit();
        }
    }

    /**
     * Appends " v" and the package versionName to the app_name resource, e.g. name "App" and
     * version "2.3" give "App v2.3". If the package lookup fails, the bare resource name is
     * returned.
     */
    public String getAppName() {
        String appname = _ctx.getResources().getString(R.string.app_name);
        String str_append;
        try {
            PackageManager manager = _ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(_ctx.getPackageName(), PackageManager.GET_META_DATA);

            str_append = " v";
            appname = appname + str_append;
            appname = appname + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appname;
    }

    /**
     * Returns the package versionName, or "0" when the package lookup fails.
     */
    public String getAppVersion() {
        String version = "0";
        try {
            PackageManager manager = _ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(_ctx.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Returns versionCode as a decimal string, e.g. 57 becomes "57". If the package is not found,
     * it logs the error and returns an empty string.
     */
    public String getVersionCode() {
        String versioncode = "";
        try {
            PackageInfo pInfo = _ctx.getPackageManager().getPackageInfo(
                    _ctx.getPackageName(), PackageManager.GET_META_DATA);
            versioncode = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * Reads false until setDBInit(true) has been committed.
     */
    public boolean isDBInit() {
        if (_s_pref != null) {
            return _s_pref.getBoolean(PREF_INIT_DB, false);
        } else {
            return false;
        }
    }

    public void setDBInit(boolean v) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_INIT_DB, v).commit();
        }
    }

    public boolean isIndoorRun() {
        if (_s_pref != null) {
            return _s_pref.getBoolean(PREF_IS_INDOOR_RUN, false);
        } else {
            return false;
        }
    }

    public void setIndoorRun(boolean v) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_IS_INDOOR_RUN, v).commit();
        }
    }

    /**
     * Builds the MWStringMgr on the first call and reuses it afterwards; returns null when no
     * context is held.
     */
    public MWStringMgr getStrMgr() {
        if (_str_mgr == null && _ctx != null) {
            _str_mgr = new MWStringMgr(_ctx);
        }
        return _str_mgr;
    }

    /**
     * Sets exactly one of the two login flags depending on is_fblogin, then stores signature,
     * password and uid, each with its own synchronous commit.
     */
    public void setLogin(String uid, String pwd, String signature, boolean is_fblogin) {
        if (_s_pref != null) {
            if (is_fblogin) {
                _s_pref.edit().putBoolean(MwPref.PREF_ISFBLOGIN, true).commit();
            } else {
                _s_pref.edit().putBoolean(MwPref.PREF_LOGIN, true).commit();
            }
            setSignature(signature);
            setPassword(pwd);
            setUid(uid);
        }
    }

    /**
     * Clears both login flags and removes the stored password, but keeps uid and signature. getUid
     * therefore still returns the last user after logout.
     */
    public void setLogout() {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_LOGIN, false).commit();
            _s_pref.edit().putBoolean(MwPref.PREF_ISFBLOGIN, false).commit();
            _s_pref.edit().remove(MwPref.PREF_PASSWORD).commit();
        }
    }

    /**
     * The user counts as logged in when either flag is set and a UserProfile can still be built
     * from the cached owner info. If a flag is set but getUserProfile returns null, setLogout runs
     * as a side effect and false is returned. isFBLogin is consulted only when the normal login
     * flag is false.
     */
    public boolean isLogin() {
        boolean is_login = false;
        boolean is_fblogin = false;

        is_login = isUserLogin();
        if (!is_login) {
            is_fblogin = isFBLogin();
        }

        is_login = is_login || is_fblogin;

        if (is_login) {
            UserProfile profile = getUserProfile();
            if (profile == null) {
                is_login = false;
                setLogout();
            }
        }
        return is_login;
    }

    boolean isUserLogin() {
        if (_s_pref != null) {
            return _s_pref.getBoolean(MwPref.PREF_LOGIN, false);
        } else {
            return false;
        }
    }

    public boolean isFBLogin() {
        if (_s_pref != null) {
            return _s_pref.getBoolean(MwPref.PREF_ISFBLOGIN, false);
        } else {
            return false;
        }
    }

    /**
     * Returns null until a login or the constructor migration has stored a uid.
     */
    public String getUid() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_UID, null);
        } else {
            return null;
        }
    }

    public void setUid(String uid) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_UID, uid).commit();
        }
    }

    public String getPassword() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_PASSWORD, null);
        } else {
            return null;
        }
    }

    public void setPassword(String pwd) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_PASSWORD, pwd).commit();
        }
    }

    public String getSignature() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_SIGNATURE, null);
        } else {
            return null;
        }
    }

    public void setSignature(String signature) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_SIGNATURE, signature).commit();
        }
    }

    // json OwnerInfo
    public String getOwnerInfoStr() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_INFO_STR, null);
        } else {
            return null;
        }
    }

    /**
     * Unlike the shoes, bike, photo and workout setters, this accepts null; putString with a null
     * value removes the key, which makes getUserProfile return null.
     */
    public void setOwnerInfoStr(String str) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_INFO_STR, str).commit();
        }
    }

    public String getOwnerStaticsStr() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_STATICS_STR, null);
        } else {
            return null;
        }
    }

    /**
     * Accepts null, which removes the entry, so getUserProfile then skips applying statistics.
     */
    public void setOwnerStaticsStr(String str) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_STATICS_STR, str).commit();
        }
    }

    public String getOwnerGoalStr() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_GOAL_STR, null);
        } else {
            return null;
        }
    }

    /**
     * The goal JSON is applied to the profile's goal object by getUserProfile; a null value
     * removes the entry.
     */
    public void setOwnerGoalStr(String str) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_GOAL_STR, str).commit();
        }
    }

    public String getOwnerSummaryStr()
    {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_SUMMARY_STR, null);
        } else {
            return null;
        }
    }

    /**
     * Stored summary JSON is passed to UserProfile.setUserSummary during getUserProfile.
     */
    public void setOwnerSummaryStr(String str) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_SUMMARY_STR, str).commit();
        }
    }

    public String getOwnerConsecutiveSportStr() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_CONSECUTIVE_SPORT_STR, null);
        } else {
            return null;
        }
    }

    /**
     * Stored consecutive-sport JSON is passed to UserProfile.setUserConsecutiveSport during
     * getUserProfile.
     */
    public void setOwnerConsecutiveSportStr(String str) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_CONSECUTIVE_SPORT_STR, str).commit();
        }
    }

    /**
     * A null list is ignored rather than written, so the previously stored shoes string remains.
     */
    public void setOwnerShoes(String shoes) {
        if (_s_pref != null && shoes != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_SHOES_STR, shoes).commit();
        }
    }

    public String getOwnerShoes() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_SHOES_STR, null);
        } else {
            return null;
        }
    }

    /**
     * Like setOwnerShoes, a null string is ignored and the old value stays.
     */
    public void setPrefOwnerBikeStr(String mstr) {
        if (_s_pref != null && mstr != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_BIKE_STR, mstr).commit();
        }
    }

    public String getPrefOwnerBikeStr() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_BIKE_STR, null);
        } else {
            return null;
        }
    }

    /**
     * A null url is ignored, so isSameOwnerPhotoUrlStr keeps comparing against the last non-null
     * url.
     */
    public void setOwnerPhotoUrlStr(String url) {
        if (_s_pref != null && url != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_PHTO_URL_STR, url).commit();
        }
    }

    public String getOwnerPhotoUrlStr() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_PHTO_URL_STR, null);
        } else {
            return null;
        }
    }

    // for update user photo
    public boolean isSameOwnerPhotoUrlStr(String url) {
        // An empty or null incoming url counts as the same (true). When nothing is stored, any
        // non-empty url counts as different (false). Otherwise the strings are compared exactly,
        // e.g. "a.png" against a stored "a.png" gives true.
        if (url == null || TextUtils.isEmpty(url)) {
            return true;
        }
        String in_str = getOwnerPhotoUrlStr();
        if (in_str == null || TextUtils.isEmpty(in_str)) {
            return false;
        }
        return TextUtils.equals(url, in_str);
    }

    /**
     * Null JSON is ignored; any other string replaces the stored workout types unparsed.
     */
    public void setWorkoutTypeStr(String json_str) {
        if (_s_pref != null && json_str != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_WORKOUT_TYPE_STR, json_str).commit();
        }
    }

    public String getWorkoutTypeStr() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_WORKOUT_TYPE_STR, null);
        } else {
            return null;
        }
    }

    /**
     * Null JSON is ignored; any other string replaces the stored workout status unparsed.
     */
    public void setWorkoutStatusStr(String json_str) {
        if (_s_pref != null && json_str != null) {
            _s_pref.edit().putString(MwPref.PREF_OWNER_WORKOUT_STATUS_STR, json_str).commit();
        }
    }

    public String getWorkoutStatusStr() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_OWNER_WORKOUT_STATUS_STR, null);
        } else {
            return null;
        }
    }

    /**
     * Selects between the new and the original voice prompt flow.
     * @param isNewVoicePromptFlow true: new voice prompt flow
     *                             false: original voice prompt flow
     */
    public void setWorkoutNewVoicePromptFlow(boolean isNewVoicePromptFlow) {
        // apply() updates the in-memory copy at once and writes to disk in the background, unlike
        // the synchronous commit() used by most setters here.
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW, isNewVoicePromptFlow).apply();
        }
    }

    /**
     * Reads true both when the key is absent and when the handle is null, so the new flow is the
     * default.
     */
    public boolean getWorkoutNewVoicePromptFlow() {
        return _s_pref == null || _s_pref.getBoolean(MwPref.PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW, true);
    }

    /**
     * Rebuilds the profile from up to seven cached JSON strings. UserProfile.getInstance parses
     * the owner info string first, and each other string that is present is then applied to that
     * object. Missing pieces are skipped, so a profile can lack stats or goal. If the owner info
     * is absent or yields no profile, null is returned, which isLogin treats as logged out. A new
     * object is built on each call.
     */
    public UserProfile getUserProfile() {
        String str = getOwnerInfoStr();
        UserProfile info = null;
        if (str != null) {
            info = UserProfile.getInstance(str, true);
            if (info != null) {
                String staticsstr = this.getOwnerStaticsStr();
                if (staticsstr != null) {
                    info.setUserStat(staticsstr);
                }
                String goalstr = this.getOwnerGoalStr();
                if (goalstr != null) {
                    info.goal.set(goalstr);
                }
                String summarystr = getOwnerSummaryStr();
                if (summarystr != null) {
                    info.setUserSummary(summarystr);
                }
                String consecutivestr = getOwnerConsecutiveSportStr();
                if (consecutivestr != null) {
                    info.setUserConsecutiveSport(consecutivestr);
                }
                String newhomeusrinfo = getNewHomeUserInfo();
                if (newhomeusrinfo != null) {
                    info.setNewHomeUserInfo(newhomeusrinfo);
                }
                String usrbestraces = getUserBestRaces();
                if (usrbestraces != null) {
                    info.setUserBestRaces(usrbestraces);
                }
            }
        }
        return info;
    }

    /**
     * Returns 1 when no profile can be built, otherwise the profile's unit field. Each call
     * rebuilds the whole profile from its cached strings.
     */
    public int getUserDistanceUnit() {
        UserProfile profile = getUserProfile();
        if (profile == null) {
            return 1;
        } else {
            return profile.unit;
        }
    }

    /**
     * Legacy entry read by checkDefault; null when it was never stored.
     */
    public String getUserProfileString() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_USER_PROFILE, null);
        } else {
            return null;
        }
    }

    public void setServiceWorkoutVoiceEncouragement(boolean value) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean("preference_voice_encouragement", value).commit();
        }
    }

    /**
     * Reads true when the key was never written, but false when the handle is null.
     */
    public boolean getServiceWorkoutVoiceEncouragement() {
        if (_s_pref != null) {
            return _s_pref.getBoolean("preference_voice_encouragement", true);
        }
        return false;
    }

    public void setServiceWorkoutMetronomeContinue(boolean value) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean("preference_metronome_continue", value).commit();
        }
    }

    /**
     * Same defaults as the voice encouragement getter: true when never written, false without a
     * handle.
     */
    public boolean getServiceWorkoutMetronomeContinue() {
        if (_s_pref != null) {
            return _s_pref.getBoolean("preference_metronome_continue", true);
        }
        return false;
    }

    /**
     * The root is the app's external files directory plus PREF_M1_FOLDER. A missing directory is
     * created with mkdir, which creates only the last path element, and the path is then recorded
     * under PREF_M1_FOLDER. The path is recomputed on every call rather than read back from the
     * preferences.
     */
    public String getM1FolderNew() {
        String path = _ctx.getExternalFilesDir(null) + File.separator + PREF_M1_FOLDER;
        File jpgFile = new File(path);
        if (jpgFile.isDirectory() == false) {
            debugMkdir("getM1FolderNew", path);
            jpgFile.mkdir();
            _s_pref.edit().putString(PREF_M1_FOLDER, path).commit();
        }

        return path;
    }

    /**
     * The folder helpers below go through this alias, so changing the root here moves the whole
     * tree.
     */
    public String getM1Folder() {
        return getM1FolderNew();
    }

    /**
     * The full path is cached in the preferences on the first call and reused afterwards, even if
     * the root later resolves to a different location. The directory itself is recreated whenever
     * it is missing. With a null handle nothing is cached and null is returned after an error log.
     */
    public String getUserSubFolder() {
        String root_folder = getM1Folder();
        String user_folder = null;
        if (_s_pref != null) {
            user_folder = _s_pref.getString(PREF_USER_SFOLDER, null);
            if (user_folder == null && root_folder != null) {
                user_folder = root_folder + File.separator + PREF_USER_SFOLDER;
                _s_pref.edit().putString(PREF_USER_SFOLDER, user_folder).commit();
            }
        }

        if (user_folder != null) {
            File jpgFile = new File(user_folder);
            if (jpgFile.isDirectory() == false) {
                debugMkdir("getUserSubFolder", user_folder);
                jpgFile.mkdir();
            }
        } else {
            Log.e(TAG, "getUserSubFolder folder null!");
        }
        return user_folder;
    }

    // Get screenshot folder
    public String getScrrenshotSubFolder() {
        // Same cached-path scheme as getUserSubFolder under the screenshot key, but a null result
        // is returned without logging.
        String root_folder = getM1Folder();
        String user_folder = null;
        if (_s_pref != null) {
            user_folder = _s_pref.getString(PREF_SCREENSHOT_SFOLDER, null);
            if (user_folder == null && root_folder != null) {
                user_folder = root_folder + File.separator + PREF_SCREENSHOT_SFOLDER;
                _s_pref.edit().putString(PREF_SCREENSHOT_SFOLDER, user_folder).commit();
            }
        }

        if (user_folder != null) {
            File jpgFile = new File(user_folder);
            if (jpgFile.isDirectory() == false) {
                debugMkdir("getScrrenshotSubFolder", user_folder);
                jpgFile.mkdir();
            }
        }
        return user_folder;
    }

    // rotate a photo and save to local path and then return rotate bitmap
    public Bitmap rotateBitmap(String src_path, Bitmap src_bmp, int rotate, boolean saveToLocalPath) {
        // The source is first scaled with Consts.scaleDown against Consts.MAX_IMAGE_SIZE, then
        // rotated by the given degrees through a Matrix into a new bitmap. When saving, the result
        // overwrites src_path as PNG whatever that file's original format was. Write failures are
        // only logged, and the rotated bitmap is still returned.
        Bitmap process_bmp = Consts.scaleDown(src_bmp, Consts.MAX_IMAGE_SIZE, true);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap rotatedBitmap = Bitmap.createBitmap(process_bmp , 0, 0, process_bmp.getWidth(), process_bmp.getHeight(), matrix, false);
        if (saveToLocalPath == true) { // save to local Path
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(src_path);
                // PNG is a lossless format, the compression factor (100) is ignored
                rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }  catch (Exception e ) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // createBitmap can return the source object itself when the matrix leaves the image
        // unchanged, e.g. a rotation of 0. The scaled bitmap is therefore recycled only when it
        // differs from the returned one; recycling a shared object would invalidate the result.
        if (rotatedBitmap != process_bmp && !process_bmp.isRecycled()) {
            process_bmp.recycle();
            process_bmp = null;
            System.gc();
        }
        return rotatedBitmap;
    }

    /**
     * Returns root/Temp/filename and creates the Temp directory if needed. The file itself is
     * neither created nor cleared.
     */
    public String getTempImagePath(String filename) {
        String path = getM1Folder();
        if (path != null) {
            path = path + File.separator + "Temp";
            File jpgFile = new File(path);
            if (jpgFile.isDirectory() == false) {
                debugMkdir("getTempImagePath", path);
                jpgFile.mkdir();
            }
            path = path + File.separator + filename;
        }
        return path;
    }

    /**
     * Logs at error level with the caller's name, e.g. "getLogSubFolder mkdir folder>> " followed
     * by the path.
     */
    private void debugMkdir(String caller, String folder) {
        Log.e(TAG, caller + " mkdir folder>> " + folder);
    }

    /**
     * The current avatar lives at user/user.png. createNewImage writes a candidate to
     * user/new_user.png, and replaceNewImage promotes that candidate.
     */
    public String getUserImagePath() {
        String user_folder = getUserSubFolder();
        return user_folder + File.separator + "user.png";
    }

    public String getUserNewImagePath() { // for processing new photo
        String user_folder = getUserSubFolder();
        return user_folder + File.separator + "new_user.png";
    }

    // replace user image
    public void replaceNewImage(String src_path) {
        // Only when new_user.png exists is the old user.png deleted and the candidate renamed over
        // it, so calling this with no candidate keeps the current photo.
        File new_img_path = new File(getUserNewImagePath());
        if (new_img_path.isFile() == true) {
            File old_img_path = new File(getUserImagePath());
            if (old_img_path.isFile() == true) {
                old_img_path.delete();
            }
            new_img_path.renameTo(new File(getUserImagePath()));
        }
    }

    // create user photo
    public String createNewImage(String src_path) {
        // Any previous candidate is deleted first, so a missing source or a failed decode leaves
        // no candidate behind. The source is decoded through GdPicture.getBitmap with a 320 by 320
        // target and written as PNG to new_user.png, and that path is returned. A write error
        // returns null. Once decoded, the bitmap is recycled in the finally block on both success
        // and failure, so callers get only the file path.
        final int needSize = 320;
        // del the old process bitmap
        File new_img_path = new File(getUserNewImagePath());
        if (new_img_path.isFile() == true) {
            new_img_path.delete();
        }
        File src_img_path = new File(src_path);
        if (src_img_path.isFile() == true) {
            Bitmap new_pick_bmp = GdPicture.getBitmap(src_path, needSize, needSize);
            if (new_pick_bmp != null) {
                File new_user_path = new File(getUserNewImagePath());
                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(new_user_path);
                    new_pick_bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    return getUserNewImagePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!new_pick_bmp.isRecycled()) {
                        new_pick_bmp.recycle();
                        new_pick_bmp = null;
                    }
                }
            }
        }
        return null; // fail
    }

    /**
     * Returns user/tmp_map.png after deleting any file already there, so the caller writes to a
     * fresh path.
     */
    public String getTempMapPath() {
        // temp Map path
        String tmp_map_path = getUserSubFolder() + File.separator + "tmp_map.png";
        // clean exist file
        File chk_map_path = new File(tmp_map_path);
        if (chk_map_path.isFile() == true) {
            chk_map_path.delete();
        }
        return tmp_map_path;
    }

    /**
     * The name is derived from the id, e.g. track 42 maps to user/mtrack_42.gpx. This getter
     * leaves an existing file in place, while newTrackGPXPath deletes it first.
     */
    public String getTrackGPXPath(long track_id) {
        String user_folder = getUserSubFolder();
        return user_folder + File.separator + "mtrack_" + String.valueOf(track_id) + ".gpx";
    }

    /**
     * Use this when starting a new recording, so that stale content for the same id is removed
     * before writing.
     */
    public String newTrackGPXPath(long track_id) {
        String usr_trk_gpx = getTrackGPXPath(track_id);
        // clean exist file
        File chk_gpx_path = new File(usr_trk_gpx);
        if (chk_gpx_path.isFile() == true) {
            chk_gpx_path.delete();
        }
        return usr_trk_gpx;
    }

    /**
     * Same cached-path scheme as getUserSubFolder under the log key.
     */
    public String getLogSubFolder() {
        String root_folder = getM1Folder();
        String log_folder = null;
        if (_s_pref != null) {
            log_folder = _s_pref.getString(PREF_LOG_SFOLDER, null);
            if (log_folder == null && root_folder != null) {
                log_folder = root_folder + File.separator + PREF_LOG_SFOLDER;
                _s_pref.edit().putString(PREF_LOG_SFOLDER, log_folder).commit();
            }
        }

        if (log_folder != null) {
            File jpgFile = new File(log_folder);
            if (jpgFile.isDirectory() == false) {
                debugMkdir("getLogSubFolder", log_folder);
                jpgFile.mkdir();
            }
        }
        return log_folder;
    }

    /**
     * Returns the absolute paths of every entry in the log folder, files and subdirectories alike,
     * in the unspecified order of listFiles. An empty folder or a failed listing returns null
     * rather than an empty array.
     */
    public String[] getLogFiles() {
        String log_folder = getLogSubFolder();
        File[] files = new File(log_folder).listFiles();
        if ((files != null ? files.length : 0) == 0) {
            return null;
        }
        String[] paths = new String[files.length];
        int i = 0;
        for (File file : files) {
            paths[i++] = file.getAbsolutePath();
        }
        return paths;
    }

    /**
     * Same cached-path scheme under the track key.
     */
    public String getTrackSubFolder() {
        String root_folder = getM1Folder();
        String track_folder = null;
        if (_s_pref != null) {
            track_folder = _s_pref.getString(PREF_TRACK_SFOLDER, null);
            if (track_folder == null && root_folder != null) {
                track_folder = root_folder + File.separator + PREF_TRACK_SFOLDER;
                _s_pref.edit().putString(PREF_TRACK_SFOLDER, track_folder).commit();
            }
        }

        if (track_folder != null) {
            File jpgFile = new File(track_folder);
            if (jpgFile.isDirectory() == false) {
                debugMkdir("getTrackSubFolder", track_folder);
                jpgFile.mkdir();
            }
        }
        return track_folder;
    }

    // Get bins Folder
    public String getBinSubFolder() {
        // Same cached-path scheme under the bins key.
        String root_folder = getM1Folder();
        String bin_folder = null;
        if (_s_pref != null) {
            bin_folder = _s_pref.getString(PREF_BIN_SFOLDER, null);
            if (bin_folder == null && root_folder != null) {
                bin_folder = root_folder + File.separator + PREF_BIN_SFOLDER;
                _s_pref.edit().putString(PREF_BIN_SFOLDER, bin_folder).commit();
            }
        }

        if (bin_folder != null) {
            File jpgFile = new File(bin_folder);
            if (jpgFile.isDirectory() == false) {
                debugMkdir("getBinSubFolder", bin_folder);
                jpgFile.mkdir();
            }
        }
        return bin_folder;
    }

    // workout
    public void setGPSWorkoutTypeSelected(int selected) {
        // Any int is stored as given; the floor of 6 is applied only when reading, so the stored
        // value can differ from what the getter returns.
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_GPS_WORKOUT_TYPE_SELECTED, selected).commit();
       }
    }

    /**
     * The default is 6 whether the key is absent or the handle is null, so callers receive at
     * least 6 in every case, e.g. a stored 3 reads as 6 and a stored 8 as 8.
     */
    public int getGPSWorkoutTypeSelected() {
        int selected = 6;
        if (_s_pref != null) {
            selected =  _s_pref.getInt(MwPref.PREF_GPS_WORKOUT_TYPE_SELECTED, 6);
        }
        // values below 6 fall back to 6
        if (selected < 6) {
            selected = 6;
        }
        return selected;
    }

    public void setWorkoutAutoPauseMode(boolean isAutoPause) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_WO_ENABLE_AUTO_PAUSE_MODE, isAutoPause).commit();
        }
    }

    /**
     * Auto-pause reads false when never set or when the handle is null.
     */
    public boolean getWorkoutAutoPauseMode() {
        boolean isAutoPause = false;
        if (_s_pref != null) {
            isAutoPause =  _s_pref.getBoolean(MwPref.PREF_WO_ENABLE_AUTO_PAUSE_MODE, false);
        }
        return isAutoPause;
    }

    public void setWorkoutIsLapMode(boolean on_off) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_WO_IS_LAP_MODE, on_off).commit();
        }
    }

    /**
     * An absent key reads as true, but a null handle gives false.
     */
    public boolean getWorkoutIsLapMode() {
        boolean ret = false;
        if (_s_pref != null) {
            ret = _s_pref.getBoolean(MwPref.PREF_WO_IS_LAP_MODE, true);
        }
        return ret;
    }

    public void setWorkoutCountdownStart(boolean on_off) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_WO_COUNTDOWN_START, on_off).commit();
        }
    }

    /**
     * The countdown before start reads false unless it was enabled explicitly.
     */
    public boolean getWorkoutCountdownStart() {
        boolean ret = false;
        if (_s_pref != null) {
            ret = _s_pref.getBoolean(MwPref.PREF_WO_COUNTDOWN_START, false);
        }
        return ret;
    }

    public void setWorkoutLapTypeSelected(int selected) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_LAP_TYPE_SELECTED, selected).commit();
        }
    }

    /**
     * The lap type defaults to 0 when unset.
     */
    public int getWorkoutLapTypeSelected() {
        int selected = 0;
        if (_s_pref != null) {
            selected =  _s_pref.getInt(MwPref.PREF_WO_LAP_TYPE_SELECTED, 0);
        }
        return selected;
    }

    public void setWorkoutLapConditionSelected(int selected) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_LAP_CONDITION_SELECTED, selected).commit();
        }
    }

    /**
     * The lap condition defaults to 2 when unset or without a handle.
     */
    public int getWorkoutLapConditionSelected() {
        int selected = 2;
        if (_s_pref != null) {
            selected =  _s_pref.getInt(MwPref.PREF_WO_LAP_CONDITION_SELECTED, 2);
        }
        return selected;
    }

    public void setWorkoutIsVoicePrompt(boolean on_off) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_WO_IS_VOICE_PROMPT, on_off).commit();
        }
    }

    /**
     * Voice prompts read true when the key is absent and also when the handle is null, since ret
     * starts as true.
     */
    public boolean getWorkoutIsVoicePrompt() {
        boolean ret = true;
        if (_s_pref != null) {
            ret = _s_pref.getBoolean(MwPref.PREF_WO_IS_VOICE_PROMPT, ret);
        }
        return ret;
    }

    /**
     * Clamps to the 0..100 range before storing, e.g. 130 is stored as 100 and -5 as 0. A stored
     * value is therefore never the -1 marker that makes the getter fall back to the system volume.
     */
    public void setWorkoutVoiceVolume(int value) {
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_VOICE_VOLUME, value).commit();
        }
    }

    /**
     * -1 marks "never set". Because the setter's clamping keeps stored values at 0 or above, only
     * an absent key or a null handle takes the fallback path.
     */
    public int getWorkoutVoiceVolume() {
        int value = -1;
        if (_s_pref != null) {
            value = _s_pref.getInt(MwPref.PREF_WO_VOICE_VOLUME, value);
        }
        if (value == -1) {
            // fall back to the current media volume in percent
            AudioManager audioManager = (AudioManager) _ctx.getSystemService(Context.AUDIO_SERVICE);
            int current_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer arithmetic truncates, e.g. volume 7 of maximum 15 gives 700 / 15 = 46. The
            // result is returned but not stored, so later calls recompute it from the current
            // stream volume.
            value = current_volume * 100 / max_volume;
        }
        return value;
    }

    public void setWorkoutIsSpeedMonitor(boolean on_off) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_WO_IS_SPEED_MONITOR, on_off).commit();
        }
    }

    /**
     * Speed monitoring reads false unless it was turned on.
     */
    public boolean getWorkoutIsSpeedMonitor() {
        boolean ret = false;
        if (_s_pref != null) {
            ret = _s_pref.getBoolean(MwPref.PREF_WO_IS_SPEED_MONITOR, ret);
        }
        return ret;
    }

    public void setWorkoutSpeedMonitorTypeSelected(int selected) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_SPEED_MONITOR_SELECTED, selected).commit();
        }
    }

    /**
     * The monitor type defaults to 0 when unset.
     */
    public int getWorkoutSpeedMonitorTypeSelected() {
        int ret = 0;
        if (_s_pref != null) {
            ret = _s_pref.getInt(MwPref.PREF_WO_SPEED_MONITOR_SELECTED, ret);
        }
        return ret;
    }

    public void setWorkoutMetronomeOnoff(boolean on_off) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_WO_METRONOME_ONOFF, on_off).commit();
        }
    }

    /**
     * The metronome reads off unless it was turned on.
     */
    public boolean getWorkoutMetronomeOnoff() {
        boolean ret = false;
        if (_s_pref != null) {
            ret = _s_pref.getBoolean(MwPref.PREF_WO_METRONOME_ONOFF, ret);
        }
        return ret;
    }

    public void setWorkoutMetronomeRunningStep(int running_step) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_METRONOME_RUNNING_STEP, running_step).commit();
        }
    }

    public int getWorkoutMetronomeRunningStep() {
        int ret = 140;  // default = 140
        if (_s_pref != null) {
            ret = _s_pref.getInt(MwPref.PREF_WO_METRONOME_RUNNING_STEP, ret);
        }
        return ret;
    }

    /**
     * Stores which condition the workout uses. The target values are kept separately by the
     * distance, time and calorie setters below, which default to 50, 30 and 500.
     */
    public void setWorkoutCondType(int cond_type) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_COND_TYPE, cond_type).commit();
        }
    }

    /**
     * The condition type defaults to 1 when unset.
     */
    public int getWorkoutCondType() {
        int ret = 1;
        if (_s_pref != null) {
            ret = _s_pref.getInt(MwPref.PREF_WO_COND_TYPE, ret);
        }
        return ret;
    }

    public void setWorkoutDistRunVal(int distance) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_DIST_RUN_VAL, distance).commit();
        }
    }

    /**
     * The distance target defaults to 50 when unset.
     */
    public int getWorkoutDistRunVal() {
        int ret = 50;
        if (_s_pref != null) {
            ret = _s_pref.getInt(MwPref.PREF_WO_DIST_RUN_VAL, ret);
        }
        return ret;
    }

    public void setWorkoutTimeRunVal(int minutes) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_TIME_RUN_VAL, minutes).commit();
        }
    }

    public int getWorkoutTimeRunVal() {
        int ret = 30; // default = 30mins
        if (_s_pref != null) {
            ret = _s_pref.getInt(MwPref.PREF_WO_TIME_RUN_VAL, ret);
        }
        return ret;
    }

    public void setWorkoutCalorieRunVal(int calorie) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_WO_CALORIE_RUN_VAL, calorie).commit();
        }
    }

    public int getWorkoutCalorieRunVal() {
        int ret = 500; // default = 500
        if (_s_pref != null) {
            ret = _s_pref.getInt(MwPref.PREF_WO_CALORIE_RUN_VAL, ret);
        }
        return ret;
    }

    // watch
    public void setGPSWatchType(int wtype) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_AC_GPS_WATCH_TYPE, wtype).commit();
        }
    }

    /**
     * The watch type defaults to 0 when nothing has been paired or stored.
     */
    public int getGPSWatchType() {
        int wtype = 0;
        if (_s_pref != null) {
            wtype =  _s_pref.getInt(MwPref.PREF_AC_GPS_WATCH_TYPE, 0);
        }
        return wtype;
    }

    public void setGPSWatchAddress(String addr) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_AC_GPS_WATCH_ADDRESS, addr).commit();
        }
    }

    /**
     * Returns null until an address has been stored.
     */
    public String getGPSWatchAddress() {
        String addr = null;
        if (_s_pref != null) {
            addr =  _s_pref.getString(MwPref.PREF_AC_GPS_WATCH_ADDRESS, null);
        }
        return addr;
    }

    public AssetManager getAssets() {
        return _ctx.getAssets();
    }

    public void setFBUp(boolean v) {
        if(_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_FB_UP, v).commit();
        }
    }

    /**
     * Reads false when unset or when the handle is null.
     */
    public boolean getFBUp() {
        if(_s_pref != null) {
            return _s_pref.getBoolean(PREF_FB_UP, false);
        }
        return false;
    }

    /**
     * apply() makes the new position visible in this process at once while the disk write finishes
     * in the background.
     */
    public void setWallPagePosition(int position) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WALL_PAGE_POSITION, position).apply();
        }
    }

    /**
     * Defaults to 3 when unset.
     */
    public int getWallPagePosition() {
        return _s_pref.getInt(PREF_WALL_PAGE_POSITION, 3);
    }

    /**
     * Written with apply() like the other counters in this group, so rapid updates do not block
     * the caller on disk writes.
     */
    public void setTotalRunDistance(int distance) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_TOTAL_RUN_DISTANCE, distance).apply();
        }
    }

    /**
     * Reads 0 until a distance has been stored.
     */
    public int getTotalRunDistance() {
        return _s_pref.getInt(PREF_TOTAL_RUN_DISTANCE, 0); // 0 is the default value
    }

    public void setTotalSportTimes(int times) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_TOTAL_SPORT_TIMES, times).apply();
        }
    }

    /**
     * Reads 0 until a count has been stored.
     */
    public int getTotalSportTimes() {
        return _s_pref.getInt(PREF_TOTAL_SPORT_TIMES, 0); // 0 is the default value
    }

    /**
     * Stores the given int under PREF_UNKNOWN_ERROR_STATUS.
     */
    public void setOnClientConnectionState(int unk) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_UNKNOWN_ERROR_STATUS, unk).commit();
        }
    }

    /**
     * Writes 0, the same value the getter returns when nothing is stored, so a reset and a fresh
     * install read alike.
     */
    public void resetOnClientConnectionState() {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_UNKNOWN_ERROR_STATUS, 0).commit();
        }
    }

    public int getOnClientConnectionState() {
        return _s_pref.getInt(PREF_UNKNOWN_ERROR_STATUS, 0); // 0 is the default value
    }

    /**
     * Adds msg to the string set stored under pref_key and returns the new set size. A duplicate
     * msg leaves the size unchanged, e.g. adding "a" to {"a","b"} returns 2. Below Honeycomb,
     * string sets are unavailable, so nothing is stored and 0 is returned.
     */
    public int updateNotificationIdWithMessage(String pref_key, String msg) {
        int size = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // copy, the set returned by getStringSet must not be modified
            Set<String> newSet = new HashSet<>(_s_pref.getStringSet(pref_key, new HashSet<String>()));
            Log.d(TAG, "set: " + newSet);
            newSet.add(msg);
            _s_pref.edit().putStringSet(pref_key, newSet).commit();

            size = newSet.size();
        }
        return size;
    }

    /**
     * Writes an empty set instead of removing the key, so getNotificationMessages then returns an
     * empty set rather than null.
     */
    public void resetNotificationId(String pref_key) {
        if (_s_pref != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Log.d(TAG, "resetNotificationId: " + pref_key);
            // reset
            _s_pref.edit().putStringSet(pref_key, new HashSet<String>()).commit();
        }
    }

    /**
     * Returns null when the key was never written or below Honeycomb. Callers must copy the set
     * before changing it, for the same reason updateNotificationIdWithMessage copies.
     */
    public Set<String> getNotificationMessages(String pref_key) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            return _s_pref.getStringSet(pref_key, null);
        }
        return null;
    }

    /**
     * Java evaluates the default argument first, so checkDeviceInfo runs and commits a freshly
     * built string on every call before the read returns that stored value.
     */
    public String getDeviceInfo() {
        return _s_pref.getString(PREF_DEVICE_INFO, checkDeviceInfo());
    }

    /**
     * Builds "manufacturer, model, release, appVersion", e.g. "Brand, Model1, 10, 2.3". When
     * Build.MANUFACTURER is null the brand is empty and the string starts with ", ".
     */
    private String checkDeviceInfo() {
        String brand = "";
        String phone_type = "";

        if (Build.MANUFACTURER != null) {
            brand = Build.MANUFACTURER;
        }

        phone_type += brand + ", " + Build.MODEL;

        phone_type += ", " + Build.VERSION.RELEASE;

        phone_type += ", " + getAppVersion();

        if (_s_pref != null) {
            _s_pref.edit().putString(PREF_DEVICE_INFO, phone_type).commit();
        }
        return phone_type;
    }

    /**
     * training upload status
     */
    public void setLastUploadTrainingId(long training_id) {
        // Written with apply(); the getter returns 0 until an id has been stored.
        if (_s_pref != null) {
            _s_pref.edit().putLong(MwPref.PREF_LAST_UPLOAD_TRAINING_ID, training_id).apply();
        }
    }
    public long getLastUploadTrainingId() {
        return _s_pref.getLong(PREF_LAST_UPLOAD_TRAINING_ID, 0); // default value = 0
    }

    /**
     * Accepts null, which removes the entry; getUserProfile applies this string through
     * setNewHomeUserInfo when it is present.
     */
    public void setNewHomeUserInfo(String mstr) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_NEW_HOME_USER_INFO, mstr).commit();
        }
    }

    public String getNewHomeUserInfo() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_NEW_HOME_USER_INFO, null);
        } else {
            return null;
        }
    }

    /**
     * Accepts null, which removes the entry; getUserProfile applies this string through
     * setUserBestRaces when it is present.
     */
    public void setUserBestRaces(String mstr) {
        if (_s_pref != null) {
            _s_pref.edit().putString(MwPref.PREF_NEW_HOME_USER_BEST_RACES, mstr).commit();
        }
    }

    public String getUserBestRaces() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_NEW_HOME_USER_BEST_RACES, null);
        } else {
            return null;
        }
    }

    /**
     * Privacy reads 0 when unset or without a handle.
     */
    public int getUserPrivacy() {
        if (_s_pref != null) {
            return _s_pref.getInt(MwPref.PREF_PRIVACY, 0);
        } else {
            return 0;
        }
    }

    public void setUserPrivacy(int privacy) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_PRIVACY, privacy).commit();
        }
    }

    /**
     * Together with resetPrefPresentApp this toggles the flag that isPresentAppYet reports; it
     * reads false until set.
     */
    public void setPrefPresentApp() {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_PRESENT_APP, true).commit();
        }
    }
    public void resetPrefPresentApp() {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_PRESENT_APP, false).commit();
        }
    }
    public boolean isPresentAppYet() {
        if (_s_pref != null) {
            return _s_pref.getBoolean(PREF_PRESENT_APP, false);
        } else {
            return false;
        }
    }

    /**
     * Stores raw JSON under PREF_RACE_COUNT. getTempRaceCountInfo returns it unparsed, or null
     * when absent.
     */
    public void tempRaceCountInfo(String json_str) {
        if (_s_pref != null) {
            _s_pref.edit().putString(PREF_RACE_COUNT, json_str).commit();
        }
    }
    public String getTempRaceCountInfo() {
        if (_s_pref != null) {
            return _s_pref.getString(MwPref.PREF_RACE_COUNT, null);
        } else {
            return null;
        }
    }

    /**
     * Sums the four static counters, e.g. 2 messages, 1 notification, 0 feedback comments and 3
     * cart items give 6. The sum reflects whatever the current process last assigned to those
     * fields.
     */
    public static int getBadgeNumber() {
        int unreadNotfy = (unreadMessageCount + unreadNotificationCount + numFeedbackComment + cartItemsCount);
        return (unreadNotfy);
    }

    /**
     * Returns only the cart part of the badge total.
     */
    public static int getBadgeNumberCart() {
        return (cartItemsCount);
    }

    public void setRecordFinishStatus(boolean v) {
        if(_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_IS_CONNECT_NETWORK, v).commit();
        }
    }

    /**
     * Reads false when unset or when the handle is null.
     */
    public boolean getRecordFinishStatus() {
        if(_s_pref != null) {
            return _s_pref.getBoolean(PREF_IS_CONNECT_NETWORK, false);
        }
        return false;
    }

    /**
     * Decodes the url and, if requested, appends the auth info.
     */
    public String generateUrl(String base, boolean isOAuth) {
        // The whole base string is URL-decoded first, so escapes become literal characters and "+"
        // becomes a space, e.g. "a%20b" becomes "a b". When isOAuth is set, auth, token and uid
        // are form-encoded in UTF-8. They are appended after "&" if the decoded url already
        // contains "?", otherwise after "?", e.g. "x?p=1" becomes
        // "x?p=1&auth=...&token=...&uid=...".
        String ret = base;

        try {
            ret = URLDecoder.decode(ret, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        if (isOAuth == true) {
            List<NameValuePair> kv_data = new ArrayList<>();
            kv_data.add(new BasicNameValuePair("auth", MwBase.getAuth()));
            kv_data.add(new BasicNameValuePair("token", MwBase.getToken(getSignature(), getPassword())));
            kv_data.add(new BasicNameValuePair("uid", getUid()));

            String tmp = ret.contains("?") ? "&" : "?";

            ret = ret + tmp + URLEncodedUtils.format(kv_data, "UTF-8");
        }
        return ret;
    }

    /**
     * Converts the pixel size to dp using the context's density before storing, e.g. 1080 by 1920
     * pixels at density 3.0 store 360 by 640. The density comes from the context's resources, not
     * from the metrics argument.
     */
    public void refreshDisplayMetrics(DisplayMetrics metrics) {
        if (_s_pref != null && metrics != null) {
            float width = metrics.widthPixels;
            float height = metrics.heightPixels;
            width = convertPixelToDp(width);
            height = convertPixelToDp(height);
            _s_pref.edit().putFloat(PREF_DISPLAY_WIDTH, width).commit();
            _s_pref.edit().putFloat(PREF_DISPLAY_HEIGHT, height).commit();
        }
    }
    /**
     * Reads 0 until refreshDisplayMetrics has stored a width.
     */
    public float getDisplayWidth() {
        if (_s_pref != null) {
            return _s_pref.getFloat(PREF_DISPLAY_WIDTH, 0);
        } else {
            return 0;
        }
    }
    public float getDisplayHeight() {
        if (_s_pref != null) {
            return _s_pref.getFloat(PREF_DISPLAY_HEIGHT, 0);
        } else {
            return 0;
        }
    }
    /**
     * Multiplies by the screen density without rounding, e.g. 16 dp at density 2.0 gives 32 px;
     * convertPixelToDp divides by the same density.
     */
    public float convertDpToPixel(float dp){
        return dp * getDensity();
    }

    public float convertPixelToDp(float px){
        return px / getDensity();
    }

    /**
     * Read from the context's current display metrics on each call rather than cached.
     */
    public float getDensity(){
        return _ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Serializes the device object's fields to JSON with Gson and commits the result under
     * PREF_BONDED_DEVICE.
     */
    public void tempBondedDevice(BluetoothDevice object) {
        Gson gson = new Gson();
        _s_pref.edit().putString(MwPref.PREF_BONDED_DEVICE, gson.toJson(object)).commit();
    }

    /**
     * With nothing stored, the empty default makes Gson return null.
     */
    public BluetoothDevice getBondedDevice() {
        Gson gson = new Gson();
        return gson.fromJson(_s_pref.getString(MwPref.PREF_BONDED_DEVICE, ""), BluetoothDevice.class);
    }

    /**
     * Stores the list as one Gson JSON array; getActivityMaterial decodes it.
     */
    public void tempActivityMaterial(ArrayList<ActivityMaterial> object) {
        Gson gson = new Gson();
        _s_pref.edit().putString(MwPref.PREF_ACTIVITY_MATERIAL, gson.toJson(object)).commit();
    }

    /**
     * Returns a new copy of the decoded list. It returns null when nothing is stored, when the
     * JSON decodes to null or when the list is empty, so callers see null rather than an empty
     * list.
     */
    public ArrayList<ActivityMaterial> getActivityMaterial() {
        Gson gson = new Gson();
        String stringData = _s_pref.getString(MwPref.PREF_ACTIVITY_MATERIAL, "");
        if(stringData!="") {
            ArrayList<ActivityMaterial> materail = gson.fromJson(stringData, new TypeToken<ArrayList<ActivityMaterial>>(){}.getType());
            if (materail != null && materail.size() > 0) {
                ArrayList<ActivityMaterial> arrayLists = new ArrayList<>();
                for (ActivityMaterial activityMaterial : materail) {
                    arrayLists.add(activityMaterial);
                }
                return arrayLists;
            }
            else return null;
        } else {
            return null;
        }
    }

    /**
     * Reads true until setGpsWarningShow(false) is stored, but false without a handle.
     */
    public boolean gpsWarningShow() {
        if(_s_pref != null)
            return _s_pref.getBoolean(MwPref.PREF_SHOW_GPS_WARNING, true);
        else
            return false;
    }

    public void setGpsWarningShow(boolean show) {
        if(_s_pref != null)
            _s_pref.edit().putBoolean(MwPref.PREF_SHOW_GPS_WARNING, show).commit();
    }

    /**
     * One-way flag: turnOnGomoreUpdate writes only true, and this class has no method that sets it
     * back to false.
     */
    public boolean hasTurnOnGomoreUpdate() {
        if(_s_pref != null)
            return _s_pref.getBoolean(MwPref.PREF_UPDATE_GOMORE, false);
        else
            return false;
    }

    public void turnOnGomoreUpdate() {
        if(_s_pref != null)
            _s_pref.edit().putBoolean(MwPref.PREF_UPDATE_GOMORE, true).commit();
    }

    /**
     * Same one-way pattern as the update flag: turnOnUploadTrack writes only true.
     */
    public boolean hasTurnOnUploadTrack() {
        if(_s_pref != null)
            return _s_pref.getBoolean(MwPref.PREF_UPLOAD_TRACK, false);
        else
            return false;
    }

    public void turnOnUploadTrack() {
        if(_s_pref != null)
            _s_pref.edit().putBoolean(MwPref.PREF_UPLOAD_TRACK, true).commit();
    }

    /**
     * -1 means no sport mode has been stored yet.
     */
    public int getUserSportMode() {
        if(_s_pref != null) {
            return _s_pref.getInt(MwPref.PREF_USER_SPORT_MODE, -1);
        } else {
            return -1;
        }
    }

    public void setupUserSportMode(int mode) {
        if(_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_USER_SPORT_MODE, mode).commit();
        }
    }

    /**
     * -1 means no value has been stored through setupDrawOverlays yet.
     */
    public int drawOverlays() {
        if(_s_pref != null) {
            return _s_pref.getInt(MwPref.PREF_DRAW_OVERLAYS, -1);
        } else {
            return -1;
        }
    }

    public void setupDrawOverlays(int usefully) {
        if(_s_pref != null) {
            _s_pref.edit().putInt(MwPref.PREF_DRAW_OVERLAYS, usefully).commit();
        }
    }

    /**
     * Stores the whole object as Gson JSON; getRaceCondition rebuilds it.
     */
    public void tempRaceCondition(RaceCondition object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        _s_pref.edit().putString(MwPref.PREF_RACE_CONDITION, json).commit();
    }

    /**
     * With nothing stored, the empty default makes Gson return null.
     */
    public RaceCondition getRaceCondition() {
        Gson gson = new Gson();
        String json = _s_pref.getString(MwPref.PREF_RACE_CONDITION, "");
        return gson.fromJson(json, RaceCondition.class);
    }

    /**
     * Stores the list as a Gson JSON array for getRaceModelSection.
     */
    public void tempRaceModelSection(ArrayList<RaceModelSection> object) {
        Gson gson = new Gson();
        _s_pref.edit().putString(MwPref.PREF_RACE_MODELS, gson.toJson(object)).commit();
    }

    /**
     * Same copy-and-null rules as getActivityMaterial: empty, missing or undecodable data all
     * return null.
     */
    public ArrayList<RaceModelSection> getRaceModelSection() {
        Gson gson = new Gson();
        String stringData = _s_pref.getString(MwPref.PREF_RACE_MODELS, "");
        if(stringData!="") {
            ArrayList<RaceModelSection> section = gson.fromJson(stringData, new TypeToken<ArrayList<RaceModelSection>>(){}.getType());
            if (section != null && section.size() > 0) {
                ArrayList<RaceModelSection> arrayLists = new ArrayList<>();
                for (RaceModelSection activityMaterial : section) {
                    arrayLists.add(activityMaterial);
                }
                return arrayLists;
            }
            else return null;
        } else {
            return null;
        }
    }

    /**
     * The key is supplied by the caller, so several boards can be cached side by side under
     * different keys. getAdsBoard returns null for a key that was never written.
     */
    public void tempAdsBoard(String pref_key, AdsBoard object) {
        Gson gson = new Gson();
        _s_pref.edit().putString(pref_key, gson.toJson(object)).commit();
    }

    public AdsBoard getAdsBoard(String pref_key) {
        Gson gson = new Gson();
        String json = _s_pref.getString(pref_key, "");
        return gson.fromJson(json, AdsBoard.class);
    }

    public void sportInfoStatus(boolean value){
        if(_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_DISPLAY_HOME_SPORT_INFO, value).commit();
        }
    }

    /**
     * Reads false when unset or when the handle is null.
     */
    public boolean getSportInfoStatus(){
        if(_s_pref != null) {
            return _s_pref.getBoolean(MwPref.PREF_DISPLAY_HOME_SPORT_INFO, false);
        } else {
            return false;
        }
    }

    /**
     * Stores the icon list as one Gson JSON array under PREF_DRAG_ICON.
     */
    public void tempDragIcons(ArrayList<DragIcon> object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        _s_pref.edit().putString(MwPref.PREF_DRAG_ICON, json).commit();
    }

    /**
     * Returns whatever Gson builds, with no copy or emptiness check: a stored empty list comes
     * back empty and a missing entry as null. Gson's default List implementation is ArrayList,
     * which matches the declared return type.
     */
    public ArrayList<DragIcon> getDragIcons() {
        Gson gson = new Gson();
        String json = _s_pref.getString(MwPref.PREF_DRAG_ICON, "");
        return gson.fromJson(json, new TypeToken<List<DragIcon>>(){}.getType());
    }

    /**
     * Stores the banner list as one Gson JSON array under PREF_SLIDE_BANNER.
     */
    public void tempSlideBanners(ArrayList<SlideBanner> object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        _s_pref.edit().putString(MwPref.PREF_SLIDE_BANNER, json).commit();
    }

    /**
     * Same decoding as getDragIcons: empty lists stay empty and a missing entry gives null.
     */
    public ArrayList<SlideBanner> getSlideBanners() {
        Gson gson = new Gson();
        String json = _s_pref.getString(MwPref.PREF_SLIDE_BANNER, "");
        return gson.fromJson(json, new TypeToken<List<SlideBanner>>(){}.getType());
    }

    /**
     * Stores the status list as one Gson JSON array under PREF_ONLINE_RACE_STATUE.
     */
    public void tempOnlineRaceStatus(ArrayList<OnlineMarathonStatus> object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        _s_pref.edit().putString(MwPref.PREF_ONLINE_RACE_STATUE, json).commit();
    }

    /**
     * Same decoding as getDragIcons: empty lists stay empty and a missing entry gives null.
     */
    public ArrayList<OnlineMarathonStatus> getOnlineRaceStatus() {
        Gson gson = new Gson();
        String json = _s_pref.getString(MwPref.PREF_ONLINE_RACE_STATUE, "");
        return gson.fromJson(json, new TypeToken<List<OnlineMarathonStatus>>(){}.getType());
    }

    public void wakeupAppStatus(boolean value){
        if(_s_pref != null) {
            _s_pref.edit().putBoolean(MwPref.PREF_WAKE_UP_APP, value).commit();
        }
    }

    public boolean getWakeupAppStatus(){
        return false;
    }

    /**
     * Unlike generateUrl, it does not decode the url and adds version=2 after auth, token and uid.
     * The result is url + "?" + the encoded parameters, e.g. "x" becomes
     * "x?auth=...&token=...&uid=...&version=2".
     */
    public String genUrlOauth(String url) {
        String ret = null;

        List<NameValuePair> kv_data = new ArrayList<>();
        kv_data.add(new BasicNameValuePair("auth", MwBase.getAuth()));
        kv_data.add(new BasicNameValuePair("token", MwBase.getToken(getSignature(), getPassword())));
        kv_data.add(new BasicNameValuePair("uid", getUid()));
        kv_data.add(new BasicNameValuePair("version", "2"));

        ret = url + "?" + URLEncodedUtils.format(kv_data,"UTF-8");

        Log.e(TAG, "genUrlOauth>> " + url);

        return ret;
    }

    /**
     * Returns an empty string, not null, when unset or without a handle.
     */
    public String getDownloadFwFileName() {
        if (_s_pref != null)
            return _s_pref.getString(PREF_DOWNLOAD_FW_FILE_NAME, "");
        else
            return "";
    }

    /**
     * Written with apply(), so the name is visible in this process at once.
     */
    public void setDownloadFwFileName(String fileName) {
        if (_s_pref != null) {
            _s_pref.edit().putString(PREF_DOWNLOAD_FW_FILE_NAME, fileName).apply();
        }
    }

    /**
     * The key is supplied by the caller rather than fixed; an unset key reads as an empty string.
     */
    public String getGomoreDeviceId(String pref_key) {
        if (_s_pref != null)
            return _s_pref.getString(pref_key, "");
        else{
            return "";
        }
    }


    /**
     * Written with apply() under the caller's key, the same key the getter must be given.
     */
    public void setGomoreDeviceId(String pref_key, String device_id) {
        if (_s_pref != null) {
            _s_pref.edit().putString(pref_key, device_id).apply();
        }
    }

    public void updateAverageStride(final float value) {
        if (_s_pref != null){
            _s_pref.edit().putFloat(MwPref.PREF_AVERAGE_STRIDE, value).commit();
        }
    }

    /**
     * Defaults to 1.05 when unset, but 0 without a handle.
     */
    public float getAverageStride() {
        if (_s_pref != null)
            return _s_pref.getFloat(PREF_AVERAGE_STRIDE, 1.05f);
        else
            return 0;
    }
    /**
     * Stores one boolean per training, keyed by "training_" plus the id, e.g. id 17 uses the key
     * "training_17". Nothing in this class removes these keys.
     */
    public void setTrainingIndoorStatus(final long trainingId, final boolean isIndoor) {
        if (_s_pref != null){
            _s_pref.edit().putBoolean("training_" + trainingId, isIndoor).commit();
        }
    }

    /**
     * A training without a stored entry reads as not indoor.
     */
    public boolean getTrainingIndoorStatus(final long trainingId) {
        if (_s_pref != null)
            return _s_pref.getBoolean("training_" + trainingId, false);
        else
            return false;
    }

    /**
     * Stores the search keys as a Gson JSON array under PREF_SEARCH_HISTORY.
     */
    public void tempCategorySearchKeys(ArrayList<String> keys) {
        Gson gson = new Gson();
        String json = gson.toJson(keys);
        _s_pref.edit().putString(MwPref.PREF_SEARCH_HISTORY, json).commit();
    }

    /**
     * Same copy-and-null rules as getActivityMaterial: missing, undecodable or empty data all
     * return null.
     */
    public ArrayList<String> getCategorySearchKeys() {
        Gson gson = new Gson();
        String json = _s_pref.getString(MwPref.PREF_SEARCH_HISTORY, "");
        if(json!="") {
            ArrayList<String> keys = gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
            if (keys != null && keys.size() > 0) {
                ArrayList<String> arrayLists = new ArrayList<>();
                for (String activityMaterial : keys) {
                    arrayLists.add(activityMaterial);
                }
                return arrayLists;
            }
            else return null;
        } else {
            return null;
        }
    }

    /**
     * Defaults to 3 when unset, but 0 without a handle.
     */
    public int getMapType() {
        if (_s_pref != null)
            return _s_pref.getInt(PREF_MAP_TYPE, 3);
        else
            return 0;
    }

    public void setMapType(int mapType) {
        if (_s_pref != null)
            _s_pref.edit().putInt(MwPref.PREF_MAP_TYPE, mapType).commit();
    }

    /**
     * Reads 0 until a start date has been stored.
     */
    public long getUserStartingDate() {
        if (_s_pref != null)
            return _s_pref.getLong(PREF_USER_START_DATE, 0);
        else
            return 0;
    }

    public void setUserStartingDate(long date) {
        if (_s_pref != null) {
            _s_pref.edit().putLong(MwPref.PREF_USER_START_DATE, date).commit();
        }
    }

    /**
     * Reads 0 until a value has been stored through setDailyStep.
     */
    public long getDailyStep() {
        if (_s_pref != null)
            return _s_pref.getLong(PREF_DAILY_STEP, 0);
        else
            return 0;
    }

    public void setDailyStep(long date) {
        if (_s_pref != null) {
            _s_pref.edit().putLong(MwPref.PREF_DAILY_STEP, date).commit();
        }
    }

    /**
     * Same cached-path scheme as getUserSubFolder under the downloads key.
     */
    public String getDownloadFolder() {
        String root_folder = getM1Folder();
        String download_folder = null;
        if (_s_pref != null) {
            download_folder = _s_pref.getString(PREF_FOLDER_DOWNLOADS, null);
            if (download_folder == null && root_folder != null) {
                download_folder = root_folder + File.separator + PREF_FOLDER_DOWNLOADS;
                _s_pref.edit().putString(PREF_FOLDER_DOWNLOADS, download_folder).commit();
            }
        }

        if (download_folder != null) {
            File jpgFile = new File(download_folder);
            if (jpgFile.isDirectory() == false) {
                debugMkdir("getDownloadFolder", download_folder);
                jpgFile.mkdir();
            }
        }
        return download_folder;
    }

    /**
     * Same cached-path scheme under the signup key; returns null without logging when the handle
     * is null.
     */
    public String getSignUpFolder() {
        String root_folder = getM1Folder();
        String signup_folder = null;
        if (_s_pref != null) {
            signup_folder = _s_pref.getString(PREF_FOLDER_SIGNUP, null);
            if (signup_folder == null && root_folder != null) {
                signup_folder = root_folder + File.separator + PREF_FOLDER_SIGNUP;
                _s_pref.edit().putString(PREF_FOLDER_SIGNUP, signup_folder).commit();
            }
        }

        if (signup_folder != null) {
            File jpgFile = new File(signup_folder);
            if (jpgFile.isDirectory() == false) {
                debugMkdir("getSignUpFolder", signup_folder);
                jpgFile.mkdir();
            }
        }
        return signup_folder;
    }

}
