/*
 * Shows a race signup agreement and captures the user's drawn signature for upload. newInstanceNew
 * copies userInfo and its signupId into the fragment. When signupId is set, initViews fetches the
 * agreement link and showPdf renders it through an embedded document viewer in the WebView. Save
 * checks permission, then asks DrawView to save its bitmap; DrawView reports the saved path
 * through saveDone, and prepareUpload sends it with SetUserSignupJsonTask. onResume and onPause
 * register and unregister the fragment with MWMainActivity while it is visible.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.SignupDataCT;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetAgreementLinkTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SetUserSignupJsonTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.DrawView;

public class RaceRegistrationFragment extends MWFragment {

    private static final String TAG = "RaceRegistrationFragment";

    /**
     * Stays null when no userInfo is given, and then no agreement link is requested.
     */
    private Long signupId;
    private Context mContext;
    private SignupDataCT.UserInfo userInfo;

    private LinearLayout layoutBack;
    private DrawView drawView;
    private Button buttonSave;
    private Button buttonClear;
    private ProgressDialog progressDialog;
    private LinearLayout loadingLayout;
    private WebView webView;
    MwPref _pref;

    public RaceRegistrationFragment() {
        // Required empty public constructor
    }

    public static RaceRegistrationFragment newInstanceNew(SignupDataCT.UserInfo userInfo) {
        RaceRegistrationFragment fragment = new RaceRegistrationFragment();
        // A null userInfo leaves both fields unset; prepareUpload reads userInfo.idx, so saving a
        // signature needs userInfo set here.
        if (userInfo != null) {
            fragment.userInfo = userInfo;
            fragment.signupId = userInfo.signupId;
        }
        return fragment;
    }

    @Override
    public void onResume() {
        // Paired with removeFrag in onPause, so the activity only holds this fragment while it is
        // resumed.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context kept here is the host activity, and prepareUpload later casts it to
        // MWMainActivity.
        mContext = (Context) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _pref = ((MWMainActivity) this.getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.frag_race_registration, container, false);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragRaceRegistration_back);
        drawView = (DrawView) view.findViewById(R.id.fragRaceRegistration_drawView);
        buttonSave = (Button) view.findViewById(R.id.fragRaceRegistration_save);
        buttonClear = (Button) view.findViewById(R.id.fragRaceRegistration_clear);
        webView = (WebView) view.findViewById(R.id.fragRaceRegistration_webView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.fragRaceRegistration_loadingLayout);
    }

    private void initViews() {
        if (signupId != null) {
            getAgreementLink(signupId);
        }

        drawView.setupDrawViewListener(new DrawView.DrawViewListener() {
            @Override
            public void saveDone(String path) {
                prepareUpload(path);
            }
        });

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is missing it is requested and the save is dropped, so the user
                // must tap Save again after granting it.
                if (!UtilsMgr.checkPermissions(mContext, 103)) {
                    UtilsMgr.requestPermissions(mContext, 103);
                    return;
                }
                try {
                    // The saved path does not return here; it arrives later through the saveDone
                    // listener set above. Exceptions are only printed.
                    drawView.saveBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.clearDraw();
            }
        });

        // Permission is also requested once when the views are set up, before any save is
        // attempted.
        if (!UtilsMgr.checkPermissions(mContext, 103)) {
            UtilsMgr.requestPermissions(mContext, 103);
        }
    }

    private void prepareUpload(String path) {
        // The loading overlay stays visible until the task callback hides it, on success or
        // failure.
        loadingLayout.setVisibility(View.VISIBLE);
        int userIdx = userInfo.idx;
        SetUserSignupJsonTask task = new SetUserSignupJsonTask(mContext, signupId, userIdx, path);
        task.setTaskCallback(new SetUserSignupJsonTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                loadingLayout.setVisibility(View.GONE);
                // On success, the signup data is refreshed and, unless the user has already left,
                // this fragment is popped. The signup info screen then opens for the same signupId.
                // On failure only the loading overlay is hidden.
                if (isSuccess) {
                    refreshUserInfo();
                    if (isAdded()) {
                        getFragmentManager().popBackStack();
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GET_USER_SIGNUP_INFO_SHOW, false, true, signupId);
                    }
                }
            }
        });
        task.execute();
    }

    private void refreshUserInfo() {
        Intent intent = new Intent();
        // Other components listening for this action through LocalBroadcastManager in the same
        // process are told to reload the signup info.
        intent.setAction("PREF_REFRESH_USER_SIGN_UP_INFO");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void getAgreementLink (Long signupId) {
        GetAgreementLinkTask task = new GetAgreementLinkTask(mContext, signupId);
        task.setTaskCallback(new GetAgreementLinkTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, String result) {
                // On failure nothing is shown, and the WebView stays empty.
                if (isSuccess) {
                    showPdf(result);
                }
            }
        });
        task.execute();
    }

    private void showPdf(String url) {
        Log.e(TAG, "showPdf>> " + url);

        // The dialog is shown at once; onPageStarted shows it again for each load, and
        // onPageFinished dismisses it.
        progressDialog=ProgressDialog.show(mContext,"","Loading...",true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            // State belongs to this client instance: startLoad pairs each page start with its
            // finish, and retryCnt counts finishes that arrive without a start.
            boolean startLoad = false;
            int retryCnt = 0;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError description>> " + description);
                Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted url>> " + url);
                startLoad = true;
                // Resetting on each start means only unpaired finishes in a row, since the last
                // start, count toward the retry limit.
                retryCnt = 0;
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished url>> " + url);
                Log.d(TAG, "onPageFinished startLoad>> " + startLoad);

                // Each unpaired finish reloads the page 1 s later, without holding the main
                // thread. Retries 1 to 10 reload, and the 11th unpaired finish gives up.
                if (startLoad) {
                    startLoad = false;
                    progressDialog.dismiss();
                } else {
                    // page finished without a start event: reload after 1 s, give up after 10 tries
                    retryCnt++;

                    if (retryCnt > 10) {
                        Toast.makeText(mContext, "Load url failed!", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        return;
                    }

                    view.postDelayed(view::reload, 1000);
                }
            }
        });

        // Wraps the agreement link in the Google Docs embedded viewer so the document is drawn
        // inside the WebView, which also needs the JavaScript setting above.
        String urlFinal = "https://docs.google.com/gview?embedded=true&url=" + url;
        webView.loadUrl(urlFinal);
    }


    @Override
    public void msgDispatch(Message msg) {
    }
}
