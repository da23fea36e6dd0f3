/*
 * A compound view that inflates the photo button layout into itself and forwards clicks on its
 * choose, take and rotate radio buttons to a ViewClickListener. The listener can be set at any
 * time after construction. Clicks made while no listener is set are ignored.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;

/**
 * 相片的按鍵
 * 包括 拍照、選相片、旋轉
 */
public class PhotoFunctionsView extends RelativeLayout {
    private static final String TAG = "PhotoFunctionsView";
    private static final Boolean DEBUG = true;

    private RadioGroup radioGroup;
    private RadioButton radioButtonChoose;
    private RadioButton radioButtonTake;
    private RadioButton radioButtonRotate;

    private Context mContext;
    /**
     * Each click handler reads this at click time, so a listener set later takes effect at once.
     */
    private ViewClickListener listener = null;

    public PhotoFunctionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before findViews, and the views found before initViews
        // attaches handlers, or findViewById returns null.
        inflate(getContext(), R.layout.view_photo_functions, this);
        mContext = context;
        findViews();
        initViews();
    }

    public void setupViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        radioGroup = (RadioGroup) findViewById(R.id.viewPhotoFunctions_radioGroup);
        radioButtonChoose = (RadioButton) findViewById(R.id.viewPhotoFunctions_choosePhoto);
        radioButtonTake = (RadioButton) findViewById(R.id.viewPhotoFunctions_takePicture);
        radioButtonRotate = (RadioButton) findViewById(R.id.viewPhotoFunctions_rotateImage);
    }
    
    /**
     * INVISIBLE rather than GONE, so the rotate button keeps its space and the other buttons stay
     * where they are.
     */
    public void hideRotateFunction() {
        radioButtonRotate.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        radioButtonChoose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.choosePhoto();
                }
            }
        });
        radioButtonTake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.takePicture();
                }
            }
        });
        radioButtonRotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rotateImage();
                }
            }
        });
    }

    /**
     * 點擊觸發
     */
    public interface ViewClickListener {
        /**
         * Each method maps to one button: choose, take and rotate.
         */
        void choosePhoto();

        void takePicture();

        void rotateImage();
    }
}
