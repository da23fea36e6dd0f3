/*
 * Shows one training record in detail and lets its owner comment on it, share it, edit it or
 * delete it. The record comes from a factory argument, or is fetched by id in onViewCreated.
 * onCreateView inflates and caches the views, onViewCreated builds a RecordItemView and wires the
 * buttons, and onActivityCreated puts a map of the route in a child fragment. Text and photo
 * comments both end in prepareLeaveComment, which posts them for _tr and refreshes the item view
 * on success. The host must be an MWMainActivity, because the code casts getActivity() and
 * mContext to it throughout.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.AddCommentToRecordTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GMapFragment;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrDelRecordTask;
import com.miviria.challenge.frgs.utils.TrFBShare;
import com.miviria.challenge.frgs.utils.TrLoadRecordTask;
import com.miviria.challenge.frgs.utils.TrMapTask;
import com.miviria.challenge.frgs.utils.getDetailRecordTask;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RecordItemView;
import com.miviria.challenge.views.dlgs.SimpleDlg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class RecordFragment extends MWFragment{
    public static final String TAG = "RecordFragment";
    LinearLayout _record_layout;
    RecordItemView _record_item_view;
    MwPref _pref;
    UserProfile _user;
    TrainingRecord _tr;
    GMapFragment _mygmap_frg;
    CallbackManager _callbackManager;
    boolean _doing_fb_share = false;
    Training _training;
    int _rec_id;
    private Context mContext;
    TextView delete;
    LinearLayout backLayout;
    LinearLayout actionLayout;
    LinearLayout commentLayout;
    LinearLayout shareLayout;
    LinearLayout editLayout;
    View foreground;
    RelativeLayout layoutHeaderTab;

    View view;

    Animation animScale;

    public static RecordFragment newInstance(){
        RecordFragment frg = new RecordFragment();
        return frg;
    }

    /**
     * An id of 0 is not stored, so _rec_id stays 0 and onViewCreated fetches nothing; the back
     * button then pops the back stack instead of going to the dashboard.
     */
    public static RecordFragment newInstance(int id){
        RecordFragment frg = new RecordFragment();
        if(id != 0) {
            frg._rec_id = id;
        }
        return frg;
    }

    /**
     * A null record leaves _tr null, and onViewCreated then only shows the foreground view and
     * wires no action buttons.
     */
    public static RecordFragment newInstance(TrainingRecord rec){
        RecordFragment frg = new RecordFragment();
        if(rec != null){
            frg._tr = rec;
        }
        return frg;
    }
    // check if the photo chosen or taken
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful image-pick result is handled; any other request code or a cancelled
        // pick is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Consts.REQ_CODE_PICK_IMAGE)  {
                String path = parsePhotoPath(data);
                prepareImage(path);
            }
        }
    }

    /**
     * Only a path that names an existing regular file is posted, as a comment with no text. The
     * empty path from a failed lookup fails isFile, so nothing is sent.
     */
    private void prepareImage (String path){
        File newFile = new File(path);
        if (newFile.isFile()) {
            prepareLeaveComment(null, newFile);
        }
    }

    // get picture path
    private String parsePhotoPath(Intent data) {
        // Reads the picked image's file path from the MediaStore DATA column of the returned URI.
        // When the resolver returns no cursor, it falls back to the URI's own path. When there is
        // no row, the column is null or the intent has no URI, it returns the empty string.
        String photo_path = "";
        Uri dataUri = data.getData();
        if (dataUri != null) {
            Cursor cursor = getActivity().getContentResolver().query(dataUri, new String[] {  MediaStore.Images.ImageColumns.DATA  }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String column_path = cursor.getString(0);
                    if (column_path != null) {
                        photo_path = column_path;
                    }
                }
                cursor.close();
            } else {
                photo_path = dataUri.getPath();
            }
        }

        return photo_path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user profile is read here, before inflation, because onViewCreated needs its uid,
        // name, image and unit to build the RecordItemView.
        _pref = ((MWMainActivity)getActivity()).getPref();
        _user = _pref.getUserProfile();

        // The view from an earlier pass is detached from its old parent, so it can be returned
        // again if inflation throws.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation throws InflateException, view keeps the earlier instance and all the
            // lookups below run against it.
            view = inflater.inflate(R.layout.frag_record, container, false);
        } catch (InflateException e) {
        /* keep the previously inflated view */
        }
        animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
        layoutHeaderTab = (RelativeLayout) view.findViewById(R.id.recordFrag_headerLayout);
        _record_layout = (LinearLayout)view.findViewById(R.id.record_layout);
        backLayout = (LinearLayout) view.findViewById(R.id.recordFrag_backLayout);
        delete = (TextView) view.findViewById(R.id.recordFrag_delete);

        actionLayout = (LinearLayout) view.findViewById(R.id.record_action_layout);
        commentLayout = (LinearLayout) view.findViewById(R.id.recordFrag_commentLayout);
        shareLayout = (LinearLayout) view.findViewById(R.id.recordFrag_shareLayout);
        editLayout = (LinearLayout) view.findViewById(R.id.recordFrag_editLayout);
        foreground = view.findViewById(R.id.recordFrag_foreground);

        // Later code casts this context to MWMainActivity, for dialogs, fragment swaps and the
        // comment and delete tasks.
        mContext = _record_layout.getContext();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When only an id was given, the record is fetched here. get() waits for the task to
        // finish, so _tr is set, or left null on an empty result or an exception, before any of
        // the views below use it.
        if(_rec_id > 0){
            // Wraps the id as a nested JSON string array; for an id of 42 this gives [["42"]].
            String info = "[[\""+_rec_id+"\"";
            info += "]]";
            getDetailRecordTask trxrf = new getDetailRecordTask(_pref, "preloadTrainingRecords.php", info);
            trxrf.execute();
            try {
                ArrayList<TrainingRecord> rec_ary = TrainingRecord.getInstances(trxrf.get());
                if(rec_ary != null && rec_ary.size() > 0)
                    _tr = rec_ary.get(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        RelativeLayout detail_layout = (RelativeLayout)view.findViewById(R.id.record_detail_layout);
        // The item view gets _ritem_evt for its photo and share callbacks. Long.parseLong throws
        // NumberFormatException if the stored uid is not numeric.
        _record_item_view =  new RecordItemView(_ritem_evt,
                _record_layout,
                detail_layout,
                _tr,
                Long.parseLong(_user.uid),
                _user.name,
                _user.img_url,
                _user.unit,
                _pref.getStrMgr(),
                true);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A record opened by id goes back to the dashboard, while one passed in directly
                // pops the back stack.
                if(_rec_id > 0){
                    ((MWMainActivity)getActivity()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
                }else{
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        // Delete and the header start hidden and are shown only when the signed-in uid equals the
        // record owner's id.
        delete.setVisibility(View.GONE);
        layoutHeaderTab.setVisibility(View.GONE);
        if(_tr != null) {
            if (Long.parseLong(_pref.getUid()) == _tr._owner.id) {
                delete.setVisibility(View.VISIBLE);
                layoutHeaderTab.setVisibility(View.VISIBLE);
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayConfirm();
                }
            });

            // The action bar follows the same owner check. The comment, share and edit listeners
            // below are still attached for every loaded record, but their container stays hidden
            // for non-owners.
            actionLayout.setVisibility(View.GONE);
            if(Long.parseLong(_pref.getUid()) == _tr._owner.id) {
                actionLayout.setVisibility(View.VISIBLE);
            }
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animScale);
                    LayoutInflater inflater = LayoutInflater.from(_record_layout.getContext());
                    LinearLayout commentLayout = (LinearLayout) inflater.inflate(R.layout.view_comment, null);

                    FragmentTransaction ft = ((MWMainActivity) _record_layout.getContext()).getSupportFragmentManager().beginTransaction();
                    // Any dialog already shown under "simple_dlg_tag" is removed first, so at most
                    // one comment dialog is open; adding the transaction to the back stack lets
                    // Back dismiss it.
                    Fragment prev = ((MWMainActivity) _record_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    SimpleDlg frg = new SimpleDlg(_record_layout.getContext());
                    frg.setTitle(R.string.comment);
                    frg.setView(commentLayout);
                    frg.setOnOkClick(new SimpleDlg.onOKClick() {
                        @Override
                        public void okClick(View v) {
                            // get edit text value
                            EditText comment = (EditText) v.findViewById(R.id.comment_edit);
                            // The typed text is posted with no image. An empty string is still
                            // sent.
                            if( comment != null) {
                                String comment_value = comment.getText().toString();
                                prepareLeaveComment(comment_value, null);
                            }
                        }
                    });
                    frg.show(ft, "simple_dlg_tag");
                }
            });


            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animScale);
                    // The item view shows its share dialog, and its choices come back through
                    // _ritem_evt, for example doFBUpload.
                    _record_item_view.showDlg(RecordFragment.this);
                }
            });

            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animScale);
                    // Loads the record by id for editing; the task gets the activity as its
                    // context.
                    new TrLoadRecordTask(getActivity(), _tr._id).execute();
                }
            });
        }else{
            foreground.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts a comment to _tr, with text, an image file, or both. _tr must not be null here. On
     * success the returned comment is added to the item view; on failure nothing on screen
     * changes.
     */
    public void prepareLeaveComment(String comment, File imgfile){
        AddCommentToRecordTask aatask = new AddCommentToRecordTask(mContext, _tr._id, comment, imgfile);
        aatask.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, TrainingRecord.Comment new_cmt) {
                if (success) {
                    _record_item_view.refreshCommentView(new_cmt);
                }
            }
        });
        aatask.execute();
    }

    @Override
    public void onDestroyView() {
        // The cached view field is not cleared here, so the next onCreateView finds it and
        // detaches it from its old parent.
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SupportMapFragment mapFragment;
        // The map lives in the child fragment manager. A SupportMapFragment is created and
        // committed only when none is in the container, for example on first creation.
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_frg);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            fm.beginTransaction().replace(R.id.map_frg, mapFragment).commit();
        }

        if(mapFragment != null){
            _mygmap_frg = new GMapFragment(getActivity(), mapFragment);
            // The end marker is requested before any route is drawn.
            _mygmap_frg.createEndMarker(true);

            // The route task runs only when the record has analysis data with a start point;
            // otherwise the map shows no route.
            if((_tr != null) && (_tr._ana != null) && _tr._ana.hasStartPoint()) {
                new TrMapTask(getActivity(), _tr, _mygmap_frg).execute();
            }
        }
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        // Fixed id for this fragment; msgDispatch above ignores every message it receives.
        return 133888;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Sets the action bar to standard navigation with the record-detail title.
        ActionBar aBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        aBar.setDisplayShowTitleEnabled(true);
        aBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        aBar.setTitle(R.string.record_detail);
    }

    @Override
    public void onResume() {
        // Registers with the host while resumed; onPause removes it, so the two calls always come
        // as a pair.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    /**
     * Callbacks the RecordItemView calls for sharing and for attaching photos.
     */
    RecordItemView.Event _ritem_evt = new RecordItemView.Event() {
        @Override
        public void doFBUpload(Training training) {
            // _doing_fb_share stops a second login from starting while one is pending. It is
            // cleared when the login is cancelled or fails, and in onSuccess only when the
            // activity has an FbApi.
            if(!_doing_fb_share && training != null) {
                _training = training;
                _doing_fb_share = true;
                // Requests the publish_actions permission from the Facebook login manager.
                List<String> permissions = Arrays.asList("publish_actions");
                // This may be null when the host is not an MWMainActivity; see
                // createCallbackManager.
                _callbackManager = createCallbackManager();
                LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
                LoginManager.getInstance().registerCallback(_callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                FbApi api = ((MWMainActivity)getActivity()).getFBApi();
                                if(api != null) {
                                    _doing_fb_share = false;
                                    // Shares the Training saved in _training, not the argument of
                                    // a later call.
                                    TrFBShare fb_share_task = new TrFBShare(getActivity(), api, _training);
                                    fb_share_task.execute();
                                }
                            }

                            @Override
                            public void onCancel() {
                                _doing_fb_share = false;
                                Log.d("FB", "CANCEL");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                _doing_fb_share = false;
                                Log.d("FB", exception.toString());
                            }
                        });
            }
        }

        @Override
        public void choosePhoto(TrainingRecord tnr, RecordItemView irv) {
            // The record is stored first, so the comment from onActivityResult goes to the record
            // whose photo button was pressed.
            _tr = tnr;
            // choose one image from gallery
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // The picked image returns through onActivityResult under this request code.
            startActivityForResult(photoPickerIntent, Consts.REQ_CODE_PICK_IMAGE);
        }

        @Override
        public void takePicture(TrainingRecord tnr, RecordItemView irv) {
            // Stores the record, then swaps in the take-picture screen, added to the back stack
            // with this fragment's TAG.
            _tr = tnr;
            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
        }
    };

    /**
     * Returns null when the fragment is detached or its host is not an MWMainActivity; otherwise
     * the host builds the manager.
     */
    public CallbackManager createCallbackManager() {
        CallbackManager cmanager = null;
        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MWMainActivity) {
            cmanager = ((MWMainActivity)activity).createCallbackManager();
        }
        return cmanager;
    }

    //delete record
    private void displayConfirm() {
        // Shows a confirm dialog; deleteRecord runs only when the user confirms, and cancelling
        // does nothing.
        FragmentManager fm = ((MWMainActivity)mContext).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Create and show the dialog.
        SimpleConfirmDialogFragment newFragment = new SimpleConfirmDialogFragment();
        newFragment.setDisplayContent(mContext.getString(R.string.delete_record), null, null);
        newFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean ok) {
                if (ok) {
                    deleteRecord();
                }
            }
        });
        newFragment.show(transaction, TAG);
    }

    private void deleteRecord() {
        // Deletes the current record; the third argument is passed as null.
        new TrDelRecordTask(mContext, _tr, null).execute();
    }

}
