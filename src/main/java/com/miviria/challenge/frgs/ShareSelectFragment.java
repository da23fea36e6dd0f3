/*
 * Offers three actions for a finished training: share it to Facebook with a comment, open the
 * sport-picture screen, or return to the dashboard. The training is set only through newInstance,
 * and the click handlers read it. The Facebook path opens a CommentEditDlgFragment holding the
 * share layout. Its OK handler asks LoginManager for publish permission and registers a callback
 * with a CallbackManager made by the activity. On success it may reload the training, attaches the
 * comment, runs TrFBShare, pops the back stack and shows the dashboard.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrFBShare;

import java.util.Arrays;
import java.util.List;

public class ShareSelectFragment extends MWFragment {
    /**
     * Stays null if newInstance was given null; the Facebook success path checks for this, while
     * the picture path passes the value on as it is.
     */
    Training training;
    Context mContext;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final LinearLayout sport_picture_layout = view.findViewById(R.id.shareSelectFrag_sportPicture);
        final LinearLayout facebook_layout = view.findViewById(R.id.shareSelectFrag_facebook);
        final Button back_button = view.findViewById(R.id.shareSelectFrag_back);

        facebook_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with no parent because it becomes the content of the dialog fragment,
                // not of this layout.
                final LinearLayout share_view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.frag_share, null);
                final FragmentTransaction linear_layout_transaction = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
                // Any dialog still shown under the same tag is removed in the same transaction, so
                // two comment dialogs never stack.
                Fragment prev = ((MWMainActivity)mContext).getSupportFragmentManager().findFragmentByTag("comment_edit_dlg_tag");
                if (prev != null) {
                    linear_layout_transaction.remove(prev);
                }
                // Adding to the back stack lets Back close the dialog by popping this transaction.
                linear_layout_transaction.addToBackStack(null);

                // Create and show the dialog.
                CommentEditDlgFragment newFragment = new CommentEditDlgFragment();
                newFragment.setTitle(mContext.getString(R.string.share));
                newFragment.setView(share_view);
                newFragment.setOnOkClick(new CommentEditDlgFragment.onOKClick() {
                    @Override
                    public void okClick(View view) {
                        // The comment text is read when OK is pressed, from the view the dialog
                        // passes in.
                        final String fbShareString = ((EditText)view.findViewById(R.id.share_edit)).getText().toString();
                        // Publish permission is requested because the result is posted on the
                        // user's behalf.
                        final List<String> permissionNeeds = Arrays.asList("publish_actions");
                        final CallbackManager manager ;
                        if (mContext != null && mContext instanceof MWMainActivity){
                            // The callback manager comes from the activity only when the context
                            // is MWMainActivity; otherwise null is registered.
                            manager = ((MWMainActivity) mContext).createCallbackManager();
                        }else{
                            manager = null;
                        }
                        LoginManager.getInstance().logInWithPublishPermissions(
                                ShareSelectFragment.this.getActivity(),
                                permissionNeeds);
                        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // permission granted
                                FbApi api = ((MWMainActivity) getActivity()).getFBApi();
                                if (api != null && training != null) {
                                    // An empty rid makes the code reload the training from the
                                    // provider by its local id before sharing, so TrFBShare gets
                                    // the stored record.
                                    if (training.getRid().isEmpty()) {
                                        MyTracksProviderUtils providerUtils = MyTracksProviderUtils.Factory.get(mContext);
                                        training = providerUtils.getTraining(training.getId());
                                    }
                                    // The comment is set on the training before TrFBShare is
                                    // built, so the task sends it with the post.
                                    training.setFBShareDsc(fbShareString);
                                    TrFBShare share = new TrFBShare(getActivity(), api, training);
                                    share.execute();
                                    // This fragment is popped first, then the dashboard replaces
                                    // it.
                                    getFragmentManager().popBackStack();
                                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
                                }
                            }

                            // Cancel leaves the screen as it is, with no message. An error is shown as a toast.
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                // The full exception text is shown in a long toast.
                                Toast.makeText(mContext, exception.toString(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                });

                newFragment.show(linear_layout_transaction, "comment_edit_dlg_tag");
            }
        });

        sport_picture_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is popped before the picture fragment is shown, with the training
                // wrapped in a TrainingRecord.
                getFragmentManager().popBackStack();
                ((MWMainActivity)mContext).  replaceFragment(FragUtils.FragID.PICTURE,true,true,new TrainingRecord(training));
            }
        });

        // Back goes straight to the dashboard without popping the back stack first, unlike the
        // other two actions.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD,true,true, null);
            }
        });
    }

    public static ShareSelectFragment newInstance(Training training) {
        ShareSelectFragment f = new ShareSelectFragment();
        // A null argument leaves the field unset, and the handlers later see it as null.
        if (training != null)
            f.training = training;
        return f;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }
}
