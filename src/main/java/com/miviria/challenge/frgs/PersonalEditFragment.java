/*
 * Lets the user edit their profile, change their photo or log out. onCreate reads the preferences,
 * user profile and string manager from the host MWMainActivity. onViewCreated builds a
 * PersonalEditDataView over the layout, with _data_evt as its event handler, and wires the send
 * button to updateUserInfo. updateUserInfo asks the data view to accept its data. If it does, the
 * data is uploaded with UrUpdateDataTask and the screen is replaced by the dashboard on success;
 * otherwise the back stack is popped. Photo changes reach the data view as a file path, either
 * from the gallery result in onActivityResult or through refreshPersonalPhoto.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.UrUpdateDataTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditDataView;

import java.io.File;

public class PersonalEditFragment extends MWFragment {
    public static final String TAG = PersonalEditFragment.class.getSimpleName();

    public static final int CONFIRM_TO_LEAVE = 100;

    /**
     * Null until onViewCreated runs. refreshPersonalPhoto, updateUserInfo and onActivityResult all
     * dereference it.
     */
    PersonalEditDataView _data_view;
    MWStringMgr _str_mgr;
    MwPref _pref;
    Button _send_btn;
    UserProfile _user;
    View view;
    public int _back_num = 0;
    public boolean _is_confirm_dlg_showing = false;
    /**
     * Set by updateUserInfo when the data view rejects its data. The UPDATE event reads it right
     * after that call to decide whether to go back itself.
     */
    private boolean _update_rejected = false;

    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public int msgId() {
        return 66560;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _pref = ((MWMainActivity)getActivity()).getPref();
        // If getPref returns null, _user and _str_mgr stay null, and the data view later receives
        // the null pref.
        if (_pref != null) {
            _user = _pref.getUserProfile();
            _str_mgr = _pref.getStrMgr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from an earlier call is detached from its old parent first. If inflation fails
        // below, that old view is returned and must be free to join the new container, because a
        // View can have only one parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.frag_personal_edit, container, false);
        } catch (InflateException e) {
            /* keep the previous view if inflation fails */
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        ActionBar aBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        aBar.setDisplayShowTitleEnabled(true);
        aBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        aBar.setTitle(R.string.edit);
    }

    public void confirm2Leave() {
    }

    public void refreshPersonalPhoto(File photo) {
        _data_view.changePhoto(photo.getAbsolutePath());
    }

    public void updateUserInfo() {
        // updateData returns false when the view does not accept its data. In that case nothing is
        // uploaded, the rejection flag is raised and the back stack is popped.
        if (_data_view.updateData()) {
            UserProfile user = _data_view.getUserProfile();
            String photo_paht = _data_view.getPhotoPath();

            UrUpdateDataTask task = new UrUpdateDataTask(getActivity(), user, photo_paht);
            task.setTaskCallback(new UrUpdateDataTask.TaskCallback() {
                @Override
                public void onFinish(boolean _success) {
                    // On failure the callback does nothing, so the user stays on this screen.
                    if (_success) {
                        updateFinish();
                    }
                }
            });
            task.execute();
        } else {
            _update_rejected = true;
            ((FragmentActivity) mContext).getSupportFragmentManager().popBackStack();
        }
    }

    private void updateFinish() {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout parent = (LinearLayout) view.findViewById(R.id.personal_edit_layout);
        // The data view is built from the pref read in onCreate and reports user actions through
        // _data_evt.
        _data_view = new PersonalEditDataView(_pref, parent, _data_evt);

        _send_btn = (Button) view.findViewById(R.id.mw_send_btn);
        // The back counter is reset each time the view is created.
        _back_num = 0;
        _send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    PersonalEditDataView.Event _data_evt = new PersonalEditDataView.Event() {
        @Override
        public void doAction(PersonalEditDataView.EventType _evt) {
            switch (_evt) {
                case UPDATE:
                    // The flag is cleared first so that the check below reflects only this call.
                    // updateUserInfo returns as soon as the upload task is started, so
                    // onBackPressed runs without waiting for the result. The task's callback may
                    // later replace the screen with the dashboard.
                    _update_rejected = false;
                    updateUserInfo();
                    if (!_update_rejected) {
                        ((MWMainActivity)getActivity()).onBackPressed();
                    }
                    break;
                case LOGOUT:
                    // Marks the preferences as logged out. It then schedules the main activity to
                    // start about 100 ms later through AlarmManager, using a PendingIntent that
                    // cancels any earlier one with the same request code. Finally System.exit ends
                    // the process, so the activity is started again in a new process.
                    _pref.setLogout();
                    Intent mStartActivity = new Intent(getActivity(), MWMainActivity.class);

                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(
                            getActivity(), mPendingIntentId,
                            mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                    break;
                case CHANGE_PHOTO:
                    // Opens the system gallery picker. The chosen image comes back in
                    // onActivityResult under REQ_CODE_PICK_IMAGE.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, Consts.REQ_CODE_PICK_IMAGE);
                    break;
                case TAKE_PICTURE:
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful gallery pick with a non-null Uri changes the photo; any other result
        // is ignored.
        if (requestCode == Consts.REQ_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        String path;
                        // Asks the content resolver for the MediaStore DATA column of the chosen
                        // image. An empty result gives a null path, which leaves the photo
                        // unchanged. A null cursor falls back to the path part of the Uri itself.
                        Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            path = cursor.moveToFirst() ? cursor.getString(0) : null;
                            cursor.close();
                        } else {
                            path = selectedImageUri.getPath();
                        }

                        if (path != null) {
                            _data_view.changePhoto(path);
                        }
                    }
                }
            }
        }
    }
}
