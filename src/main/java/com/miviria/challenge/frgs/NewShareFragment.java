/*
 * Builds the screen for posting a new share: the user picks a category in a spinner, types text,
 * and may attach photos from the media picker or from a picture-taking fragment. Tapping the share
 * layout checks the text and posts it with PostNewShareTask. On success it starts one
 * PostNewSharePhotoTask per attached photo using the returned key, then pops the back stack.
 * Attached photos are kept both as child views of layoutPhotos and in the photoItems list. Because
 * photoItems is a fragment field, it outlives the view, so onViewCreated rebuilds the rows from
 * it. The code casts its host to MWMainActivity throughout.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.PostNewSharePhotoTask;
import com.miviria.challenge.frgs.utils.PostNewShareTask;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PhotoFunctionsView;
import com.miviria.challenge.views.PhotoItemView;

import java.io.File;
import java.util.ArrayList;

public class NewShareFragment extends MWFragment {
    public static final String TAG = "NewShareFragment";

    public static NewShareFragment newInstance() {
        return new NewShareFragment();
    }

    @Override
    public int msgId() {
        return 598049;
    }

    private Context mContext;
    private MwPref mwPref;

    /**
     * Registers this fragment with the host activity only while it is resumed. onPause removes it
     * again, so the two calls must stay paired.
     */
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the Context and cast to MWMainActivity here and in later
        // methods, so any other host would throw ClassCastException.
        mContext = activity;
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_new_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        initViews();

        // Rebuilds photo rows after the view is recreated, for example on return from the picture
        // fragment. photoItems is nulled first because addPhoto appends to it. Without that, two
        // kept photos would leave four entries in the list.
        if (photoItems != null) {
            ArrayList<PhotoItem> kept = photoItems;
            photoItems = null;
            for (PhotoItem p : kept) {
                addPhoto(layoutPhotos, p);
            }
        }
    }

    private Spinner spinnerType;
    private LinearLayout layoutShare;
    private EditText editTextContent;

    private LinearLayout layoutAddPhotos;
    private PhotoFunctionsView photoFunctionsView;
    private LinearLayout layoutPhotos;

    /**
     * Must run before initViews, which dereferences every field set here.
     */
    private void findViews(View v) {
        spinnerType = (Spinner) v.findViewById(R.id.fragNewShare_shareType);
        layoutShare = (LinearLayout) v.findViewById(R.id.fragNewShare_share);

        editTextContent = (EditText) v.findViewById(R.id.fragNewShare_shareContent);

        layoutAddPhotos = (LinearLayout) v.findViewById(R.id.fragNewShare_addPhoto);
        photoFunctionsView = (PhotoFunctionsView) v.findViewById(R.id.fragNewShare_photoFunction);
        layoutPhotos = (LinearLayout) v.findViewById(R.id.fragNewShare_photos);
    }

    private void initViews() {
        initShareType();

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareShare();
            }
        });

        layoutAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle, because the selected flag tracks whether the panel is visible.
                // When selected, passing true hides the panel and clears the flag. Otherwise,
                // passing false shows the panel and sets the flag.
                refreshPhotoFunctions(layoutAddPhotos.isSelected());
            }
        });
        // The photo panel starts hidden, and rotation is never offered on this screen.
        photoFunctionsView.setVisibility(View.GONE);
        photoFunctionsView.hideRotateFunction();
        photoFunctionsView.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
            @Override
            public void choosePhoto() {
                // Collapses the panel before leaving for the picker, whose result returns through
                // onActivityResult under ACTIVITY_REQUEST_CHOOSE_PHOTO.
                refreshPhotoFunctions(true);

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTIVITY_REQUEST_CHOOSE_PHOTO);
            }

            @Override
            public void takePicture() {
                // Replaces this fragment with the picture-taking one and adds it to the back
                // stack. Attached photos survive in photoItems until the view is rebuilt.
                refreshPhotoFunctions(true);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }

            @Override
            public void rotateImage() {

            }
        });
    }

    private void initShareType() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.share_category));
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerType.setAdapter(adapter);

        // Selects the last category by default. With 11 entries that is position 10, which
        // getShareType maps to 12.
        int count = adapter.getCount();
        spinnerType.setSelection(count - 1);
    }

    private void refreshPhotoFunctions(boolean isShow) {
        layoutAddPhotos.setSelected(!isShow);
        if (!isShow) {
            photoFunctionsView.setVisibility(View.VISIBLE);
        } else {
            photoFunctionsView.setVisibility(View.GONE);
        }
    }

    private void prepareShare() {
        String content = editTextContent.getText().toString();
        // Only an empty string is rejected, so text made only of whitespace is still posted.
        if (content.isEmpty()) {
            editTextContent.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }

        int type = getShareType();
        PostNewShareTask postNewShareTask = new PostNewShareTask(mContext, type, content);
        // A failed post leaves the fragment open with its text and photos, so the user can tap
        // share again.
        postNewShareTask.setupTaskCallback(new PostNewShareTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, String key) {
                String msg = "Post new share failed.";

                // Photo uploads need the key returned by a successful post, so they only start
                // here.
                if (isSuccess) {
                    prepareUploadPhotos(key);
                    msg = "Has been shared.";
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
        postNewShareTask.execute();
    }

    private void prepareUploadPhotos(String key){
        // Each photo gets its own task, and their results are only logged.
        if (photoItems != null && photoItems.size() > 0) {
            for (PhotoItem p : photoItems) {
                PostNewSharePhotoTask task = new PostNewSharePhotoTask(mContext, key, p);
                task.setTaskCallback(new PostNewSharePhotoTask.TaskCallback() {
                    @Override
                    public void onFinish(Boolean isSuccess) {
                        Log.e(TAG, "PostNewSharePhotoTask onFinish>> "+isSuccess);
                    }
                });
                task.execute();
            }
        }

        // The back stack is popped straight away, without waiting for the uploads, whether or not
        // any photos were attached.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private static final int ACTIVITY_REQUEST_CHOOSE_PHOTO = 20002;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // User had pick an image.
        if (requestCode == ACTIVITY_REQUEST_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // Queries the DATA column to turn the content URI into a file path. If the cursor
                // has no rows, the path stays null and nothing is added.
                Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
                String urlThumbnail = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        urlThumbnail = cursor.getString(0);
                    }
                    cursor.close();
                } else {
                    // With no cursor, the URI's own path is used as a file path.
                    urlThumbnail = uri.getPath();
                }

                if (urlThumbnail != null) {
                    addPhoto(urlThumbnail);
                }
            }
        }
    }

    private ArrayList<PhotoItem> photoItems = null;
    private void addPhoto(String urlPhoto) {
        File file = new File(urlPhoto);
        // only regular files are added
        if (file.isFile()) {
            PhotoItem photoItem = new PhotoItem();
            photoItem.urlThumbnail = urlPhoto;
            addPhoto(layoutPhotos, photoItem);
        }
    }

    /**
     * Inflates a row, lets PhotoItemView bind it to the photo, and shows the container. The list
     * is created on the first add. Removal always targets layoutPhotos and goes through
     * confirmRemove first.
     */
    public void addPhoto(LinearLayout parent, PhotoItem photo) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_photo_item, null);
        new PhotoItemView(view, photo, new PhotoItemView.Event() {
            @Override
            public void photoRemove(PhotoItem target) {
                confirmRemove(layoutPhotos, target);
            }
        });
        parent.addView(view);
        parent.setVisibility(View.VISIBLE);

        if (photoItems == null) {
            photoItems = new ArrayList<PhotoItem>();
        }
        photoItems.add(photo);
    }

    /**
     * Shows a confirmation dialog, and only a confirmed answer removes the photo.
     */
    private void confirmRemove(final LinearLayout parent, final PhotoItem photo) {
        String msg = mContext.getString(R.string.confirm_to_remove_photo);
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();

        SimpleConfirmDialogFragment sd = new SimpleConfirmDialogFragment();
        sd.setDisplayContent(msg, null, null);
        sd.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isSure) {
                if (isSure) {
                    if (photo != null) {
                        removePhoto(parent, photo);
                    }
                }
            }
        });
        sd.show(ft, TAG);
    }

    private void removePhoto(LinearLayout parent, PhotoItem photo) {
        if (parent != null && parent.getChildCount() > 0) {
            // The row is found through photo._view_obj, which must hold a PhotoItemView here or
            // the cast fails. Nothing is removed when the parent has no children.
            parent.removeView(((PhotoItemView) photo._view_obj).getBaseView());
            parent.postInvalidate();

            if (photoItems != null) {
                photoItems.remove(photo);
                // Hides the container once the last photo is gone.
                if (photoItems.size() <= 0) {
                    parent.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Public way to attach a photo from outside this fragment. It goes through the same
     * regular-file check as picked photos.
     */
    public void addToPhoto(File file) {
        addPhoto(file.getAbsolutePath());
    }


    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Maps the spinner position to the numeric type sent with the post. The mapping does not keep
     * order: position 2 gives 5 and position 3 gives 2. Position 0 and any position outside 0 to
     * 10 give 8.
     */
    private int getShareType() {
        switch (spinnerType.getSelectedItemPosition()) {
            case 10:
                return 12;
            case 9:
                return 9;
            case 8:
                return 6;
            case 7:
                return 4;
            case 6:
                return 3;
            case 5:
                return 11;
            case 4:
                return 10;
            case 3:
                return 2;
            case 2:
                return 5;
            case 1:
                return 1;
            case 0:
            default:
                return 8;

        }
    }
}
