/*
 * Lets the user photograph a finished training with the device camera or pick a gallery image,
 * lays a page of training details over it, and shares the result through the Facebook SDK.
 * onViewCreated reads distance, time and race id from trainingRecord, starts the race-logo task,
 * builds the overlay pages and opens the camera. The first location fix starts a weather task and
 * a reverse geocode, whose results land in the current* fields that correctViewDisplay writes into
 * whichever overlay page is shown. Sharing first captures the on-screen photo plus overlay into
 * finalBitmap, then uses either the SDK share dialog or an older login-and-upload path, chosen by
 * Consts.NEW_SHARE_FB. trainingRecord must be set through newInstance(TrainingRecord) before the
 * view is created.
 */
package com.miviria.challenge.frgs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetRaceFrameLogoTask;
import com.miviria.challenge.frgs.utils.GetWeatherTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;
import com.miviria.challenge.frgs.utils.TrFBShare;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.locations.GdLocation;
import com.miviria.challenge.views.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TakePictureFragment extends MWFragment implements GetWeatherTask.TaskCallback, GdLocation.Event {

    private static final String TAG = "TakePictureFragment";

    private RelativeLayout layoutTopBar;
    private LinearLayout layoutShareText;
    private LinearLayout backLayout;
    private Context mContext;
    private FrameLayout cameraPreviewLayout;
    /**
     * Id passed to Camera.open and CameraPreview. It starts at 0, which is
     * Camera.CameraInfo.CAMERA_FACING_BACK, and switchCamLayoutListener toggles it between the
     * back and front constants. cropBitmap tests it against 0 to choose the back-camera rotation.
     */
    private int currentCameraId = 0;
    private FrameLayout picturePreviewLayout;
    private CameraPreview cameraPreview;

    private ViewFlipper viewFlipper;

    /**
     * Assigned at the end of onViewCreated, after a camera has opened, and handed to takePicture
     * by the takeImage listener. It stays null when the camera could not be opened.
     */
    private Camera.PictureCallback pictureCallback;

    private RelativeLayout beforeTakeLayout;
    private RelativeLayout afterTakeLayout;
    private LinearLayout galleryLayout;
    private ImageView takeImage;
    private LinearLayout switchCamLayout;
    private LinearLayout deleteLayout;
    private ImageView shareImage;
    private LinearLayout saveLayout;

    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private ImageView dot5;
    private ImageView dot6;

    /**
     * Created only once permissions are granted, so onResume and onPause check it for null before
     * forwarding lifecycle calls.
     */
    private GdLocation gdLocation;
    /**
     * One-shot flag. Only the first location fix starts the weather lookup and the address lookup;
     * later fixes are ignored for the life of this instance.
     */
    private boolean isNeedLocation = true;
    /**
     * Tells cropBitmap and deleteLayoutListener whether the current picture came from the gallery
     * or the camera. Each capture path sets it before cropBitmap runs.
     */
    private boolean isFromGallery = false;
    /**
     * The weather and place strings start empty so correctViewDisplay keeps their views INVISIBLE
     * until a lookup fills them.
     */
    private String currentTemperature = "";
    private String currentWeather = "";
    private String currentCountry = "";
    private String currentLocality = "";
    /**
     * Taken from a different trainingRecord field depending on the workout type. It stays 0 for
     * types the switch in onViewCreated does not list.
     */
    private double currentDistance;
    private long currentTime;

    /**
     * The image that gets shared or saved. prepareMergeSportText sets it to a screenshot and
     * mergeBitmap sets it to a composed bitmap. It is recycled on delete and on detach.
     */
    private Bitmap finalBitmap;
    /**
     * The cropped camera or gallery photo shown in picturePreviewLayout. The same local name is
     * reused in preparePickImage, mergeBitmap and cropBitmap, where it shadows this field.
     */
    private Bitmap tempBitmap;

    private TrainingRecord trainingRecord;

    /**
     * A raceId above 0 switches the screen to a single race overlay page. The name, logo path and
     * logo size stay at these defaults until GetRaceFrameLogoTask reports success.
     */
    private long raceId = 0;
    private String raceName = "";
    private String raceLogoPath = "";
    private int logoWidth = 0;
    private int logoHeight = 0;

    //facebook sdk
    private CallbackManager mCallbackManager = null;
    /**
     * Used for link shares. Photo shares build their own dialog in prepareShareDialog.
     */
    private ShareDialog shareDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is stored as mContext and cast to MWMainActivity throughout, so any other host
        // activity type fails with a ClassCastException.
        mContext = activity;

        checkFBNeed();
    }

    /**
     * Creates the callback manager and the share dialog lazily. The null checks make a repeated
     * attach reuse the existing instances instead of building new ones.
     */
    private void checkFBNeed() {
        if (mCallbackManager == null) {
            mCallbackManager = ((MWMainActivity) mContext).createCallbackManager();
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.frag_take_picture, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without the permissions checked under request code 104, it asks for them and returns
        // early. Views are then never bound, no listeners are set, no camera is opened and
        // gdLocation stays null.
        if (!UtilsMgr.checkPermissions(this.mContext, 104)) {
            UtilsMgr.requestPermissions(this.mContext, 104);
            return;
        }

        // Reset before the switch so workout types with no matching case show no distance.
        // correctViewDisplay hides the distance view for values of 0 or less.
        currentDistance = 0;

        // Types 0, 1, 2, 3, 6, 12 and 20 use _distance_km, types 7 and 11 use _dist_bike, and type
        // 8 uses _dist_swim. Reading _workout_type needs a non-null trainingRecord.
        switch (trainingRecord._workout_type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                currentDistance = trainingRecord._distance_km;
                break;
            case 12:
            case 20:
                currentDistance = trainingRecord._distance_km;
                break;
            case 7:
            case 11:
                currentDistance = trainingRecord._dist_bike;
                break;
            case 8:
                currentDistance = trainingRecord._dist_swim;
                break;
        }

        // A value of 0 makes correctViewDisplay hide the time view.
        currentTime = trainingRecord._time_interval;

        // raceId has to be read before initViews, which uses it to pick the overlay pages and to
        // hide the extra dots.
        raceId = trainingRecord.getRaceId();
        if (raceId > 0) {
            // The task runs asynchronously and its callback only stores the race fields. They
            // appear the next time correctViewDisplay runs, for example on a page change or when
            // the weather result arrives.
            GetRaceFrameLogoTask task = new GetRaceFrameLogoTask(mContext, raceId);
            task.setupGetRaceFrameLogoCallback(new GetRaceFrameLogoTask.GetRaceFrameLogoCallback() {
                @Override
                public void onFinish(boolean isSuccessful, String name, String logoPath, int width, int height) {
                    if (isSuccessful) {
                        raceName = name;
                        raceLogoPath = logoPath;
                        logoWidth = width;
                        logoHeight = height;
                    }
                }
            });
            task.execute();
        }

        // Order matters here. findViews binds the fields initViews uses, and initViews adds the
        // flipper pages that correctViewDisplay reads.
        findViews(view);
        initViews();
        correctViewDisplay(viewFlipper.getCurrentView());

        // Registers this fragment as the GdLocation.Event listener, so onLocationChanged receives
        // the location fixes.
        gdLocation = new GdLocation(mContext, this);

        Camera camera = null;

        try {
            // The no-argument Camera.open opens the first back-facing camera, which matches the
            // starting currentCameraId of 0. On failure the method returns, leaving cameraPreview
            // and pictureCallback null, so the takeImage listener does nothing.
            camera = Camera.open();
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            return;
        }

        cameraPreview = new CameraPreview(mContext, camera, currentCameraId);
        cameraPreviewLayout.addView(cameraPreview);

        // Runs after takePicture with JPEG bytes. It decodes them, rotates and crops them through
        // cropBitmap into tempBitmap, and swaps the live preview for a still image. The angle 0 is
        // only read on the gallery branch of cropBitmap.
        pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);

                tempBitmap = cropBitmap(photo, 0);

                cameraPreviewLayout.setVisibility(View.GONE);
                picturePreviewLayout.setVisibility(View.VISIBLE);

                // Clears the previous still image so repeated captures do not stack ImageViews in
                // the frame.
                picturePreviewLayout.removeAllViews();
                ImageView imageView = new ImageView(mContext);

                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    imageView.setImageBitmap(tempBitmap);
                }

                picturePreviewLayout.addView(imageView);

                // cropBitmap has already copied the pixels into tempBitmap through a rotation
                // matrix, so the full-size decoded photo can be released right away.
                photo.recycle();
                System.gc();
            }
        };
    }

    @Override
    public void onResume() {
        // Registers with the host activity only while resumed. It is paired with removeFrag in
        // onPause.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        if (gdLocation != null) {
            gdLocation.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);

        if (gdLocation != null) {
            gdLocation.onPause();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases bitmap memory when leaving the host. Both fields still point at the recycled
        // bitmaps afterwards.
        if (finalBitmap != null) {
            finalBitmap.recycle();
        }

        if (tempBitmap != null) {
            tempBitmap.recycle();
        }
    }

    @Override
    public void onGetWeatherTaskFinish(TaskResult result, String weather, String humidity, String temperature, String airQuality) {
        // Any result other than OK leaves the weather fields empty, so the weather views stay
        // hidden. On success the page currently shown is refreshed at once.
        if (result == TaskResult.OK) {
            currentWeather = weather;
            currentTemperature = temperature;

            correctViewDisplay(viewFlipper.getCurrentView());
        }
    }

    @Override
    public void onLocationChanged(int context, Location ld) {
        if (isNeedLocation) {
            isNeedLocation = false;
            // The weather task runs asynchronously and reports back to onGetWeatherTaskFinish.
            GetWeatherTask task = new GetWeatherTask(mContext, ld.getLatitude(), ld.getLongitude());
            task.hook(this);
            task.execute();

            // getAddress calls Geocoder on this callback's thread and does not refresh the view.
            // The country and locality therefore appear on the next correctViewDisplay call.
            getAddress(ld.getLatitude(), ld.getLongitude());
        }
    }

    /**
     * The remaining GdLocation.Event callbacks need no handling on this screen.
     */
    @Override
    public void onStatusChanged(int context, int a, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(int context) {
    }

    @Override
    public void onProviderDisabled(int context) {
    }

    @Override
    public void onGPSStatusEvent(int context) {

    }

    /**
     * MWFragment message hooks. This fragment reports 0 and ignores any dispatched message.
     */
    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode>> " + requestCode + " resultCode>> " + resultCode + ", Intent>> " + data);

        // REQ_CODE_PICK_IMAGE is the request code galleryLayoutListener uses; -1 is Activity.RESULT_OK.
        if (requestCode == Consts.REQ_CODE_PICK_IMAGE) {
            if (resultCode == -1) {
                // The picker returns the chosen item's content Uri in data. The DATA column is
                // queried because ExifInterface and Consts.getSampleSize both take a file path,
                // not a Uri.
                Uri selectedImage = data.getData();
                String picturePath = "";

                if (selectedImage != null) {
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor != null) {

                        // If the cursor has no row, picturePath stays empty. The layouts below
                        // still switch to the picture view, but preparePickImage then shows
                        // nothing.
                        if (cursor.moveToFirst()) {
                            int columnIndex = 0;
                            columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                            picturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    } else {
                        // When the provider returns no cursor, the Uri's own path is used as the
                        // file path.
                        picturePath = selectedImage.getPath();
                    }
                }

                // Set before preparePickImage because cropBitmap reads it to choose the gallery
                // branch.
                isFromGallery = true;
                beforeTakeLayout.setVisibility(View.GONE);
                afterTakeLayout.setVisibility(View.VISIBLE);
                cameraPreviewLayout.setVisibility(View.GONE);
                picturePreviewLayout.setVisibility(View.VISIBLE);

                preparePickImage(picturePath);
            }
        }
    }

    /**
     * Reads the EXIF orientation and passes it as the angle to cropBitmap's gallery branch. When
     * the tag is missing the value is ORIENTATION_UNDEFINED, and when reading fails it stays 0. An
     * empty path leaves the screen unchanged.
     */
    private void preparePickImage(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            ExifInterface exif = null;
            int orientation = 0;

            try {
                exif = new ExifInterface(filePath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap tempBitmap = Consts.getSampleSize(filePath);
            this.tempBitmap = cropBitmap(tempBitmap, orientation);

            // Removing the CameraPreview here is why deleteLayoutListener has to open a new camera
            // after a gallery pick instead of just restarting the preview.
            cameraPreviewLayout.removeAllViews();
            picturePreviewLayout.removeAllViews();

            ImageView imageView = new ImageView(mContext);
            RelativeLayout.LayoutParams layoutParams;
            // CENTER_CROP fills the whole frame and cuts off any overflow on the longer side.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (this.tempBitmap != null && !this.tempBitmap.isRecycled()) {
                imageView.setImageBitmap(this.tempBitmap);
            }

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            picturePreviewLayout.addView(imageView, layoutParams);

            System.gc();
        }
    }

    /**
     * Creates the fragment with no training record; trainingRecord stays null.
     */
    public static TakePictureFragment newInstance() {
        TakePictureFragment fragment = new TakePictureFragment();
        return fragment;
    }

    public static TakePictureFragment newInstance(TrainingRecord tr) {
        TakePictureFragment fragment = new TakePictureFragment();

        // A null record is ignored, leaving trainingRecord unset.
        if (tr != null) {
            fragment.trainingRecord = tr;
        }
        return fragment;
    }

    /**
     * Each cast must match the view type declared in frag_take_picture for the given id.
     */
    void findViews(View view) {
        layoutTopBar = (RelativeLayout) view.findViewById(R.id.takePictureFrag_headerLayout);
        layoutShareText = (LinearLayout) view.findViewById(R.id.takePictureFrag_shareText);
        backLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_backLayout);
        cameraPreviewLayout = (FrameLayout) view.findViewById(R.id.takePictureFrag_cameraPreviewLayout);
        picturePreviewLayout = (FrameLayout) view.findViewById(R.id.takePictureFrag_picturePreviewLayout);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.takePictureFrag_viewFlipper);

        beforeTakeLayout = (RelativeLayout) view.findViewById(R.id.takePictureFrag_beforeTakeLayout);
        afterTakeLayout = (RelativeLayout) view.findViewById(R.id.takePictureFrag_afterTakeLayout);

        galleryLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_galleryLayout);
        takeImage = (ImageView) view.findViewById(R.id.takePictureFrag_takeImage);
        switchCamLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_switchCamLayout);

        deleteLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_deleteLayout);
        shareImage = (ImageView) view.findViewById(R.id.takePictureFrag_shareImage);
        saveLayout = (LinearLayout) view.findViewById(R.id.takePictureFrag_saveLayout);

        dot1 = (ImageView) view.findViewById(R.id.takePictureFrag_dot1);
        dot2 = (ImageView) view.findViewById(R.id.takePictureFrag_dot2);
        dot3 = (ImageView) view.findViewById(R.id.takePictureFrag_dot3);
        dot4 = (ImageView) view.findViewById(R.id.takePictureFrag_dot4);
        dot5 = (ImageView) view.findViewById(R.id.takePictureFrag_dot5);
        dot6 = (ImageView) view.findViewById(R.id.takePictureFrag_dot6);
    }

    void initViews() {

        // A race shows only one overlay page, so only dot1 stays visible.
        if (raceId > 0) {
            dot2.setVisibility(View.GONE);
            dot3.setVisibility(View.GONE);
            dot4.setVisibility(View.GONE);
            dot5.setVisibility(View.GONE);
            dot6.setVisibility(View.GONE);
        }

        layoutShareText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new share path posts a link (share type 2). The older path opens the
                // text-share fragment, or the dashboard when the record has an empty _id.
                if (Consts.NEW_SHARE_FB) {
                    prepareShareToFB(2);
                } else {
                    FragUtils.FragID id = FragUtils.FragID.SHARE_TEXT_TO_FB;

                    if (trainingRecord._id.isEmpty()) {
                        id = FragUtils.FragID.DASHBOARD;
                    }

                    ((MWMainActivity) mContext).replaceFragment(id, true, true, trainingRecord);
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getFragmentManager().popBackStack();
            }
        });

        // Page indices 0 to 5 correspond to picture_layout_1 to picture_layout_6, to dot1 to dot6,
        // to the cases in correctDotPosition and mergeBitmap, and to index 5 in the weather check.
        // Race mode has only index 0.
        if (raceId > 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_7, null, false);
            viewFlipper.addView(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_1, null, false);
            viewFlipper.addView(view);

            View view2 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_2, null, false);
            viewFlipper.addView(view2);

            View view3 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_3, null, false);
            viewFlipper.addView(view3);

            View view4 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_4, null, false);
            viewFlipper.addView(view4);

            View view5 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_5, null, false);
            viewFlipper.addView(view5);

            View view6 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_6, null, false);
            viewFlipper.addView(view6);
        }

        viewFlipper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves to the next page and wraps around. With six pages, index 2 goes to 3, and
                // index 5 goes to 0 because 6 < 6 is false. With the single race page it stays at
                // 0.
                if (viewFlipper.getDisplayedChild() + 1 < viewFlipper.getChildCount()) {
                    viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() + 1);
                } else {
                    viewFlipper.setDisplayedChild(0);
                }

                // Each page is a separate view tree, so the shared fields are rewritten into the
                // page just shown before the dots are updated.
                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        // Each dot jumps straight to its page index. Dots 2 to 6 are hidden in race mode, where
        // only index 0 exists.
        dot1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(0);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(1);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(2);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(3);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(4);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        dot6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewFlipper.setDisplayedChild(5);

                correctViewDisplay(viewFlipper.getCurrentView());
                correctDotPosition();
            }
        });

        // Starting state: capture controls and live preview are visible, and the after-take
        // controls and still preview are hidden.
        beforeTakeLayout.setVisibility(View.VISIBLE);
        afterTakeLayout.setVisibility(View.GONE);
        cameraPreviewLayout.setVisibility(View.VISIBLE);
        picturePreviewLayout.setVisibility(View.GONE);
        viewFlipper.setVisibility(View.VISIBLE);

        galleryLayout.setOnClickListener(galleryLayoutListener);

        takeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared before capturing so cropBitmap takes the camera branch for this photo.
                isFromGallery = false;
                beforeTakeLayout.setVisibility(View.GONE);
                // The controls switch right away, while the photo arrives later in
                // pictureCallback. The camera stops its preview after takePicture, which
                // deleteLayoutListener undoes with startPreview.
                afterTakeLayout.setVisibility(View.VISIBLE);

                if (cameraPreview != null && cameraPreview.getCamera() != null) {
                    cameraPreview.getCamera().takePicture(null, null, pictureCallback);
                }
            }
        });

        switchCamLayout.setOnClickListener(switchCamLayoutListener);
        deleteLayout.setOnClickListener(deleteLayoutListener);

        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screenshot must be taken into finalBitmap first, because both share paths in
                // prepareShareImage read finalBitmap.
                prepareMergeSportText();
                prepareShareImage();
            }
        });

        // The save button is hidden. saveFile runs only inside the older Facebook share path.
        saveLayout.setVisibility(View.GONE);
    }

    /**
     * With NEW_SHARE_FB set, shares finalBitmap as a photo. Otherwise it opens a comment dialog
     * whose OK button logs in to Facebook with publish permission and uploads the record and photo
     * through TrFBShare.
     */
    private void prepareShareImage() {
        if (Consts.NEW_SHARE_FB) {
            prepareShareToFB(1);
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            LinearLayout shareLayout = (LinearLayout) inflater.inflate(R.layout.frag_share, null);

            FragmentTransaction fTransaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            // Removes any dialog already showing under the same tag, so only one comment dialog is
            // open at a time.
            Fragment frag = ((MWMainActivity) mContext).getSupportFragmentManager().findFragmentByTag("comment_edit_dlg_tag");

            if (frag != null) {
                fTransaction.remove(frag);
            }

            // Putting the dialog on the back stack lets the back button dismiss it. The
            // popBackStack after the upload starts removes it too.
            fTransaction.addToBackStack(null);

            CommentEditDlgFragment multiChoiceDlg = new CommentEditDlgFragment();
            multiChoiceDlg.setTitle(mContext.getString(R.string.share));
            multiChoiceDlg.setView(shareLayout);
            multiChoiceDlg.setOnOkClick(new CommentEditDlgFragment.onOKClick() {

                @Override
                public void okClick(View view) {
                    EditText editText = (EditText) view.findViewById(R.id.share_edit);
                    // Stores the typed comment on the record, and from there it is copied into the
                    // upload payload as the FB share description.
                    trainingRecord._fb_share_dsc = editText.getText().toString();

                    List<String> permissions = Arrays.asList("publish_actions");

                    CallbackManager callbackManager = null;

                    // If the host is not MWMainActivity, callbackManager stays null when it is
                    // passed to registerCallback.
                    if (mContext != null && mContext instanceof MWMainActivity) {
                        callbackManager = ((MWMainActivity) mContext).createCallbackManager();
                    }

                    LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);

                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult arg0) {
                            Log.e(TAG, "onSuccess");
                            FbApi fbApi = ((MWMainActivity) getActivity()).getFBApi();

                            if (fbApi != null) {
                                if (trainingRecord != null) {
                                    // Copies the record's fields into a Training payload, and adds
                                    // photo items only when the record has some.
                                    Training trData = new Training(2);

                                    trData.setTrStatus(100);
                                    trData.setRid(trainingRecord._id);
                                    trData.setWorkoutType(trainingRecord._workout_type);
                                    trData.setCondType(trainingRecord._cond_type);
                                    trData.setTimeDiff(Consts.getCurrentTimeDiff());
                                    trData.setDateTime(trainingRecord._date_time_utc);
                                    trData.setDistance(trainingRecord._distance_km);
                                    trData.setInterval(trainingRecord._time_interval);
                                    trData.setStatus(trainingRecord._status);
                                    trData.setWeather(trainingRecord._weather);
                                    trData.setPlace(trainingRecord._place);
                                    trData.setViewLevel(trainingRecord._view_level);
                                    trData.setShoesId(trainingRecord._shoed_id);
                                    trData.setDescription(trainingRecord._description);

                                    trData.setFBShareDsc(trainingRecord._fb_share_dsc);

                                    if (trainingRecord._photos != null && trainingRecord._photos.size() > 0) {
                                        trData.setPhotoItems(trainingRecord._photos);
                                    }

                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // saveFile writes finalBitmap to the public Pictures folder.
                                    // The same bitmap is then compressed again at JPEG quality 100
                                    // into memory for the upload.
                                    saveFile();

                                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    trData.setFbSharePhoto(stream.toByteArray());

                                    TrFBShare trFBShare = new TrFBShare(getActivity(), fbApi, trData);
                                    trFBShare.setupShareFBCallback(new TrFBShare.ShareFBCallback() {

                                        @Override
                                        public void onFinish() {
                                            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                                            sendFinishIntent();
                                        }
                                    });
                                    // The upload runs asynchronously and its onFinish opens the
                                    // dashboard and broadcasts the finish action. The dialog is
                                    // popped at once, and a record with an empty id goes to the
                                    // dashboard without waiting.
                                    trFBShare.execute();
                                    getFragmentManager().popBackStack();

                                    if (trData.getRid().isEmpty()) {
                                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.e(TAG, "onCancel");
                        }

                        @Override
                        public void onError(FacebookException arg0) {
                            Log.e(TAG, "onError");
                        }
                    });
                }
            });

            multiChoiceDlg.show(fTransaction, "comment_edit_dlg_tag");
        }
    }

    /**
     * Sends the action as an implicit broadcast to any receiver registered for it.
     */
    private void sendFinishIntent() {
        Intent intentAction = new Intent();
        intentAction.setAction("BC_ACTION_SHARE_FINISH");
        mContext.sendBroadcast(intentAction);
    }

    /**
     * Draws view into a new blank ARGB_4444 bitmap the size of mapBitmap. The layout uses the
     * view's layout-param width and height, so these must be exact pixel sizes, as inflateLayout
     * sets them, not MATCH_PARENT or WRAP_CONTENT values.
     */
    public Bitmap loadBitmapFromView(View view, Bitmap mapBitmap) {
        Log.e(TAG, "loadBitmapFromView getWidth>> " + mapBitmap.getWidth() + ", getHeight>> " + mapBitmap.getHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(mapBitmap.getWidth(), mapBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(returnedBitmap);

        view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
        view.draw(canvas);
        return returnedBitmap;
    }

    File getOutputMediaFile() {
        // The folder is MWApp under the public Pictures directory. A null return when it cannot be
        // created makes saveFile skip writing.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MWApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has one-second resolution. Two saves within the same second get the same name,
        // and FileOutputStream then replaces the earlier file.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    public void getAddress(double lat, double lng) {
        // Skips the lookup when either coordinate is exactly 0.
        if (lat != 0 && lng != 0) {
            try {
                Geocoder geocoder = new Geocoder(mContext);
                // Asks for a single result and uses it. An empty list throws at get(0), which the
                // catch absorbs, leaving the place fields unchanged.
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

                currentCountry = addresses.get(0).getCountryName();
                // getCountryName and getLocality may return null. TextUtils.isEmpty treats null as
                // empty, so correctViewDisplay then hides those views.
                currentLocality = addresses.get(0).getLocality();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View.OnClickListener galleryLayoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.e(TAG, "galleryLayoutListener");
            // Opens the system picker over external images. The result comes back in
            // onActivityResult under REQ_CODE_PICK_IMAGE.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, Consts.REQ_CODE_PICK_IMAGE);
        }
    };

    /**
     * Returns to capture mode. After a gallery pick the preview view was removed, so a camera is
     * reopened with currentCameraId. After a camera shot the preview only stopped, so it is
     * restarted.
     */
    private View.OnClickListener deleteLayoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.e(TAG, "deleteLayoutListener");

            beforeTakeLayout.setVisibility(View.VISIBLE);
            afterTakeLayout.setVisibility(View.GONE);
            cameraPreviewLayout.setVisibility(View.VISIBLE);
            picturePreviewLayout.setVisibility(View.GONE);

            Camera camera = null;

            if (isFromGallery) {
                try {
                    camera = Camera.open(currentCameraId);
                } catch (Exception e) {
                    Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
                }

                if (camera != null) {
                    cameraPreviewLayout.removeAllViews();

                    cameraPreview = new CameraPreview(mContext, camera, currentCameraId);
                    cameraPreviewLayout.addView(cameraPreview);
                }
            } else {
                if (cameraPreview != null && cameraPreview.getCamera() != null) {
                    cameraPreview.getCamera().startPreview();
                }
            }

            // The bitmap fields are recycled but not cleared, so they still point at the released
            // bitmaps until a new capture replaces them.
            if (finalBitmap != null) {
                finalBitmap.recycle();
            }

            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
        }
    };

    private View.OnClickListener switchCamLayoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.e(TAG, "switchCamLayoutListener");

            Camera camera = null;

            // With id 0 (back) the next id is 1 (front), and the reverse.
            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }

            // The current camera is stopped before the other one is opened. If the open fails, the
            // id is switched back and the previous camera is opened again.
            if (cameraPreview != null) {
                cameraPreview.stopCamera();
            }

            try {
                camera = Camera.open(currentCameraId);
            } catch (Exception e) {
                Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            }

            if (camera == null) {
                if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                } else {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }

                try {
                    camera = Camera.open(currentCameraId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // If both opens fail, the old preview view stays in the layout with its camera already
            // stopped.
            if (camera != null) {
                cameraPreviewLayout.removeAllViews();
                cameraPreview = new CameraPreview(mContext, camera, currentCameraId);
                cameraPreviewLayout.addView(cameraPreview);
            }
        }
    };

    /**
     * Inflates an overlay page off-screen at the bitmap's exact size. It then measures it with
     * EXACTLY specs and lays it out so it can be drawn without being attached. For a 1080x1440
     * bitmap, the page becomes 1080x1440 pixels.
     */
    private View inflateLayout(int resID, Bitmap mapBitmap) {
        View view = LayoutInflater.from(mContext).inflate(resID, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mapBitmap.getWidth(), mapBitmap.getHeight());
        view.setLayoutParams(layoutParams);

        view.measure(View.MeasureSpec.makeMeasureSpec(mapBitmap.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mapBitmap.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, mapBitmap.getWidth(), mapBitmap.getHeight());

        return view;
    }

    @SuppressWarnings("deprecation")
    private void correctViewDisplay(View v) {
        MwTextView distance = (MwTextView) v.findViewById(R.id.distance);
        MwTextView time = (MwTextView) v.findViewById(R.id.time);
        MwTextView temperature = (MwTextView) v.findViewById(R.id.temperature);
        MwTextView country = (MwTextView) v.findViewById(R.id.country);
        MwTextView locality = (MwTextView) v.findViewById(R.id.locality);
        MwTextView weatherText = (MwTextView) v.findViewById(R.id.weatherText);
        ImageView weatherImg = (ImageView) v.findViewById(R.id.weather);

        TextView raceNameText = (TextView) v.findViewById(R.id.tackPicture_raceName);
        ImageView raceLogoImage = (ImageView) v.findViewById(R.id.tackPicture_raceLogo);
        RelativeLayout raceLogoFrame = (RelativeLayout) v.findViewById(R.id.tackPicture_logoFrame);

        // The race name is written only when it has been set by the race-logo task.
        if (raceName != "" && raceNameText != null) {
            raceNameText.setText(raceName);
        }

        // The logo frame is sized to the width and height reported by the race-logo task, with a
        // 30 px left margin, and placed above the bottom bar. The image is loaded through
        // UtilsMgr's image loader.
        if (!TextUtils.isEmpty(raceLogoPath) && raceLogoImage != null) {
            //corrects logo size
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
            layoutParams.setMargins(30, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.tackPicture_bottom);
            raceLogoFrame.setLayoutParams(layoutParams);

            raceLogoFrame.setVisibility(View.VISIBLE);
            UtilsMgr.getImageLoader(mContext).displayImage(raceLogoPath, raceLogoImage, UtilsMgr.getDisplayOptions(), null);
        }

        // Distances of 1 or more get one decimal (5.237 gives "5.2"). Distances between 0 and 1
        // get two decimals (0.456 gives "0.46"). Zero or less formats as "0" but stays INVISIBLE.
        // String.format uses the default locale's decimal separator.
        String DISTANCE_FORMAT = "";

        if (distance != null) {
            distance.setVisibility(View.INVISIBLE);
            if (currentDistance > 0) {
                DISTANCE_FORMAT = "%.2f";
                if(currentDistance >= 1){
                    DISTANCE_FORMAT = "%.1f";
                }
                distance.setVisibility(View.VISIBLE);
            } else {
                DISTANCE_FORMAT = "%.0f";
            }

            // Race pages always use one decimal with a km suffix (42.195 gives "42.2km"). The view
            // is still hidden when the distance is 0 or less.
            if(raceId > 0){
                distance.setText(String.format("%.1fkm", currentDistance));
            }
            else{
                distance.setText(String.format(DISTANCE_FORMAT, currentDistance));
            }
        }

        // Consts.strTime formats the interval, and a zero interval hides the view.
        if (time != null) {
            time.setVisibility(View.VISIBLE);
            if (currentTime != 0) {
                time.setText(Consts.strTime(currentTime));
            } else {
                time.setVisibility(View.INVISIBLE);
            }
        }

        if (temperature != null) {
            temperature.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentTemperature)) {
                temperature.setText(currentTemperature + "°C");
            } else {
                temperature.setVisibility(View.INVISIBLE);
            }
        }

        if (country != null) {
            country.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentCountry)) {
                country.setText(currentCountry);
            } else {
                country.setVisibility(View.INVISIBLE);
            }
        }

        if (locality != null) {
            locality.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentLocality)) {
                locality.setText(currentLocality);
            } else {
                locality.setVisibility(View.INVISIBLE);
            }
        }

        // The weather icon is requested with showWeather false on page index 5. A resource id of 0
        // from Consts means there is no icon, and the view stays hidden. The index comes from the
        // flipper even when v is an off-screen page built by mergeBitmap for that same index.
        if (weatherImg != null) {
            boolean showWeather = true;

            if (viewFlipper.getDisplayedChild() == 5) {
                showWeather = false;
            }

            weatherImg.setVisibility(View.INVISIBLE);
            int resourceID = Consts.getWeatherResource(currentWeather, showWeather);

            if (resourceID != 0) {
                weatherImg.setImageResource(resourceID);
                weatherImg.setVisibility(View.VISIBLE);
            }
        }

        // The weather text follows the same rule as the icon: a resource id of 0 leaves it hidden.
        if (weatherText != null) {
            weatherText.setVisibility(View.INVISIBLE);
            int resourceID = Consts.getWeatherString(currentWeather);

            if (resourceID != 0) {
                weatherText.setText(resourceID);
                weatherText.setVisibility(View.VISIBLE);
            }
        }

        if (temperature != null) {
            temperature.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentTemperature)) {
                temperature.setText(currentTemperature + "°C");
            } else {
                temperature.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Resets every dot to gray, then colors only the dot for the displayed index green. An index
     * outside 0 to 5 leaves all dots gray.
     */
    private void correctDotPosition() {
        dot1.setImageResource(R.drawable._ic_dot_gray);
        dot2.setImageResource(R.drawable._ic_dot_gray);
        dot3.setImageResource(R.drawable._ic_dot_gray);
        dot4.setImageResource(R.drawable._ic_dot_gray);
        dot5.setImageResource(R.drawable._ic_dot_gray);
        dot6.setImageResource(R.drawable._ic_dot_gray);

        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                dot1.setImageResource(R.drawable._ic_dot_green);
                break;
            case 1:
                dot2.setImageResource(R.drawable._ic_dot_green);
                break;
            case 2:
                dot3.setImageResource(R.drawable._ic_dot_green);
                break;
            case 3:
                dot4.setImageResource(R.drawable._ic_dot_green);
                break;
            case 4:
                dot5.setImageResource(R.drawable._ic_dot_green);
                break;
            case 5:
                dot6.setImageResource(R.drawable._ic_dot_green);
                break;
        }
    }

    /**
     * Writes finalBitmap as a JPEG at quality 100. It then broadcasts a media-scanner intent for
     * the file's Uri so the gallery can list it. It does nothing when finalBitmap is null or the
     * folder is unavailable, and only logs I/O errors.
     */
    private void saveFile() {
        if (finalBitmap != null) {
            File pictureFile = getOutputMediaFile();

            if (pictureFile == null) {
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(pictureFile);
                mediaScanIntent.setData(contentUri);

                mContext.sendBroadcast(mediaScanIntent);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the page matching the displayed index at mapBitmap's size, fills it, renders it to an
     * overlay bitmap and draws that onto mapBitmap in place. mapBitmap must be mutable for the
     * Canvas, and it becomes finalBitmap.
     */
    private Bitmap mergeBitmap(Bitmap mapBitmap) {
        View picLayoutView = null;

        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                picLayoutView = inflateLayout(R.layout.picture_layout_1, mapBitmap);
                break;
            case 1:
                picLayoutView = inflateLayout(R.layout.picture_layout_2, mapBitmap);
                break;
            case 2:
                picLayoutView = inflateLayout(R.layout.picture_layout_3, mapBitmap);
                break;
            case 3:
                picLayoutView = inflateLayout(R.layout.picture_layout_4, mapBitmap);
                break;
            case 4:
                picLayoutView = inflateLayout(R.layout.picture_layout_5, mapBitmap);
                break;
            case 5:
                picLayoutView = inflateLayout(R.layout.picture_layout_6, mapBitmap);
                break;
        }

        correctViewDisplay(picLayoutView);

        Bitmap tempBitmap = loadBitmapFromView(picLayoutView, mapBitmap);
        Canvas canvas = new Canvas(mapBitmap);
        canvas.drawBitmap(tempBitmap, 0, 0, null);

        finalBitmap = mapBitmap;

        // Only the intermediate overlay is released. mapBitmap now holds the merged result.
        tempBitmap.recycle();
        return mapBitmap;
    }

    @TargetApi(17)
    private Bitmap cropBitmap(Bitmap tempBitmap, int angle) {
        Bitmap finalBitmap = null;

        if (isFromGallery) {
            finalBitmap = Consts.scaleBitmap(tempBitmap, angle);
        } else {
            Display display = ((MWMainActivity) mContext).getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // getRealSize needs API 17. On older systems the NoSuchMethodError fallback uses the
            // deprecated getWidth and getHeight.
            try {
                display.getRealSize(size);
            } catch (NoSuchMethodError e) {
                size.x = display.getWidth();
                size.y = display.getHeight();
            }

            Matrix matrix = new Matrix();

            if (currentCameraId == 0) {
                matrix.postRotate(90);

                // The back camera keeps the left slice of the width. For example, with a bitmap
                // width of 4000 and height of 3000, a screen height of 1920 and an optimal height
                // of 1440, the slice is 4000 × 1440 / 1920 = 3000, giving 3000x3000 after the
                // 90-degree turn.
                if (cameraPreview.getOptimalHeight() <= tempBitmap.getWidth()) {
                    finalBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, (int) (tempBitmap.getWidth() * ((float) cameraPreview.getOptimalHeight() / size.y)), tempBitmap.getHeight(), matrix, true);
                } else {
                    //use original bitmap size
                    finalBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
                }
            } else {
                // The front camera image is mirrored with a vertical flip and turned -90 degrees.
                // It keeps the right slice: in the same example the crop starts at x = 4000 − 3000
                // = 1000.
                matrix.preScale(1.0f, -1.0f);
                matrix.postRotate(-90);

                if (cameraPreview.getOptimalHeight() <= tempBitmap.getWidth()) {
                    finalBitmap = Bitmap.createBitmap(tempBitmap, tempBitmap.getWidth() - (int) (tempBitmap.getWidth() * ((float) cameraPreview.getOptimalHeight() / size.y)), 0, (int) (tempBitmap.getWidth() * ((float) cameraPreview.getOptimalHeight() / size.y)),
                            tempBitmap.getHeight(), matrix, true);
                } else {
                    //use original bitmap size
                    finalBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
                }
            }
        }

        return finalBitmap;
    }

    /**
     * Sets the record id that the link-share URL and the empty-id checks later read.
     */
    public void refreshTraining(String rid) {
        trainingRecord._id = rid;
        Log.e(TAG, "refreshTraining>> " + rid);
    }

    /**
     * Share type 1 shares finalBitmap as a photo, and type 2 shares a link to the record.
     * prepareShare ignores any other value.
     */
    private void prepareShareToFB(int shareType) {
        prepareShare(shareType);
    }

    private void prepareMergeSportText() {
        // Captures the on-screen composition of the photo and overlay, rather than rendering the
        // overlay off-screen.
        finalBitmap = getScreenShot();
    }

    private void prepareShare(int shareType) {
        switch (shareType) {
            case 1:
                //photo share
                SharePhoto photo = new SharePhoto.Builder().setBitmap(finalBitmap).build();

                // The photo dialog is built from this fragment in prepareShareDialog, not taken
                // from the shareDialog field.
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

                prepareShareDialog(content);
                break;
            case 2:
                //link share
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    String webUrl = "http://www.share-host.example/artapp/fbOpenGraph.php?rid=" + trainingRecord._id + "&ver=2";

                    String description = "";
                    if (trainingRecord._workout_type == 7 || trainingRecord._workout_type == 11) {
                        description = "使用 Marathon's World 騎了";
                    } else {
                        description = "使用 Marathon's World 跑了";
                    }

                    description = description + String.format("%.2f", trainingRecord.getDistance()) + "公里。";

                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(webUrl))
                            .setQuote(description)
                            .build();

                    shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
                }
                break;
        }
    }

    private void prepareShareDialog(ShareContent content) {
        // Constructed from the fragment rather than the activity, unlike the shareDialog field
        // created in checkFBNeed.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Renders the window's decor view through its drawing cache and cuts out the flipper area. The
     * cut assumes the flipper starts at the left edge directly below the status bar and the top
     * bar.
     */
    private Bitmap getScreenShot() {
        final View rootView = ((MWMainActivity) mContext).getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        final Bitmap screenBitmap = rootView.getDrawingCache();
        Rect rect = new Rect();
        ((MWMainActivity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // The visible frame's top is taken as the status bar height. For example, a 72 px status
        // bar, a 168 px top bar and a 1080x1440 flipper give a region from y = 240 to 1680.
        int statusBarHeight = rect.top;
        int top = statusBarHeight + layoutTopBar.getHeight();
        int bottom = viewFlipper.getHeight();

        // createBitmap throws IllegalArgumentException if the region runs past the cached bitmap.
        // The crop is made before the cache is destroyed.
        Bitmap bmp = Bitmap.createBitmap(screenBitmap, 0, top, viewFlipper.getWidth(), bottom);

        rootView.destroyDrawingCache();
        return bmp;
    }
}
