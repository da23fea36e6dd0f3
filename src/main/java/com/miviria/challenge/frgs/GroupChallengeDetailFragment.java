/*
 * Shows one challenge's header and its challengers in a single ListView: the header view is a
 * non-selectable list header, and the challenger rows come from the inner adapter. onViewCreated
 * picks one of three paths. With a ChallengeInfo already set, it fills the header and fetches the
 * challengers at once. With only an id, it first runs GetChallengeInfoTask, whose callback then
 * takes those same two steps. With neither, it only hides the progress bar. challengeId and
 * challengeInfo are shared state, set by a factory, by the arguments bundle or by the load
 * callback, and both task callbacks do nothing once the fragment is detached or has no view.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ChallengeInfo;
import com.miviria.challenge.datas.ChallengeUser;
import com.miviria.challenge.frgs.utils.GetChallengeInfoTask;
import com.miviria.challenge.frgs.utils.GetFinishChallengersTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ChallengerItemView;

import java.util.ArrayList;
import java.util.Date;

/**
 * One challenge: its name, medal, period, goal, description, participants and the signed-in
 * user's progress, then the challengers (finishers first, with the section headers the server
 * sends) as ChallengerItemView rows. Opened with the ChallengeInfo of a list row, or with a
 * challenge id (from a push or a link), in which case the challenge is loaded first.
 */
public class GroupChallengeDetailFragment extends MWFragment {
    private static final String TAG = GroupChallengeDetailFragment.class.getSimpleName();
    /**
     * Bundle key under which both factories store the id, so a fragment rebuilt from its arguments
     * can still find its challenge.
     */
    private static final String ARG_CHALLENGE_ID = "challengeId";

    private Context mContext;
    /**
     * Held only in memory: the arguments carry just the id, so a fragment re-created from its
     * arguments has a null challengeInfo and takes the load-by-id path.
     */
    private ChallengeInfo challengeInfo;
    private String challengeId;

    private ProgressBar progressBar;
    private ListView listView;
    private View headerView;
    private ImageView imageViewMedal;
    private TextView textViewName, textViewPeriod, textViewGoal, textViewDescription,
            textViewParticipants, textViewProgress, textViewChallengersTitle, textViewEmpty;
    private ChallengerAdapter challengerAdapter;

    public GroupChallengeDetailFragment() { }

    /**
     * A null info leaves challengeId null and stores null in the bundle, so onViewCreated starts
     * no load and only hides the progress bar.
     */
    public static GroupChallengeDetailFragment newInstance(ChallengeInfo info) {
        GroupChallengeDetailFragment f = new GroupChallengeDetailFragment();
        f.challengeInfo = info;
        if (info != null) {
            f.challengeId = info.getChallengeId();
        }
        Bundle args = new Bundle();
        args.putString(ARG_CHALLENGE_ID, f.challengeId);
        f.setArguments(args);
        return f;
    }

    public static GroupChallengeDetailFragment newInstance(String challengeId) {
        GroupChallengeDetailFragment f = new GroupChallengeDetailFragment();
        f.challengeId = challengeId;
        Bundle args = new Bundle();
        args.putString(ARG_CHALLENGE_ID, challengeId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the inflater, the tasks, the toasts and the string lookups, all of which run
        // after attach.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_challenge_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.fragGroupChallengeDetail_loading);
        listView = (ListView) view.findViewById(R.id.fragGroupChallengeDetail_list);

        // Inflated with the list as parent only for its layout params; addHeaderView(..., false)
        // then makes the header row unselectable. The header is not part of the adapter, so the
        // adapter's count and positions cover only challengers.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.view_group_challenge_header, listView, false);
        imageViewMedal = (ImageView) headerView.findViewById(R.id.viewGroupChallengeHeader_medal);
        textViewName = (TextView) headerView.findViewById(R.id.viewGroupChallengeHeader_name);
        textViewPeriod = (TextView) headerView.findViewById(R.id.viewGroupChallengeHeader_period);
        textViewGoal = (TextView) headerView.findViewById(R.id.viewGroupChallengeHeader_goal);
        textViewDescription = (TextView) headerView.findViewById(R.id.viewGroupChallengeHeader_description);
        textViewParticipants = (TextView) headerView.findViewById(R.id.viewGroupChallengeHeader_participants);
        textViewProgress = (TextView) headerView.findViewById(R.id.viewGroupChallengeHeader_progress);
        textViewChallengersTitle = (TextView) headerView.findViewById(R.id.viewGroupChallengeHeader_challengersTitle);
        textViewEmpty = (TextView) headerView.findViewById(R.id.viewGroupChallengeHeader_empty);
        listView.addHeaderView(headerView, null, false);

        challengerAdapter = new ChallengerAdapter();
        listView.setAdapter(challengerAdapter);
        // INVISIBLE rather than GONE: the header keeps its space but shows no stale text until
        // showChallenge fills it.
        headerView.setVisibility(View.INVISIBLE);
        textViewEmpty.setVisibility(View.GONE);

        // A factory sets challengeId directly; after re-creation only the arguments hold it.
        if (challengeId == null && getArguments() != null) {
            challengeId = getArguments().getString(ARG_CHALLENGE_ID);
        }
        if (challengeInfo != null) {
            showChallenge();
            loadChallengers();
        } else if (challengeId != null) {
            loadChallenge();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadChallenge() {
        progressBar.setVisibility(View.VISIBLE);
        GetChallengeInfoTask task = new GetChallengeInfoTask(mContext, challengeId);
        task.setTaskCallback(new GetChallengeInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOK, ChallengeInfo challenge) {
                // The task can finish after the user has left; without this check the callback
                // would touch the views of a destroyed screen.
                if (!isAdded() || getView() == null) {
                    return;
                }
                // On failure the header stays invisible, so the screen shows only the toast and an
                // empty list.
                if (isOK && challenge != null) {
                    challengeInfo = challenge;
                    showChallenge();
                    loadChallengers();
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, R.string.frgs_load_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    private void loadChallengers() {
        // Both callers set challengeId first (showChallenge copies it from challengeInfo), so this
        // is null only when the challenge itself carries no id.
        if (challengeId == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        GetFinishChallengersTask task = new GetFinishChallengersTask(mContext, challengeId);
        task.setTaskCallback(new GetFinishChallengersTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<ChallengeUser> challengeUsers) {
                if (!isAdded() || getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // setUsers treats a null list as empty, so a failed fetch shows the empty text
                // instead of crashing.
                challengerAdapter.setUsers(challengeUsers);
                // The header is not counted here, so zero means no challengers at all.
                textViewEmpty.setVisibility(challengerAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        task.execute();
    }

    /**
     * Fills the header from challengeInfo. Units follow the challenge type as the list rows show
     * them: types 1 and 2 count times, type 6 is a percentage, the others are kilometres.
     */
    private void showChallenge() {
        if (challengeId == null) {
            // Covers a ChallengeInfo given without an id argument, so loadChallengers, which runs
            // right after, has an id to request.
            challengeId = challengeInfo.getChallengeId();
        }
        headerView.setVisibility(View.VISIBLE);
        textViewName.setText(challengeInfo.getChallengeName());

        String unit;
        // Unit suffix used for the goal and progress texts. For example, type 2 with goal 10 shows
        // "10.0" followed by the times string, while type 3 falls to the default and shows "10.0
        // km", with its own leading space.
        switch (challengeInfo.getChallengeType()) {
            case 1:
            case 2:
                unit = mContext.getString(R.string.times);
                break;
            case 6:
                unit = "%";
                break;
            default:
                unit = " km";
                break;
        }

        long start = challengeInfo.getStartTime();
        long end = challengeInfo.getEndTime();
        String period = formatDate(start);
        // An end of 0 or less means no end is set, so only the start date is shown.
        if (end > 0) {
            // The end is the first second after the last day.
            period = period + " ~ " + formatDate(end - 1);
        }
        textViewPeriod.setText(period);

        if (challengeInfo.getHasGoal() != 0) {
            textViewGoal.setVisibility(View.VISIBLE);
            // One decimal in the device's default locale, e.g. a goal of 12.34 becomes "12.3".
            textViewGoal.setText(mContext.getString(R.string.frgs_challenge_goal,
                    String.format("%.1f", challengeInfo.getChallengeGoal()) + unit));
        } else {
            textViewGoal.setVisibility(View.GONE);
        }

        String description = challengeInfo.getDescriptionNew();
        if (!TextUtils.isEmpty(description)) {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(description);
        } else {
            textViewDescription.setVisibility(View.GONE);
        }

        // challenge_participated_in must contain one format specifier that accepts the value
        // getTotalPeople returns.
        textViewParticipants.setText(String.format(mContext.getString(R.string.challenge_participated_in),
                challengeInfo.getTotalPeople()));

        // The signed-in user's own progress: achieved, the remaining value toward the goal, or the
        // accumulated value of a challenge without a goal.
        String progress;
        // The order of checks matters: an achieved challenge shows the congratulation even if it
        // has a goal, and only a type 6 challenge without a goal shows a percentage.
        if (challengeInfo.getAchieveTime() > 0) {
            progress = String.format(mContext.getString(R.string.challenge_achieve_congratulation),
                    challengeInfo.getChallengeName());
        } else if (challengeInfo.getHasGoal() != 0) {
            progress = mContext.getString(R.string.challenge_less) + " "
                    + String.format("%.1f", challengeInfo.getRemainValue()) + unit;
        } else if (challengeInfo.getChallengeType() == 6) {
            progress = mContext.getString(R.string.item_weight_loss) + " "
                    + String.format("%.1f", challengeInfo.getCurrentValuePercent()) + unit;
        } else {
            progress = mContext.getString(R.string.challenge_accumulate) + " "
                    + String.format("%.1f", challengeInfo.getCurrentValue()) + unit;
        }
        textViewProgress.setText(progress);

        String medal = challengeInfo.getMedalUrl();
        // With no medal URL the image view is hidden, so no previous medal or placeholder shows.
        if (!TextUtils.isEmpty(medal)) {
            imageViewMedal.setVisibility(View.VISIBLE);
            UtilsMgr.getImageLoader(mContext).displayImage(medal, imageViewMedal, UtilsMgr.getDisplayOptions(), null);
        } else {
            imageViewMedal.setVisibility(View.GONE);
        }
        textViewChallengersTitle.setText(R.string.frgs_challengers);
    }

    /** secTime is in seconds, shown in the device's time zone. */
    private String formatDate(long secTime) {
        // Seconds are multiplied by 1000 in long arithmetic because Date takes milliseconds.
        return DateFormat.format("yyyy/MM/dd", new Date(secTime * 1000)).toString();
    }

    /**
     * The fragment is registered with the activity only while resumed; onPause undoes it, so the
     * two calls must stay paired.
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

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * Challenger rows, each bound by a ChallengerItemView against this challenge.
     */
    private class ChallengerAdapter extends BaseAdapter {
        /**
         * Owned by the adapter and replaced as a whole by setUsers; the task's list is copied in,
         * not kept.
         */
        private final ArrayList<ChallengeUser> users = new ArrayList<>();

        void setUsers(ArrayList<ChallengeUser> list) {
            users.clear();
            if (list != null) {
                users.addAll(list);
            }
            // Without this call the ListView would keep drawing the old count and rows.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero until a challenge is known, because each row is bound against challengeInfo and
            // would otherwise receive null.
            return challengeInfo == null ? 0 : users.size();
        }

        @Override
        public ChallengeUser getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable across setUsers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new binder is built on every call and given convertView; whether a recycled row is
            // reused is decided inside ChallengerItemView.
            ChallengerItemView itemView = new ChallengerItemView(mContext, convertView, users.get(position), challengeInfo);
            return itemView.getView();
        }
    }
}
