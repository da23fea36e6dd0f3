/*
 * Shows the plan sessions from GetTrainingPlanTask in a list and switches the screen between its
 * with-plan and no-plan states. onViewCreated wires the list and the setup and delete buttons,
 * starts GetUserRunLevel, and calls loadPlan. loadPlan first clears the user's stored sessions
 * when the PLAN_PREFS flag marks them stale, then runs the task. The task's callback fills
 * SessionAdapter, shows either the empty text with the setup button or the delete button, and
 * scrolls to today's session. Deleting goes through a confirmation dialog, then
 * DeleteTrainingPlanTask, then loadPlan again. sessionAmount is shared with the detail screen.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.challenge.contents.TrainingPlan;
import com.miviria.challenge.frgs.utils.DeleteTrainingPlanTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetTrainingPlanTask;
import com.miviria.challenge.frgs.utils.GetUserRunLevel;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.utils.prefs.MwPref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user's training plan: one row per session (date, week and day of the plan, title,
 * distance and time, done or not), scrolled to today. A row opens the session's detail. Without a
 * plan the screen offers to set one up; with a plan it can be deleted. Also refreshes the user's
 * run level and paces (GetUserRunLevel), which the session detail shows.
 */
public class TrainingPlanFragment extends MWFragment implements GetTrainingPlanTask.TaskCallback {
    private static final String TAG = TrainingPlanFragment.class.getSimpleName();
    /** Shared with the plan tasks: planAlreadyParse false means the stored sessions are stale. */
    static final String PLAN_PREFS = "trainingPlanSetupMisc";

    private Context mContext;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView textViewEmpty;
    private Button buttonSetup;
    private Button buttonDelete;
    /**
     * Holds its own copy of the sessions. Its positions are the numbers row clicks pass on to the
     * detail screen.
     */
    private SessionAdapter adapter;

    public TrainingPlanFragment() { }

    public static TrainingPlanFragment newInstance() {
        return new TrainingPlanFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_training_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.fragTrainingPlan_list);
        progressBar = (ProgressBar) view.findViewById(R.id.fragTrainingPlan_loading);
        textViewEmpty = (TextView) view.findViewById(R.id.fragTrainingPlan_empty);
        buttonSetup = (Button) view.findViewById(R.id.fragTrainingPlan_setup);
        buttonDelete = (Button) view.findViewById(R.id.fragTrainingPlan_delete);

        adapter = new SessionAdapter();
        listView.setAdapter(adapter);
        // The row position is passed as the detail screen's argument. That screen reloads the plan
        // and indexes it by this position, so both lists must come back in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TRAINING_PLAN_DETAIL, false, true, Integer.valueOf(position));
            }
        });
        // Setup is offered only in the no-plan state, since the callback hides this button
        // whenever sessions exist.
        buttonSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TRAINING_PLAN_SETUP, false, true, null);
            }
        });
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        // All three stay hidden until the first load finishes, so neither state flashes up while
        // loading.
        textViewEmpty.setVisibility(View.GONE);
        buttonSetup.setVisibility(View.GONE);
        buttonDelete.setVisibility(View.GONE);

        // Started next to the plan load. Nothing here waits for it or reads its result.
        new GetUserRunLevel(mContext).execute();
        loadPlan();
    }

    /**
     * A plan created since the last download leaves the stored sessions stale; they are dropped
     * first so GetTrainingPlanTask downloads the new plan.
     */
    private void loadPlan() {
        progressBar.setVisibility(View.VISIBLE);
        final SharedPreferences prefs = mContext.getSharedPreferences(PLAN_PREFS, Context.MODE_PRIVATE);
        final MwPref pref = ((MWMainActivity) mContext).getPref();
        // Without a uid no plan can be cleared or loaded. The callback is called directly with NG
        // and an empty list, which gives the failure toast and the no-plan state.
        final String uid = pref != null ? pref.getUid() : null;
        if (uid == null) {
            onGetTrainingPlanTaskFinish(TaskResult.NG, new ArrayList<TrainingPlan>());
            return;
        }
        // A missing flag reads as true, so the stored sessions are used as they are.
        if (prefs.getBoolean("planAlreadyParse", true)) {
            startPlanTask();
            return;
        }
        // The delete runs off the main thread. The task starts in onPostExecute, only after the
        // delete has finished, so it never reads the stale rows. A failed delete only prints its
        // stack trace, and loading still goes on.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    new MyTrainingPlanProviderUtilsImpl(mContext).deleteByUserId(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                startPlanTask();
            }
        }.execute();
    }

    private void startPlanTask() {
        GetTrainingPlanTask task = new GetTrainingPlanTask(mContext);
        task.hook(this);
        task.execute();
    }

    @Override
    public void onGetTrainingPlanTaskFinish(TaskResult result, ArrayList<TrainingPlan> ret) {
        // The callback can arrive after the fragment left or its view was destroyed. The views
        // must then not be touched.
        if (!isAdded() || getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // A failed load still goes on to fill the list with whatever came back. setSessions turns
        // a null list into an empty one.
        if (result != TaskResult.OK) {
            Toast.makeText(mContext, R.string.frgs_load_failed, Toast.LENGTH_SHORT).show();
        }
        adapter.setSessions(ret);
        // hasPlan follows the adapter, so a failed load with no sessions shows the setup button.
        boolean hasPlan = adapter.getCount() > 0;
        textViewEmpty.setVisibility(hasPlan ? View.GONE : View.VISIBLE);
        buttonSetup.setVisibility(hasPlan ? View.GONE : View.VISIBLE);
        buttonDelete.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        if (hasPlan) {
            // Scrolls the list so that today's session, or the last one, is at the top.
            listView.setSelection(indexOfToday(ret));
        }
    }

    /** The first session from today on, or the last one when the plan is over. */
    private static int indexOfToday(ArrayList<TrainingPlan> plans) {
        // Fixed-width year-month-day strings sort in calendar order, so compareTo tells before,
        // same day and after apart.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (int i = 0; i < plans.size(); i++) {
            String date = plans.get(i).getDate();
            // A null date is skipped. The first date equal to or later than today wins, so today's
            // own session is chosen when there is one.
            if (date != null && date.compareTo(today) >= 0) {
                return i;
            }
        }
        // With no session from today on, the last session is chosen. An empty list would give 0,
        // but this method is only called when sessions exist.
        return Math.max(0, plans.size() - 1);
    }

    private void confirmDelete() {
        // Nothing is deleted until the positive button is pressed. Cancel just closes the dialog.
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.frgs_plan_confirm_delete)
                .setPositiveButton(R.string.frgs_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePlan();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deletePlan() {
        // The spinner shows during the delete. The reload afterwards hides it again.
        progressBar.setVisibility(View.VISIBLE);
        DeleteTrainingPlanTask task = new DeleteTrainingPlanTask(mContext);
        task.hook(new DeleteTrainingPlanTask.TaskCallback() {
            @Override
            public void onDeleteTrainingPlanTaskFinish() {
                // Reloads only while the view exists. The reload then redraws the screen from
                // whatever sessions remain.
                if (isAdded() && getView() != null) {
                    loadPlan();
                }
            }
        });
        task.execute();
    }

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
     * Returns 0, and msgDispatch below ignores every message.
     */
    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * "12.0 km · 60 min", leaving out a zero distance or time.
     */
    static String sessionAmount(TrainingPlan plan) {
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps a dot as the decimal separator whatever the device language, and one
        // decimal is shown, so 12 gives 12.0 km.
        if (plan.getDistance() > 0) {
            sb.append(String.format(Locale.US, "%.1f km", plan.getDistance()));
        }
        // Each part is added only when present, with a separator only between parts. A session
        // with none of the three gives an empty string, which the detail screen hides.
        if (plan.getDuration() > 0) {
            if (sb.length() > 0) {
                sb.append(" · ");
            }
            sb.append(plan.getDuration() / 60).append(" min");
        }
        // The pace string is shown as stored, followed by /km.
        if (!TextUtils.isEmpty(plan.getPace())) {
            if (sb.length() > 0) {
                sb.append(" · ");
            }
            sb.append(plan.getPace()).append(" /km");
        }
        return sb.toString();
    }

    /**
     * Backed by a private list that setSessions replaces as a whole before notifying the ListView.
     */
    private class SessionAdapter extends BaseAdapter {
        private final ArrayList<TrainingPlan> sessions = new ArrayList<>();

        void setSessions(ArrayList<TrainingPlan> list) {
            sessions.clear();
            if (list != null) {
                sessions.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public TrainingPlan getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not stay tied to a session across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set each time. Setting a blank status means a
            // recycled done row does not keep its label.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_training_plan, parent, false);
            }
            TrainingPlan plan = sessions.get(position);
            ((TextView) convertView.findViewById(R.id.itemTrainingPlan_date)).setText(plan.getDate());
            ((TextView) convertView.findViewById(R.id.itemTrainingPlan_weekDay)).setText(
                    mContext.getString(R.string.frgs_plan_week_day, plan.getWeek(), plan.getDay()));
            ((TextView) convertView.findViewById(R.id.itemTrainingPlan_title)).setText(plan.getTitle());
            ((TextView) convertView.findViewById(R.id.itemTrainingPlan_amount)).setText(sessionAmount(plan));
            ((TextView) convertView.findViewById(R.id.itemTrainingPlan_status)).setText(
                    plan.getStatus() != 0 ? mContext.getString(R.string.frgs_plan_done) : "");
            return convertView;
        }
    }
}
