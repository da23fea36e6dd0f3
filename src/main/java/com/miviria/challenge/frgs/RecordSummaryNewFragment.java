/*
 * Shows a person's record summaries as one flat list (the overall summary, then each year followed
 * by its months) and opens a detail screen for the tapped row. newInstance copies the person's id,
 * name, profile and personal flag in. If none is given, preCheck falls back to the signed-in
 * profile from preferences, which needs onAttach to have run first. After the views are found,
 * initTab sets the title and the add button by the personal flag. initList then wires the adapter
 * and starts GetRecordSummaryTask, whose callback flattens the result and hides the loading
 * layout. Tapped rows are routed by their summary type to the host activity's replaceFragment.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.datas.RecordSummaryData;
import com.miviria.challenge.datas.RecordSummaryNew;
import com.miviria.challenge.datas.RecordSummaryNewAdapter;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetEpsonSyncStatusTask;
import com.miviria.challenge.frgs.utils.GetRecordSummaryTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordSummaryNewFragment extends MWFragment {

    private static final String TAG = "RecordSummaryNewFragment";

    UserProfile userProfile;
    String userName;

    /**
     * uid -1 means no person was passed in; preCheck replaces it with the signed-in user's id
     * before anything reads it.
     */
    long uid = -1;
    /**
     * False marks the signed-in user's own view, which gets the sync-status title and the add
     * button; true shows another person's daily title.
     */
    boolean isPersonal = true;

    //view
    private LinearLayout layoutLoading, layoutAdd;
    private TextView textViewTitle;
    private ListView listView;
    //sup
    private Context mContext;
    private MwPref mwPref;
    //adapter
    private RecordSummaryNewAdapter recordSummaryNewAdapter;

    public static RecordSummaryNewFragment newInstance(HomeFragment.Personal personal){
        RecordSummaryNewFragment recordSummaryNewFragment = new RecordSummaryNewFragment();
        // A null personal leaves every default in place, so preCheck later loads the signed-in
        // user's profile instead.
        if(personal != null){
            recordSummaryNewFragment.userProfile = personal._user_profile;
            recordSummaryNewFragment.userName = personal._personal_name;
            recordSummaryNewFragment.uid = personal._personal_id;
            recordSummaryNewFragment.isPersonal = personal._is_personal;
        }
        return recordSummaryNewFragment;
    }

    public static RecordSummaryNewFragment newInstance() {
        return new RecordSummaryNewFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // mwPref must be set here because preCheck, called from onCreateView, reads it; the cast
        // assumes the host is MWMainActivity.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before any view is set up, so uid, userName and isPersonal are settled by the time
        // initTab and loadSummary read them.
        preCheck();
        return inflater.inflate(R.layout.frag_record_summary_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message message) {

    }

    @Override
    public int msgId() {
        return 598022;
    }

    @Override
    public void onResume() {
        // The fragment is registered with the host activity only while resumed; onPause removes it
        // again.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void findViews(View view){
        textViewTitle = view.findViewById(R.id.fragRecordSummaryNew_title);
        layoutAdd = view.findViewById(R.id.fragRecordSummaryNew_add);
        listView = view.findViewById(R.id.fragRecordSummaryNew_list);
        layoutLoading = view.findViewById(R.id.fragRecordSummaryNew_loading);
    }

    private void initViews(){
        // The loading layout stays visible until the summary task's callback reaches refreshList.
        layoutLoading.setVisibility(View.VISIBLE);
        initTab();
        initList();
    }

    /**
     * The title changes only while a sync is running; otherwise the default title set in initTab
     * stays.
     */
    private void checkEpsonStatus() {
        GetEpsonSyncStatusTask task = new GetEpsonSyncStatusTask(mContext);
        task.setupTaskCallback(new GetEpsonSyncStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSyncing, long syncCount) {
                if (isSyncing) {
                    refreshTitle("Epson", syncCount);
                }
            }
        });
        task.execute();
    }

    private void refreshTitle(String brand, long count) {
        // For example, a brand and a count of 3 fill the item_syncing_count format, while a count
        // of 0 restores the plain daily-tab title.
        if (count > 0) {
            textViewTitle.setText(String.format(mContext.getString(R.string.item_syncing_count), brand, count));
        } else {
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
        }
    }

    private void initList(){
        recordSummaryNewAdapter = new RecordSummaryNewAdapter(mContext);
        listView.setAdapter(recordSummaryNewAdapter);
        loadSummary();

        // Row types come from parseSummaryNew: 0 is the overall summary, 1 a year and 2 a month.
        recordSummaryNewAdapter.setAdapterListener(recordSummaryNew -> {
            int type = recordSummaryNew.getSummaryType();
            Data userData = prepareUserData(recordSummaryNew);
            switch (type){
                case 0:
                    // A constant flag chooses between the summary-info screen and the
                    // best-documentary screen for the overall row.
                    if(Consts.NEW_SUMMARY_INFO){
                        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SUMMARY_INFO, false, true, userData);
                    }else {
                        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.BEST_DOCUMENTARY, false, true, userData);
                    }
                    break;
                case 1:
                    ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SUMMARY_YEAR, false, true, userData);
                    break;
                // Month rows (type 2) land here. Their Data is copied field by field into a
                // RecordSummaryData for the selection screen, and nothing happens if the context
                // is not the main activity.
                default:
                    if(mContext != null && mContext instanceof MWMainActivity) {
                        RecordSummaryData recordSummaryData = new RecordSummaryData();
                        recordSummaryData._personal_name = userName;
                        recordSummaryData._personal_id = uid;
                        recordSummaryData._is_personal = isPersonal;
                        recordSummaryData._user_profile = userProfile;
                        recordSummaryData.year= userData.year;
                        recordSummaryData.month = userData.month;
                        recordSummaryData.type = userData.type;
                        recordSummaryData.recordSummary = userData.recordSummary;
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SUMMARY_SELECT, false, true, recordSummaryData);
                    }
                    break;
            }
        });
    }

    /**
     * Bundles the shown person with the tapped row's year, month, type and the row itself, so the
     * next screen receives both.
     */
    private Data prepareUserData(RecordSummaryNew recordSummaryNew){
        Data data = new Data();
        data._personal_id = uid;
        data._personal_name = userName;
        data._is_personal = isPersonal;
        data._user_profile = userProfile;
        data.year = recordSummaryNew.getYear();
        data.month = recordSummaryNew.getMonth();
        data.type = recordSummaryNew.getSummaryType();
        data.recordSummary = recordSummaryNew;
        return data;
    }

    /**
     * Non-static holder passed to replaceFragment; its defaults match the fragment's own uid and
     * isPersonal defaults.
     */
    public class Data{
        long _personal_id = -1;
        String _personal_name;
        boolean _is_personal = true;
        UserProfile _user_profile;
        int year;
        int month;
        int type;
        RecordSummaryNew recordSummary;
    }

    private void loadSummary(){
        GetRecordSummaryTask task = new GetRecordSummaryTask(mContext, String.valueOf(uid));
        task.setTaskCallback(new GetRecordSummaryTask.TaskCallback() {
            @Override
            public void onFinish(RecordSummaryNew result) {
                refreshList(result);
            }
        });
        task.execute();
    }

    /**
     * The loading layout is hidden even for a null result, in which case the list stays empty.
     */
    private void refreshList(RecordSummaryNew result){
        parseSummaryNew(result);
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Flattens the tree depth-first. For example, an overall summary with two years of three
     * months each gives nine rows: overall, year one, its three months, year two, its three
     * months.
     */
    private void parseSummaryNew(RecordSummaryNew recordSummaryNew){
        if(recordSummaryNew != null) {
            ArrayList<RecordSummaryNew> summaryNews = new ArrayList<>();
            // Each item's type is overwritten here, and the click listener in initList depends on
            // these values.
            recordSummaryNew.setSummaryType(0);
            summaryNews.add(recordSummaryNew);
            // years
            if(recordSummaryNew.getSummaryYears() != null && recordSummaryNew.getSummaryYears().size() > 0){
                for(RecordSummaryNew.RecordSummaryYear recordSummaryYear : recordSummaryNew.getSummaryYears()){
                    recordSummaryYear.setSummaryType(1);
                    summaryNews.add(recordSummaryYear);
                    // months
                    if(recordSummaryYear.getSummaryMonth() != null && recordSummaryYear.getSummaryMonth().size() > 0){
                        for(RecordSummaryNew recordSummaryMonth : recordSummaryYear.getSummaryMonth()){
                            recordSummaryMonth.setSummaryType(2);
                            summaryNews.add(recordSummaryMonth);
                        }
                    }
                }
            }
            recordSummaryNewAdapter.add(summaryNews, true);
        }
    }

    private void initTab(){
        // isPersonal is false only for the signed-in user's own summaries (see preCheck), so this
        // branch adds sync status and the add button.
        if(!isPersonal) {
            checkEpsonStatus();
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
            layoutAdd.setVisibility(View.VISIBLE);
            layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                    Intent intent = new Intent(getActivity(), RecordEditActivity.class);
                    startActivity(intent);
                }
            });
        }else{
            layoutAdd.setVisibility(View.GONE);
            // Fills the personal_daily format with the shown person's name.
            textViewTitle.setText(String.format(mContext.getString(R.string.personal_daily), userName));
        }
    }
    /**
     * Long.parseLong throws if the stored profile's uid is not a decimal number.
     */
    private void preCheck() {
        if (uid == -1) { // no user given: fall back to the signed-in user's own profile
            UserProfile userProfile = mwPref.getUserProfile();
            uid = Long.parseLong(userProfile.uid);
            userName = userProfile.name;
            isPersonal = false;
            this.userProfile = userProfile;
        }
    }
}
