/*
 * Hosts the app's screens as fragments inside one content container and keeps the bottom tab bar,
 * back handling and badges in step with whichever fragment is on top. replaceFragment is the
 * single navigation path: tab taps, notification extras read in onCreate and the "mwapp:" commands
 * parsed by cmdHandle all go through it. The list kept by addFrag and removeFrag is treated as the
 * screen stack, and its last entry is the current screen for back presses, broadcast receivers and
 * photo delivery. A background HandlerThread routes messages by arg1 and arg2, either to login and
 * account handling or to the matching MWFragment. The activity also registers for push tokens,
 * turns newly recorded tracks into trainings for upload, and reads and writes Google Fit step
 * counts. Per-day totals are gathered into two JSON objects and announced by local broadcast.
 */
package com.miviria.challenge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.Friend;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.datas.PopupEvent;
import com.miviria.challenge.datas.RecordSummaryData;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.BestDocumentaryFragment;
import com.miviria.challenge.frgs.BikesFragment;
import com.miviria.challenge.frgs.CategoryRankFragment;
import com.miviria.challenge.frgs.ChatTakePictureFragment;
import com.miviria.challenge.frgs.ConsecutiveSportFragment;
import com.miviria.challenge.frgs.DebugFragment;
import com.miviria.challenge.frgs.EventShareFragment;
import com.miviria.challenge.frgs.GPSWatchFragment;
import com.miviria.challenge.frgs.GarminConnectFragment;
import com.miviria.challenge.frgs.GoalEditFragment;
import com.miviria.challenge.frgs.GroupAnnounceFragment;
import com.miviria.challenge.frgs.GroupChallengeDetailFragment;
import com.miviria.challenge.frgs.GroupChallengeListFragment;
import com.miviria.challenge.frgs.GroupCreateFragment;
import com.miviria.challenge.frgs.GroupInviteFragment;
import com.miviria.challenge.frgs.GroupInviteVerifyFragment;
import com.miviria.challenge.frgs.GroupMembersFragment;
import com.miviria.challenge.frgs.GroupNotificationFragment;
import com.miviria.challenge.frgs.GroupRankingFragment;
import com.miviria.challenge.frgs.GroupSetupFragment;
import com.miviria.challenge.frgs.HomeFragment;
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
import com.miviria.challenge.frgs.PersonalEditFragment;
import com.miviria.challenge.frgs.PersonalSummaryFragment;
import com.miviria.challenge.frgs.PhoneVerifyFragment;
import com.miviria.challenge.frgs.PhotosFragment;
import com.miviria.challenge.frgs.RaceConditionFragment;
import com.miviria.challenge.frgs.RaceDetailFragmentNew;
import com.miviria.challenge.frgs.RaceInfoMoreFragment;
import com.miviria.challenge.frgs.RaceListFragmentNew;
import com.miviria.challenge.frgs.RaceRatingFragmentNew;
import com.miviria.challenge.frgs.RaceRecordEditFragmentNew;
import com.miviria.challenge.frgs.RecordEditFragment;
import com.miviria.challenge.frgs.RecordEventFragment;
import com.miviria.challenge.frgs.RecordFragment;
import com.miviria.challenge.frgs.RunsenseFragment;
import com.miviria.challenge.frgs.ShareSelectFragmentNew;
import com.miviria.challenge.frgs.ShoesEditFragment;
import com.miviria.challenge.frgs.ShoesFragment;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.challenge.frgs.SportFragment;
import com.miviria.challenge.frgs.SportPreFragment;
import com.miviria.challenge.frgs.SummaryInfoFragment;
import com.miviria.challenge.frgs.SummaryYearFragment;
import com.miviria.challenge.frgs.TakePictureFragment;
import com.miviria.challenge.frgs.TrainingPlanDetailFragment;
import com.miviria.challenge.frgs.TrainingPlanSetupFragment;
import com.miviria.challenge.frgs.WallFragment;
import com.miviria.challenge.frgs.WebFragment;
import com.miviria.challenge.frgs.WeightManageFragment;
import com.miviria.challenge.frgs.WorkoutSetupFragmentNew;
import com.miviria.challenge.frgs.utils.ExperimentFeedbackTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.FragUtils.FragID;
import com.miviria.challenge.frgs.utils.GetEventTask;
import com.miviria.challenge.frgs.utils.GetFriendInfoTask;
import com.miviria.challenge.frgs.utils.GetMessageChannelTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.PhoneVerifyTask;
import com.miviria.challenge.frgs.utils.SetUserLanguageTask;
import com.miviria.challenge.frgs.utils.SyncRegistrationIdTask;
import com.miviria.challenge.frgs.utils.TrUploaderTask;
import com.miviria.challenge.frgs.utils.UpdateAndVerifyDataTask;
import com.miviria.challenge.services.FitnessStepCounter;
import com.miviria.challenge.services.gcm.GCMNotification;
import com.miviria.challenge.services.gcm.RegistrationIntentService;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.images.Screenshot;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.utils.services.GdService;
import com.miviria.challenge.views.utils.BadgeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MWMainActivity extends AppCompatActivity {

    
    /**
     * Log tag. It is also passed to TrUploaderTask and forms the stream name of the Fit data
     * source built in updateFitnessData, so changing it changes that stream name.
     */
    private static final String TAG = "MWMainActivity";

    private static final Boolean NEW_WATCH_HANDLE = false;

    private static final int FITCOINS_STEPS_CONVERSION = 100;

    /**
     * OAuth scope requested by initSignInClient alongside the default sign-in options and the
     * e-mail address.
     */
    private static final String CONTACTS_SCOPE = "https://www.googleapis.com/auth/contacts.readonly";

    // Key for storing the "pending request" flag
    static final String PENDING_REQUEST_BUNDLE_KEY = "FbActivity_pending_request";

    /**
     * One request code serves both the Google sign-in intent (signIn) and the Fit permission
     * request (subscribe). onActivityResult sends every result with this code to
     * handleSignInResult, so both flows end in the same place.
     */
    private static final int REQUEST_OAUTH_REQUEST_CODE = 324;

    /**
     * Set either by subscribe through getAccountForExtension or by handleSignInResult after a
     * sign-in. History reads, the recording subscription, the step counter and the update task all
     * use it, and subscriptionData stops early while it is null.
     */
    private GoogleSignInAccount googleSignInAccount = null;
    /**
     * Stays null until signIn builds it. accessGoogleFit uses that null to choose between the
     * sign-in flow and going straight to subscribe.
     */
    private GoogleSignInClient googleSignInClient = null;

    /**
     * Created once, on first use in initFitnessStepCounter, and reused by later calls. onDestroy
     * unregisters it through unregisterFitness.
     */
    private FitnessStepCounter fitnessStepCounter = null;
    private UpdateAndVerifyDataTask updateAndVerifyDataTask = null;
    /**
     * Becomes true only in the success listener of the recording-client subscription. Nothing in
     * this class sets it back to false.
     */
    private boolean subscribeFitness = false;

    /**
     * Maps each fitness-formatted day string to a step total. readFitness replaces it with a fresh
     * object on every call, so tempFitnessData must not run before the first readFitness.
     */
    private JSONObject jsonObjectFitness = null;
    /**
     * Receives exactly the same puts as jsonObjectFitness and is replaced together with it.
     * Callers read the two through separate getters.
     */
    private JSONObject jsonObjectFitnessHistory = null;
    /**
     * Label of whoever started the last readFitness. It picks the broadcast sent by
     * readFitnessDone, and parseDataSet writes counts back to Fit only when it equals
     * "HomeFragment".
     */
    private String readFitnessFrom = null;

    private static OnDataPointListener stepListener = null;
    public Integer totalStepsConvertedToFitcoin;
    public boolean sendingInProgress;

    public GoogleSignInAccount getGoogleSignInAccount() {
        return googleSignInAccount;
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return googleSignInClient;
    }

    public boolean isSubscribeFitness() {
        return subscribeFitness;
    }

    public JSONObject getJsonObjectFitness() {
        return jsonObjectFitness;
    }

    public JSONObject getJsonObjectFitnessHistory() {
        return jsonObjectFitnessHistory;
    }

    /**
     * Armed by the first exitHandle call and cleared by a posted runnable 2000 ms later. A second
     * back press inside that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    
    /**
     * Handler on the "MWMainHandle" thread. Its handleMessage runs off the main thread, so any UI
     * work inside it has to go through runOnUiThread.
     */
    private Handler _bg_h = null;
    private HandlerThread _bg_ht = null;
    /**
     * Main-thread handler. startHandler recreates it, stopHandler clears it, and getUIHandler
     * rebuilds it on demand.
     */
    private Handler _ui_h = null;

    /**
     * Returns null before onCreate has started the thread and again after onDestroy has stopped
     * it, so callers must allow for null.
     */
    public Handler getBGHandler() {
        return _bg_h;
    }

    /**
     * Built lazily on the main looper, so this keeps working after stopHandler has nulled the
     * field.
     */
    public Handler getUIHandler() {
        if (_ui_h == null) {
            _ui_h = new Handler(Looper.getMainLooper());
        }
        return _ui_h;
    }
    

    /**
     * Created in onCreate. Methods that run earlier would see null, which is why updateDailyStep,
     * parseDataSet and refreshDisplayInfo check it.
     */
    private MwPref _pref = null;
    public MwPref getPref() {
        return _pref;
    }

    private FbApi _fb_api = null;
    public FbApi getFBApi() {
        return _fb_api;
    }

    /**
     * Only written to and read back from the saved instance state; nothing else in this class
     * reads it.
     */
    private boolean _pend_request = false;

    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, like the update and
     * badge receivers below.
     */
    UploadTrReceiver _upload_tr_receiver;
    IntentFilter _upload_tr_filter;

    UpdateUrReceiver _update_ur_receiver;
    IntentFilter _update_ur_filter;

    /**
     * Filled by syncRegistrationId from the default shared preferences key "registrationId". An
     * empty string means no token has been stored yet.
     */
    private String mRegistrationId = "";
    private RadioGroup radioGroup;
    private RadioButton wallButton, meButton;
    private RadioButton startButton;
    private RadioButton moreButton;
    private RadioButton radioButtonMainRace, radioButtonMall;

    /**
     * Counts the firings of every initSyncHandler timer and is never reset. The first firing sees
     * 1 and the second sees 2, and both sync. The third sees 3 and stops, so the timer calls
     * syncRegistrationId at most twice per activity instance.
     */
    private int syncTokenCount = 0;
    /**
     * True only while mGCMBroadcastReceiver is registered, so unregisterGCMReceiver in onPause
     * does not unregister a receiver that registerGCMReceiver skipped.
     */
    private boolean isGCMReceiverRegistered = false;

    IntentFilter updateUIFilter;
    UpdateUIReceiver updateUIReceiver;

    IntentFilter intentFilterTakePicture;
    TakePictureReceiver takePictureReceiver;

    /**
     * True from onCreate and onStart until onStop. replaceFragment pops the back stack and commits
     * its transaction only while this is true, so navigation requested while the activity is
     * stopped changes the tab bar but adds no fragment.
     */
    private boolean isActive = false;

    /**
     * Fragments in the order addFrag received them. The last element is treated as the current
     * screen by back handling, the receivers and the badge refresh, and addFrag never stores the
     * same fragment twice.
     */
    private ArrayList<Fragment> frags = new ArrayList<>();
    /**
     * Keeps the latest sync task so onDestroy can cancel it.
     */
    SyncRegistrationIdTask syncRegistrationIdTask;
    /**
     * Guards unregisterSportModeReceiver so the call in onDestroy is harmless when registration
     * never happened.
     */
    private boolean isRegisterSportModeReceiver = false;
    private BroadcastReceiver broadcastReceiverSportMode;
    /**
     * Always this activity. It is set in onCreate and used as the Context for toasts, tasks and
     * broadcasts.
     */
    private Context mContext;
    private BroadcastReceiver mGCMBroadcastReceiver;
    /**
     * Created lazily by createCallbackManager. Once it exists, onActivityResult forwards every
     * result to it.
     */
    CallbackManager _callbackManager;
    /**
     * Attached to moreButton in initViews. refreshBadgeView hides it every time it runs.
     */
    BadgeView badgeViewMore;

    /**
     * Builds the FbApi if needed and caches the callback manager, so repeated calls return the
     * same instance. onActivityResult then feeds it each activity result.
     */
    public CallbackManager createCallbackManager() {
        if (_fb_api == null) {
            _fb_api = new FbApi(this, _pref);
        }

        if (_callbackManager == null) {
            _callbackManager = _fb_api.createCallbackManager();
        }
        return _callbackManager;
    }

    /**
     * Shows a long toast built from mContext, which is set in onCreate.
     */
    public void showMsg(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }

    public void showMsg(int res_id) {
        Toast.makeText(mContext, getString(res_id), Toast.LENGTH_LONG).show();
    }
	
    /**
     * Records a fragment as the newest screen and hides the tab bar for full-screen types. A
     * fragment already in the list keeps its earlier position and is not moved to the end, but the
     * visibility and drag-icon steps below still run for it.
     */
    public void addFrag(Fragment frag) {
        if (!frags.contains(frag)) {
            if (Consts.showDebug(1)) Log.d(TAG, "addFrag: " + frag);
            frags.add(frag);
        }

        // Only these types hide the bar; any other type leaves the visibility chosen earlier by
        // replaceFragment untouched.
        if (frag instanceof TrainingPlanDetailFragment || frag instanceof TrainingPlanSetupFragment
                || frag instanceof PhotosFragment || frag instanceof MapFragment
                || frag instanceof SportPreFragment || frag instanceof TakePictureFragment
                || frag instanceof RecordFragment || frag instanceof GarminConnectFragment
                || frag instanceof PersonalEditFragment || frag instanceof GroupChallengeListFragment
                || frag instanceof BestDocumentaryFragment || frag instanceof MyMessageFragment
                || frag instanceof RaceInfoMoreFragment || frag instanceof RecordEventFragment
                || frag instanceof RunsenseFragment || frag instanceof CategoryRankFragment
                || frag instanceof WebFragment || frag instanceof NewShareFragment
                || frag instanceof MwMallFragment || frag instanceof MallProductDetailFragmentNew
                || frag instanceof RaceListFragmentNew) {
                    radioGroup.setVisibility(View.GONE);
        }
        
        // True only for a non-personal HomeFragment. Any other fragment passes false, which makes
        // showDragIcon remove the drag views from the first HomeFragment in the list.
        showDragIcon(frag instanceof HomeFragment && !((HomeFragment) frag)._is_personal_home);
    }
	
    /**
     * Drops a fragment from the screen list and restores the tab bar for the types that hid it.
     * The mall check then overrides that choice based on whatever is now on top.
     */
    public void removeFrag(Fragment frag) {
        if (Consts.showDebug(1)) Log.d(TAG, "removeFrag: " + frag);
		frags.remove(frag);

        // This list is wider than the one in addFrag. Group, shoe, goal, medal and summary
        // screens, among others, bring the bar back even though addFrag never hid it for them.
        if (frag instanceof TrainingPlanDetailFragment || frag instanceof TrainingPlanSetupFragment
                || frag instanceof PhotosFragment || frag instanceof MapFragment
                || frag instanceof SportPreFragment || frag instanceof TakePictureFragment
                || frag instanceof GroupCreateFragment || frag instanceof GroupRankingFragment
                || frag instanceof MyMessageFragment || frag instanceof GroupInviteVerifyFragment
                || frag instanceof GroupInviteFragment || frag instanceof GroupMembersFragment
                || frag instanceof GroupSetupFragment || frag instanceof GroupNotificationFragment
                || frag instanceof RecordFragment || frag instanceof MyRaceListFragment
                || frag instanceof ShoesEditFragment || frag instanceof GoalEditFragment
                || frag instanceof NormalSetupFragment || frag instanceof GarminConnectFragment
                || frag instanceof GroupChallengeListFragment || frag instanceof GroupChallengeDetailFragment
                || frag instanceof BestDocumentaryFragment || frag instanceof ShoesFragment
                || frag instanceof MedalFragment || frag instanceof SummaryYearFragment
                || frag instanceof ConsecutiveSportFragment || frag instanceof RaceDetailFragmentNew
                || frag instanceof RaceRatingFragmentNew || frag instanceof RecordEventFragment
                || frag instanceof PersonalEditFragment || frag instanceof SummaryInfoFragment
                || frag instanceof RunsenseFragment || frag instanceof CategoryRankFragment
                || frag instanceof MyMessageFragment || frag instanceof WebFragment
                || frag instanceof WeightManageFragment || frag instanceof RaceConditionFragment
                || frag instanceof GroupAnnounceFragment || frag instanceof EventShareFragment
                || frag instanceof NewShareFragment || frag instanceof MwMallFragment
                || frag instanceof MyCouponsFragment || frag instanceof GPSWatchFragment
                || frag instanceof ChatTakePictureFragment || frag instanceof RaceListFragmentNew
                || frag instanceof DebugFragment || frag instanceof BikesFragment
                || frag instanceof PhoneVerifyFragment) {
                    radioGroup.setVisibility(View.VISIBLE);
                    if (frag instanceof MwMallFragment) {
                        // Leaving the mall marks the "me" tab as the checked one.
                        refreshRadioGroup(meButton);
                    }
        }
        // Runs after the removal, so it looks at the fragment now on top. If that is still a mall
        // screen, the bar goes back to GONE; this must come after the VISIBLE step above to
        // override it.
        if (isCurrentAtMall()) {
            radioGroup.setVisibility(View.GONE);
        }
		
        // Called after every removal so that a non-personal HomeFragment revealed on top gets its
        // drag icon back.
        showDragIcon(true);
    }
	
    /**
     * The fragment is looked up by the tag from FragUtils.getName(fid) and reused if found;
     * otherwise it is created with obj, so obj only reaches newly created fragments. The switch
     * sets tab-bar visibility and may clear the back stack. The fragment is then added, not
     * replaced, on top of mainLayout_content, so earlier fragments remain beneath it. If FragUtils
     * returns null, nothing at all happens.
     */
    public void replaceFragment(final FragID fid, boolean bottom_update, 
        boolean push_stack, Object obj) {
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack if specified
		
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FragUtils.getName(fid));
        if (frag == null) {
            frag = FragUtils.getFragment(fid, obj);
        }
		
        if (frag != null) {
            // Hides the drag icon before any navigation. Through showDragIcon, this removes the
            // drag views from the first HomeFragment in the list while the back stack is
            // non-empty.
            showDragIcon(false);
            final boolean radioShow;
            // Tab roots clear the whole back stack before they are added, so the root ends up as
            // the only entry. Login screens are never pushed, listed detail screens hide the bar,
            // and every other id shows it.
            switch (fid) {
                case WALL:
                case START:
                case MORE_OPTION_NEW:
                case WORKOUT_SETUP_NEW:
                    radioShow = true;
                    if (isActive) {
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is
                        // queued and runs before the add transaction committed below.
                        getSupportFragmentManager().popBackStack(null,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    break;
                case LOGIN:
                case SIGNUP:
                case LOGIN_MW:
                    // Overrides the caller's push_stack, so the login and sign-up screens never
                    // become back-stack entries.
                    push_stack = false;
                    radioShow = false;
                    break;
                case DASHBOARD:
                    radioShow = true;
                    // DASHBOARD is cast to HomeFragment. A personal home is pushed on top of the
                    // current stack, while the normal dashboard clears the stack like the other
                    // tab roots.
                    if (isActive && !((HomeFragment) frag)._is_personal_home) {
                        getSupportFragmentManager().popBackStack(null,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    break;
                case GROUP_CREATE:
                case GROUP_CREATE_PRIVACY:
                case GROUP_FUNCTION_RANKING:
                case GROUP_FUNCTION_APPLICANT:
                case GROUP_FUNCTION_INVITE:
                case GROUP_FUNCTION_MEMBERS:
                case GROUP_FUNCTION_NOTIFICATION:
                case GROUP_FUNCTION_SETUP:
                case MY_RACES_LIST:
                case SHOES_EDIT:
                case GOAL_EDIT:
                case PERSONAL_EDIT:
                case GARMIN_CONNECT:
                case GROUP_FUNCTION_CHALLENGE_LIST:
                case CHALLENGE_DETAIL:
                case CHALLENGE_CREATE:
                case BEST_DOCUMENTARY:
                case NEW_SHOES:
                case NEW_SHOES_EDIT:
                case MEDAL:
                case SUMMARY_YEAR:
                case CONSECUTIVE_SPORT:
                case PRESENT_APP:
                case GPSWATCH:
                case CHAT_TAKE_PICTURE:
                case RACE_DETAIL_NEW:
                case RACE_RATING_LIST:
                case RACE_INFO_MORE:
                case RACE_RECORD_NEW:
                case RATING:
                case SHARE_SELECT:
                case SHARE_SELECT_NEW:
                case SHARE_TEXT_TO_FB:
                case RUNSENSE:
                case MESSAGE_NEW:
                case FEEDBACK:
                case WEIGHT_MANAGE:
                case GROUP_FUNCTION_ANNOUNCE:
                case EVENT_SHARE:
                case NEW_SHARE:
                case SETUP_RACE_CONDITION:
                case MW_MALL_DETAIL:
                case MW_MALL_MEMBER:
                case MW_MALL_ORDER_LIST:
                case MW_MALL_ORDER_DETAIL:
                case MW_MALL_GROUP_LIST:
                case MALL_CART:
                case MALL_BILLING_INFO:
                case MALL_PRODUCT_RATING:
                case MY_COUPONS:
                case MALL_SEARCH_PRODUCT:
                case MALL_CONTENT_LIST:
                case MALL_ORDER_DETAIL:
                case WATCH_SETTING_CONFIG:
                case WATCH_SETTING_CONFIG_DETAIL:
                case DEBUG_INFO:
                case WATCH_UPGRADE:
                case WATCH_SETTING_CONFIG_AUTO_LAP:
                case MY_BIKES:
                case SEARCH_PRODUCT_NEW:
                case PHONE_VERIFY:
                case RECORD:
                    // Every id listed here is a full-screen detail or editor view and hides the
                    // bar.
                    radioShow = false;
                    break;
                default:
                    radioShow = true;
                    break;
            }
            // Posted through runOnUiThread because callers include task callbacks and the
            // background handler. Visibility is set to VISIBLE first and then to GONE when the bar
            // is meant to be hidden.
            runOnUiThread(new Runnable () {
                @Override
                public void run() {
                    radioGroup.setVisibility(View.VISIBLE);
                    if (!radioShow) {
                        radioGroup.setVisibility(View.GONE);
                    }
                }
            });
			
            // When the activity is stopped, no transaction is built. The bar and drag-icon changes
            // above have already happened, though.
            if (isActive) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                // bottom_update true, used for tab taps and startup, skips the animation.
                // Otherwise the new screen slides in from the right, and popping it reverses the
                // slide.
                if (!bottom_update) {
                    ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                        R.anim.slide_left_in, R.anim.slide_right_out);
                }

                // Add the fragment to the content container
                ft.add(R.id.mainLayout_content, frag);
				
                // Only pushed transactions can be undone with back. onBackPressed treats a stack
                // of one entry or fewer as "at the root" and starts the exit sequence.
                if (push_stack) {
                    ft.addToBackStack(null);
                }
				
                // Allows the commit even after the instance state has been saved, where a plain
                // commit would throw. Such a transaction may be missing after a restore.
                ft.commitAllowingStateLoss();
            }
        }
    }
	
    /**
     * Starts the background thread only once. A second call while the thread exists does nothing,
     * and stopHandler nulls the thread so that a later call would start it again.
     */
    private void startHandler() {
        if (_bg_ht == null) {
            _bg_ht = new HandlerThread("MWMainHandle");
            _bg_ht.start();

            if (_bg_h == null) {
                _bg_h = new Handler(_bg_ht.getLooper()) {
                    
                    @Override
                    public void handleMessage(Message msg) {
                        // arg1 selects an activity-level action. In the default branch, arg2 is
                        // compared with MWFragment.msgId to find the recipients.
                        switch (msg.arg1) {
                            // login / sign-up finished
                            case 20010:
                            case 20011:
                            case 20012:
                            case 20020:
                                // Runs on the background thread. prepareRegistration and
                                // checkPhoneVerify start from here, so the Handler made by
                                // initSyncHandler is bound to this thread's looper, and only the
                                // navigation is moved to the UI thread.
                                Log.d(TAG, "Login success.");
                                prepareRegistration();
                                checkPhoneVerify();
                                runOnUiThread(() -> replaceFragment(FragID.MAIN_RACES, false, true, null));
                            break;
                            // account check failed: log out and restart the app
                            case 20014:
                                // A toast needs the UI thread, so it is posted there while logout
                                // continues here.
                                runOnUiThread(new Runnable () {
                                    @Override
                                    public void run() {
                                        showMsg(R.string.account_check_failed_relogin);
                                    }
                                });
                                // Logs the user out, arms an RTC alarm one second ahead whose
                                // PendingIntent relaunches this activity, and then ends the
                                // process with System.exit(0). FLAG_CANCEL_CURRENT replaces any
                                // earlier pending intent with the same id.
                                _pref.setLogout();
                                Intent intent = new Intent(MWMainActivity.this, MWMainActivity.class);
                                int PENDING_ID = 123456;
                                PendingIntent pi = PendingIntent.getActivity(MWMainActivity.this, PENDING_ID, intent, 
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                                am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
                                System.exit(0);
                            break;
                            default:
                                // Walks from the newest fragment to the oldest and delivers the
                                // message to every MWFragment whose msgId equals arg2, so more
                                // than one fragment can receive it. msgDispatch runs on this
                                // background thread.
                                for (int i = frags.size() - 1; i >= 0; i--) {
                                    Fragment frag = frags.get(i);
                                    if (frag != null) {
                                        if (frag instanceof MWFragment) {
                                            MWFragment mwfrag = (MWFragment) frag;
                                            if (mwfrag.msgId() == msg.arg2) {
                                                mwfrag.msgDispatch(msg);
                                            }
                                        }
                                    }
                                }
                            break;
                        }
                    }
                };
            }
            // new Handler() binds to the looper of the calling thread, which is the main thread
            // when this runs from onCreate.
            _ui_h = new Handler();
        }
    }

    /**
     * The task reports success, a verification flag and params. Only a successful check with a
     * flag of 0 pushes the PHONE_VERIFY screen, passing params on as its object.
     */
    private void checkPhoneVerify() {
        PhoneVerifyTask phoneVerifyTask = new PhoneVerifyTask(mContext);
        phoneVerifyTask.setTaskCallback((success, phone_verify, params) -> {
            if (success && phone_verify == 0) {
                replaceFragment(FragID.PHONE_VERIFY, false, true, params);
            }
        });
        phoneVerifyTask.execute();
    }

    /**
     * Quits the looper, which drops any pending messages, and clears all three references.
     * Afterwards getBGHandler returns null and getUIHandler builds a new main handler.
     */
    private void stopHandler() {
        if (_bg_ht != null) {
            _bg_ht.quit();
            _bg_ht = null;
            _bg_h = null;
            _ui_h = null;
        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the SDK is set up before the super call restores any
        // fragments.
        FacebookSdk.sdkInitialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set here as well as in onStart so that the startup replaceFragment calls below commit
        // their transactions.
        isActive = true;

        mContext = this;
        _pref = new MwPref(this);
        _fb_api = new FbApi(this, getPref());

        // The action bar is styled but then hidden, so the screens draw their own titles.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setIcon(R.drawable.title_logo);
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
            ab.hide();
        }
        
        FragmentManager fm = getSupportFragmentManager();
        // Pops every back-stack entry synchronously until none remain, so a recreated activity
        // starts with an empty stack before the startup screen is added.
        while (fm.popBackStackImmediate())
            fm.executePendingTransactions();

        // findViews must come before initViews and before any replaceFragment call, because both
        // use radioGroup and the buttons. startHandler comes before login so the login messages
        // have a handler.
        findViews();
        initViews();
        startHandler();

        // Logged-out users get the login screen, which is never pushed. Logged-in users get the
        // screen named in the launch extras, or the main races screen, and then the push-token
        // check.
        if (!_pref.isLogin()) {
            replaceFragment(FragID.LOGIN, true, true, null);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                parseExtraString(extras);
            } else {
                replaceFragment(FragID.MAIN_RACES, true, true, null);
            }
            checkToken();
        }

                
        // Only built here; onResume registers the filters. The action strings must match those
        // used by the senders exactly.
        _upload_tr_filter = new IntentFilter();
        _upload_tr_filter.addAction("upload_start");
        _upload_tr_filter.addAction("upload_finish");
        _upload_tr_filter.addAction("BC_ACTION_SHARE_FINISH");
        _upload_tr_filter.addAction("do_pop_up_event");
        _upload_tr_filter.addAction("do_cmd");
        _upload_tr_receiver = new UploadTrReceiver();

        _update_ur_filter = new IntentFilter();
        _update_ur_filter.addAction("update_data_finish");
        _update_ur_filter.addAction("update_goal_finish");
        _update_ur_filter.addAction("add_shoes_finish");
        _update_ur_filter.addAction("del_shoes_finish");
        _update_ur_filter.addAction("update_shoes_finish");
        _update_ur_filter.addAction("notification_viewed_finish");
        _update_ur_receiver = new UpdateUrReceiver();

        //register feedback
        updateUIFilter = new IntentFilter();
        // Each of these actions carries its value in an extra whose key is the action name itself,
        // which UpdateUIReceiver relies on.
        updateUIFilter.addAction("ACTION_FEEDBACK");
        updateUIFilter.addAction("PREF_UNREAD_NOTIFICATION");
        updateUIFilter.addAction("PREF_UNREAD_MESSAGE");
        updateUIFilter.addAction("PREF_CART_ITEMS_COUNT");
        updateUIFilter.addAction("ACTION_PUSH_MESSAGE");
        updateUIReceiver = new UpdateUIReceiver();

        intentFilterTakePicture = new IntentFilter();
        // TakePictureReceiver reads the file name or path from the extra keyed by the action name.
        intentFilterTakePicture.addAction("PREF_SEND_CHAT_IMAGE");
        intentFilterTakePicture.addAction("PREF_CHOOSE_PHOTO");

        takePictureReceiver = new TakePictureReceiver();
        if (_pref.isLogin()) {
            // The permission group passed as 1 is checked, and requested if missing, only for a
            // logged-in user.
            if (!UtilsMgr.checkPermissions(mContext, 1)) {
               UtilsMgr.requestPermissions(mContext, 1);
            }
        }

    }

    /**
     * Runs on every onStart for a logged-in user and sends the profile's default language id to
     * the server through SetUserLanguageTask.
     */
    private void syncLanguage() {
        if (!_pref.isLogin()) {
            return;
        }

        int language_id = UserProfile.getDefaultLanguageId();
        SetUserLanguageTask setUserLanguage = new SetUserLanguageTask(mContext, language_id);
        setUserLanguage.execute();
    }

    private void initSportModeReceiver() {
        broadcastReceiverSportMode = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Consts.showDebug(1)) {
                    Log.d(TAG, "onReceive: " + action);
                }

                if (action != null && action.equals("PREF_REFRESH_SPORT_MODE")) {
                    refreshRadioSportMode();
                }
            }
        };
        registerSportModeReceiver();
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process. The flag lets
     * onDestroy unregister without knowing whether registration happened.
     */
    private void registerSportModeReceiver() {
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(broadcastReceiverSportMode, new IntentFilter("PREF_REFRESH_SPORT_MODE"));
        isRegisterSportModeReceiver = true;
    }

    /**
     * Only unregisters when the flag is set, then clears the flag so a second call does nothing.
     */
    private void unregisterSportModeReceiver() {
        if (isRegisterSportModeReceiver) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiverSportMode);
            isRegisterSportModeReceiver = false;
        }
    }

    /**
     * Handles a launch from a push notification. FCM_TYPE must be an integer string, and FCM_UID
     * must be an integer string too, since it becomes the notification id. When either is missing
     * or empty, the main races screen is shown instead.
     */
    private void parseExtraString(Bundle extras) {
        String gcmType = extras.getString("FCM_TYPE");
        String linkId = extras.getString("FCM_UID");
        String errorStr = extras.getString("errorStr");
        if (Consts.showDebug(1)) {
            Log.d(TAG, "parseExtraString,gcmType: " + gcmType + ", linkId: " + linkId);
        }

        // An error text from the launcher is shown in a toast before any navigation; it does not
        // stop the navigation.
        if (errorStr != null && !errorStr.equals("")) {
            Toast.makeText(mContext, mContext.getString(R.string.wrong) + " : " + errorStr, Toast.LENGTH_LONG).show();
        }

        if (gcmType != null && !gcmType.equals("") && linkId != null && !linkId.equals("")) {
            // linkId serves both as the numeric notification id to cancel and as the channel id
            // deleted on API 26 and above.
            cancelNotification(mContext, linkId);
            switch (Integer.parseInt(gcmType)) {
                case GCMNotification.CREATE_RECORD:
                    // The dashboard goes first, which also clears the stack, and the record is
                    // pushed above it. Back from the record therefore returns to the dashboard.
                    // linkId becomes the Integer record id.
                    replaceFragment(FragID.DASHBOARD, false, true, null);
                    replaceFragment(FragID.RECORD, true, true, Integer.valueOf(linkId));
                    _pref.resetNotificationId(linkId);
                    break;

                case GCMNotification.NEW_COMMENT:
                    replaceFragment(FragID.DASHBOARD, false, true, null);
                    replaceFragment(FragID.RECORD, true, true, Integer.valueOf(linkId));
                    _pref.resetNotificationId(linkId);
                    break;

                case GCMNotification.MESSAGE_PUSH:
                    // The channel object travels as a Parcelable extra. This branch does not reset
                    // a notification id in the preferences.
                    MyMessageChannel channel = extras.getParcelable("FCM_MESSAGE_CHANNEL");
                    replaceFragment(FragID.DASHBOARD, false, true, null);
                    replaceFragment(FragID.MESSAGE_NEW, false, true, channel);
                    break;

                case GCMNotification.NEW_FASTEST_5K:
                case GCMNotification.NEW_FASTEST_10K:
                case GCMNotification.NEW_FASTEST_21K:
                case GCMNotification.NEW_FASTEST_42K:
                case GCMNotification.LONGEST_DISTANCE:
                case GCMNotification.LONGEST_TIME:
                    // Bundle.getInt returns 0 for any missing key, so an absent extra becomes a
                    // zero field on the PopupEvent.
                    int distance = extras.getInt("FCM_EXTRA_DISTANCE");
                    int duration = extras.getInt("FCM_EXTRA_DURATION");
                    int year =  extras.getInt("FCM_EXTRA_YEAR");
                    int month = extras.getInt("FCM_EXTRA_MONTH");

                    PopupEvent popupEvent = new PopupEvent();
                    popupEvent.setEventNum(String.valueOf(linkId));
                    popupEvent.setDuration(duration);
                    popupEvent.setDistance(distance);
                    popupEvent.setYear(year);
                    popupEvent.setMonth(month);

                    replaceFragment(FragID.DASHBOARD, false, true, null);
                    replaceFragment(FragID.RECORD_EVENT, true, true, popupEvent);
                    _pref.resetNotificationId(linkId);
                    break;

                // club invitation
                case GCMNotification.CLUB_INVITED:
                    // Only logs the club id; no screen is opened for this type.
                    String clubId = extras.getString("FCM_UID");
                    if (Consts.showDebug(1)) {
                        Log.d(TAG, "CLUB_INVITED: " + clubId);
                    }
                    break;

                // wake up
                case GCMNotification.EXPERIMENT_FEEDBACK:
                    // Shows the main races screen and then reports the wake-up to the server
                    // through ExperimentFeedbackTask.
                    replaceFragment(FragID.MAIN_RACES, true, true, null);
                    userWakeUp();
                    break;

                default:
                    if (Consts.showDebug(1)) {
                        Log.d(TAG, "UNKNOWN: " + gcmType);
                    }
                    // Unknown notification types fall back to the main races screen.
                    replaceFragment(FragID.MAIN_RACES, true, true, null);
                    break;
            }
        } else {
            replaceFragment(FragID.MAIN_RACES, true, true, null);
        }
    }

    /**
     * Cancels the posted notification by its numeric id. On API 26 and above, it also deletes the
     * notification channel whose id is the same string.
     */
    private void cancelNotification(Context context, String notifyId) {
        Log.e(TAG, "cancelNotification: " + notifyId);
        int idInt = Integer.valueOf(notifyId);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(idInt);

        if (Build.VERSION.SDK_INT >= 26) {
            nm.deleteNotificationChannel(notifyId);
        }
    }

    private void userWakeUp() {
        ExperimentFeedbackTask experimentFeedbackTask = new ExperimentFeedbackTask(mContext);
        experimentFeedbackTask.setTaskCallback(new ExperimentFeedbackTask.TaskCallback() {
            @Override
            public void onFinish(boolean result) {
                Log.d(TAG, "ExperimentFeedbackTask result: " + result);
            }
        });
        experimentFeedbackTask.execute();
    }


    /**
     * The "sentTokenToServerNew" flag in the default shared preferences records whether a token
     * was already sent. Registration starts only while it is false, so later launches skip the
     * push setup.
     */
    private void checkToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean sentToken = sharedPreferences.getBoolean("sentTokenToServerNew", false);
        Log.d(TAG, "checkToken: " + sentToken);
        if (!sentToken) {
            prepareRegistration();
        }
    }

    /**
     * The receiver only logs the token flag when "registrationComplete" arrives. It is registered
     * only while the token has not been sent, and the registration service starts only when
     * checkPlayServices passes.
     */
    private void initGCMService() {
        mGCMBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServerNew", false);
                if (Consts.showDebug(1)) {
                    Log.d(TAG, "GCM sentToken: " + sentToken);
                }
            }
        };

        registerGCMReceiver();

        // checkPlayServices can show a resolution dialog or finish the activity; either way it
        // returns false, and the service is not started.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Called from checkToken on the main thread and from the login message on the background
     * thread. It sets up the token receiver and service, then schedules the delayed upload of the
     * registration id.
     */
    public void prepareRegistration() {
        initGCMService();
        initSyncHandler();
    }

    // retries the registration id sync every 5 seconds, at most 3 times
    private void initSyncHandler() {
        // new Handler() binds to the calling thread's looper, so the delay runs on whichever
        // thread called prepareRegistration or syncRegistrationId.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shares syncTokenCount with every earlier schedule. See the field for the trace
                // that limits the sync calls to two.
                syncTokenCount++;
                if (syncTokenCount < 3) {
                    syncRegistrationId();
                }
            }
        }, 5000);
    }

    private void registerGCMReceiver() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean sentToken = sharedPreferences.getBoolean("sentTokenToServerNew", false);
        if (!sentToken) {
            // Registered only while the token is unsent; isGCMReceiverRegistered then tells
            // onPause whether there is something to unregister.
            LocalBroadcastManager.getInstance(this).registerReceiver(mGCMBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isGCMReceiverRegistered = true;
        }
    }

    /**
     * Reads the stored registration id. When it is still empty, the id is checked again 5 seconds
     * later through initSyncHandler, which uses the same counter, so polling ends once the counter
     * reaches 3. Otherwise the id is sent with SyncRegistrationIdTask.
     */
    private void syncRegistrationId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mRegistrationId = sharedPreferences.getString("registrationId", "");
        if (mRegistrationId.equals("")) {
            initSyncHandler();
            return;
        }

        syncRegistrationIdTask = new SyncRegistrationIdTask(mContext, mRegistrationId);
        syncRegistrationIdTask.execute();
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * library's error dialog; any other error finishes the activity. Both failures return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Undoes three of the registrations made in onResume. takePictureReceiver stays registered
     * here and is removed only in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Consts.showDebug(1)) {
            Log.e(TAG, "*** onPause ***");
        }

        showDragIcon(false);
        unregisterGCMReceiver();
        unregisterReceiver(_upload_tr_receiver);
        unregisterReceiver(_update_ur_receiver);
        unregisterReceiver(updateUIReceiver);
    }

    private void unregisterGCMReceiver() {
        if (isGCMReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMBroadcastReceiver);
            isGCMReceiverRegistered = false;
        }
    }

    /**
     * Consts.isAttached is a process-wide flag that mirrors whether this window is attached.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Consts.isAttached = false;
    }
	
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Consts.isAttached = true;
    }
	
    /**
     * Counts a null activity as destroyed. Otherwise it checks isFinishing, and on API 17 and
     * above also isDestroyed, which does not exist below that level.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null)
            return true;
		
        boolean ret = mActivity.isFinishing();
        if (Build.VERSION.SDK_INT >= 17) // isDestroyed is API17
            ret = ret || mActivity.isDestroyed();
		
        return ret;
    }

    /**
     * Registers all four receivers with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are
     * not delivered to them. refreshDisplayInfo runs first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshDisplayInfo();
        ContextCompat.registerReceiver(this, _upload_tr_receiver, _upload_tr_filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, _update_ur_receiver, _update_ur_filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, updateUIReceiver, updateUIFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, takePictureReceiver, intentFilterTakePicture,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // While the track recording service is running, control passes to WorkoutActivity and this
        // activity finishes. Otherwise pending tracks are converted and uploaded.
        if (checkTrackRecordingService()) {
            prepareWorkout();
        } else {
            // checkTracks runs first so that any training it inserts is already stored when
            // checkUploadTr asks needToUpload.
            checkTracks();
            checkUploadTr();
        }
        refreshBadgeView();
    }

    /**
     * Creates the counter on first use and, on every call, registers its data listener and
     * installs the callback. Each step delta reported there is added to the stored daily total.
     */
    private void initFitnessStepCounter() {
        if (fitnessStepCounter == null) {
            fitnessStepCounter = new FitnessStepCounter(this, googleSignInAccount);
        }

        fitnessStepCounter.registerFitnessDataListener();
        fitnessStepCounter.initCallback(step -> updateDailyStep(step));
    }

    /**
     * Adds a delta to the stored daily total. With 1200 stored and a delta of 35, 1235 is saved.
     * parseDataSet, by contrast, overwrites this total with an absolute count.
     */
    private void updateDailyStep(int step) {
        if (_pref != null) {
            long temp_total_step = _pref.getDailyStep();
            Log.e(TAG, "updateDailyStep tempStep: " + temp_total_step + ", add " + step);
            long totalStep = temp_total_step + step;
            Log.e(TAG, "updateDailyStep setDailyStep: " + totalStep);
            _pref.setDailyStep(totalStep);
        }
    }

    /**
     * Converts the newest recorded track into a training when no training yet refers to it. With
     * last track id 42 and last training track id 41, track 42 is converted. With no training at
     * all, the newest track is converted. Only the newest track is considered.
     */
    private void checkTracks() {
		
        MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(this);
        if (myTracksProviderUtils != null) {
            Training training = myTracksProviderUtils.getTraining(myTracksProviderUtils.getLastTrainingId());
            Track track = myTracksProviderUtils.getLastTrack();
            if (track != null) {
                boolean needUpload = false;
                long lastTrackId = track.getId();
                if (training == null) {
                    needUpload = true;//use first track to calculate
                    Log.e("DebugUpload","checkTracks first track");
                } else {
                    long lastTrainingTrackId = training.getTrackId();
                    if (lastTrackId > lastTrainingTrackId) {
                        needUpload = true;
                        Log.e("DebugUpload","checkTracks lastTrackId: " + lastTrackId + ", lastTrainingTrackId: " + lastTrainingTrackId);
                    }
                }
                Log.e("DebugUpload","checkTracks needUpload: " + needUpload);
                if (needUpload) {
                    trackToTraining(myTracksProviderUtils, track);
                }
            }
        }
    }

    /**
     * Copies the track's summary into a new local Training. Start time is kept as is, total time
     * goes from ms to whole seconds by integer division (95999 ms gives 95 s), and distance goes
     * from metres to km rounded to two places.
     */
    private void trackToTraining(MyTracksProviderUtils myTracksProviderUtils, Track track) {
        Log.e("DebugUpload","trackToTraining");
        int totaldistance = -1;
        myTracksProviderUtils.getTrackPoints(track, totaldistance);

        long track_id = track.getId();
        long trTimeStamp = track.getCkTimeStamp();
        TrainingRecord tr_rec = new TrainingRecord();

        Training training = new Training(0);
        tr_rec._date_time_utc = track.getStartTime();
        tr_rec._time_interval = track.getTotalTime() / 1000;
        // Rounds through hundredths: 5234 m gives 5.234 km, times 100 gives 523.4, which rounds to
        // 523, so 5.23 km.
        tr_rec._distance_km = Math.round(track.getTotalDistance() / 1000.0 * 100.0) / 100.0;
        tr_rec._status = 0;
        // Only tracks with a positive rounded distance become trainings. A shorter track inserts
        // nothing, so it is looked at again on each onResume while it remains the newest track.
        if (tr_rec._distance_km > 0) {
            tr_rec._status = 1;

            // The workout and condition types come from the preferences as they are now, not from
            // the track.
            int gpsWorkoutTypeSelected = _pref.getGPSWorkoutTypeSelected();
            int workout_cond_type = _pref.getWorkoutCondType();
            training.setWorkoutType(gpsWorkoutTypeSelected);
            training.setCondType(workout_cond_type);
            if (Consts.showDebug(1)) Log.e("DebugUpload", "setDistance>> " + tr_rec._distance_km
                    + ", setInterval>> " + tr_rec._time_interval);

            training.setTimeDiff(Consts.getCurrentTimeDiff());
            training.setDateTime(tr_rec._date_time_utc);

            training.setDistance(tr_rec._distance_km);
            training.setInterval(tr_rec._time_interval);

            training.setStatus(tr_rec._status);
            training.setWeather(tr_rec._weather);
            training.setPlace(tr_rec._place);

            // The privacy level, time-zone difference and track link are set here. The weather,
            // place, shoes and description fields come from a freshly constructed TrainingRecord.
            training.setViewLevel(_pref.getUserPrivacy());
            training.setShoesId(tr_rec._shoed_id);
            training.setDescription(tr_rec._description);
            training.setTrackId(track_id);
            training.setTrTimeStamp(trTimeStamp);
            // A track whose record log the server already has starts at "log created", as the
            // trainings SportFragment makes do; the upload never creates a second log.
            training.setTrStatus(trTimeStamp > 0 ? 1 : 0);

            // After the insert, the id is read back with getLastTrainingId, which assumes no other
            // training was inserted in between.
            myTracksProviderUtils.insertTraining(training);
            training.setId(myTracksProviderUtils.getLastTrainingId());

            if (Consts.showDebug(1)) Log.e("DebugUpload", "checkTracks insertTraining lastTrackId>> " + track_id);
        } else {
            if (Consts.showDebug(1)) Log.e("DebugUpload", "Distance>> " + tr_rec._distance_km);
        }
    }
	
    /**
     * Finishing removes the main screen, so back from the workout screen does not return to it.
     */
    private void prepareWorkout() {
        Intent trIntent = new Intent(this, WorkoutActivity.class);
        startActivity(trIntent);
        finish();
    }
	
    /**
     * The service is detected by its fully qualified class name string, so renaming or moving that
     * class changes this result.
     */
    private boolean checkTrackRecordingService() {
        return GdService.isServiceRunning("com.miviria.challenge.services.TrackRecordingService", this);
    }
	
    @Override
    protected void onStart() {
        super.onStart();
        if (Consts.showDebug(1)) {
            Log.e(TAG, "*** onStart ***");
        }
        // Re-enables fragment commits in replaceFragment after onStop disabled them, and re-sends
        // the language on every return to the foreground.
        isActive = true;
        syncLanguage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Consts.showDebug(1)) {
            Log.e(TAG, "*** onStop ***");
        }
        isActive = false;
    }

    /**
     * Stops the background thread and cancels the pending registration sync. It also removes the
     * receivers not already removed in onPause, pauses Glide requests, and unregisters the Fit
     * step listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Consts.showDebug(1)) {
            Log.e(TAG, "*** onDestroy ***");
        }
        stopHandler();
        if (syncRegistrationIdTask != null) {
            syncRegistrationIdTask.cancel(true);
        }

        unregisterReceiver(takePictureReceiver);
        unregisterSportModeReceiver();
        // Glide.with is called here only on the main thread.
        if (Util.isOnMainThread()) {
            Glide.with(getApplicationContext()).pauseRequests(); // pause Glide image loading
        }

        unregisterFitness();
    }

    /**
     * Opens the system image picker on external images. The result comes back in onActivityResult
     * under Consts.REQ_CODE_PICK_IMAGE.
     */
    public void sendChoosePhotoIntent() {
        if (Consts.showDebug(1)) {
            Log.e(TAG, "sendChoosePhotoIntent>> " + Consts.REQ_CODE_PICK_IMAGE);
        }
        Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePhotoIntent, Consts.REQ_CODE_PICK_IMAGE);
    }

    /**
     * Every result is first offered to the callback manager, if one exists. A successful image
     * pick is turned into a path and rebroadcast. The OAuth request code goes to
     * handleSignInResult whatever its resultCode, so a cancelled sign-in surfaces there as an
     * ApiException.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Consts.showDebug(1)) {
            Log.e(TAG, "onActivityResult requestCode>> " + requestCode + ", resultCode>> " + resultCode);
        }

        if (_callbackManager != null) {
            _callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK && requestCode == Consts.REQ_CODE_PICK_IMAGE) {
            String path = parsePhotoPath(data);
            // An empty path, meaning the picker gave nothing resolvable, is dropped without a
            // broadcast.
            if (path != null && !path.equals("")) {
                broadChoosePhoto(path);
            }
        }

        if (requestCode == REQUEST_OAUTH_REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Sends the path as a global broadcast with action PREF_CHOOSE_PHOTO and an extra of the same
     * name. TakePictureReceiver picks it up and hands the file to the top fragment.
     */
    private void broadChoosePhoto(String path) {
        if (Consts.showDebug(1)) {
            Log.e(TAG, "check frags>> " + frags);
            Log.e(TAG, "broadChoosePhoto path>> " + path);
        }

        Intent intent = new Intent();
        intent.setAction("PREF_CHOOSE_PHOTO");
        intent.putExtra("PREF_CHOOSE_PHOTO", path);
        sendBroadcast(intent);
    }

    /**
     * Resolves the picked image to a file path through the MediaStore DATA column. An empty cursor
     * leaves "", a null cursor falls back to the URI's own path, and a null URI returns "", which
     * the caller ignores.
     */
    private String parsePhotoPath(Intent data) {
        Uri uri = data.getData();
        String path = "";
        if (Consts.showDebug(1)) {
            Log.e(TAG, "parsePhotoPath uri>> " + uri);
        }

        if (uri != null) {
            Cursor cursor = mContext.getContentResolver().query(uri, new String[] {android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            } else {
                path = uri.getPath();
            }
        }

        if (Consts.showDebug(1)) {
            Log.e(TAG, "parsePhotoPath result>> " + path);
        }

        return path;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		
        // Restore the "pending request" state
        _pend_request = savedInstanceState.getBoolean(PENDING_REQUEST_BUNDLE_KEY, _pend_request);
    }
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		
        // Save the "pending request" state
        outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, _pend_request);
    }

    /**
     * Looks up the tab bar and its buttons; every later method assumes these are non-null.
     */
    void findViews() {
        radioGroup = findViewById(R.id.mainLayout_radioGroup);
        wallButton = findViewById(R.id.mainLayout_wallButton);
        meButton = findViewById(R.id.mainLayout_meButton);
        startButton = findViewById(R.id.mainLayout_startButton);
        moreButton = findViewById(R.id.mainLayout_moreButton);
        radioButtonMainRace = findViewById(R.id.mainLayout_mainRace);
        radioButtonMall = findViewById(R.id.mainLayout_mall);
    }

    /**
     * Starts with the main races tab checked and hides the wall and start tabs. Each visible tab
     * marks itself checked and navigates with bottom_update true, so tab switches do not animate.
     */
    void initViews() {
        refreshRadioGroup(radioButtonMainRace);

        wallButton.setVisibility(View.GONE);
        wallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioGroup(wallButton);
                replaceFragment(FragID.WALL, true, true, null);
            }
        });

        meButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioGroup(meButton);
                replaceFragment(FragID.DASHBOARD, true, true, null);
            }
        });

        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioGroup(startButton);
                replaceFragment(FragID.WORKOUT_SETUP_NEW, true, true, null);

            }
        });

        moreButton.setOnClickListener(v -> {
            refreshRadioGroup(moreButton);
            replaceFragment(FragID.MORE_OPTION_NEW, true, true, null);
        });

        radioButtonMainRace.setOnClickListener(v -> {
            refreshRadioGroup(radioButtonMainRace);
            replaceFragment(FragID.MAIN_RACES, true, true, null);
        });

        radioButtonMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRadioGroup(radioButtonMall);
                replaceFragment(FragID.MW_MALL, true, true, null);
            }
        });

        // Binds the badge to the More tab; refreshBadgeView hides it on every refresh.
        badgeViewMore = new BadgeView(mContext, moreButton);
    }

    /**
     * Sport mode 1 selects the cycling icon; any other value gets the default start icon.
     * setCompoundDrawables uses the drawable's bounds as set, so they are set to the minimum size
     * first.
     */
    private void refreshRadioSportMode() {
        int sportModeIconResource = (_pref.getUserSportMode() == 1) ?
                R.drawable.main_tab_start_cycling : R.drawable.main_tab_start_button_icon;

        Drawable drawableLeft = ContextCompat.getDrawable(mContext, sportModeIconResource);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        startButton.setCompoundDrawables(null, drawableLeft, null, null);
    }

    /**
     * The More and mall buttons are unchecked right away. The group-wide clear and the new check
     * are posted to the UI thread, so the final state is only the given button checked.
     */
    private void refreshRadioGroup(final RadioButton checkedRadioButton) {
        
        moreButton.setChecked(false);
        radioButtonMall.setChecked(false);

        runOnUiThread(new Runnable () {
            @Override
            public void run() {

                radioGroup.clearCheck();
                checkedRadioButton.setChecked(true);
            }
        });
    }

    /**
     * With more than one back-stack entry, the newest tracked fragment decides what back does.
     * With one entry or none, the double-press exit runs instead.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 1) {
            Fragment currentFrg = null;

            if (frags.size() > 0) {
                currentFrg = frags.get(frags.size() - 1);
            }
            // isBaseFragment is not a pure test. For a tab root it already calls exitHandle and
            // returns true, so no pop happens here.
            if (!isBaseFragment(currentFrg)) {
                if (currentFrg != null) {
                    if (currentFrg instanceof RecordEditFragment) {
                        RecordEditFragment recordEditFragment = (RecordEditFragment) currentFrg;
                        // A _back_num of 100 lets back pop normally. Any other value shows the
                        // leave confirmation and consumes the press.
                        if (recordEditFragment._back_num != 100) {
                            recordEditFragment.confirmLeaveNew();
                            return;
                        }
                    }

                    if (currentFrg instanceof GPSWatchFragment && NEW_WATCH_HANDLE) {
                        Log.d(TAG, "GPSWatchFragment catch back");
                        GPSWatchFragment watchFragment = (GPSWatchFragment) currentFrg;
                        watchFragment.confirmLeaveNew();
                        return;
                    }

                    if (currentFrg instanceof MyMessageFragment) {
                        // While the chat screen shows a full-size image, back only closes that
                        // image.
                        if (MyMessageFragment.isDisplaySourceImage) {
                            MyMessageFragment myMessageFragment = (MyMessageFragment) currentFrg;
                            myMessageFragment.hideSourceImage();
                            return;
                        }
                    }

                    // Back from the mall pushes the main races screen as a new entry instead of
                    // popping the mall.
                    if (currentFrg instanceof MwMallFragment) {
                        replaceFragment(FragID.MAIN_RACES, true, true, null);
                        return;
                    }

                    if (currentFrg instanceof ShareSelectFragmentNew) {
                        // Clears the record-finish flag so that checkUploadTr does not open the
                        // share screen again for this record; the pop below still happens.
                        _pref.setRecordFinishStatus(false);
                    }
                }
                // Pops synchronously so the back stack count is already updated when this returns.
                fragmentManager.popBackStackImmediate();
            }
        } else {
            exitHandle();
        }
    }

    /**
     * Stores the flag in Consts.showDrag and acts only when the back stack is non-empty. Hiding
     * removes the drag views from the first HomeFragment in the list; showing reaches only a
     * non-personal HomeFragment that is on top.
     */
    private void showDragIcon(boolean show) {
        Consts.showDrag = show;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (!show) {
                for (Fragment fragment : frags) {
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).removeDragViews();
                        break;
                    }
                }
            } else {
                Fragment current = null;
                if (frags.size() > 0) {
                    current = frags.get(frags.size() - 1);
                }

                if (current instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) current;
                    if (!homeFragment._is_personal_home) {
                        homeFragment.showDragIcon();
                    }
                }
            }
        }
    }

    /**
     * True only with more than one back-stack entry and a mall screen on top. When the top is
     * MwMallFragment itself, it also resets that fragment's bottom status as a side effect.
     */
    private boolean isCurrentAtMall() {
        Fragment currentFragment = null;
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (frags.size() > 0) {
                currentFragment = frags.get(frags.size() - 1);
            }
            if (currentFragment instanceof MWFragment) {
                if (currentFragment instanceof MwMallFragment) {
                    ((MwMallFragment) currentFragment).resetBottomStatus();
                    return true;
                }
                return currentFragment instanceof MwMallMemberFragment
                        || currentFragment instanceof MallOrderListFragment
                        || currentFragment instanceof MallProductDetailFragmentNew
                        || currentFragment instanceof MallCartFragment
                        || currentFragment instanceof MallBillingInfoFragment
                        || currentFragment instanceof MallProductRatingFragment
                        || currentFragment instanceof MallSearchFragment
                        || currentFragment instanceof MallContentListFragment
                        || currentFragment instanceof MwMallContentFragment
                        || currentFragment instanceof MallOrderDetailFragment;

            }
        }
        return false;
    }

    /**
     * Tab-root fragments count as base, except a personal HomeFragment. For a base fragment this
     * also starts the exit sequence before returning true.
     */
    private Boolean isBaseFragment(final Fragment currentFragment) {
        if (Consts.showDebug(1)) {
            Log.d(TAG, "currentFragment: " + currentFragment);
        }

        if (currentFragment instanceof MWFragment) {
            MWFragment mwFragment = (MWFragment) currentFragment;
            if (mwFragment instanceof WallFragment || mwFragment instanceof HomeFragment
                    || mwFragment instanceof MoreOptionFragmentNew
                    || mwFragment instanceof WorkoutSetupFragmentNew) {
                if (currentFragment instanceof HomeFragment && ((HomeFragment) currentFragment)._is_personal_home) {
                    return false;
                }
                exitHandle();
                return true;
            }
        }
        return false;
    }

    /**
     * The first call arms the flag and shows a toast; a second call within 2000 ms finishes the
     * activity. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just
     * re-arm the flag.
     */
    private void exitHandle() {
        if (doubleBackToExitPressedOnce) {
            showDragIcon(false);
            finish();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, mContext.getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();

        // new Handler() binds to the calling thread's looper, which is the main thread for back
        // presses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * A long-press of volume down is caught here, before normal key dispatch, and consumed, so the
     * system volume change does not follow.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && action == KeyEvent.ACTION_DOWN && event.isLongPress()) {
            takeScreenshot();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The same screenshot trigger is also handled through the long-press callback.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            takeScreenshot();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Saves a JPEG at quality 90 into the screenshot folder from the preferences, named after the
     * current epoch second. Two captures in the same second write the same file. Write errors are
     * only printed, and the stream is closed in finally.
     */
    void takeScreenshot() {
        Bitmap bitmap = new Screenshot(this).snap();

        if (bitmap != null) {
            String screenshotsPath = _pref.getScrrenshotSubFolder();

            long startTime = Calendar.getInstance().getTimeInMillis() / 1000;
            String fileName = String.valueOf(startTime) + ".jpg";
            String imageFile = screenshotsPath + File.separator + fileName;

            File file = new File(imageFile);
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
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
            }
        }
    }

    /**
     * Starts an upload when the provider reports pending trainings. The share screen opens only
     * for a non-indoor track with the record-finish flag set.
     */
    public void checkUploadTr() {
        MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(this);
        if (myTracksProviderUtils.needToUpload()) {
            TrUploaderTask trUploaderTask = new TrUploaderTask(this, TAG);
            trUploaderTask.execute();

            SportFragment.TrackData trackData = Consts.getTrackData();
            if (trackData != null && !trackData.isIndoor && _pref.getRecordFinishStatus()) {
                prepareNewShare();
            }
        }
    }

    /**
     * Turns the action into a local code and then handles it. A share finish and an upload finish
     * are treated alike: the top screen is refreshed, or a server event popup is checked.
     */
    public class UploadTrReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int check = -1;
            // The codes exist only inside this method. An unmatched action leaves -1, which
            // matches no case below.
            switch (action) {
                case "upload_start":
                    check = 0;
                    break;
                case "BC_ACTION_SHARE_FINISH":
                    check = 1;
                    break;
                case "upload_finish":
                    check = 2;
                    break;
                case "do_pop_up_event":
                    check = 3;
                    break;
                case "do_cmd":
                    check = 4;
                    break;
            }

            switch (check) {
                case 0:
                    break;
                case 1:
                case 2:
                    // Nothing happens while no fragment is tracked. A HomeFragment on top reloads
                    // the profile and clears its uploading state.
                    if (frags.size() > 0) {
                        Fragment currentFrg = frags.get(frags.size() - 1);
                        if (currentFrg instanceof HomeFragment) {
                            HomeFragment homeFragment = (HomeFragment) currentFrg;
                            homeFragment.requeryUserProfile();
                            homeFragment.enableUploading(false);
                        } else if (currentFrg instanceof ShareSelectFragmentNew) {
                            // A last-upload id of 0 means nothing was uploaded, or popupEvent has
                            // already reset it, so the share screens are refreshed only with a
                            // real record id.
                            if (_pref.getLastUploadTrainingId() != 0) {
                                ShareSelectFragmentNew shareSelectFragment = (ShareSelectFragmentNew) currentFrg;
                                shareSelectFragment.refreshTraining(getLastUploadTrainingRecordId());
                            }
                        } else if (currentFrg instanceof TakePictureFragment) {
                            if (_pref.getLastUploadTrainingId() != 0) {
                                TakePictureFragment fragment = (TakePictureFragment) currentFrg;
                                fragment.refreshTraining(getLastUploadTrainingRecordId());
                            }
                        } else {
                            // Any other top screen checks for an event popup for the last upload.
                            popupEvent();
                        }
                    }
                    break;
                case 3:
                    popupEvent();
                    break;
                case 4:
                    // The "cmd_info" extra carries the command string that cmdHandle parses.
                    String cmdInfo = intent.getStringExtra("cmd_info");
                    cmdHandle(cmdInfo);
                    break;
            }
        }
    }

    /**
     * Profile-changing actions reload the profile of a HomeFragment. For a viewed notification,
     * the first HomeFragment anywhere in the list is used; for every other action, only one at the
     * bottom of the list.
     */
    public class UpdateUrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action) {
                case "notification_viewed_finish":
                    if (frags.size() > 0) {
                        for (int i = 0; i < frags.size(); i++ ) {
                            Fragment currentFrg = frags.get(i);
                            if (currentFrg instanceof HomeFragment) {
                                HomeFragment homeFragment = (HomeFragment) currentFrg;
                                homeFragment.requeryUserProfile();
                                break;
                            }
                        }
                    }
                    break;
                default:
                    if (frags.size() > 0) {
                        Fragment currentFrg = frags.get(0);
                        if (currentFrg instanceof HomeFragment) {
                            HomeFragment homeFragment = (HomeFragment) currentFrg;
                            homeFragment.requeryUserProfile();
                        }
                    }
                    break;
            }

        }
    }

    public class UpdateUIReceiver extends BroadcastReceiver {
        private final String TAG = UpdateUIReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action stores its count in a static MwPref field and refreshes the badges. A
            // push-message action instead hands its channel to checkMessageRoomNew.
            String action = intent.getAction();

            if (action.equals("ACTION_FEEDBACK")) {
                MwPref.numFeedbackComment = intent.getExtras().getInt("ACTION_FEEDBACK");
                refreshBadgeView();
            }

            if (action.equals("PREF_UNREAD_NOTIFICATION")) {
                MwPref.unreadNotificationCount = intent.getExtras().getInt("PREF_UNREAD_NOTIFICATION");
                refreshBadgeView();
            }

            if (action.equals("PREF_UNREAD_MESSAGE")) {
                MwPref.unreadMessageCount = intent.getExtras().getInt("PREF_UNREAD_MESSAGE");
                refreshBadgeView();
            }

            if (action.equals("PREF_CART_ITEMS_COUNT")) {
                MwPref.cartItemsCount = intent.getExtras().getInt("PREF_CART_ITEMS_COUNT");
                refreshBadgeView();
            }

            if (action.equals("ACTION_PUSH_MESSAGE")) {
                MyMessageChannel messageChannel = intent.getExtras().getParcelable("FCM_MESSAGE_CHANNEL");
                checkMessageRoomNew(messageChannel);
            }
        }
    }

    /**
     * Delivers a captured or picked image to the current top fragment by calling its own photo
     * method.
     */
    public class TakePictureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Consts.showDebug(1)) {
                Log.e(TAG, "onReceive>> " + action);
            }

            if (action != null) {
                if (action.equals("PREF_SEND_CHAT_IMAGE")) {
                    String checkFragName = intent.getStringExtra("PREF_FROM_FRAG_NAME");
                    if (Consts.showDebug(1)) {
                        Log.e(TAG, "onReceive checkFragName>> " + checkFragName);
                    }
                    // For a captured image, the sender's fragment name must match the top
                    // fragment's TAG, except for WallFragment, which accepts any name. The file
                    // name is resolved inside the app's cache directory.
                    if(checkFragName != null) {
                        String fileName = intent.getStringExtra(action);
                        if (Consts.showDebug(1)) {
                            Log.e(TAG, "onReceive fileName>> " + fileName);
                        }

                        File file = new File(mContext.getCacheDir(), fileName);

                        if (frags != null) {
                            if (frags.size() > 0) {
                                Fragment fragment = frags.get(frags.size() - 1);
                                if (fragment instanceof PersonalSummaryFragment
                                        && checkFragName.equals(PersonalSummaryFragment.TAG)) {
                                    ((PersonalSummaryFragment) fragment).prepareLeaveComment(null, file);
                                } else if (fragment instanceof MyMessageFragment && checkFragName.equals(MyMessageFragment.TAG)) {
                                    ((MyMessageFragment) fragment).postFileMessage(file);
                                } else if (fragment instanceof PersonalEditFragment && checkFragName.equals(PersonalEditFragment.TAG)) {
                                    ((PersonalEditFragment) fragment).refreshPersonalPhoto(file);
                                } else if (fragment instanceof NewShareFragment && checkFragName.equals(NewShareFragment.TAG)) {
                                    ((NewShareFragment) fragment).addToPhoto(file);

                                } else if (fragment instanceof RecordFragment && checkFragName.equals(RecordFragment.TAG)) {
                                    ((RecordFragment) fragment).prepareLeaveComment(null, file);
                                } else if (fragment instanceof RaceRecordEditFragmentNew && checkFragName.equals(RaceRecordEditFragmentNew.TAG)) {
                                    ((RaceRecordEditFragmentNew) fragment).addToPhoto(file);
                                } else if (fragment instanceof WallFragment) {
                                    ((WallFragment) fragment).prepareLeaveComment(null, file);
                                }
                            }
                        }
                    }
                } else if (action.equals("PREF_CHOOSE_PHOTO")) {
                    // A picked image carries an absolute path and must name an existing regular
                    // file. It goes to the top fragment by type alone, with no name check, and
                    // group screens receive the path string.
                    String filePath = intent.getStringExtra(action);
                    if (Consts.showDebug(1)) {
                        Log.e(TAG, "onReceive filePath>> " + filePath);
                    }

                    File file = new File(filePath);
                    if (file.isFile()) {
                        if (frags != null) {
                            if (frags.size() > 0) {
                                Fragment fragment = frags.get(frags.size() - 1);
                                if (Consts.showDebug(1)) {
                                    Log.e(TAG, "Fragment>> " + fragment);
                                }

                                if (fragment instanceof PersonalSummaryFragment) {
                                    ((PersonalSummaryFragment) fragment).prepareLeaveComment(null, file);
                                } else if (fragment instanceof MyMessageFragment) {
                                    ((MyMessageFragment) fragment).postFileMessage(file);
                                } else if (fragment instanceof PersonalEditFragment) {
                                    ((PersonalEditFragment) fragment).refreshPersonalPhoto(file);
                                } else if (fragment instanceof NewShareFragment) {
                                    ((NewShareFragment) fragment).addToPhoto(file);
                                } else if (fragment instanceof RecordFragment) {
                                    ((RecordFragment) fragment).prepareLeaveComment(null, file);
                                } else if (fragment instanceof RaceRecordEditFragmentNew) {
                                    ((RaceRecordEditFragmentNew) fragment).addToPhoto(file);
                                } else if (fragment instanceof GroupCreateFragment) {
                                    ((GroupCreateFragment) fragment).refreshBackgroundPhoto(file.getAbsolutePath());
                                } else if (fragment instanceof GroupSetupFragment) {
                                    ((GroupSetupFragment) fragment).refreshBackgroundPhoto(file.getAbsolutePath());
                                } else if (fragment instanceof WallFragment) {
                                    ((WallFragment) fragment).prepareLeaveComment(null, file);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the local training with the last uploaded id and returns its server record id.
     * Callers first check that this id is non-zero.
     */
    private String getLastUploadTrainingRecordId() {
        MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(mContext);
        Training training = myTracksProviderUtils.getTraining(_pref.getLastUploadTrainingId());
        String _rid = training.getRid();
        Log.d(TAG, "getLastUploadTrainingRecordId>> " + _rid);
        return _rid;
    }

    /**
     * When a last-uploaded training exists, its record id is sent to GetEventTask. The id is reset
     * to 0 a second later, so another upload_finish arriving within that second still sees it.
     */
    private void popupEvent() {
        if (_pref.getLastUploadTrainingId() != 0) {
            MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(mContext);
            Training training = myTracksProviderUtils.getTraining(_pref.getLastUploadTrainingId());
            if (training != null) {
                String _rid = training.getRid();
                GetEventTask getEventTask = new GetEventTask(mContext, _rid, getPref());
                getEventTask.execute();
            }
        }
        //delay reset last upload trId
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "popupEvent setLastUploadTrainingId 0");
                _pref.setLastUploadTrainingId(0);
            }
        },1000);
    }

    /**
     * Opens the share screen for the newest local training, passing the Training itself as the
     * screen's object.
     */
    private void prepareNewShare() {
        MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(mContext);
        Training training = myTracksProviderUtils.getTraining(myTracksProviderUtils.getLastTrainingId());

        if (_pref != null && training != null) {
            replaceFragment(FragID.SHARE_SELECT_NEW, true, true, training);
        }
    }

    /**
     * Incoming push messages update an open chat room directly and refresh an open channel list.
     * On any other screen, only the unread count is fetched again.
     */
    private void checkMessageRoomNew(final MyMessageChannel messageChannel) {
        if (frags != null && frags.size() > 0) {
            Fragment currentFrg = frags.get(frags.size() - 1);
            if (currentFrg instanceof MyMessageFragment) {
                MyMessageFragment myMessageFragment = (MyMessageFragment) currentFrg;
                myMessageFragment.checkRoomForUpdateNew(messageChannel);
            } else if (currentFrg instanceof MessageListFragment) {
                MessageListFragment listFragment = (MessageListFragment) currentFrg;
                listFragment.getMessageChannels();
            } else {
                getMessageUnread(currentFrg);
            }
        }
    }

    /**
     * Fetches the channels, counts the unread ones, stores the count and refreshes the badges. If
     * the given fragment is the More screen, it also redraws its own message badge.
     */
    public void getMessageUnread(final Fragment frg) {
        GetMessageChannelTask task = new GetMessageChannelTask(mContext, false);
        task.setTaskCallback(new GetMessageChannelTask.TaskCallback() {
            @Override
            public void onFinish(Boolean success, ArrayList<MyMessageChannel> channels) {
                int unreadMessageCount = MyMessageChannel.getUnreadCount(channels);
                refreshMessageBadgeView(unreadMessageCount);

                if (frg instanceof MoreOptionFragmentNew) {
                    ((MoreOptionFragmentNew) frg).refreshMessageBadgeView();
                }
            }
        });
        task.execute();
    }


    private void refreshMessageBadgeView(int unreadMessageCount) {
        MwPref.unreadMessageCount = unreadMessageCount;
        refreshBadgeView();
    }

    /**
     * Calls MwPref.getBadgeNumber, hides the More-tab badge and lets the first
     * MoreOptionFragmentNew in the list redraw its message badge.
     */
    private void refreshBadgeView() {
        MwPref.getBadgeNumber();
        badgeViewMore.hide();

        if (frags != null && frags.size() > 0) {
            for (Fragment fragment : frags) {
                if (fragment instanceof MoreOptionFragmentNew) {
                    ((MoreOptionFragmentNew) fragment).refreshMessageBadgeView();
                    break;
                }
            }
        }
    }

    /**
     * Web and line schemes open an external viewer. "mwapp:" is followed by a JSON object whose
     * "cmd" picks a screen; for example, a racedetail command with raceid "12" opens
     * RACE_DETAIL_NEW with "12". Other prefixes do nothing, and JSON errors are only printed.
     */
    private void cmdHandle(String url) {
        if (Consts.showDebug(1)) {
            Log.e(TAG, "cmdHandle>> " + url);
        }

        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("line://")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (url.startsWith("mwapp:")) {
            try {
                String tempUrl = url.substring("mwapp:".length());
                Log.e(TAG, "cmdHandle tempUrl>> " + tempUrl);

                final JSONObject jsonObject = new JSONObject(tempUrl);
                if (!jsonObject.isNull("cmd")) {
                    switch (jsonObject.optString("cmd")) {
                        case "getAppLog":
                            Log.e(TAG, "prepare upload log to server.");
                            break;
                        case "close":
                            // Pops the top screen synchronously, as back would, but without any of
                            // onBackPressed's checks.
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            if (fragmentManager != null) {
                                fragmentManager.popBackStackImmediate();
                            }
                            break;
                        case "webview":
                            // "url" has to be present even when "url_encode" is used. With
                            // url_encode, the preferences build the address; otherwise the raw url
                            // is optionally given auth parameters and then extra params.
                            if (!jsonObject.isNull("url")) {
                                if (!jsonObject.isNull("url_encode")) {
                                    boolean isAuth = false;
                                    if (!jsonObject.isNull("auth") && jsonObject.optInt("auth") == 1) {
                                        isAuth = true;
                                    }
                                    String urlEncode = _pref.generateUrl(jsonObject.optString("url_encode"), isAuth);
                                    replaceFragment(FragID.WEB, true, true, urlEncode);
                                } else {
                                    String tempCheckUrl = jsonObject.optString("url");
                                    if (!jsonObject.isNull("auth") && jsonObject.optInt("auth") == 1) {
                                        tempCheckUrl = UtilsMgr.genUrlWithAuth(tempCheckUrl, _pref);
                                    }

                                    if (!jsonObject.isNull("params")) {
                                        JSONObject jsonObjectParams = new JSONObject(jsonObject.getString("params"));
                                        for (Iterator iterator = jsonObjectParams.keys(); iterator.hasNext();) {
                                            String key = (String) iterator.next();
                                            String value = jsonObjectParams.get(key).toString();
                                            // Re-checks the growing URL for each param, so the
                                            // first one gets "?" when there is no query and later
                                            // ones get "&". For example, params a=1 and b=2 on a
                                            // URL without a query end as "?a=1&b=2". A null name
                                            // set counts as having a query.
                                            Set queryParameterNames = UtilsMgr.getQueryParameterNames(tempCheckUrl);
                                            if (queryParameterNames != null && queryParameterNames.size() == 0) {
                                                tempCheckUrl += "?";
                                            } else {
                                                tempCheckUrl += "&";
                                            }
                                            tempCheckUrl += Uri.encode(key) + "=" + Uri.encode(value);
                                        }
                                    }
                                    replaceFragment(FragID.WEB, true, true, tempCheckUrl);
                                }
                            }
                            break;
                        case "versionCheck":
                            if (!jsonObject.isNull("version_gcm")) {
                                //local version
                                final int currentAppVersion = Integer.parseInt(_pref.getVersionCode());
                                int targetVersion = jsonObject.optInt("version_gcm");
                                if (targetVersion > currentAppVersion) {
                                    updateAppDialog();
                                }
                            }
                            break;
                        case "groupAnnounce":
                            if (!jsonObject.isNull("clubid")) {
                                replaceFragment(FragID.GROUP_FUNCTION_ANNOUNCE, true, true, jsonObject.optString("clubid"));
                            }
                            break;
                        case "clubChallenges":
                            if (!jsonObject.isNull("clubid")) {
                                replaceFragment(FragID.GROUP_FUNCTION_CHALLENGE_LIST, true, true, jsonObject.optString("clubid"));
                            }
                            break;
                        case "clubview":
                            if (!jsonObject.isNull("clubid")) {
                                replaceFragment(FragID.GROUP_DETAIL_NEW, true, true, jsonObject.optString("clubid"));
                            }
                            break;
                        case "racedetail":
                            if (!jsonObject.isNull("raceid")) {
                                replaceFragment(FragID.RACE_DETAIL_NEW, true, true, jsonObject.optString("raceid"));
                            }
                            break;
                        case "racerating":
                            if (!jsonObject.isNull("raceid")) {
                                replaceFragment(FragID.RACE_RATING_LIST, true, true, jsonObject.optString("raceid"));
                            }
                            break;
                        case "racelist":
                            if (!jsonObject.isNull("date")) {
                                replaceFragment(FragID.RACE_LIST, true, true, jsonObject.optString("date"));
                            }
                            break;
                        case "recordMonthSummary":
                            // uid, year and month are read with getInt, so a non-numeric value
                            // throws JSONException, which the outer catch swallows, and no screen
                            // opens. Type 2 is passed on unchanged to the summary screen.
                            if (!jsonObject.isNull("uid") && !jsonObject.isNull("year") && !jsonObject.isNull("month")) {
                                RecordSummaryData data = new RecordSummaryData();
                                data._personal_id = jsonObject.getInt("uid");
                                data._is_personal = !_pref.getUserProfile().uid.equals(jsonObject.getString("uid"));
                                data._user_profile = _pref.getUserProfile();
                                data.year = jsonObject.getInt("year");
                                data.month = jsonObject.getInt("month");
                                data.type = 2;
                                replaceFragment(FragID.SUMMARY_SELECT, true, true, data);
                            }
                            break;
                        case "message":
                            if (!jsonObject.isNull("id") && !jsonObject.isNull("type")) {
                                // The channel is built from its numeric id and channel type alone.
                                MyMessageChannel channel = new MyMessageChannel(jsonObject.optLong("id"));
                                channel.setChannelType(jsonObject.optLong("type"));
                                replaceFragment(FragID.MESSAGE_NEW, true, true, channel);
                            }
                            break;
                        case "category":
                            // A category also needs "name"; getString throws when it is missing,
                            // and nothing opens.
                            if (!jsonObject.isNull("id") && !jsonObject.isNull("type")) {
                                MallProduct mallProduct = new MallProduct();
                                mallProduct.setId(jsonObject.getInt("id"));
                                mallProduct.setType(jsonObject.getString("type"));
                                mallProduct.setName(jsonObject.getString("name"));
                                replaceFragment(FragID.MW_MALL_GROUP_LIST, true, true, mallProduct);
                            }
                            break;
                        case "product":
                            if (!jsonObject.isNull("id") && !jsonObject.isNull("type")) {
                                MallProduct mallProduct = new MallProduct();
                                mallProduct.setId(jsonObject.getInt("id"));
                                mallProduct.setType(jsonObject.getString("type"));
                                replaceFragment(FragID.MW_MALL_DETAIL, true, true, mallProduct);
                            }
                            break;
                        case "store":
                            if (!jsonObject.isNull("id") && !jsonObject.isNull("type")) {
                                MallProduct mallProduct = new MallProduct();
                                String type = jsonObject.getString("type");
                                mallProduct.setType(type);
                                mallProduct.setId(jsonObject.getInt("id"));
                                // A store entry of type "product" opens the product detail; every
                                // other type opens the category list.
                                switch (type) {
                                    case "product":
                                        replaceFragment(FragID.MW_MALL_DETAIL, true, true, mallProduct);
                                        break;
                                    default:
                                        replaceFragment(FragID.MW_MALL_GROUP_LIST, true, true, mallProduct);
                                        break;
                                }
                            }
                            break;
                        case "challenge":
                            if (!jsonObject.isNull("challenge_id")) {
                                replaceFragment(FragID.CHALLENGE_DETAIL, true, true, jsonObject.optString("challenge_id"));
                            }
                            break;
                        case "online_checkin":
                            // Takes no parameters and opens with the slide animation, since
                            // bottom_update is false.
                            replaceFragment(FragID.GET_USER_SIGNUP_INFO_ALL, false, true, null);
                            break;
                        case "personal":
                            if (!jsonObject.isNull("uid")) {
                                String _uid = jsonObject.getString("uid");
                                // Fetches the user asynchronously and opens their dashboard only
                                // on success, passing the Friend as the screen's object.
                                GetFriendInfoTask getFriendInfoTask = new GetFriendInfoTask(mContext, _uid);
                                getFriendInfoTask.setupTaskCallback(new GetFriendInfoTask.TaskCallback() {
                                    @Override
                                    public void onFinish(boolean successful, Friend friend) {
                                        if (successful) {
                                            replaceFragment(FragID.DASHBOARD, true, true, friend);
                                        }
                                    }
                                });
                                getFriendInfoTask.execute();
                            }
                            break;
                        case "traindetail":
                            if (!jsonObject.isNull("rid")) {
                                // optInt yields 0 when "rid" is not numeric.
                                replaceFragment(FragID.RECORD, true, true, jsonObject.optInt("rid"));
                            }
                            break;
                        default:
                            Toast.makeText(mContext, mContext.getString(R.string.please_update_application), Toast.LENGTH_LONG).show();
                            break;
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.please_update_application), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a confirm dialog asking to update the app; confirming opens the app's store page
     * through a market URI.
     */
    private void updateAppDialog() {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
        dialog.setDisplayContent(mContext.getString(R.string.please_update_application), null, null);
        dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean value) {
                if (value) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.miviria.challenge"));
                    startActivity(intent);
                }
            }
        });
        dialog.show(ft, TAG);
    }

    /**
     * Adds auth, a token derived from the stored signature and password, and the uid as a UTF-8
     * form-encoded query. It always appends "?", so the given URL must not already have a query.
     */
    public String getBoardUrlWithAuth(String url) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth", MwBase.getAuth()));
        params.add(new BasicNameValuePair("token", MwBase.getToken(_pref.getSignature(), _pref.getPassword())));
        params.add(new BasicNameValuePair("uid", _pref.getUid()));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        url += "?" + paramString;

        return url;
    }

    /**
     * Stores the display metrics only while the saved width or height is 0. After that, the saved
     * size is not refreshed.
     */
    public void refreshDisplayInfo() {
        if (_pref != null && (_pref.getDisplayWidth() == 0 || _pref.getDisplayHeight() == 0)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            _pref.refreshDisplayMetrics(metrics);
        }
    }

    /**
     * Builds a "mwapp:" product command and hands it to UtilsMgr.sendMwAppCmd; this is the format
     * cmdHandle parses. The id is a string, which JSONObject.getInt there converts to an int.
     */
    public void testMwappMallProduct() {
        String url = null;
        try {
            JSONObject params = new JSONObject();
            params.put("cmd", "product");
            params.put("auth", "0");
            params.put("id", "3303");
            params.put("type", "simple");
            url = "mwapp:" + params.toString();
            UtilsMgr.sendMwAppCmd(mContext, url);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as above for a category command; cmdHandle's category branch also requires the "name"
     * field given here.
     */
    public void testMwappMallCategory() {
        String url = null;
        try {
            JSONObject params = new JSONObject();
            params.put("cmd", "category");
            params.put("auth", "0");
            params.put("type", "category");
            params.put("id", "27");
            params.put("name", "GARMIN");
            url = "mwapp:" + params.toString();
            UtilsMgr.sendMwAppCmd(mContext, url);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only request code 103 is handled. If any permission was denied, a dialog offers the app's
     * system settings page; cancel and dismiss do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG,"onRequestPermissionsResult requestCode: " + requestCode);
        if (requestCode == 103) {
            boolean allPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allPermissionGranted = false;
                }
            }

            if (!allPermissionGranted) {
                new AlertDialog.Builder(this)
                        .setMessage(mContext.getString(R.string.item_check_permission))
                        .setPositiveButton(mContext.getString(R.string.item_to_authorize), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", MWMainActivity.this.getApplicationContext().getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) { }
                            }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) { }
                        })
                        .show();
            }
        }
    }

    /**
     * Read access to step, calorie, move-minute, activity, location and heart-rate data. Write
     * access to step deltas is needed by updateFitnessData.
     */
    private FitnessOptions getFitnessSignInOptions() {
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_LOCATION_SAMPLE, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT,FitnessOptions.ACCESS_READ)
                .build();
    }

    private void initSignInClient() {
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(CONTACTS_SCOPE))
                .requestEmail()
                .build());
    }

    /**
     * The first call, with no client yet, starts sign-in, and its result reaches subscriptionData
     * through onActivityResult. Later calls go straight to the permission check in subscribe.
     */
    public void accessGoogleFit() {
        if (googleSignInClient == null) {
            signIn();
        } else {
            subscribe();
        }
    }

    /**
     * Requests an ID token for the server client id plus the e-mail address. The result returns
     * under REQUEST_OAUTH_REQUEST_CODE.
     */
    private void signIn() {
        Log.e(TAG, "DebugGoogle signIn");
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build());

        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_OAUTH_REQUEST_CODE);
    }

    /**
     * If the Fit extension account lacks the options' permissions, they are requested with the
     * same request code, so the grant also ends in handleSignInResult. Otherwise recording starts
     * at once.
     */
    private void subscribe() {
        Log.e(TAG, "DebugGoogle subscribe");
        FitnessOptions fitnessOptions = getFitnessSignInOptions();
        googleSignInAccount = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
        if (!GoogleSignIn.hasPermissions(googleSignInAccount, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                    this,
                    REQUEST_OAUTH_REQUEST_CODE,
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions);
        } else {
            subscriptionData();
        }
    }

    /**
     * Resets both day maps and reads daily step totals from the start day of startDate up to now.
     * If startDate is not positive, the range starts one week back, 7×24×3600×1000 = 604800000 ms.
     * The first day is seeded with 0 steps so it exists even without data.
     */
    public void readFitness(long startDate, String dataFrom) {
        readFitnessFrom = dataFrom;
        jsonObjectFitness = new JSONObject();
        jsonObjectFitnessHistory = new JSONObject();

        long startTime;
        long endTime = System.currentTimeMillis();
        if (startDate > 0) {
            startTime = Consts.getDayStartTimeInMillis(startDate);
        } else {
            // one week back
            startTime = endTime - 604800000L;
        }

        Calendar dateStart = Calendar.getInstance();
        dateStart.setTimeInMillis(startTime);
        Date date = dateStart.getTime();
        Log.e(TAG,"readFitness startTime: " + startTime + ", dateStart" + date);
        tempFitnessData(Consts.getDateFormatWithType(dateStart.getTimeInMillis() / 1000, Consts.DATEFORMAT_YMD_FITNESS), 0);
        // endTime is read again after seeding. The preferences store it as epoch seconds, the
        // user's starting date.
        endTime = System.currentTimeMillis();

        _pref.setUserStartingDate(endTime / 1000);

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Log.d(TAG, "Range Start: " + dateFormat.format(startTime));
        Log.d(TAG, "Range End: " + dateFormat.format(endTime));
        Log.d(TAG, "startTime: " + startTime + ", endTime: " + endTime);
        // Aggregates step deltas into one bucket per day over the range; the request runs
        // asynchronously in readFitnessData.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                // one bucket per day
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .bucketByTime(1, TimeUnit.DAYS)
                .build();
        readFitnessData(readRequest);
    }

    /**
     * On success, the buckets are parsed and the completion broadcast is sent. A failure is only
     * logged, and no completion broadcast follows.
     */
    private void readFitnessData(DataReadRequest readRequest) {
        Fitness.getHistoryClient(this, googleSignInAccount)
                .readData(readRequest)
                .addOnSuccessListener(response -> getDataSetsFromBucket(response))
                .addOnFailureListener(e -> Log.e(TAG, "failed to get history", e));
    }

    /**
     * getResult throws ApiException for a failed or cancelled sign-in, which is logged. A non-null
     * account goes on to subscriptionData.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.e(TAG, "handleSignInResult task: " + completedTask);
        try {
            googleSignInAccount = completedTask.getResult(ApiException.class);
            if (googleSignInAccount != null) {
                subscriptionData();
            }
        } catch (ApiException e) {
            Log.w(TAG, "handleSignInResult:error", e);
        }
    }

    /**
     * Needs an account. It starts the recording subscription for step deltas and then the live
     * step counter.
     */
    private void subscriptionData() {
        if (googleSignInAccount == null) {
            Log.e(TAG, "DebugGoogle error! googleSignInAccount null");
            return;
        }

        subscribe(DataType.TYPE_STEP_COUNT_DELTA);

        initFitnessStepCounter();
    }

    /**
     * The recording client keeps collecting this data type for the account. Only success sets
     * subscribeFitness; failure is only logged.
     */
    private void subscribe(DataType dataType) {
        Log.e(TAG, "DebugGoogle subscribe: " + dataType);
        Fitness.getRecordingClient(this, googleSignInAccount)
                .subscribe(dataType)
                .addOnSuccessListener(unused -> {
                    Log.e(TAG, "DebugGoogle subscribe: " + dataType + " onSuccess.");
                    subscribeFitness = true;
                }).addOnFailureListener(e -> {
                    Log.e(TAG, "DebugGoogle subscribe: " + dataType + " onFailure.");
                    e.printStackTrace();
                });
    }

    /**
     * Parses every dataset of every bucket and then sends one completion broadcast. A response
     * with no buckets sends none.
     */
    public void getDataSetsFromBucket(DataReadResponse dataReadResponse) {
        if (dataReadResponse.getBuckets().size() > 0) {
            Log.d(TAG, "Number of returned buckets of DataSets is: " + dataReadResponse.getBuckets().size());
            for (Bucket bucket : dataReadResponse.getBuckets()) {
                List<DataSet> datasets = bucket.getDataSets();
                for (DataSet dataSet : datasets) {
                    parseDataSet(dataSet);
                }
            }
            readFitnessDone();
        }
    }

    /**
     * Any label other than "StepsHistoryFragment", including "HomeFragment", gets the home
     * completion action; the history screen gets its own action.
     */
    private void readFitnessDone() {
        Log.e(TAG, "readFitnessDone >> " + readFitnessFrom);
        Intent backToHomeIntent = new Intent();
        switch (readFitnessFrom) {
            case "HomeFragment":
            default:
                backToHomeIntent.setAction("PREF_READ_FITNESS_DONE");
                break;

            case "StepsHistoryFragment":
                backToHomeIntent.setAction("PREF_READ_FITNESS_HISTORY_DONE");
                break;
        }

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(backToHomeIntent);
    }

    /**
     * Each data point's steps value, when positive, is added to its day's total. For the home
     * screen it is also written back to Fit. After the loop, a step-delta dataset stores its last
     * count as the daily step, or 0 when it had no points, so the last dataset parsed sets the
     * stored value.
     */
    private void parseDataSet(DataSet dataSet) {
        String type = dataSet.getDataType().getName();
        // keeps the last step count read; it is stored as the daily step below
        int step_cnt = 0;
        for (DataPoint dp : dataSet.getDataPoints()) {
            Log.d(TAG, "Data point:");
            Log.d(TAG, "\tType: " + dp.getDataType().getName());
            long startTime = dp.getStartTime(TimeUnit.SECONDS);
            long endTime = dp.getEndTime(TimeUnit.SECONDS);
            String dateFormat = Consts.getDateFormatWithType(startTime, Consts.DATEFORMAT_YMD_FITNESS);
            Log.d(TAG, "\tStart: " + Consts.getDateFormatWithType(startTime, Consts.DATEFORMAT_YMD_HMS));
            Log.d(TAG, "\ttEnd: " + Consts.getDateFormatWithType(endTime, Consts.DATEFORMAT_YMD_HMS));

            for(Field field : dp.getDataType().getFields()) {
                if (field.getName().equals("steps")) {
                    step_cnt = dp.getValue(field).asInt();
                }
            }

            if (step_cnt > 0) {
                tempFitnessData(dateFormat, step_cnt);
                Log.d(TAG,"tempFitnessData readFitnessFrom: " + readFitnessFrom);
                if (readFitnessFrom != null && readFitnessFrom.equals("HomeFragment")) {
                    updateFitnessData(dp.getStartTime(TimeUnit.MILLISECONDS), dp.getEndTime(TimeUnit.MILLISECONDS), step_cnt);
                }
            }
        }
        if (type.equals("com.google.step_count.delta")) {
            if (_pref != null) {
                _pref.setDailyStep(step_cnt);
            }
        }
    }

    /**
     * Writes one raw step-delta point over the interval into this app's own data source and hands
     * the update request to UpdateAndVerifyDataTask. This relies on the write permission requested
     * in getFitnessSignInOptions.
     */
    public void updateFitnessData(long startTime, long endTime, int stepCount) {
        Log.e(TAG, "updateFitnessData start: " + startTime + ", end: " + endTime);

        DataSource dataSource =
                new DataSource.Builder()
                        .setAppPackageName(this)
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setStreamName(TAG + " - step count")
                        .setType(DataSource.TYPE_RAW)
                        .build();

        DataSet dataSet = DataSet.create(dataSource);
        DataPoint dataPoint = dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        dataPoint.getValue(Field.FIELD_STEPS).setInt(stepCount);
        dataSet.add(dataPoint);

        DataUpdateRequest updateRequest = new DataUpdateRequest.Builder()
                .setDataSet(dataSet)
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        new UpdateAndVerifyDataTask(this, googleSignInAccount, updateRequest).execute();
    }

    /**
     * Adds stepCount to the total already stored under the day key className and writes the sum to
     * both maps. For example, a day seeded with 0 that then gets 3500 and 200 ends at 3700. JSON
     * errors are only printed.
     */
    private void tempFitnessData(String className, long stepCount) {
        try {
            if (!jsonObjectFitness.isNull(className)) {
                long tempStep = jsonObjectFitness.getLong(className);
                stepCount += tempStep;
            }

            Log.d(TAG,"DebugFitness put: " + className + ", " + stepCount);

            jsonObjectFitness.put(className, stepCount);
            jsonObjectFitnessHistory.put(className, stepCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts once initFitnessStepCounter has created the counter.
     */
    private void unregisterFitness() {
        if (fitnessStepCounter != null) {
            fitnessStepCounter.unregisterFitness();
        }
    }

    /**
     * The persistable-bundle variant has an empty body. The one-argument onSaveInstanceState above
     * still saves the pending flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) { }

    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
}
