/*
 * Drives an endless-scroll ListView of training records for one RecordType. The constructor reads
 * the user profile from the preferences, sets up the status footers and a scroll listener, and
 * starts the first page request. Each later request starts when the last row scrolls into view.
 * By-id results are passed to RecordAdapter.add, and the wall task is handed the adapter itself.
 * add appends the rows and advances the shared paging cursor (_tr_start_time and eventFeedId) that
 * the next request sends. Row actions go to the Event given to the constructor or to the
 * RecordViewListener set through setupViewListener.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.miviria.challenge.R;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.GetEventFeedByIdTask;
import com.miviria.challenge.frgs.utils.GetShareByIdTask;
import com.miviria.challenge.frgs.utils.GetWallRecordTask;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordView {
	private static final String TAG = "RecordView";
	static final int TR_QUERY_NUM = 10;

    /**
     * Receives photo actions from event rows. It is null until setupViewListener is called, and
     * until then event rows drop those actions.
     */
    private RecordViewListener listener = null;
	/**
	 * Photo callbacks for EventRecordItemView rows. Normal RecordItemView rows report theirs
	 * through Event instead.
	 */
	public interface RecordViewListener{
		void choosePhoto(TrainingRecord tRecord, EventRecordItemView eventRecordItemView);
		void takePicture(TrainingRecord tRecord, EventRecordItemView eventRecordItemView);
	}

    public void setupViewListener(RecordViewListener l) {
        listener = l;
    }
	public enum EventType {
		NONE, SCROLL_UP, SCROLL_DOWN
	}

	/**
	 * Host callbacks. Normal rows reach these through _ritem_evt, and a null Event turns those
	 * requests into no-ops.
	 */
	public interface Event {
		public void doAction(EventType t);

		public void doFBShare(Training training);

		public void choosePhoto(TrainingRecord tRecord, RecordItemView ritem);

		public void takePicture(TrainingRecord tRecord, RecordItemView ritem);

	}

	/*
	 * layout parameter
	 */

	MwPref _pref;
	ListView _record_list;
	RecordType _rtype;
	/**
	 * Parsed from the profile's uid string, so a non-numeric uid makes the constructor throw
	 * NumberFormatException.
	 */
	long _user_id;
	String _user_name;
	String _user_icon_url;
	int _user_unit;
	/**
	 * Footers for a page in progress, a network failure or an empty page. Tapping either of the
	 * last two removes both and retries.
	 */
	View mLoadingView;
	View mNoNetworkView;
	View mNoDataView;

	/**
	 * Paging cursor: the creation time of the last loaded normal or event record minus one, so the
	 * next page starts before it. It is 0 for the first request, and once it is -1, add stops
	 * moving it.
	 */
	private long _tr_start_time = 0;

	RecordAdapter _record_adapter;
	MWStringMgr _str_mgr;
	
	Event _evt;

	/*
	 * query
	 */
	long _query_uid = -1;

	/*
	 * load more function
	 */
	private int previousTotal = 0;
	private boolean loading = false;

	public enum RecordType {
		PERSONAL, HOT, LOCATE, FRIEND, CLUB_SPECIFIC, CLUB_SPECIFIC_BULLETIN, EVENT_SHARE, EVENT_FEED
	}

	enum GoalType {
		NONE, RUNNING, SWIMMING, BIKE
	}

	public RecordView(MwPref pref, ListView lv, RecordType rtype, long query_uid, Event evt) {
		_pref = pref;
		_record_list = lv;
		_rtype = rtype;
		_user_id = Long.parseLong(_pref.getUserProfile().uid);
		_user_name = _pref.getUserProfile().name;
		_user_icon_url = _pref.getUserProfile().img_url;
		_user_unit = _pref.getUserProfile().unit;
		_query_uid = query_uid;
		LayoutInflater inflater = (LayoutInflater) _record_list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.item_loading, null);
		mNoNetworkView = inflater.inflate(R.layout.item_no_network, null);
		mNoDataView = inflater.inflate(R.layout.item_no_data, null);
		
		_record_adapter = new RecordAdapter();
		_str_mgr = _pref.getStrMgr();
		// The footers are added before setAdapter and removed right after. ListView wraps the
		// adapter for headers and footers only if some exist at setAdapter time, and on older
		// platforms footers cannot be added after that unless the wrapper is present.
		_record_list.addFooterView(mLoadingView);
		_record_list.addFooterView(mNoNetworkView);
		_record_list.addFooterView(mNoDataView);
		_record_list.setAdapter(_record_adapter);
		_record_list.removeFooterView(mLoadingView);
		_record_list.removeFooterView(mNoNetworkView);
		_record_list.removeFooterView(mNoDataView);
		_record_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires whenever the last item, counting headers and footers, is visible. An empty
				// list with no footers (0 + 0 == 0) also triggers a load, and the loading flag
				// drops repeat calls while a page is in flight.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// For bulletins, scrolling never requests more. Only the constructor and the
					// retry footers do.
					if (_rtype != RecordType.CLUB_SPECIFIC_BULLETIN) {
						prepareRecordView();
					}
				}
			}
		});
		_evt = evt;
		// First page request. The scroll listener is already installed, so later pages follow from
		// scrolling.
		prepareRecordView();
		
		mNoNetworkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both status footers are removed before retrying, so the new result can add
				// exactly one of them.
				_record_list.removeFooterView(mNoNetworkView);
				_record_list.removeFooterView(mNoDataView);
				prepareRecordView();
			}
		});

		mNoDataView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same retry as the no-network footer.
				_record_list.removeFooterView(mNoNetworkView);
				_record_list.removeFooterView(mNoDataView);
				prepareRecordView();
			}
		});
	}

	/**
	 * Starts one page request. The loading flag allows only one request at a time, and a callback
	 * clears it again, except after a share or event feed loaded by id. Event types with a positive
	 * id load by id. All other cases use the wall task with the api type, uid (null when -1),
	 * _tr_start_time and eventFeedId as the paging cursor.
	 */
	private void prepareRecordView() {

		_record_list.getHeaderViewsCount();

		if (this.loading) {
			return;
		}
		this.loading = true;
		// The loading footer goes on before the task starts, and every callback below removes it
		// whatever the result.
		_record_list.addFooterView(mLoadingView);

		if (_rtype == RecordType.EVENT_SHARE && _query_uid > 0) {
			GetShareByIdTask task = new GetShareByIdTask(_record_list.getContext(),
					_query_uid!=-1 ? String.valueOf(_query_uid) : null);
			task.setupTaskCallback(new GetShareByIdTask.TaskCallback() {
				@Override
				public void onFinish(boolean resutl, ArrayList<TrainingRecord> trainingRecordArrayList) {
					if (resutl) {
						// add compares this api type with _rtype and drops rows meant for another
						// feed.
						_record_adapter.add(trainingRecordArrayList, getApiType());
					}
					_record_list.removeFooterView(mLoadingView);
					// The share is the only row, so only a failed load allows another request.
					if (!resutl) loading = false;
				}
			});
			task.execute();
		} else if (_rtype == RecordType.EVENT_FEED && _query_uid > 0) {
			GetEventFeedByIdTask task = new GetEventFeedByIdTask(_record_list.getContext(),
					_query_uid!=-1 ? String.valueOf(_query_uid) : null);
			task.setupTaskCallback(new GetEventFeedByIdTask.TaskCallback() {
				@Override
				public void onFinish(boolean resutl, ArrayList<TrainingRecord> trainingRecordArrayList) {
					if (resutl) {
						_record_adapter.add(trainingRecordArrayList, getApiType());
					}
					_record_list.removeFooterView(mLoadingView);
					// The event feed is the only row, so only a failed load allows another request.
					if (!resutl) loading = false;
				}
			});
			task.execute();
		} else {
			// Sends the current cursor values. eventFeedId stays 0 unless an event share or feed
			// page has been added.
			GetWallRecordTask task = new GetWallRecordTask(getApiType(), _query_uid!=-1 ? String.valueOf(_query_uid) : null, _tr_start_time,
					_record_list.getContext(), _record_adapter, eventFeedId);
			task.setupTaskCallback(new GetWallRecordTask.TaskCallback() {
				@Override
				public void onFinish(TaskResult result) {
					_record_list.removeFooterView(mLoadingView);
					// Only an empty page or a network failure adds a status footer. Other results
					// just end the loading state.
					switch (result) {
					case OK_NO_DATA:
						_record_list.addFooterView(mNoDataView);
						break;
					case NG_NO_NETWORK:
						_record_list.addFooterView(mNoNetworkView);
						break;
					default:
						break;
					}
					// Cleared on every wall result, so the next scroll to the bottom or a footer
					// tap can load again.
					loading = false;
				}
			});
			task.execute();	
		}
	}

	private long eventBeforeTime = 0;
	/**
	 * Id of the last row of an event share or feed page, parsed from its string _id and sent with
	 * wall requests.
	 */
	private long eventFeedId = 0;	
	
	static final int BORDER_WIDTH_DP = 3;
	static final int CORNER_RADIUS_DP = 10;
	
	/**
	 * Holds the loaded records and renders them as two view types. add is the only way rows enter,
	 * and it also advances the paging cursor.
	 */
	public class RecordAdapter extends BaseAdapter {

		/**
		 * Null until the first accepted page. That first list object is kept by reference, and
		 * later pages are appended to it.
		 */
		private ArrayList<TrainingRecord> _tr_list;

		public void add(ArrayList<TrainingRecord> list, int apiType) {
			// The api type maps back through getRecordType. For example, apiType 3 gives FRIEND
			// and is ignored by a PERSONAL view, while an unknown number maps to PERSONAL.
			if (_rtype != getRecordType(apiType)) {
				return;
			}

			if (_tr_list == null) {
				_tr_list = list;
			} else {
				_tr_list.addAll(list);
			}

			// When _tr_start_time is -1 the cursor is left unchanged, but the rows are still
			// added.
			if (_tr_start_time != -1) {
				if (_tr_list != null && _tr_list.size() > 0) {
					// Event lists page by the very last row. For example, a last row created at
					// 5000 with _id 42 gives a cursor of 4999 and an eventFeedId of 42.
					if (_rtype == RecordType.EVENT_SHARE || _rtype == RecordType.EVENT_FEED) {
						int lastIndex = _tr_list.size()-1;
						_tr_start_time = _tr_list.get(lastIndex)._create_time - 1;
						eventFeedId = Long.parseLong(_tr_list.get(lastIndex)._id);

					} else {
						// continue paging from the last normal record
						for (int i = _tr_list.size() - 1; i >= 0; i--) {
							// Event rows (recordType other than 1) are skipped. If no normal row
							// exists, the cursor keeps its old value.
							if (_tr_list.get(i).recordType == 1) {
								_tr_start_time = _tr_list.get(i)._create_time - 1;
								break;
							}
						}
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Empties the rows but neither resets the cursor nor calls notifyDataSetChanged.
		 */
		public void clear() {
			if (_tr_list != null) {
				_tr_list.clear();
			}
		}

		@Override
		public int getCount() {
			// Returns 0 before the first page, so ListView asks getView and getItemViewType for no
			// rows while _tr_list is null.
			int count = 0;
			if (_tr_list != null) {
				count += _tr_list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two types matching getItemViewType, so ListView passes a convertView only to rows of
			// the same kind.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			TrainingRecord tr = _tr_list.get(position);
			// recordType 1 is a normal record (view type 0); any other value is an event row (view
			// type 1).
			if (tr.recordType == 1) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrainingRecord tr = _tr_list.get(position);
			switch (getItemViewType(position)) {
			case 0: // normal view
				// A new row wrapper is built on each call, and it is given the recycled
				// convertView together with the row data.
				RecordItemView _ritem = new RecordItemView(_ritem_evt, parent, convertView, tr, _user_id, _user_name, _user_icon_url,
						_user_unit, _str_mgr, false);
				return _ritem.getView();
			case 1: // event view
			default:
				// The last argument is true only when the list holds exactly one row.
				EventRecordItemView evtView = new EventRecordItemView(parent, tr, convertView, _user_id, _user_name, _user_icon_url, _tr_list.size() == 1);
				View evtItemView = evtView.getView();
				// The listener field is read at tap time, so setupViewListener can be called after
				// rows already exist.
				evtView.setupActionListener(new EventRecordItemView.EventActionListener() {
                    @Override
                    public void choosePhoto(TrainingRecord tr, EventRecordItemView ex) {
                        if (listener != null) {
                            listener.choosePhoto(tr, ex);
                        }
                    }

                    @Override
                    public void takePicture(TrainingRecord tr, EventRecordItemView ex) {
                        if (listener != null) {
                            listener.takePicture(tr, ex);
                        }
                    }
                });
				return evtItemView;
			}

		}

	}

    /**
     * Shared by all normal rows. It forwards share and photo requests to _evt and does nothing
     * while _evt is null.
     */
    RecordItemView.Event _ritem_evt = new RecordItemView.Event() {

		@Override
		public void doFBUpload(Training training) {
			if (_evt != null) {
				_evt.doFBShare(training);
			}
		}

        @Override
        public void choosePhoto(TrainingRecord tr, RecordItemView ritem) {
            if (_evt != null) {
                _evt.choosePhoto(tr, ritem);
            }
        }

        @Override
        public void takePicture(TrainingRecord tr, RecordItemView ritem) {
            if (_evt != null) {
                _evt.takePicture(tr, ritem);
            }
        }
    };
	
	/**
	 * Posts to the main looper, so it can be called from any thread. The header is added later,
	 * after this method returns.
	 */
	public void addHeaderView(final GroupInfoView gv) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {  
			@Override
			public void run() {
		        _record_list.addHeaderView(gv);    
			}
		});  		
	}

	/**
	 * Maps the feed type to the number the tasks and add use. getRecordType reverses it, e.g.
	 * FRIEND gives 3 and 3 gives FRIEND.
	 */
	int getApiType() {
		switch(_rtype) {
		case PERSONAL:
			return 4;
		case HOT:
			return 0;
		case FRIEND:
			return 3;
		case LOCATE:
			return 1;
		case CLUB_SPECIFIC:
			return 8;
		case CLUB_SPECIFIC_BULLETIN:
			return 9;
        case EVENT_SHARE:
            return 10;
        case EVENT_FEED:
            return 11;
		default:
			return 4;	
		}
	}
	
	/**
	 * Reverses getApiType. Any unlisted number, such as 2, maps to PERSONAL, so a personal view
	 * would accept those rows.
	 */
	RecordType getRecordType(int apiType) {
		switch (apiType) {
		case 4:
			return RecordType.PERSONAL;
		case 0:
			return RecordType.HOT;
		case 3:
			return RecordType.FRIEND;
		case 1:
			return RecordType.LOCATE;
		case 8:
			return RecordType.CLUB_SPECIFIC;
		case 9:
			return RecordType.CLUB_SPECIFIC_BULLETIN;
        case 10:
            return RecordType.EVENT_SHARE;
        case 11:
            return RecordType.EVENT_FEED;
		default:
			return RecordType.PERSONAL;	
		}
	}
}
