/*
 * Starts a TrUploaderTask tagged with this class name once per view creation and shows a running
 * log of upload broadcasts in a scrolling text view. initViews builds the filter and receiver from
 * onViewCreated, which precedes onResume, so registration in onResume finds them ready. The
 * receiver is unregistered in onPause. Status broadcasts append their text; the upload_start and
 * upload_finish actions append "#" plus the action.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrUploaderTask;

public class CheckUploadTrackFragment extends MWFragment {
    private static final String TAG = CheckUploadTrackFragment.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;

    private ScrollView scrollViewDebug;
    private TextView textViewDebug;

    private Context mContext;

    private IntentFilter uploadTrackFilter;
    private UploadTrackReceiver uploadTrackReceiver;

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);

        registerUploadReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);

        unregisterUploadReceiver();
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void unregisterUploadReceiver(){
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // error is caught and printed.
        try{
            mContext.unregisterReceiver(uploadTrackReceiver);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_check_upload_track, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View layoutView) {
        scrollViewDebug = layoutView.findViewById(R.id.fragCheckUploadTrack_debugScrollView);
        textViewDebug = layoutView.findViewById(R.id.fragCheckUploadTrack_debugText);
    }

    private void initViews(){
        uploadTrackFilter = new IntentFilter();
        uploadTrackFilter.addAction("UPLOAD_TRACK_STATUS");
        uploadTrackFilter.addAction("upload_start");
        uploadTrackFilter.addAction("upload_finish");

        uploadTrackReceiver = new UploadTrackReceiver();

        checkUploadTr();
    }

    private void registerUploadReceiver(){
        mContext.registerReceiver(uploadTrackReceiver, uploadTrackFilter);
    }

    public class UploadTrackReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String filter = intent.getAction();
            switch (filter){
                case "UPLOAD_TRACK_STATUS":
                    // The extra's key is the action name itself.
                    String status = intent.getStringExtra(filter);

                    // A missing extra is concatenated as the text "null", so it still shows as a
                    // line.
                    refreshDebugStatus("" + status); // avoid to call null

                    break;

                default:
                    // For example upload_start is logged as "#upload_start".
                    refreshDebugStatus(String.format("#%s", filter));
                    break;
            }
        }
    }

    public void checkUploadTr(){

        TrUploaderTask uploadTrTask = new TrUploaderTask(mContext, TAG);
        uploadTrTask.execute();
    }

    private void refreshDebugStatus(final String msg){
        // The text view is updated on the main looper. Each non-empty message is appended with a
        // newline, and the log is never trimmed. An empty message adds nothing but still scrolls.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(null != textViewDebug){
                    if(!TextUtils.isEmpty(msg)){
                        String pre = textViewDebug.getText().toString();
                        textViewDebug.setText(pre + msg + "\n");
                    }
                }

                scrollBottom();
            }
        });
    }

    private void scrollBottom(){
        // fullScroll is posted so it runs after the new text has been laid out; otherwise it could
        // stop short of the last line.
        scrollViewDebug.post(new Runnable() {
            @Override
            public void run() {
                scrollViewDebug.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
