/*
 * Builds a screen of plain text lines for debugging, one TextView per line appended to a vertical
 * container. newInstance keeps the mode only when it is positive. After the view exists, only mode
 * 1 runs checkTracks, which reads the last training id and last track from MyTracksProviderUtils
 * and reports whether an upload is needed. The context captured in onAttach feeds both the
 * provider lookup and the TextViews. The fragment registers itself with the hosting MWMainActivity
 * while resumed and unregisters on pause.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.frgs.utils.MWFragment;

public class DebugFragment extends MWFragment {
    private static final String TAG = DebugFragment.class.getSimpleName();

    /**
     * Stays null unless newInstance got a positive value; initViews acts only on 1.
     */
    private Integer debugMode;

    private Context mContext;
    private LinearLayout layoutContent;


    public static DebugFragment newInstance(int debugMode){
        DebugFragment fragment = new DebugFragment();
        // A value of 0 or less leaves debugMode null, so newInstance(0) shows an empty screen.
        if(debugMode > 0){
            fragment.debugMode = debugMode;
        }
        return fragment;

    }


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
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_debug_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initViews appends lines to layoutContent, which findViews must set first.
        findViews(view);
        initViews();
    }

    private void findViews(View view){
        layoutContent = view.findViewById(R.id.fragDebugInfo_content);

    }

    private void initViews(){
        // The null check comes first because comparing a null Integer with 1 would unbox it and
        // throw.
        if(debugMode != null && debugMode == 1){
            Log.e(TAG, "debugMode check training");
            checkTracks();
        }
    }

    /**
     * Lines appear in call order, since each call adds to the end of layoutContent.
     */
    private void createDebugInfo(String content){
        TextView textView = new TextView(mContext);
        textView.setTextSize(16);
        textView.setText(content);
        textView.setTextColor(Color.BLACK);
        layoutContent.addView(textView);
    }

    private void checkTracks(){
        MyTracksProviderUtils myTracksUtil = MyTracksProviderUtils.Factory.get(mContext);
        if(myTracksUtil != null){
            long trainingId = myTracksUtil.getLastTrainingId();
            createDebugInfo("lastTrainingId: "+trainingId);
            // May be null when no training matches; the check below treats that as needing an
            // upload.
            Training training = myTracksUtil.getTraining(trainingId);


            Track track = myTracksUtil.getLastTrack();
            if(track != null){
                long trackId = track.getId();

                // Example: a last track id of 12 and a training track id of 10 give needUpload
                // true; equal ids of 10 give false.
                if(training == null || trackId > training.getTrackId()){
                    String result = "needUpload: true";
                    createDebugInfo(result);
                }else {
                    String result = "needUpload: false";
                    createDebugInfo(result);
                }

            }else{
                createDebugInfo("lastTrack null");
            }
        }else{
            createDebugInfo("provider null");
        }

    }

    @Override
    public int msgId() {
        return 598073;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
