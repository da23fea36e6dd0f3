/*
 * Lets the user type a comment and post the finished workout to Facebook. A TrainingRecord from
 * the previous screen arrives through newInstance. On confirm, its fields and the comment are
 * copied into a new Training, and LoginManager is asked for publish permission. After a successful
 * login, a TrFBShare task posts the Training through the activity's FbApi and returns to the
 * dashboard when it finishes. Cancel pops the back stack. The host activity must be
 * MWMainActivity, because it supplies the pref, the callback manager and the FbApi.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrFBShare;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.Arrays;
import java.util.List;

public class ShareTextToFBFragment extends MWFragment {
    private static final String TAG = ShareTextToFBFragment.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;

    /**
     * Taken from the activity in initViews; prepareShareToFB does nothing while it is null.
     */
    private CallbackManager callbackManager;

    // Data from prior page
    private TrainingRecord trainingRecord;

    // Layout objects
    private TextView textViewTitle;
    private EditText editTextComment;
    private Button buttonConfirm;
    private Button buttonCancel;

    public static ShareTextToFBFragment newInstance(final TrainingRecord trainingRecord) {
        final ShareTextToFBFragment shareTextToFBFragment = new ShareTextToFBFragment();
        if (trainingRecord != null) {
            shareTextToFBFragment.trainingRecord = trainingRecord;
        }
        return shareTextToFBFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity)this.mContext).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_text_to_fb, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)this.getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)this.getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        // Fixed id returned through MWFragment; msgDispatch below ignores the messages it is
        // given.
        return 598041;
    }

    @Override
    public void msgDispatch(Message msg) {
        // Nothing
    }

    private void findViews(View convertView) {
        textViewTitle = (TextView) convertView.findViewById(R.id.fragShareTextToFB_title);
        editTextComment = (EditText) convertView.findViewById(R.id.fragShareTextToFB_comment);
        buttonConfirm = (Button) convertView.findViewById(R.id.fragShareTextToFB_confirm);
        buttonCancel = (Button) convertView.findViewById(R.id.fragShareTextToFB_cancel);
    }

    /**
     * The callback manager must exist before confirm is pressed, because prepareShareToFB
     * registers the login callback on it.
     */
    private void initViews() {
        // Initial facebook utility
        callbackManager = ((MWMainActivity)mContext).createCallbackManager();

        textViewTitle.setText(mContext.getResources().getString(R.string.share));

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareShareInfo();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareTextToFBFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * An empty comment shows an error on the field and stops; a null trainingRecord makes confirm
     * do nothing at all.
     */
    private void prepareShareInfo() {
        String description = editTextComment.getText().toString();

        if (description.isEmpty()) {
            editTextComment.setError(mContext.getString(R.string.error_message_shall_not_empty));
        } else {
            if (trainingRecord != null) {
                // Each record field used here is copied as is, except the time difference, which
                // is taken from the current time; the typed comment goes into the FB share
                // description, apart from the record's own description.
                final Training training = new Training(2);
                training.setTrStatus(100);

                training.setRid(trainingRecord._id);
                training.setWorkoutType(trainingRecord._workout_type);
                training.setCondType(trainingRecord._cond_type);
                training.setTimeDiff(Consts.getCurrentTimeDiff());

                training.setDateTime(trainingRecord._date_time_utc);
                training.setDistance(trainingRecord._distance_km);
                training.setInterval(trainingRecord._time_interval);
                training.setStatus(trainingRecord._status);

                training.setWeather(trainingRecord._weather);
                training.setPlace(trainingRecord._place);

                training.setViewLevel(trainingRecord._view_level);
                training.setShoesId(trainingRecord._shoed_id);
                training.setDescription(trainingRecord._description);
                training.setFBShareDsc(description);

                // Photo
                if (trainingRecord._photos != null && trainingRecord._photos.size() > 0) {
                    // Photos are copied only when the list is non-empty, so an empty list is never
                    // set on the Training.
                    training.setPhotoItems(trainingRecord._photos);
                }

                // Map
                training.setHasMap(trainingRecord.hasMap);
                // The Training is built in full before login starts, and the login callback
                // captures it.
                prepareShareToFB(training);
            }
        }
    }

    private void prepareShareToFB(final Training training) {
        if (callbackManager != null) {
            // The only permission requested is "publish_actions".
            List<String> publish_actions = Arrays.asList("publish_actions");

            // The login request is sent before the callback is registered; the result reaches the
            // callback later through callbackManager.
            LoginManager.getInstance().logInWithPublishPermissions(getActivity(), publish_actions);
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult result) {
                    // Share text to FB
                    FbApi fbApi = ((MWMainActivity)getActivity()).getFBApi();
                    // A null FbApi makes a successful login end without posting or leaving this
                    // screen.
                    if (fbApi != null) {
                        TrFBShare task = new TrFBShare(getActivity(), fbApi, training);
                        task.setupShareFBCallback(new TrFBShare.ShareFBCallback() {
                            @Override
                            public void onFinish() {
                                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                            }
                        });

                        task.execute();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the login is only logged, and the user stays on this screen with
                    // the comment kept.
                    Log.d(TAG, "CANCEL");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d(TAG, exception.toString());
                    // The exception text is both logged and shown to the user as a long toast.
                    Toast.makeText(mContext, exception.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
