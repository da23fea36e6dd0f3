/*
 * Shows a user's home page: the signed-in user's own page, or another person's page once a
 * newInstance overload has set _is_personal_home and _personal_id. The page holds totals, monthly
 * goals, a streak award, medals, race plans and best races, and for other people it adds follow,
 * message, block and report actions. onResume posts run_get_user_profile or
 * run_get_personal_profile to the activity's background handler; each one fills _user_profile from
 * the API and sends a Message whose arg2 is msgId(). msgDispatch answers the two success codes by
 * posting run_updateUserData or run_updatePersonalData to the UI handler, which redraw through
 * updateUserInfo or updatePersonalInfo, setSummary and setGoal. A _personal_id of -1 marks the own
 * home and becomes a null uid in requests.
 */
package com.miviria.challenge.frgs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.challenge.MWApplication;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwEquipment;
import com.miviria.challenge.connects.mwapiv1.MwMall;
import com.miviria.challenge.connects.mwapiv1.MwMessage;
import com.miviria.challenge.connects.mwapiv1.MwNotify;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.connects.mwapiv1.MwWorkout;
import com.miviria.challenge.datas.AdapterOMStatus;
import com.miviria.challenge.datas.AdsBoard;
import com.miviria.challenge.datas.BestRaceItem;
import com.miviria.challenge.datas.ChallengeUser;
import com.miviria.challenge.datas.ClubMember;
import com.miviria.challenge.datas.DragIcon;
import com.miviria.challenge.datas.FeedbackReport;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.datas.GomoreStatus;
import com.miviria.challenge.datas.Like;
import com.miviria.challenge.datas.Medal;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.datas.Notification;
import com.miviria.challenge.datas.OnlineMarathonStatus;
import com.miviria.challenge.datas.PlanedRaceItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RankingItem;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.BlockUserTask;
import com.miviria.challenge.frgs.utils.CheckEpsonTrainingTask;
import com.miviria.challenge.frgs.utils.FollowFriendTask;
import com.miviria.challenge.frgs.utils.FragUtils.FragID;
import com.miviria.challenge.frgs.utils.GetGomoreTrainingLoadTask;
import com.miviria.challenge.frgs.utils.GetIndexTopBannerTask;
import com.miviria.challenge.frgs.utils.GetMedalsTask;
import com.miviria.challenge.frgs.utils.GetMustReadNotifyTask;
import com.miviria.challenge.frgs.utils.GetMwCoinsTask;
import com.miviria.challenge.frgs.utils.GetMyTracksStatusTask;
import com.miviria.challenge.frgs.utils.GetOnlineCheckinRaceTask;
import com.miviria.challenge.frgs.utils.GetRaceByIdTask;
import com.miviria.challenge.frgs.utils.GetSportModeTask;
import com.miviria.challenge.frgs.utils.GetStepsLastSyncTimeTask;
import com.miviria.challenge.frgs.utils.GetUserGoalMsgTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SetSportModeTask;
import com.miviria.challenge.frgs.utils.ShowAdsBoardTask;
import com.miviria.challenge.frgs.utils.SyncDailyStepsTask;
import com.miviria.challenge.frgs.utils.UrCommitFeedbackTask;
import com.miviria.challenge.frgs.utils.UrLoadRacePlansTask;
import com.miviria.challenge.utils.LinearLayoutManagerOM;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.internets.GdInternet;
import com.miviria.challenge.utils.ios.GdFile;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.BestRaceView;
import com.miviria.challenge.views.GomoreStatusView;
import com.miviria.challenge.views.HomeMoreFunctionView;
import com.miviria.challenge.views.ImageViews.BezelImageView;
import com.miviria.challenge.views.MedalView;
import com.miviria.challenge.views.MyFloatView;
import com.miviria.challenge.views.PlatformWebView;
import com.miviria.challenge.views.RecycleGroupsView;
import com.miviria.challenge.views.utils.WarpLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MWFragment and overrides its msgId and msgDispatch hooks. Background runnables tag their
 * result messages with msgId(), and msgDispatch turns those results into UI redraws.
 */
@SuppressWarnings("unused")
public class HomeFragment extends MWFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * While false, the debug logging in updateProfileTextWithBlockStatus and in the training-check
     * callback is skipped.
     */
    private static final Boolean DEBUG = false;
    /**
     * While true, a tap on the shoes tile opens FragID.NEW_SHOES with a Personal bundle, for both
     * the own home and a personal home.
     */
    public static final Boolean TEST_NEW_SHOES = true;
    /**
     * While false, showAdsBoard returns at its first line, and the web view keeps the visibility
     * the layout gives it.
     */
    private static final Boolean ADS_HOME = false;
    /**
     * Minimum streak length at which updateUserInfo shows the consecutive-sport panel.
     * updatePersonalInfo uses a literal 10 for the same check, so another person's streak of 3 to
     * 9 days is not shown.
     */
    private static final int CONSECUTIVE_DAYS = 3;
    /**
     * initMedals divides the display width by this value to size each medal. For example, a width
     * of 360 gives 90 dp before conversion to pixels.
     */
    private static final int SPLIT_MEDAL = 4;
    /**
     * Medal height factor, applied after the dp-to-pixel conversion. A medal 90 dp wide is
     * therefore 1.4 times that pixel width in height.
     */
    private static final double SPLIT_MEDAL_H = 1.4;
    private static final Boolean NEW_GOMORE_STATUS = true;

    /**
     * Container for the rows that setMyRacePlan inflates, one row per planned race.
     */
    private LinearLayout _MyRacePlans_ll;
    /**
     * Award drawables, indexed in step with _consecutive_sport_days_list. findViews obtains this
     * array and onDestroy recycles it, and findViews recycles any earlier array before replacing
     * it.
     */
    TypedArray _consecutive_sport_awards;
    /**
     * Shoes parsed from getOwnerShoes by both profile runnables. Nothing in this class reads the
     * list back.
     */
    ArrayList<Shoes> _shoes;
    /**
     * Taken from the activity in onCreateView. onViewCreated and later steps (checkSportMode,
     * initMedals, setSummary) need it to be set already.
     */
    MwPref _pref;
    /**
     * Starts as an empty profile in onCreateView. run_get_user_profile replaces it with the
     * profile stored in pref, while run_get_personal_profile writes into the existing object field
     * by field.
     */
    UserProfile _user_profile;
    MWStringMgr _str_mgr;

    /**
     * Set to true by each newInstance overload that gets a non-null source object. It decides
     * which runnable onResume posts and which actions the page offers.
     */
    public boolean _is_personal_home = false;
    /**
     * Filled from the isFollowed reply in run_get_personal_profile. The follow button and the
     * unfollow dialog flip it as soon as they start their request, before the server answers.
     */
    boolean _is_followed_person = false;
    String _personal_name;
    String _personal_img_url;
    /**
     * -1 means the signed-in user's own home. Every request below that takes a uid sends null in
     * that case instead of a number.
     */
    long _personal_id = -1;
    /**
     * Filled from the isBlock reply and updated by the block callbacks. It controls the block
     * suffix on the name and the state passed to the "more" menu.
     */
    boolean isFriendBlock = false;

    // day thresholds for the consecutive sport award icons
    ArrayList<Integer> _consecutive_sport_days_list = new ArrayList<>(Arrays.asList(10, 20, 30, 40, 50, 100,
            150, 200, 250, 300, 400, 500, 600, 700, 800, 900, 1000));

    private LinearLayout sportStatLayout;
    private LinearLayout profileLayout;
    private LinearLayout goalLayout;
    private LinearLayout layoutSignUp;
    private LinearLayout runGoalLayout;
    private LinearLayout bikeGoalLayout;
    private LinearLayout swimGoalLayout;

    private ImageView runGoalImage;
    private ImageView bikeGoalImage;
    private ImageView swimGoalImage;

    private BezelImageView profileImage;
    ImageView _iv_consecutive_sport_award;
    TextView _consecutive_sport_num;

    private Button buttonSignUp;

    private MwTextView profileText;
    private TextView textViewSignUpTitle;
    private MwTextView totalDist;
    private MwTextView sportTimes;
    private MwTextView totalTimes;

    private TextView runText;
    private TextView runValue;
    private TextView runGoalText;
    private MwTextView runPercentage;

    private TextView bikeText;
    private TextView bikeValue;
    private TextView rideGoalText;
    private MwTextView ridePercentage;

    private TextView swimText;
    private TextView swimValue;
    private TextView swimGoalText;
    private MwTextView swimPercentage;

    private TextView numberOfRaces;
    private TextView numberOfShoes;
    private TextView numberOfFriends;
    private TextView numberOfBikes;

    private LinearLayout myRaces;
    private LinearLayout myShoes;
    private LinearLayout layoutMyBikes;
    private LinearLayout myFriends;

    private ImageView profileBorder;

    private LinearLayout medalLayout;
    private LinearLayout consecutiveSportLayout;
    private LinearLayout planLayout;
    private LinearLayout bestLayout;
    private LinearLayout bestRaceList;
    private LinearLayout loadingLayout;
    private LinearLayout uploadingLayout;
    private LinearLayout layoutFunctions;
    private LinearLayout layoutMyMap;
    private LinearLayout layoutDailyStep;

    private WarpLinearLayout layoutMedals;

    private RadioButton radioButtonMessage;
    private RadioButton radioButtonFollow;
    private RadioButton radioButtonMore;
    private HomeMoreFunctionView homeMoreFunctionView;
    private PopupWindow mPopupWindow;

    private PlatformWebView platformWebView;

    private TextView textViewMwCoins;
    private MwTextView textViewMwCoinsValue;
    private LinearLayout layoutMwCoins;

    private LinearLayout gomoreStatus;

    private LineChart lineChart;

    /**
     * Sport mode: 0 and any unknown value select running, 1 selects cycling and 2 selects
     * swimming, as the switch in setGoal shows. setSummary reloads it from pref on the own home,
     * and updateUserSportMode sets it after the user picks a mode.
     */
    private int mSportMode;
    /**
     * Medal size in pixels, computed in initMedals and passed to every MedalView.
     */
    int medalWidth;
    int medalHeight;
    /**
     * Counts copied from the profile in setSummary. raceNumber must be above 0 before the races
     * tile navigates, and shoesNumber gates the older personal shoes path.
     */
    int raceNumber;
    int shoesNumber;
    int friendNumber;
    private TextView textViewDailyStep;

    /**
     * Bundle handed to replaceFragment for the summary, races, shoes, goal, medal and streak
     * screens, and built by prepareUserData. It is a non-static inner class, so each instance
     * keeps a reference to this fragment.
     */
    public class Personal {
        boolean _is_personal = true;
        long _personal_id = -1;
        String _personal_name;
        UserProfile _user_profile;
    }

    /**
     * Leaves every field at its default, which is the own home with _personal_id -1. The
     * newInstance overloads set the person fields directly on the new instance rather than through
     * an arguments bundle.
     */
    public HomeFragment() {

    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Uses the friend's id string through Long.parseLong, so an id that is not a number throws
     * NumberFormatException. A null friend gives a plain own-home fragment.
     */
    public static HomeFragment newInstance(Friend fao) {
        HomeFragment fragment = new HomeFragment();
        if (fao != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = fao.getName();
            fragment._personal_img_url = fao.getImgUrl();
            fragment._personal_id = Long.parseLong(fao.getId());
        }
        return fragment;
    }

    /**
     * Takes the first sender in the notification's _froms list. An empty list throws
     * IndexOutOfBoundsException before the fragment is returned.
     */
    public static HomeFragment newInstance(Notification notification) {
        HomeFragment fragment = new HomeFragment();
        if (notification != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = notification._obj._froms.get(0)._name;
            fragment._personal_img_url = notification._obj._froms.get(0)._icon;
            fragment._personal_id = Long.parseLong(notification._obj._froms.get(0)._uid);
        }
        return fragment;
    }

    public static HomeFragment newInstance(Like like) {
        HomeFragment fragment = new HomeFragment();
        if (like != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = like.getName();
            fragment._personal_img_url = like.getImgUrl();
            fragment._personal_id = Long.parseLong(like.getId());
        }
        return fragment;
    }

    /**
     * The ranking item already supplies a numeric uid, so no parsing is needed. The return type is
     * Fragment rather than HomeFragment.
     */
    public static Fragment newInstance(RankingItem ranking) {
        HomeFragment fragment = new HomeFragment();
        if (ranking != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = ranking.getUser_name();
            fragment._personal_img_url = ranking.getUser_icon();
            fragment._personal_id = ranking.getUid();
        }
        return fragment;
    }

    /**
     * The club member id is parsed with Long.parseLong, which has the same rule as the Friend
     * overload for ids that are not numbers.
     */
    public static Fragment newInstance(ClubMember clubMember) {
        HomeFragment fragment = new HomeFragment();
        if (clubMember != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = clubMember.getUserName();
            fragment._personal_img_url = clubMember.getUserIconPath();
            fragment._personal_id = Long.parseLong(clubMember.getUserId());
        }
        return fragment;
    }

    public static Fragment newInstance(ChallengeUser user) {
        HomeFragment fragment = new HomeFragment();
        if (user != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = user.getUserName();
            fragment._personal_img_url = user.getUserIcon();
            fragment._personal_id = user.getUserId();
        }
        return fragment;
    }

    /**
     * Acts only on messages whose arg2 equals msgId(). arg1 20003 comes from run_get_user_profile
     * and 20084 from run_get_personal_profile. The redraw runnables are posted to the UI handler
     * because the views may only be touched on the main thread. Code 20014, which is sent when the
     * signature has expired, is not handled here.
     */
    @Override
    public void msgDispatch(Message msg) {
        if (msg.arg2 == msgId()) {
            Handler uiHandler = ((MWMainActivity) getActivity()).getUIHandler();
            switch (msg.arg1) {
                case 20003:
                    uiHandler.post(run_updateUserData);
                    break;

                case 20084:
                    uiHandler.post(run_updatePersonalData);
                    break;
            }
        }
    }

    /**
     * The activity received in onAttach. It is cast to MWMainActivity for fragment navigation and
     * fitness reads, and every background task is built from it.
     */
    private Context mContext;
    GetUserGoalMsgTask getUserGoalMsgTask;

    /**
     * Stores the context and the WindowManager that createDragView and removeDragViews use later.
     * It also starts GetUserGoalMsgTask on each attach, and onDetach cancels that task.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        getUserGoalMsgTask = new GetUserGoalMsgTask(mContext);
        getUserGoalMsgTask.execute();
    }

    /**
     * Sets _pref and _str_mgr before returning the inflated layout, because onViewCreated reads
     * _pref straight away through checkSportMode and initMedals.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _pref = ((MWMainActivity) getActivity()).getPref();
        _user_profile = new UserProfile();
        _str_mgr = _pref.getStrMgr();
        return inflater.inflate(R.layout.frag_home, container, false);
    }

    /**
     * The sport-mode check runs first only when Consts.NEW_SPORT is on. findViews must run before
     * initViews, which attaches listeners to the fields it fills.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Consts.NEW_SPORT) {
            checkSportMode();
        }
        findViews(view);
        initViews();
    }

    /**
     * Asks the server only when pref still holds -1 for the mode. A stored mode skips the request,
     * and a failed request leaves the stored -1 as it is.
     */
    private void checkSportMode() {
        int encryptMode = _pref.getUserSportMode();
        if (encryptMode == -1) {
            GetSportModeTask getSportModeTask = new GetSportModeTask(mContext);
            getSportModeTask.setTaskCallback(new GetSportModeTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, int sport_mode) {
                    if (success) {
                        refreshSportMode(sport_mode);
                    }
                }
            });
            getSportModeTask.execute();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app process that are
     * registered for PREF_REFRESH_SPORT_MODE get it.
     */
    private void broadcastRefreshSportMode() {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_SPORT_MODE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * When the server also returns -1, DialogFragmentSportMode is opened so the user can pick a
     * mode, and the pick goes to updateUserSportMode. Any other value is stored and broadcast.
     * isAdded guards show() because the task callback can arrive after this fragment has left its
     * activity.
     */
    private void refreshSportMode(int mode) {
        if (mode == -1) {
            FragmentTransaction ft  = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            DialogFragmentSportMode dialogFragmentSportMode = new DialogFragmentSportMode();
            dialogFragmentSportMode.setupChooseListener(new DialogFragmentSportMode.ChooseListener() {
                @Override
                public void onClick(int mode) {
                    updateUserSportMode(mode);
                }
            });
            if (isAdded()) {
                dialogFragmentSportMode.show(ft, "DialogFragmentSportMode");
            }
        } else {
            _pref.setupUserSportMode(mode);
            broadcastRefreshSportMode();
        }
    }

    /**
     * Saves the mode locally before the server call so that setSummary, which reads it back from
     * pref, already sees it. The broadcast waits for server success. The redraw through
     * updateUserInfo is posted to the main looper because this method can run from a dialog
     * callback while views are being changed.
     */
    private void updateUserSportMode(int mode) {
        mSportMode = mode;
        _pref.setupUserSportMode(mSportMode);
        SetSportModeTask setSportModeTask = new SetSportModeTask(mContext, mode);
        setSportModeTask.setTaskCallback(new SetSportModeTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    broadcastRefreshSportMode();
                }
            }
        });
        setSportModeTask.execute();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateUserInfo("updateUserSportMode");
            }
        });
    }

    /**
     * Registers with the activity, clears Consts.showDrag, and on the own home shows the cached
     * online-race status and cached profile at once. It then reloads from the network only when a
     * connection exists. Offline, the own home keeps the cached data and a personal home keeps
     * whatever it last drew.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        Consts.showDrag = false;
        if (!_is_personal_home) {
            if (isAdded()) {
                checkOnlineRaceStatus();
                updateUserInfo("onResume");
            }
        }

        if (GdInternet.isConnect(getActivity())) {
            Handler bgHandler = ((MWMainActivity) getActivity()).getBGHandler();
            if (!_is_personal_home) {
                bgHandler.post(run_get_user_profile);
            } else {
                bgHandler.post(run_get_personal_profile);
            }
        }
    }

    /**
     * Removes the floating overlay icons so they do not stay over other screens once this page is
     * no longer resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeDragViews();
        ((MWMainActivity) getActivity()).removeFrag(this);
        if (!_is_personal_home) {
            Consts.showDrag = false;
        }
    }

    /**
     * Cancels the goal-message task started in onAttach and drops the fitness receiver before
     * mContext stops being valid.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getUserGoalMsgTask.cancel(true);
        unregisterReceiver();
    }

    /**
     * Setting the field to null after recycle keeps findViews from recycling the same TypedArray a
     * second time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_consecutive_sport_awards != null) {
            _consecutive_sport_awards.recycle();
            _consecutive_sport_awards = null;
        }
    }

    /**
     * Looks up every view by id. It also hides the streak panel until updateUserInfo or
     * updatePersonalInfo decides to show it.
     */
    private void findViews(View view) {
        buttonSignUp = view.findViewById(R.id.homeFrag_signUpButton);
        layoutSignUp = view.findViewById(R.id.homeFrag_signUp);
        textViewSignUpTitle = view.findViewById(R.id.homeFrag_signUpTitle);

        profileLayout = view.findViewById(R.id.homeFrag_profileLayout);
        profileImage = view.findViewById(R.id.homeFrag_profileImage);
        profileBorder = view.findViewById(R.id.homeFrag_profileImageBorder);
        profileText = view.findViewById(R.id.homeFrag_profileText);

        totalDist = view.findViewById(R.id.homeFrag_totalDist);
        sportTimes = view.findViewById(R.id.homeFrag_sportTimes);
        totalTimes = view.findViewById(R.id.homeFrag_totalTime);

        goalLayout = view.findViewById(R.id.homeFrag_goalLayout);
        runGoalLayout = view.findViewById(R.id.homeFrag_runGoalLayout);
        bikeGoalLayout = view.findViewById(R.id.homeFrag_bikeGoalLayout);
        swimGoalLayout = view.findViewById(R.id.homeFrag_swimGoalLayout);

        runGoalImage = view.findViewById(R.id.homeFrag_runGoalImage);
        bikeGoalImage = view.findViewById(R.id.homeFrag_bikeGoalImage);
        swimGoalImage = view.findViewById(R.id.homeFrag_swimGoalImage);

        runText = view.findViewById(R.id.homeFrag_runText);
        bikeText = view.findViewById(R.id.homeFrag_bikeText);
        swimText = view.findViewById(R.id.homeFrag_swimText);

        runValue = view.findViewById(R.id.homeFrag_runValue);
        bikeValue = view.findViewById(R.id.homeFrag_bikeValue);
        swimValue = view.findViewById(R.id.homeFrag_swimValue);

        runGoalText = view.findViewById(R.id.homeFrag_runGoalText);
        runPercentage = view.findViewById(R.id.homeFrag_runPercentage);

        rideGoalText = view.findViewById(R.id.homeFrag_rideGoalText);
        ridePercentage = view.findViewById(R.id.homeFrag_ridePercentage);

        swimGoalText = view.findViewById(R.id.homeFrag_swimGoalText);
        swimPercentage = view.findViewById(R.id.homeFrag_swimPercentage);

        myRaces = view.findViewById(R.id.homeFrag_myRaces);
        numberOfRaces = view.findViewById(R.id.homeFrag_numberOfRace);

        myShoes = view.findViewById(R.id.homeFrag_myShoes);
        numberOfShoes = view.findViewById(R.id.homeFrag_numberOfShoes);

        myFriends = view.findViewById(R.id.homeFrag_myFriends);
        numberOfFriends = view.findViewById(R.id.homeFrag_numberOfFriends);

        layoutMyBikes = view.findViewById(R.id.homeFrag_myBikes);
        numberOfBikes = view.findViewById(R.id.homeFrag_numberOfBike);

        sportStatLayout = view.findViewById(R.id.homeFrag_sportStatLayout);

        // consecutive sport layout
        consecutiveSportLayout = view.findViewById(R.id.homeFrag_consecutiveSportLayout);
        consecutiveSportLayout.setVisibility(View.GONE);
        _consecutive_sport_num = view.findViewById(R.id.ConsecutiveSport_num);
        _iv_consecutive_sport_award = view.findViewById(R.id.iv_consecutive_sport_award);
        // A recreated view calls findViews again, so any earlier TypedArray is recycled before the
        // new one replaces it.
        if (_consecutive_sport_awards != null) {
            _consecutive_sport_awards.recycle();
        }
        _consecutive_sport_awards = getActivity().getResources().obtainTypedArray(R.array.consecutive_sport_awards);

        medalLayout = view.findViewById(R.id.homeFrag_medalLayout);

        /* 我的賽事計畫列 */
        _MyRacePlans_ll = view.findViewById(R.id.MyRacePlans_ll);
        planLayout = view.findViewById(R.id.homeFrag_planLayout);

        bestLayout = view.findViewById(R.id.homeFrag_bestLayout);
        bestRaceList = view.findViewById(R.id.homeFrag_bestList);

        loadingLayout = view.findViewById(R.id.homeFrag_loadingLayout);
        uploadingLayout = view.findViewById(R.id.homeFrag_uploadingLayout);

        layoutFunctions = view.findViewById(R.id.homeFrag_headerFunctions);
        radioButtonMessage = view.findViewById(R.id.homeFrag_message);
        radioButtonFollow = view.findViewById(R.id.homeFrag_followNew);
        radioButtonMore = view.findViewById(R.id.homeFrag_more);
        platformWebView = view.findViewById(R.id.homeFrag_platformWebView);
        layoutMedals = view.findViewById(R.id.homeFrag_medals);

        recyclerViewOnlineRace = view.findViewById(R.id.homeFrag_onlineRaceFrameNew);
        layoutMyGroup = view.findViewById(R.id.homeFrag_myGroup);

        gomoreStatus = view.findViewById(R.id.homeFrag_gomoreStatus);

        lineChart = view.findViewById(R.id.homeFrag_lineChart);

        textViewMwCoins = view.findViewById(R.id.homeFrag_mwCoins);
        textViewMwCoinsValue = view.findViewById(R.id.homeFrag_mwCoinsValue);
        layoutMwCoins = view.findViewById(R.id.homeFrag_mwCoinsFrame);

        layoutMyMap = view.findViewById(R.id.homeFrag_myMap);
        layoutDailyStep = view.findViewById(R.id.homeFrag_dailyStep);
        textViewDailyStep = view.findViewById(R.id.homeFrag_dailyStepValue);
    }

    /**
     * Builds a new menu and PopupWindow each time with the current block state, so the menu
     * matches isFriendBlock. Choosing block opens a confirmation first, while choosing unblock
     * calls updateBlockStatus(false) directly. Either choice first dismisses the popup so it does
     * not stay over the dialog.
     */
    private void initMoreFunctions(boolean blockingStatus) {
        homeMoreFunctionView = new HomeMoreFunctionView(mContext, null, blockingStatus);
        homeMoreFunctionView.setOnViewClickListener(new HomeMoreFunctionView.ViewClickListener() {

            @Override
            public void blockUser(boolean block) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (block) {
                    confirmBlockUserDialog(_personal_name);
                } else {
                    updateBlockStatus(block);
                }
            }

            @Override
            public void reportUser() {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                displayReportUserDialog(_personal_name);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, radioButtonMore.getId());

        homeMoreFunctionView.setLayoutParams(layoutParams);
        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        mPopupWindow = new PopupWindow(homeMoreFunctionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it, together
        // with setOutsideTouchable(true).
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private AdapterOMStatus adapterOMStatus;

    private LinearLayout layoutMyGroup;
    private RecycleGroupsView recycleGroupsView;
    private RecyclerView recyclerViewOnlineRace;

    /**
     * Creates the online-race adapter first, because checkOnlineRaceStatus in onResume adds items
     * to it. Ads and the group list are set up only on the own home, while medals and the sign-up
     * banner load for any page.
     */
    private void initViews() {
        initOnlineRaceAdapter();
        gomoreStatus.setVisibility(View.GONE);
        if (!_is_personal_home) {
            if (isAdded()) {
                showAdsBoard();
                getMyGroup();
            }
        }
        initMedals();
        checkOnlineRaceCT();

        // The sign-up banner starts hidden; checkOnlineRaceCT shows it when the server returns at
        // least one title.
        layoutSignUp.setVisibility(View.GONE);
        buttonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) getActivity()).replaceFragment(FragID.GET_USER_SIGNUP_INFO_ALL, false, true, null);
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the own home the profile header opens the profile editor; on a personal home
                // it opens that person's record summary.
                if (!_is_personal_home) {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.PERSONAL_EDIT, false, true, null);
                } else {
                    Personal personal = prepareUserData();
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.RECORD_SUMMARY, false, true, personal);
                }


            }
        });

        requeryMyRacePlan();

        myRaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // A race count of 0 from setSummary makes the tile do nothing when tapped,
                    // even though it is still displayed.
                    if (raceNumber > 0) {
                        Personal personal = prepareUserData();
                        ((MWMainActivity) getActivity()).replaceFragment(FragID.MY_RACES_LIST, false, true, personal);
                    }
                }

            }
        });

        myShoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    if (TEST_NEW_SHOES) {
                        Personal personal = prepareUserData();
                        ((MWMainActivity) getActivity()).replaceFragment(FragID.NEW_SHOES, false, true, personal);
                    } else {
                        // Older path: the own home edits shoes directly, while a personal home
                        // passes a Like built from the person's id and name to the shoe screen,
                        // and only when shoesNumber is above 0.
                        if (!_is_personal_home) {
                            ((MWMainActivity) getActivity()).replaceFragment(FragID.SHOES_EDIT, false, true, null);
                        } else {
                            if (shoesNumber > 0) {
                                Like like = new Like();
                                like.setId(String.valueOf(_personal_id));
                                like.setName(_personal_name);
                                like.setImgUrl("");
                                ((MWMainActivity) getActivity()).replaceFragment(FragID.SHOES_EDIT, false, true, like);
                            }
                        }
                    }
                }
            }
        });

        layoutMyBikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // A null uid tells the bikes screen to show the signed-in user's bikes.
                    String uid = (_personal_id == -1) ? null : String.valueOf(_personal_id);
                    ((MWMainActivity) mContext).replaceFragment(FragID.MY_BIKES, false, true, uid);
                }
            }
        });

        myFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = (_personal_id == -1) ? null : String.valueOf(_personal_id);
                // A personal home opens that person's friend list by uid; the own home opens the
                // user's own friends screen.
                if (uid != null) {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.FRIEND_FRIENDS, false, true, uid);
                } else {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.FRIENDS, false, true, uid);
                }
            }
        });

        goalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goals can be edited only on the own home; on a personal home the tap is ignored.
                if (!_is_personal_home) {
                    Personal personal = prepareUserData();
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.GOAL_EDIT, false, true, personal);
                }
            }
        });

        sportStatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Personal personal = prepareUserData();
                ((MWMainActivity) getActivity()).replaceFragment(FragID.RECORD_SUMMARY, false, true, personal);
            }
        });
        gomoreStatus.setVisibility(View.GONE);
        gomoreStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) getActivity()).replaceFragment(FragID.GOMORE_SUMMARY, false, true, null);
            }
        });

        // Hidden until getMyMapStatus reports success.
        layoutMyMap.setVisibility(View.GONE);
        layoutMyMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragID.MAP, false, true, null);
            }
        });
        layoutDailyStep.setVisibility(View.GONE);
        layoutDailyStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragID.STEP_HISTORY, false, true, null);
            }
        });
    }

    /**
     * Only the first returned title is shown. A successful reply with an empty list leaves the
     * banner hidden.
     */
    private void checkOnlineRaceCT() {
        GetOnlineCheckinRaceTask getOnlineCheckinRaceTask = new GetOnlineCheckinRaceTask(mContext);
        getOnlineCheckinRaceTask.setTaskCallback(new GetOnlineCheckinRaceTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<String> data) {
                if (success && data.size() > 0) {
                    String title = data.get(0);
                    textViewSignUpTitle.setText(title);
                    layoutSignUp.setVisibility(View.VISIBLE);
                }
            }
        });
        getOnlineCheckinRaceTask.execute();
    }

    private void getMyMapStatus() {
        GetMyTracksStatusTask getMyTracksStatusTask = new GetMyTracksStatusTask(mContext);
        getMyTracksStatusTask.setTaskCallback(new GetMyTracksStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    layoutMyMap.setVisibility(View.VISIBLE);
                }
            }
        });
        getMyTracksStatusTask.execute();
    }

    /**
     * The group view is created once per fragment instance and added only when the container has
     * no child yet, so a repeated call does not stack two copies.
     */
    private void getMyGroup() {
        if (recycleGroupsView == null) {
            recycleGroupsView = new RecycleGroupsView(mContext, null);
        }
        if (layoutMyGroup.getChildCount() == 0) {
            layoutMyGroup.addView(recycleGroupsView);
        }
    }

    /**
     * Computes the medal size from the display width, starts the medal request for the page's
     * person, and makes the whole medal strip open the medal screen when a network is available.
     * Example: a display width of 360 gives 90 dp, converted to w pixels, and h = w × 1.4.
     */
    private void initMedals() {
        int w = (int) _pref.convertDpToPixel(_pref.getDisplayWidth() / SPLIT_MEDAL);
        int h = (int) (_pref.convertDpToPixel(_pref.getDisplayWidth() / SPLIT_MEDAL) * SPLIT_MEDAL_H);
        medalWidth = w;
        medalHeight = h;
        // setGrivate is a method of the shown layout class WarpLinearLayout; it is called with 1
        // before any medal is added.
        layoutMedals.setGrivate(1);
        prepareGetMedals(_personal_id);
        layoutMedals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                Personal personal = prepareUserData();
                ((MWMainActivity) getActivity()).replaceFragment(FragID.MEDAL, false, true, personal);
            }
        });
    }

    /**
     * Sends a null uid for the own home. The callback redraws the strip even when the list is null
     * or empty, which hides the section.
     */
    private void prepareGetMedals(long id) {
        GetMedalsTask getMedalsTask = new GetMedalsTask(mContext, (id == -1) ? null : String.valueOf(id));
        getMedalsTask.setTaskCallback(new GetMedalsTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Medal> medals) {
                refreshMedals(medals);
            }
        });
        getMedalsTask.execute();
    }

    /**
     * Clears earlier medal views first, because requeryUserProfile fetches medals again and would
     * otherwise add duplicates. A null or empty list hides both the section and the strip.
     */
    private void refreshMedals(ArrayList<Medal> medals) {
        if (layoutMedals.getChildCount() > 0) {
            layoutMedals.removeAllViews();
        }
        if (medals != null && medals.size() > 0) {
            for (Medal medal : medals) {
                layoutMedals.addView(createMedalViewNew(medal));
            }
            medalLayout.setVisibility(View.VISIBLE);
            layoutMedals.setVisibility(View.VISIBLE);
        } else {
            medalLayout.setVisibility(View.GONE);
            layoutMedals.setVisibility(View.GONE);
        }
    }

    private View createMedalViewNew(Medal medal) {
        MedalView medalView = new MedalView(mContext, null, medal, true, medalWidth, medalHeight);
        return medalView.getView();
    }

    /**
     * Picks the image source in order: the medal link as given, then the user-defined image with
     * the server header added, then the built-in drawable for the medal type. The image is
     * stretched to the medal size with FIT_XY.
     */
    private ImageView createMedalView(Medal medal) {
        String userDefineMedal = null;
        String medalLink = null;
        Medal.Content content = medal.getContent();
        if (content != null) {
            userDefineMedal = content.getUserDefineMedal();
            medalLink = content.getMedalLink();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(medalWidth, medalHeight);
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(layoutParams);
        if (medalLink != null) {
            UtilsMgr.getImageLoader(mContext).displayImage(medalLink, imageView, UtilsMgr.getDisplayOptions(), null);
        } else if (userDefineMedal != null) {
            userDefineMedal = Consts.addServerHeader(userDefineMedal);
            UtilsMgr.getImageLoader(mContext).displayImage(userDefineMedal, imageView, UtilsMgr.getDisplayOptions(), null);
        } else {
            imageView.setImageResource(medal.getTypeRes());
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * The own home gets an empty name, and a personal home gets _personal_name. The bundle holds
     * the same _user_profile object this fragment uses, not a copy.
     */
    private Personal prepareUserData() {
        Personal personal = new Personal();
        personal._is_personal = _is_personal_home;
        personal._personal_id = _personal_id;
        personal._user_profile = _user_profile;
        if (!personal._is_personal) {
            personal._personal_name = "";
        } else {
            personal._personal_name = _personal_name;
        }
        return personal;
    }

    /**
     * Refreshes the own profile in the background, plus medals and race plans for the page's
     * _personal_id. The profile runnable posted here is the own-home one, whatever
     * _is_personal_home is.
     */
    public void requeryUserProfile() {
        Log.d(TAG, "requeryUserProfile");
        ((MWMainActivity) getActivity()).getBGHandler().post(run_get_user_profile);
        prepareGetMedals(_personal_id);
        requeryMyRacePlan();
    }

    /**
     * The null check allows this to be called before findViews has run or after the layout is
     * gone.
     */
    public void enableUploading(boolean en) {
        if (uploadingLayout != null) {
            if (en) {
                uploadingLayout.setVisibility(View.VISIBLE);
            } else {
                uploadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws from the profile stored in pref and the cached avatar file, not from _user_profile.
     * The avatar is used only when the file exists and decodes to a bitmap that has not been
     * recycled. The from argument is logged, and only "run_updateUserData" triggers the extra
     * status call at the end.
     */
    void updateUserInfo(String from) {
        Log.e(TAG, "updateUserInfo from: " + from);
        MwPref pref = ((MWMainActivity) getActivity()).getPref();
        if (pref != null) {
            if (GdFile.isFileExist(pref.getUserImagePath())) {
                BitmapDrawable bd = (BitmapDrawable) BitmapDrawable.createFromPath(pref.getUserImagePath());
                if (profileImage != null && bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
                    profileImage.setImageDrawable(bd);
                }
            }
            UserProfile user_profile = pref.getUserProfile();
            if (user_profile != null) {
                if (!_is_personal_home) {
                    if (profileText != null && user_profile.name != null) {
                        // The own name is shown with "@" and the uid. On a personal home,
                        // isFriendBlock may add the block suffix instead.
                        updateProfileTextWithBlockStatus(user_profile.name, user_profile.uid, false);
                    }
                } else {
                    if (profileText != null && _personal_name != null) {
                        updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
                    }
                }
                setSummary(pref, user_profile);
                setGoal(user_profile.goal);
                // Streaks of CONSECUTIVE_DAYS or more show the panel and the count, but an award
                // icon appears only from the first threshold, 10, upward.
                if (user_profile.consecutive_sport_days >= CONSECUTIVE_DAYS) {
                    consecutiveSportLayout.setVisibility(View.VISIBLE);
                    _consecutive_sport_num.setText(""+user_profile.consecutive_sport_days);
                    int i;
                    int tmp_i=-1;
                    // The list is ascending, so the loop stops at the first threshold above the
                    // streak and keeps the last one reached. Example: 125 days passes 10 through
                    // 100 (index 5) and stops at 150, so award index 5 is shown. With 7 days,
                    // tmp_i stays -1 and no icon is set.
                    for (i = 0; i < _consecutive_sport_days_list.size(); i++){
                        if (user_profile.consecutive_sport_days >= _consecutive_sport_days_list.get(i)){
                            tmp_i = i;
                        } else {
                            break;
                        }
                    }
                    if (tmp_i != -1){
                        _iv_consecutive_sport_award.setImageResource(_consecutive_sport_awards.getResourceId(tmp_i, -1));
                        _iv_consecutive_sport_award.setVisibility(View.VISIBLE);
                    }
                    consecutiveSportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayConsecutiveSport();
                        }
                    });
                }
                // The shoes tile is shown and the bikes tile hidden unless the mode is cycling
                // (1), in which case they swap.
                myShoes.setVisibility(View.VISIBLE);
                layoutMyBikes.setVisibility(View.GONE);
                if (mSportMode == 1) {
                    myShoes.setVisibility(View.GONE);
                    layoutMyBikes.setVisibility(View.VISIBLE);
                }
            }
        }
        if (from.equals("run_updateUserData")) {
            getGomoreStatus();
        }
        // Hides the loading layout even when pref or the profile was missing and nothing was
        // drawn.
        loadingLayout.setVisibility(View.GONE);
    }

    private void displayConsecutiveSport() {
        Personal personal = prepareUserData();
        ((MWMainActivity) getActivity()).replaceFragment(FragID.CONSECUTIVE_SPORT, false, true, personal);
    }

    /**
     * True when the opened person is the signed-in user, for example when the user reaches their
     * own page from a ranking. Such a page then hides the message, follow and more actions.
     */
    private boolean isSelfHome() {
        String uid = _pref.getUid();
        if (uid != null && Long.parseLong(uid) == _personal_id) {
            Log.d(TAG, "is self home");
            return true;
        }
        return false;
    }

    /**
     * Redraws a personal home from the _user_profile that run_get_personal_profile filled, using
     * the same summary, goal and streak steps as updateUserInfo. Here the streak panel needs 10
     * days. The action row (message, follow, more) appears only for someone other than the
     * signed-in user.
     */
    void updatePersonalInfo() {
        MwPref pref = ((MWMainActivity) getActivity()).getPref();
        if (pref != null) {
            if (!TextUtils.isEmpty(_personal_img_url)) {
                UtilsMgr.getImageLoader(mContext).displayImage(_personal_img_url, profileImage, UtilsMgr.getDisplayOptions(), null);
            }

            if (_user_profile != null) {
                if (!_is_personal_home) {
                    if (profileText != null && _user_profile.name != null) {
                        updateProfileTextWithBlockStatus(_user_profile.name, _user_profile.uid, false);
                    }
                } else {
                    if (profileText != null && _personal_name != null) {
                        // updateProfileTextWithBlockStatus posts to the main looper, so its text
                        // (name plus "@" and the id, or the block suffix) replaces this plain name
                        // on the next turn of the loop.
                        profileText.setText(Html.fromHtml(_personal_name).toString());
                        updateProfileTextWithBlockStatus(_personal_name, String.valueOf(_personal_id), isFriendBlock);
                    }
                }
                setSummary(pref, _user_profile);
                setGoal(_user_profile.goal);

                if (_user_profile.consecutive_sport_days >= 10) {
                    consecutiveSportLayout.setVisibility(View.VISIBLE);
                    _consecutive_sport_num.setText("" + _user_profile.consecutive_sport_days);

                    int i;
                    int tmp_i = -1;
                    for (i = 0; i < _consecutive_sport_days_list.size(); i++) {
                        if (_user_profile.consecutive_sport_days >= _consecutive_sport_days_list.get(i)) {
                            tmp_i = i;
                        } else {
                            break;
                        }
                    }
                    if (tmp_i != -1) {
                        _iv_consecutive_sport_award.setImageResource(_consecutive_sport_awards.getResourceId(tmp_i, -1));
                        _iv_consecutive_sport_award.setVisibility(View.VISIBLE);
                    }

                    consecutiveSportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayConsecutiveSport();
                        }
                    });
                }
            }
            // The own home and the user's own page reached as a person both hide the action row
            // and the coins frame.
            if (!_is_personal_home || isSelfHome()) {
                layoutFunctions.setVisibility(View.GONE);
                layoutMwCoins.setVisibility(View.GONE);
            } else {
                layoutFunctions.setVisibility(View.VISIBLE);
                radioButtonMessage.setVisibility(View.VISIBLE);
                radioButtonMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a one-to-one message screen: the channel is keyed by the person's
                        // id, named after them, and has type 0.
                        MyMessageChannel mmc = new MyMessageChannel(_personal_id);
                        mmc.setChannelName(_personal_name);
                        mmc.setChannelType(0L);
                        ((MWMainActivity) mContext).replaceFragment(FragID.MESSAGE_NEW, false, true, mmc);
                    }
                });
                // Builds a TrainingRecord whose only filled field is the owner id, which is the
                // form FollowFriendTask takes. When already following, the tap asks for
                // confirmation before unfollowing; otherwise it follows at once and sets the flag
                // before the reply arrives.
                radioButtonFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrainingRecord record = new TrainingRecord();
                        record._owner = new TrainingRecord.Owner();
                        record._owner.id = _personal_id;
                        if (_is_followed_person) {
                            confirmRemoveFollowDialog(_personal_name, record);
                        } else {
                            FollowFriendTask followFriendTask = new FollowFriendTask(mContext, record, true);
                            followFriendTask.setTaskCallback(new FollowFriendTask.TaskCallback() {
                                @Override
                                public void onFinish(boolean success) {
                                    updateFriendRelationship(true);
                                }
                            });
                            followFriendTask.execute();
                            _is_followed_person = true;
                        }
                    }
                });
                if (_is_followed_person) {
                    updateFriendRelationship(true);
                } else {
                    updateFriendRelationship(false);
                }
                // Rebuilds the menu with the current isFriendBlock before each show and drops it
                // 10 px below the button.
                radioButtonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initMoreFunctions(isFriendBlock);
                        mPopupWindow.showAsDropDown(v, 0, 10);
                    }
                });
            }
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Posts to the main looper so it can be called from background runnables such as
     * run_get_personal_profile. A blocked name has any HTML stripped and the block suffix string
     * appended. Otherwise the name is shown with "@" and the uid when a uid is given, for example
     * "Name@123", or alone when it is not.
     */
    private void updateProfileTextWithBlockStatus(String name, String uid, boolean isBlock) {
        if (DEBUG) {
            Log.d(TAG, "updateProfileText: " + name + ", isBlock: " + isBlock);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isBlock) {
                    profileText.setText(Html.fromHtml(name).toString() + mContext.getString(R.string.home_name_block));
                } else {
                    if (uid != null) {
                        profileText.setText(name + "@" + uid);
                    } else {
                        profileText.setText(name);
                    }
                }
            }
        });
    }

    /**
     * Posts to the main looper. A friend gets the tab_friend label and a checked button, and
     * anyone else gets the friend label and an unchecked button.
     */
    private void updateFriendRelationship(boolean isFriend) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFriend) {
                    radioButtonFollow.setText(mContext.getString(R.string.tab_friend));
                } else {
                    radioButtonFollow.setText(mContext.getString(R.string.friend));
                }
                radioButtonFollow.setChecked(isFriend);
            }
        });
    }

    /**
     * On confirm, sends an unfollow request (false) and clears _is_followed_person straight away.
     * The callback then resets the button to the not-friend state.
     */
    private void confirmRemoveFollowDialog(String name, TrainingRecord record) {
        FragmentTransaction ft  = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment simpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
        simpleConfirmDialogFragment.setDisplayContent(String.format(mContext.getString(R.string.dlg_msg_lift_friend_relationship), name), null, null);
        simpleConfirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isConfirm) {
                if (isConfirm) {
                    FollowFriendTask followFriendTask = new FollowFriendTask(mContext, record, false);
                    followFriendTask.setTaskCallback(new FollowFriendTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            radioButtonFollow.setText(mContext.getString(R.string.friend));
                            radioButtonFollow.setChecked(false);
                        }
                    });
                    followFriendTask.execute();
                    _is_followed_person = false;
                }
            }
        });
        simpleConfirmDialogFragment.show(ft, "SimpleConfirmDialogFragment");
    }

    /**
     * On confirm, sends the opposite of the current isFriendBlock. The menu reaches this dialog
     * only for a block request, so on an unblocked person this blocks.
     */
    private void confirmBlockUserDialog(String name) {
        FragmentTransaction ft  = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment simpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
        simpleConfirmDialogFragment.setDisplayContent(String.format(mContext.getString(R.string.dlg_msg_block_friend), name), null, null);
        simpleConfirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isConfirm) {
                if (isConfirm) {
                    updateBlockStatus(!isFriendBlock);
                }
            }
        });
        simpleConfirmDialogFragment.show(ft, "SimpleConfirmDialogFragment");
    }

    /**
     * Sends 1 to block and 0 to unblock. Both callbacks update the flags only when the request
     * succeeded. Blocking also clears the follow state and resets the follow button.
     */
    private void updateBlockStatus(boolean status) {
        BlockUserTask blockUserTask = new BlockUserTask(mContext, String.valueOf(_personal_id), (status) ? 1 : 0);
        blockUserTask.setBlockCallback(new BlockUserTask.TaskCallback() {
            @Override
            public void addUserBlock(boolean success) {
                if (!success) {
                    return;
                }
                // isFriendBlock is what initMoreFunctions passes to the next menu it builds, and
                // it adds the block suffix through updateProfileTextWithBlockStatus.
                isFriendBlock = true;
                _is_followed_person = false;
                updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
                updateFriendRelationship(false);
            }

            @Override
            public void deleteUserBlock(boolean success) {
                if (!success) {
                    return;
                }
                isFriendBlock = false;
                updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
            }
        });
        blockUserTask.execute();
    }

    /**
     * Shows one goal row according to mSportMode, but the cycling and swimming rows are shown
     * again whenever their distance is above 0, whatever the mode. Each percentage is distance
     * divided by goal times 100, truncated to an int and capped at 100, so a distance of 300
     * against a goal of 100 shows 100%. A goal of 0 hides the percentage, and a distance of 0
     * leaves the percentage views as they were.
     */
    public void setGoal(UserProfile.Goal goal) {
        if (goal == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        // The short month name follows the device's default locale and fills the placeholder in
        // each goal title string.
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        runGoalLayout.setVisibility(View.GONE);
        bikeGoalLayout.setVisibility(View.GONE);
        swimGoalLayout.setVisibility(View.GONE);
        switch (mSportMode) {
            case 0 :
            default:
                runGoalLayout.setVisibility(View.VISIBLE);
                break;
            case 1 :
                bikeGoalLayout.setVisibility(View.VISIBLE);
                break;
            case 2 :
                swimGoalLayout.setVisibility(View.VISIBLE);
                break;
        }

        runText.setText(String.format(mContext.getString(R.string.month_goal_run), month));
        bikeText.setText(String.format(mContext.getString(R.string.month_goal_bike), month));
        swimText.setText(String.format(mContext.getString(R.string.month_goal_swim), month));

        runValue.setText(String.format(mContext.getString(R.string.run_dist), goal.run_dist));
        // The cycling and swimming values use the run_dist format string as well.
        bikeValue.setText(String.format(mContext.getString(R.string.run_dist), goal.bike_dist));
        swimValue.setText(String.format(mContext.getString(R.string.run_dist), goal.swimming_dist));
        if (goal.run_dist > 0) {
            if (goal.run_goal > 0) {
                int v = (int) (goal.run_dist / goal.run_goal * 100);
                if (v > 100) {
                    v = 100;
                }
                runGoalText.setVisibility(View.VISIBLE);
                runPercentage.setVisibility(View.VISIBLE);
                runPercentage.setText(v + "%");
            } else {
                runGoalText.setVisibility(View.GONE);
                runPercentage.setVisibility(View.GONE);
            }
        }
        if (goal.bike_dist > 0) {
            bikeGoalLayout.setVisibility(View.VISIBLE);
            if (goal.bike_goal > 0) {
                int v = (int) (goal.bike_dist / goal.bike_goal * 100);
                if (v > 100) {
                    v = 100;
                }
                rideGoalText.setVisibility(View.VISIBLE);
                ridePercentage.setVisibility(View.VISIBLE);
                ridePercentage.setText(v + "%");
            } else {
                rideGoalText.setVisibility(View.GONE);
                ridePercentage.setVisibility(View.GONE);
            }
        }
        if (goal.swimming_dist > 0) {
            swimGoalLayout.setVisibility(View.VISIBLE);
            if (goal.swimming_goal > 0) {
                int v = (int) (goal.swimming_dist / goal.swimming_goal * 100);
                if (v > 100) {
                    v = 100;
                }
                swimGoalText.setVisibility(View.VISIBLE);
                swimPercentage.setVisibility(View.VISIBLE);
                swimPercentage.setText(v + "%");
            } else {
                swimGoalText.setVisibility(View.GONE);
                swimPercentage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills counts and totals, then sets the distance and the border. On the own home in cycling
     * mode, the distance is the cycling total. When that total differs from the one stored in
     * pref, it animates; otherwise it is set directly. The stored totals are updated only on the
     * own home, so the next call with unchanged numbers does not animate or broadcast again.
     */
    public void setSummary(MwPref pref, UserProfile user_profile) {
        if (user_profile == null) {
            return;
        }
        if (user_profile != null) {
            sportTimes.setText(String.valueOf(user_profile.race_records_no));
            totalTimes.setText(String.valueOf(user_profile.total_time));

            raceNumber = user_profile.numberOfRaces;
            shoesNumber = user_profile.numberOfShoes;
            friendNumber = user_profile.numberOfFriends;

            numberOfRaces.setText(String.format(mContext.getString(R.string.home_races_count), raceNumber));
            numberOfShoes.setText(String.format(mContext.getString(R.string.home_shoes_count), shoesNumber));
            numberOfBikes.setText(String.format(mContext.getString(R.string.home_bikes_count), user_profile.numberOfBikes));

            numberOfFriends.setText(String.format(mContext.getString(R.string.home_friend_count), friendNumber));

            double dist = user_profile.dist_run;
            if (!_is_personal_home) {
                mSportMode = _pref.getUserSportMode();
                if (mSportMode == 1) {
                    dist = (int) user_profile.dist_bike;
                }
            }
            int total_distance = (int) dist;
            updateProfileBorder(total_distance);
            // The animation starts from the number currently in totalDist, so that text must parse
            // as an integer. The %.0f branch and the animator's own updates keep it in that form.
            if (Build.VERSION.SDK_INT >= 11 && !_is_personal_home && pref.getTotalRunDistance() != total_distance) {
                ValueAnimator animator = new ValueAnimator();
                animator.setObjectValues(Integer.parseInt(totalDist.getText().toString()), total_distance);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onAnimationUpdate(ValueAnimator animation) {
                        totalDist.setText(String.valueOf(animation.getAnimatedValue()));
                    }
                });
                // Linear integer steps between start and end. Example: from 120 to 150 at fraction
                // 0.5 gives round(120 + 30 × 0.5) = 135.
                animator.setEvaluator(new TypeEvaluator<Integer>() {
                    @Override
                    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                        return Math.round(startValue + (endValue - startValue) * fraction);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // do_pop_up_event goes out with sendBroadcast on the context, not through
                        // LocalBroadcastManager, so it is an ordinary app broadcast.
                        Intent intent = new Intent();
                        intent.setAction("do_pop_up_event");
                        mContext.sendBroadcast(intent);
                    }
                });

                animator.setDuration(2000);
                animator.start();
            } else {
                totalDist.setText(String.format("%.0f", dist));
                // Without an animation, the pop-up broadcast is sent only when the number of sport
                // records differs from the count stored in pref.
                if (user_profile.race_records_no != pref.getTotalSportTimes()) {
                    Intent intent = new Intent();
                    intent.setAction("do_pop_up_event");
                    mContext.sendBroadcast(intent);
                }
            }
            if (!_is_personal_home) {
                pref.setTotalRunDistance(total_distance);
                pref.setTotalSportTimes(user_profile.race_records_no);
            }
            displayBestRaces(user_profile.bestRacesList);
        }
    }

    /**
     * Chooses the border for the highest threshold reached: 500, then every 1000 up to 10000.
     * Cycling distance counts half. Example: 2500 while running selects the 2000 border, while
     * 2500 while cycling becomes 1250 and selects the 1000 border. Under 500, the border already
     * shown is left unchanged.
     */
    private void updateProfileBorder(int total_distance) {
        int borderDistance = total_distance;
        if (mSportMode == 1) {
            borderDistance = (int) (borderDistance / 2);
        }
        if (borderDistance >= 500){
            int borderResourceId = R.drawable.ic_border_500;
            if (borderDistance >= 1000) {
                borderResourceId = R.drawable.ic_border_1000;
                if (borderDistance >= 2000) {
                    borderResourceId = R.drawable.ic_border_2000;
                    if (borderDistance >= 3000) {
                        borderResourceId = R.drawable.ic_border_3000;
                        if (borderDistance >= 4000) {
                            borderResourceId = R.drawable.ic_border_4000;
                            if (borderDistance >= 5000) {
                                borderResourceId = R.drawable.ic_border_5000;
                                if (borderDistance >= 6000) {
                                    borderResourceId = R.drawable.ic_border_6000;
                                    if (borderDistance >= 7000) {
                                        borderResourceId = R.drawable.ic_border_7000;
                                        if (borderDistance >= 8000) {
                                            borderResourceId = R.drawable.ic_border_8000;
                                            if (borderDistance >= 9000) {
                                                borderResourceId = R.drawable.ic_border_9000;
                                                if (borderDistance >= 10000) {
                                                    borderResourceId = R.drawable.ic_border_10000;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            profileBorder.setImageResource(borderResourceId);
        }
    }

    /**
     * Uses getActivity() as the context and a null uid for the own home; the delegate hands the
     * list to setMyRacePlan.
     */
    public void requeryMyRacePlan() {
        UrLoadRacePlansTask urLoadRacePlansTask = new UrLoadRacePlansTask(getActivity(), (_personal_id==-1)? null : String.valueOf(_personal_id));
        urLoadRacePlansTask.setDelegate(new UrLoadRacePlansTask.TaskDelegate() {
            @Override
            public void updateRacePlan(ArrayList<PlanedRaceItem> planedRaceItems) {
                setMyRacePlan(planedRaceItems);
            }
        });
        urLoadRacePlansTask.execute();

    }

    /**
     * An empty list leaves existing rows and section visibility unchanged. A non-empty list
     * replaces all rows and shows the section. Each row shows the race date in month-day form, a
     * space and the race name, plus the remaining days, and a tap loads the race by id before
     * opening its detail.
     */
    public void setMyRacePlan(ArrayList<PlanedRaceItem> planedRaceItems) {
        if (planedRaceItems.size() > 0) {
            if (_MyRacePlans_ll.getChildCount() > 0) {
                _MyRacePlans_ll.removeAllViews();
            }
            for (int i = 0; i < planedRaceItems.size(); i++) {
                final PlanedRaceItem prItem = planedRaceItems.get(i);
                LayoutInflater inflater = LayoutInflater.from(loadingLayout.getContext());
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.subitem_my_race_plan, null);
                TextView racetitle_txtv = rl.findViewById(R.id.race_name_txt);
                TextView remain_day_num_txt = rl.findViewById(R.id.remain_day_num_txt);
                racetitle_txtv.setText(String.format("%1$s %2$s", Consts.getDateFormatWithType(prItem.race_date, Consts.DATEFORMAT_MD), prItem._race_name));
                remain_day_num_txt.setText(prItem._remain_day);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String race_id = prItem.getRace_id();
                        prepareRace(race_id);
                    }
                });
                _MyRacePlans_ll.addView(rl);
            }
            planLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null race from the task, for example after a failed request, leaves the user on this page.
     */
    private void prepareRace(String race_id) {
        GetRaceByIdTask getRaceByIdTask = new GetRaceByIdTask(mContext, race_id);
        getRaceByIdTask.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
            @Override
            public void onFinish(Race race) {
                if (race != null){
                    ((MWMainActivity) mContext).replaceFragment(FragID.RACE_DETAIL_NEW, false, true, race);
                }
            }
        });
        getRaceByIdTask.execute();
    }

    /**
     * Shows the cached step count on the main thread at once, then starts the chain that reads
     * fitness data and syncs it: getStepsLastSyncTime, prepareReadFitness, the
     * PREF_READ_FITNESS_DONE broadcast, then syncDailySteps.
     */
    private void updateDailyStep() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            long steps = _pref.getDailyStep();
            textViewDailyStep.setText(steps+"");
        });
        getStepsLastSyncTime();
    }

    /**
     * A stored starting date of 0 (or no pref) means the date is asked from the server, and the
     * fitness read happens only after a successful reply. Any other stored value is used directly.
     */
    private void getStepsLastSyncTime() {
        long startingDate = 0;
        if (_pref != null) {
            startingDate = _pref.getUserStartingDate();
        }
        Log.e(TAG, "DebugDailyStep getStepsLastSyncTime: " + startingDate);
        if (startingDate == 0) {
            GetStepsLastSyncTimeTask getSportModeTask = new GetStepsLastSyncTimeTask(mContext);
            getSportModeTask.setTaskCallback((success, time) -> {
                if (success) {
                    prepareReadFitness(time);
                }
            });
            getSportModeTask.execute();
        } else {
            prepareReadFitness(startingDate);
        }
    }

    /**
     * Runs when the activity reports that its fitness read is done. It uploads the JSON the
     * activity collected, and a null JSON only logs.
     */
    private void syncDailySteps() {
        JSONObject jsonObjectDailyStep = ((MWMainActivity) mContext).getJsonObjectFitness();
        if (jsonObjectDailyStep != null) {
            SyncDailyStepsTask dailyStepsTask = new SyncDailyStepsTask(mContext, jsonObjectDailyStep);
            dailyStepsTask.setTaskCallback((success) -> {
                Log.e(TAG, "DebugDailyStep syncDailySteps: " + success);
            });
            dailyStepsTask.execute();
        } else {
            Log.e(TAG, "DebugDailyStep getJsonObjectFitness null");
        }
    }

    /**
     * isRegister records whether the receiver is registered, so unregisterReceiver calls
     * LocalBroadcastManager only when there is something to remove.
     */
    private BroadcastReceiver broadcastReceiver  = null;
    private boolean isRegister = false;

    /**
     * Creates and registers the receiver only while broadcastReceiver is still null, so repeated
     * fitness reads do not register it twice.
     */
    private void initReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver =  new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null && action.equals("PREF_READ_FITNESS_DONE")) {
                        syncDailySteps();
                    }
                }
            };
            isRegister = true;
            LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("PREF_READ_FITNESS_DONE"));
        }
    }

    private void unregisterReceiver() {
        if (isRegister) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
    }

    private void prepareReadFitness(long startingDate) {
        // The receiver is registered before the activity is asked to read, so a done broadcast
        // sent quickly afterwards is not missed. TAG is passed along with the starting date.
        initReceiver();
        ((MWMainActivity) mContext).readFitness(startingDate, TAG);
    }

    private void getMwCoins() {
        GetMwCoinsTask getMwCoinsTask = new GetMwCoinsTask(mContext);
        getMwCoinsTask.setTaskCallback((success, title, value, url) -> {
            if (success) {
                displayMwCoins(title, value, url);
            }
        });
        getMwCoinsTask.execute();
    }

    /**
     * Visibility and texts are set through the main looper, and the click listener is attached on
     * the calling thread. A tap opens the returned url through displayUrl.
     */
    private void displayMwCoins(String title, int value, String url) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                layoutMwCoins.setVisibility(View.VISIBLE);
                textViewMwCoins.setText(title);
                textViewMwCoinsValue.setText(value+"");
            }
        });
        layoutMwCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayUrl(url);
            }
        });
    }

    /**
     * Builds a command object with cmd "webview", auth "1" and the url, then hands "mwapp:"
     * followed by its JSON text to UtilsMgr.sendMwAppCmd.
     */
    private void displayUrl(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "1");
            jsonObject.put("url", url);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each must-read notification is turned into a do_cmd broadcast in list order. A failed or
     * empty reply sends nothing.
     */
    private void checkMustReadNotify() {
        GetMustReadNotifyTask getMustReadNotifyTask = new GetMustReadNotifyTask(mContext);
        getMustReadNotifyTask.setTaskCallback(new GetMustReadNotifyTask.TaskCallback() {
            @Override
            public void onFinish(Boolean success, ArrayList<Notification> notifications) {
                if (success && notifications != null && notifications.size() > 0) {
                    for (Notification notification : notifications) {
                        prepareDoCommand(notification);
                    }
                }
            }
        });
        getMustReadNotifyTask.execute();
    }

    /**
     * Reads the command from notification.extra, so every notification passed in needs a non-null
     * extra. The command travels in the cmd_info extra.
     */
    private void prepareDoCommand(Notification notification) {
        Intent intent = new Intent();
        intent.setAction("do_cmd");
        intent.putExtra("cmd_info", notification.extra.getCmdApp());
        mContext.sendBroadcast(intent);
    }

    /**
     * Shows the web view before the request and hides it again when the ads request fails. Task
     * creation is wrapped in runOnUiThread so the task is created and started on the main thread.
     */
    private void showAdsBoard() {
        if (!ADS_HOME) return;
        platformWebView.setVisibility(View.VISIBLE);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowAdsBoardTask showAdsBoardTask = new ShowAdsBoardTask(mContext, "ads_on_home");
                showAdsBoardTask.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
                    @Override
                    public void onFinish(boolean success, AdsBoard adsBoard) {
                        if (success) {
                            platformWebView.refreshWebView(adsBoard);
                        } else {
                            platformWebView.setVisibility(View.GONE);
                        }
                    }
                });
                showAdsBoardTask.execute();
            }
        });
    }

    /**
     * Runs a training check whose result is only logged, and only when DEBUG is on.
     */
    private void checkEpson() {
        CheckEpsonTrainingTask checkEpsonTrainingTask = new CheckEpsonTrainingTask(mContext);
        checkEpsonTrainingTask.setCheckCallback(new CheckEpsonTrainingTask.TaskCallback() {
            @Override
            public void onCheckFinish(boolean success, long status) {
                if (DEBUG) {
                    Log.d(TAG, "onCheckFinish " + success +", status>> " + status);
                }
            }
        });

        checkEpsonTrainingTask.execute();
    }

    /**
     * The three badge methods send ordinary app broadcasts. Each uses an extra named after its
     * action, carrying the count from run_get_user_profile.
     */
    private void refreshNotificationBadgeView(int count) {
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_NOTIFICATION");
        intent.putExtra("PREF_UNREAD_NOTIFICATION", count);
        mContext.sendBroadcast(intent);
    }

    private void refreshMessageBadgeView(int count) {
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_MESSAGE");
        intent.putExtra("PREF_UNREAD_MESSAGE", count);
        mContext.sendBroadcast(intent);
    }

    private void refreshCartBadgeView(int count) {
        Intent intent = new Intent();
        intent.setAction("PREF_CART_ITEMS_COUNT");
        intent.putExtra("PREF_CART_ITEMS_COUNT", count);
        mContext.sendBroadcast(intent);
    }

    /**
     * Starts with an empty list. Nested scrolling is turned off so the list moves with the page
     * instead of scrolling on its own.
     */
    private void initOnlineRaceAdapter() {
        adapterOMStatus = new AdapterOMStatus(mContext, new ArrayList<OnlineMarathonStatus>());
        recyclerViewOnlineRace.setLayoutManager(new LinearLayoutManagerOM(mContext, RecyclerView.VERTICAL, false));
        recyclerViewOnlineRace.setAdapter(adapterOMStatus);
        recyclerViewOnlineRace.setNestedScrollingEnabled(false);
    }

    /**
     * Adds non-empty status lists to the adapter and caches them in pref. A null or empty list
     * only clears the cache and leaves the items already in the adapter.
     */
    private void prepareOnlineMarathonStatusBar(ArrayList<OnlineMarathonStatus> onlineStatuses) {
        if (onlineStatuses != null && onlineStatuses.size() > 0) {
            Log.e(TAG, "prepareOnlineMarathonStatusBar: " + onlineStatuses.size());
            adapterOMStatus.add(onlineStatuses, true);
            _pref.tempOnlineRaceStatus(onlineStatuses);
        } else {
            _pref.tempOnlineRaceStatus(null);
        }
    }

    /**
     * Rebuilds the best-race rows from scratch and shows the section. A null or empty list hides
     * it. The tap target depends on Consts.NEW_SUMMARY_INFO and needs a network connection.
     */
    public void displayBestRaces(ArrayList<BestRaceItem> bestRaceItems) {
        if (bestRaceItems != null && bestRaceItems.size() > 0) {
            if (bestRaceList.getChildCount() > 0) {
                bestRaceList.removeAllViews();
            }
            for (int i = 0; i < bestRaceItems.size(); i++) {
                BestRaceItem bestRaceItem = bestRaceItems.get(i);
                BestRaceView bestRaceView = new BestRaceView(mContext, null, bestRaceItem);
                bestRaceList.addView(bestRaceView);
            }
            bestLayout.setVisibility(View.VISIBLE);
            bestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GdInternet.isConnect(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        Personal personal = prepareUserData();
                        if (Consts.NEW_SUMMARY_INFO) {
                            ((MWMainActivity) getActivity()).replaceFragment(FragID.SUMMARY_INFO, false, true, personal);
                        } else {
                            ((MWMainActivity) getActivity()).replaceFragment(FragID.BEST_DOCUMENTARY, false, true, personal);
                        }
                    }
                }
            });
        } else {
            bestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog shows the person's name, and the confirmed message text goes to
     * prepareReportUser.
     */
    private void displayReportUserDialog(String name) {
        FragmentTransaction ft  = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentReportUser fragment = new DialogFragmentReportUser();
        fragment.setReportUserName(mContext, name);
        fragment.setDialogListener(new DialogFragmentReportUser.DialogListener() {
            @Override
            public void onConfirmReport(String message) {
                prepareReportUser(message);
            }
        });
        fragment.show(ft, "DialogFragmentReportUser");
    }

    /**
     * Files a feedback report of type "8" against the person's uid. The description is laid out as
     * "Name (id)", a newline, the message, a blank line, then the device info from pref.
     */
    private void prepareReportUser(String message) {
        FeedbackReport report = new FeedbackReport();
        report.setReport_uid(String.valueOf(_personal_id));
        report.setType(String.valueOf(8));
        report.setDescription(_personal_name + " (" + String.valueOf(_personal_id) + ")" + "\n" + message + "\n\n" + _pref.getDeviceInfo());
        UrCommitFeedbackTask urCommitFeedbackTask = new UrCommitFeedbackTask(mContext, report, null);
        urCommitFeedbackTask.execute();
    }

    /**
     * windowManager comes from onAttach. wmParams is the shared layout params object held by the
     * application and is configured once in createDragView.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams wmParams = null;
    ArrayList<DragIcon> dragIcons = null;
    ArrayList<OnlineMarathonStatus> onlineStatuses = null;

    /**
     * Draws the floating icons cached in pref, skipping the draw when nothing is cached.
     */
    private void checkDragIcon() {
        dragIcons = _pref.getDragIcons();
        if (dragIcons != null) {
            prepareDragView(dragIcons);
        }
    }

    /**
     * Fills the online-race list from the copy cached in pref so the own home shows it before the
     * network reply.
     */
    private void checkOnlineRaceStatus() {
        onlineStatuses = _pref.getOnlineRaceStatus();
        if (onlineStatuses != null) {
            prepareOnlineMarathonStatusBar(onlineStatuses);
        }
    }

    /**
     * Called from the background profile runnable. On success, it caches both lists in pref before
     * drawing, so the next onResume can show them from cache.
     */
    private void getIndexTopBanner() {
        GetIndexTopBannerTask getIndexTopBannerTask = new GetIndexTopBannerTask(mContext);
        getIndexTopBannerTask.setupTaskCallback(new GetIndexTopBannerTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<DragIcon> dragIcons, ArrayList<OnlineMarathonStatus> onlineStatuses) {
                if (success) {
                    _pref.tempDragIcons(dragIcons);
                    _pref.tempOnlineRaceStatus(onlineStatuses);
                    prepareDragView(dragIcons);
                    prepareOnlineMarathonStatusBar(onlineStatuses);
                }
            }
        });
        getIndexTopBannerTask.execute();
    }

    /**
     * Draws only when the activity exists, Consts.showDrag is on and, on API 23 and up, overlay
     * drawing is allowed. Old icons are removed on the UI thread before new ones are added, so a
     * repeat call does not double them, and null entries are skipped.
     */
    private void prepareDragView(final ArrayList<DragIcon> dragIcons) {
        if (getActivity() == null) {
            return;
        }
        if (Consts.showDrag) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(mContext)) {
                    return;
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeDragViews();
                    if (dragIcons != null && dragIcons.size() > 0) {
                        for (DragIcon dragIcon : dragIcons) {
                            if (dragIcon != null) {
                                createDragView(dragIcon);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the overlay-permission prompt only while pref still holds -1. It stores 1 before
     * showing the prompt, so the prompt appears once even if the user cancels. OK opens the system
     * overlay settings for this package.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        int dodo = _pref.drawOverlays();
        if (dodo == -1) {
            _pref.setupDrawOverlays(1);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("請開啟浮動視窗").setCancelable(false).setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    Intent dos = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mContext.getPackageName()));
                    startActivity(dos);
                }
            });
            builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private ArrayList<MyFloatView> floatViews;

    /**
     * Configures the application's shared wmParams once: RGBA_8888, not focusable, not
     * touch-modal, anchored top-left at 0,0. Each icon is 35% of the display width and keeps its
     * own aspect ratio. Example: a width of 360 gives 126 dp, and a ratio of 2 gives 63 dp in
     * height, both converted to pixels. Every added view is kept in floatViews for removal.
     */
    private void createDragView(DragIcon dragIcon) {
        if (floatViews == null) {
            floatViews = new ArrayList<>();
        }
        if (wmParams == null) {
            MWApplication myApplication = (MWApplication) mContext.getApplicationContext();
            wmParams = myApplication.getMywmParams();
            wmParams.format= PixelFormat.RGBA_8888;
            wmParams.flags= WindowManager.LayoutParams. FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams. FLAG_NOT_TOUCH_MODAL;
            wmParams.gravity= Gravity.LEFT | Gravity.TOP;
            wmParams.x= 0;
            wmParams.y= 0;
        }
        MyFloatView mFloatView = new MyFloatView(mContext, null, dragIcon);
        float ratio = (float) mFloatView.getViewWidth() / mFloatView.getViewHeight();
        float dw = _pref.getDisplayWidth();
        int width = (int) (dw *0.35);
        wmParams.width = (int) _pref.convertDpToPixel(width);
        wmParams.height = (int) _pref.convertDpToPixel((int) (width/ratio));

        floatViews.add(mFloatView);
        windowManager.addView(mFloatView, wmParams);
    }

    /**
     * Only writes a log line.
     */
    public void showDragIcon() {
        Log.e(TAG, "showDragIcon");
    }

    /**
     * Removes every overlay view added by createDragView and drops the list, so the next
     * createDragView starts a fresh one.
     */
    public void removeDragViews() {
        if (floatViews != null) {
            for (MyFloatView floatView : floatViews) {
                if (windowManager != null) {
                    windowManager.removeView(floatView);
                }
            }
            floatViews = null;
        }
    }

    /**
     * The parameter has the same name as the layout field, so the field is reached through
     * HomeFragment.this. The panel's child is replaced with a new status view on the main thread.
     */
    final void refreshGomoreStatus(GomoreStatus gomoreStatus) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (HomeFragment.this.gomoreStatus.getChildCount() > 0) {
                    HomeFragment.this.gomoreStatus.removeAllViews();
                }
                HomeFragment.this.gomoreStatus.addView(new GomoreStatusView(mContext, null, gomoreStatus));
                HomeFragment.this.gomoreStatus.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A null JSON reply leaves the chart untouched; otherwise the reply is drawn.
     */
    private void getGomoreTrainingLoad() {
        GetGomoreTrainingLoadTask getGomoreTrainingLoadTask = new GetGomoreTrainingLoadTask(mContext);
        getGomoreTrainingLoadTask.setTaskCallback(new GetGomoreTrainingLoadTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                drawChart(jsonObject);
            }
        });
        getGomoreTrainingLoadTask.execute();
    }

    /**
     * Expects data.training_load to be an array of objects, each with legacy_load_stamina and
     * work_load_stamina. Item i becomes point i of two lines. The labels count down to the newest
     * item: with 7 items, i = 0 is "-7D" and i = 6 is "-1D". A JSONException leaves the chart
     * unchanged, but the panel is still made visible.
     */
    private void drawChart(final JSONObject jsonObject) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("training_load");

                    ArrayList<Entry> legacyLoadEntries = new ArrayList<>();
                    ArrayList<Entry> workLoadEntries = new ArrayList<>();
                    List<String> xVal = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject entry = jsonArray.getJSONObject(i);
                        legacyLoadEntries.add(new Entry((float) entry.getDouble("legacy_load_stamina"), i));
                        workLoadEntries.add(new Entry((float) entry.getDouble("work_load_stamina"), i));
                        xVal.add("-"+(jsonArray.length() - i) +"D");
                    }
                    LineDataSet legacyLoadDataSet = new LineDataSet(legacyLoadEntries, mContext.getString(R.string.stamina_level));
                    legacyLoadDataSet.setLineWidth(3f);
                    legacyLoadDataSet.setDrawCircles(false);
                    legacyLoadDataSet.setColor(mContext.getResources().getColor(R.color.red_challenge));
                    legacyLoadDataSet.setDrawValues(false);
                    legacyLoadDataSet.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                            return String.valueOf((int) v);
                        }
                    });

                    LineDataSet workLoadDataSet = new LineDataSet(workLoadEntries, mContext.getString(R.string.load));
                    workLoadDataSet.setLineWidth(3f);
                    workLoadDataSet.setDrawCircles(false);
                    workLoadDataSet.setColor(mContext.getResources().getColor(R.color.main_green));
                    workLoadDataSet.setDrawValues(false);
                    workLoadDataSet.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                            return String.valueOf((int) v);
                        }
                    });

                    List<ILineDataSet> dataSets = new ArrayList<>();
                    dataSets.add(legacyLoadDataSet);
                    dataSets.add(workLoadDataSet);

                    // Builds the chart without touch, side-axis labels or axis lines. The x labels
                    // sit at the bottom without grid lines, and an empty description string
                    // removes the description text.
                    LineData lineData = new LineData(xVal, dataSets);
                    lineChart.setTouchEnabled(false);
                    lineChart.getLegend().setEnabled(true);
                    lineChart.getAxisRight().setDrawLabels(false);
                    lineChart.getAxisRight().setDrawAxisLine(false);
                    lineChart.getAxisLeft().setDrawLabels(false);
                    lineChart.getAxisLeft().setDrawAxisLine(false);
                    lineChart.getXAxis().setDrawAxisLine(false);
                    lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    lineChart.getXAxis().setDrawGridLines(false);
                    lineChart.setDescription("");
                    lineChart.setData(lineData);
                    lineChart.invalidate();
                    lineChart.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                gomoreStatus.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getGomoreStatus() {
    }

    /**
     * Tag placed in arg2 of this fragment's background result messages and compared in
     * msgDispatch.
     */
    @Override
    public int msgId() {
        return 65792;
    }

    /**
     * Runs on the background handler for the own home. It loads the profile and then, one request
     * after another, stats, this month's goal, summary, streak, counts, best races, privacy,
     * workout lists, shoes, bikes and badge counts. Each successful reply is stored in pref and,
     * where relevant, in _user_profile; a failed request is skipped. The NullPointerException
     * catch covers the fragment detaching mid-run, when getActivity() becomes null.
     */
    final Runnable run_get_user_profile = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null)
                return;
            MwPref pref = ((MWMainActivity) getActivity()).getPref();
            if (pref == null)
                return;
            try {
                MwUser user = new MwUser(pref);
                MwBase.RetVal rv;
                rv = user.getUserInfo();
                if (rv.isOK()) {
                    // pref is fetched again from the activity after the network call, and the
                    // later blocks check it for null before each use.
                    pref = ((MWMainActivity) getActivity()).getPref();
                    if (pref != null) {
                        pref.setOwnerInfoStr(rv.ret_str);
                        _user_profile = pref.getUserProfile();
                    }

                    if (_user_profile != null && pref != null) {
                        // Downloads the avatar when its url differs from the stored one, and
                        // records the url only after a successful download. With the same url, it
                        // downloads again only if the cached file at the stored path has gone.
                        if (!pref.isSameOwnerPhotoUrlStr(_user_profile.img_url)) {
                            MwBase mb = new MwBase(pref);
                            if (mb.downloadImg(_user_profile.img_url)) {
                                pref.setOwnerPhotoUrlStr(_user_profile.img_url);
                            }
                        } else if (pref.getUserImagePath() != null && !TextUtils.isEmpty(pref.getUserImagePath())
                                && !GdFile.isFileExist(pref.getUserImagePath())) {
                            MwBase mb = new MwBase(pref);
                            mb.downloadImg(_user_profile.img_url);
                        }


                        rv = user.getUserStat();
                        if (rv.isOK()) {
                            pref.setOwnerStaticsStr(rv.ret_str);
                            _user_profile.setUserStat(rv.ret_str);
                        }
                        Time now = new Time();
                        now.setToNow();
                        // android.text.format.Time counts months from 0, so +1 gives the calendar
                        // month the goal request expects, for example 0 for January becomes 1.
                        rv = user.getUserGoal(now.year, now.month + 1, (_personal_id == -1) ? null : String.valueOf(_personal_id));
                        if (rv.isOK()) {
                            pref.setOwnerGoalStr(rv.ret_str);
                            _user_profile.goal = new UserProfile.Goal();
                            _user_profile.goal.set(rv.ret_str);
                        }
                        rv = user.getUserSummary((_personal_id == -1) ? null : String.valueOf(_personal_id));
                        if (rv.isOK()) {
                            pref.setOwnerSummaryStr(rv.ret_str);
                            _user_profile.setUserSummary(rv.ret_str);
                        }
                        rv = user.getUserConsecutiveSport((_personal_id == -1) ? null : String.valueOf(_personal_id));
                        if (rv.isOK()) {
                            pref.setOwnerConsecutiveSportStr(rv.ret_str);
                            _user_profile.setUserConsecutiveSport(rv.ret_str);
                        }
                        rv = user.getRacesShoesFriendsCount((_personal_id == -1) ? null : String.valueOf(_personal_id));
                        if (rv.isOK()) {
                            pref.setNewHomeUserInfo(rv.ret_str);
                            _user_profile.setNewHomeUserInfo(rv.ret_str);
                        }
                        rv = user.getBestRaces((_personal_id == -1) ? null : String.valueOf(_personal_id));
                        if (rv.isOK()) {
                            pref.setUserBestRaces(rv.ret_str);
                            _user_profile.setUserBestRaces(rv.ret_str);
                        }
                        rv = user.getPrivacySetting();
                        if (rv.isOK()) {
                            try {
                                JSONObject object = new JSONObject(rv.ret_str);
                                if (!object.isNull("default_privacy")) {
                                    // default_privacy arrives as a string and is parsed to an int
                                    // before it is stored.
                                    pref.setUserPrivacy(Integer.parseInt(object.getString("default_privacy")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (pref != null) {
                            MwWorkout mwWorkout = new MwWorkout(pref);
                            // Workout type and status lists are requested in the profile's
                            // language_id and cached as raw strings in pref.
                            rv = mwWorkout.getWorkoutTypeList(_user_profile.language_id, 0);
                            if (rv.isOK()) {
                                pref = ((MWMainActivity) mContext).getPref();
                                if (pref != null) {
                                    pref.setWorkoutTypeStr(rv.ret_str);
                                }
                            }
                        }

                        if (pref != null) {
                            MwWorkout mwWorkout = new MwWorkout(pref);
                            rv = mwWorkout.getWorkoutStatusList(_user_profile.language_id);
                            if (rv.isOK()) {
                                pref = ((MWMainActivity) getActivity()).getPref();
                                if (pref != null) {
                                    pref.setWorkoutStatusStr(rv.ret_str);
                                }
                            }
                        }

                        if (pref != null) {
                            MwEquipment mwEquipment = new MwEquipment(pref);
                            rv = mwEquipment.getOwnerShoes((_personal_id == -1) ? null : String.valueOf(_personal_id));
                            if (rv.isOK()) {
                                pref = ((MWMainActivity) getActivity()).getPref();
                                if (pref != null) {
                                    pref.setOwnerShoes(rv.ret_str);
                                }
                                ArrayList<Shoes> shoes = Shoes.getShoes(rv.ret_str);
                                _shoes = shoes;
                            }
                        }

                        if (pref != null) {
                            MwEquipment mwEquipment = new MwEquipment(pref);
                            rv = mwEquipment.getOwnerBikes((_personal_id == -1) ? null : String.valueOf(_personal_id));
                            if (rv.isOK()) {
                                pref.setPrefOwnerBikeStr(rv.ret_str);
                            }
                        }

                        if (pref != null) {
                            MwNotify notify = new MwNotify(pref);
                            rv = notify.getNotifyUnreadCount(null);
                            if (rv.isOK()) {
                                try {
                                    JSONObject object = new JSONObject(rv.ret_str);
                                    int nt_num = object.getInt("unread_cnt");
                                    _user_profile.nt_num = nt_num;
                                    refreshNotificationBadgeView(nt_num);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (pref != null) {
                            MwMessage mwMessage = new MwMessage(pref);
                            rv = mwMessage.getMessageUnread(false);
                            if (rv.isOK()) {
                                // The unread message total is worked out from the parsed channel
                                // list rather than read from a single field.
                                int unreadCount = MyMessageChannel.getUnreadCount(MyMessageChannel.getInstances(rv.ret_str));
                                refreshMessageBadgeView(unreadCount);
                            }
                        }

                        if (pref != null) {
                            MwMall mwMall = new MwMall(pref);
                            rv = mwMall.getCartItemsCount();
                            if (rv.isOK()) {
                                try {
                                    JSONObject object = new JSONObject(rv.ret_str);
                                    int cartCount = object.getInt("cart_count");
                                    refreshCartBadgeView(cartCount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // These two tasks start only when a profile is available; the top banner
                        // then draws floating icons and online-race status.
                        checkEpson();
                        getIndexTopBanner();
                    }

                    // 20003 is sent after any successful profile fetch, even when the follow-up
                    // block was skipped because the profile or pref was null.
                    Message msgPush = new Message();
                    msgPush.arg1 = 20003;
                    msgPush.arg2 = msgId();
                    Handler bgHandler = ((MWMainActivity) getActivity()).getBGHandler();
                    if (bgHandler != null) {
                        bgHandler.sendMessage(msgPush);
                    }

                } else if (rv.isSignatureExpired()) {
                    Message msgPush = new Message();
                    msgPush.arg1 = 20014;
                    msgPush.arg2 = msgId();
                    Handler bgHandler = ((MWMainActivity) getActivity()).getBGHandler();
                    if (bgHandler != null) {
                        bgHandler.sendMessage(msgPush);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the background handler for a personal home. It copies the signed-in user's uid,
     * name, avatar url and unit into _user_profile, then fills goal, summary, streak, follow
     * state, counts, best races, block state and shoes for _personal_id. If pref has no profile,
     * the first copy throws, the catch ends the run, and no redraw message is sent.
     */
    final Runnable run_get_personal_profile = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null)
                return;
            // 自己的user profile
            MwPref pref = ((MWMainActivity) getActivity()).getPref();
            if (pref == null) {
                return;
            }
            try {
                MwUser user = new MwUser(pref);
                MwBase.RetVal rv;
                _user_profile.uid = pref.getUserProfile().uid;
                _user_profile.name = pref.getUserProfile().name;
                _user_profile.img_url = pref.getUserProfile().img_url;
                _user_profile.unit = pref.getUserProfile().unit;

                Time now = new Time();
                now.setToNow();
                rv = user.getUserGoal(now.year, now.month + 1, (_personal_id == -1) ? null : String.valueOf(_personal_id));
                if (rv.isOK()) {
                    _user_profile.goal = new UserProfile.Goal();
                    _user_profile.goal.set(rv.ret_str);
                }
                rv = user.getUserSummary((_personal_id == -1) ? null : String.valueOf(_personal_id));
                if (rv.isOK()) {
                    _user_profile.setUserSummary(rv.ret_str);
                }
                rv = user.getUserConsecutiveSport((_personal_id == -1) ? null : String.valueOf(_personal_id));
                if (rv.isOK()) {
                    _user_profile.setUserConsecutiveSport(rv.ret_str);
                }
                rv = user.getUserFollowd((_personal_id == -1) ? null : String.valueOf(_personal_id));
                if (rv.isOK()) {
                    try {
                        JSONObject object = new JSONObject(rv.ret_str);
                        if (!object.isNull("isFollowed")) {
                            // isFollowed arrives as a string: "0" means not followed, and any
                            // other integer means followed.
                            _is_followed_person = Integer.parseInt(object.getString("isFollowed")) == 0 ? false : true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                rv = user.getRacesShoesFriendsCount((_personal_id == -1) ? null : String.valueOf(_personal_id));
                if (rv.isOK()) {
                    _user_profile.setNewHomeUserInfo(rv.ret_str);
                }
                rv = user.getBestRaces((_personal_id == -1) ? null : String.valueOf(_personal_id));
                if (rv.isOK()) {
                    _user_profile.setUserBestRaces(rv.ret_str);
                }
                rv = user.isFriendBlock((_personal_id == -1) ? null : String.valueOf(_personal_id));
                if (rv.isOK()) {
                    try {
                        JSONObject object = new JSONObject(rv.ret_str);
                        if (!object.isNull("isBlock")) {
                            isFriendBlock = Integer.parseInt(object.getString("isBlock")) == 0 ? false : true;
                            // Called from this background thread; the method posts the text change
                            // to the main looper itself.
                            updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (pref != null) {
                    MwEquipment mwEquipment = new MwEquipment(pref);
                    rv = mwEquipment.getOwnerShoes((_personal_id == -1) ? null : String.valueOf(_personal_id));
                    if (rv.isOK()) {
                        ArrayList<Shoes> shoes = Shoes.getShoes(rv.ret_str);
                        _shoes = shoes;
                    }
                }
                // 20084 makes msgDispatch post run_updatePersonalData, which redraws the page from
                // the filled _user_profile.
                Message msgPush = new Message();
                msgPush.arg1 = 20084;
                msgPush.arg2 = msgId();
                Handler bgHandler = ((MWMainActivity) getActivity()).getBGHandler();
                if (bgHandler != null) {
                    bgHandler.sendMessage(msgPush);
                }
            } catch (NullPointerException e) {
            }
        }
    };

    /**
     * isAdded guards the redraw, because the message can arrive after the fragment has left its
     * activity and updateUserInfo needs getActivity().
     */
    final Runnable run_updateUserData = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                updateUserInfo("run_updateUserData");
            }
        }
    };

    final Runnable run_updatePersonalData = new Runnable() {
        @Override
        public void run() {
            updatePersonalInfo();
        }
    };
}
