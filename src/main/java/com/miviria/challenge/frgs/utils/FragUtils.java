/*
 * Turns a screen id into two things the app can use: a tag string from getName, and a newly built
 * Fragment from getFragment. Both methods are static switches over FragID. Their only shared state
 * is the public static tag strings declared below, which getName reads afresh on every call.
 * getFragment takes one untyped argument and picks a factory or constructor by testing that
 * argument's runtime type, so the caller must pass the object the chosen screen expects. Either
 * method returns null for an id it has no case for, and getFragment also returns null for many
 * unfitting arguments, so callers should check the result before using it.
 */
package com.miviria.challenge.frgs.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.datas.ChallengeUser;
import com.miviria.challenge.datas.ClubMember;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.Like;
import com.miviria.challenge.datas.LikeInfo;
import com.miviria.challenge.datas.MallCartShip;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.datas.Notification;
import com.miviria.challenge.datas.PopupEvent;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RankingItem;
import com.miviria.challenge.datas.RecordSummaryData;
import com.miviria.challenge.datas.RecordTrack;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.datas.SignupDataCT;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.WatchSettingConfig;
import com.miviria.challenge.frgs.BestDocumentaryFragment;
import com.miviria.challenge.frgs.BikesFragment;
import com.miviria.challenge.frgs.CategoryRankFragment;
import com.miviria.challenge.frgs.ChatTakePictureFragment;
import com.miviria.challenge.frgs.CheckUploadTrackFragment;
import com.miviria.challenge.frgs.ConsecutiveSportFragment;
import com.miviria.challenge.frgs.DebugFragment;
import com.miviria.challenge.frgs.EventShareFragment;
import com.miviria.challenge.frgs.EventsFragment;
import com.miviria.challenge.frgs.FriendFragment;
import com.miviria.challenge.frgs.FriendFragmentNew;
import com.miviria.challenge.frgs.FriendListFragment;
import com.miviria.challenge.frgs.GPSWatchFragment;
import com.miviria.challenge.frgs.GarminConnectFragment;
import com.miviria.challenge.frgs.GoalEditFragment;
import com.miviria.challenge.frgs.GomoreSummaryFragment;
import com.miviria.challenge.frgs.GroupAnnounceFragment;
import com.miviria.challenge.frgs.GroupChallengeCreateFragment;
import com.miviria.challenge.frgs.GroupChallengeDetailFragment;
import com.miviria.challenge.frgs.GroupChallengeListFragment;
import com.miviria.challenge.frgs.GroupCreateFragment;
import com.miviria.challenge.frgs.GroupCreatePrivacyFragment;
import com.miviria.challenge.frgs.GroupDetailFragmentNew;
import com.miviria.challenge.frgs.GroupInviteFragment;
import com.miviria.challenge.frgs.GroupInviteVerifyFragment;
import com.miviria.challenge.frgs.GroupListFragment;
import com.miviria.challenge.frgs.GroupMembersFragment;
import com.miviria.challenge.frgs.GroupNotificationFragment;
import com.miviria.challenge.frgs.GroupRankingFragment;
import com.miviria.challenge.frgs.GroupSetupFragment;
import com.miviria.challenge.frgs.HomeFragment;
import com.miviria.challenge.frgs.LikeListFragment;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.LoginMwFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.MallBillingInfoFragment;
import com.miviria.challenge.frgs.MallCartFragment;
import com.miviria.challenge.frgs.MallContentListFragment;
import com.miviria.challenge.frgs.MallOrderDetailFragment;
import com.miviria.challenge.frgs.MallOrderListFragment;
import com.miviria.challenge.frgs.MallProductDetailFragmentNew;
import com.miviria.challenge.frgs.MallProductRatingFragment;
import com.miviria.challenge.frgs.MallSearchFragment;
import com.miviria.challenge.frgs.MapFragment;
import com.miviria.challenge.frgs.MedalFragment;
import com.miviria.challenge.frgs.MessageListFragment;
import com.miviria.challenge.frgs.MoreOptionFragmentNew;
import com.miviria.challenge.frgs.MwMallContentFragment;
import com.miviria.challenge.frgs.MwMallFragment;
import com.miviria.challenge.frgs.MwMallMemberFragment;
import com.miviria.challenge.frgs.MyCouponsFragment;
import com.miviria.challenge.frgs.MyMessageFragment;
import com.miviria.challenge.frgs.MyRaceListFragment;
import com.miviria.challenge.frgs.NewShareFragment;
import com.miviria.challenge.frgs.NormalSetupFragment;
import com.miviria.challenge.frgs.NotificationFragment;
import com.miviria.challenge.frgs.OnlineRaceListFragment;
import com.miviria.challenge.frgs.PersonalEditFragment;
import com.miviria.challenge.frgs.PersonalSummaryFragment;
import com.miviria.challenge.frgs.PhoneVerifyCodeFragment;
import com.miviria.challenge.frgs.PhoneVerifyFragment;
import com.miviria.challenge.frgs.PhotosFragment;
import com.miviria.challenge.frgs.PresentAppFragment;
import com.miviria.challenge.frgs.RaceConditionFragment;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.frgs.RaceInfoMoreFragment;
import com.miviria.challenge.frgs.RaceListFragment;
import com.miviria.challenge.frgs.RaceListFragmentNew;
import com.miviria.challenge.frgs.RaceRatingFragmentNew;
import com.miviria.challenge.frgs.RaceRecordEditFragment;
import com.miviria.challenge.frgs.RaceRecordEditFragmentNew;
import com.miviria.challenge.frgs.RaceRegistrationFragment;
import com.miviria.challenge.frgs.RatingFragment;
import com.miviria.challenge.frgs.RecordEditFragment;
import com.miviria.challenge.frgs.RecordEventFragment;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.frgs.RecordSummaryNewFragment;
import com.miviria.challenge.frgs.RecordTrackFragment;
import com.miviria.challenge.frgs.ReviewFragment;
import com.miviria.challenge.frgs.RunsenseFragment;
import com.miviria.challenge.frgs.SearchProductFragment;
import com.miviria.challenge.frgs.SettingFragment;
import com.miviria.challenge.frgs.ShareSelectFragment;
import com.miviria.challenge.frgs.ShareSelectFragmentNew;
import com.miviria.challenge.frgs.ShareTextToFBFragment;
import com.miviria.challenge.frgs.ShoesEditFragment;
import com.miviria.challenge.frgs.ShoesEditFragmentNew;
import com.miviria.challenge.frgs.ShoesFragment;
import com.miviria.challenge.frgs.SignUpFragment;
import com.miviria.challenge.frgs.SportBestDetailFragment;
import com.miviria.challenge.frgs.SportBestFragment;
import com.miviria.challenge.frgs.SportPreFragment;
import com.miviria.challenge.frgs.StepsHistoryFragment;
import com.miviria.challenge.frgs.SummaryChartFragment;
import com.miviria.challenge.frgs.SummaryInfoFragment;
import com.miviria.challenge.frgs.SummarySelectFragment;
import com.miviria.challenge.frgs.SummaryYearFragment;
import com.miviria.challenge.frgs.TakePictureFragment;
import com.miviria.challenge.frgs.TrainingPlanDetailFragment;
import com.miviria.challenge.frgs.TrainingPlanFragment;
import com.miviria.challenge.frgs.TrainingPlanSetupFragment;
import com.miviria.challenge.frgs.UploadRecordsFragment;
import com.miviria.challenge.frgs.UserSignUpInfoAllFragment;
import com.miviria.challenge.frgs.UserSignUpInfoFragment;
import com.miviria.challenge.frgs.UserSignUpInfoShowFragment;
import com.miviria.challenge.frgs.WallFragment;
import com.miviria.challenge.frgs.WatchSettingAutoLapFragment;
import com.miviria.challenge.frgs.WatchSettingDetailFragment;
import com.miviria.challenge.frgs.WatchSettingFragment;
import com.miviria.challenge.frgs.WatchUpgradeFragment;
import com.miviria.challenge.frgs.WebFragment;
import com.miviria.challenge.frgs.WeightManageFragment;
import com.miviria.challenge.frgs.WorkoutSetupFragmentNew;
import com.miviria.challenge.frgs.WorldRankingFragment;

import java.util.ArrayList;

/**
 * Holds no instance state: every field, the nested enum and both methods are static, so callers
 * use the class name directly and never need an object.
 */
public class FragUtils {

    /**
     * Declared ahead of the enum but used like the tags after it: getName returns this value for
     * CHAT_TAKE_PICTURE, and getFragment builds ChatTakePictureFragment for that id.
     */
    public static String CHAT_TAKE_PICTURE_FLAG_STRING = "CHAT_TAKE_PICTURE_FLAG";

    /**
     * getName never returns this value, because SIGN_ONLINE_ENTRANCE has no case label in getName
     * and so yields null. getFragment has no case for that id either.
     */
    public static String SIGN_ONLINE_ENTRANCE_FLAG_STRING = "SIGN_ONLINE_ENTRANCE_FLAG";

    /**
     * getName returns this value for ACTIVE_ONLINE_RACE. For the same id, getFragment ignores its
     * argument and returns OnlineRaceListFragment.newInstance().
     */
    public static String ACTIVE_ONLINE_RACE_FLAG_STRING = "ACTIVE_ONLINE_RACE_FLAG";

    /**
     * Screen ids consumed by getName and getFragment. Both methods switch on the constant itself,
     * not its ordinal, so reordering the values here changes neither result. A new value needs a
     * case in each switch, or both methods return null for it. Passing a null FragID to either
     * method throws NullPointerException, because a Java switch on an enum dereferences the value.
     */
    public enum FragID {
        /**
         * NONE has a case in neither switch, so both methods return null for it. DAILY has a tag
         * in getName but no case in getFragment. START maps to WORKOUT_SETUP_FRAG_STRING in
         * getName, while getFragment returns null for START and builds its screen only for
         * WORKOUT_SETUP_NEW.
         */
        NONE, SETTING, DASHBOARD, DAILY, LOGIN, SIGNUP, RECORD, START, WORKOUT_SETUP_NEW, RECORD_EDIT,
        /**
         * RACES and RACE_DETAIL have tags in getName but no getFragment case, so getFragment
         * returns null for both. RACE_RECORD is handled by both methods.
         */
        PHOTOS, RACES, RACE_DETAIL, RACE_RECORD, FRIENDS,
        /**
         * GPSWATCH_NEW has a tag in getName but no getFragment case. The plain GPSWATCH id is the
         * one that builds a GPSWatchFragment.
         */
        PERSONAL_EDIT, NOTIFICATION, GPSWATCH, GPSWATCH_NEW, LIKE_LIST, SPORT_PREVIEW, EVENT_LIST,
        SHOES_EDIT, GOAL_EDIT, PERSONAL_SUMMARY, WALL, TRAINING_PLAN, TRAINING_PLAN_DETAIL, TRAINING_PLAN_SETUP,
        REVIEW, RECORD_SUMMARY, LOGIN_MW, MAP, PICTURE,
        SHARE_SELECT, SHARE_SELECT_NEW, SHARE_TEXT_TO_FB, RATING, SUMMARY_CHART, SUMMARY_SELECT,
        /**
         * LOGOUT has no case in either switch and yields null from both methods. FEEDBACK has a
         * tag but no fragment.
         */
        RECORD_EVENT, CATEGORY_RANK, WEB, LOGOUT, FEEDBACK,
        GROUP_LIST, GROUP_DETAIL_NEW, GROUP_CREATE, GROUP_CREATE_PRIVACY, GROUP_FUNCTION_RANKING,
        /**
         * MESSAGE_NEW gets the tag GROUP_FUNCTION_MESSAGE_FLAG_STRING from getName, because there
         * is no GROUP_FUNCTION_MESSAGE id. getFragment builds a MyMessageFragment for it.
         */
        MESSAGE_NEW, GROUP_FUNCTION_APPLICANT, GROUP_FUNCTION_INVITE, GROUP_FUNCTION_MEMBERS,
        GROUP_FUNCTION_NOTIFICATION, GROUP_FUNCTION_ANNOUNCE, GROUP_FUNCTION_SETUP,
        NORMAL_SETUP, MY_RACES_LIST, GARMIN_CONNECT, RUNSENSE, FRIEND_FRIENDS,
        GROUP_FUNCTION_CHALLENGE_LIST, CHALLENGE_DETAIL, CHALLENGE_CREATE, BEST_DOCUMENTARY,
        NEW_SHOES, NEW_SHOES_EDIT, SPORT_BEST_DETAIL, MEDAL, SUMMARY_YEAR, CONSECUTIVE_SPORT,
        PRESENT_APP, RACE_LIST, CHAT_TAKE_PICTURE, RACE_DETAIL_NEW, RACE_RATING_LIST,
        RACE_INFO_MORE, RACE_RECORD_NEW, MORE_OPTION_NEW, FRIENDS_NEW, SUMMARY_INFO,
        MESSAGE_LIST, WEIGHT_MANAGE, EVENT_SHARE, NEW_SHARE, NEW_RACE, SETUP_RACE_CONDITION,
        /**
         * MW_MALL_ORDER_DETAIL has a tag but no getFragment case. The order-detail screen that
         * getFragment does build is reached through MALL_ORDER_DETAIL with an order string.
         */
        MW_MALL, MW_MALL_DETAIL, MW_MALL_MEMBER, MW_MALL_ORDER_LIST, MW_MALL_ORDER_DETAIL,
        MW_MALL_GROUP_LIST, ACTIVE_ONLINE_RACE, MY_COUPONS, MALL_CART,
        MALL_BILLING_INFO, MALL_PRODUCT_RATING, MALL_SEARCH_PRODUCT, MALL_CONTENT_LIST, MALL_ORDER_DETAIL,
        /**
         * WATCH_SETTING_CONFIG_DETAIL and WATCH_SETTING_CONFIG_AUTO_LAP have getFragment cases
         * taking a byte array but no case in getName, so their tag is null.
         */
        WATCH_SETTING_CONFIG, WATCH_SETTING_CONFIG_DETAIL, WATCH_SETTING_CONFIG_AUTO_LAP,
        WATCH_UPGRADE, GOMORE_SUMMARY, DEBUG_INFO, MY_BIKES, UPLOAD_RECORDS, CHECK_UPLOAD_TRACK,
        DOWNLOAD_RECORD_TRACK, SEARCH_PRODUCT_NEW, WORLD_RANKING, STEP_HISTORY, MAIN_RACES, PHONE_VERIFY,
        /**
         * SIGN_ONLINE_ENTRANCE has no case in either switch. The three GET_USER_SIGNUP_INFO ids
         * are handled by both methods.
         */
        VERIFY_CODE, RACE_REGISTRATION, SIGN_ONLINE_ENTRANCE, GET_USER_SIGNUP_INFO_ALL, GET_USER_SIGNUP_INFO, GET_USER_SIGNUP_INFO_SHOW
    }

    /**
     * The tag fields are public, static and not final. Any code may reassign one, and getName
     * returns the field's current value, not a copy taken at load time. The _FRAG and _FLAG
     * suffixes are only part of the text: getName treats both kinds the same way.
     */
    public static String SETTING_FRAG_STRING = "SETTING_FRAG";
    public static String DASHBOARD_FRAG_STRING = "DASHBOARD_FRAG";
    public static String DAILY_FRAG_STRING = "DAILY_FRAG";
    public static String LOGIN_FRAG_STRING = "LOGIN_FRAG";
    public static String LOGIN_MW_FRAG_STRING = "LOGIN_MW_FRAG";
    public static String SIGN_UP_FRAG_STRING = "SIGN_UP_FRAG";
    public static String RECORD_FRAG_STRING = "RECORD_FRAG";
    /**
     * Returned by getName for START. No enum value is named WORKOUT_SETUP, and getFragment has no
     * START case.
     */
    public static String WORKOUT_SETUP_FRAG_STRING = "WORKOUT_SETUP_FRAG";
    /**
     * Returned for WORKOUT_SETUP_NEW. That id's fragment is built with the WorkoutSetupFragmentNew
     * constructor and ignores the argument.
     */
    public static String WORKOUT_SETUP_NEW_FRAG_STRING = "WORKOUT_SETUP_NEW_FRAG";
    public static String RECORD_EDIT_FRAG_STRING = "RECORD_EDIT_FRAG";
    public static String PHOTOS_FRAG_STRING = "PHOTOS_FRAG";
    /**
     * The value is "RACE_FRAG", without the S in the field name. Callers of getName(FragID.RACES)
     * receive exactly that text.
     */
    public static String RACES_FRAG_STRING = "RACE_FRAG";
    public static String RACE_DETAIL_FRAG_STRING = "RACE_DETAIL_FRAG";
    public static String RACE_RECORD_FRAG_STRING = "RACE_RECORD_FRAG";
    public static String FRIENDS_FRAG_STRING = "FRIENDS_FRAG";
    public static String PERSONAL_EDIT_FRAG_STRING = "PERSONAL_EDIT_FRAG";
    public static String NOTIFICATION_FRAG_STRING = "NOTIFICATION_FRAG";
    public static String GPS_WATCH_FRAG_STRING = "GPS_WATCH_FRAG";
    /**
     * The field name ends in NEW_STRING, not FRAG_STRING. getName returns it for GPSWATCH_NEW.
     */
    public static String GPS_WATCH_FRAG_NEW_STRING = "GPS_WATCH_FRAG_NEW";
    public static String LIKE_LIST_FRAG_STRING = "LIKE_LIST_FRAG";
    public static String SPORT_PREVIEW_FRAG_STRING = "SPORT_PREVIEW_FRAG";
    public static String EVENT_LIST_FRAG_STRING = "EVENT_LIST_FRAG";
    public static String SHOES_EDIT_FRAG_STRING = "SHOES_EDIT_FRAG";
    public static String GOAL_EDIT_FRAG_STRING = "GOAL_EDIT_FRAG";
    public static String PERSONAL_SUMMARY_FRAG_STRING = "PERSONAL_SUMMARY_FRAG";
    public static String WALL_FRAG_STRING = "WALL_FRAG";
    public static String TRAINING_PLAN_FRAG_STRING = "TRAINING_PLAN_FRAG";
    public static String TRAINING_PLAN_DETAIL_FRAG_STRING = "TRAINING_PLAN_DETAIL_FRAG";
    public static String TRAINING_PLAN_SETUP_FRAG_STRING = "TRAINING_PLAN_SETUP_FRAG";
    public static String REVIEW_FRAG_STRING = "REVIEW_FRAG";
    public static String RECORD_SUMMARY_FRAG_STRING = "RECORD_SUMMARY_FRAG";
    public static String MAP_FRAG_STRING = "MAP_FRAG";
    public static String PICTURE_FRAG_STRING = "PICTURE_FRAG";
    public static String SHARE_SELECT_FRAG_STRING = "SHARE_SELECT_FRAG";
    public static String SHARE_SELECT_FRAG_NEW_STRING = "SHARE_SELECT_FRAG_NEW";
    /**
     * Returned by getName for SHARE_TEXT_TO_FB. getFragment builds that screen only from a
     * TrainingRecord.
     */
    public static String SHARE_TEXT_TO_FB_STRING = "SHARE_TEXT_TO_FB";
    public static String RATING_FRAG_STRING = "RATING_FRAG";
    public static String SUMMARY_CHART_FRAG_STRING = "SUMMARY_CHART_FRAG";
    public static String SUMMARY_SELECT_FRAG_STRING = "SUMMARY_SELECT_FRAG";
    public static String RECORD_EVENT_FRAG_STRING = "RECORD_EVENT_FRAG";
    public static String CATEGORY_RANK_FRAG_STRING = "CATEGORY_RANK_FRAG";
    public static String WEB_FRAG_STRING = "WEB_FRAG";
    /**
     * Returned for FEEDBACK. getFragment has no FEEDBACK case, so this id gives a tag but no
     * fragment.
     */
    public static String FEEDBACK_FRAG_STRING = "FEEDBACK_FRAG";
    public static String GROUP_LIST_FRAG_STRING = "GROUP_LIST_FRAG";
    public static String GROUP_DETAIL_NEW_FRAG_STRING = "GROUP_DETAIL_NEW_FRAG";
    public static String GROUP_CREATE_FLAG_STRING = "GROUP_CREATE_FLAG";
    public static String GROUP_CREATE_PRIVACY_FLAG_STRING = "GROUP_CREATE_PRIVACY_FLAG";
    public static String GROUP_FUNCTION_RANKING_FLAG_STRING = "GROUP_FUNCTION_RANKING_FLAG";
    /**
     * Returned by getName for MESSAGE_NEW, because the enum has no id matching this field's name.
     */
    public static String GROUP_FUNCTION_MESSAGE_FLAG_STRING = "GROUP_FUNCTION_MESSAGE_FLAG";
    public static String GROUP_FUNCTION_APPLICANT_FLAG_STRING = "GROUP_FUNCTION_APPLICANT_FLAG";
    public static String GROUP_FUNCTION_INVITE_FLAG_STRING = "GROUP_FUNCTION_INVITE_FLAG";
    public static String GROUP_FUNCTION_MEMBERS_FLAG_STRING = "GROUP_FUNCTION_MEMBERS_FLAG";
    public static String GROUP_FUNCTION_NOTIFICATION_FLAG_STRING = "GROUP_FUNCTION_NOTIFICATION_FLAG";
    public static String GROUP_FUNCTION_ANNOUNCE_FLAG_STRING = "GROUP_FUNCTION_ANNOUNCE_FLAG";
    public static String GROUP_FUNCTION_SETUP_FLAG_STRING = "GROUP_FUNCTION_SETUP_FLAG";
    public static String NORMAL_SETUP_FLAG_STRING = "NORMAL_SETUP_FLAG";
    public static String MY_RACES_LIST_FLAG_STRING = "MY_RACES_LIST_FLAG";
    public static String GARMIN_CONNECT_FLAG_STRING = "GARMIN_CONNECT_FLAG";
    public static String RUNSENSE_FLAG_STRING = "RUNSENSE_FLAG";
    public static String FRIEND_FRIENDS_FLAG_STRING = "FRIEND_FRIENDS_FLAG";
    public static String GROUP_FUNCTION_CHALLENGE_LIST_FLAG_STRING = "GROUP_FUNCTION_CHALLENGE_LIST_FLAG";
    public static String CHALLENGE_DETAIL_FLAG_STRING = "CHALLENGE_DETAIL_FLAG";
    public static String CHALLENGE_CREATE_FLAG_STRING = "CHALLENGE_CREATE_FLAG";
    public static String BEST_DOCUMENTARY_FLAG_STRING = "BEST_DOCUMENTARY_FLAG";
    public static String NEW_SHOES_FLAG_STRING = "NEW_SHOES_FLAG";
    public static String NEW_SHOES_EDIT_FLAG_STRING = "NEW_SHOES_EDIT_FLAG";
    public static String SPORT_BEST_DETAIL_FLAG_STRING = "SPORT_BEST_DETAIL_FLAG";
    public static String MEDAL_FLAG_STRING = "MEDAL_FLAG";
    public static String SUMMARY_YEAR_FLAG_STRING = "SUMMARY_YEAR_FLAG";
    public static String CONSECUTIVE_SPORT_FLAG_STRING = "CONSECUTIVE_SPORT_FLAG";
    public static String PRESENT_APP_FLAG_STRING = "PRESENT_APP_FLAG";
    public static String RACE_LIST_FLAG_STRING = "RACE_LIST_FLAG";
    public static String RACE_DETAIL_NEW_FLAG_STRING = "RACE_DETAIL_NEW_FLAG";
    public static String RACE_RATING_LIST_FLAG_STRING = "RACE_RATING_LIST_FLAG";
    public static String RACE_INFO_MORE_FLAG_STRING = "RACE_INFO_MORE_FLAG";
    public static String RACE_RECORD_NEW_FLAG_STRING = "RACE_RECORD_NEW_FLAG";
    public static String MORE_OPTION_NEW_FLAG_STRING = "MORE_OPTION_NEW_FLAG";
    public static String FRIENDS_NEW_FLAG_STRING = "FRIENDS_NEW_FLAG";
    public static String SUMMARY_INFO_FLAG_STRING = "SUMMARY_INFO_FLAG";
    public static String MESSAGE_LIST_FLAG_STRING = "MESSAGE_LIST_FLAG";
    public static String WEIGHT_MANAGE_FLAG_STRING = "WEIGHT_MANAGE_FLAG";
    public static String EVENT_SHARE_FLAG_STRING = "EVENT_SHARE_FLAG";
    public static String NEW_SHARE_FLAG_STRING = "NEW_SHARE_FLAG";
    public static String NEW_RACE_FLAG_STRING = "NEW_RACE_FLAG";
    public static String SETUP_RACE_CONDITION_FLAG_STRING = "SETUP_RACE_CONDITION_FLAG";
    public static String MW_MALL_FLAG_STRING = "MW_MALL_FLAG";
    public static String MW_MALL_DETAIL_FLAG_STRING = "MW_MALL_DETAIL_FLAG";
    public static String MW_MALL_MEMBER_FLAG_STRING = "MW_MALL_MEMBER_FLAG";
    public static String MW_MALL_ORDER_LIST_FLAG_STRING = "MW_MALL_ORDER_LIST_FLAG";
    public static String MW_MALL_ORDER_DETAIL_FLAG_STRING = "MW_MALL_ORDER_DETAIL_FLAG";
    public static String MW_MALL_GROUP_LIST_FLAG_STRING = "MW_MALL_GROUP_LIST_FLAG";
    public static String MY_COUPONS_FLAG_STRING = "MY_COUPONS_FLAG";
    public static String MALL_CART_FLAG_STRING = "MALL_CART_FLAG";
    public static String MALL_BILLING_INFO_FLAG_STRING = "MALL_BILLING_INFO_FLAG";
    public static String MALL_PRODUCT_RATING_FLAG_STRING = "MALL_PRODUCT_RATING_FLAG";
    public static String MALL_SEARCH_PRODUCT_FLAG_STRING = "MALL_SEARCH_PRODUCT_FLAG";
    public static String MALL_CONTENT_LIST_FLAG_STRING = "MALL_CONTENT_LIST_FLAG";
    public static String MALL_ORDER_DETAIL_FLAG_STRING = "MALL_ORDER_DETAIL_FLAG";
    /**
     * Used only by the WATCH_SETTING_CONFIG case. The DETAIL and AUTO_LAP watch ids have no tag
     * field here.
     */
    public static String WATCH_SETTING_CONFIG_FLAG_STRING = "WATCH_SETTING_CONFIG_FLAG";

    /**
     * PHONE_VERIFY and VERIFY_CODE each get their own tag. In getFragment both build a screen only
     * from a non-null String.
     */
    public static String PHONE_VERIFY_FLAG_STRING = "PHONE_VERIFY_FLAG";
    public static String VERIFY_CODE_FLAG_STRING = "VERIFY_CODE_FLAG";
    public static String RACE_REGISTRATION_FLAG_STRING = "RACE_REGISTRATION_FLAG";
    /**
     * Paired with GET_USER_SIGNUP_INFO_ALL. That id's fragment is built without using the
     * argument.
     */
    public static String GET_USER_SIGNUP_INFO_ALL_FLAG_STRING = "GET_USER_SIGNUP_INFO_ALL_FLAG";
    public static String GET_USER_SIGNUP_INFO_FLAG_STRING = "GET_USER_SIGNUP_INFO_FLAG";

    public static String WATCH_UPGRADE_FLAG_STRING = "WATCH_UPGRADE_FLAG";

    /**
     * Uses the _FRAG suffix among mostly _FLAG neighbours. getName returns it for GOMORE_SUMMARY.
     */
    public static String GOMORE_SUMMARY_FRAG_STRING = "GOMORE_SUMMARY_FRAG";

    public static String DEBUG_INFO_FLAG_STRING = "DEBUG_INFO_FLAG";

    public static String MY_BIKES_FLAG_STRING = "MY_BIKES_FLAG";

    public static String UPLOAD_RECORDS_FLAG_STRING = "UPLOAD_RECORDS_FLAG";

    public static String CHECK_UPLOAD_TRACK_FLAG_STRING = "CHECK_UPLOAD_TRACK_FLAG";

    /**
     * Returned for DOWNLOAD_RECORD_TRACK. getFragment builds a RecordTrackFragment for that id
     * from an Integer argument.
     */
    public static String DOWNLOAD_RECORD_TRACK_FLAG_STRING = "DOWNLOAD_RECORD_TRACK_FLAG";

    public static String SEARCH_PRODUCT_NEW_FLAG_STRING = "SEARCH_PRODUCT_NEW_FLAG";

    public static String WORLD_RANKING_FLAG_STRING = "WORLD_RANKING_FLAG";

    public static String STEP_HISTORY_FLAG_STRING = "STEP_HISTORY_FLAG";

    public static String MAIN_RACES_FLAG_STRING = "MAIN_RACES_FLAG";

    /**
     * Returned for GET_USER_SIGNUP_INFO_SHOW. That screen is built in getFragment only from a
     * Long.
     */
    public static String GET_USER_SIGNUP_INFO_SHOW_FLAG_STRING = "GET_USER_SIGNUP_INFO_SHOW_FLAG";

    /**
     * Returns the tag string for an id by reading the matching static field at call time. For
     * example, getName(FragID.RACES) returns "RACE_FRAG" and getName(FragID.START) returns
     * "WORKOUT_SETUP_FRAG". The ids NONE, LOGOUT, SIGN_ONLINE_ENTRANCE,
     * WATCH_SETTING_CONFIG_DETAIL and WATCH_SETTING_CONFIG_AUTO_LAP have no case and return null.
     * A null id throws NullPointerException before any case is tried.
     */
    public static String getName(FragID id) {
        // Starts at null and stays null when no label matches, since the switch has no default
        // branch.
        String ret = null;
        // Every case assigns once and then breaks. Removing a break would fall through and
        // overwrite ret with the next case's tag: SETTING would end up returning
        // DASHBOARD_FRAG_STRING.
        switch (id) {
            case SETTING:
                ret = SETTING_FRAG_STRING;
                break;
            case DASHBOARD:
                ret = DASHBOARD_FRAG_STRING;
                break;
            case DAILY:
                ret = DAILY_FRAG_STRING;
                break;
            case LOGIN:
                ret = LOGIN_FRAG_STRING;
                break;
            case SIGNUP:
                ret = SIGN_UP_FRAG_STRING;
                break;
            // These three cases sit out of enum order. Order does not affect the result, because
            // exactly one label can match a given id.
            case GET_USER_SIGNUP_INFO:
                ret = GET_USER_SIGNUP_INFO_FLAG_STRING;
                break;
            case GET_USER_SIGNUP_INFO_SHOW:
                ret = GET_USER_SIGNUP_INFO_SHOW_FLAG_STRING;
                break;
            case GET_USER_SIGNUP_INFO_ALL:
                ret = GET_USER_SIGNUP_INFO_ALL_FLAG_STRING;
                break;
            case LOGIN_MW:
                ret = LOGIN_MW_FRAG_STRING;
                break;
            case RECORD:
                ret = RECORD_FRAG_STRING;
                break;
            // START is the one id whose tag field is named after a different word: it returns
            // WORKOUT_SETUP_FRAG_STRING.
            case START:
                ret = WORKOUT_SETUP_FRAG_STRING;
                break;
            case WORKOUT_SETUP_NEW:
                ret = WORKOUT_SETUP_NEW_FRAG_STRING;
                break;
            case RECORD_EDIT:
                ret = RECORD_EDIT_FRAG_STRING;
                break;
            case PHOTOS:
                ret = PHOTOS_FRAG_STRING;
                break;
            // RACES returns RACES_FRAG_STRING, whose value is "RACE_FRAG".
            case RACES:
                ret = RACES_FRAG_STRING;
                break;
            case RACE_DETAIL:
                ret = RACE_DETAIL_FRAG_STRING;
                break;
            case RACE_RECORD:
                ret = RACE_RECORD_FRAG_STRING;
                break;
            case FRIENDS:
                ret = FRIENDS_FRAG_STRING;
                break;
            case PERSONAL_EDIT:
                ret = PERSONAL_EDIT_FRAG_STRING;
                break;
            case NOTIFICATION:
                ret = NOTIFICATION_FRAG_STRING;
                break;
            case GPSWATCH:
                ret = GPS_WATCH_FRAG_STRING;
                break;
            case GPSWATCH_NEW:
                ret = GPS_WATCH_FRAG_NEW_STRING;
                break;
            case LIKE_LIST:
                ret = LIKE_LIST_FRAG_STRING;
                break;
            case SPORT_PREVIEW:
                ret = SPORT_PREVIEW_FRAG_STRING;
                break;
            case EVENT_LIST:
                ret = EVENT_LIST_FRAG_STRING;
                break;
            case SHOES_EDIT:
                ret = SHOES_EDIT_FRAG_STRING;
                break;
            case GOAL_EDIT:
                ret = GOAL_EDIT_FRAG_STRING;
                break;
            case PERSONAL_SUMMARY:
                ret = PERSONAL_SUMMARY_FRAG_STRING;
                break;
            case WALL:
                ret = WALL_FRAG_STRING;
                break;
            case TRAINING_PLAN:
                ret = TRAINING_PLAN_FRAG_STRING;
                break;
            case TRAINING_PLAN_DETAIL:
                ret = TRAINING_PLAN_DETAIL_FRAG_STRING;
                break;
            case TRAINING_PLAN_SETUP:
                ret = TRAINING_PLAN_SETUP_FRAG_STRING;
                break;
            case REVIEW:
                ret = REVIEW_FRAG_STRING;
                break;
            case RECORD_SUMMARY:
                ret = RECORD_SUMMARY_FRAG_STRING;
                break;
            case MAP:
                ret = MAP_FRAG_STRING;
                break;
            // FEEDBACK gets a tag here even though getFragment has no matching case.
            case FEEDBACK:
                ret = FEEDBACK_FRAG_STRING;
                break;
            case PICTURE:
                ret = PICTURE_FRAG_STRING;
                break;
            case SHARE_SELECT:
                ret = SHARE_SELECT_FRAG_STRING;
                break;
            case SHARE_SELECT_NEW:
                ret = SHARE_SELECT_FRAG_NEW_STRING;
                break;
            case SHARE_TEXT_TO_FB:
                ret = SHARE_TEXT_TO_FB_STRING;
                break;
            case GROUP_LIST:
                ret = GROUP_LIST_FRAG_STRING;
                break;
            case GROUP_DETAIL_NEW:
                ret = GROUP_DETAIL_NEW_FRAG_STRING;
                break;
            case GROUP_CREATE:
                ret = GROUP_CREATE_FLAG_STRING;
                break;
            case GROUP_CREATE_PRIVACY:
                ret = GROUP_CREATE_PRIVACY_FLAG_STRING;
                break;
            case GROUP_FUNCTION_RANKING:
                ret = GROUP_FUNCTION_RANKING_FLAG_STRING;
                break;
            // MESSAGE_NEW is paired with GROUP_FUNCTION_MESSAGE_FLAG_STRING, the only message tag
            // field.
            case MESSAGE_NEW:
                ret = GROUP_FUNCTION_MESSAGE_FLAG_STRING;
                break;
            case GROUP_FUNCTION_APPLICANT:
                ret = GROUP_FUNCTION_APPLICANT_FLAG_STRING;
                break;
            case GROUP_FUNCTION_INVITE:
                ret = GROUP_FUNCTION_INVITE_FLAG_STRING;
                break;
            case GROUP_FUNCTION_MEMBERS:
                ret = GROUP_FUNCTION_MEMBERS_FLAG_STRING;
                break;
            case GROUP_FUNCTION_NOTIFICATION:
                ret = GROUP_FUNCTION_NOTIFICATION_FLAG_STRING;
                break;
            case GROUP_FUNCTION_ANNOUNCE:
                ret = GROUP_FUNCTION_ANNOUNCE_FLAG_STRING;
                break;
            case GROUP_FUNCTION_SETUP:
                ret = GROUP_FUNCTION_SETUP_FLAG_STRING;
                break;
            case NORMAL_SETUP:
                ret = NORMAL_SETUP_FLAG_STRING;
                break;
            case MY_RACES_LIST:
                ret = MY_RACES_LIST_FLAG_STRING;
                break;
            case RATING:
                ret = RATING_FRAG_STRING;
                break;
            case GARMIN_CONNECT:
                ret = GARMIN_CONNECT_FLAG_STRING;
                break;
            case RUNSENSE:
                ret = RUNSENSE_FLAG_STRING;
                break;
            case FRIEND_FRIENDS:
                ret = FRIEND_FRIENDS_FLAG_STRING;
                break;
            case GROUP_FUNCTION_CHALLENGE_LIST:
                ret = GROUP_FUNCTION_CHALLENGE_LIST_FLAG_STRING;
                break;
            case CHALLENGE_DETAIL:
                ret = CHALLENGE_DETAIL_FLAG_STRING;
                break;
            case SUMMARY_CHART:
                ret = SUMMARY_CHART_FRAG_STRING;
                break;
            case SUMMARY_SELECT:
                ret = SUMMARY_SELECT_FRAG_STRING;
                break;
            case CHALLENGE_CREATE:
                ret = CHALLENGE_CREATE_FLAG_STRING;
                break;
            case BEST_DOCUMENTARY:
                ret = BEST_DOCUMENTARY_FLAG_STRING;
                break;
            case NEW_SHOES:
                ret = NEW_SHOES_FLAG_STRING;
                break;
            case NEW_SHOES_EDIT:
                ret = NEW_SHOES_EDIT_FLAG_STRING;
                break;
            case CHECK_UPLOAD_TRACK:
                ret = CHECK_UPLOAD_TRACK_FLAG_STRING;
                break;
            case MY_BIKES:
                ret = MY_BIKES_FLAG_STRING;
                break;
            case UPLOAD_RECORDS:
                ret = UPLOAD_RECORDS_FLAG_STRING;
                break;
            case SPORT_BEST_DETAIL:
                ret = SPORT_BEST_DETAIL_FLAG_STRING;
                break;
            case MEDAL:
                ret = MEDAL_FLAG_STRING;
                break;
            case SUMMARY_YEAR:
                ret = SUMMARY_YEAR_FLAG_STRING;
                break;
            case RECORD_EVENT:
                ret = RECORD_EVENT_FRAG_STRING;
                break;
            case CONSECUTIVE_SPORT:
                ret = CONSECUTIVE_SPORT_FLAG_STRING;
                break;
            case PRESENT_APP:
                ret = PRESENT_APP_FLAG_STRING;
                break;
            case RACE_LIST:
                ret = RACE_LIST_FLAG_STRING;
                break;
            // Reads one of the tag fields declared above the enum. The fields are static, so their
            // declaration position does not change the value read.
            case CHAT_TAKE_PICTURE:
                ret = CHAT_TAKE_PICTURE_FLAG_STRING;
                break;
            case RACE_DETAIL_NEW:
                ret = RACE_DETAIL_NEW_FLAG_STRING;
                break;
            case RACE_RATING_LIST:
                ret = RACE_RATING_LIST_FLAG_STRING;
                break;
            case RACE_INFO_MORE:
                ret = RACE_INFO_MORE_FLAG_STRING;
                break;
            case RACE_RECORD_NEW:
                ret = RACE_RECORD_NEW_FLAG_STRING;
                break;
            case MORE_OPTION_NEW:
                ret = MORE_OPTION_NEW_FLAG_STRING;
                break;
            case FRIENDS_NEW:
                ret = FRIENDS_NEW_FLAG_STRING;
                break;
            case SUMMARY_INFO:
                ret = SUMMARY_INFO_FLAG_STRING;
                break;
            case CATEGORY_RANK:
                ret = CATEGORY_RANK_FRAG_STRING;
                break;
            case MESSAGE_LIST:
                ret = MESSAGE_LIST_FLAG_STRING;
                break;
            case WEB:
                ret = WEB_FRAG_STRING;
                break;
            case WEIGHT_MANAGE:
                ret = WEIGHT_MANAGE_FLAG_STRING;
                break;
            case EVENT_SHARE:
                ret = EVENT_SHARE_FLAG_STRING;
                break;
            case NEW_SHARE:
                ret = NEW_SHARE_FLAG_STRING;
                break;
            case NEW_RACE:
                ret = NEW_RACE_FLAG_STRING;
                break;
            case SETUP_RACE_CONDITION:
                ret = SETUP_RACE_CONDITION_FLAG_STRING;
                break;
            case MW_MALL:
                ret = MW_MALL_FLAG_STRING;
                break;
            case MW_MALL_DETAIL:
                ret = MW_MALL_DETAIL_FLAG_STRING;
                break;
            case MW_MALL_MEMBER:
                ret = MW_MALL_MEMBER_FLAG_STRING;
                break;
            case MW_MALL_ORDER_LIST:
                ret = MW_MALL_ORDER_LIST_FLAG_STRING;
                break;
            case MW_MALL_ORDER_DETAIL:
                ret = MW_MALL_ORDER_DETAIL_FLAG_STRING;
                break;
            case MW_MALL_GROUP_LIST:
                ret = MW_MALL_GROUP_LIST_FLAG_STRING;
                break;
            // ACTIVE_ONLINE_RACE likewise reads a field declared above the enum.
            case ACTIVE_ONLINE_RACE:
                ret = ACTIVE_ONLINE_RACE_FLAG_STRING;
                break;
            case MY_COUPONS:
                ret = MY_COUPONS_FLAG_STRING;
                break;
            case MALL_CART:
                ret = MALL_CART_FLAG_STRING;
                break;
            case MALL_BILLING_INFO:
                ret = MALL_BILLING_INFO_FLAG_STRING;
                break;
            case MALL_PRODUCT_RATING:
                ret = MALL_PRODUCT_RATING_FLAG_STRING;
                break;
            case MALL_SEARCH_PRODUCT:
                ret = MALL_SEARCH_PRODUCT_FLAG_STRING;
                break;
            case MALL_CONTENT_LIST:
                ret = MALL_CONTENT_LIST_FLAG_STRING;
                break;
            case MALL_ORDER_DETAIL:
                ret = MALL_ORDER_DETAIL_FLAG_STRING;
                break;
            // Only the top-level watch settings id has a tag. The DETAIL and AUTO_LAP ids fall
            // through the switch and leave ret null.
            case WATCH_SETTING_CONFIG:
                ret = WATCH_SETTING_CONFIG_FLAG_STRING;
                break;
            case GOMORE_SUMMARY:
                ret = GOMORE_SUMMARY_FRAG_STRING;
                break;
            case WATCH_UPGRADE:
                ret = WATCH_UPGRADE_FLAG_STRING;
                break;
            case DEBUG_INFO:
                ret = DEBUG_INFO_FLAG_STRING;
                break;
            case DOWNLOAD_RECORD_TRACK:
                ret = DOWNLOAD_RECORD_TRACK_FLAG_STRING;
                break;
            case SEARCH_PRODUCT_NEW:
                ret = SEARCH_PRODUCT_NEW_FLAG_STRING;
                break;
            case WORLD_RANKING:
                ret = WORLD_RANKING_FLAG_STRING;
                break;
            case STEP_HISTORY:
                ret = STEP_HISTORY_FLAG_STRING;
                break;
            case MAIN_RACES:
                ret = MAIN_RACES_FLAG_STRING;
                break;
            case PHONE_VERIFY:
                ret = PHONE_VERIFY_FLAG_STRING;
                break;
            case VERIFY_CODE:
                ret = VERIFY_CODE_FLAG_STRING;
                break;
            case RACE_REGISTRATION:
                ret = RACE_REGISTRATION_FLAG_STRING;
                break;
        }
        // Returns null when no case label matched the id.
        return ret;
    }

    /**
     * Builds a new Fragment for the id on each call, choosing the overload from the runtime type
     * of obj. Cases follow three patterns. Some test obj with instanceof and leave ret null when
     * it does not fit. Some cast without testing, which throws ClassCastException for a wrong
     * non-null type and passes a null through as a typed null. Some ignore obj entirely. For
     * example, getFragment(FragID.RECORD, 3) calls RecordFragment.newInstance(Integer), while a
     * String there throws.
     */
    public static Fragment getFragment(FragID id, Object obj) {
        // Stays null for ids with no case and for arguments that fail a case's type test. A null
        // result therefore does not tell the caller which of the two happened.
        Fragment ret = null;

        // A null id throws NullPointerException here. The ids NONE, DAILY, START, RACES,
        // RACE_DETAIL, GPSWATCH_NEW, FEEDBACK, LOGOUT, MW_MALL_ORDER_DETAIL and
        // SIGN_ONLINE_ENTRANCE have no case label and return null.
        switch (id) {
            case SETTING:
                ret = new SettingFragment();
                break;
            case DASHBOARD:
                // A null argument opens the default dashboard. A non-null one must be one of the
                // six types tested below. Any other type, such as a String, matches no branch and
                // leaves ret null, not the default screen.
                if (obj != null) {

                    // Each branch casts only to the type it has just tested, so these casts cannot
                    // throw. For example, passing a Friend reaches
                    // HomeFragment.newInstance(Friend).
                    if (obj instanceof Like) {
                        ret = HomeFragment.newInstance((Like) obj);
                    } else if (obj instanceof Friend) {
                        ret = HomeFragment.newInstance((Friend) obj);
                    } else if (obj instanceof Notification) {
                        ret = HomeFragment.newInstance((Notification) obj);
                    } else if (obj instanceof RankingItem) {
                        ret = HomeFragment.newInstance((RankingItem) obj);
                    } else if (obj instanceof ClubMember) {
                        ret = HomeFragment.newInstance((ClubMember) obj);
                    } else if (obj instanceof ChallengeUser) {
                        ret = HomeFragment.newInstance((ChallengeUser) obj);
                    }

                } else {
                    ret = HomeFragment.newInstance();
                }
                break;
            case LOGIN:
                ret = new LoginFragment();
                break;
            case SIGNUP:
                ret = new SignUpFragment();
                break;
            case GET_USER_SIGNUP_INFO:
                // The instanceof test alone already rejects null. The argument must be a boxed
                // Long: getFragment(GET_USER_SIGNUP_INFO, 5) autoboxes to Integer and returns
                // null, while passing 5L builds the screen.
                if(obj!=null && obj instanceof Long) {
                    Long trainingId = (Long) obj;
                    ret = UserSignUpInfoFragment.newInstance(trainingId);
                }
                break;
            case GET_USER_SIGNUP_INFO_SHOW:
                // Same Long-only rule as the case above. An Integer, a String or null leaves ret
                // null.
                if(obj!=null && obj instanceof Long) {
                    Long trainingId = (Long) obj;
                    ret = UserSignUpInfoShowFragment.newInstance(trainingId);
                }
                break;
            case GET_USER_SIGNUP_INFO_ALL:
                // Ignores obj, so any argument, including null, yields the same all-entries
                // screen.
                ret = UserSignUpInfoAllFragment.newInstance();
                break;
            case RECORD:
                // An Integer picks the int-based factory. Anything else is cast to TrainingRecord
                // without a test. A null argument therefore reaches newInstance(TrainingRecord) as
                // null, and any other type throws ClassCastException.
                if (obj instanceof Integer) {
                    ret = RecordFragment.newInstance((Integer) obj);
                } else {
                    ret = RecordFragment.newInstance((TrainingRecord) obj);
                }
                break;
            case WORKOUT_SETUP_NEW:
                // Uses the public constructor and ignores obj. The same holds for the RECORD_EDIT
                // case below.
                ret = new WorkoutSetupFragmentNew();
                break;
            case RECORD_EDIT:
                ret = new RecordEditFragment();
                break;
            case PHOTOS:
                // Needs a TrainingRecord. A null argument or any other type returns null instead
                // of a photos screen.
                if (obj != null && obj instanceof TrainingRecord) {
                    ret = PhotosFragment.newInstance((TrainingRecord) obj);
                }
                break;
            case RACE_RECORD:
                // Calls a constructor that takes the Race directly, not a factory. The cast is
                // untested, so null is passed on as a null Race and any other type throws
                // ClassCastException.
                ret = new RaceRecordEditFragment((Race) obj);
                break;
            case FRIENDS:
                // A null argument uses the no-argument factory and an Integer uses the int
                // factory. Any other non-null value is cast to String without a test, so for
                // example a Long argument throws ClassCastException.
                if (obj != null) {
                    if (obj instanceof Integer) {
                        ret = FriendFragment.newInstance((Integer) obj);
                    } else {
                        ret = FriendFragment.newInstance((String) obj);
                    }
                } else
                    ret = FriendFragment.newInstance();
                break;
            case PERSONAL_EDIT:
                ret = new PersonalEditFragment();
                break;
            case NOTIFICATION:
                ret = new NotificationFragment();
                break;
            case GPSWATCH:
                // Unlike most instanceof cases, a missing or wrong-typed argument does not give
                // null. It falls back to a plain GPSWatchFragment built with no record.
                if ((obj != null) && (obj instanceof RecordTrack)) {
                    ret = GPSWatchFragment.newInstance((RecordTrack) obj);
                } else {
                    ret = new GPSWatchFragment();
                }
                break;
            case LIKE_LIST:
                // Builds the list only from a LikeInfo. Any other argument, including null,
                // returns null.
                if (obj != null && obj instanceof LikeInfo) {
                    ret = LikeListFragment.newInstance((LikeInfo) obj);
                }
                break;
            case SPORT_PREVIEW:
                ret = new SportPreFragment();
                break;
            case EVENT_LIST:
                ret = new EventsFragment();
                break;
            case SHOES_EDIT:
                // A null argument gets the default editor. A non-null argument that is not a Like
                // matches the inner if and nothing else, so ret stays null.
                if (obj != null) {
                    if (obj instanceof Like)
                        ret = ShoesEditFragment.newInstance((Like) obj);
                } else
                    ret = ShoesEditFragment.newInstance();
                break;
            case GOAL_EDIT:
                // Uses two independent if statements, not an else chain. At most one can match,
                // because String is a final class and cannot also be a HomeFragment.Personal. A
                // non-null argument of any other type leaves ret null.
                if (obj != null) {
                    if (obj instanceof HomeFragment.Personal)
                        ret = GoalEditFragment.newInstance((HomeFragment.Personal) obj);
                    if (obj instanceof String)
                        ret = GoalEditFragment.newInstance((String) obj);

                } else
                    ret = GoalEditFragment.newInstance();
                break;
            case PERSONAL_SUMMARY:
                // Accepts a Personal, a RecordSummaryData or an Integer and picks the matching
                // overload. Null takes the no-argument factory. A non-null value of any other type
                // leaves ret null.
                if (obj != null) {
                    if (obj instanceof HomeFragment.Personal) {
                        ret = PersonalSummaryFragment.newInstance((HomeFragment.Personal) obj);
                    } else if (obj instanceof RecordSummaryData)
                        ret = PersonalSummaryFragment.newInstance((RecordSummaryData) obj);
                    else if (obj instanceof Integer)
                        ret = PersonalSummaryFragment.newInstance((Integer) obj);
                } else
                    ret = PersonalSummaryFragment.newInstance();
                break;
            case WALL:
                ret = WallFragment.newInstance();
                break;
            case TRAINING_PLAN:
                ret = TrainingPlanFragment.newInstance();
                break;
            case TRAINING_PLAN_DETAIL:
                // Casts to Integer without a test. A non-Integer argument throws
                // ClassCastException, and null is passed on as a null Integer.
                ret = TrainingPlanDetailFragment.newInstance((Integer) obj);
                break;
            case TRAINING_PLAN_SETUP:
                ret = TrainingPlanSetupFragment.newInstance();
                break;
            case REVIEW:
                ret = ReviewFragment.newInstance();
                break;
            case RECORD_SUMMARY:
                // Only a Personal changes the result. A null argument and any non-Personal
                // argument both fall back to the no-argument factory.
                if (obj != null) {
                    if (obj instanceof HomeFragment.Personal)
                        ret = RecordSummaryNewFragment.newInstance((HomeFragment.Personal)obj);
                    else
                        ret = RecordSummaryNewFragment.newInstance();
                } else
                    ret = RecordSummaryNewFragment.newInstance();
                break;
            case LOGIN_MW:
                ret = LoginMwFragment.newInstance();
                break;
            case MAP:
                // A null argument selects newInstanceNew. Any non-null argument is cast to
                // TrainingRecord without a test, so a wrong type throws ClassCastException.
                if (obj != null)
                    ret = MapFragment.newInstance((TrainingRecord) obj);
                else
                    ret = MapFragment.newInstanceNew();
                break;
            case PICTURE:
                // Casts to TrainingRecord without a test or a null check. Null reaches the factory
                // unchanged.
                ret = TakePictureFragment.newInstance((TrainingRecord)obj);
                break;
            case SHARE_SELECT:
                // instanceof is false for null, so both a null argument and a non-Training
                // argument return null, with no fallback screen. SHARE_SELECT_NEW below follows
                // the same rule.
                if (obj instanceof Training) {
                    ret = ShareSelectFragment.newInstance((Training) obj);
                }
                break;
            case SHARE_SELECT_NEW:
                if (obj instanceof Training)
                    ret = ShareSelectFragmentNew.newInstance((Training) obj);
                break;
            case SHARE_TEXT_TO_FB:
                // Builds the share screen only from a TrainingRecord. Anything else, including
                // null, returns null.
                if (obj instanceof TrainingRecord) {
                    ret = ShareTextToFBFragment.newInstance((TrainingRecord) obj);
                }
                break;
            case GROUP_LIST:
                // Uses the constructor and ignores obj. GROUP_CREATE below follows the same rule.
                ret = new GroupListFragment();
                break;
            case GROUP_DETAIL_NEW:
                // Accepts either a Group or a String and picks the matching overload. Null or any
                // other type leaves ret null.
                if (obj != null) {
                    if (obj instanceof Group)
                        ret = GroupDetailFragmentNew.newInstance((Group) obj);
                    else if (obj instanceof String)
                        ret = GroupDetailFragmentNew.newInstance((String) obj);
                }
                break;
            case GROUP_CREATE:
                ret = new GroupCreateFragment();
                break;
            case GROUP_CREATE_PRIVACY:
                // Only a Group is accepted. instanceof also covers null, so a null argument
                // returns null. The RANKING, MEMBERS and SETUP cases below use the same Group-only
                // test.
                if (obj instanceof Group)
                    ret = GroupCreatePrivacyFragment.newInstance((Group)obj);
                break;
            case GROUP_FUNCTION_RANKING:
                if (obj instanceof Group)
                    ret = GroupRankingFragment.newInstance((Group)obj);
                break;
            case MESSAGE_NEW:
                // A MyMessageChannel opens that channel. Null and every other type fall back to
                // the no-argument factory rather than returning null.
                if (obj != null && obj instanceof MyMessageChannel)
                    ret = MyMessageFragment.newInstance((MyMessageChannel) obj);
                else
                    ret = MyMessageFragment.newInstance();
                break;
            case GROUP_FUNCTION_APPLICANT:
                // A null argument uses the no-argument factory. Any non-null value is cast to
                // Group without a test and throws ClassCastException if it is another type.
                // GROUP_FUNCTION_INVITE below follows the same rule.
                if (obj != null)
                    ret = GroupInviteVerifyFragment.newInstance((Group) obj);
                else
                    ret = GroupInviteVerifyFragment.newInstance();
                break;
            case GROUP_FUNCTION_INVITE:
                if (obj != null)
                    ret = GroupInviteFragment.newInstance((Group) obj);
                else
                    ret = GroupInviteFragment.newInstance();
                break;
            case GROUP_FUNCTION_MEMBERS:
                if (obj instanceof Group)
                    ret = GroupMembersFragment.newInstance((Group)obj);
                break;
            case GROUP_FUNCTION_NOTIFICATION:
                // Requires a String argument. The ANNOUNCE case below has the same rule, and both
                // return null for null or a non-String.
                if (obj instanceof String)
                    ret = GroupNotificationFragment.newInstance((String)obj);
                break;
            case GROUP_FUNCTION_ANNOUNCE:
                if (obj instanceof String)
                    ret = GroupAnnounceFragment.newInstance((String)obj);
                break;
            case GROUP_FUNCTION_SETUP:
                if (obj instanceof Group)
                    ret = GroupSetupFragment.newInstance((Group)obj);
                break;
            case NORMAL_SETUP:
                ret = new NormalSetupFragment();
                break;
            case MY_RACES_LIST:
                // Only a Personal changes the result. Anything else, including null, gives the
                // no-argument list.
                if (obj != null && obj instanceof HomeFragment.Personal)
                    ret = MyRaceListFragment.newInstance((HomeFragment.Personal) obj);
                else
                    ret = MyRaceListFragment.newInstance();
                break;
            case RATING:
                if (obj != null) {
                    // Null leaves ret null. Any non-null value is cast to Bundle without a test,
                    // so a wrong type throws ClassCastException.
                    ret = RatingFragment.newInstance((Bundle) obj);
                }
                break;
            case GARMIN_CONNECT:
                // GARMIN_CONNECT and RUNSENSE both use constructors and ignore obj.
                ret = new GarminConnectFragment();
                break;
            case RUNSENSE:
                ret = new RunsenseFragment();
                break;
            case FRIEND_FRIENDS:
                // Calls newInstanceForFriends with the String. A non-String argument or null
                // returns null.
                if (obj instanceof String)
                    ret = FriendListFragment.newInstanceForFriends((String) obj);
                break;
            case GROUP_FUNCTION_CHALLENGE_LIST:
                // Requires a String, which is passed unchanged to the factory. Null or another
                // type leaves ret null.
                if (obj instanceof String) {
                    String tag = (String) obj;
                    ret = GroupChallengeListFragment.newInstance(tag);
                }
                break;
            case CHALLENGE_DETAIL:
                if (obj != null) {
                    // Accepts a ChallengeInfo or a String. Every other case, including null,
                    // leaves ret null.
                    if (obj instanceof ChallengeInfo)
                        ret = GroupChallengeDetailFragment.newInstance((ChallengeInfo) obj);
                    else if (obj instanceof String) {
                        ret = GroupChallengeDetailFragment.newInstance((String) obj);
                    }
                }
                break;
            case SUMMARY_CHART:
                // Both summary cases need a RecordSummaryData. The null check is covered by
                // instanceof, and any other argument returns null.
                if (obj != null && obj instanceof RecordSummaryData)
                    ret = SummaryChartFragment.newInstance((RecordSummaryData) obj);
                break;
            case SUMMARY_SELECT:
                if (obj != null && obj instanceof RecordSummaryData)
                    ret = SummarySelectFragment.newInstance((RecordSummaryData) obj);
                break;
            case CHALLENGE_CREATE:
                // Only a String builds the create screen. Null and other types return null.
                if (obj instanceof String) {
                    ret = GroupChallengeCreateFragment.newInstance((String) obj);
                }
                break;
            case BEST_DOCUMENTARY:
                if (obj != null) {
                    // A RecordSummaryNewFragment.Data uses its own overload. Any other non-null
                    // value is cast to HomeFragment.Personal without a test and throws
                    // ClassCastException on a mismatch. Null takes the no-argument factory.
                    if (obj instanceof RecordSummaryNewFragment.Data)
                        ret = BestDocumentaryFragment.newInstance((RecordSummaryNewFragment.Data) obj);
                    else
                        ret = BestDocumentaryFragment.newInstance((HomeFragment.Personal) obj);
                } else
                    ret = BestDocumentaryFragment.newInstance();
                break;
            case NEW_SHOES:
                // Only a Personal builds the shoes list. Unlike NEW_SHOES_EDIT below, there is no
                // fallback, so anything else returns null.
                if (obj != null && obj instanceof HomeFragment.Personal)
                    ret = ShoesFragment.newInstance((HomeFragment.Personal) obj);
                break;

            case NEW_SHOES_EDIT:
                // A Shoes object opens that pair for editing. Null and any other type open the
                // no-argument editor.
                if (obj != null && obj instanceof Shoes)
                    ret = ShoesEditFragmentNew.newInstance((Shoes) obj);
                else
                    ret = ShoesEditFragmentNew.newInstance();
                break;
            case CHECK_UPLOAD_TRACK:
                ret = new CheckUploadTrackFragment();
                break;
            case MY_BIKES:
                // A String goes to the factory. Anything else, including null, uses the
                // constructor rather than returning null.
                if (obj != null && obj instanceof String) {
                    ret = BikesFragment.newInstance((String) obj);
                } else {
                    ret = new BikesFragment();
                }
                break;
            case UPLOAD_RECORDS:
                // Checks only that obj is an ArrayList and passes it on as a raw list. The element
                // types are not checked here. Null or a non-ArrayList returns null.
                if (obj != null && obj instanceof ArrayList) {
                    ret = UploadRecordsFragment.newInstance((ArrayList) obj);
                }
                break;
            case SPORT_BEST_DETAIL:
                if (obj != null) {
                    // A SummaryInfoFragment.InfoDetail picks the first overload. Any other
                    // non-null value is cast to SportBestFragment.GetBestDetail without a test.
                    // Null leaves ret null.
                    if (obj instanceof SummaryInfoFragment.InfoDetail) {
                        SummaryInfoFragment.InfoDetail infoDetail = (SummaryInfoFragment.InfoDetail)obj;
                        ret = SportBestDetailFragment.newInstance(infoDetail);
                    } else {
                        SportBestFragment.GetBestDetail bestDetail = (SportBestFragment.GetBestDetail) obj;
                        ret = SportBestDetailFragment.newInstance(bestDetail);
                    }
                }
                break;
            case MEDAL:
                // Only a Personal builds the medal screen. Null and other types return null.
                if (obj != null && obj instanceof HomeFragment.Personal)
                    ret = MedalFragment.newInstance((HomeFragment.Personal) obj);
                break;
            case SUMMARY_YEAR:
                // A RecordSummaryNewFragment.Data picks the data overload. Anything else falls
                // back to the no-argument year summary.
                if (obj != null && obj instanceof RecordSummaryNewFragment.Data)
                    ret = SummaryYearFragment.newInstance((RecordSummaryNewFragment.Data) obj);
                else
                    ret = SummaryYearFragment.newInstance();
                break;
            case RECORD_EVENT:
                // RECORD_EVENT and CATEGORY_RANK both need a PopupEvent and return null for
                // anything else.
                if (obj != null && obj instanceof PopupEvent)
                    ret = RecordEventFragment.newInstance((PopupEvent) obj);
                break;
            case CONSECUTIVE_SPORT:
                // A Personal picks the data overload. Any other argument gives the no-argument
                // screen.
                if (obj != null && obj instanceof HomeFragment.Personal)
                    ret = ConsecutiveSportFragment.newInstance((HomeFragment.Personal) obj);
                else
                    ret = ConsecutiveSportFragment.newInstance();
                break;
            case PRESENT_APP:
                ret = PresentAppFragment.newInstance();
                break;
            case RACE_LIST:
                // A String picks the string overload. Null or another type gives the no-argument
                // list. CHAT_TAKE_PICTURE below uses the same fallback.
                if (obj != null && obj instanceof String)
                    ret = RaceListFragment.newInstance((String)obj);
                else
                    ret = RaceListFragment.newInstance();
                break;
            case CHAT_TAKE_PICTURE:
                if (obj != null && obj instanceof String)
                    ret = ChatTakePictureFragment.newInstance((String)obj);
                else
                    ret = ChatTakePictureFragment.newInstance();
                break;
            case RACE_DETAIL_NEW:
                // Accepts a Race or a String. Null and other types leave ret null.
                // RACE_RATING_LIST below applies the same two-type rule.
                if (obj != null) {
                    if (obj instanceof Race)
                        ret = RaceDetailFragmentNew.newInstance((Race)obj);
                    else if (obj instanceof String)
                        ret = RaceDetailFragmentNew.newInstance((String)obj);
                }
                break;
            case RACE_RATING_LIST:
                if (obj != null) {
                    if (obj instanceof Race)
                        ret = RaceRatingFragmentNew.newInstance((Race)obj);
                    else if (obj instanceof String)
                        ret = RaceRatingFragmentNew.newInstance((String)obj);
                }
                break;
            case RACE_INFO_MORE:
                if (obj != null) {
                    // Only null is rejected. Any non-null value is cast to Race without a test, so
                    // a String, which RACE_DETAIL_NEW does accept, throws ClassCastException here.
                    ret = RaceInfoMoreFragment.newInstance((Race)obj);
                }
                break;
            case RACE_RECORD_NEW:
                // Needs a Race. Null or another type returns null instead of an editor.
                if (obj != null && obj instanceof Race)
                    ret = RaceRecordEditFragmentNew.newInstance((Race)obj);
                break;
            case MORE_OPTION_NEW:
                ret = MoreOptionFragmentNew.newInstance();
                break;
            case FRIENDS_NEW:
                // Requires an Integer. A Long or a String returns null.
                if (obj != null && obj instanceof  Integer) {
                    ret = FriendFragmentNew.newInstance((Integer) obj);
                }
                break;
            case SUMMARY_INFO:
                // A RecordSummaryNewFragment.Data uses its own overload. Any other non-null value
                // is cast to HomeFragment.Personal without a test. Null leaves ret null.
                if (obj != null) {
                    if (obj instanceof RecordSummaryNewFragment.Data)
                        ret = SummaryInfoFragment.newInstance((RecordSummaryNewFragment.Data)obj);
                    else
                        ret = SummaryInfoFragment.newInstance((HomeFragment.Personal)obj);
                }
                break;
            case CATEGORY_RANK:
                if (obj != null && obj instanceof PopupEvent) {
                    ret = CategoryRankFragment.newInstance((PopupEvent) obj);
                }
                break;
            case MESSAGE_LIST:
                ret = MessageListFragment.newInstance();
                break;
            case WEB:
                // Accepts a String or a RecordTrack. Null and other types return null.
                if (obj != null) {
                    if (obj instanceof String) {
                        ret = WebFragment.newInstance((String) obj);
                    } else if (obj instanceof RecordTrack) {
                        ret = WebFragment.newInstance((RecordTrack) obj);
                    }
                }
                break;
            case WEIGHT_MANAGE:
                ret = WeightManageFragment.newInstance();
                break;
            case EVENT_SHARE:
                // Accepts a String or a TrainingRecord. Null and other types return null.
                if (obj != null) {
                    if (obj instanceof String) {
                        ret = EventShareFragment.newInstance((String) obj);
                    } else if (obj instanceof TrainingRecord) {
                        ret = EventShareFragment.newInstance((TrainingRecord)obj);
                    }
                }
                break;
            case NEW_SHARE:
                ret = NewShareFragment.newInstance();
                break;
            case NEW_RACE:
                // NEW_RACE builds RaceListFragmentNew and ignores obj, like the neighbouring cases
                // that call no-argument factories.
                ret = RaceListFragmentNew.newInstance();
                break;
            case SETUP_RACE_CONDITION:
                ret = RaceConditionFragment.newInstance();
                break;
            case MW_MALL:
                ret = MwMallFragment.newInstance();
                break;
            case MW_MALL_DETAIL:
                // MW_MALL_DETAIL builds MallProductDetailFragmentNew, and only from a MallProduct.
                if (obj != null && obj instanceof MallProduct) {
                    MallProduct product = (MallProduct) obj;
                    ret = MallProductDetailFragmentNew.newInstance(product);
                }
                break;
            case MW_MALL_MEMBER:
                ret = MwMallMemberFragment.newInstance();
                break;
            case MW_MALL_ORDER_LIST:
                ret = MallOrderListFragment.newInstance();
                break;
            case MW_MALL_GROUP_LIST:
                // MW_MALL_GROUP_LIST builds MwMallContentFragment from a MallProduct or a String.
                // Null and other types return null.
                if (obj != null) {
                    if (obj instanceof MallProduct)
                        ret = MwMallContentFragment.newInstance((MallProduct)obj);
                    else if (obj instanceof String)
                            ret = MwMallContentFragment.newInstance((String)obj);
                }
                break;
            case ACTIVE_ONLINE_RACE:
                ret = OnlineRaceListFragment.newInstance();
                break;
            case MY_COUPONS:
                ret = MyCouponsFragment.newInstance();
                break;
            case MALL_CART:
                ret = MallCartFragment.newInstance();
                break;
            case MALL_BILLING_INFO:
                // Requires a MallCartShip, which is passed on as is. Null or another type returns
                // null.
                if (obj != null && obj instanceof MallCartShip) {
                    MallCartShip mallCartShip = (MallCartShip) obj;
                    ret = MallBillingInfoFragment.newInstance(mallCartShip);
                }
                break;
            case MALL_PRODUCT_RATING:
                // The String argument is passed on as the product id. A non-String argument
                // returns null.
                if (obj != null && obj instanceof String) {
                    String productId = (String) obj;
                    ret = MallProductRatingFragment.newInstance(productId);
                }
                break;
            case MALL_SEARCH_PRODUCT:
                ret = MallSearchFragment.newInstance();
                break;
            case MALL_CONTENT_LIST:
                // Requires a MallCategory. Null or another type returns null.
                if (obj != null && obj instanceof MallCategory) {
                    MallCategory category = (MallCategory) obj;
                    ret = MallContentListFragment.newInstance(category);
                }
                break;
            case MALL_ORDER_DETAIL:
                // The String argument is passed on as the order number. This is the only
                // order-detail case in this switch.
                if (obj != null && obj instanceof String) {
                    String orderNo = (String) obj;
                    ret = MallOrderDetailFragment.newInstance(orderNo);
                }
                break;
            case WATCH_SETTING_CONFIG:
                // Requires a WatchSettingConfig. Null or another type returns null.
                if (obj != null  && obj instanceof WatchSettingConfig) {
                    ret = WatchSettingFragment.newInstance((WatchSettingConfig) obj);
                }
                break;
            case GOMORE_SUMMARY:
                ret = GomoreSummaryFragment.newInstance();
                break;
            case WATCH_UPGRADE:
                // Casts to byte[] without a test. Null is passed on as a null array and any other
                // type throws ClassCastException.
                ret = WatchUpgradeFragment.newInstance((byte[])obj);
                break;
            case DEBUG_INFO:
                if (obj != null  && obj instanceof Integer) {
                    // After the Integer test, the cast to int unboxes the Integer, so it cannot
                    // throw here. Any other type, including a Long, returns null.
                    ret = DebugFragment.newInstance((int)obj);
                }
                break;
            case DOWNLOAD_RECORD_TRACK:
                if (obj != null  && obj instanceof Integer) {
                    // Same Integer-only test and unboxing as DEBUG_INFO above.
                    ret = RecordTrackFragment.newInstance((int)obj);
                }
                break;
            case SEARCH_PRODUCT_NEW:
                ret = SearchProductFragment.newInstance();
                break;
            case WORLD_RANKING:
                ret = WorldRankingFragment.newInstance();
                break;
            case STEP_HISTORY:
                ret = StepsHistoryFragment.newInstance();
                break;
            case MAIN_RACES:
                ret = MainRacesFragment.newInstance();
                break;
            case PHONE_VERIFY:
                // PHONE_VERIFY and VERIFY_CODE both need a String, which is passed to their
                // factory as a tag.
                if (obj != null && obj instanceof String) {
                    String tag = (String)obj;
                    ret = PhoneVerifyFragment.newInstance(tag);
                }
                break;
            case VERIFY_CODE:
                if (obj != null && obj instanceof String) {
                    String tag = (String)obj;
                    ret = PhoneVerifyCodeFragment.newInstance(tag);
                }
                break;
            case RACE_REGISTRATION:
                // A null argument still builds the screen, through newInstanceNew(null). A
                // non-null argument must be a SignupDataCT.UserInfo, otherwise ret stays null.
                if (obj != null) {
                    if (obj instanceof SignupDataCT.UserInfo)
                        ret = RaceRegistrationFragment.newInstanceNew((SignupDataCT.UserInfo) obj);
                } else {
                    ret = RaceRegistrationFragment.newInstanceNew(null);
                }
                break;
            case WATCH_SETTING_CONFIG_DETAIL:
                // Both watch-setting sub-screens need a byte[] argument and return null for
                // anything else.
                if (obj != null && obj instanceof byte[]) {
                    ret = WatchSettingDetailFragment.newInstance((byte[]) obj);
                }
                break;
            case WATCH_SETTING_CONFIG_AUTO_LAP:
                if (obj != null && obj instanceof byte[]) {
                    ret = WatchSettingAutoLapFragment.newInstance((byte[]) obj);
                }
                break;
        }
        // Returns null when the id had no case or the argument failed a type test. A wrong type in
        // an untested cast never reaches this line, because the ClassCastException is thrown
        // first.
        return ret;
    }
}
