/*
 * Shows a monthly training summary list, either for the logged-in user or for another person
 * described by HomeFragment.Personal or RecordSummaryData. The newInstance factories set the mode
 * flag and the person's id, name and profile; the RecordSummaryData one also sets the year, month
 * and a prepared summary. onCreate then swaps in the logged-in profile when in own mode.
 * onViewCreated builds a PersonalSummaryView over the list, first starting a track upload in own
 * mode if the provider reports pending data. The view's callbacks drive Facebook sharing and photo
 * picking. choosePhoto and takePicture remember the record and its row, so that a later
 * prepareLeaveComment can post a comment and refresh that row.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.RecordSummaryData;
import com.miviria.challenge.datas.RecordSummaryNew;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.AddCommentToRecordTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrFBShare;
import com.miviria.challenge.frgs.utils.TrUploaderTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalSummaryView;
import com.miviria.challenge.views.RecordItemView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PersonalSummaryFragment extends MWFragment {
	public static final String TAG = PersonalSummaryFragment.class.getSimpleName();

	private Context mContext;
	private RecordItemView recordItemView;

	@Override
	public int msgId() {
		// The returned value depends on the mode flag. Own mode returns the first constant and the
		// other-person mode returns the second.
		if (_is_personal_psf == false)
			return 661504;
		else
			return 529920;
	}

	PersonalSummaryView _ps_view;

	/**
	 * Per instance, so each summary keeps the profile it was created with.
	 */
	UserProfile _user;

	MwPref _pref;
	MWStringMgr _str_mgr;
	Training _training;
	/**
	 * Per instance. The constructor sets them to the current month, and
	 * newInstance(RecordSummaryData) may overwrite them afterwards.
	 */
	int _year, _month;

	public PersonalSummaryFragment() {
		Calendar _cal = Calendar.getInstance();
		_year = _cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added. In March get returns 2 and _month becomes
		// 3.
		_month = _cal.get(Calendar.MONTH) + 1;
	}

	String _personal_name;
	/**
	 * Stays -1 unless the Personal or RecordSummaryData factory copies in an id from a non-null
	 * argument. The value is passed unchanged to PersonalSummaryView.
	 */
	long _personal_id = -1;
	boolean _is_personal_psf = false;

    CallbackManager _callbackManager;
	boolean _doing_fb_share = false;

	public static PersonalSummaryFragment newInstance() {
        return new PersonalSummaryFragment();
	}

	/**
	 * The argument is never read. The result matches the no-argument factory, because
	 * _is_personal_psf already defaults to false.
	 */
	public static PersonalSummaryFragment newInstance(Integer _dummy) {
		PersonalSummaryFragment _frag = new PersonalSummaryFragment();
		_frag._is_personal_psf = false;
		return _frag;
	}

	public static PersonalSummaryFragment newInstance(HomeFragment.Personal _personal) {
		PersonalSummaryFragment _frag = new PersonalSummaryFragment();
		// A null argument leaves every default in place, so the fragment acts in own mode for the
		// current month.
		if (_personal != null) {
			_frag._personal_name = _personal._personal_name;
			_frag._personal_id = _personal._personal_id;
			_frag._is_personal_psf = _personal._is_personal;
			_frag._user = _personal._user_profile;
		}
		return _frag;
	}

	/**
	 * Only the RecordSummaryData factory sets this. In every other case PersonalSummaryView
	 * receives null.
	 */
	RecordSummaryNew recordSummary;

	public static PersonalSummaryFragment newInstance(RecordSummaryData _recordSummaryData) {
		PersonalSummaryFragment _frag = new PersonalSummaryFragment();
		if (_recordSummaryData != null) {
			_frag._personal_name = _recordSummaryData._personal_name;
			_frag._personal_id = _recordSummaryData._personal_id;
			_frag._is_personal_psf = _recordSummaryData._is_personal;
			_frag._user = _recordSummaryData._user_profile;
			// These overwrite the current year and month that the constructor set.
			_frag._year = _recordSummaryData.year;
			_frag._month = _recordSummaryData.month;
			_frag.recordSummary = _recordSummaryData.recordSummary;
		}
		return _frag;
	}

	Calendar _cal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_pref = ((MWMainActivity)getActivity()).getPref();
		if (_pref != null) {
			_str_mgr = _pref.getStrMgr();
			// In own mode _user is replaced by the logged-in profile. In the other mode
			// it keeps the one set by newInstance.
			if (_is_personal_psf == false) {
                _user = _pref.getUserProfile();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_personal_summary, container, false);
	}

	ProgressBar _spinner;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		list = (ListView) view.findViewById(R.id.personalSummaryFrag_list);
		_spinner = (ProgressBar) view.findViewById(R.id.progressBar2);

		_cal = Calendar.getInstance();

		// Only own mode checks for pending uploads. When needToUpload is true, the uploader is
		// started and the summary view is created with its uploading flag set.
		if (_is_personal_psf == false) {
			MyTracksProviderUtils _tpu = MyTracksProviderUtils.Factory.get(getActivity());
			if (_tpu.needToUpload()) {
				TrUploaderTask _uploader = new TrUploaderTask(getActivity(), TAG);
				_uploader.execute();
				_ps_view = initPersonalSummaryView(true);
			} else {
				_ps_view = initPersonalSummaryView(false);
			}
		} else {
			_ps_view = initPersonalSummaryView(false);
		}
	}

	ListView list;

	private PersonalSummaryView initPersonalSummaryView(boolean _is_uploading) {
		// list and _spinner must already be looked up, because both are handed to the view here;
		// onViewCreated does this before calling.
		PersonalSummaryView _personal_summary_view = new PersonalSummaryView(_user, list, new PersonalSummaryView.Event() {

			@Override
			public void doAction(PersonalSummaryView.EventType _evt_type, int _addition_info_a, int _addition_info_b) {
				switch (_evt_type) {
				// Every event type falls to default and is ignored.
				default:
					return;
				}
			}

			@Override
			public void doFBShare(Training training) {
				// Blocks a second share while one is in progress. The flag is cleared on success
				// with a non-null FbApi, on cancel and on error.
				if (_doing_fb_share == false && training != null) {
					_training = training;
					_doing_fb_share = true;
                    List<String> readPermission = Arrays.asList("publish_actions");
                    // Requests publish_actions and registers a callback on a new CallbackManager
                    // from the host activity. createCallbackManager returns null when the fragment
                    // is detached or the host is not MWMainActivity.
                    _callbackManager = createCallbackManager();

                    LoginManager.getInstance().logInWithPublishPermissions(getActivity(), readPermission);
                    LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            FbApi fb_api = ((MWMainActivity) getActivity()).getFBApi();
                            // The share task runs only when the host supplies an FbApi. Otherwise
                            // _doing_fb_share stays true, and the check above ignores later share
                            // requests.
                            if (fb_api != null) {
                                _doing_fb_share = false;
                                // Uses the _training field saved above rather than the method
                                // parameter.
                                TrFBShare _fb_share = new TrFBShare(getActivity(), fb_api, _training);
                                _fb_share.execute();
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.d("FB", "CANCEL");
                            _doing_fb_share = false;
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.d("FB", e.toString());
                            _doing_fb_share = false;
                        }
                    });
				}
			}

			@Override
			public void choosePhoto(TrainingRecord trainingRecord, RecordItemView recordItemView) {
				Log.e(TAG, "choosePhoto trainingRecord>> " + trainingRecord + ", RecordItemView>> " + recordItemView);
				// Remembers the record and its row for prepareLeaveComment. A later choosePhoto or
				// takePicture call overwrites both.
				PersonalSummaryFragment.this.recordItemView = recordItemView;
				_tr = trainingRecord;
				((MWMainActivity)mContext).sendChoosePhotoIntent();
			}

			@Override
			public void takePicture(TrainingRecord trainingRecord, RecordItemView recordItemView) {
				Log.e(TAG, "takePicture trainingRecord>> " + trainingRecord + ", RecordItemView>> " + recordItemView);
				// Same bookkeeping as choosePhoto, but the photo comes from the camera fragment,
				// which is opened with this fragment's TAG.
				PersonalSummaryFragment.this.recordItemView = recordItemView;
				_tr = trainingRecord;
				((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
			}
		}, _personal_id, _year, _month, _spinner, _is_uploading, recordSummary);
		return _personal_summary_view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		ActionBar aBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		aBar.setDisplayShowTitleEnabled(true);
		aBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		if (_is_personal_psf == false) {
			aBar.setTitle(R.string.tab_mydaily);
		} else {
			// personal_daily is a format string filled in with the person's name. This path needs
			// _str_mgr, which onCreate sets only when the pref is non-null.
			aBar.setTitle(String.format(_str_mgr.getString(R.string.personal_daily), _personal_name));
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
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

	@Override
	public void msgDispatch(Message msg) {

	}

	TrainingRecord _tr;

	public CallbackManager createCallbackManager() {
        FragmentActivity activity = getActivity();
        // Returns null when the fragment is detached or hosted elsewhere, and callers pass that
        // value on as it is.
        if (activity != null && activity instanceof MWMainActivity) {
            return ((MWMainActivity)activity).createCallbackManager();
        }
        return null;
	}

	public void prepareLeaveComment(String _comment, File photo) {
		// Requires _tr to have been set by choosePhoto or takePicture first. The comment and the
		// optional photo are sent for that record's _id.
		AddCommentToRecordTask task = new AddCommentToRecordTask(mContext, _tr._id, _comment, photo);
		task.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {
		    @Override
            public void onFinish(boolean isSuccess, TrainingRecord.Comment comment) {
		        // If the task fails or no row was remembered, nothing on screen changes.
		        if (isSuccess && recordItemView != null) {
		            recordItemView.refreshCommentView(comment);
                }
            }
        });

		task.execute();
	}
}
