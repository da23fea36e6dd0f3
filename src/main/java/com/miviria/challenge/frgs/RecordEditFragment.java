/*
 * Lets a user create, review or edit one training record, save it to the local tracks store and
 * send it on. onCreate reads the arguments. onViewCreated then calls initTrainingRecord, which
 * sorts the record into MODIFIED, NEW_USER_CREATED, NEW_WORKOUT or SINGLE_MW_WATCH, and builds a
 * RecordEditView over the parsed TrainingRecord. The OK button runs checkBibNumber and then
 * uploadRecord, which checks the edited values and writes them into the stored Training. It then
 * either opens the rating screen or starts the uploader and returns to the main activity. The
 * discard button goes through confirmLeaveNew, which deletes the stored training when confirmed,
 * and _record_type, _tr and _training are shared by all these steps.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.ChangeStateRecLog;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetRaceStatusTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.PreSetBibNumberTask;
import com.miviria.challenge.frgs.utils.TrUploaderTask;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordEditView;
import com.miviria.challenge.views.dlgs.SimpleDlg;
import com.miviria.challenge.views.utils.MessageView;

import java.io.File;

public class RecordEditFragment extends MWFragment {
	public static final String TAG = RecordEditFragment.class.getSimpleName();
	/**
	 * Value put in _back_num by the leave and discard paths, in place of the 0 set when the view
	 * is created.
	 */
	public static final int CONFIRM_TO_LEAVE = 100;
	
	/**
	 * Host activity saved in onAttach and used for strings; it is also cast to RecordEditActivity
	 * for its fragment manager and replaceFragment, so the host must be that class.
	 */
	private Context mContext;
	
	/**
	 * Reset to 0 in onViewCreated and set to CONFIRM_TO_LEAVE by the leave paths before the
	 * activity is finished.
	 */
	public int _back_num = 0;
	/**
	 * Set true just before confirm2Leave or confirm2LeaveOriginal shows its dialog.
	 */
	public boolean _is_confirm_dlg_showing = false;

    /**
     * Static, so one inflated view is shared across instances; onCreateView detaches the old one
     * from its parent, and onDestroyView clears it only when it belongs to this fragment.
     */
    static View view; 
	LinearLayout _record_layout;
	
	UserProfile _user;
	TrainingRecord _tr;
	Training _training;
	String _training_record_json;
	MwPref _pref;
	/**
	 * Drives labels, checks and leave behaviour; initTrainingRecord replaces this default.
	 */
	RecordEditView.Type  _record_type = RecordEditView.Type.NEW_USER_CREATED;
	int _training_track_workout_type = 6;
	/**
	 * A value above 0 marks a stored training as SINGLE_MW_WATCH in initTrainingRecord.
	 */
	int _training_track_type = -1;
	/**
	 * Copied into the training only when it is 0 or more.
	 */
	long _training_track_id = -1;
	/**
	 * Id of the stored training to edit; -1 means none, which leads to a new user-created record.
	 */
	long _training_id = -1;
	/**
	 * A value above 0 makes doCreateTraining set training status 1 instead of 0; it is also stored
	 * as the training's time stamp.
	 */
	long _tr_time_stamp = 0;
	Track _sport_track = null;
	
	MyTracksProviderUtils _provider_util;
	RecordEditView _record_edit_view;

    /**
     * title shows distance and time for workout records, textViewDelete is the discard button and
     * ok starts saving.
     */
    private TextView title, textViewDelete, ok;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Another instance may have replaced the static view; clearing it only when it is this
        // fragment's keeps that other view.
        if (view == getView()) {
            view = null;
        }
        super.onDestroyView();
    }

    /**
     * For MODIFIED, finishes and deletes the local copy without asking. For NEW_USER_CREATED,
     * deletes the local training while the dialog is built, before the user answers, and on OK
     * opens the main activity and finishes. Any other type finishes at once, opening the main
     * activity first for NEW_WORKOUT.
     */
    private void confirm2LeaveOriginal() {
		if(_record_type == RecordEditView.Type.MODIFIED) {
			_back_num = CONFIRM_TO_LEAVE;
			getActivity().finish();
			
			_provider_util.deleteTraining(_training.getId());
		}
		else {
			MessageView iMessageView = new MessageView(getActivity());
			iMessageView.setMessage(R.string.confirm_to_discard);
			// Any earlier dialog with the same tag is removed first so only one is shown, and
			// addToBackStack lets back dismiss it.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
			if (prev != null) {
			    ft.remove(prev);
			}
			ft.addToBackStack(null);
			if(_record_type == RecordEditView.Type.NEW_USER_CREATED) {
				_provider_util.deleteTraining(_training.getId());
				SimpleDlg iSimpleDlg = new SimpleDlg(getActivity());
				iSimpleDlg.setTitle(R.string.cancel);
				iSimpleDlg.setView(iMessageView.getView());
				iSimpleDlg.setOnOkClick(new SimpleDlg.onOKClick() {
							@Override
							public void okClick(View v) {
								_back_num = CONFIRM_TO_LEAVE;
								Intent intent = new Intent(getActivity(), MWMainActivity.class);
								startActivity(intent);
								getActivity().finish();
							}
						});
				_is_confirm_dlg_showing = true;
				iSimpleDlg.show(ft, "simple_dlg_tag");
			}
			else {
				_back_num = CONFIRM_TO_LEAVE;
				if(_record_type == RecordEditView.Type.NEW_WORKOUT) {
					startActivity(new Intent(getActivity(), MWMainActivity.class));
				}
				getActivity().finish();
			}
		}
	}

	/**
	 * Asks before leaving, with a give-up-edit message for MODIFIED. On OK, MODIFIED,
	 * NEW_USER_CREATED and NEW_WORKOUT delete the stored training, and NEW_WORKOUT also opens the
	 * main activity. Any other type, such as SINGLE_MW_WATCH, keeps the training and opens the
	 * main activity. The activity finishes in every case.
	 */
	public void confirm2Leave() {
	    MessageView iMessageView = new MessageView(getActivity());
        if (_record_type == RecordEditView.Type.MODIFIED) {
            iMessageView.setMessage(R.string.confirm_to_give_up_edit);
        } else {
            iMessageView.setMessage(R.string.confirm_to_discard);
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SimpleDlg iSimpleDlg = new SimpleDlg(getActivity());
        iSimpleDlg.setTitle(R.string.cancel);
        iSimpleDlg.setView(iMessageView.getView());
        iSimpleDlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        _back_num = CONFIRM_TO_LEAVE;
                        if (_record_type == RecordEditView.Type.MODIFIED || _record_type == RecordEditView.Type.NEW_USER_CREATED || _record_type == RecordEditView.Type.NEW_WORKOUT) {
                            _provider_util.deleteTraining(_training.getId());
                            if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
                                Intent intent = new Intent(getActivity(), MWMainActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), MWMainActivity.class);
                            startActivity(intent);
                        }
                        getActivity().finish();
                    }
                });
        _is_confirm_dlg_showing = true;
        iSimpleDlg.show(ft, "simple_dlg_tag");
    }

    /**
     * Dialog behind the discard button. NEW_WORKOUT gets its own message and button labels, while
     * other types pass null labels. Confirming deletes the stored training and finishes, opening
     * main first for NEW_WORKOUT. Declining a NEW_WORKOUT goes on to checkBibNumber, the same path
     * as the OK button, so the workout is saved.
     */
    public void confirmLeaveNew() {
        String msg = mContext.getString(R.string.confirm_to_discard);
        String cancel = null;
        String ok = null;
        if (_record_type == RecordEditView.Type.MODIFIED) {
            msg = mContext.getString(R.string.confirm_to_give_up_edit);
        } else if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
            msg = mContext.getString(R.string.dlg_msg_confirm_record);
            cancel = mContext.getString(R.string.item_discard);
            ok = mContext.getString(R.string.complete);
        }

        FragmentTransaction fragmentTransaction = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        dialogFragment.setDisplayContent(msg, cancel, ok);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isOk) {
                // Set before the branch so it holds whichever answer is given.
                _back_num = CONFIRM_TO_LEAVE;
                if (isOk) {
                    _provider_util.deleteTraining(_training.getId());
                    // getActivity is null if the fragment was detached while the dialog was open;
                    // the training is still deleted, but nothing is finished.
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
                            Intent intent = new Intent(activity, MWMainActivity.class);
                            startActivity(intent);
                        }
                        activity.finish();
                    }
                } else if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
                    checkBibNumber();
                }
            }
        });
        dialogFragment.show(fragmentTransaction, TAG);
    }
	
	/**
	 * Inserts a local Training built from _tr, and does nothing when _training already exists, so
	 * the row is created only once. The training type is 2 when a JSON record was passed and 0
	 * otherwise. For example, JSON given with _tr_time_stamp 0 gives type 2 and status 0. MODIFIED
	 * records also keep the server id as rid.
	 */
	void doCreateTraining() {
		if(_training == null) {
			int tr_type = 0;
			if(_training_record_json != null) {
				tr_type = 2;
			}
			
			_training = new Training(tr_type);
			
			if(_tr_time_stamp > 0) {
				_training.setTrStatus(1);
			}
			else {
				_training.setTrStatus(0);
			}
			
			if(_record_type == RecordEditView.Type.MODIFIED) {
				_training.setRid(_tr._id);
			}
			
			_training.setWorkoutType(_tr._workout_type);
			_training.setCondType(_tr._cond_type);
			_training.setTimeDiff(Consts.getCurrentTimeDiff());
			_training.setDateTime(_tr._date_time_utc);
			_training.setDistance(_tr._distance_km);
			_training.setInterval(_tr._time_interval);
			_training.setStatus(_tr._status);
			_training.setWeather(_tr._weather);
			_training.setPlace(_tr._place);
			_training.setViewLevel(_tr._view_level);
			_training.setShoesId(_tr._shoed_id);
			_training.setDescription(_tr._description);
			
			
			if(_training_track_id >= 0) {
				_training.setTrackId(_training_track_id);
			}
			if(_tr._photos != null && _tr._photos.size() > 0) {
				_training.setPhotoItems(_tr._photos);
			}
			
			_training.setTrTimeStamp(_tr_time_stamp);
			_training.setHasMap(_tr.hasMap);
			
			_provider_util.insertTraining(_training);
			// The new row's id is read back as the last inserted id, so no other training insert
			// may come between these two calls.
			_training.setId(_provider_util.getLastTrainingId());
		}
	}
	
	/**
	 * Builds _tr and picks _record_type. A non-empty _id in the JSON means MODIFIED. Otherwise a
	 * training_id of 0 or more loads that stored training: a track type above 0 gives
	 * SINGLE_MW_WATCH and anything else NEW_WORKOUT, so id 5 with type -1 gives NEW_WORKOUT. A
	 * negative id gives NEW_USER_CREATED.
	 */
	public void initTrainingRecord(String json, long training_id, int _training_track_type) {
		// Fills pref and user here when onCreate left them unset.
		if(_pref == null) {
			FragmentActivity fa = getActivity();
			if(fa instanceof RecordEditActivity) {
				_pref = ((RecordEditActivity)fa).getPref();
				if(_pref != null) {
					_user = _pref.getUserProfile();
				}
			}
		}
		
		if(_provider_util == null)
			_provider_util = MyTracksProviderUtils.Factory.get(getActivity());
		
		_tr = TrainingRecord.getInstance(json);
		
		// A null result from getInstance falls back to an empty record.
		if(_tr == null) {
			_tr = new TrainingRecord();
		}
		
		if(_tr._id != null && TextUtils.isEmpty(_tr._id) == false) {
			_record_type = RecordEditView.Type.MODIFIED;
		}
		else {
			if(training_id >= 0) {
                if (_training_track_type > 0){
                    _record_type = RecordEditView.Type.SINGLE_MW_WATCH;
                } else {
                    _record_type = RecordEditView.Type.NEW_WORKOUT;
                }
				_training = _provider_util.getTraining(training_id);
				// _tr is rebuilt from the stored training, replacing anything parsed from the
				// JSON.
				_tr = new TrainingRecord(_training);
				// For workout type 7 the distance is also copied into the bike distance.
				if(_record_type == RecordEditView.Type.NEW_WORKOUT && _tr._workout_type == 7) {
					_tr._dist_bike = _tr._distance_km;
				}
			}
			else {
				_record_type = RecordEditView.Type.NEW_USER_CREATED;
				// Needs _pref to be set; the user's privacy becomes the record's default view
				// level.
				int privacy = _pref.getUserPrivacy();
				_tr._view_level = privacy;
			}
		}
		
		// Only MODIFIED and NEW_USER_CREATED need a new local row, since the other two were loaded
		// from one.
		if(_record_type != RecordEditView.Type.NEW_WORKOUT && _record_type != RecordEditView.Type.SINGLE_MW_WATCH){
			doCreateTraining();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys give the record JSON, the training id (default -1), the workout type (default 6)
		// and the track type (default -1).
		Bundle bundle = getArguments();
		if(bundle != null) {
			_training_record_json = bundle.getString("view_training_record_json");
			_training_id = bundle.getLong("view_trining_record_trainingid",-1);
			_training_track_workout_type = bundle.getInt("view_training_record_workout_type", 6);
			_training_track_type = bundle.getInt("view_training_record_type", -1);
		}
		
		FragmentActivity fa = getActivity();
		if(fa instanceof RecordEditActivity) {
			_pref = ((RecordEditActivity)fa).getPref();
			if(_pref != null) {
				_user = _pref.getUserProfile();
			}
			// The provider is only obtained here under RecordEditActivity; initTrainingRecord
			// obtains it otherwise.
			_provider_util = MyTracksProviderUtils.Factory.get(fa);
		}
	}
	
	@Override
    public void msgDispatch(Message mMsg) {
		
	}

    @Override
    public int msgId() {
        return 134144;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Detaches the shared view from any old parent before a new one is inflated.
	    if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
		try {
		    view = inflater.inflate(R.layout.frag_record_edit, container, false);
            _record_layout = (LinearLayout) view.findViewById(R.id.record_layout);
            title = (TextView) view.findViewById(R.id.recordEditFrag_title);
            textViewDelete = (TextView) view.findViewById(R.id.recordEditFrag_delete);
            ok = (TextView) view.findViewById(R.id.recordEditFrag_ok);
        } catch (InflateException e) { }
		return view;
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on each view creation; doCreateTraining's null check stops a recreated view from
        // inserting a second row.
        initTrainingRecord(_training_record_json, _training_id, _training_track_type);

        // Logs a state change keyed by the training's time stamp; uploadRecord sends another code
        // later for NEW_WORKOUT.
        if (_pref != null && _training != null) {
            (new ChangeStateRecLog(_pref, _training.getTrTimeStamp(),
                    19)).execute();
        }

        _back_num = 0;
        if (_record_layout != null) {
            // The editor needs _pref to be non-null for its string manager, shoes and bike lists.
            _record_edit_view = new RecordEditView(_record_layout, new RecordEditView.Event() {
                @Override
                public void takePicture() {
                    ((RecordEditActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, null);
                }
                @Override
                public void addPhoto() {
                    Log.e(TAG, "EXTERNAL_CONTENT_URI");
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // REQ_CODE_PICK_RECORD_PHOTO ties this picker to the check in onActivityResult.
                    startActivityForResult(photoPickerIntent, Consts.REQ_CODE_PICK_RECORD_PHOTO);
                }

            }, _user, _tr, _record_type, _pref.getStrMgr(), _pref.getOwnerShoes(), _pref.getPrefOwnerBikeStr());

            // The discard button reads cancel for edits and discard for the other types.
            if (_record_type == RecordEditView.Type.MODIFIED) {
                textViewDelete.setText(mContext.getText(R.string.cancel));
            } else if (_record_type == RecordEditView.Type.NEW_WORKOUT || _record_type == RecordEditView.Type.NEW_USER_CREATED || _record_type  == RecordEditView.Type.SINGLE_MW_WATCH) {
                textViewDelete.setText(mContext.getText(R.string.item_discard));
            }
            if (_record_type == RecordEditView.Type.MODIFIED || _record_type == RecordEditView.Type.NEW_USER_CREATED) {
                title.setVisibility(View.GONE);
            } else {
                // The watch record's distance is divided by 1000 before formatting, so 5230
                // becomes 5.23 km; NEW_WORKOUT distances are formatted as they are.
                if (_record_type == RecordEditView.Type.SINGLE_MW_WATCH) {
                    title.setText(Consts.strDistance(_tr.getDistance() / 1000.0, 1, mContext.getString(R.string.km))   + " " + Consts.strTime(_tr._time_interval));
                } else {
                    title.setText(Consts.strDistance(_tr.getDistance(), 1, mContext.getString(R.string.km))   + " " + Consts.strTime(_tr._time_interval));
                }
            }

            textViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmLeaveNew();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBibNumber();
                }
            });
        }
    }

    /**
     * Before saving a NEW_WORKOUT or NEW_USER_CREATED record whose editor reports a race analysis
     * value above 0, asks for a bib number. The upload still runs after the dialog returns, even
     * with empty input. Other types upload at once.
     */
    private void checkBibNumber() {
        Log.e(TAG, "checkBibNumber _record_type>> " + _record_type);
        if (_record_type == RecordEditView.Type.NEW_WORKOUT || _record_type == RecordEditView.Type.NEW_USER_CREATED) {
            long result = _record_edit_view.isRaceSupportAnalysis();   // For check bib number
            Log.e(TAG, "checkBibNumber raceAnalysis>> " + result);
            if (result > 0) {
                FragmentTransaction fragmentTransaction = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
                DialogFragmentEditText dialog = new DialogFragmentEditText();
                dialog.setEnterListener(new DialogFragmentEditText.EnterListener() {
                    @Override
                    public void enterFinished(String content) {
                        if (!TextUtils.isEmpty(content)) {
                            // Bib registration runs as its own task, and uploadRecord below does
                            // not wait for it.
                            preSetBibNumber(content);
                        }
                        uploadRecord();
                    }
                });
                dialog.show(fragmentTransaction, TAG);
            } else {
                uploadRecord();
            }
        } else {
            uploadRecord();
        }
    }

    /**
     * Takes the current editor values into _tr and sends the bib only for a race record with a
     * chosen race item, one that is not null and not "0". The task result is only logged.
     */
    private void preSetBibNumber(String content) {
        _tr = _record_edit_view.updateTr();
        if (_tr != null && _tr._is_race && _tr.raceItemId != null && !_tr.raceItemId.equals("0") && content != "") {
            String raceId = _record_edit_view.getRaceId();
            Log.e(TAG, "preSetBibNumber raceId: " + raceId + ", raceItemId: " + _tr.raceItemId + ", bibNumber: " + content);
            PreSetBibNumberTask preSetBibNumberTask = new PreSetBibNumberTask(mContext, raceId, _tr.raceItemId, content);
            preSetBibNumberTask.setTaskCallback(new PreSetBibNumberTask.TaskCallback() {
                @Override
                public void onFinish(boolean isPass) {
                    Log.e(TAG, "preSetBibNumber finish>> " + isPass);
                }
            });
            preSetBibNumberTask.execute();
        }
    }

    private void uploadRecord() {
        // Fetches pref again from the activity before logging the completion state change for
        // NEW_WORKOUT.
        if (_record_type == RecordEditView.Type.NEW_WORKOUT && getActivity() != null) {
            _pref = ((RecordEditActivity) getActivity()).getPref();
            (new ChangeStateRecLog(_pref, _training.getTrTimeStamp(), 21)).execute();
        }

        // Pulls the current field values from the editor; a null result ends here without any
        // message.
        _tr = _record_edit_view.updateTr();

        if (_tr != null) {
            String displayInfo = null;
            // A race record must have a race item, and "0" counts as none.
            if (_tr._is_race && (_tr.raceItemId == null || _tr.raceItemId.equals("0"))) {
                displayInfo = mContext.getString(R.string.please_choose_race_event_and_item);
                displayRecordError(displayInfo);
                return;
            }
            // Passes only when both parts hold. First: SINGLE_MW_WATCH, workout type 9 or 13 to
            // 19, distance and time both above 0, or a race item chosen. Second: SINGLE_MW_WATCH,
            // no race item, or an official time above 0. For example, type 6 with distance 10,
            // time 0 and no race item fails the first part. Race item "12" with official time 0
            // fails the second. Both cases show the distance-time error.
            int tmpType = _tr._workout_type;
            // Valid when distance/time are set (or no check is needed for this type) and a race item has an official time
            if ((_record_type == RecordEditView.Type.SINGLE_MW_WATCH || tmpType == 9 || tmpType == 13 || tmpType == 14 ||
                    tmpType == 15 || tmpType == 16 || tmpType == 17 || tmpType == 18 ||
                    tmpType == 19 ||
                    (_tr._distance_km > 0 && _tr._time_interval > 0) || (_tr.raceItemId != null && !_tr.raceItemId.equals("0"))) &&
                    (_record_type == RecordEditView.Type.SINGLE_MW_WATCH || _tr.raceItemId == null || _tr.raceItemId.equals("0") || _tr.raceOfficialTime > 0)) {
                // The same field copy as doCreateTraining, plus bike id and race fields, into the
                // training that is already stored.
                _training.setWorkoutType(_tr._workout_type);
                _training.setCondType(_tr._cond_type);
                _training.setTimeDiff(Consts.getCurrentTimeDiff());
                _training.setDateTime(_tr._date_time_utc);
                _training.setDistance(_tr._distance_km);
                _training.setInterval(_tr._time_interval);
                _training.setStatus(_tr._status);
                _training.setWeather(_tr._weather);
                _training.setPlace(_tr._place);
                _training.setShoesId(_tr._shoed_id);
                _training.setBikeId(_tr._bike_id);
                _training.setViewLevel(_tr._view_level);
                _training.setDescription(_tr._description);

                if (_training_track_id >= 0) {
                    _training.setTrackId(_training_track_id);
                }
                if (_tr._photos != null && _tr._photos.size() > 0) {
                    _training.setPhotoItems(_tr._photos);
                }

                if (_tr.raceItemId != null) _training.setRaceItemId(_tr.raceItemId);
                _training.setRaceOfficialTime(_tr.raceOfficialTime);

                _provider_util.updateTraining(_training);
                Log.d(TAG, "_record_type>> " + _record_type);
                // SINGLE_MW_WATCH skips the race lookup and goes straight back.
                if (_record_type == RecordEditView.Type.NEW_WORKOUT || _record_type == RecordEditView.Type.NEW_USER_CREATED || _record_type == RecordEditView.Type.MODIFIED) {
                    String raceId = _record_edit_view.getRaceId();
                    String raceName = _record_edit_view.getRaceName();
                    final Bundle metaData = new Bundle();
                    if (raceName != null) {
                        metaData.putString("race_name", raceName);
                    }
                    if (raceId != null) {
                        metaData.putString("race_id", raceId);
                    }
                    // The rating screen needs both race name and id. It opens only when the race
                    // status has data and a time zone of 0; any other result returns to main.
                    if (raceName != null && raceId != null) {
                        GetRaceStatusTask getRaceStatusTask = new GetRaceStatusTask(mContext, raceId);
                        getRaceStatusTask.setupTaskCallback(new GetRaceStatusTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean hasData, long startTimeUtc, long timeZone) {
                                if (hasData && timeZone == 0) {
                                    prepareRating(metaData);
                                } else {
                                    backToMain("L: 621");
                                }
                            }
                        });
                        getRaceStatusTask.execute();
                    } else {
                        backToMain("L: 628");
                    }
                } else {
                    backToMain("L: 636");
                }
            } else {
                displayInfo = mContext.getString(R.string.distance_time_can_not_be_zero);
                displayRecordError(displayInfo);
            }
        }
    }

    /**
     * path is only a label handed to the uploader.
     */
    private void runUploadTask(String path) {
        (new TrUploaderTask(getActivity(), path)).execute();
    }

    /**
     * The label is only logged. NEW_WORKOUT first records the network state. When the fragment is
     * detached nothing else happens, so the upload does not start.
     */
    private void backToMain(String path) {
        Log.d(TAG, "backToMain>> " + path);
        if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
            updateConnectStatus();
        }

        Activity activity = getActivity();
        if (activity != null) {
            runUploadTask(TAG + "_backToMain");
            startActivity(new Intent(activity, MWMainActivity.class));
            getActivity().finish();
        }
    }

    /**
     * Hands race name and id to the rating fragment through the host activity.
     */
    private void prepareRating(Bundle metaData) {
        ((RecordEditActivity) mContext).replaceFragment(FragUtils.FragID.RATING, metaData);
    }

    /**
     * Stores true when an active network is connected or connecting, and false when there is no
     * active network.
     */
    private void updateConnectStatus() {
        if (getActivity() != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            boolean isNetConnect =  activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
            _pref.setRecordFinishStatus(isNetConnect);
        }
    }

    /**
     * Shows a message dialog and keeps the user on the editor.
     */
    private void displayRecordError(String displayInfo) {
        FragmentTransaction fragmentTransaction = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage dialog = new DialogFragmentMessage();
        dialog.setDisplayContent(displayInfo);
        dialog.show(fragmentTransaction, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the picker started by addPhoto, and only with a successful result, is handled.
        if (requestCode == Consts.REQ_CODE_PICK_RECORD_PHOTO && resultCode == Activity.RESULT_OK) {
            if (null != intent && intent.getData() != null) {
                // geturi turns file URIs of images into MediaStore content URIs so the DATA query
                // can find the file path.
                Uri uri = geturi(intent);
                if (uri == null) return;
                Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                String path = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (idx >= 0) {
                            path = cursor.getString(idx);
                        }
                    }
                    cursor.close();
                } else {
                    // Without a cursor the URI's own path is used.
                    path = uri.getPath();
                }

                if (path != null)
                    addPhoto(path);
            }
        }
    }

    /**
     * Adds the image only if the path names an existing regular file; the local path also serves
     * as the thumbnail URL.
     */
    public void addPhoto(String path){
        if (new File(path).isFile()) {
            PhotoItem photoItem = new PhotoItem();
            photoItem.urlThumbnail = path;
            _record_edit_view.addPhoto(photoItem, true);
        }
    }

    /**
     * For a file URI with an image type, looks up the MediaStore row whose DATA equals the decoded
     * path and returns its content URI. Any other URI comes back unchanged. For example, %20 in
     * the path is decoded to a space before the query.
     */
    public Uri geturi(Intent intent) {
        Uri uri = intent.getData();
        String type = intent.getType();
        if (uri.getScheme().equals("file") && type != null && (type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = getActivity().getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                // Ends with the id of the last matching row; 0 means no match, and then the
                // original URI is returned.
                int index = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    index = cur.getInt(index);
                }
                cur.close();
                if (index != 0) {
                    Uri u_temp = Uri.parse("content://media/external/images/media/" + index);
                    if (u_temp != null) {
                        uri = u_temp;
                    }
                }
            }
        }
        return uri;
    }

}
