/*
 * Shows one user's training month in a ListView. The list holds a date header, then a calendar row
 * at adapter position 0 with per-day sport totals and an optional month summary, then one row per
 * training record. The constructor reads the user profile, starts an asynchronous month load,
 * installs the adapter and attaches a scroll listener. The load callback feeds records into the
 * adapter, which rebuilds its per-day index; the calendar is drawn from that index. Scroll
 * direction changes and near-top positions go out through the Event callback, which also receives
 * share and photo requests from each record row.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.RecordSummaryNew;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.TrLoadMonthRecordsTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PersonalSummaryView {
    private static final String TAG = "PersonalSummaryView";
    private Context mContext;

    MonthRecordAdapter adapter;
    /**
     * Thirty-one buckets, one per day of month (index = day − 1). Each bucket holds the 1-based
     * adapter positions of that day's records from the latest addMonthRecords batch;
     * makeMonthCalendar only checks whether a bucket is empty.
     */
    ArrayList<ArrayList<Integer>> arrayMonthDayRecordsChildPosition;
    /**
     * While this is -1, getMonthSummary passes null instead of a uid string to the load task.
     */
    long _query_uid = -1;
    int _year = -1;
    int _month = -1;

    /**
     * Not assigned anywhere in this class, so the ON_TOP bound in onScroll is -1 + -1 + 2 = 0
     * while both keep their initial value.
     */
    int _top_groupPosition = -1;
    int _top_childPosition = -1;

    /**
     * First visible position seen by the previous onScroll call; while it is 0, no direction event
     * is sent.
     */
    int _last_first_visible_record = 0;

    public enum EventType {
        NONE, SCROLL_UP, SCROLL_DOWN, CHILD_MONTH_CLICK, ON_TOP
    }

    /**
     * Latch for the last reported direction: -1 after SCROLL_DOWN, 1 after SCROLL_UP, 0 before
     * either. Each direction is therefore reported once, until the other direction occurs.
     */
    int _scrool_type = 0;
    boolean _needToUpload = false;

    MwPref _pref;
    ListView _record_list;

    ProgressBar _spinner;

    UserProfile _user_profile;
    long _user_id;
    String _user_name;
    String _user_icon_url;
    int _user_unit;
    Event _evt;

    MWStringMgr _str_mgr;
    private RecordSummaryNew recordSummary;
    NumberFormat numberFormat;

    public PersonalSummaryView(UserProfile user_profile, ListView record_list,
            Event evt, long uid, int year, int month, ProgressBar spinner,
            boolean needToUpload,RecordSummaryNew recS) {
        // The list's context must be an MWMainActivity; any other context makes this cast throw
        // ClassCastException.
        _pref = ((MWMainActivity) record_list.getContext()).getPref();
        _record_list = record_list;
        mContext = _record_list.getContext();

        // One fraction digit in the default locale, so 12.34 prints as 12.3 and 5 as 5.0; every
        // distance in the calendar uses this format.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);

        _spinner = spinner;

        _query_uid = uid;
        _user_profile = user_profile;

        // Without a profile or uid the constructor only shows a toast, hides the spinner and
        // returns, so no load, adapter, header or scroll listener is set up.
        if (null == _user_profile || null == _user_profile.uid) {
            Toast.makeText(mContext, "uid null!", Toast.LENGTH_LONG).show();
            _spinner.setVisibility(ProgressBar.GONE);
            return;
        }

        // uid is held as a string; a non-numeric value makes parseLong throw
        // NumberFormatException.
        _user_id = Long.parseLong(_user_profile.uid);
        _user_name = _user_profile.name;
        _user_icon_url = _user_profile.img_url;
        _user_unit = _user_profile.unit;

        _year = year;
        _month = month;

        _evt = evt;

        _needToUpload = needToUpload;

        // Starts the asynchronous month load; its results arrive later through prepareRecords.
        getMonthSummary();
        _str_mgr = _pref.getStrMgr();
        adapter = new MonthRecordAdapter();
        
        // Added before setAdapter, which older Android versions require for header views. The date
        // header takes list position 0, so the adapter's calendar row is list position 1.
        LinearLayout view_header = (LinearLayout)LayoutInflater.from(_record_list.getContext()).inflate(R.layout.subitem_date_header, null);
        TextView date = (TextView)view_header.findViewById(R.id.dateHeaderSubItem_date);
        // The year and month are formatted exactly as passed in; the month is 1-based, as
        // makeMonthCalendar's m-1 shows.
        date.setText(String.format(mContext.getString(R.string.year_and_month), year, month));
        _record_list.addHeaderView(view_header);
        
        _record_list.setAdapter(adapter);

        _record_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Reacts only to this list, and reads getFirstVisiblePosition instead of the
                // firstVisibleItem argument.
                if (view.getId() == _record_list.getId()) {
                    final int currentFirstVisibleItem = _record_list
                            .getFirstVisiblePosition();

                    // Direction is judged against the previous first position. Example: moving
                    // from 3 to 5 sends SCROLL_DOWN and sets the latch to -1; further downward
                    // moves stay silent until an upward move sends SCROLL_UP.
                    if (currentFirstVisibleItem > _last_first_visible_record
                            && _last_first_visible_record != 0) {
                        if (_evt != null && _scrool_type != -1) {
                            _scrool_type = -1;
                            _evt.doAction(EventType.SCROLL_DOWN, -1, -1);
                        }
                    } else if (currentFirstVisibleItem < _last_first_visible_record
                            && _last_first_visible_record != 0) {
                        if (_evt != null && _scrool_type != 1) {
                            _scrool_type = 1;
                            _evt.doAction(EventType.SCROLL_UP, -1, -1);
                        }
                    }

                    if (_evt != null && currentFirstVisibleItem < _top_groupPosition
                            + _top_childPosition + 2) {

                        _evt.doAction(EventType.ON_TOP, -1, -1);

                    }

                    // Saved after the comparisons so that the next call compares against this
                    // position.
                    _last_first_visible_record = currentFirstVisibleItem;
                }
            }
        });
    }

    /**
     * Callbacks to the owner. doAction carries the scroll events, with both arguments -1; the
     * other three are forwarded from each record row.
     */
    public interface Event {
        public void doAction(EventType event, int arg1, int arg2);

        public void doFBShare(Training t);

        public void choosePhoto(TrainingRecord record, RecordItemView itemView);

        public void takePicture(TrainingRecord record, RecordItemView itemView);

    }

    /**
     * The callback hands both the records and the month summary to prepareRecords.
     */
    private void getMonthSummary() {
        TrLoadMonthRecordsTask task = new TrLoadMonthRecordsTask(
                _record_list.getContext(), adapter,
                _query_uid == -1 ? null : String.valueOf(_query_uid), _year,
                _month, _spinner);
        task.setTaskCallback(new TrLoadMonthRecordsTask.TaskCallback() {
            @Override
            public void onLoadRecordFinish(
                    ArrayList<TrainingRecord> monthRecords, RecordSummaryNew recordSummary) {
                prepareRecords(monthRecords,recordSummary);
            }
        });
        task.execute();
    }

    /**
     * recordSummary is stored after addMonthRecords. makeMonthCalendar appends the summary only if
     * it is already set when row 0 is built.
     */
    private void prepareRecords(ArrayList<TrainingRecord> monthRecords, RecordSummaryNew recordSummary) {

        adapter.addMonthRecords(monthRecords);

        this.recordSummary = recordSummary;
    }

    /**
     * Adapter positions: 0 is the calendar, and position p > 0 is list.get(p - 1). With no records
     * loaded the count is 1, so the calendar still shows.
     */
    public class MonthRecordAdapter extends BaseAdapter {

        private static final int CHILDEN_TYPE_MONTH = 0;

        private static final int CHILDEN_TYPE_RECITEM = 1;

        public class Child {
            public TrainingRecord tr;
            public int type;
        }

       
        @Override
        public int getCount() {
            if (list != null) {
                return list.size() + 1;
            } else {
               
                return 1;
           
            }
        }

        @Override
        public Object getItem(int position) {
            return (position == 0 || list == null) ? null : list.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * After the first batch this is the same ArrayList object the task delivered; later
         * batches are appended to it.
         */
        ArrayList<TrainingRecord> list = null;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // convertView is ignored, so the calendar and every record row are rebuilt on each
            // call.
            if (position== 0){
            	RelativeLayout layout = (RelativeLayout) LayoutInflater.from(_record_list.getContext())
                            .inflate(R.layout.subitem_personal_summary_btn, null);
            	TextView btn = (TextView) layout.findViewById(R.id.txt_btn);
                View ll_calendar_main = layout.findViewById(R.id.btn_sl);
                ll_calendar_main.setBackgroundColor(Color.parseColor("#e6e6e6"));
            	btn.setVisibility(View.GONE);
            	LinearLayout add_layout = (LinearLayout) layout.findViewById(R.id.add_layout);
            	if (add_layout.getChildCount() <= 0) {
            		add_layout.removeAllViews();
            		makeMonthCalendar(_year, _month, add_layout);
				}
            	add_layout.setVisibility(View.VISIBLE);
            	view = layout;
			}else{
				
			
			// Offset by one because the calendar occupies position 0.
			TrainingRecord record = list.get(position - 1);

            

            // Each row gets its own RecordItemView. Its callbacks forward to _evt and do nothing
            // when no Event was given.
            RecordItemView itemView = new RecordItemView(
                    new RecordItemView.Event() {
                        @Override
                        public void doFBUpload(Training t) {
                            if (null != _evt) {
                                _evt.doFBShare(t);
                            }
                        }

                        @Override
                        public void choosePhoto(TrainingRecord record,
                                RecordItemView itemView) {
                            if (_evt != null) {
                                _evt.choosePhoto(record, itemView);
                            }
                        }

                        @Override
                        public void takePicture(TrainingRecord record,
                                RecordItemView itemView) {
                            if (_evt != null) {
                                _evt.takePicture(record, itemView);

                            }
                        }
                    }, parent, null, record, _user_id, _user_name,
                    _user_icon_url, _user_unit, _str_mgr, false);
            
            RelativeLayout rl = new RelativeLayout(parent.getContext());
            rl.setBackgroundResource(R.color.main_bg_color);
            rl.setGravity(Gravity.CENTER);
            rl.setPadding(0, 8, 0, 8);
            rl.addView(itemView.getView());
            // Tagged with its record, so code holding the row view can get the TrainingRecord
            // back.
            rl.setTag(record);
            
            view =rl;
            
			}
            return view;
        }

        /**
         * monthRecords must be non-null, because its size is read before the null check further
         * down.
         */
        public void addMonthRecords(ArrayList<TrainingRecord> monthRecords) {

            int groupNumber = monthRecords.size();

            Child child;
            _record_list.setVisibility(View.VISIBLE);

            if (null == arrayMonthDayRecordsChildPosition) {
                arrayMonthDayRecordsChildPosition = new ArrayList<ArrayList<Integer>>();
            } else {
                arrayMonthDayRecordsChildPosition.clear();
            }

            // Rebuilt with 31 empty buckets on every call, so only the current batch is indexed
            // even though list keeps earlier batches.
            for (int i = 0; i < 31; i++) {
                ArrayList<Integer> dayChild = new ArrayList<Integer>();
                arrayMonthDayRecordsChildPosition.add(dayChild);
            }

            Time reach_time = new Time();
            for (int i = 0; i < groupNumber; i++) {
                child = new Child();
                child.tr = monthRecords.get(i);
                child.type = CHILDEN_TYPE_RECITEM;
                // Time uses the default time zone, so the day is the local calendar day; monthDay
                // 1..31 maps to bucket 0..30. Example: a record on the 15th at batch index 2 adds
                // position 3 to bucket 14.
                reach_time.set(child.tr._date_time_utc);
                int day_of_month = reach_time.monthDay;
                day_of_month--;
                ArrayList<Integer> dayChild = arrayMonthDayRecordsChildPosition
                        .get(day_of_month);
                dayChild.add(i + 1);
            }

            if (null == list) {
                list = monthRecords;
            } else if (null != monthRecords) {
            	list.addAll(monthRecords);
            	
            }

            // Makes the list call getView again, which rebuilds the calendar from the new buckets.
            notifyDataSetChanged();
        }

        /**
         * y is the year and m the 1-based month. The three id lists are parallel: index i holds
         * column i's cell view, its day-number text and its workout-icon layout.
         */
        public void makeMonthCalendar(int y, int m , LinearLayout va)
        {
        	ArrayList<Integer> colViews = new ArrayList<Integer>();
        	ArrayList<Integer> colTxts = new ArrayList<Integer>();
        	ArrayList<Integer> colLayouts = new ArrayList<Integer>();
        	for (int i = 0 ; i < 7 ; i++) {
				switch (i) {
				case 0:
					colViews.add(R.id.col0);
					
					colTxts.add(R.id.txt_col0);
					colLayouts.add(R.id.ll_col0);
					break;
				case 1:
					colViews.add(R.id.col1);
					
					colTxts.add(R.id.txt_col1);
					colLayouts.add(R.id.ll_col1);
					break;
				case 2:
					colViews.add(R.id.col2);
					
					colTxts.add(R.id.txt_col2);
					colLayouts.add(R.id.ll_col2);
					break;
				case 3:
					colViews.add(R.id.col3);
					
					colTxts.add(R.id.txt_col3);
					colLayouts.add(R.id.ll_col3);
					break;
				case 4:
					colViews.add(R.id.col4);
					
					colTxts.add(R.id.txt_col4);
					colLayouts.add(R.id.ll_col4);
					break;
				case 5:
					colViews.add(R.id.col5);
					
					colTxts.add(R.id.txt_col5);
					colLayouts.add(R.id.ll_col5);
					break;
				case 6:
					colViews.add(R.id.col6);
					
					colTxts.add(R.id.txt_col6);
					colLayouts.add(R.id.ll_col6);
					break;
					

				default:
					break;
				}
			}
        	int allDays = 0 ;
        	// Header row with weekday names from calendar_week_new, shown white on red and indexed
        	// by column 0..6.
        	String[] weekA = _record_list.getContext().getResources().getStringArray(R.array.calendar_week_new);
        	LinearLayout row = (LinearLayout) LayoutInflater.from(_record_list.getContext())
                    .inflate(R.layout.subitem_personal_summary_calendar_row, null);
        	row.setBackgroundColor(_record_list.getContext().getResources().getColor(R.color.red_challenge));
        	View t_left = row.findViewById(R.id.cal_sl);
        	t_left.setVisibility(View.GONE);
            for (int i = 0 ; i < 7 ; i++) {
            	TextView col = (TextView) row.findViewById(colTxts.get(i));
            	
                col.setTextColor(Color.WHITE);
                col.setText(weekA[i]);
                
            }
            va.addView(row);
        	
        	
        	// Calendar months are 0-based, hence m-1. Subtracting 2 from DAY_OF_WEEK makes Monday
        	// column 0, and Sunday's -1 is moved to column 6. Example: a month starting on
        	// Wednesday (DAY_OF_WEEK 4) puts day 1 in column 2.
        	_cal = Calendar.getInstance();
    		_cal.set(y, m-1, 1);			//一個月的第一天
    		int first = _cal.get(Calendar.DAY_OF_WEEK) - 2;//禮拜幾(1:日,2:一,...,6:五)
    		if(first<0){
    			first = 6;
    		}
    		int len = _cal.getActualMaximum(Calendar.DATE);	//一個月有幾天
    		// Each pass builds one week row. Once the start column is reached, first advances in
    		// step with i, so every later column gets the next day. Example: a 30-day month
    		// starting Wednesday gives rows 1–5, 6–12, 13–19, 20–26 and 27–30.
    		while(allDays< len){
    			row = (LinearLayout) LayoutInflater.from(_record_list.getContext())
                        .inflate(R.layout.subitem_personal_summary_calendar_row, null);
    			LinearLayout calendarTop = (LinearLayout) row.findViewById(R.id.calendar_top);
    			LinearLayout calendarBottom = (LinearLayout) row.findViewById(R.id.calendar_bottom);
    			calendarTop.setVisibility(View.GONE);
    			calendarBottom.setVisibility(View.GONE);
    			break_out:
        		for (int i = 0 ; i < 7; i++) {
    				
                    if(first == i){
                    	
                    	TextView col = (TextView) row.findViewById(colTxts.get(i));
                      
                        col.setText(String.valueOf(allDays + 1));
                        
                        col.setTextColor(Color.BLACK);
                        
                        // Icons are added only for days whose bucket holds records; allDays is the
                        // 0-based day, matching the bucket index.
                        if (arrayMonthDayRecordsChildPosition != null
                                && arrayMonthDayRecordsChildPosition.get(allDays).size() > 0) {
                        	LinearLayout itemLayout = (LinearLayout) row.findViewById(colLayouts.get(i));
                        	addWorkOutType((LinearLayout) row.findViewById(colViews.get(i)), itemLayout, allDays);
						}
                        
                    	// Filling column 6 completes the week: the row is added and the next row
                    	// starts at column 0.
                    	if (first >= 6) {
                    		
                    		va.addView(row);
                    		first = 0;
                    		
                    	}else{
                    		first += 1;
                    	}
                    	allDays++;
                    	
                    	// A month that ends mid-week adds its partial row here. first == 0 means
                    	// the row was already added at column 6, so a month ending on Sunday is
                    	// not added twice, and the while loop ends because allDays == len.
                    	if (allDays >= len&& first != 0) {
                    		  t_left = row.findViewById(R.id.cal_sl);
                      		 t_left.setVisibility(View.GONE);
                    		va.addView(row);
                    		break break_out;
                    	}
                    	
                    }
    			}
    		
    		}
            
           
        	

             
            // The summary block goes under the last week only if prepareRecords has already stored
            // a summary.
            if (recordSummary != null){
            	va.addView(new CalendarSummaryView(mContext, null, 
            			numberFormat.format(recordSummary.getRunDistance()), numberFormat.format(recordSummary.getBikeDistance()), 
            			numberFormat.format(recordSummary.getSwimDistance())));
            }
        
        }
        
        
        
        /**
         * Scans the whole list rather than a bucket, matching records whose local day of month
         * equals index (0-based), and sums each sport for that day.
         */
        public void addWorkOutType(LinearLayout col,LinearLayout itemLayout, int index)
        {
        	boolean run = false ;
        	boolean bike = false ;
        	boolean swim = false ;
        	boolean workout = false ;
        	boolean hike = false ;
        	boolean yoga = false ;
        	boolean race = false ;
        	boolean others = false ;
        	
        	double run_dist = 0 ;
        	double bike_dist = 0 ;
        	double swim_dist = 0 ;
        	long   workout_time = 0 ;
        	double hike_dist = 0 ;
        	long   yoga_time = 0 ;
        	double other_dist =0;
        	
        	
        	
        	for (int i = 0 ; i < list.size(); i++) {
        		TrainingRecord tr = list.get(i);
        		Time reach_time = new Time();
                reach_time.set(tr._date_time_utc);
                int day_of_month = reach_time.monthDay;
                day_of_month--;
                
                
                if (day_of_month ==index) {
                	// Types 0–3 and 11 also set race. race is per day, so once set, every icon for
                	// that day is drawn as a race. Runs, hikes and others sum _distance_km, bikes
                	// sum _dist_bike, swims sum _dist_swim, and workouts and yoga sum
                	// _time_interval.
                	switch (tr._workout_type) {
					case 0:
					case 1:
					case 2:
					case 3:
						race = true ;
						run = true ;
						run_dist += tr._distance_km ;
						break;
					case 11:
						race = true ;
						bike = true ;
						bike_dist += tr._dist_bike ;
						break;
					case 7:
						bike = true ;
						bike_dist += tr._dist_bike ;
						break;
					case 12:
						hike = true ;
						hike_dist += tr._distance_km ;
						break;
					case 8:
						swim = true ;
						swim_dist += tr._dist_swim ;
						break;
					case 9:
						workout = true ;
						workout_time += tr._time_interval;
						break;
					case 13:
						
						yoga_time += tr._time_interval;
						yoga = true ;
						break;
					case 20:
						
						other_dist += tr._distance_km;
						others = true;
						break;
					

					case 6:
					default:
						// unlisted types are counted as running
						run = true ;
						run_dist += tr._distance_km ;
						break;
					}

                  };
			}
        	
        	// Icons are added in the fixed order run, bike, swim, workout, hike, yoga, others.
        	// type counts the sports shown, at most 7, so the layout becomes visible whenever any
        	// icon was added.
        	int type = 0;
        	if (run) {
        		type++;
        		
            	addCalendarItem(itemLayout, race, CalendarItemView.SportType.RUN, numberFormat.format(run_dist));
			}
        	if (bike) {
        		type++;
        		addCalendarItem(itemLayout, race, CalendarItemView.SportType.BIKE, numberFormat.format(bike_dist));
				
			}
        	if (swim) {
        		type++;
            	addCalendarItem(itemLayout, race, CalendarItemView.SportType.SWIM, numberFormat.format(swim_dist));
			}
        	if (workout) {
        		type++;
            	addCalendarItem(itemLayout, race, CalendarItemView.SportType.WORKOUT, getTimeFormat(workout_time));
			}
        	if (hike) {
        		type++;
            	addCalendarItem(itemLayout, race, CalendarItemView.SportType.HIKE, numberFormat.format(hike_dist));
			}
        	if (yoga) {
        		type++;
            	addCalendarItem(itemLayout, race, CalendarItemView.SportType.YOGA, getTimeFormat(yoga_time));
			}
        	
        	if (others) {
        		type++;
        		addCalendarItem(itemLayout, race, CalendarItemView.SportType.OTHERS, numberFormat.format(other_dist));
        	}
        	
        	
        	if (type > 0 && type <= 7) {
            	itemLayout.setVisibility(View.VISIBLE);
			}
        	
        	

        }
    }
    
    /**
     * Each icon is added with wrap-content size and a 1-pixel top margin.
     */
    private void addCalendarItem(LinearLayout parent, boolean isRace, CalendarItemView.SportType type, String dist) {
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.setMargins(0, 1, 0, 0);
		parent.addView(new CalendarItemView(mContext, null, isRace, type, dist), params);
    }

    /**
     * Formats hours:minutes, with hours not capped at 24 and leftover seconds dropped: 5400 gives
     * 01:30 and 90000 gives 25:00.
     */
    private String getTimeFormat(long timeInSecond){
    	return String.format("%02d:%02d", timeInSecond / (60 * 60), (timeInSecond / 60) % 60);
    }
    
    /**
     * Reassigned on every makeMonthCalendar call and read only there.
     */
    Calendar _cal ;
}
