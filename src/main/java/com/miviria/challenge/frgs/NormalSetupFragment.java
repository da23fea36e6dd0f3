/*
 * Builds the settings screen, where the user turns comment and like notices on or off, picks a
 * privacy level and a sport mode, toggles the wakeup option and opens groups or the personal info
 * editor. Once the view exists, onViewCreated caches the views and then initViews wires listeners
 * and starts background tasks for notification settings, privacy, the user's clubs and, if
 * enabled, the sport mode. Each task reports back through a callback that updates switches,
 * spinners and MwPref. The flags privacyFetched and initDone stop spinner selections made by code
 * from being handled like user picks, and clickCount drives a hidden multi-tap toggle on the
 * privacy row.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ClubListAdapter;
import com.miviria.challenge.datas.ClubNotification;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetMyClubTask;
import com.miviria.challenge.frgs.utils.GetPrivacySettingTask;
import com.miviria.challenge.frgs.utils.GetSportModeTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.NotifySettingGetTask;
import com.miviria.challenge.frgs.utils.NotifySettingSetTask;
import com.miviria.challenge.frgs.utils.SetPrivacySettingTask;
import com.miviria.challenge.frgs.utils.SetSportModeTask;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.utils.SwitchWithLoadView;

import java.util.ArrayList;
import java.util.List;

public class NormalSetupFragment extends MWFragment {
    private static final String TAG = "NormalSetupFragment";

    private Context mContext;

    private RelativeLayout layoutPersonalInfo;
    private LinearLayout layoutLike;
    private SwitchWithLoadView switchLike;
    private SwitchWithLoadView switchComment;
    private ProgressBar loadBar;

    private Spinner spinnerPrivacyType;

    private Spinner spinnerSportMode;

    private ClubListAdapter clubListAdapter;
    private ListView listViewGroup;

    private LinearLayout layoutGroupFrame;

    private MwPref mwPref;

    private SwitchWithLoadView switchWakeupApp;

    private RelativeLayout layoutSportMode;

    private RelativeLayout layoutWakeupApp;

    private RelativeLayout layoutPrivacy;

    /**
     * Counts privacy-row taps inside a 3-second window that starts with the first tap;
     * turnOnGomoreHandle reads and resets it.
     */
    private int clickCount = 0;

    /**
     * Becomes true on the first updateSportMode call, after which fetched or saved modes no longer
     * move the spinner.
     */
    private boolean initDone = false;

    /**
     * Gates the privacy spinner listener; only updatePrivacyType sets it true, and initViews
     * clears it for each new view.
     */
    private boolean privacyFetched = false;

    /**
     * Registers with the host activity while resumed; onPause undoes this, so the two calls stay
     * paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Keeps the activity as mContext and takes its MwPref, which every task and callback here
     * uses; the casts require the host to be MWMainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_normal_setup, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // findViews must run first, since initViews uses every cached view field.
        findViews(v);
        initViews();
    }

    private void findViews(View v) {
        layoutLike = v.findViewById(R.id.fragGroupNotification_like);
        switchLike = v.findViewById(R.id.fragGroupNotification_switchLike);
        switchComment = v.findViewById(R.id.fragGroupNotification_switchComment);
        loadBar = v.findViewById(R.id.fragNormalSetup_progressBar);
        layoutPersonalInfo = v.findViewById(R.id.fragNormalSetup_personalInfo);
        spinnerPrivacyType = v.findViewById(R.id.fragNormalSetup_personalPrivacyType);
        spinnerSportMode = v.findViewById(R.id.fragNormalSetup_spinSportMode);
        layoutGroupFrame = v.findViewById(R.id.fragNormalSetup_groupChatFrame);
        listViewGroup = v.findViewById(R.id.fragNormalSetup_groupList);
        switchWakeupApp = v.findViewById(R.id.fragGroupNotification_switchWakeupApp);
        layoutWakeupApp = v.findViewById(R.id.fragNormalSetup_wakeupApp);
        layoutSportMode = v.findViewById(R.id.fragNormalSetup_sportMode);
        layoutPrivacy = v.findViewById(R.id.fragNormalSetup_privacyFrame);
    }

    private void initViews() {
        layoutPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the pref is on, taps on the privacy row do nothing.
                boolean gomoreStatus = mwPref.hasTurnOnGomoreUpdate();
                Log.e(TAG, "gomoreStatus: " + gomoreStatus);
                if (!gomoreStatus) {
                    turnOnGomoreHandle();
                }
            }
        });
        layoutSportMode.setVisibility(View.GONE);
        // The progress bar shown here is hidden by the notification fetch callback on both success
        // and failure.
        loadBar.setVisibility(View.VISIBLE);
        getNotifySetting();
        // A rebuilt view starts with the default again, so it must wait for its own fetch.
        privacyFetched = false;
        getPrivacySetting();

        switchComment.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
            @Override
            public void onClick(boolean currentStatus) {
                // Type 1 is comment and 2 is like, matching the switch in syncNotificationStatus.
                switchNotifySetting(1, currentStatus, switchComment);
            }
        });

        switchLike.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
            @Override
            public void onClick(boolean currentStatus) {
                switchNotifySetting(2, currentStatus, switchLike);
            }
        });

        // The wakeup row is hidden, but its switch is still loaded from prefs and wired.
        layoutWakeupApp.setVisibility(View.GONE);
        switchWakeupApp.setSwitchStatus(mwPref.getWakeupAppStatus());
        switchWakeupApp.setupSwitchListener(new SwitchWithLoadView.SwitchListener() {
            @Override
            public void onClick(boolean currentStatus) {
                // switchWakeup stores the inverse of currentStatus, so a switch reporting true
                // ends up off in both view and prefs.
                switchWakeup(currentStatus);
            }
        });

        layoutPersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PERSONAL_EDIT, false, true, null);
            }
        });
        // Spinner positions here are list indexes; TrainingRecord converts them to and from the
        // privacy type values sent and stored.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                mContext, R.layout.sport_spinner_text,
                mContext.getResources().getStringArray(R.array.privacy_settings));
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerPrivacyType.setAdapter(adapter);
        // A Spinner reports a selection on first layout and again when setSelection changes it.
        // Nothing is sent until the fetched value is set, so the default from the first layout is
        // not sent, but the fetched value passes through setPrivacyType and is sent back.
        spinnerPrivacyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (privacyFetched) {
                    setPrivacyType(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sport mode positions are used directly as mode values in setSelection and setSportMode,
        // so the order of workout_arrays must match the stored modes.
        ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(
                mContext, R.layout.sport_spinner_text,
                mContext.getResources().getStringArray(R.array.workout_arrays));
        adapter2.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerSportMode.setAdapter(adapter2);
        //init group list
        clubListAdapter = new ClubListAdapter(mContext);
        listViewGroup.setAdapter(clubListAdapter);
        // The list starts empty and is filled only if the club fetch succeeds.
        prepareGetMyClub();
        clubListAdapter.setupAdapterListener(new ClubListAdapter.AdapterListener() {
            @Override
            public void onClick(String cgid) {
                //教查消息設定
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_FUNCTION_NOTIFICATION, true, true, cgid);
            }
        });

        // This listener has no gate, so each selection the spinner reports goes through
        // setSportMode, which saves it and broadcasts the change.
        spinnerSportMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSportMode(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 開啟新運動模式功能時才顯示運動模式設定
        if (Consts.NEW_SPORT) {
            layoutSportMode.setVisibility(View.VISIBLE);
            // The sport mode is loaded only when its row is shown.
            getUserSportMode();
        }
    }

    /**
     * The first tap schedules a reset of clickCount after 3000 ms; each tap adds one and toasts 6
     * minus the count. Taps one to six take the count from 1 to 6, and a seventh tap inside the
     * window finds 6, turns the pref on and returns without counting.
     */
    private void turnOnGomoreHandle() {
        if (clickCount == 0) {
            // The no-argument Handler binds to the calling thread's looper, here the UI thread
            // that delivers the click.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickCount = 0;
                }
            }, 3000);
        } else if (clickCount == 6) {
            String s = "已開啟Gomore update";
            Log.e(TAG, s);
            mwPref.turnOnGomoreUpdate();
            return;
        }
        clickCount++;
        String s = "再點 " + (6 - clickCount) + " 下打開 Gomore update";
        Log.e(TAG, s);
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * A cached value of -1 means no mode is stored, so it is fetched; a failed fetch leaves the
     * spinner and prefs unchanged.
     */
    private void getUserSportMode() {
        int sportMode = mwPref.getUserSportMode();
        if (sportMode == -1) {
            GetSportModeTask task = new GetSportModeTask(mContext);
            task.setTaskCallback(new GetSportModeTask.TaskCallback() {
                @Override
                public void onFinish(boolean result, int sportMode) {
                    if (result) {
                        updateSportMode(sportMode);
                    }
                }
            });
            task.execute();
        } else {
            updateSportMode(sportMode);
        }
    }

    /**
     * Saves the mode, moves the spinner only on the first call, then broadcasts. If that first
     * setSelection changes the selection, the listener calls setSportMode, whose callback comes
     * back here with initDone already true, so it ends instead of looping.
     */
    private void updateSportMode(int sportMode) {
        mwPref.setupUserSportMode(sportMode);
        if (!initDone) {
            spinnerSportMode.setSelection(sportMode);
        }
        initDone = true;
        // broadcast
        broadcastRefreshSportMode();
    }

    /**
     * Shows the shared progress bar while saving; the callback ignores the result flag, so
     * updateSportMode stores and broadcasts the chosen mode in either case.
     */
    private void setSportMode(int mode) {
        loadBar.setVisibility(View.VISIBLE);
        SetSportModeTask task = new SetSportModeTask(mContext, mode);
        task.setTaskCallback(new SetSportModeTask.TaskCallback() {
            @Override
            public void onFinish(boolean result) {
                loadBar.setVisibility(View.GONE);
                updateSportMode(mode);
            }
        });
        task.execute();
    }

    /**
     * Both the view and the pref get the inverse of the reported status, keeping the two in step.
     */
    private void switchWakeup(boolean status) {
        switchWakeupApp.setSwitchStatus(!status);
        mwPref.wakeupAppStatus(!status);
    }

    private void prepareGetMyClub() {
        GetMyClubTask task = new GetMyClubTask(mContext);
        task.setupGetMyClubTaskCallback(new GetMyClubTask.GetMyClubTaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<Group> groups) {
                if (result) {
                    refreshGroup(groups);
                }
            }
        });
        task.execute();
    }

    /**
     * An empty list leaves the frame's layout params as they are; otherwise the height is set from
     * the group count times 70 through convertDpToPixel, so the frame fits every row.
     */
    private void refreshGroup(ArrayList<Group> groups) {
        if (groups.size() > 0) {
            int height = (int) (mwPref.convertDpToPixel(groups.size()) * 70.0f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutGroupFrame.setLayoutParams(lp);
        }
        clubListAdapter.add(groups, true);
    }

    /**
     * On success the switch shows the status the server returned; on failure it shows the inverse
     * of that value.
     */
    private void switchNotifySetting(int notifyType, final boolean status,
                                     final SwitchWithLoadView switchWithLoadView) {
        NotifySettingSetTask task = new NotifySettingSetTask(mContext, null, notifyType, status);
        task.setTaskCallback(new NotifySettingSetTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, boolean groupStatus) {
                if (result) {
                    switchWithLoadView.setSwitchStatus(groupStatus);
                } else {
                    switchWithLoadView.setSwitchStatus(!groupStatus);
                }
            }
        });
        task.execute();
    }

    /**
     * The pref is written only when the save succeeds; on failure the spinner keeps the new pick
     * while prefs keep the old type.
     */
    private void setPrivacyType(final int index) {
        final int type = TrainingRecord.getPrivacyType(index);
        SetPrivacySettingTask task = new SetPrivacySettingTask(mContext, type);
        task.setTaskCallback(new SetPrivacySettingTask.TaskCallback() {
            @Override
            public void onFinish(boolean result) {
                if (result) mwPref.setUserPrivacy(type);
            }
        });
        task.execute();
    }

    /**
     * Success is handled in syncNotificationStatus, which also hides the progress bar, so both
     * paths end with it hidden.
     */
    private void getNotifySetting() {
        NotifySettingGetTask task = new NotifySettingGetTask(mContext, null);
        task.setTaskCallback(new NotifySettingGetTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, List<ClubNotification> clubNotificationList) {
                if (result) {
                    syncNotificationStatus(clubNotificationList);
                } else {
                    Toast.makeText(mContext, "Sync setting failed.", Toast.LENGTH_SHORT).show();
                    loadBar.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    private void getPrivacySetting() {
        GetPrivacySettingTask task = new GetPrivacySettingTask(mContext);
        // This callback has no success flag, so whatever privacyType it delivers is applied and
        // unlocks the spinner listener.
        task.setTaskCallback(new GetPrivacySettingTask.TaskCallback() {
            @Override
            public void onFinish(int privacyType) {
                updatePrivacyType(privacyType);
            }
        });
        task.execute();
    }

    private void updatePrivacyType(final int privacyType) {
        int index = TrainingRecord.getPrivacyIndex(privacyType);
        spinnerPrivacyType.setSelection(index);
        // This is the only place the flag turns true, after the fetched value has been selected.
        privacyFetched = true;
    }

    private void syncNotificationStatus(List<ClubNotification> clubNotificationList) {
        // Entries with types other than 1 or 2 are skipped, and if a type repeats, the last entry
        // wins; an empty list only hides the progress bar.
        for (ClubNotification cn : clubNotificationList) {
            int type = cn.getNotify_type();
            boolean on_off = cn.getOn_off();
            // 1: comment, 2: like
            switch (type) {
                case 1:
                    switchComment.setSwitchStatus(on_off);
                    break;
                case 2:
                    switchLike.setSwitchStatus(on_off);
                    break;
            }
        }
        loadBar.setVisibility(View.GONE);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this app process
     * get the action.
     */
    private void broadcastRefreshSportMode() {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_SPORT_MODE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
