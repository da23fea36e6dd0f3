/*
 * Lists training totals per month, either for the signed-in user or for another person passed in
 * through newInstance. onCreateView settles which person to show, then starts GetRecordSummary,
 * which delivers rows into the adapter through add. onViewCreated sets the title and shows the
 * add-record button only for the user's own list. Tapping a row packs the person and that row's
 * year and month into a Data object and opens the month-detail screen. The static _user is shared
 * by every instance, and the two newInstance methods and onCreateView all write it.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.datas.RecordSummary;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetRecordSummary;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordSummaryFragment extends Fragment {

    private RecordSummaryAdapter mAdapter;
    private Context mContext;
    private TextView textViewTitle, addRecord;
    private LinearLayout loadingLayout;
    private ListView list;
    /**
     * _personal_id stays -1 until a person is given; onCreateView reads -1 as "show the signed-in
     * user".
     */
    boolean _is_personal_psf = false;
    long _personal_id = -1;
    String _personal_name;
    /**
     * Static, so the latest value from newInstance or onCreateView is seen by every instance.
     */
    static UserProfile _user;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    public void onResume(){
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }
    public void onPause(){
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is created before the task starts, because the task delivers its rows into
        // it.
        mAdapter = new RecordSummaryAdapter();
        Bundle args = getArguments();
        // The arguments restore the person after the fragment is recreated, when the fields set
        // directly in newInstance are lost.
        if(args != null) {
            _personal_id = args.getLong("personal_id", -1);
            _personal_name = args.getString("personal_name");
            _is_personal_psf = args.getBoolean("is_personal", false);
        }
        // With no person given, for example after newInstance(), the user's own uid and name are
        // used and the title reads as the user's own list.
        if(_personal_id == -1) {
            MWMainActivity act = (MWMainActivity) mContext;
            MwPref pref = act.getPref();
            UserProfile uprof = pref.getUserProfile();
            _personal_id = Long.parseLong(uprof.uid);
            _personal_name = uprof.name;
            _is_personal_psf = false;
            _user = uprof;
        } else if(_user == null) {
            _user = ((MWMainActivity) mContext).getPref().getUserProfile();
        }
        GetRecordSummary task = new GetRecordSummary(mContext, _personal_id, mAdapter);
        task.execute();
        return inflater.inflate(R.layout.frag_record_summary,container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTitle = (TextView) view.findViewById(R.id.recordSummaryFrag_title);
        addRecord = (TextView) view.findViewById(R.id.recordSummaryFrag_addRecord);
        loadingLayout = (LinearLayout) view.findViewById(R.id.recordSummaryFrag_loadingLayout);
        list = (ListView) view.findViewById(R.id.recordSummaryFrag_list);

        addRecord.setVisibility(View.GONE);
        // Add-record appears only when the list shown is the user's own.
        if(_user.uid != null && Long.parseLong(_user.uid) == _personal_id){
            addRecord.setVisibility(View.VISIBLE);
            addRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current screen is popped before the edit activity starts.
                    getActivity().onBackPressed();
                    Intent i = new Intent(getActivity(),
                            RecordEditActivity.class);
                    startActivity(i);
                }
            });
        }
        list.setAdapter(mAdapter);

        if(!_is_personal_psf){
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
        }else{
            String title = mContext.getString(R.string.personal_daily);
            // Puts the person's name into the personal title format string.
            title = String.format(title, _personal_name);
            textViewTitle.setText(title);
        }
    }

    /**
     * Copies the person into fields and arguments and replaces the shared static profile. A null
     * argument gives the same result as newInstance().
     */
    public static RecordSummaryFragment newInstance(HomeFragment.Personal data){
        RecordSummaryFragment rsf = new RecordSummaryFragment();
        if(data != null){
            rsf._personal_name = data._personal_name;
            rsf._personal_id = data._personal_id;
            rsf._is_personal_psf = data._is_personal;
            _user = data._user_profile;
            Bundle args = new Bundle();
            args.putLong("personal_id", data._personal_id);
            args.putString("personal_name", data._personal_name);
            args.putBoolean("is_personal", data._is_personal);
            rsf.setArguments(args);
        }
        return rsf;
    }

    public static RecordSummaryFragment newInstance(){
        RecordSummaryFragment rsf = new RecordSummaryFragment();
        return rsf;
    }

    /**
     * Payload handed to the month-detail screen. year and month come from the tapped row and the
     * other fields from this fragment.
     */
    public class Data{
        long _personal_id = -1;
        String _personal_name;
        boolean _is_personal = true;
        UserProfile _user_profile;
        int year;
        int month;
    }

    public class RecordSummaryAdapter extends BaseAdapter {
        private ArrayList<RecordSummary> list;

        public class ViewHolder {
            RelativeLayout recordSummaryItem;
            ImageView image;
            TextView runDist, monthOfYear, sportCount;

        }

        @Override
        public int getCount() {
            // Returns zero until the first add call supplies a list.
            if(list != null)
                return list.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // Assumes the list has been loaded; getCount keeps the list view from asking for items
            // before that.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when none can be reused, and its holder is stored as
            // the view's tag for later calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_record_summary, null);
                // set up the ViewHolder
                viewHolder = new ViewHolder();
                // Find views by ID

                viewHolder.recordSummaryItem = (RelativeLayout) convertView.findViewById(R.id.recordSummaryItem);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.recordSummaryItem_image);
                viewHolder.runDist = (TextView) convertView.findViewById(R.id.recordSummaryItem_runDist);
                viewHolder.monthOfYear = (TextView) convertView.findViewById(R.id.recordSummaryItem_monthOfYear);
                viewHolder.sportCount = (TextView) convertView.findViewById(R.id.recordSummaryItem_sportCount);

                // cache view fields into the holder
                convertView.setTag(viewHolder);
            } else {
                // view already exists, get the holder instance from the view
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The month string is split on "-"; a value such as year-month gives the year at index
            // 0 and the month at index 1.
            final String[] yearAndMonth = list.get(position).getMonthOfYear().split("-");
            final ViewHolder finalViewHolder = viewHolder;
            // Down turns the row gray, up opens the month details, and up and cancel both restore
            // the default color. Returning true takes the whole gesture, so no click listener on
            // the row would fire.
            viewHolder.recordSummaryItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            finalViewHolder.recordSummaryItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                            break;
                        case MotionEvent.ACTION_UP:
                            // Opening the details needs the host activity, but the background is
                            // restored either way.
                            if (mContext != null && mContext instanceof MWMainActivity) {
                                Data data = new Data();
                                data._personal_id = _personal_id;
                                data._personal_name = _personal_name;
                                data._is_personal = _is_personal_psf ;
                                data._user_profile = _user;
                                data.year = Integer.parseInt(yearAndMonth[0]);
                                data.month = Integer.parseInt(yearAndMonth[1]);
                                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SUMMARY_SELECT, false, true, data);
                            }
                            // fall through to restore the background
                        case MotionEvent.ACTION_CANCEL:
                            finalViewHolder.recordSummaryItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_default_bg));
                            break;
                    }
                    return true;


                }
            });

            viewHolder.runDist.setTypeface(UtilsMgr.getDinTf(getActivity()));
            // The distance is shown with one decimal, so 12.345 becomes "12.3".
            viewHolder.runDist.setText(String.format("%.1f", list.get(position).getRunDist()));
            // The parsed year and month are put into the year_and_month format string.
            viewHolder.monthOfYear.setText(String.format(getString(R.string.year_and_month),
                    Integer.parseInt(yearAndMonth[0]), Integer.parseInt(yearAndMonth[1])));
            viewHolder.sportCount.setText(String.valueOf(list.get(position).getSportCount()));
            return convertView;
        }
        /**
         * Hides the loading layout. The first call keeps the given list object itself and later
         * calls append to it. A null first batch leaves the list empty, so getCount stays at zero.
         */
        public void add(ArrayList<RecordSummary> data){
            loadingLayout.setVisibility(View.GONE);
            if(list == null){
                list = data;
            }else{
                if(data != null) {
                    list.addAll(data);
                }
            }
        }
    }
}
