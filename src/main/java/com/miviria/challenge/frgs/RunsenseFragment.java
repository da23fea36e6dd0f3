/*
 * Shows a remote web page in a WebView and loads it again each time the fragment resumes. onAttach
 * keeps the context and onCreate fetches the preference object from MWMainActivity;
 * loadRunsenseUrl later uses that object to build the address, so both must have run before
 * onResume. onViewCreated finds and configures the WebView. Its chrome client turns page confirm()
 * calls into a native dialog, and answering OK there reloads the page shortly afterwards. While in
 * the foreground the fragment registers itself with the activity, and it unregisters on pause.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

public class RunsenseFragment extends MWFragment {
    private static final String TAG = "RunsenseFragment";

    private Context mContext;
    private WebView webView;
    MwPref _pref;

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(RunsenseFragment.this);
        loadRunsenseUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(RunsenseFragment.this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the dialogs built in onJsConfirm, which can only fire after attach.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MWMainActivity; any other host throws
        // ClassCastException here.
        _pref = ((MWMainActivity) getActivity()).getPref();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 讓此 fragment 安插 frag_garmin_connect.xml
        View view = inflater.inflate(R.layout.frag_garmin_connect, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 宣告相關化件 &
        // & 初始化
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        // 找出 WebView
        webView = view.findViewById(R.id.fragGarminConnect_webView);
    }

    private void initViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        // Clearing the cache and history each time the view is built forces a fresh copy of the
        // page and leaves nothing earlier to go back to.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.dlg_msg_stop_syncing_runsense));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming before the refresh is scheduled lets the page receive
                                // its answer before it is reloaded.
                                result.confirm();
                                refreshWebView();
                            }
                        });
                builder.setNeutralButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                // The dialog cannot be dismissed with Back or an outside touch, so the user must
                // pick a button and the JsResult is always answered.
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same WebView and returning true keeps link navigation
                // inside the fragment instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });
    }

    private void loadRunsenseUrl() {
        String str_url = "https://www.running-service.example/api/epson_v1/SynchronizeEpson.php";
        // The address actually loaded is whatever the preference object returns for this base URL
        // with the flag set to true.
        str_url = _pref.generateUrl(str_url, true);
        webView.loadUrl(str_url);
    }

    //重新加载webView
    private void refreshWebView(){
        // A Handler made without a Looper binds to the calling thread; since this is called from a
        // dialog click on the main thread, the reload 500 ms later also runs there.
        Handler refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        }, 500);

    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }
}
