/*
 * Lets the user fill in a race record for one race, attach gallery photos and a certificate image,
 * and upload it. onCreate reads the user profile from the host activity's preferences,
 * onCreateView inflates the layout and looks up the views, and onViewCreated builds a
 * RaceRecordEditView over the layout. That view's photo and certificate callbacks launch gallery
 * pick intents, whose results come back through onActivityResult and are resolved to file paths
 * for addPhoto or addCert. The send button takes the updated record from the edit view, starts an
 * upload task when it gets one, and finishes the activity. confirm2Leave shows a discard dialog
 * instead.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceRecord;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.RaUploadRecordTask;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.RaceRecordEditView;
import com.miviria.challenge.views.dlgs.SimpleDlg;
import com.miviria.challenge.views.utils.MessageView;

import java.io.File;

public class RaceRecordEditFragment extends MWFragment {

    /**
     * Marker stored in _back_num once the user confirms the discard dialog; onViewCreated puts it
     * back to 0.
     */
    public static final int CONFIRM_TO_LEAVE = 100;
    public int _back_num = 0;
    /**
     * Set true whenever the discard dialog is shown; nothing in this class sets it back to false.
     */
    public boolean _is_confirm_dlg_showing = false;

    UserProfile _user;
    Race _race;
    /**
     * Starts as an empty record and is handed to the edit view; on send it is replaced by whatever
     * updateRaceRecord returns.
     */
    RaceRecord _race_record = new RaceRecord();

    TextView _race_txt;
    Button _act_send_txt;
    LinearLayout _race_record_layout;

    RaceRecordEditView _race_record_edit_view;

    /**
     * Kept across onCreateView calls, so a later call first detaches the old view from its parent
     * before inflating a new one.
     */
    View view;
    MwPref _pref;

    /**
     * Leaves _race unset; only the Race constructor fills it, and onViewCreated reads its name.
     */
    public RaceRecordEditFragment() {
    }

    public void confirm2Leave()
    {
        MessageView mv = new MessageView(getActivity());
        mv.setMessage(R.string.confirm_to_discard);

        // Any dialog already holding the same tag is removed in the same transaction, so only one
        // dialog is shown; adding the transaction to the back stack lets Back close the dialog by
        // popping it.
        FragmentTransaction trans = ((MWMainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((MWMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            trans.remove(prev);
        }
        trans.addToBackStack(null);

        SimpleDlg dlg = new SimpleDlg(getActivity());
        dlg.setTitle(R.string.cancel);
        dlg.setView(mv.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View ivoew) {
                // The confirmation is recorded before the host activity is finished.
                _back_num = CONFIRM_TO_LEAVE;
                ((MWMainActivity)getActivity()).finish();
            }
        });

        _is_confirm_dlg_showing = true;
        dlg.show(trans, "simple_dlg_tag");
    }
    public RaceRecordEditFragment(Race race) {
        _race = race;
    }

    @Override
    public int msgId() {
        return 134912;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the host to MWMainActivity, so this fragment can only run inside that activity.
        _pref = ((MWMainActivity) this.getActivity()).getPref();
        _user = _pref.getUserProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws InflateException, the view lookups below are skipped and the fields
        // keep the views from the last successful inflate.
        try {
            view = inflater.inflate(R.layout.frag_race_record_edit, container,
                    false);

            _race_txt = (TextView)view.findViewById(R.id.race_txt);
            _race_record_layout = (LinearLayout)view.findViewById(R.id.race_record_layout);
            _act_send_txt = (Button)view.findViewById(R.id.mw_send_btn);

        } catch (InflateException e) {

            /* view already exists, just return it as it is */
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cleared each time the view is built, so a leftover CONFIRM_TO_LEAVE does not carry into
        // a new view.
        _back_num = 0;

        {

            _race_txt.setText(_race.getName());

            // The edit view and the send listener are only set up when the layout contains the
            // record container; otherwise the send button has no listener.
            if(_race_record_layout != null)
            {
                _race_record_edit_view = new RaceRecordEditView(_race_record_layout, new RaceRecordEditView.Event() {
                    @Override
                    public void addPhoto() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // REQ_CODE_PICK_RECORD_PHOTO (photo) and REQ_CODE_PICK_RACE_CERT (certificate)
                        // must match the cases in onActivityResult.
                        RaceRecordEditFragment.this.startActivityForResult(intent, Consts.REQ_CODE_PICK_RECORD_PHOTO);
                    }

                    @Override
                    public void addCert() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        RaceRecordEditFragment.this.startActivityForResult(intent, Consts.REQ_CODE_PICK_RACE_CERT);
                    }
                }, _user, _race, _race_record,  _pref.getStrMgr());

                _act_send_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null result means no upload is started, but the activity is still
                        // finished.
                        _race_record = _race_record_edit_view.updateRaceRecord();
                        if (_race_record != null)
                        {
                            RaUploadRecordTask task = new RaUploadRecordTask(getActivity(), _race_record);
                            // The upload runs as a background task, and the activity is finished
                            // right after without waiting for it.
                            task.execute();
                        }
                        getActivity().finish();
                    }
                });

            }

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Requires an AppCompatActivity host with a support action bar, whose title becomes the
        // edit-record string.
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setTitle(R.string.edit_record);
    }

    @Override
    public void msgDispatch(Message msg) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes use the same URI-to-path steps and differ only in the final add call;
        // other request codes are ignored.
        switch (requestCode) {
            case Consts.REQ_CODE_PICK_RECORD_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // Returns from the whole method rather than breaking, though the effect is the
                    // same here.
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    if(uri != null)
                    {
                        String uri_path = null;
                        // Asks the content resolver for the DATA column to turn a content URI into
                        // a file path; when the query returns no cursor, the URI's own path is
                        // used instead.
                        String[] projection = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                        if (cursor != null)
                        {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(projection[0]);
                                // getColumnIndex gives -1 when the column is missing, so uri_path
                                // stays null and no photo is added.
                                if (columnIndex >= 0)
                                    uri_path = cursor.getString(columnIndex);
                            }
                            // The cursor is closed on every non-null path, including an empty
                            // result where moveToFirst is false.
                            cursor.close();
                        }
                        else {
                            uri_path = uri.getPath();
                        }

                        if(uri_path != null)
                            addPhoto(uri_path);
                    }

                }

                break;
            // Same resolution as the photo case, but the resolved path goes to addCert.
            case Consts.REQ_CODE_PICK_RACE_CERT:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    if(uri != null)
                    {
                        String uri_path = null;
                        String[] projection = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                        if (cursor != null)
                        {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(projection[0]);
                                if (columnIndex >= 0)
                                    uri_path = cursor.getString(columnIndex);
                            }
                            cursor.close();
                        }
                        else {
                            uri_path = uri.getPath();
                        }
                        if(uri_path != null)
                            addCert(uri_path);
                    }
                }
                break;

        }
    }

    /**
     * Adds the image only if the path names an existing regular file; the local path is stored as
     * the item's thumbnail URL and passed to the edit view with the flag true.
     */
    private void addCert(String uri_path)
    {
        File f = new File(uri_path);
        if(f.isFile())
        {
            PhotoItem p = new PhotoItem();
            p.urlThumbnail = uri_path;
            _race_record_edit_view.addCert(p, true);
        }
    }

    /**
     * Same file check as addCert; on success the item goes into the edit view's photo list.
     */
    private void addPhoto(String uri_path)
    {
        File f = new File(uri_path);
        if(f.isFile())
        {
            PhotoItem p = new PhotoItem();
            p.urlThumbnail = uri_path;
            _race_record_edit_view.addPhoto(p, true);
        }
    }
}
