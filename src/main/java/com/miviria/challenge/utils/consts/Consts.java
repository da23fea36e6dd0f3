/*
 * Holds the app's shared constants, process-wide mutable flags and stateless helpers, and every
 * member is static, so callers use it without an instance. The helpers fall into groups:
 * permission lists merged by getPermissionAllArray, calendar math, little-endian byte decoding and
 * unsigned checksums for binary buffers, pace and speed text in kilometre or mile units, bitmap
 * scaling and rotation, and coloured TextView text. In the calendar math most methods take epoch
 * seconds, while isOverYear, getNextMonth and getPreviousMonth take milliseconds and getDateToLong
 * returns them. Non-final fields such as nextAction, watchFwVersion, trackData and the upload and
 * connection flags are unsynchronized state that any code can read or overwrite.
 */
package com.miviria.challenge.utils.consts;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.MwBinInfo;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.frgs.SportFragment;
import com.miviria.challenge.utils.UtilsMgr;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Consts {

    /**
     * Log tag for every Log call in this class except printDeviceInfo, which logs under its own
     * fixed tag.
     */
    private static final String TAG = Consts.class.getSimpleName();

    public static final Boolean NEW_SHARE_FB = true;

    public static final Boolean NEW_SPORT = true;

    /**
     * Mutable and null until some other class assigns it; nothing in this class writes it.
     */
    public static String targetFileName;

    /**
     * isAttached, isUploading, watchFwVersion, needLocationPermission and autoConnect are plain
     * static fields without volatile or locking, so a write on one thread is not guaranteed to be
     * seen at once on another.
     */
    public static Boolean isAttached = false;

    public static boolean isUploading = false;

    public static String watchFwVersion = "";

    public static boolean needLocationPermission = false;

    public static boolean autoConnect = false;

    public static final double KM_TO_M = 1000;

    /**
     * KM_TO_MI is the reciprocal of MI_TO_KM to nine decimals; strDistance and strSpeed multiply
     * by KM_TO_MI, while speedStringBySpeedMS divides by MI_TO_KM instead.
     */
    public static final double MI_TO_KM = 1.609344;

    public static final double KM_TO_MI = 0.621371192;

    public static final long RUN_TIME_PERIOD = 1000;//1000msec.

    public static final long MIN_TO_MSEC = 60 * 1000;

    public static final String TARGET_ADDRESS = "C7:49:48:37:AC:25";

    public static final int INVALID_DATA = -1;

    public static final String USER_IMAGE_FILE_NAME = "user.png";

    public static final String USER_NEW_IMAGE_FILE_NAME = "new_user.png";

    /**
     * 365 days × 86,400 seconds; leap days are not counted, the same 365-day year that
     * dayOfYearDiff and isOverYear use.
     */
    public static final long SECOND_OF_YEAR = 31536000;

    /**
     * Request codes for runtime permission prompts; distinct values let a result callback tell the
     * prompts apart, and they stay clear of the 20001-and-up activity request codes below.
     */
    public static final int REQUEST_PERMISSION_ALL = 1;

    public static final int REQUEST_PERMISSION_BLE = 101;

    public static final int REQUEST_PERMISSION_LOCATION = 102;

    public static final int REQUEST_PERMISSION_STORAGE = 103;

    public static final int REQUEST_PERMISSIONS_LOCATION_FINE = 105;

    public static final int REQUEST_PERMISSIONS_LOCATION_COARSE = 106;

    public static final int REQUEST_PERMISSION_CAMERA = 104;

    /**
     * Permission groups; getPermissionAllArray merges five of them and leaves out the single-entry
     * fine and coarse location arrays, whose entries already appear in PERMISSIONS_LOCATION.
     */
    public static final String[] PERMISSIONS_BLE = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };

    public static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String[] PERMISSIONS_OTHERS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK
    };

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    public static final String[] PERMISSIONS_LOCATION_FINE = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] PERMISSIONS_LOCATION_COARSE = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Builds one request list in the group order BLE, location, others, storage, camera, adding a
     * permission only if it is not already present, so a string shared by two groups is requested
     * once. With the arrays as declared no string repeats, so the result holds all ten entries in
     * declaration order.
     */
    public static String[] getPermissionAllArray() {
        List<String> permissionList = new ArrayList();
        for (String item : PERMISSIONS_BLE) {
            if (!permissionList.contains(item)) {
                permissionList.add(item);
            }
        }

        for (String item : PERMISSIONS_LOCATION) {
            if (!permissionList.contains(item)) {
                permissionList.add(item);
            }
        }

        for (String item : PERMISSIONS_OTHERS) {
            if (!permissionList.contains(item)) {
                permissionList.add(item);
            }
        }

        for (String item : PERMISSIONS_STORAGE) {
            if (!permissionList.contains(item)) {
                permissionList.add(item);
            }
        }

        for (String item : PERMISSIONS_CAMERA) {
            if (!permissionList.contains(item)) {
                permissionList.add(item);
            }
        }
        // toArray with an array already sized to the list fills and returns that same array.
        return permissionList.toArray(new String[permissionList.size()]);
    }


    public static final String TEMP_MAP_FILE_NAME = "tmp_map.png";
    public static final String TRACK_GPX_PRE_NAME = "mtrack_";
    public static final String TRACK_GPX_SUF_NAME = ".gpx";
    public static final String TRACK_GPX_MAME = "mtrack.gpx";
    public static final String LOG_ZIP_FILE_NAME = "logs.zip";
    /**
     * CRLF regardless of the platform's own line separator.
     */
    public static final String LINE_SEPARATOR = "\r\n";

    /**
     * Web addresses; those ending in '/', '?' or '=' are prefixes that callers complete with a
     * path, query or id, while SET_USER_LANGUAGE and GET_MAIN_RACES below are bare script names
     * with no host.
     */
    public static final String DOWNLOAD_FW_H = "https://www.racehub.example/download/firmware/MW2/";
    public static final String MW_MALL_STORE_URL = "https://www.racehub.example/store/";
    public static final String MW_MALL_VIEW_ORDER = "https://www.racehub.example/challenge/my-account?view-order=";
    public static final String MW_MALL_CART_URL = "https://www.racehub.example/store/cart-app";
    public static final String MW_MALL_CHECKOUT_URL = "https://www.racehub.example/store/checkout";
    public static final String MW_MALL_LINE_PAY_CONFIRM = "https://www.racehub.example/api/wc_v1/linePayConfirm.php";
    public static final String MW_MALL_CHOOSE_CVS_STORE = "https://www.racehub.example/api/wc_v1/chooseCVSStore.php";
    public static final String MW_MALL_CHOOSE_CVS_STORE_RETURN = "https://www.racehub.example/api/wc_v1/chooseCVSStoreReturn.php";
    public static final String CHALLENGE_MANUAL_PDF = "https://files.racehub.example/Challenge/";
    public static final String GARMIN_SYNCHRONIZE = "https://www.racehub.example/api/v1/GarminConnectSynchronize.php?";
    public static final String MW_RACE_SING_UP_URL = "https://www.racehub.example/product/event/race_sign_up/introduction.php";
    public static final String SET_USER_LANGUAGE = "setUserLanguage.php";
    public static final String SHOPPING_NOTES="https://www.racehub.example/challenge/shoppingguide";
    public static final String RANKING_APP = "https://www.racehub.example/artapp/ranking_app.php";
    public static final String DISPLAY_APP_CONTENT = "https://www.racehub.example/artapp/displayAppContent.php";
    public static final String WATCH_MANUAL="https://www.racehub.example/artapp/watchManual.php";
    public static final String RECORD_TRACK_APP = "https://www.racehub.example/artapp/route_detail_app.php";

    public static final String RETURN_INSTRUCTIONS = "https://www.racehub.example/challenge/returns";

    public static final String GET_MAIN_RACES = "getMainRaces.php";

    public static final String ADS_ON_GROUP = "ads_on_group";

    public static final String ADS_ON_HOME = "ads_on_home";

    public static final String ADS_ON_MORE = "ads_on_more";

    public static final String ADS_ON_RACE = "ads_on_race";

    public static final String ADS_ON_WALL = "ads_on_wall";

    public static final String ADS_ON_WORKOUT = "ads_on_workout";

    /**
     * Action strings matched by exact text; BC_ACTION_SHARE_FINISH is the only one whose value
     * repeats its constant name, the others are lower-case phrases.
     */
    public static final String BC_ACTION_UPDATE_DATA_FINISH = "update_data_finish";

    public static final String BC_ACTION_DEL_RECORD_FINISH = "del_record_finish";

    public static final String BC_ACTION_UPLOAD_START = "upload_start";

    public static final String BC_ACTION_UPLOAD_FINISH = "upload_finish";

    public static final String BC_ACTION_UPDATE_SHOES_FINISH = "update_shoes_finish";

    public static final String BC_ACTION_ADD_SHOES_FINISH = "add_shoes_finish";

    public static final String BC_ACTION_DEL_SHOES_FINISH = "del_shoes_finish";

    public static final String BC_ACTION_DO_CMD = "do_cmd";

    public static final String BC_ACTION_DO_POP_UP_EVENT = "do_pop_up_event";

    public static final String BC_ACTION_BLE_DEBUG = "ble_debug";

    public static final String BC_ACTION_SEARCH_FRIEND_FINISH = "search_friend_finish";

    public static final String BC_ACTION_MYWATCH_CONNECT_FINISH = "mywatch_connect_finish";

    public static final String BC_ACTION_UPDATE_GOAL_FINISH = "update_goal_finish";

    public static final String BC_ACTION_NOTIFICATION_VIEWED_FINISH = "notification_viewed_finish";

    public static final String BC_ACTION_WATCH_FW_UPDATE_START = "watch_fw_update_start";

    public static final String BC_ACTION_SHARE_FINISH = "BC_ACTION_SHARE_FINISH";

    /**
     * Upload file type codes 0 to 2; unlike most constants here they are not final, so any code
     * can reassign them.
     */
    public static int UPLOAD_FILE_TYPE_FW = 0;

    public static int UPLOAD_FILE_TYPE_ROUTE = 1;

    public static int UPLOAD_FILE_TYPE_ZIP = 2;

    /**
     * Cycling runs 50 to 110 and running 140 to 190, so the two ranges never overlap.
     */
    public static final int METRONOME_CYCLING_MIN_STEP = 50;

    public static final int METRONOME_CYCLING_MAX_STEP = 110;

    public static final int METRONOME_RUNING_MIN_STEP = 140;

    public static final int METRONOME_RUNING_MAX_STEP = 190;

    public static final String UPLOAD_RECORD_STATUS = "UPLOAD_RECORD_STATUS";

    public static final String UPLOAD_TRACK_STATUS = "UPLOAD_TRACK_STATUS";

    public static final String BACKGROUND_HANDLE = "background_hander";

    public static final String DEBUG_BLE_STATUS = "DEBUG_BLE_STATUS";

    public static final int RETRY_LIMIT = 3;

    /**
     * Command names for the "cmd" field of JSON app commands, as displayEntryContent does with
     * CMD_WEBVIEW.
     */
    public static final String CMD_WEBVIEW = "webview";

    public static final String CMD_CHALLENGE="challenge";

    public static final String CMD_CLOSE="close";

    public static final String CMD_GROUP_CHALLENGES="clubChallenges";

    public static final String CMD_CLUBVIEW="clubview";

    public static final String ACTION_REFRESH_ORDER_LIST = "ACTION_REFRESH_ORDER_LIST";

    public static final String CMD_MESSAGE ="message";

    public static final String CMD_STORE ="store";

    public static final String CMD_PRODUCT = "product";

    public static final String CMD_CATEGORY = "category";

    public static final String CMD_GROUP_ANNOUNCE = "groupAnnounce";

    public static final String CMD_VERSION_CHECK = "versionCheck";

    public static final String CMD_GET_APP_LOG = "getAppLog";

    /**
     * Menu item ids numbered 10001 to 10010, kept apart from the 20001-and-up activity request
     * codes.
     */
    public static final int MENU_USER_EDIT_ID = 10001;

    public static final int MENU_CREATE_TRAINING_RECORD_ID = 10002;

    public static final int MENU_CREATE_RACE_RECORD_ID = 10003;

    public static final int MENU_SHARE_ID = 10004;

    public static final int MENU_MUSIC_ID = 10005;

    public static final int MENU_WORKOUT_SETTING_ID = 10006;

    public static final int MENU_FEEDBACK_ID = 10007;

    public static final int MENU_RACE_ATTEND = 10008;

    public static final int MENU_RACE_ATTEND_REMOVE = 10009;

    public static final int MENU_SETTING_ID = 10010;

    public static final int LAP_BY_DIST = 0;

    public static final int LAP_BY_TIME = 1;

    public static final int LAP_BY_LOCATION = 2;

    /**
     * The LAP_COND_* values form one contiguous sequence 0 to 8 instead of restarting for each
     * LAP_BY_* kind.
     */
    public static final int LAP_COND_400M = 0;

    public static final int LAP_COND_HALF_KM = 1;

    public static final int LAP_COND_1_KM = 2;

    public static final int LAP_COND_HALF_MI = 3;

    public static final int LAP_COND_1_MI = 4;

    public static final int LAP_COND_5_MIN = 5;

    public static final int LAP_COND_10_MIN = 6;

    public static final int LAP_COND_15_MIN = 7;

    public static final int LAP_COND_GPS = 8;

    /**
     * Index values 0 to 3; the durations appear only in the names, not in the values.
     */
    public static final int SPEED_MONITOR_30SEC = 0;

    public static final int SPEED_MONITOR_60SEC = 1;

    public static final int SPEED_MONITOR_120SEC = 2;

    public static final int SPEED_MONITOR_180SEC = 3;

    /**
     * Large negative float; measured speeds here are zero or positive, so this value cannot be
     * mistaken for one.
     */
    public static final float SPEED_PAUSE_MINUS_VALUE = -10000.0f;

    public static final int GPS_STRONG = 1;

    public static final int GPS_NORMAL = 2;

    public static final int GPS_WEAK = 3;

    public static final int VOICE_PROMPT_RUN_TRACK_EVERY_LAP = 1;

    public static final int REQUEST_CAPTURE_PHOTO = 20008;

    public static final String EXTRA_VIEW_USER_JSON = "view_user_json";

    public static final String EXTRA_VIEW_USER_NAME = "view_user_name";

    public static final String EXTRA_VIEW_USER_UID = "view_user_uid";

    public static final String EXTRA_VIEW_TRAINING_RECORD_JSON = "view_training_record_json";

    public static final String EXTRA_VIEW_RACE_DETAIL_JSON = "view_race_detail_json";

    public static final String EXTRA_VIEW_RACE_ID = "view_race_id";

    public static final String EXTRA_VIEW_TRAINING_RECORD_TYPE = "view_training_record_type";

    public static final String EXTRA_VIEW_TRAINING_RECORD_WORKOUT_TYPE = "view_training_record_workout_type";

    public static final String EXTRA_VIEW_TRAINING_RECORD_TRAININGID = "view_trining_record_trainingid";

    public static final String EXTRA_VIEW_TRAINING_RECORD_TRACKID = "view_trining_record_trackid";

    public static final String EXTRA_VIEW_PHOTOS_STR = "view_photos_str";

    public static final String EXTRA_VIEW_PHOTO_IDX = "view_photo_idx";

    /**
     * Unlike the view_* keys above, these three keys use their own constant names as values.
     */
    public static final String EXTRA_RACE_ADD_RECORD_COUNTRY_ID = "EXTRA_RACE_ADD_RECORD_COUNTRY_ID";

    public static final String EXTRA_RACE_ADD_RECORD_RACE_ID = "EXTRA_RACE_ADD_RECORD_RACE_ID";

    public static final String EXTRA_RACE_ADD_RECORD_RACE_DATE = "EXTRA_RACE_ADD_RECORD_RACE_DATE";

    public static final String EXTRA_VIEW_RACE_ITEM_JSONARRAY = "view_race_item_jsonarray";

    public static final String EXTRA_VIEW_RID = "view_rid";

    public static final int WEBVIEW_TYPE_DIARY = 0;

    public static final int WEBVIEW_TYPE_WALL = 1;

    public static final int WEBVIEW_TYPE_RACE = 2;

    public static final int WEBVIEW_TYPE_PROFILE = 3;

    public static final int SHARE_TO_FB_PHOTO = 1;

    public static final int SHARE_TO_FB_TEXT = 2;

    /**
     * Sequential step codes 1 to 15 with no gaps; TEST_WRITE and DOWNLOAD_TRACK share the
     * numbering despite lacking the NEXT_ prefix.
     */
    public static final int NEXT_UPLOAD_RECORD = 1;

    public static final int NEXT_MODIFY_SETTING = 2;

    public static final int NEXT_FIRMWARE_UPGRADE = 3;

    public static final int NEXT_GOMORE_INIT_WORKOUT = 4;

    public static final int NEXT_GOMORE_INIT_LICENSE = 5;

    public static final int NEXT_READ_FIRMWARE_VERSION = 6;

    public static final int NEXT_FIRMWARE_UPGRADE_FINISH = 7;

    public static final int NEXT_READ_GOMORE_DEVICE_ID_AND_SECRET_KEY = 8;

    public static final int NEXT_UPLOAD_RECORD_NEW = 9;

    public static final int NEXT_CHECK_FIRMWARE_VERSION = 10;

    public static final int NEXT_READ_REST_HR = 11;

    public static final int NEXT_UPLOAD_RECORD_FINISH = 12;

    public static final int TEST_WRITE = 13;

    public static final int NEXT_FIRMWARE_UPGRADE_NEW = 14;

    public static final int DOWNLOAD_TRACK = 15;

    /**
     * Activity request codes 20001 to 20007, continued by REQUEST_CAPTURE_PHOTO at 20008 above.
     */
    public static final int REQ_CODE_PICK_IMAGE = 20001;

    public static final int REQ_CODE_PICK_RECORD_PHOTO = 20002;

    public static final int REQ_CODE_PICK_RACE_CERT = 20003;

    public static final int REQ_CODE_PICK_RACE_PHOTO = 20004;

    public static final int REQ_CODE_PICK_USER_SHOES_PHOTO = 20005;

    public static final int REQ_CODE_FEEDBACK_CHOOSE_PHOTO = 20006;

    public static final int REQ_CODE_FEEDBACK_TAKE_PICTURE = 20007;

    /**
     * Package-private mm:ss pattern zero-padded to two digits; every caller in this class clamps
     * minutes to 59 first, so the minute field never needs a third digit.
     */
    static final String RUN_SPEED_FORMAT = "%1$02d:%2$02d";

    /**
     * Length in pixels that scaleBitmap gives the longer side of every image.
     */
    public static final float MAX_IMAGE_SIZE = 1024.0f;

    public static final String MARKET_URL = "market://details?id=com.miviria.challenge";

    /**
     * Format selectors for getDateFormatWithType and getDateToLongNew, which do not accept the
     * same set: DATEFORMAT_YMD_2 is recognised only when parsing, DATEFORMAT_HMS and
     * DATEFORMAT_YMD_FITNESS only when formatting, and unrecognised values fall back to
     * yyyy/MM/dd.
     */
    public static final int DATEFORMAT_YMD = 0;

    public static final int DATEFORMAT_YMD_HMS = 1;

    public static final int DATEFORMAT_MD = 2;

    public static final int DATEFORMAT_HM = 3;

    public static final int DATEFORMAT_MDE = 4;

    public static final int DATEFORMAT_YMDE = 5;

    public static final int DATEFORMAT_YM = 6;

    public static final int DATEFORMAT_YMD_HM = 7;

    public static final int DATEFORMAT_YMD_2 = 8;

    public static final int DATEFORMAT_HMS = 9;

    public static final int DATEFORMAT_YMD_FITNESS = 10;

    public static final String CMD_PERSONAL = "personal";

    public static final String CMD_RACE_DETAIL = "racedetail";

    public static final String CMD_RACE_LIST = "racelist";

    public static final String CMD_RACE_RATING = "racerating";

    public static final String CMD_TRAIN_DETAIL = "traindetail";

    public static final String CMD_RECORD_MONTH_SUMMARY = "recordMonthSummary";

    public static final String CMD_ONLINE_CHECK_IN = "online_checkin";

    public static final String SYNC_EPSON = "Epson";

    /**
     * Event type codes; the numbering skips 2 and 10.
     */
    public static final int EVENT_TYPE_PERSONAL_BEST = 1;

    public static final int EVENT_TYPE_RACE_PLAN = 3;

    public static final int EVENT_TYPE_RACE_RATING = 4;

    public static final int EVENT_TYPE_SHOES_RATING = 5;

    public static final int EVENT_TYPE_FIRST_MARATHON = 6;

    public static final int EVENT_TYPE_FIRST_HALF = 7;

    public static final int EVENT_TYPE_NUMBER_OF_MARATHON = 8;

    public static final int EVENT_TYPE_NUMBER_OF_HALF = 9;

    public static final int EVENT_TYPE_RUN_DIST_500 = 11;

    public static final int EVENT_TYPE_BIKE_DIST_1000 = 12;

    public static final int EVENT_TYPE_SWIM_DIST_100 = 13;

    public static final int EVENT_TYPE_LIKE_500 = 14;

    public static final int EVENT_TYPE_NEW_SHOES = 15;

    public static final int EVENT_TYPE_CHANGE_COVER = 16;

    public static final int EVENT_TYPE_FINISH_GOAL = 17;

    public static final int EVENT_TYPE_LIKE_100 = 18;

    public static final int EVENT_TYPE_COMMENT_50 = 19;

    public static final int EVENT_TYPE_WEEK_REPORT = 20;

    public static final int EVENT_TYPE_FASTEST_5K = 21;

    public static final int EVENT_TYPE_FASTEST_10K = 22;

    public static final int EVENT_TYPE_FASTEST_21K = 23;

    public static final int EVENT_TYPE_FASTEST_42K = 24;

    public static final int EVENT_TYPE_LONGEST_DISTANCE = 25;

    public static final int EVENT_TYPE_LONGEST_TIME = 26;

    public static final int EVENT_TYPE_FIRST_RECORD = 27;

    public static final int EVENT_TYPE_RUN_DIST_50 = 28;

    public static final int EVENT_TYPE_GENERIC_BROWSER = 29;

    public static final int EVENT_TYPE_GENERIC_IMAGE = 30;

    public static final int EVENT_TYPE_GENERIC_TEXT = 31;

    public static final long MW_HELPER_UID = 490373L;

    public static final int ATTRIBUTE_NONE = -1;

    /**
     * Minus one marks no sport, the same value ATTRIBUTE_NONE and INVALID_DATA use for absence.
     */
    public static final int SPORT_MODE_NONE = -1;

    public static final int SPORT_MODE_RUN = 0;

    public static final int SPORT_MODE_RIDE = 1;

    public static final int SPORT_MODE_SWIM = 2;

    public static final int ROTATE90 = 90;

    public static final int WO_COND_TYPE_BASIC_RUN = 1;            //基本モードで運動

    public static final int WO_COND_TYPE_TIME_RUN = 2;            //タイムを指定して運動

    public static final int WO_COND_TYPE_DIST_RUN = 3;            //距離を指定して運動

    public static final int WO_COND_TYPE_CALORIE_RUN = 4;         //カロリーを指定して運動

    /**
     * The distance and calorie goals each satisfy min ≤ default ≤ max (10 ≤ 50 ≤ 999 and 100 ≤ 500
     * ≤ 3000), while the time goal has only a default.
     */
    public static final int WO_TIME_RUN_DEF_VAL = 30;

    public static final int WO_DIST_RUN_DEF_VAL = 50;

    public static final int WO_DIST_RUN_MAX_VAL = 999;

    public static final int WO_DIST_RUN_MIN_VAL = 10;

    public static final int WO_CALORIE_RUN_DEF_VAL = 500;

    public static final int WO_CALORIE_RUN_MAX_VAL = 3000;

    public static final int WO_CALORIE_RUN_MIN_VAL = 100;

    /**
     * Not final, so these workout type strings can be reassigned at run time.
     */
    public static String WORKOUT_TYPE_RUN = "run";

    public static String WORKOUT_TYPE_CYCLE = "cycle";

    /**
     * These four flags start false and nothing in this class sets them.
     */
    public static boolean fwRestHr = false;

    public static boolean autoLapNewFormat = false;

    public static boolean initGomoreRunProfile = false;

    public static boolean initGomoreCycleProfile = false;

    /**
     * Holds a step code; its initial value 0 matches none of the NEXT_* constants, which start at
     * 1.
     */
    public static int nextAction = 0;

    /**
     * Private with no setter in this class; at its value 0, showDebug returns true only when
     * called with 0.
     */
    private static int debugMode = 0;

    public static final Boolean NEW_SUMMARY_INFO = true;

    public static final String FW_CHECK_GOMORE = "3.0.07";

    public static final String FW_CHECK_REST_HR = "3.0.19";

    public static final String FW_CHECK_AUTO_LAP_NEW = "3.0.21";

    public static final String FW_CHECK_UPGRADE_NEW = "3.0.60";

    /**
     * Both arrays are null until other code stores data, so readers have to check for null first.
     */
    public static byte[] initWorkoutData = null;

    public static byte[] gomoreLicense = null;

    /**
     * Boxed and reassignable; as a generateBounds distance it is in degrees, and 0.0004° of
     * latitude is roughly 44 m.
     */
    public static Double BOUNDS_PADDING = 0.0004;

    /**
     * Returns true for every locale whose language is "zh", whatever the country, because all
     * three country branches set the same result; any other language gives false. The country is
     * lowercased first because Locale reports country codes in upper case.
     */
    public static boolean isLanguageChinese() {
        boolean result = false;
        Locale current = Locale.getDefault();
        String lang = current.getLanguage();
        String country = current.getCountry().toLowerCase();
        if ("zh".equals(lang)) {
            if ("cn".equals(country)) {
                result = true;
            } else if ("tw".equals(country)) {
                result = true;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when type equals debugMode or when debugMode is DEBUG_MODE_ALL. DEBUG_MODE_UI and
     * DEBUG_MODE_CHECK_TRAINING share the value 1, so a check for either also passes for the
     * other.
     */
    public static boolean showDebug(int type) {
        boolean result = false;
        if (debugMode == type) {
            result = true;
        } else if (debugMode == DEBUG_MODE_ALL) {
            result = true;
        }
        return result;
    }

    /**
     * Counts days between two epoch-second times by calendar year and day of year in the default
     * time zone, with start and end in either order. Within one year the count is inclusive, so
     * days 10 and 12 give 3. Across years each year counts 365 with no leap day and no +1, so day
     * 360 of one year to day 5 of the next gives 365 + 5 − 360 = 10.
     */
    public static int dayOfYearDiff(long start, long end) {
        // The OR of two longs is negative exactly when either has its sign bit set, so one test
        // rejects a negative start or end and returns 0.
        if ((start | end) < 0) return 0;
        Calendar startDate = Calendar.getInstance();
        // Inputs are seconds; multiplying by 1000 gives the milliseconds Calendar expects.
        startDate.setTimeInMillis(start * 1000);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(end * 1000);
        int startYear = startDate.get(Calendar.YEAR);
        int endYear = endDate.get(Calendar.YEAR);
        int startDayOfYear = startDate.get(Calendar.DAY_OF_YEAR);
        int endDayOfYear = endDate.get(Calendar.DAY_OF_YEAR);
        int yearDiffWithDayOfYear;
        if (Math.abs(startYear - endYear) == 0) {
            yearDiffWithDayOfYear = Math.abs(startDayOfYear - endDayOfYear) + 1;
        } else {
            if (startYear > endYear) {
                yearDiffWithDayOfYear = (startYear - endYear) * 365 + startDayOfYear - endDayOfYear;
            } else {
                yearDiffWithDayOfYear = (endYear - startYear) * 365 + endDayOfYear - startDayOfYear;
            }
        }
        return yearDiffWithDayOfYear;
    }

    /**
     * Unlike dayOfYearDiff, this takes millisecond times. It returns true when the years differ by
     * more than one. When they differ by exactly one, it returns true only if start lies in the
     * later year and the 365-day weighted gap exceeds 365; for example, start on day 100 of year
     * Y+1 and end on day 50 of year Y gives 365 + 100 − 50 = 415, so true. The same year, or a
     * start earlier than end in consecutive years, always gives false.
     */
    public static boolean isOverYear(long start, long end) {
        if ((start | end) < 0) return false;
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(start);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(end);
        int startYear = startDate.get(Calendar.YEAR);
        int endYear = endDate.get(Calendar.YEAR);
        int startDayOfYear = startDate.get(Calendar.DAY_OF_YEAR);
        int endDayOfYear = endDate.get(Calendar.DAY_OF_YEAR);
        Log.e(TAG, "year1>> " + startYear + ", year2>> " + endYear);
        int yearDiff = startYear - endYear;
        int yearDiffWithDayOfYear = (startYear - endYear) * 365 + startDayOfYear - endDayOfYear;
        if (Math.abs(yearDiff) > 1) {
            return true;
        }
        Log.e(TAG, "diff day>> " + yearDiffWithDayOfYear);
        if (startYear > endYear && yearDiffWithDayOfYear > 365) {
            return true;
        } else {
            return false;
        }
    }

    public static enum WorkoutState {SETTING_WAIT_GPS_STATE, SETTING_GPS_READY_STATE, IN_WORKOUT_STATE, IN_PAUSE_STATE}

    public static enum DataType {USER_INFO, COMMENT_FIELD}

    /**
     * Subtracts date1 from date2, so the result is negative when date2 is earlier, and
     * TimeUnit.convert truncates toward zero: 90 minutes converted to HOURS gives 1.
     */
    public static long getDateDiff(Date date1, Date date2,
                                     TimeUnit timeUnit) {

        long diffInMillisecond = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillisecond, TimeUnit.MILLISECONDS);
    }

    /**
     * Maps a lowercase condition keyword to one of five icon pairs and picks the white variant
     * when isDark is true. Unknown keywords return 0, which is never a valid Android resource id,
     * and a null keyword throws NullPointerException from the string switch.
     */
    public static int getWeatherResource(String weather, boolean isDark) {
        int resource = 0;
        switch (weather) {
            case "clear":
            case "mostlysunny":
            case "sunny":
                resource = isDark ? R.drawable._ic_weather_sun_white : R.drawable._ic_weather_sun_black;
                break;
            case "mostlycloudy":
            case "partlycloudy":
            case "hazy":
            case "fog":
            case "cloudy":
                resource = isDark ? R.drawable._ic_weather_cloudy_white : R.drawable._ic_weather_cloudy_black;
                break;
            case "chancerain":
            case "rain":
                resource = isDark ? R.drawable._ic_weather_rain_white : R.drawable._ic_weather_rain_black;
                break;
            case "chancetstorms":
            case "tstorms":
                resource = isDark ? R.drawable._ic_weather_thunder_white : R.drawable._ic_weather_thunder_black;
                break;
            case "chancesleet":
            case "chancesnow":
            case "sleet":
            case "flurries":
            case "snow":
                resource = isDark ? R.drawable._ic_weather_snow_white : R.drawable._ic_weather_snow_black;
                break;
            default:
                resource = 0;
                break;
        }
        return resource;
    }

    /**
     * Uses the same keyword groups as getWeatherResource, so a keyword added to one switch belongs
     * in the other too; unknown keywords give 0.
     */
    public static int getWeatherString(String weather) {
        int resource = 0;
        switch (weather) {
            case "clear":
            case "mostlysunny":
            case "sunny":
                resource = R.string.sunny;
                break;
            case "mostlycloudy":
            case "partlycloudy":
            case "hazy":
            case "fog":
            case "cloudy":
                resource = R.string.cloudy;
                break;
            case "chancerain":
            case "rain":
                resource = R.string.rainy;
                break;
            case "chancetstorms":
            case "tstorms":
                resource = R.string.thunder_rainy;
                break;
            case "chancesleet":
            case "chancesnow":
            case "sleet":
            case "flurries":
            case "snow":
                resource = R.string.snow;
                break;
            default:
                resource = 0;
                break;
        }
        return resource;
    }

    /**
     * Elapsed time since startingTime in epoch milliseconds, as minutes:seconds. The seconds are
     * the remainder after whole minutes, and neither part is zero-padded, so 65,000 ms prints
     * "1:5" and minutes keep growing past 59.
     */
    public static String processTime(long startingTime) {
        long diff = System.currentTimeMillis() - startingTime;
        return (String.format("%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(diff),
                TimeUnit.MILLISECONDS.toSeconds(diff) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff))
        ));
    }

    /**
     * Picks a 1024-based unit from floor(log₁₀ length / log₁₀ 1024). For example, 1,536 gives
     * index 1 and 1536 / 1024 = 1.5, so "1.5 KiB", while 1,023 stays "1,023 B". Non-positive
     * lengths return "0" with no unit. The units array ends at TiB, so length has to stay below
     * 1024⁵.
     */
    public static String getFileSize(long length) {
        if (length <= 0) return "0";
        String[] units = {"B", "KiB", "MiB", "GiB", "TiB"};
        int cgIdx = (int) (Math.log10(length) / Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        double sizeAsDouble = length / Math.pow(1024, cgIdx);
        return df.format(sizeAsDouble) + " " + units[cgIdx];
    }

    /**
     * Current offset of the default time zone from UTC in minutes, daylight saving included; UTC+8
     * gives 480, and zones west of UTC give negative values.
     */
    public static int getCurrentTimeDiff() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        return tz.getOffset(now.getTime()) / 60000;//minutes
    }

    /**
     * Masks to 0–255, so a byte 0xF0, which is −16 as a Java byte, reads as 240.
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    /**
     * Sums the bytes as unsigned values into a long, so {0xFF, 0x01} gives 256. It returns −1 for
     * null and 0 for an empty array, so a missing buffer can be told from an empty one.
     */
    public static long calculateCheckSum(byte[] bytes) {
        long sum = -1;
        if (bytes != null) {
            sum = 0;
            for (int i = 0; i < bytes.length; i++) {
                sum += (long) unsignedToBytes(bytes[i]);
            }
        }
        return sum;
    }

    /**
     * Checks that the first binFileInfo.getFileSize() bytes of downloadData have the unsigned byte
     * sum reported by getCheckSum, the same sum calculateCheckSum computes. The buffer must be
     * strictly longer than the file size, so an equal-length buffer returns false. Null, empty or
     * zero-size input also returns false, and the size is narrowed to int before use.
     */
    public static boolean isPartOfDataEqual(byte[] downloadData, MwBinInfo binFileInfo) {
        boolean result = false;
        if (downloadData != null && downloadData.length > 0
                && binFileInfo != null && binFileInfo.getFileSize() > 0) {
            int fileSize = (int) binFileInfo.getFileSize();
            if (fileSize < downloadData.length) {//buffer must be bigger.
                long sum = 0;
                for (int i = 0; i < fileSize; i++) {
                    sum += (long) unsignedToBytes(downloadData[i]);
                }
                Log.e(TAG, "isPartOfDataEqual rawData.length: " + downloadData.length + ", getFileSize: " + fileSize
                        + ", rawDataCheckSum: " + sum + ", binFileCheckSum: " + binFileInfo.getCheckSum());
                if (sum == binFileInfo.getCheckSum()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns the lowest index bytes of value in little-endian order: ByteBuffer writes big-endian
     * and byteToLSB reverses from the end. For 0x01020304 with index 2 the result is {0x04, 0x03};
     * index has to be 0 to 4.
     */
    public static byte[] byteDataInt(int value, int index) {
        Log.d(TAG, "byteDataInt " + value + ", " + index);
        return byteToLSB(ByteBuffer.allocate(4).putInt(value).array(), index);
    }

    /**
     * Four little-endian bytes of the IEEE 754 float bits; 1.0f, whose bits are 0x3F800000, gives
     * {0x00, 0x00, 0x80, 0x3F}.
     */
    public static byte[] byteDataFloat(float value) {
        return byteToLSB(ByteBuffer.allocate(4).putFloat(value).array(), 4);
    }

    /**
     * Decodes size bytes from startIndex with the platform default charset, so multi-byte
     * sequences can yield fewer chars than bytes.
     */
    public static char[] byte2Char(byte[] dataBuf, int startIndex, int size) {
        byte[] chars = Arrays.copyOfRange(dataBuf, startIndex, size + startIndex);
        String s_chars = new String(chars);
        return s_chars.toCharArray();
    }

    /**
     * Reads size bytes in little-endian order. All bytes but the last are masked unsigned, and the
     * last keeps its sign, so the result is sign-extended: {0x34, 0x12} gives 0x1234 = 4660, while
     * {0xFF, 0xFF} gives 255 + (−1 << 8) = −1. Java takes int shift counts modulo 32, so size has
     * to stay at 4 or less.
     */
    public static int byte2Int(byte[] dataBuf, int startIndex, int size) {
        int result = 0;
        for (int i = 0; i < size; i++) {
            result += ((i < size - 1) ? (int) (dataBuf[startIndex + i] & 0xFF) :
                    (int) (dataBuf[startIndex + i])) << (i * 8);//Signed
        }
        return result;
    }

    /**
     * Unsigned little-endian: each byte is weighted by 256^i, so {0x01, 0x02} gives 1 + 2 × 256 =
     * 513. Unlike byte2Int, no byte is sign-extended, so {0xFF, 0xFF} gives 65,535.
     */
    public static long byte2Long(byte[] dataBuf, int startIndex, int size) {
        long total = 0;
        long bitFlower = 1;
        for (int i = 0; i < size; i++) {
            total = total + ((dataBuf[startIndex + i] & 0xFF) * bitFlower);
            bitFlower = bitFlower * 256;
        }
        return total;
    }

    /**
     * Copies the last length bytes of value in reverse order, turning the low end of a big-endian
     * array into little-endian. length must not exceed value.length, or the index goes negative
     * and throws.
     */
    public static byte[] byteToLSB(byte[] value, int length) {
        byte[] data = new byte[length];
        int index = value.length;
        for (int i = 0; i < length; i++) {
            data[i] = value[index - i - 1];
        }
        return data;
    }

    /**
     * Reads data[0..3] as an unsigned little-endian 32-bit value, so four 0xFF bytes give
     * 4,294,967,295 rather than −1. Null returns −1, arrays shorter than four bytes throw, and
     * bytes past index 3 are ignored.
     */
    public static long bytesToLongLSB(byte[] data) {
        long value = -1;
        if (data != null) {
            value = 0;
            value += ((long) data[3] & 0xff) << 24;
            value += ((long) data[2] & 0xff) << 16;
            value += ((long) data[1] & 0xff) << 8;
            value += (long) data[0] & 0xff;
        }
        return value;
    }

    /**
     * Two lowercase hex digits per byte, with a leading 0 for values under 16, so {0x0A, 0xFF}
     * gives "0aff"; null throws because b.length is read directly.
     */
    public static java.lang.String byteArrayToHexString(byte[] b) {
        java.lang.StringBuffer sb = new java.lang.StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int iValue = (int) b[i] & 0xff;
            if (iValue < 16) sb.append("0");
            sb.append(java.lang.Integer.toHexString(iValue));
        }
        return sb.toString();
    }

    /**
     * Strips zero padding before decoding as UTF-8. The length is the count of non-zero bytes, and
     * that many bytes are taken from the start, so {'a', 'b', 0, 0} gives "ab". Because non-zero
     * bytes are counted anywhere in the buffer, the result equals the text before the first zero
     * only when no non-zero byte follows that zero.
     */
    public static String realFileName(byte[] dataBuf) {
        String result = "";
        int size = 0;
        //arrange data length.
        for (int i = 0; i < dataBuf.length; i++) {
            if (dataBuf[i] != 0) {
                size++;
            }
        }
        byte[] realData = Arrays.copyOfRange(dataBuf, 0, size);
        try {
            result = new String(realData, "UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of s encoded in the platform default charset,
     * padding each byte to two digits. If MD5 is unavailable it prints the exception and returns
     * an empty string.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Formats a speed given in metres per second. unitType 1 means kilometres and any other value
     * means miles. commonType 6 gives pace as mm:ss per unit, and other values give speed per hour
     * with two decimals. Negative speed is treated as 0.
     */
    public static String speedStringBySpeedMS(int unitType, int commonType, double speed, String end) {
        String result = "";
        if (speed <= 0) speed = 0;
        if (commonType == 6) {
            if (speed == 0) {
                // Zero speed has no finite pace, so it takes the decimal form, which prints
                // "0.00".
                speed = (speed * 3600) / (((unitType == 1) ? 1 : MI_TO_KM) * 1000);
                DecimalFormat twoDForm = new DecimalFormat("0.00");
                result = twoDForm.format(speed);
            } else {
                // Seconds per unit = 1000 / speed, times MI_TO_KM for miles: 4 m/s gives 250 s,
                // shown as "04:10" per km, or 402 s, shown as "06:42" per mile.
                int duringTime = Math.round((float) ((1 / speed) * 1000 * ((unitType == 1) ? 1 : MI_TO_KM)));
                int min = duringTime / 60;
                int sec = duringTime % 60;
                // Minutes are capped at 59, so very slow paces show 59 minutes with their actual
                // seconds.
                result = String.format(RUN_SPEED_FORMAT, (min >= 59) ? 59 : min, sec);
            }
        } else {
            // Multiplying m/s by 3600 and dividing by 1000 gives km/h, and dividing further by
            // MI_TO_KM gives mph: 10 m/s shows "36.00", or "22.37" in miles.
            speed = (speed * 3600) / (((unitType == 1) ? 1 : MI_TO_KM) * 1000);
            DecimalFormat twoDForm = new DecimalFormat("0.00");
            result = twoDForm.format(speed);
        }
        if (end != null) {
            result = result + end;
        }
        return result;
    }

    /**
     * Takes a time in milliseconds per unit distance and treats a negative time as 0. commonType 6
     * rounds to whole seconds and formats mm:ss, so 361,400 ms becomes 361 s and shows "06:01".
     */
    public static String speedStringByTMS(int unitType, int commonType, long mSecond, String end) {
        String result = "";
        if (mSecond < 0) mSecond = 0;
        if (commonType == 6) {
            int duringTime = Math.round(mSecond / 1000.0f);
            int min = duringTime / 60;
            int sec = duringTime % 60;
            result = String.format(RUN_SPEED_FORMAT, (min >= 59) ? 59 : min, sec);
        } else {
            // mSecond / 1000 is long division, so the sub-second part is dropped before the hourly
            // rate is taken: 300,000 ms becomes 300 s, and 3600 / 300 shows "12.00".
            double speed = (double) (mSecond / 1000);
            speed = 1 / (speed / 3600);
            DecimalFormat twoDForm = new DecimalFormat("0.00");
            result = twoDForm.format(speed);
        }
        if (end != null) {
            result = result + end;
        }
        return result;
    }

    /**
     * Derives pace from a total time in milliseconds and a distance in kilometres. When unitType
     * is not 1 the distance is first converted to miles, and the unit suffix is appended without a
     * space. For example, 1,800,000 ms over 5 km is 360,000 ms per km, or 360 s. That shows
     * "06:00/km" when commonType is 6, and otherwise 3600 / 360 shows "10.00km/h".
     */
    public static String strSpeed(long mDuringTime, double mDurationDis, int unitType, int commonType) {
        String result = "";
        double kDestance = (unitType == 1) ? mDurationDis : KM_TO_MI * mDurationDis;
        // Dividing a long by a double is done in floating point, and only the quotient is cast to
        // whole milliseconds.
        long duringTime = (long) (mDuringTime / kDestance);
        if (commonType == 6) {
            int during_duringTime = Math.round(duringTime / 1000.0f);
            int min = during_duringTime / 60;
            int sec = during_duringTime % 60;
            result = String.format(RUN_SPEED_FORMAT, (min >= 59) ? 59 : min, sec);
            if (unitType == 1) {
                result = result + "/km";
            } else {
                result = result + "/mi";
            }
        } else {
            // This long division drops leftover milliseconds before the rate is taken, as in
            // speedStringByTMS.
            double speed = (double) (duringTime / 1000);
            speed = 1 / (speed / 3600);
            DecimalFormat twoDForm = new DecimalFormat("0.00");
            result = twoDForm.format(speed);
            if (unitType == 1) {
                result = result + "km/h";
            } else {
                result = result + "mi/h";
            }
        }
        return result;
    }

    /**
     * Converts kilometres to miles when unitType is not 1 and formats with two decimals, so 10 km
     * shows "6.21" in miles. DecimalFormat follows the default locale, so the decimal separator
     * may be a comma.
     */
    public static String strDistance(double distance, int unitType, String end) {
        String result = "";
        distance = (unitType == 1) ? distance : KM_TO_MI * distance;
        DecimalFormat twoDForm = new DecimalFormat("0.00");
        result = twoDForm.format(distance);
        if (end != null) {
            result = result + end;
        }
        return result;
    }

    /**
     * Splits seconds into hours, minutes and seconds. Hours are not capped, and the hour field is
     * dropped when it is zero: 3,725 shows "01:02:05", and 125 shows "02:05".
     */
    public static String strTime(long sec) {
        String result = "";

        int s = (int) ((sec) % 60);
        int m = (int) ((sec / 60) % 60);
        int h = (int) (sec / 3600);
        result = String.format("%1$02d:%2$02d:%3$02d", h, m, s);

        if (h == 0)
            result = String.format("%1$02d:%2$02d", m, s);

        return (result);
    }

    /**
     * Turns known order status keywords into localized strings. Any other value is returned
     * unchanged, and null throws from the string switch.
     */
    public static String processOrderStatus(Context context, String status) {
        String result;
        switch (status) {
            case "pending":
                result = context.getString(R.string.order_status_pending);
                break;
            case "processing":
                result = context.getString(R.string.order_status_processing);
                break;
            case "on-hold":
                result = context.getString(R.string.order_status_on_hold);
                break;
            case "completed":
                result = context.getString(R.string.order_status_completed);
                break;
            case "cancelled":
                result = context.getString(R.string.order_status_cancelled);
                break;
            case "refunded":
                result = context.getString(R.string.order_status_refunded);
                break;
            case "failed":
                result = context.getString(R.string.order_status_failed);
                break;
            default:
                result = status;
                break;
        }

        return result;
    }

    /**
     * Reduces a "yyyy-MM-dd'T'HH:mm:ss" string to "yyyy-MM-dd". On a parse failure it prints the
     * stack trace and returns the input unchanged. SimpleDateFormat.parse reads only a prefix, so
     * trailing text after the seconds is ignored.
     */
    public static String parseDateWithoutT(String dateStr) {
        String result = dateStr;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = originalFormat.parse(dateStr);
            result = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as parseDateWithoutT but expects a space where that method expects the T separator.
     */
    public static String parseDate(String dateStr) {
        String result = dateStr;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = originalFormat.parse(dateStr);
            result = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取得指定日期時間字串、傳入單位秒
     */
    public static String getDateFormatWithType(long date, int type) {
        // A new SimpleDateFormat per call means no formatter state is shared between threads.
        // Patterns use the default locale and time zone, so month and weekday names in
        // DATEFORMAT_MDE and DATEFORMAT_YMDE follow the device language. Unlisted types, including
        // DATEFORMAT_YMD_2, fall back to yyyy/MM/dd.
        SimpleDateFormat dateFormat = null;
        switch (type) {
            case DATEFORMAT_YMD_HMS:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            case DATEFORMAT_YMD:
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case DATEFORMAT_MD:
                dateFormat = new SimpleDateFormat("MM/dd");
                break;
            case DATEFORMAT_HM:
                dateFormat = new SimpleDateFormat("HH:mm");
                break;
            case DATEFORMAT_MDE:
                dateFormat = new SimpleDateFormat("MMMM dd (EEEE)");
                break;
            case DATEFORMAT_YMDE:
                // The Chinese pattern is picked for any zh locale, whatever isLanguageChinese sees
                // as the country.
                dateFormat = isLanguageChinese() ? new SimpleDateFormat("yyyy年 MMMM dd日 (EEEE)") : new SimpleDateFormat("MMMM dd yyyy (EEEE)");
                break;
            case DATEFORMAT_YM:
                dateFormat = new SimpleDateFormat("yyyy/MM");
                break;
            case DATEFORMAT_YMD_HM:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                break;
            case DATEFORMAT_HMS:
                dateFormat = new SimpleDateFormat("HH:mm:ss");
                break;
            case DATEFORMAT_YMD_FITNESS:
                dateFormat = new SimpleDateFormat("yyyyMMdd");
                break;
            default:
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
        }
        Date resultDate = new Date(date * 1000);
        return dateFormat.format(resultDate);
    }

    /**
     * Parses only the text before the first space as yyyy-MM-dd, so a "yyyy-MM-dd HH:mm:ss" string
     * yields local midnight of that day. Unlike most helpers here it returns milliseconds, and it
     * returns 0 when parsing fails.
     */
    public static long getDateToLong(String date) {
        // split returns the whole string as element 0 when there is no space, so a plain
        // yyyy-MM-dd also parses.
        String[] dateStr = date.split(" ");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long time = 0;
        try {
            time = format.parse(dateStr[0]).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Parses date with the pattern for type and returns epoch seconds, or 0 when parsing fails.
     * DATEFORMAT_YMD_2 is accepted here, while DATEFORMAT_HMS and DATEFORMAT_YMD_FITNESS fall back
     * to yyyy/MM/dd. Patterns without a year, such as DATEFORMAT_MD and DATEFORMAT_HM, resolve to
     * the epoch year in the default time zone.
     */
    public static long getDateToLongNew(String date, int type) {
        SimpleDateFormat dateFormat = null;
        switch (type) {
            case DATEFORMAT_YMD_HMS:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            case DATEFORMAT_YMD:
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case DATEFORMAT_MD:
                dateFormat = new SimpleDateFormat("MM/dd");
                break;
            case DATEFORMAT_HM:
                dateFormat = new SimpleDateFormat("HH:mm");
                break;
            case DATEFORMAT_MDE:
                dateFormat = new SimpleDateFormat("MMMM dd (EEEE)");
                break;
            case DATEFORMAT_YMDE:
                dateFormat = isLanguageChinese() ? new SimpleDateFormat("yyyy年 MMMM dd日 (EEEE)") : new SimpleDateFormat("MMMM dd yyyy (EEEE)");
                break;
            case DATEFORMAT_YM:
                dateFormat = new SimpleDateFormat("yyyy/MM");
                break;
            case DATEFORMAT_YMD_HM:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                break;
            case DATEFORMAT_YMD_2:
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
            default:
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
        }
        long milliseconds = 0;
        try {
            Date d = dateFormat.parse(date);
            milliseconds = d.getTime();
            // Milliseconds to seconds, truncated toward zero.
            milliseconds = milliseconds / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    /**
     * Logs manufacturer, brand, model and OS release at debug level. The pieces are joined with
     * the literal separators shown, so the message is a single log line.
     */
    public static void printDeviceInfo() {
        String result = "";
        if (android.os.Build.MANUFACTURER != null) {
            result += "MANUFACTURER: " + android.os.Build.MANUFACTURER;
        }
        result += "/nBRAND: " + android.os.Build.BRAND;
        result += "/MODEL: " + android.os.Build.MODEL;
        result += "/RELEASE: " + android.os.Build.VERSION.RELEASE;
        Log.d("DeviceInfo", result);
    }

    /**
     * 取得指定年份的開始時間(單位秒)
     */
    public static long getYearStartTime(int year) {
        // Starts from the current time and overwrites the date and clock fields, giving 00:00:01
        // on the first day of year in the default time zone. The millisecond field keeps its
        // current value, but dividing by 1000 drops it, so the result in seconds is exact.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * 取得指定時間當天的開始時間(傳入單位秒、回傳單位毫秒)
     */
    public static long getDayStartTimeInMillis(long time) {
        // Takes seconds and returns milliseconds, landing on 00:00:01.000 of that local day; the
        // millisecond field is already 0 because the input is whole seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Seconds in and seconds out. Calendar keeps local wall-clock time across daylight-saving
     * changes, so one added day can be 23 or 25 hours, and a negative add moves backward.
     */
    public static long getNextDay(long today, int add) {
        long result;
        Calendar c = Calendar.getInstance();
        Date d = new Date(today * 1000);
        c.setTime(d);
        c.add(Calendar.DAY_OF_YEAR, add);
        result = c.getTimeInMillis() / 1000;
        return result;
    }

    /**
     * Takes milliseconds but returns seconds. Calendar clamps the day of month when the target
     * month is shorter, so day 31 moved into a 30-day month becomes day 30.
     */
    public static long getNextMonth(long month, int add) {
        long result;
        Calendar c = Calendar.getInstance();
        Date d = new Date(month);
        c.setTime(d);
        c.add(Calendar.MONTH, add);
        result = c.getTimeInMillis() / 1000;
        return result;
    }

    /**
     * Same body as getNextMonth; add is applied as given, so moving back needs a negative value.
     */
    public static long getPreviousMonth(long month, int add) {
        long result;
        Calendar c = Calendar.getInstance();
        Date d = new Date(month);
        c.setTime(d);
        c.add(Calendar.MONTH, add);
        result = c.getTimeInMillis() / 1000;
        return result;
    }

    /**
     * Seconds in; returns the day of year, 1 to 366, in the default time zone.
     */
    public static int getDayOfYear(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date * 1000);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    public static int getDayOfWeek(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date * 1000);
        return c.get(Calendar.DAY_OF_WEEK);//x: 1~7, Sunday is 1.
    }

    /**
     * Whole values print without decimals and others with one rounded decimal in the default
     * locale, so 4.0 shows "4" and 2.25 shows "2.3".
     */
    public static String formatDouble(double v) {
        return (double) ((long) v) == v ? String.format("%d", (long) v) : String.format("%.1f", v);
    }

    /**
     * Decodes at half width and height, because inSampleSize 2 keeps one pixel in four, which cuts
     * memory to about a quarter. Wrapping in a BitmapDrawable and calling getBitmap hands back
     * that same bitmap, and a file BitmapFactory cannot decode gives null.
     */
    public static Bitmap getSampleSize(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bm = BitmapFactory.decodeFile(fileName, options);
        return new BitmapDrawable(Resources.getSystem(), bm).getBitmap();
    }

    /**
     * Passes an 80×80 Rect to PhotoItem.getBitmap and returns null whenever that call yields no
     * bitmap.
     */
    public static BitmapDrawable getBitmapDrawable(String fileName) {
        Bitmap bm = PhotoItem.getBitmap(fileName, new Rect(0, 0, 80, 80));
        if (bm != null) {
            return new BitmapDrawable(Resources.getSystem(), bm);
        } else {
            return null;
        }
    }

    /**
     * Only shrinks. When either side exceeds maxImageSize, both sides are multiplied by the
     * smaller of the two ratios, which keeps the aspect ratio: 2048×1024 with a limit of 1024
     * gives ratio 0.5 and a 1024×512 result. In that case realImage is recycled and must not be
     * used afterward; otherwise realImage itself is returned.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        Bitmap newBitmap = realImage;
        if (width > maxImageSize || height > maxImageSize) {
            // The smaller ratio belongs to the side that overshoots most, so that side lands
            // exactly on the limit.
            float ratio = Math.min(maxImageSize / width,
                    maxImageSize / height);
            width = Math.round(ratio * width);
            height = Math.round(ratio * height);
            newBitmap = Bitmap.createScaledBitmap(realImage, width,
                    height, filter);
            realImage.recycle();
        }
        return newBitmap;
    }

    /**
     * Unlike scaleDown, this always rescales so the longer side becomes MAX_IMAGE_SIZE, enlarging
     * small images too: 512×256 gives ratio 2 and a 1024×512 result. The input bitmap is not
     * recycled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int orientation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = Math.min(MAX_IMAGE_SIZE / width,
                MAX_IMAGE_SIZE / height);
        width = Math.round(ratio * width);
        height = Math.round(ratio * height);
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width,
                height, true);
        // Only the three rotation EXIF values change the angle; normal, flipped and transposed
        // orientations leave rotate at 0.
        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90; // 旋轉90度
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180; // 旋轉180度
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270; // 旋轉270度
                break;
        }
        // set matrix
        Matrix m = new Matrix();
        m.postRotate(rotate);
        // With a 90 or 270 degree matrix, createBitmap returns a bitmap whose width and height are
        // swapped.
        newBitmap = Bitmap
                .createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                        newBitmap.getHeight(), m, false);
        return newBitmap;
    }

    /**
     * A single static slot passed between callers through tempTrackData and getTrackData. It holds
     * the object last stored, not a copy, stays until overwritten, and is null until first set.
     */
    private static SportFragment.TrackData trackData = null;

    public static void tempTrackData(SportFragment.TrackData data) {
        trackData = data;
    }

    public static SportFragment.TrackData getTrackData() {
        return trackData;
    }

    public static Boolean showDrag = false;

    /**
     * Now minus day calendar days, as epoch seconds; a negative day moves forward.
     */
    public static long getLongDateBefore(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -day);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Shifts d by day days and formats it as MM/dd through getDateFormatWithType, which expects
     * seconds, hence the division by 1000.
     */
    public static String addDayStr(Date d, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, day);
        long d2 = c.getTimeInMillis();
        return Consts.getDateFormatWithType(d2 / 1000, Consts.DATEFORMAT_MD);
    }

    /**
     * Rounds to one decimal by formatting and reparsing. US symbols keep the decimal point as '.',
     * which Float.parseFloat requires, whatever the device locale. DecimalFormat rounds half-even,
     * so 62.46 gives 62.5 and 62.44 gives 62.4.
     */
    public static float getWeight(double w) {
        DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        String ouputWeight = df.format(w);
        return Float.parseFloat(ouputWeight);
    }

    /**
     * When path names an existing file, inserts "(1)" before the last extension, so "dir/run.gpx"
     * becomes "dir/run(1).gpx"; otherwise path is returned as is. Only one attempt is made, so an
     * existing "(1)" file is not checked. The file name must contain a dot, because lastIndexOf
     * otherwise returns −1 and substring(0, −1) throws.
     */
    public static String getNewFilePath(String path) {
        File file = new File(path);
        String result = path;
        if (file.isFile()) {
            String name = file.getName();
            int index = name.lastIndexOf('.');
            String ext = name.substring(index + 1);
            name = name.substring(0, index);
            name = name + "(1)." + ext;
            result = file.getParent() + "/" + name;
        }
        Log.e(TAG, "getNewFilePath>> " + result);
        return result;
    }

    /**
     * Prefixes name with the fixed award-image directory on the web server and appends it without
     * URL encoding.
     */
    public static String addServerHeader(String name) {
        return "https://www.racehub.example/artapp/images/images-award/" + name;
    }

    /**
     * Colours only the newly appended text, since start and end bracket the text length before and
     * after append. TextView.append switches a non-editable buffer to an editable one, which is
     * why the cast to Spannable holds afterward.
     */
    public static void appendColoredText(TextView tv, String text, int color) {
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();

        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
    }

    /**
     * Puts text in front of the existing content and colours only that prefix, from 0 to
     * text.length(). The old content is copied as a plain String, so any spans it carried are
     * lost. The append call makes the buffer editable, which allows the Spannable cast.
     */
    public static void insertColoredText(TextView tv, String text, int color) {
        String oldString = tv.getText().toString();
        int start = 0;
        int end = text.length();
        tv.setText(text);

        tv.append(oldString);

        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
    }

    /**
     * Labels a Bluetooth GATT status code and always appends the number in parentheses: 133 gives
     * "GATT ERROR(133)" and 200 gives "UNKNOWN(200)". Codes 8 and 34 use localized strings, and
     * the rest are fixed English text.
     */
    public static String parseGattStatus(Context context, int status) {
        String result = "";
        switch (status) {
            case 0:
                result = "SUCCESS";
                break;
            case 1:
                result = "GATT CONN L2C FAILURE";
                break;
            case 8:
                result = context.getString(R.string.item_gatt_error_8);
                break;
            case 19:
                result = "GATT CONN TERMINATE PEER USER";
                break;
            case 22:
                result = "GATT CONN TERMINATE LOCAL HOST";
                break;
            case 34:
                result = context.getString(R.string.item_gatt_error_22);
                break;
            case 62:
                result = "GATT CONN FAIL ESTABLISH";
                break;
            case 133:
                result = "GATT ERROR";
                break;
            default:
                result = "UNKNOWN";
                break;
        }
        return result + "(" + status + ")";
    }

    /**
     * Zero or negative times print "--:--". Otherwise it prints minutes:seconds, each zero-padded
     * to two digits, with minutes not capped, so 3,725,000 ms shows "62:05".
     */
    public static String formatMS(long mTime) {
        return (mTime > 0) ? String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mTime), TimeUnit.MILLISECONDS.toSeconds(mTime) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mTime))) : "--:--";
    }

    /**
     * Parses yyyy-MM-dd, or yyyyMMdd when type is DATEFORMAT_YMD_FITNESS, in the default time
     * zone. It returns null when parsing fails, so callers have to check.
     */
    public static Date timeToDate(String time, int type) {
        Date result = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (type == DATEFORMAT_YMD_FITNESS) {
            format = new SimpleDateFormat("yyyyMMdd");
        }
        try {
            result = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a fixed English three-letter day name whatever the locale. DAY_OF_WEEK is 1 for
     * Sunday, so subtracting 1 indexes days directly, and the guard maps anything below 1 to
     * Sunday.
     */
    public static String getDayOfWeek(Date date) {
        String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        String result = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;//Sunday 0...Sat 6
        result = days[dayOfWeek > 0 ? dayOfWeek : 0];

        return result;
    }

    /**
     * Casts each byte straight to a char with no charset. Bytes 0 to 127 become the matching ASCII
     * character, while negative bytes sign-extend into the U+FF80–U+FFFF range. Null or empty
     * input returns an empty string.
     */
    public static String asciiBytesToString(byte[] src) {
        String ret = "";
        if (src != null && src.length != 0) {
            char[] asciiChars = new char[src.length];
            for (int i = 0; i < src.length; i++) {
                asciiChars[i] = (char) src[i];
            }
            ret = new String(asciiChars);
        }
        return ret;
    }

    /**
     * Counts whole years from since to now and throws IllegalArgumentException for a future date.
     * The year difference drops by one when the birthday is still ahead this year: an earlier
     * month, or the same month with an earlier day. For example, now in month 5 on day 10 with a
     * birth date in month 5 on day 12 gives monthDiff 0 and dayOfMonthDiff −2, so one year is
     * subtracted.
     */
    public static int getAge(Date since) {
        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(since);
        if (dob.after(now)) {
            throw new IllegalArgumentException("You don't exist yet");
        }
        int currentYear = now.get(Calendar.YEAR);
        int dobYear = dob.get(Calendar.YEAR);
        int yearDiff = currentYear - dobYear;
        int currentDay = now.get(Calendar.DAY_OF_YEAR);
        int dobDay = dob.get(Calendar.DAY_OF_YEAR);
        int dayOfYearDiff = currentDay - dobDay;
        int currentMonth = now.get(Calendar.MONTH);
        int dobMonth = dob.get(Calendar.MONTH);
        int monthDiff = currentMonth - dobMonth;
        int currentDD = now.get(Calendar.DAY_OF_MONTH);
        int dobDD = dob.get(Calendar.DAY_OF_MONTH);
        int dayOfMonthDiff = currentDD - dobDD;
        int age = yearDiff;
        // birthday not reached yet this year
        if (dayOfYearDiff < -3 || monthDiff < 0 || (monthDiff == 0 && dayOfMonthDiff < 0)) {
            age = yearDiff - 1;
        }
        return age;
    }

    /**
     * Reports support only when both the step counter and the step detector exist;
     * getDefaultSensor returns null for a sensor type the device lacks.
     */
    public static boolean isSupportStepCountSensor(Context context) {
        boolean result = false;
        SensorManager mSensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
        Sensor mCountSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER); //系統計步 sensor
        Sensor mDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR); //系統單步 sensor

        if (mCountSensor != null && mDetectorSensor != null) {
            result = true;
        }
        Log.e(TAG, "isSupportStepCountSensor: " + result);
        return result;
    }

    /**
     * Wraps urlStr in the JSON command {"cmd":"webview","auth":"1","url":...}, prefixes it with
     * "mwapp:" and passes it to UtilsMgr.sendMwAppCmd. A JSONException is only printed.
     */
    public static void displayEntryContent(Context context, String urlStr) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", Consts.CMD_WEBVIEW);
            obj.put("auth", "1");
            obj.put("url", urlStr);
            UtilsMgr.sendMwAppCmd(context, "mwapp:" + obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * DEBUG_MODE_ALL is tested on its own in showDebug, so it does not act as a bit mask of 1 and
     * 2 even though 1 | 2 = 3.
     */
    public static final int DEBUG_MODE_UI = 1;

    public static final int DEBUG_MODE_CHECK_TRAINING = 1;

    public static final int DEBUG_MODE_CMD = 2;

    public static final int DEBUG_MODE_ALL = 3;

    /**
     * Takes the average speed between the two fixes in metres per second: distanceTo divided by
     * the gap between their times, each cut to whole seconds. The result must stay under 12 m/s,
     * or under 30 m/s when type is 7 or 11. For example, 100 m in 5 s is 20 m/s, which fails the
     * default limit but passes for type 7.
     */
    public static boolean isNormalSpeed(Location nowLocation, Location firstRecLocation, int type) {
        //超過12或30速度過快視為不合理
        double normal = 12;
        if(type == 7 || type == 11) {
            normal = 30;
        }
        return (nowLocation.distanceTo(firstRecLocation) / (nowLocation.getTime() / 1000 - firstRecLocation.getTime() / 1000) >= normal) ? false : true;
    }

    /**
     * Builds a square box by adding and subtracting distance from both latitude and longitude, so
     * distance is in degrees, not metres, and the box's east–west width in metres shrinks toward
     * the poles. With BOUNDS_PADDING of 0.0004 the box spans 0.0008° on each axis.
     */
    public static LatLngBounds generateBounds(LatLng latLng, double distance) {
        LatLng southwest = new LatLng(latLng.latitude - distance, latLng.longitude - distance);
        LatLng northeast = new LatLng(latLng.latitude + distance, latLng.longitude + distance);
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);

        return bounds;
    }

    /**
     * Maps status levels 1 to 6 to their "on" icons; any other value returns 0, which is never a
     * valid resource id.
     */
    public static int getTrainingStatus(int sysInfo) {
        int result = 0;
        switch (sysInfo) {
            case 1:
                result = R.drawable._ic_edit_sport_status_1_on;
                break;
            case 2:
                result = R.drawable._ic_edit_sport_status_2_on;
                break;
            case 3:
                result = R.drawable._ic_edit_sport_status_3_on;
                break;
            case 4:
                result = R.drawable._ic_edit_sport_status_4_on;
                break;
            case 5:
                result = R.drawable._ic_edit_sport_status_5_on;
                break;
            case 6:
                result = R.drawable._ic_edit_sport_status_6_on;
                break;

            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Same 1-to-6 scale as getTrainingStatus, returning the matching string resource, or 0 for any
     * other value.
     */
    public static int getTrainingStatusString(int sysInfo) {
        int result = 0;
        switch (sysInfo) {
            case 1:
                result = R.string.item_sport_status_excellent;
                break;
            case 2:
                result = R.string.item_sport_status_good;
                break;
            case 3:
                result = R.string.item_sport_status_ok;
                break;
            case 4:
                result = R.string.item_sport_status_a_little_tired;
                break;
            case 5:
                result = R.string.item_sport_status_very_tired;
                break;
            case 6:
                result = R.string.item_sport_status_injured;
                break;

            default:
                result = 0;
                break;
        }
        return result;
    }
}
