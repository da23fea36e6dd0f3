/*
 * Lists the user's shoes through PersonalEditShoesView and runs adding, editing and deleting from
 * that list. Events from the list view, or calls to doAction, open one dialog under the shared tag
 * "simple_dlg_tag": either an edit dialog built around a ShoesEditView or a delete confirmation.
 * Confirming starts UrAddShoesTask, UrUpdateShoesTask or UrDelShoesTask, passing along the list
 * view. Choosing a photo opens the system gallery, and onActivityResult turns the chosen image
 * into a file path for the ShoesEditView held in _shoes_edit_view. The fragment is registered with
 * MWMainActivity only between onResume and onPause.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Like;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.UrAddShoesTask;
import com.miviria.challenge.frgs.utils.UrDelShoesTask;
import com.miviria.challenge.frgs.utils.UrUpdateShoesTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditShoesView;
import com.miviria.challenge.views.ShoesEditView;
import com.miviria.challenge.views.dlgs.SimpleDlg;
import com.miviria.challenge.views.utils.MessageView;

public class ShoesEditFragment extends MWFragment
{
    /**
     * Gives the non-personal mode: _is_personal_se stays false and _personal_id stays -1.
     */
    public static ShoesEditFragment newInstance()
    {
        return new ShoesEditFragment();
    }

    /**
     * Drives only the public doAction; NONE reaches the default branch and does nothing.
     */
    public enum EventType
    {
        NONE,
        SHOES_ADD,
        SHOES_EDIT,
        SHOES_REMOVE
    }

    /**
     * A non-null Like switches to personal mode and copies its name and id; an id that is not a
     * decimal long throws NumberFormatException here, and a null argument gives the same result as
     * newInstance().
     */
    public static ShoesEditFragment newInstance(Like personal_data)
    {
        ShoesEditFragment rc = new ShoesEditFragment();
        if( personal_data != null )
        {
            rc._is_personal_se = true;
            rc._personal_name = personal_data.getName();
            rc._personal_id   = Long.parseLong(personal_data.getId());
        }
        return rc;
    }

    /**
     * _pref, _str_mgr and _user are set in onCreate, and only when the activity returns a non-null
     * pref.
     */
    MwPref _pref;
    MWStringMgr _str_mgr;
    UserProfile _user;
    /**
     * Built in onViewCreated; its getView() is passed to every task this fragment starts.
     */
    PersonalEditShoesView _shoes_view;
    /**
     * These three values are passed unchanged to the PersonalEditShoesView constructor in
     * onViewCreated.
     */
    boolean _is_personal_se = false;
    String  _personal_name;
    long    _personal_id = -1;
    LinearLayout _user_shoes_layout;
    RelativeLayout _add_shoes_progess_layout;
    /**
     * Kept in a field so the OK callback deletes the pair chosen last; a second remove request
     * before OK replaces it.
     */
    Shoes _shoes_for_del;
    /**
     * Kept across onCreateView calls so an earlier view can be returned again if inflation fails.
     */
    View view;

    public ShoesEditFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires the host activity to be an MWMainActivity, otherwise the cast throws
        // ClassCastException.
        MWMainActivity main_activity =  (MWMainActivity)getActivity();
        _pref = main_activity.getPref();
        if( _pref!=null )
        {
            _user = _pref.getUserProfile();
            _str_mgr = _pref.getStrMgr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuse the previous view, detaching it from its old parent first
        if (view != null)
        {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try
        {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.frag_shoes_edit, container, false);
        }
        catch (InflateException e)
        {
            // keep the previous view
        }
        // If inflation fails on the first call this returns null.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout shoes_parent_layout = (RelativeLayout) view.findViewById(R.id.personal_edit_layout);
        _add_shoes_progess_layout = (RelativeLayout) view.findViewById(R.id.add_shoes_progess_layout);
        // Depends on onCreate having run first, because _pref is read here and the list view
        // builds inside personal_edit_layout.
        _shoes_view = new PersonalEditShoesView(_pref,
                shoes_parent_layout, _shoes_evt, _personal_id, _is_personal_se);
        _user_shoes_layout = (LinearLayout) view.findViewById(R.id.user_shoes_layout);
    }

    /**
     * Created as a field initialiser so it already exists when onViewCreated hands it to
     * PersonalEditShoesView.
     */
    PersonalEditShoesView.Event _shoes_evt = new PersonalEditShoesView.Event()
    {
        @Override
        public void doAction(PersonalEditShoesView.EventType type, Shoes s)
        {
            switch(type)
            {
                case SHOES_ADD:
                    showShoesEditDlg(null);
                    break;

                case SHOES_EDIT:
                    showShoesEditDlg(s);
                    break;

                case SHOES_REMOVE:
                    _shoes_for_del = s;
                    MessageView message = new MessageView(getActivity());
                    message.setMessage(R.string.confirm_to_delete_shoes);

                    // Any dialog already under "simple_dlg_tag" is removed in the same
                    // transaction, so only one dialog holds the tag, and the back stack entry lets
                    // Back undo the transaction.
                    FragmentTransaction dlg_ft = ((MWMainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
                    Fragment dlg = ((MWMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                    if (dlg != null)
                    {
                        dlg_ft.remove(dlg);
                    }
                    dlg_ft.addToBackStack(null);

                    SimpleDlg dlg_frag = new SimpleDlg(getActivity());
                    dlg_frag.setTitle(R.string.delete);
                    dlg_frag.setView(message.getView());
                    dlg_frag.setOnOkClick(new SimpleDlg.onOKClick()
                    {
                        @Override
                        public void okClick(View v)
                        {
                            // Reads _shoes_for_del when OK is clicked, not when the dialog opened.
                            UrDelShoesTask task = new UrDelShoesTask(getActivity(), _shoes_view.getView(), _shoes_for_del);
                            task.execute();
                        }
                    });
                    // show() with a transaction adds the dialog and commits that transaction.
                    dlg_frag.show(dlg_ft, "simple_dlg_tag");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Both fields are replaced each time the edit dialog opens; onActivityResult reads
     * _shoes_edit_view to deliver a picked photo.
     */
    CommentEditDlgFragment _shoes_edit_dlg = null;
    ShoesEditView _shoes_edit_view = null;
    /**
     * A null s opens the dialog for a new pair, any other value edits that pair. Needs _str_mgr to
     * be set.
     */
    void showShoesEditDlg(Shoes s)
    {
        _shoes_edit_view = new ShoesEditView(getActivity(), _pref, s, new ShoesEditView.Event()
        {
            @Override
            public void changePhoto()
            {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // REQ_CODE_PICK_USER_SHOES_PHOTO must match the check in onActivityResult.
                startActivityForResult(intent, Consts.REQ_CODE_PICK_USER_SHOES_PHOTO);
            }
        });

        // The same tag handling as in the delete path, so the edit dialog replaces any open
        // confirmation and the reverse.
        FragmentTransaction dlg_ft = ((MWMainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment dlg = ((MWMainActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (dlg != null)
            dlg_ft.remove(dlg);
        dlg_ft.addToBackStack(null);


        _shoes_edit_dlg = new CommentEditDlgFragment();
        _shoes_edit_dlg.setTitle(_str_mgr.getString(R.string.user_shoes));
        _shoes_edit_dlg.setView(_shoes_edit_view.getView());
        _shoes_edit_dlg.setOnOkClick(new CommentEditDlgFragment.onOKClick()
        {
            @Override
            public void okClick(View v)
            {
                // isNew, setDefault and getShoes are read before updateShoes runs; if updateShoes
                // returns false, no task starts.
                boolean is_shoes_new = _shoes_edit_view.isNew();
                boolean is_shoes_default = _shoes_edit_view.setDefault();
                Shoes shoes = _shoes_edit_view.getShoes();

                if ( _shoes_edit_view.updateShoes() )
                {
                    String shoes_img_file_path = _shoes_edit_view.getShoesImgPath();

                    if( is_shoes_new )
                    {
                        // For a new pair the progress layout replaces the shoes list, and the
                        // layout is handed to the task.
                        _add_shoes_progess_layout.setVisibility(View.VISIBLE);
                        _user_shoes_layout.setVisibility(View.GONE);
                        UrAddShoesTask task = new UrAddShoesTask(getActivity(), _shoes_view.getView(), shoes, shoes_img_file_path, is_shoes_default, _add_shoes_progess_layout);
                        task.execute();

                    }
                    else
                    {
                        // For an existing pair the list view marks progress on that pair instead
                        // of hiding the list.
                        _shoes_view.setActionProgressBar(shoes);
                        UrUpdateShoesTask task = new UrUpdateShoesTask(getActivity(), _shoes_view.getView(), shoes, shoes_img_file_path, is_shoes_default);
                        task.execute();
                    }
                }
            }
        });

        _shoes_edit_dlg.show(dlg_ft, "simple_dlg_tag");
    }

    /**
     * Performs the same steps as _shoes_evt, for callers outside the list view.
     */
    public void doAction(EventType type, Shoes s)
    {
        switch(type)
        {
            case SHOES_ADD:
                showShoesEditDlg(null);
                break;

            case SHOES_EDIT:
                showShoesEditDlg(s);
                break;

            case SHOES_REMOVE:
                _shoes_for_del = s;
                MessageView message = new MessageView(getActivity());
                message.setMessage(R.string.confirm_to_delete_shoes);

                FragmentTransaction dlg_ft = ((MWMainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
                Fragment dlg = ((MWMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                if (dlg != null)
                {
                    dlg_ft.remove(dlg);
                }
                dlg_ft.addToBackStack(null);

                SimpleDlg dlg_frag = new SimpleDlg(getActivity());
                dlg_frag.setTitle(R.string.delete);
                dlg_frag.setView(message.getView());
                dlg_frag.setOnOkClick(new SimpleDlg.onOKClick()
                {
                    @Override
                    public void okClick(View v)
                    {
                        UrDelShoesTask task = new UrDelShoesTask(getActivity(), _shoes_view.getView(), _shoes_for_del);
                        task.execute();
                    }
                });
                dlg_frag.show(dlg_ft, "simple_dlg_tag");
                break;

            default:
                break;
        }
    }

    /**
     * Messages sent to this fragment are ignored.
     */
    @Override
    public void msgDispatch(Message msg)
    {

    }

    /**
     * Fixed id reported to MWFragment.
     */
    @Override
    public int msgId()
    {
        return 398336;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Pairs with removeFrag in onPause, so the activity holds this fragment only while it is
        // resumed.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the host has a support action bar; the title is then set to the shoes title.
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setTitle(R.string.user_shoes);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result for REQ_CODE_PICK_USER_SHOES_PHOTO that carries a URI is handled.
        if (requestCode == Consts.REQ_CODE_PICK_USER_SHOES_PHOTO && resultCode == Activity.RESULT_OK && null != data && data.getData() != null)
        {
            Uri selectedImage = data.getData();
            if (selectedImage != null)
            {
                // Asks the content resolver for the file path column of the picked image. With no
                // cursor the URI path is used instead, and an empty cursor leaves the path null,
                // so nothing is updated.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        picturePath = cursor.getString(0);
                    }
                    cursor.close();
                }
                else
                {
                    picturePath = selectedImage.getPath();
                }

                // _shoes_edit_view is null if no edit dialog was ever opened, in which case the
                // photo is dropped.
                if ( picturePath!=null && _shoes_edit_view!=null)
                {
                    _shoes_edit_view.updatePhoto(picturePath);
                }
            }
        }
    }
}
