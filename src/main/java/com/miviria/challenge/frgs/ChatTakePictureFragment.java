/*
 * Shows a back-camera preview, captures one still, rotates and crops it, and lets the user retake
 * it or use it. Using it writes the image as a PNG into the cache directory, broadcasts the file
 * name with action PREF_SEND_CHAT_IMAGE and pops the back stack. Views are bound and listeners set
 * only when permission check 104 passes in onViewCreated. The shot button calls takePicture with
 * pictureCallback. That callback swaps the preview for an ImageView of the cropped bitmap and
 * keeps the bitmap in tempBitmap, which the use handler saves.
 */
package com.miviria.challenge.frgs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.RecordEditActivity;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.CameraPreview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class ChatTakePictureFragment extends MWFragment {

    private static final String TAG = ChatTakePictureFragment.class.getSimpleName();

    private Context mContext;

    // name of the fragment this one was opened from
    private String fromFragName;

    private FrameLayout layoutPreview;
    private Button buttonShot;
    private LinearLayout layoutBarPre;

    private CameraPreview cameraPreview = null;

    private RelativeLayout layoutBarAfterShoot;
    private LinearLayout layoutReshoot, layoutPost;
    private Camera.PictureCallback pictureCallback;

    /**
     * Cropped, rotated capture shown after a shot; set in pictureCallback and read by the use
     * handler when saving.
     */
    private Bitmap tempBitmap;

    public static ChatTakePictureFragment newInstance() {
        return new ChatTakePictureFragment();
    }

    /**
     * A null name leaves fromFragName null, so postImage then omits the PREF_FROM_FRAG_NAME extra.
     */
    public static ChatTakePictureFragment newInstance(String fromFragName) {
        ChatTakePictureFragment f = new ChatTakePictureFragment();
        if(null != fromFragName){
            f.fromFragName = fromFragName;
        }
        return f;
    }

    @Override
    public int msgId() {
        return 589847;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration only happens under MWMainActivity; the fragment can also be hosted by
        // RecordEditActivity, as cropBitmap shows.
        if(getActivity() instanceof MWMainActivity){
            ((MWMainActivity)getActivity()).addFrag(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity() instanceof MWMainActivity){
            ((MWMainActivity)getActivity()).removeFrag(this);
        }

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_chat_take_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 104: camera permission request
        if(!UtilsMgr.checkPermissions(mContext, 104)){
            // Without the permission, no views are bound and no listeners are set, so the screen
            // stays inert for this view instance.
            UtilsMgr.requestPermissions(mContext, 104);
        }else{
            findViews(view);
            initViews();
        }
    }

    private void findViews(View layoutView) {
        layoutPreview = layoutView.findViewById(R.id.fragChatTakePicture_frame);
        buttonShot = layoutView.findViewById(R.id.fragChatTakePicture_button);
        layoutBarPre = layoutView.findViewById(R.id.fragChatTakePicture_pre);

        layoutBarAfterShoot = layoutView.findViewById(R.id.fragChatTakePicture_afterShoot);
        layoutReshoot = layoutView.findViewById(R.id.fragChatTakePicture_re);
        layoutPost = layoutView.findViewById(R.id.fragChatTakePicture_use);
    }

    private void initViews(){

        initPreview();

        // pictureCallback is assigned further down in this same method, which runs on the UI
        // thread before any click can be handled.
        buttonShot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden while a capture is pending; only initPreview shows it
                // again, and only when a camera opens.
                buttonShot.setVisibility(View.GONE);

                if(null != cameraPreview && null != cameraPreview.getCamera()){
                    cameraPreview.getCamera().takePicture(null, null, pictureCallback);
                }
            }
        });

        pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // With takePicture(null, null, callback) this is the JPEG callback, so data is
                // JPEG bytes.
                Bitmap tmpBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                // cropBitmap rotates, so it returns a new bitmap; that is why the decoded original
                // can be recycled below.
                tempBitmap = cropBitmap(tmpBitmap);

                // This removes the CameraPreview so the still image takes its place.
                layoutPreview.removeAllViews();
                ImageView testImage = new ImageView(mContext);

                if(null != tempBitmap && !tempBitmap.isRecycled()){
                    testImage.setImageBitmap(tempBitmap);
                }
                layoutPreview.addView(testImage);

                tmpBitmap.recycle();
                System.gc();

                layoutBarAfterShoot.setVisibility(View.VISIBLE);
            }
        };

        layoutReshoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the back camera again and adds a new preview; on success the shot button
                // reappears and the after-shot bar hides.
                initPreview();
            }
        });

        layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is hidden while saving and shown again if transferToFile returns null,
                // so the user can retry.
                layoutBarAfterShoot.setVisibility(View.INVISIBLE);

                if(null != tempBitmap){
                    File destFile = transferToFile(tempBitmap);
                    if(null != destFile){
                        postImage(destFile);
                    }else{
                        layoutBarAfterShoot.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Only the file name travels in the broadcast, not the cache directory path; the fragment then
     * removes itself from the back stack.
     */
    private void postImage(File image){
        Intent intent = new Intent();  // new intent
        intent.setAction("PREF_SEND_CHAT_IMAGE");
        intent.putExtra("PREF_SEND_CHAT_IMAGE", image.getName());
        if(null != fromFragName){
            intent.putExtra("PREF_FROM_FRAG_NAME", fromFragName);
        }

        mContext.sendBroadcast(intent);

        getFragmentManager().popBackStack();
    }

    private File transferToFile(Bitmap bitmap){
        // The name is the current time in milliseconds plus ".png", for example 123456789.png.
        String fileName = String.format("%d.png",Calendar.getInstance().getTimeInMillis());
        File file = new File(mContext.getCacheDir(),fileName);

        try {
            file.createNewFile();

            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }

        // On IOException the stack trace is printed, the partial file is removed and null is
        // returned.
        return file;
    }

    private void initPreview() {
        Camera camera;
        try {
            // The facing constant is passed as the camera id.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
            // Any failure to open, such as the camera being in use, shows a toast and leaves the
            // preview and buttons unchanged.
            Toast.makeText(getContext(), getContext().getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            camera = null;
        }

        if(null != camera){
            buttonShot.setVisibility(View.VISIBLE);
            layoutBarAfterShoot.setVisibility(View.INVISIBLE);

            cameraPreview = new CameraPreview( mContext, camera, 0);
            layoutPreview.addView(cameraPreview);
        }

    }

    @TargetApi(17)
    private Bitmap cropBitmap(Bitmap bitmap) {
        Display display;
        if(getActivity() instanceof  RecordEditActivity){
            display = ((RecordEditActivity)mContext).getWindowManager().getDefaultDisplay();
        }else{
            display = ((MWMainActivity)mContext).getWindowManager().getDefaultDisplay();
        }

        Point size = new Point();
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        int h = size.y;

        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        Bitmap resizedBitmap = null;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        if(cameraPreview.getOptimalHeight() > bw){
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
        }else{
            int nw = (int)(bw * ((float) cameraPreview.getOptimalHeight()/h));
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, nw, bh, matrix, true);
        }

        return resizedBitmap;
    }
}
