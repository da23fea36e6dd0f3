/*
 * Builds a menu screen from a fixed layout and turns its rows into navigation entry points. After
 * attach it caches the host activity and its preference store; findViews then looks up every row
 * and badge, and initViews hides most rows and wires each clickable row. A click either switches
 * fragments on the host activity or sends a JSON "webview" command through UtilsMgr. Logout goes
 * through a confirmation dialog, then through a remote logout task when isFBLogin reports true,
 * and ends with a switch to the login fragment. Badge counts come from static MwPref fields, which
 * UpdateUIReceiver updates from broadcast extras while the fragment is resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdsBoard;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.datas.SyncPartner;
import com.miviria.challenge.frgs.utils.FragUtils.FragID;
import com.miviria.challenge.frgs.utils.GetCouponCountTask;
import com.miviria.challenge.frgs.utils.GetRaceCountTask;
import com.miviria.challenge.frgs.utils.LogoutTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.ShowAdsBoardTask;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PlatformWebView;
import com.miviria.challenge.views.RecycleAppsView;
import com.miviria.challenge.views.RecyclePartnersView;
import com.miviria.challenge.views.utils.BadgeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most handlers cast mContext to MWMainActivity, so this fragment only works inside that host;
 * onAttach already performs the cast and throws ClassCastException under any other Activity.
 */
public class MoreOptionFragmentNew extends MWFragment
{
    /**
     * Used as the fragment tag when confirmLogout shows the confirmation dialog.
     */
    private final static String TAG = MoreOptionFragmentNew.class.getSimpleName();

    /**
     * Because this is true, logoutAction always takes the task-based path that ends on the login
     * fragment, and never the process-restart path.
     */
    private final static boolean NEW_LOGOUT = true;
    private static final boolean TEST_BADGE = false;

    /**
     * Both views are created lazily and kept in fields, so each is built at most once per fragment
     * instance.
     */
    private RecyclePartnersView recyclePartnersView;
    private RecycleAppsView recycleAppsView;

    /**
     * Set in onAttach and reused by every handler, dialog and task below; each navigation click
     * casts it back to MWMainActivity.
     */
    private Context mContext;

    private TextView textViewUid;

    private LinearLayout layoutWorldRanking;
    private RelativeLayout layoutRaceFrame;
    private LinearLayout layoutRaceInfo;
    private LinearLayout layoutPhoneVerify;
    private LinearLayout layoutCheckTraining;
    private LinearLayout layoutFrameMall;
    private LinearLayout layoutFrameNotify;

    private LinearLayout layoutNotification;
    private LinearLayout layoutMyDaily;
    private LinearLayout layoutFriends;
    private LinearLayout layoutFriendSearch;
    private LinearLayout layoutSetting;
    private LinearLayout layoutLogout;
    private LinearLayout layoutFeedback;
    private LinearLayout layoutWeeklyReport;
    private LinearLayout layoutMessage;
    private LinearLayout layoutWeightManage;
    private LinearLayout layoutPrivacy;
    private LinearLayout layoutCheckUpload;
    private LinearLayout layoutMwMall;
    private LinearLayout layoutPartners;
    private LinearLayout layoutApps;
    private LinearLayout layoutActivity;
    private LinearLayout layoutFrameMessage;
    private LinearLayout layoutMyClub;

    private TextView     textViewVersion;
    private TextView     textViewMallTop;
    private TextView     textViewMallBottom;
    private TextView     textViewYear;
    private MwTextView   textViewRaceCount;
    private LinearLayout layoutResultInquiry;

    private PlatformWebView platformWebView;
    /**
     * Both banner views start hidden in initViews and are filled only by refreshBanner after a
     * successful ads lookup.
     */
    private PlatformWebView platformWebViewBottom;          // bottom banner

    /**
     * Each badge is attached to its row in findViews, and the refresh methods below show it only
     * when its count is above zero.
     */
    private BadgeView badgeViewNotification;
    private BadgeView badgeViewFeedback;
    private BadgeView badgeViewMessage;
    private BadgeView badgeViewMall;

    private BroadcastReceiver clubUpdateReceiver;
    private boolean isRegisterClubUpdateReceiver = false;

    /**
     * Tap counter for turnOnUploadTrackHandle; a delayed runnable resets it to 0 three seconds
     * after the first tap of a series.
     */
    private int clickCount = 0;

    /**
     * Fetched in onAttach, which runs before onCreateView, so initViews can read the uid and app
     * version from it.
     */
    private MwPref mwPref;

    //broadcast
    UpdateUIReceiver updateUIReceiver;
    /**
     * onResume registers the receiver only when both this filter and updateUIReceiver are
     * non-null.
     */
    IntentFilter updateUIFilter;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The Activity is stored before the pref lookup on the next line, which needs it cast to
        // MWMainActivity.
        mContext = activity;
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_more_option_new_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // findViews must run first, because initViews dereferences every field it assigns; a
        // layout id that is not found leaves a null field and fails there.
        findViews(view);
        initViews();
    }

    /**
     * Creates the fragment without an arguments bundle, so all state comes from the host activity
     * and preferences.
     */
    public static MoreOptionFragmentNew newInstance()
    {
        MoreOptionFragmentNew fragment = new MoreOptionFragmentNew();
        return fragment;
    }

    @Override
    public void onResume()
    {
        // After super, the fragment registers itself with the host; onPause removes it again, so
        // the host lists it only while resumed.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);

        // Registering on each resume, matched by the unregister in onPause, keeps the receiver
        // active only while the screen is in the foreground.
        if ( updateUIReceiver != null && updateUIFilter != null)
        {
            mContext.registerReceiver(updateUIReceiver, updateUIFilter);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);

        if (updateUIReceiver != null)
        {
            mContext.unregisterReceiver(updateUIReceiver);
        }
    }

    /**
     * Messages routed to this fragment are accepted and ignored.
     */
    @Override
    public void msgDispatch(Message msg)
    {

    }

    @Override
    public int msgId()
    {
        // Returns a fixed id that the MWFragment contract requires from each fragment.
        return 598038;
    }

    /**
     * Pure lookup step: every id belongs to frag_more_option_new_list, and the casts must match
     * the view types declared in that layout.
     */
    private void findViews(View view)
    {
        textViewUid           = (TextView)    view.findViewById(R.id.fragMoreOptionNew_uid);

        layoutWorldRanking    = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_worldRanking);
        platformWebViewBottom = (PlatformWebView) view.findViewById(R.id.fragMoreOptionNew_platformWebViewBottom);
        platformWebView = (PlatformWebView) view.findViewById(R.id.fragMoreOptionNew_platformWebView);
        layoutNotification    = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_notification);
        layoutSetting         = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_setting);
        layoutMyDaily         = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_myDaily);
        layoutActivity        = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_activity);
        layoutFriends         = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_friends);
        layoutFriendSearch    = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_friendSearch);
        layoutLogout          = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_logout);
        layoutFeedback        = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_feedback);
        textViewVersion       = (TextView)     view.findViewById(R.id.fragMoreOptionNew_appVersion);
        layoutWeeklyReport    = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_weeklyReport);
        layoutMessage         = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_message);
        layoutWeightManage    = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_weightManage);
        layoutPrivacy         = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_privacy);
        layoutCheckUpload     = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_checkUploadTrack);
        layoutMwMall          = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_mall);
        layoutPartners        = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_syncPartners);
        layoutApps            = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_appList);
        layoutPhoneVerify     = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_phoneVerify);
        layoutCheckTraining   = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_checkTraining);

        layoutFrameNotify     = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_frameNotification);
        layoutFrameMessage    = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_frameMessage);
        layoutFrameMall       = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_frameMall);

        textViewMallTop       = (TextView)     view.findViewById(R.id.fragMoreOptionNew_mallTop);
        textViewMallBottom    = (TextView)     view.findViewById(R.id.fragMoreOptionNew_mallBottom);

        // A position of 0 asks initBadgeView for its default, so only the feedback badge gets an
        // explicit position.
        badgeViewNotification = initBadgeView(layoutNotification, 0);
        badgeViewFeedback     = initBadgeView(layoutFeedback, 8);
        badgeViewMessage      = initBadgeView(layoutMessage, 0);
        badgeViewMall         = initBadgeView(layoutMwMall, 0);

        layoutRaceFrame       = (RelativeLayout) view.findViewById(R.id.fragMoreOptionNew_raceFrame);
        layoutRaceInfo        = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_raceInfo);
        textViewYear          = (TextView) view.findViewById(R.id.fragMoreOptionNew_yearTotal);
        textViewRaceCount     = (MwTextView) view.findViewById(R.id.fragMoreOptionNew_yearRaces);
        layoutMyClub          = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_club);
        layoutResultInquiry   = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_resultInquiry);
    }

    private void initViews()
    {
        layoutPhoneVerify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 ((MWMainActivity) mContext).
                                replaceFragment(FragID.PHONE_VERIFY,
                                                false,
                                                true,
                                                "");
            }
        });

        // The uid is formatted behind "ID: "; a null uid would show as the text "null".
        textViewUid.setText(String.format("ID: %s", mwPref.getUid()));

        // The banners stay hidden until showAdsBoard reports success.
        platformWebView.setVisibility(View.GONE);
        platformWebViewBottom.setVisibility(View.GONE);

        textViewVersion.setText(mwPref.getAppVersion());

        // The mall frame is hidden here and hidden again further down, just before it gets its
        // click listener.
        layoutFrameMall.setVisibility(View.GONE);

        layoutFrameNotify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.NOTIFICATION,
                                         false,
                                         true,
                                         null);
            }
        });

        // Hidden rows still get listeners, so making a row visible again brings its existing click
        // handler back with it.
        layoutSetting.setVisibility(View.GONE);
        layoutSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.NORMAL_SETUP,
                                         false,
                                         true,
                                         null);
            }
        });

        layoutWorldRanking.setVisibility(View.GONE);

        layoutWorldRanking.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.WORLD_RANKING,
                                false,
                                true,
                                null);
            }
        });

        layoutMyDaily.setVisibility(View.GONE);

        layoutMyDaily.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.RECORD_SUMMARY,
                                         false,
                                         true,
                                         null);
            }
        });

        layoutFriends.setVisibility(View.GONE);

        // The friends row and the friend-search row open the same fragment and differ only in the
        // int argument, 1 here and 2 below.
        layoutFriends.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.FRIENDS_NEW,
                                false,
                                true,
                                1);
            }
        });

        layoutFriendSearch.setVisibility(View.GONE);
        layoutFriendSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity)mContext)
                        .replaceFragment(FragID.FRIENDS_NEW,
                                false,
                                true,
                                2);
            }
        });

        layoutLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                confirmLogout();
            }
        });

        layoutFeedback.setVisibility(View.GONE);
        layoutFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The feedback conversation is opened as a message channel with a fixed id, the
                // app name as its title and type 0, and passed to the MESSAGE_NEW fragment.
                MyMessageChannel channel = new MyMessageChannel(490373L);
                channel.setChannelName(mContext.getString(R.string.app_name));
                channel.setChannelType(0);

                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.MESSAGE_NEW,
                                false,
                                true,
                                channel);
            }
        });

        layoutWeeklyReport.setVisibility(View.GONE);

        layoutWeeklyReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.REVIEW,
                                false,
                                true,
                                null);
            }
        });

        layoutFrameMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.MESSAGE_LIST,
                                false,
                                true,
                                null);
            }
        });

        layoutWeightManage.setVisibility(View.GONE);
        layoutWeightManage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.WEIGHT_MANAGE,
                                false,
                                true,
                                null);
            }
        });

        layoutPrivacy.setVisibility(View.GONE);
        layoutPrivacy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                displayPrivacyPage();
            }
        });

        layoutCheckUpload.setVisibility(View.GONE);
        layoutCheckUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.CHECK_UPLOAD_TRACK,
                                false,
                                true,
                                null);
            }
        });

        layoutActivity.setVisibility(View.GONE);
        layoutActivity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goActivityPage();
            }
        });

        layoutFrameMall.setVisibility(View.GONE);
        layoutFrameMall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity)mContext)
                        .replaceFragment(FragID.MW_MALL,
                                         false,
                                         true,
                                         null);
            }
        });

        // Opens the DEBUG_INFO fragment with the argument 1.
        layoutCheckTraining.setVisibility(View.GONE);
        layoutCheckTraining.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.DEBUG_INFO,
                                         false,
                                         true,
                                         1);
            }
        });

        // The race frame starts hidden, while its info row still gets a click handler.
        layoutRaceFrame.setVisibility(View.GONE);

        layoutRaceInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MWMainActivity) mContext)
                        .replaceFragment(FragID.NEW_RACE,
                                         false,
                                         true,
                                         null);
            }
        });

        // Adds the sync-partner list to its container; the guards inside make repeated calls add
        // it only once.
        getSyncPartners();

        layoutMyClub.setVisibility(View.GONE);
        // This row and the login switch pass true as the second replaceFragment argument, where
        // the other rows pass false.
        layoutMyClub.setOnClickListener((view) -> {
            ((MWMainActivity) mContext)
                    .replaceFragment(FragID.GROUP_LIST,
                            true,
                            true,
                            null);
        });
        // Opens the race-result web page for the current user.
        layoutResultInquiry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                inquireResult();
            }
        });
    }

    /**
     * 查詢參賽結果
     */
    private void inquireResult()
    {
        // The uid is appended to the query string as it is, without URL encoding.
        String resultUrl = "https://www.race-portal.example/product/event/race_sign_up/result.php?uid=" + mwPref.getUid();

        try
        {
            // The command has three fields: cmd selects the webview action, auth is "0" (no login
            // needed here, unlike goActivityPage), and url is the page to open.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "0");
            jsonObject.put("url", resultUrl);

            // The command string is the JSON text prefixed with "mwapp:", the form sendMwAppCmd is
            // handed in all three web commands.
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
        }
        catch (JSONException e)
        {
            // A JSON failure is only printed, so the click then opens nothing.
            e.printStackTrace();
        }
    }

    /**
     * The view is created on the first call only, and it is added only while the container has no
     * children, so repeated calls never stack duplicates.
     */
    private void getSyncPartners()
    {
        if ( recyclePartnersView == null )
        {
            recyclePartnersView = new RecyclePartnersView(mContext, null, initPartners());
        }

        if ( layoutPartners.getChildCount() == 0 )
        {
            layoutPartners.addView(recyclePartnersView);
        }
    }

    /**
     * Follows the same create-once, add-if-empty pattern as getSyncPartners, but fills layoutApps
     * from genAppList.
     */
    private void initAppList()
    {
        if ( recycleAppsView == null )
        {
            recycleAppsView = new RecycleAppsView(mContext, null, genAppList());
        }

        if ( layoutApps.getChildCount() == 0 )
        {
            layoutApps.addView(recycleAppsView);
        }
    }

    /**
     * Builds a one-entry list that points at an app by package name rather than by URL, with the
     * external-browser flag set to 1.
     */
    private ArrayList<SyncPartner> genAppList()
    {
        ArrayList<SyncPartner> data = new ArrayList<>();

        SyncPartner syncPartnerBike = new SyncPartner();
        syncPartnerBike.setName("MW自行車");

        syncPartnerBike.setResourceId(R.drawable.ic_mw_bike);
        syncPartnerBike.setPackageName("com.miviria.mwbike");
        syncPartnerBike.setExternalBrowser(1);

        data.add(syncPartnerBike);

        return data;
    }
    /**
     * Shows the cached race totals at once, then starts a task whose successful result overwrites
     * them; if the task fails, the cached values stay on screen.
     */
    private void prepareRaceInfo()
    {
        // 先顯示本地暫存的數據
        checkTempInfo();

        GetRaceCountTask getRaceCountTask = new GetRaceCountTask(mContext);
        getRaceCountTask.setTaskCallback(new GetRaceCountTask.TaskCallback()
        {
            @Override
            public void onFinish(boolean isSuccess, String race_year, String race_count)
            {
                if ( isSuccess )
                {
                    // The year goes into a localized format string, while the count is shown as
                    // the raw string the task returned.
                    textViewYear.setText(String.format(mContext.getString(R.string.more_option_new_year_total), race_year));
                    textViewRaceCount.setText(race_count);
                }
            }
        });

        getRaceCountTask.execute();
    }

    /**
     * Reads a JSON string cached in preferences. A null pref, a null race_year or race_count key,
     * or malformed JSON all leave the views unchanged.
     */
    private void checkTempInfo()
    {
        String pref_race_count_info = mwPref.getTempRaceCountInfo();

        if (pref_race_count_info != null)
        {
            try
            {
                JSONObject jsonObj = new JSONObject(pref_race_count_info);

                // Both keys must be present and non-null, so a half-filled cache never updates
                // just one of the two views.
                if (jsonObj.isNull("race_year") || jsonObj.isNull("race_count"))
                {
                    return;
                }

                String race_year = jsonObj.getString("race_year");
                String race_count = jsonObj.getString("race_count");

                textViewYear.setText(String.format(mContext.getString(R.string.more_option_new_year_total), race_year));
                textViewRaceCount.setText(race_count);
            }
            catch (JSONException e)
            {

            }
        }

    }

    /**
     * Builds the fixed sync-partner list: two entries, each with a name, icon, sync URL and
     * external-browser flag 1, kept in the order they are added.
     */
    private ArrayList<SyncPartner> initPartners()
    {
        ArrayList<SyncPartner> data = new ArrayList<>();

        SyncPartner garmin = new SyncPartner();
        garmin.setName("Garmin Connect");
        garmin.setResourceId(R.drawable.ic_garmin_connect_new);
        garmin.setUrl("https://www.tri-events.example/api/garmin_ct/garminSyn.php");
        garmin.setExternalBrowser(1);
        data.add(garmin);

        SyncPartner strava = new SyncPartner();
        strava.setName("Strava");
        strava.setResourceId(R.drawable.ic_strava);
        strava.setUrl("https://www.tri-events.example/api/strava_ct/synchronizeStrava.php");
        strava.setExternalBrowser(1);
        data.add(strava);

        return data;
    }

    private void displayPrivacyPage()
    {
        // Maps the UI language to the page's lang parameter: 1 when Consts reports Chinese,
        // otherwise 0.
        int language = Consts.isLanguageChinese() ? 1 : 0;

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "0");
            // This is the only one of the three web commands that uses a plain http URL.
            jsonObject.put("url", "http://www.race-portal.example/artapp/privacy_policy_app.php?lang=" + language);

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void goActivityPage()
    {
        try
        {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            // auth is "1" here, while the privacy and result commands send "0".
            jsonObject.put("auth", "1");
            jsonObject.put("url", "https://www.race-portal.example/product/event/activity/showActivity.php");

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the ads lookup to the UI thread. On success refreshBanner fills the banners; on
     * failure both banner views are hidden.
     */
    private void showAdsBoard()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The placement key "ads_on_more" tells ShowAdsBoardTask which board to fetch for
                // this screen.
                final ShowAdsBoardTask showAdsBoardTask = new ShowAdsBoardTask(mContext, "ads_on_more");
                showAdsBoardTask.setTaskCallback(new ShowAdsBoardTask.TaskCallback()
                {
                    @Override
                    public void onFinish(boolean isSuccess, AdsBoard adsBoard)
                    {
                        if ( isSuccess )
                        {
                            refreshBanner(adsBoard);
                        }
                        else
                        {
                            platformWebView.setVisibility(View.GONE);
                            platformWebViewBottom.setVisibility(View.GONE);
                        }
                    }
                });

                showAdsBoardTask.execute();
            }
        });
    }

    /**
     * A null board changes nothing. Each of the two URLs is handled on its own: when one is
     * present, its url, height and auth flag are copied into a fresh AdsBoard and passed to the
     * matching web view.
     */
    private void refreshBanner(AdsBoard adsBoard)
    {
        if ( adsBoard != null )
        {
            if ( adsBoard.getBoardUrl() != null )
            {
                AdsBoard refreshBoard = new AdsBoard();

                refreshBoard.setBoardUrl(adsBoard.getBoardUrl());

                refreshBoard.setBoardHeight(adsBoard.getBoardHeight());
                refreshBoard.setNeedAuth(adsBoard.getNeedAuth());
                platformWebView.refreshWebView(refreshBoard);
            }

            if ( adsBoard.getBoardUrl_2nd() != null )
            {
                AdsBoard refreshBoard = new AdsBoard();

                refreshBoard.setBoardUrl(adsBoard.getBoardUrl_2nd());

                refreshBoard.setBoardHeight(adsBoard.getBoardHeight_2nd());
                refreshBoard.setNeedAuth(adsBoard.getNeedAuth_2nd());
                platformWebViewBottom.refreshWebView(refreshBoard);
            }

            // The slogan replaces the bottom mall text only when it is non-empty, so the layout's
            // own text stays otherwise.
            String store_entry_slogan = adsBoard.getStore_entry_slogan();
            if (!TextUtils.isEmpty(store_entry_slogan)) {
                textViewMallBottom.setText(store_entry_slogan);
            }
        }
    }

    /**
     * Creates a red-dot badge with text size 14 on the given row and makes it visible at once; the
     * refresh methods hide it again when their count is zero.
     */
    private BadgeView initBadgeView(LinearLayout view, int pos)
    {
        BadgeView tempBadge = null;

        tempBadge = new BadgeView(mContext, view);
        tempBadge.setTextSize(14);
        tempBadge.setBackgroundResource(R.drawable.ic_dot_red);

        // 0 means the default position
        pos = ( pos != 0 ) ? pos : 9;

        // A position of 0 is replaced by 9. For example, layoutFeedback passes 8 and keeps it,
        // while the other three rows pass 0 and end up at 9.
        tempBadge.setBadgePosition(pos);
        tempBadge.setVisibility(View.VISIBLE);

        return tempBadge;
    }

    /**
     * Reads the static unread count, hides the badge first, and shows it again with the number
     * only when the count is positive, so a zero or negative count leaves it hidden.
     */
    public void refreshMessageBadgeView()
    {
        int count = MwPref.unreadMessageCount;

        badgeViewMessage.hide();

        if ( count > 0 )
        {
            badgeViewMessage.setText(String.valueOf(count));
            badgeViewMessage.show();

        }
    }

    /**
     * Follows the same hide-then-show-if-positive rule for the feedback count, which
     * UpdateUIReceiver writes just before calling this.
     */
    private void refreshFeedbackBadgeView()
    {
        int feedbackNewCount = MwPref.numFeedbackComment;

        badgeViewFeedback.hide();

        if ( feedbackNewCount > 0 )
        {
            badgeViewFeedback.setText(String.valueOf(feedbackNewCount));
            badgeViewFeedback.show();
        }
    }

    /**
     * Follows the same rule for unread notifications, which are also updated by UpdateUIReceiver.
     */
    private void refreshNotificationBadgeView()
    {
        int notificationCount = MwPref.unreadNotificationCount;

        badgeViewNotification.hide();

        if ( notificationCount > 0 )
        {
            badgeViewNotification.setText(String.valueOf(notificationCount));
            badgeViewNotification.show();
        }
    }

    /**
     * Follows the same rule for the static cart item count; like the message badge, this method is
     * public so other code can trigger it.
     */
    public void refreshBadgeViewMall()
    {
        int numCartItems = MwPref.cartItemsCount;

        badgeViewMall.hide();

        if ( numCartItems > 0 )
        {
            badgeViewMall.setText(String.valueOf(numCartItems));
            badgeViewMall.show();
        }
    }

    /**
     * 要登出時的確認對話框
     */
    private void confirmLogout()
    {
        // The confirmation text comes from resources; the dialog is shown through a new
        // transaction on the host's support fragment manager.
        String string = mContext.getString(R.string.dlg_msg_confirm_logout);

        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment scdf = new SimpleConfirmDialogFragment();
        // Only the message text is given; the two nulls leave the dialog's other display fields
        // unset.
        scdf.setDisplayContent(string, null, null);
        scdf.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener()
        {
            @Override
            public void onClick(boolean isConfirmed)
            {
                // Cancelling the dialog does nothing, and only confirming starts the logout.
                if ( isConfirmed )
                {
                    logoutAction();
                }
            }
        });

        scdf.show(ft, TAG);
    }

    private void logoutAction()
    {
        // With NEW_LOGOUT set to true this branch is never taken. It would clear the login,
        // schedule a relaunch of MWMainActivity 100 ms later through AlarmManager, and end the
        // process.
        if ( !NEW_LOGOUT )
        {
            if ( mContext == null )
            {
                return;
            }

            Activity activity = (Activity) mContext;

            if ( activity != null && activity instanceof MWMainActivity )
            {

                ((MWMainActivity) mContext).getPref().setLogout();

                Intent startActivity = new Intent(mContext, MWMainActivity.class);

                int pendingIntentId = 123456;

                // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so
                // only the latest relaunch stays scheduled.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(mContext, pendingIntentId,
                                startActivity, PendingIntent.FLAG_CANCEL_CURRENT);

                AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

                System.exit(0);
            }
        } else {
            // When isFBLogin is true, the remote logout task must succeed before the switch; if it
            // fails, the user stays on this screen and stays logged in.
            if ( mwPref.isFBLogin() )
            {
                LogoutTask logoutTask = new LogoutTask(mContext);
                logoutTask.setTaskCallback(new LogoutTask.TaskCallback() {
                    @Override
                    public void onFinish(Boolean isSuccess)
                    {
                        if ( isSuccess )
                        {
                            transferToLoginPage();
                        }
                    }
                });

                logoutTask.execute();
            }
            else
            {
                transferToLoginPage();
            }
        }
    }

    /**
     * The preference logout runs before the fragment switch, so the login screen already sees the
     * cleared state.
     */
    private void transferToLoginPage()
    {
        mwPref.setLogout();

        ((MWMainActivity)mContext)
                .replaceFragment(FragID.LOGIN,
                        true,
                        true,
                        null);
    }

    /**
     * Fetches the coupon count; only a successful result with more than zero coupons changes the
     * mall text.
     */
    private void getMyCoupons()
    {
        GetCouponCountTask getCouponCountTask = new GetCouponCountTask(mContext);
        getCouponCountTask.setTaskCallback(new GetCouponCountTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, int coupons)
            {
                if ( isSuccess && coupons > 0 )
                {
                    refreshCouponText(coupons);
                }
            }
        });

        getCouponCountTask.execute();
    }

    private void refreshCouponText(int coupons)
    {
        // The text is appended, not set. For example, with coupons = 3 the view gains "/" plus the
        // item_coupons string plus "(3)" after its current text.
        String tempString = "/" + mContext.getString(R.string.item_coupons) + String.format("(%d)", coupons);
        textViewMallTop.append(tempString);
    }

    /**
     * 開啟上傳 track 的功能
     */
    private void turnOnUploadTrackHandle()
    {
        // The first tap schedules a reset 3 s later. Each tap then raises the count and shows a
        // toast: 5, 4, 3, 2, 1, then 0 left after six taps. A seventh tap within those 3 s, with
        // the count at 6, turns on upload-track and returns without a toast.
        if ( clickCount == 0 )      // 第一次點
        {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    clickCount = 0;         // 3秒之後, 將點擊次數歸0(重記)
                }
            }, 3000);
        }
        else
        if ( clickCount == 6 )
        {
            mwPref.turnOnUploadTrack();
            return;
        }

        clickCount++;

        // The remaining count is 6 minus the taps made so far, e.g. 4 after the second tap.
        String toastString = "再點 " + (6 - clickCount) + " 下打開 upload track";
        Toast.makeText(mContext,
                toastString,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Declared as an inner class so it can call the fragment's private badge refresh methods. Each
     * action name is also the key of the int extra it carries, and any other action is ignored.
     */
    public class UpdateUIReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ( intent.getAction().equals("ACTION_FEEDBACK") )
            {
                // The count is stored in the static MwPref field before the refresh, so the badge
                // and any other reader see the same value.
                MwPref.numFeedbackComment = intent.getExtras().getInt("ACTION_FEEDBACK");

                refreshFeedbackBadgeView();
            }
            else
            if ( intent.getAction().equals("PREF_UNREAD_NOTIFICATION") )
            {
                MwPref.unreadNotificationCount = intent.getExtras().getInt("PREF_UNREAD_NOTIFICATION");
                refreshNotificationBadgeView();
            }
        }
    }
}
