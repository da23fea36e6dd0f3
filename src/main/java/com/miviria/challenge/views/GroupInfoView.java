/*
 * Shows one club as a RelativeLayout: its logo, total distance, a row of function buttons, a
 * status bar that depends on the user's level in the club, a banner counting pending applicants,
 * and the challenges the club has received. The constructor copies the id, password and child
 * count from the Group, then finds the views and sets them up for that level. Joining, leaving,
 * answering invitations and loading lists run as async tasks whose callbacks update the bar and
 * buttons, and changes are announced with a local "PREF_REFRESH_CLUBINFO" broadcast. Navigation
 * and challenge taps go to a GroupInfoViewListener, and each listener call is skipped while none
 * is set.
 */
package com.miviria.challenge.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.datas.ClubApplicants;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.DialogFragmentPassword;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.challenge.frgs.utils.ClubStatusUpdateTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetClubApplicantTask;
import com.miviria.challenge.frgs.utils.GetMyChallengesTask;
import com.miviria.challenge.frgs.utils.ReplyClubInviteTask;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.ArrayList;

/**
 * Serves as the delegate for two tasks: replyCallback receives the result of answering an
 * invitation, and onFinish receives the pending applicant list.
 */
public class GroupInfoView extends RelativeLayout implements ReplyClubInviteTask.ReplyDelegate, GetClubApplicantTask.TaskCallback{
    final static private String TAG = "GroupInfoView";
    private Context mContext;
    private Group mGroup;
    /**
     * Set through setGroupInfoViewListener; every use checks for null, so events that happen
     * before it is set are dropped.
     */
    private GroupInfoViewListener listener;

    private RelativeLayout parentLayout;
    private RelativeLayout groupInfoItem;
    private BezelImageView groupInfoLogo;
    private MwTextView groupInfoDistance;
    private Button groupInfoStatus;

    private RelativeLayout layoutFunctionFrame;
    private RadioGroup groupInfoFunctions;
    private RadioButton groupInfoRanking;
    private RadioButton groupInfoChallenge;
    private RadioButton groupInfoChat;
    private RadioButton groupInfoAnnounce;
    private RadioButton groupInfoMore;

    private LinearLayout groupInfoStatusBar;
    private Button groupInfoConfirmVerify, groupInfoConfirmRefuse;
    /* need verify */
    private RelativeLayout groupInfoNeedVerify;
    private TextView groupInfoApplicantTip;

    private String clubId = "";
    /**
     * A null password means the club has no password: joining then sends an application for
     * review. A non-null value, even an empty one, asks for the password first, and a successful
     * join then counts as immediate membership.
     */
    private String clubPassword = "";
    /**
     * Stays -1 until initViews reads the real level from the group.
     */
    private int levelInClub = -1;
    /**
     * A nonzero count hides the More button and skips the status bar.
     */
    private int childNumber = 0;

    // Popupwindow
    private PopupWindow mPopupWindow;
    GroupMoreFunctionView groupMoreFunctionView;

    private LinearLayout groupInfoChallengeGot;
    /**
     * Holds only the most recently built challenge row; every row, including earlier ones, stays
     * in groupInfoChallengeGot.
     */
    private ChallengeGotView challengeGotView;
    /**
     * The group must be non-null. childNumber and the password must be read before initViews,
     * which depends on both.
     */
    public GroupInfoView(Context context, AttributeSet attrs, Group group) {
        super(context, attrs);

        // Inflates the layout into this view itself, so the findViewById calls in findViews
        // resolve against it.
        inflate(getContext(), R.layout.view_group_info, this);
        this.mContext = context;
        this.mGroup = group;
        clubId = mGroup.getClub_id();
        clubPassword = mGroup.getClub_pw();
        childNumber = mGroup.getChild_number();

        findViews();
        initViews();
    }


    public void setGroupInfoViewListener(GroupInfoViewListener listener) {
        this.listener = listener;
    }

    /**
     * initMoreFrame runs last because it needs layoutFunctionFrame's id and refers to
     * groupInfoMore.
     */
    private void findViews() {
        groupInfoItem = (RelativeLayout) findViewById(R.id.viewGroupInfo_item);
        groupInfoLogo = (BezelImageView) findViewById(R.id.viewGroupInfo_logo);
        groupInfoDistance = (MwTextView) findViewById(R.id.viewGroupInfo_distance);
        groupInfoStatus = (Button) findViewById(R.id.viewGroupInfo_status);

        layoutFunctionFrame = (RelativeLayout) findViewById(R.id.viewGroupInfo_functionFrame);
        groupInfoFunctions = (RadioGroup) findViewById(R.id.viewGroupInfo_functionGroup);
        groupInfoRanking = (RadioButton) findViewById(R.id.viewGroupInfo_buttonRanking);
        groupInfoChallenge = (RadioButton) findViewById(R.id.viewGroupInfo_buttonChallenge);
        groupInfoChat = (RadioButton) findViewById(R.id.viewGroupInfo_buttonChat);
        groupInfoAnnounce = (RadioButton) findViewById(R.id.viewGroupInfo_announce);
        groupInfoMore = (RadioButton) findViewById(R.id.viewGroupInfo_buttonMore);

        groupInfoStatusBar = (LinearLayout) findViewById(R.id.viewGroupInfo_statusBar);
        groupInfoConfirmVerify = (Button) findViewById(R.id.viewGroupInfo_statusVerify);
        groupInfoConfirmRefuse = (Button) findViewById(R.id.viewGroupInfo_statusRefuse);

        groupInfoNeedVerify = (RelativeLayout) findViewById(R.id.viewGroupInfo_needVerify);
        groupInfoApplicantTip = (TextView) findViewById(R.id.viewGroupInfo_applicantTip);

        groupInfoChallengeGot = (LinearLayout) findViewById(R.id.viewGroupInfo_challenges);

        initMoreFrame();

    }

    private void initViews() {

        groupInfoChallenge.setVisibility(GONE);

        levelInClub = mGroup.getLevel_in_club();
        updateFunctions(levelInClub);

        // only clubs without child clubs show the status bar.
        if (childNumber == 0) {
            initStatusBar(levelInClub);
        }

        // %d renders the total as a whole number, so a total of 42 shows as "42 km".
        groupInfoDistance.setText(String.format("%d km", mGroup.getClub_total_distance()));
        groupInfoDistance.setTypeface(UtilsMgr.getAvenirTf(mContext));
        String logoUri = mGroup.getClub_logo();
        // With no logo URI nothing is loaded and the layout's own image remains.
        if (logoUri != null && !TextUtils.isEmpty(logoUri)) {
            UtilsMgr.getImageLoader(mContext).displayImage(logoUri, groupInfoLogo, UtilsMgr.getDisplayOptions(), null);
        }

        // These four buttons act only on touch through setTouchHandle; More uses a click listener
        // instead and opens the popup.
        setTouchHandle(groupInfoRanking);
        setTouchHandle(groupInfoChallenge);
        setTouchHandle(groupInfoChat);
        setTouchHandle(groupInfoAnnounce);
        groupInfoMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // More stays checked while the popup is open; the popup's dismiss listener
                // unchecks it.
                groupInfoMore.setChecked(true);
                // Drops the popup below the More button, 10 pixels lower.
                mPopupWindow.showAsDropDown(v, 0, 10);
            }
        });

        groupInfoNeedVerify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClickFunction(FragUtils.FragID.GROUP_FUNCTION_APPLICANT);
                    // From this point, refresh broadcasts sent while the applicant screen handles
                    // requests reload the banner count and the challenge list.
                    initVerifyReceiver();
                }
            }
        });
    }

    /**
     * Created on first need and kept afterward; a non-null receiver means it has been set up, and
     * the flag tracks whether it is registered right now.
     */
    private BroadcastReceiver verifyReceiver;
    private boolean isRegisterVerifyReceiver = false;
    /**
     * Returns at once while the receiver is registered, so repeated taps never register it twice.
     */
    private void initVerifyReceiver() {
        if (isRegisterVerifyReceiver) {
            return;
        }
        verifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    // Must match the action in the filter below and in sendBroadcastRefreshClub.
                    // This view's own broadcasts also reach it, so after a join or a reply the
                    // lists reload.
                    if (action.equals("PREF_REFRESH_CLUBINFO"))
                    {
                        getClubApplicant();
                        getMyChallenges();
                    }
                }
            }
        };

        registerVerifyReceiver();
    }


    private void registerVerifyReceiver() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver((verifyReceiver),
                new IntentFilter("PREF_REFRESH_CLUBINFO")
        );

        isRegisterVerifyReceiver = true;
    }

    private void unregisterVerifyReceiver() {
        // Guarded by the flag so repeated detaches, or a detach before any registration, do
        // nothing.
        if (isRegisterVerifyReceiver == true) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                    verifyReceiver);
            isRegisterVerifyReceiver = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only when a receiver was created before and removed on an earlier
        // detach, so a view that is attached again resumes refreshing.
        if (verifyReceiver != null && !isRegisterVerifyReceiver) {
            registerVerifyReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super so no refresh reaches a detached view.
        unregisterVerifyReceiver();
        super.onDetachedFromWindow();
    }

    /**
     * Builds the popup and wires its five actions. member and setup ignore the tap, and keep the
     * popup open, while the group has no club info. leaveClub only asks for confirmation, and the
     * popup closes when the leave task finishes.
     */
    private void initMoreFrame() {

        groupMoreFunctionView = new GroupMoreFunctionView(mContext, null);
        groupMoreFunctionView.setOnViewClickListener(new GroupMoreFunctionView.ViewClickListener() {
            @Override
            public void member() {
                if (mGroup.getClubInfo() == null) {
                    return;
                }
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onClickFunction(FragUtils.FragID.GROUP_FUNCTION_MEMBERS);
                }

            }

            @Override
            public void notifySetup() {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onClickFunction(FragUtils.FragID.GROUP_FUNCTION_NOTIFICATION);
                }

            }

            @Override
            public void invite() {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onClickFunction(FragUtils.FragID.GROUP_FUNCTION_INVITE);
                }

            }

            @Override
            public void leaveClub() {
                displayConfirmDialog();
            }

            @Override
            public void setup() {
                if (mGroup.getClubInfo() == null) {
                    return;
                }
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onClickFunction(FragUtils.FragID.GROUP_FUNCTION_SETUP);
                }
            }
        });

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.BELOW, layoutFunctionFrame.getId());

        groupMoreFunctionView.setLayoutParams(rlp);
        // Width matches the parent and height wraps the content; the final true makes the popup
        // focusable so it receives key events.
        mPopupWindow = new PopupWindow(groupMoreFunctionView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The background wraps no bitmap, but having one lets outside touches dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clears the checked state when the popup closes, however it closes, so More is
                // not left highlighted.
                groupInfoMore.setChecked(false);
                groupInfoFunctions.clearCheck();
            }
        });
    }

    private void displayPasswordDialog() {
        // mContext must be an MWMainActivity, otherwise this cast throws.
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentPassword passDlg = new DialogFragmentPassword();
        passDlg.setConfirmPassword(mContext, clubPassword);
        passDlg.setConfirmListener(new DialogFragmentPassword.ConfirmListener() {
            @Override
            public void onConfirmPass() {
                // The join request is sent only after the dialog accepts the password.
                clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus.CLUB_JOIN);
            }
        });

        passDlg.show(ft, "DialogFragmentPassword");
    }

    private void displayConfirmDialog() {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager()
                .beginTransaction();

        SimpleConfirmDialogFragment leaveGroupDlg = new SimpleConfirmDialogFragment();
        leaveGroupDlg.setDisplayContent(mContext.getString(R.string.dlg_msg_leave_club), null, null);

        leaveGroupDlg.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                // On cancel nothing happens and the popup stays open.
                if (confirm) {
                    clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus.CLUB_LEAVE);
                }
            }
        });

        leaveGroupDlg.show(ft, "SimpleConfirmDialogFragment");
    }

    private void getClubApplicant() {
        // The result comes back through onFinish below because this view is the delegate.
        GetClubApplicantTask task = new GetClubApplicantTask(mContext, mGroup, null);
        task.delegate = this;
        task.execute();
    }

    /**
     * Makes the button momentary. Down checks it, so the RadioGroup reports its id. Up falls
     * through into the cancel case after functionClick, which unchecks it again. Returning true
     * consumes every event, so the normal click toggle never runs, and moves change nothing.
     */
    private void setTouchHandle(final RadioButton button) {
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.setChecked(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Reads the group's checked id, so it must run before the clearCheck
                        // below.
                        functionClick();
                    case MotionEvent.ACTION_CANCEL:
                        button.setChecked(false);
                        groupInfoFunctions.clearCheck();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Level 1: a non-clickable "under review" label. Level 2: accept and refuse buttons for an
     * invitation. Levels 3 and 10: no bar, and applicants and challenges load. Any other level,
     * such as 0 or -1: a join button. The method is also called again after task results, and each
     * call sets the listeners again.
     */
    private void initStatusBar(int level) {
        groupInfoStatusBar.setVisibility(VISIBLE);

        switch(level) {
            case 1:
                groupInfoConfirmVerify.setVisibility(GONE);
                groupInfoConfirmRefuse.setVisibility(GONE);
                groupInfoStatus.setVisibility(VISIBLE);
                groupInfoStatus.setClickable(false);
                groupInfoStatus.setText(mContext.getString(R.string.mwgroup_club_status_under_review));
                break;
            case 2:
                groupInfoConfirmVerify.setVisibility(VISIBLE);
                groupInfoConfirmRefuse.setVisibility(VISIBLE);
                groupInfoStatus.setVisibility(GONE);

                groupInfoConfirmVerify.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "1" accepts the invitation and "2" refuses it; replyCallback tells the
                        // two apart.
                        replyClubInvite("1");
                    }
                });
                groupInfoConfirmRefuse.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        replyClubInvite("2");
                    }
                });
                break;
            case 3:
            case 10:
                // Members see no bar. The bar was made visible above, so this call hides it again.
                groupInfoStatusBar.setVisibility(GONE);

                // load pending applicants and received challenges
                getClubApplicant();
                getMyChallenges();

                break;
            default:
                groupInfoConfirmVerify.setVisibility(GONE);
                groupInfoConfirmRefuse.setVisibility(GONE);
                groupInfoStatus.setVisibility(VISIBLE);
                groupInfoStatus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Password-protected clubs go through the dialog; open clubs send the join
                        // request directly.
                        if (clubPassword != null) {
                            displayPasswordDialog();
                        } else {
                            clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus.CLUB_JOIN);
                        }
                    }
                });
                break;
        }
    }

    /**
     * for got challenge
     */
    private void getMyChallenges() {
        // Fetches by club id, and the callback rebuilds the challenge rows.
        GetMyChallengesTask task = new GetMyChallengesTask(mContext, clubId);
        task.setTaskCallback(new GetMyChallengesTask.TaskCallback() {

            @Override
            public void onFinish(ArrayList<ChallengeInfo> challengeList) {
                displayMyChallenges(challengeList);
            }
        });
        task.execute();
    }

    private void displayMyChallenges(ArrayList<ChallengeInfo> challengeList) {
        // Removes old rows first so repeated refreshes do not duplicate them.
        if (groupInfoChallengeGot.getChildCount() > 0) {
            groupInfoChallengeGot.removeAllViews();
        }
        // A null or empty list leaves the container empty but does not change its visibility.
        if (challengeList != null && challengeList.size() > 0) {

            groupInfoChallengeGot.setVisibility(VISIBLE);

            for (ChallengeInfo info : challengeList) {
                int status = info.getChallengeStatus();
                // only challenges without header and with status 1 are shown.
                if (info.getChallengeHeader() == null) {
                    // With three header-less challenges of status 1, 2 and 1, two rows are added.
                    if (status == 1) {
                        challengeGotView = new ChallengeGotView(mContext, null, info);
                        challengeGotView.setViewListener(new ChallengeGotView.ViewListener() {

                            @Override
                            public void onClick(ChallengeInfo info) {
                                enterChallenge(info);
                            }
                        });
                        groupInfoChallengeGot.addView(challengeGotView);
                    }
                }
            }
        }
    }

    private void enterChallenge(ChallengeInfo info) {
        if (listener != null) {
            listener.onClick(info);
        }
    }

    /**
     * Levels 0 to 2 hide the challenge, announce and More buttons with INVISIBLE, which keeps
     * their space. Any other level, including -1, shows them. A club with child clubs loses More
     * entirely, whatever the level.
     */
    private void updateFunctions(int level) {

        switch (level) {
            case 0:
            case 1:
            case 2:
                groupInfoChallenge.setVisibility(INVISIBLE);
                groupInfoAnnounce.setVisibility(INVISIBLE);
                groupInfoMore.setVisibility(INVISIBLE);
                break;
            default:
                groupInfoChallenge.setVisibility(VISIBLE);
                groupInfoAnnounce.setVisibility(VISIBLE);
                groupInfoMore.setVisibility(VISIBLE);
                break;
        }

        if (childNumber != 0) {
            groupInfoMore.setVisibility(GONE);
        }
    }

    private void clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus action) {
        // The empty final argument is passed the same way for both join and leave.
        ClubStatusUpdateTask updateTask = new ClubStatusUpdateTask(mContext, clubId, action, "");
        updateTask.setDelegate(new ClubStatusUpdateTask.TaskDelegate() {
            @Override
            public void onFinish(ClubStatusUpdateTask.ClubStatus clubStatus, boolean success) {
                // A leave result always closes the popup. On success it broadcasts a refresh and
                // calls confirmRefused; a failure is only logged.
                switch (clubStatus) {
                    case CLUB_LEAVE:
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        if (!success) {
                            Log.d(TAG, "CLUB_LEAVE failed.");
                            break;
                        }
                        sendBroadcastRefreshClub();
                        if (listener != null) {
                            listener.confirmRefused();
                        }
                        break;
                    default:
                        if (success) {
                            // Password clubs become members at once, so the bar is handled as
                            // level 3 and all functions show. Other clubs move to the under-review
                            // state at level 1.
                            if (clubPassword != null) {
                                // Level 3 hides the bar and loads applicants and challenges.
                                initStatusBar(3);  // joined.
                                updateFunctions(3);
                                sendBroadcastRefreshClub();
                            } else {
                                initStatusBar(1); // application sent, under review.
                                sendBroadcastRefreshClub();
                            }
                        } else {
                            Log.d(TAG, "CLUB_JOIN failed.");
                        }
                        break;
                }
            }


        });
        updateTask.execute();
    }

    private void replyClubInvite(String status) {
        // The result returns through replyCallback because this view is the delegate.
        ReplyClubInviteTask task = new ReplyClubInviteTask(mContext, clubId, status, null);
        task.delegate = this;
        task.execute();
    }

    @Override
    public void replyCallback(boolean isReplySuccess, String status) {
        // A failed reply changes nothing, so the accept and refuse buttons stay available for
        // another try.
        if (isReplySuccess) {
            if (status == "1") {
                /* confirm */
                initStatusBar(3);
                // Accepting works like a successful join: member bar, full functions, then a
                // refresh.
                updateFunctions(3);
                sendBroadcastRefreshClub();
            } else {
                /* refuse */
                sendBroadcastRefreshClub();
                if (listener != null) {
                    // confirmRefused is shared by leaving the club and refusing an invitation.
                    listener.confirmRefused();
                }
            }
        }
    }

    @Override
    public void onFinish(ArrayList<ClubApplicants> applicants) {
        // The list must be non-null, because size() is called on it directly.
        int count = applicants.size();
        if (count > 0) {
            groupInfoNeedVerify.setVisibility(VISIBLE);
            // The count fills the tip string's format, so three applicants put 3 into the text.
            groupInfoApplicantTip.setText(String.format(mContext.getString(R.string.mwgroup_club_applicant_tip), count));
        } else {
            // Zero applicants hides the banner, for example after the last request has been
            // handled.
            groupInfoNeedVerify.setVisibility(GONE);
        }
    }

    /**
     * onClickFunction asks for a screen by FragID, confirmRefused follows a successful leave or
     * refusal, and onClick opens a received challenge.
     */
    public interface GroupInfoViewListener {
        void onClickFunction(FragUtils.FragID frag);
        void confirmRefused();
        void onClick(ChallengeInfo info);
    }

    private void functionClick() {
        if (listener != null) {
            FragUtils.FragID id;
            // Maps the momentarily checked button to a screen. No checked button (-1) or the
            // ranking button both open ranking.
            switch (groupInfoFunctions.getCheckedRadioButtonId()) {
                case R.id.viewGroupInfo_buttonChallenge:
                    // Listening starts here as well, so changes made from the challenge list
                    // refresh this view.
                    initVerifyReceiver(); // refresh when a challenge changes.
                    id = FragUtils.FragID.GROUP_FUNCTION_CHALLENGE_LIST;
                    break;
                case R.id.viewGroupInfo_buttonChat:
                    id = FragUtils.FragID.MESSAGE_NEW;
                    break;
                case R.id.viewGroupInfo_announce:
                    id = FragUtils.FragID.GROUP_FUNCTION_ANNOUNCE;
                    break;
                case R.id.viewGroupInfo_buttonRanking:
                default:
                    id = FragUtils.FragID.GROUP_FUNCTION_RANKING;
                    break;
            }
            listener.onClickFunction(id);
        }
    }

    private void sendBroadcastRefreshClub() {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_CLUBINFO");
        // Local only; this view's own receiver, when registered, reacts to it by reloading
        // applicants and challenges.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
